// Stand-in for the mobile ads SDK's AdView (no registry serves that SDK): a plain placeholder box
// of the ad's size; loadAd "loads" nothing and reports onAdLoaded to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final TextView placeholder;
    private AdListener adListener;
    private String adUnitId;
    private boolean loading;

    public AdView(Context context) {
        super(context);
        placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(0xFFFFE082);
        addView(placeholder);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        placeholder.setLayoutParams(new LayoutParams((int) (adSize.getWidth() * density),
                (int) (adSize.getHeight() * density), Gravity.CENTER));
    }

    public boolean isLoading() {
        return loading;
    }

    public void destroy() {
        adListener = null;
    }

    /**
     * This never fails and does not require an ad unit id or size, whereas the SDK throws if
     * either is unset before loadAd. onAdLoaded arrives on a later main-looper turn.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
