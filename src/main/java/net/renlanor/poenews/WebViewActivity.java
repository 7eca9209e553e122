/*
 * Shows a web page passed in through the launching intent, with a banner ad that reloads on a
 * repeating countdown and, for builds, a favourite toggle in the toolbar. onCreate sets up the
 * toolbar, database helper and ad view. onStart reads the "build", "news" and "url" extras,
 * configures the WebView through initWebView, loads the page and attaches the ad. The
 * WebChromeClient moves fullscreen custom views into a separate container and back, switching the
 * DisplayManager between its WEBVIEW and FULLSCREEN groups. Back, up and share actions end in
 * callExit or a share chooser, and callExit hands the caller a result telling whether a news item
 * or a build was shown.
 */
package net.renlanor.poenews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

import net.renlanor.poenews.database.DatabaseHelper;
import net.renlanor.poenews.manager.DisplayManager;
import net.renlanor.poenews.manager.LocaleHelper;
import net.renlanor.poenews.objects.BuildItem;
import net.renlanor.poenews.objects.InfoUrl;
import net.renlanor.poenews.objects.NewsItem;

public class WebViewActivity extends AppCompatActivity {
    public static final String TAG = "POE.WebViewActivity";

    public WebView mWebView;
    WebViewActivity activity;

    FrameLayout customViewContainer;
    AppBarLayout appBarLayout;
    private View progress_load;

    /**
     * Views are registered under the WEBVIEW and FULLSCREEN keys in initWebView, and changeTab
     * picks which key is active.
     */
    public DisplayManager displayManager = new DisplayManager(DisplayManager.WEBVIEW);

    BuildItem buildItem;
    NewsItem newsItem;
    String url;

    public SharedPreferences sharedPref;
    private FrameLayout adViewContainer;
    private AdView mAdView;
    /**
     * Two minutes (120 × 1000 ms) between ad reloads; startTimer counts it down in one-second
     * ticks.
     */
    private int time = 120 * 1000;
    private CountDownTimer timer;
    /**
     * False until the menu's checkbox has been given its stored state, so that the first change
     * callback is not taken as a user tap.
     */
    private boolean initHeart = false;
    private DatabaseHelper databaseHelper;
    public FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped by LocaleHelper before anything uses it, so resources
        // resolve in the app's chosen locale.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mWebView = findViewById(R.id.webview);
        customViewContainer = findViewById(R.id.customViewContainer);
        appBarLayout = findViewById(R.id.appBarLayout);
        progress_load = findViewById(R.id.progress_load);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        activity = this;

        // requireNonNull fails fast if the layout's toolbar did not become the action bar, which
        // lets the next line use the bar unchecked.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        databaseHelper = new DatabaseHelper(this);

        // The ad view is created in code rather than inflated, and it is attached to
        // adViewContainer in onStart.
        mAdView = new AdView(this);
        adViewContainer = findViewById(R.id.adViewContainer);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Bundle params = new Bundle();
                params.putString("AdLoaded", "Loaded");
                mFirebaseAnalytics.logEvent("AdLoaded", params);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                float d = getResources().getDisplayMetrics().density;
                // Converts 10 dp to pixels: at a density of 2.0 the top margin is 20 px.
                int margin = (int)(10 * d);
                layoutParams.setMargins(0,margin,0,0);
                mAdView.setLayoutParams(layoutParams);
            }

            @Override
            public void onAdOpened() {
                Bundle params = new Bundle();
                params.putString("AdOpened", "Opened");
                mFirebaseAnalytics.logEvent("AdOpened", params);
            }

            @Override
            public void onAdClosed() {
                Bundle params = new Bundle();
                params.putString("AdClosed", "Closed");
                mFirebaseAnalytics.logEvent("AdClosed", params);
            }

        });
        // The unit id has to be set before loadBanner issues the first loadAd.
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        loadBanner();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Extras are read again on every start, so loadUrl reloads the page each time the activity
        // returns to the foreground.
        buildItem = (BuildItem) getIntent().getSerializableExtra("build");
        newsItem = (NewsItem) getIntent().getSerializableExtra("news");
        url = (String) getIntent().getSerializableExtra("url");

        initWebView();
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.loadUrl(url);

        // Without a container there is nowhere to show the ad, so the ad refresh is skipped as
        // well.
        if(null == adViewContainer) return;

        if(mAdView != null) {
            // A view can have only one parent, so the ad view is detached from the container it
            // joined on an earlier start; adding it while it is still attached would throw.
            if(mAdView.getParent() != null) {
                ((ViewGroup)mAdView.getParent()).removeView(mAdView);
            }
        }
        adViewContainer.addView(mAdView);
        // Each call replaces the running countdown timer, so there is one refresh cycle at a time.
        changeAd();
    }

    private void loadBanner() {
        // The size has to be set before the first loadAd, which changeAd issues right after.
        mAdView.setAdSize(AdSize.LARGE_BANNER);
        mAdView.setBackgroundColor(0x1A1B1800);
        changeAd();
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Dividing pixels by density gives density-independent pixels: 1080 px at density 2.625
        // gives an ad width of 411 dp after the int cast.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from calling changeAd on an ad view whose activity is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's back/forward history is stored in the bundle so that
        // onRestoreInstanceState can rebuild it after the activity is recreated.
        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWebView.restoreState(savedInstanceState);
    }

    private void changeAd() {
        // The timer is restarted first, so the next reload is counted from this request rather
        // than from when the ad finishes loading.
        startTimer();
        AdRequest request = new AdRequest.Builder().build();
        mAdView.loadAd(request);
    }

    /**
     * The timer is kept so that the next start replaces it and onDestroy cancels it.
     */
    private void startTimer() {
        if (timer != null) timer.cancel();
        // onTick does nothing. onFinish calls changeAd, which starts a new timer, so reloads
        // repeat every 120 s.
        timer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                changeAd();
            }

        }.start();
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Cached pages are used even when they have expired, and the network is used only when
        // nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // HTTP resources inside an HTTPS page are blocked.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

        // The page, the toolbar area and the ad container form the WEBVIEW group;
        // customViewContainer alone forms the FULLSCREEN group further down.
        displayManager.addView(DisplayManager.WEBVIEW, mWebView);
        displayManager.addView(DisplayManager.WEBVIEW, appBarLayout);
        displayManager.addView(DisplayManager.WEBVIEW, adViewContainer);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never navigates on its own. Links
                // containing "pathofexile" go to another app through ACTION_VIEW, and every other
                // link is loaded here explicitly.
                if(url!= null && url.contains("pathofexile")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        displayManager.addView(DisplayManager.FULLSCREEN, customViewContainer);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("SourceLockedOrientationActivity")
            private int orientation = activity.getRequestedOrientation();

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is shown again when a new load starts after an earlier load hid it.
                if (progress < 100 && progress_load.getVisibility() == ProgressBar.GONE) {
                    progress_load.setVisibility(ProgressBar.VISIBLE);
                }

                // Drawable levels run from 0 to 10000, so progress 45 becomes level 4500 and
                // progress 100 fills the bar.
                int level = progress * 100;
                progress_load.getBackground().setLevel(level);

                if (progress == 100) {
                    progress_load.setVisibility(ProgressBar.GONE);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);

                // The orientation is captured before the switch to landscape, so onHideCustomView
                // can restore the previous one.
                orientation = activity.getRequestedOrientation();

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //noinspection SourceLockedOrientationActivity
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                // The custom view, such as a video the page made fullscreen, goes into
                // customViewContainer; changeTab then activates the FULLSCREEN group.
                customViewContainer.addView(view);

                displayManager.changeTab(DisplayManager.FULLSCREEN);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();

                int requestedOrientation = orientation;
                // An unspecified orientation is replaced with the user's before being requested
                // again.
                if(requestedOrientation <= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                }

                //noinspection SourceLockedOrientationActivity
                setRequestedOrientation(requestedOrientation);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The custom view is dropped from the container before the WEBVIEW group is made
                // active again.
                customViewContainer.removeAllViews();

                displayManager.changeTab(DisplayManager.WEBVIEW);
            }
        });
        displayManager.changeTab(DisplayManager.WEBVIEW);
    }

    @Override
    public void onBackPressed() {
        // Stays empty when there is no earlier history entry, and an empty string never equals
        // about:blank.
        String url = "";
        WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
        // Reads the URL of the entry before the current one. With history [about:blank, page] at
        // index 1 that URL is about:blank, so back exits instead of returning to a blank page.
        if (mWebBackForwardList.getCurrentIndex() > 0) {
            url = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
        }

        if (mWebView.canGoBack() && !"about:blank".equalsIgnoreCase(url)) {
            mWebView.goBack();
        } else {
            callExit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow ignores WebView history and leaves at once, with the same result
        // as a final back press.
        callExit();
        return true;
    }

    private void callExit() {
        Intent intent = new Intent();

        // A build overrides a news item because its id is written second; with neither, the result
        // carries no extras.
        if (newsItem != null) {
            intent.putExtra("id", "11");
        }

        if (buildItem != null) {
            intent.putExtra("id", "10");
            intent.putExtra("build", buildItem);
        }

        // Every exit path returns RESULT_OK, so the caller can act on the id and on the updated
        // build.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_activity_menu, menu);

        // The heart item exists only for builds. For news or plain URLs it is hidden, but its
        // checkbox listener is still attached.
        if(buildItem == null) {
            menu.findItem(R.id.app_bar_switch_heart).setVisible(false);
        }

        CheckBox checker = menu.findItem(R.id.app_bar_switch_heart).getActionView().findViewById(R.id.checker);
        checker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The first callback is swallowed, so the change made by setChecked below is not
                // written back.
                if (!initHeart) {
                    initHeart = true;
                }
                else {
                    // Toggles the stored flag rather than using isChecked; the two agree as long
                    // as the box started from buildItem.isFlag().
                    switchFlag(!buildItem.isFlag());
                }
            }
        });

        if (buildItem != null) {
            checker.setChecked(buildItem.isFlag());
        }
        // The initial state is set; from now on every change comes from the user.
        initHeart = true;

        return super.onCreateOptionsMenu(menu);
    }

    public void switchFlag(boolean flag) {
        // The model is updated before the write, so the build passed back by callExit carries the
        // new flag.
        buildItem.setFlag(flag);
        DatabaseHelper databaseHelper = getDatabaseHelper();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // endTransaction commits only if setTransactionSuccessful ran, so an exception from
        // changeFlagBuild rolls the database change back.
        db.beginTransaction();
        try {
            databaseHelper.changeFlagBuild(buildItem, buildItem.getBuildVersion());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the share item is handled here. The heart is an action view whose checkbox has its
        // own listener, and every item still goes to super.
        if (id == R.id.nav_share2) {
            shareIt("ShareButtonAction2");
        }

        return super.onOptionsItemSelected(item);
    }

    private void shareIt(String key) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The shared link comes from the page currently shown, not from the url extra, so it
        // follows any in-page navigation.
        InfoUrl infoUrl = new InfoUrl(mWebView.getUrl());
        // A URL that InfoUrl accepts becomes a link text filled in from its parameters; any other
        // URL falls back to the generic share text.
        if (infoUrl.isValid()) {
            String shareText = getString(R.string.share_text_link, infoUrl.getParams());
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        } else {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        }
        Bundle params = new Bundle();
        params.putString("ShareIt", "Used");
        // The analytics event takes its name from the caller's key.
        mFirebaseAnalytics.logEvent(key, params);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
    }
}
