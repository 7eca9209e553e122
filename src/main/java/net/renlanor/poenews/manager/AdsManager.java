/*
 * Loads banner ads that sit as AdView items in the main list's adapter, one at a time, within a
 * window around the visible rows. startLoad sets the window to run from NB_LOAD_ADS rows before
 * the first visible row to NB_LOAD_ADS rows after the last. loadBannerAd steps forward from
 * currentIndex, passing over non-ad rows and ads already marked loaded, and requests the next
 * unloaded ad. When that ad loads, the listener marks it, sets its margins, logs an analytics
 * event and advances to continue the chain. Scanning stops past lastIndex or at the end of the
 * list. The constructor starts the first pass.
 */
package net.renlanor.poenews.manager;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import net.renlanor.poenews.MainActivity;
import net.renlanor.poenews.adapter.RecycleViewAdapter;

public class AdsManager {

    public static final String TAG = "POE.ADSMANAGER";
    private RecyclerView recyclerView;
    private MainActivity ma;
    /**
     * currentIndex and lastIndex bound the scan. The ad listener's callbacks read and change them
     * as well.
     */
    private int currentIndex;
    private int lastIndex;
    /**
     * The number of extra rows covered on each side of the visible range.
     */
    private int NB_LOAD_ADS = 2;
    private RecycleViewAdapter recycleViewAdapter;
    private FirebaseAnalytics firebaseAnalytics;

    public AdsManager(MainActivity ma, FirebaseAnalytics firebaseAnalytics, RecyclerView recyclerView, RecycleViewAdapter recycleViewAdapter) {
        currentIndex = 0;
        this.ma = ma;
        this.firebaseAnalytics = firebaseAnalytics;
        this.recyclerView = recyclerView;
        this.recycleViewAdapter = recycleViewAdapter;
        startLoad();
    }

    public void loadBannerAd() {
        // Ends the chain when the index leaves the window or runs past the adapter's items.
        if (this.currentIndex < 0 ||this.currentIndex > this.lastIndex || this.currentIndex >= recycleViewAdapter.getItems().size())
            return;
        Log.e(TAG, "position ID CURRENT= " + currentIndex);
        Object object = recycleViewAdapter.getItems().get(this.currentIndex);

        if (!(object instanceof AdView)) {
            // Not an ad row: advance one position and retry on the UI thread.
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentIndex++;
                    loadBannerAd();
                }
            });
            return;
        }

        final AdView adView = (AdView) object;
        // A true tag is set in onAdLoaded. Loaded ads are skipped, so running startLoad again does
        // not reload them.
        if (adView.getTag() != null && (boolean) adView.getTag()) {
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentIndex++;
                    loadBannerAd();
                }
            });
            return;
        }
        loadSpecificAds(adView);
    }

    public void loadSpecificAds(final AdView adView) {

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Converts 10 dp to pixels; at a density of 2.0 this gives 20 px of space above
                // and below.
                int margin = (int) (10.0 * ma.getResources().getDisplayMetrics().density);
                params.setMargins(0, margin, 0, margin);
                adView.setLayoutParams(params);
                adView.setTag(true);
                Bundle params1 = new Bundle();
                params1.putString("AdLoaded", "Loaded");
                firebaseAnalytics.logEvent("AdLoaded", params1);
                // The index advances only after a successful load, so each ad request waits for
                // the previous ad to finish loading.
                currentIndex++;
                loadBannerAd();
            }

            @Override
            public void onAdOpened() {
                Bundle params1 = new Bundle();
                params1.putString("AdOpened", "Opened");
                firebaseAnalytics.logEvent("AdOpened", params1);
            }

            @Override
            public void onAdClosed() {
                Bundle params1 = new Bundle();
                params1.putString("AdClosed", "Closed");
                firebaseAnalytics.logEvent("AdClosed", params1);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    public void startLoad () {
        // The list must use a LinearLayoutManager; if there is no layout manager, nothing is
        // loaded.
        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        if (linearLayoutManager == null)
            return;
        // Example: if rows 5 to 9 are visible, the window is 3 to 11. If row 0 is first, 0 - 2 =
        // -2, which is clamped to 0. When nothing is visible, both find methods return -1, giving
        // a window from 0 to 1.
        currentIndex = linearLayoutManager.findFirstVisibleItemPosition() - NB_LOAD_ADS;
        if (currentIndex < 0)
            currentIndex = 0;
        lastIndex = linearLayoutManager.findLastVisibleItemPosition() + NB_LOAD_ADS;
        loadBannerAd();
        Log.e(TAG, "position ID START= " + currentIndex);
        Log.e(TAG, "position ID LAST = " + lastIndex);
    }
}
