/*
 * Follows the main screen's jobs with the served data from loaded(). These cover news rows with
 * ads, marking news read, build row widgets, favourites, the thread page in WebViewActivity, gem
 * and video screens, and the saved app language. Robolectric only records the intents an activity
 * starts, so each test takes the recorded intent from the shadow and builds the next activity with
 * it. Results flow back the same way, through receiveResult. Row positions used with row() are
 * adapter positions, which count ad entries as well as items.
 */
package net.renlanor.poenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.time.Duration;

import net.renlanor.poenews.adapter.GemInItemListViewAdapter;
import net.renlanor.poenews.adapter.GemListViewAdapter;
import net.renlanor.poenews.objects.BuildItem;
import net.renlanor.poenews.objects.NewsItem;
import net.renlanor.poenews.static_class.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest extends AppTest {

    /**
     * The builds list sits behind the news tab at start, so tab 1 is selected before its rows are
     * looked up.
     */
    private static RecyclerView buildsTab(MainActivity ma) {
        ((com.google.android.material.tabs.TabLayout) ma.findViewById(R.id.tabs)).getTabAt(1).select();
        return ma.findViewById(R.id.recyclerViewBuilds);
    }

    @Test
    public void newsListShowsRowsWithAdsAndSavesLastView() throws Exception {
        MainActivity ma = loaded();
        // Position 1 holds an ad, so four news plus two ads give six entries.
        assertTrue(ma.recycleViewAdapterNews.getItems().get(1) instanceof AdView);
        assertEquals(6, ma.recycleViewAdapterNews.getItemCount());
        // Loading the list writes the lastview value into sharedPref.
        assertEquals(1764590400000L, ma.sharedPref.getLong("lastview", 0));
        View row = row(ma.findViewById(R.id.recyclerViewNews), 0);
        // The served title carries HTML markup, but the row shows it as plain text.
        assertEquals("Patch 3.25.2 is live", text(row, R.id.title));
        assertEquals("Mon, 01 Dec 2025 12:00:00 +0000", text(row, R.id.pubDate));
        // Only the start is compared because the description goes on after this sentence.
        assertTrue(text(row, R.id.description).startsWith("The patch fixes the minion pathing."));
    }

    @Test
    public void readingNewsMarksItReadAndOpensItsPage() throws Exception {
        MainActivity ma = loaded();
        RecyclerView list = ma.findViewById(R.id.recyclerViewNews);
        View row = row(list, 0);
        // One click does three things: it stores the read flag, dims the row to 0.65 alpha and
        // starts WebViewActivity with the article URL.
        row.findViewById(R.id.title).performClick();
        assertTrue(((NewsItem) ma.getDatabaseHelper().getNewsList().get(0)).isFlag());
        assertEquals(0.65f, row.findViewById(R.id.containerNews).getAlpha(), 0.001);
        Intent page = shadowOf(ma).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Helper.URL_ARTICLE + "?thr=3004", page.getStringExtra("url"));

        // Adapter position 2 is the second news because the ad sits at position 1. That news
        // matches index 1 of the stored list checked below.
        TextView description = row(list, 2).findViewById(R.id.description);
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        assertEquals(Helper.URL_BASE + "/thread?lng=gb&thr=3003", shadowOf(ma).getNextStartedActivity().getStringExtra("url"));
        assertTrue(((NewsItem) ma.getDatabaseHelper().getNewsList().get(1)).isFlag());
    }

    @Test
    public void buildRowsShowLabelsIconsGemsAndVideosOnlyWhenPresent() throws Exception {
        MainActivity ma = loaded();
        RecyclerView list = buildsTab(ma);
        // The first build has every part, so its labels, ascendancy icon, gem area and video
        // button are all visible.
        View zombie = row(list, 0);
        assertEquals("Witch", text(zombie, R.id.classe));
        assertEquals("Necromancer", text(zombie, R.id.spe));
        assertEquals(View.VISIBLE, zombie.findViewById(R.id.imageSpe).getVisibility());
        assertEquals(View.VISIBLE, zombie.findViewById(R.id.constraintLayoutGem).getVisibility());
        assertEquals(View.VISIBLE, zombie.findViewById(R.id.youtubePlayButton).getVisibility());
        // A missing video leaves the button INVISIBLE, keeping its space. A missing ascendancy
        // label or gem list uses GONE instead.
        assertEquals(View.INVISIBLE, row(list, 3).findViewById(R.id.youtubePlayButton).getVisibility());
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.spe).getVisibility());
        assertEquals(View.GONE, row(list, 6).findViewById(R.id.constraintLayoutGem).getVisibility());
    }

    @Test
    public void heartStoresFavouriteAndToggleShowsOnlyFavourites() throws Exception {
        MainActivity ma = loaded();
        RecyclerView list = buildsTab(ma);
        // Position 2 is the second build because position 1 is an ad. It is stored index 1 of the
        // 3.25 list.
        row(list, 2).findViewById(R.id.heart).performClick();
        assertTrue(((BuildItem) ma.getDatabaseHelper().getBuildList("3.25").get(1)).isFlag());

        Toolbar toolbar = ma.findViewById(R.id.toolbar);
        // The toolbar menu is inflated after launch, so the test waits until the toggle item
        // exists.
        idleUntil(() -> toolbar.getMenu().findItem(R.id.switch_heart) != null);
        CheckBox toggle = toolbar.getMenu().findItem(R.id.switch_heart).getActionView().findViewById(R.id.checker);
        toggle.performClick();
        assertEquals(java.util.List.of("Tornado Shot deadeye"), MainActivityTest.titles(ma.recycleViewAdapterBuild));
        // With the server stopped, a new activity still shows only the favourite from stored data,
        // so the favourites-only choice carries over to it.
        server.stop();
        MainActivity offline = launch().get();
        idleUntil(() -> offline.recycleViewAdapterBuild.getRealSize() > 0);
        assertEquals(java.util.List.of("Tornado Shot deadeye"), MainActivityTest.titles(offline.recycleViewAdapterBuild));
        // Unchecking the first activity's toggle brings back all five builds.
        toggle.performClick();
        assertEquals(5, ma.recycleViewAdapterBuild.getRealSize());
    }

    @Test
    public void threadPageLoadsSharesStoresTheHeartAndReturnsTheBuild() throws Exception {
        MainActivity ma = loaded();
        row(buildsTab(ma), 0).findViewById(R.id.title).performClick();
        Intent open = shadowOf(ma).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // The build title opens the same article page as news, here with thread 4101.
        assertEquals(Helper.URL_ARTICLE + "?thr=4101", shadowOf(page.mWebView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.mWebView.getSettings().getMixedContentMode());

        Toolbar toolbar = page.findViewById(R.id.toolbar);
        idleUntil(() -> toolbar.getMenu().findItem(R.id.app_bar_switch_heart) != null);
        ((CheckBox) toolbar.getMenu().findItem(R.id.app_bar_switch_heart).getActionView().findViewById(R.id.checker)).performClick();
        // The page's heart writes the flag for that build straight to the database.
        assertTrue(((BuildItem) ma.getDatabaseHelper().getBuildList("3.25").get(0)).isFlag());

        page.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.nav_share2));
        // The share action starts a chooser, so the real share intent is read from EXTRA_INTENT.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(page.getString(R.string.share_text_link, "thr=4101"), share.getStringExtra(Intent.EXTRA_TEXT));
        // Pushing history entries gives the shadow WebView a page to go back to.
        shadowOf(page.mWebView).pushEntryToHistory(Helper.URL_ARTICLE + "?thr=4101");
        page.mWebView.loadUrl(Helper.URL_BASE + "/news?lng=en");
        shadowOf(page.mWebView).pushEntryToHistory(Helper.URL_BASE + "/news?lng=en");
        page.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.nav_share2));
        share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Once the page has moved to a URL without a thread parameter, the plain share text is
        // used instead of the link text.
        assertEquals(page.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // The first back press steps back in the WebView. Only the second one finishes the page.
        page.onBackPressed();
        assertEquals(1, shadowOf(page.mWebView).getGoBackInvocations());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The page's result is handed to MainActivity, which then shows the heart as checked in
        // the first build row.
        shadowOf(ma).receiveResult(open, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertTrue(((CheckBox) row(ma.findViewById(R.id.recyclerViewBuilds), 0).findViewById(R.id.heart)).isChecked());

        // One banner refresh every two minutes, however often the page comes back, and none once it is closed.
        ActivityController<WebViewActivity> again = Robolectric.buildActivity(WebViewActivity.class, open).setup();
        // Two full stop, restart and resume cycles. One load in the window below shows that they
        // did not add extra refresh timers.
        again.pause().stop().restart().resume().pause().stop().restart().resume();
        // The first load finishes before the listener is attached, so the counter only sees
        // refreshes.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the anonymous listener change the count, since captured locals
        // must be effectively final.
        int[] loads = {0};
        ((AdView) ((ViewGroup) again.get().findViewById(R.id.adViewContainer)).getChildAt(0)).setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loads[0]++;
            }
        });
        // 121 seconds runs just past one two-minute period, so exactly one refresh is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(1, loads[0]);
        again.pause().stop().destroy();
        // 250 seconds would cover two more periods, yet the count stays at 1 after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(250));
        assertEquals(1, loads[0]);
    }

    @Test
    public void gemsOfABuildPerItemOrFlatAndNoBuildCloses() throws Exception {
        MainActivity ma = loaded();
        RecyclerView list = buildsTab(ma);
        // The first build has gems grouped by item, so the per-item adapter lists two items,
        // starting with Body Armour.
        row(list, 0).findViewById(R.id.constraintLayoutGem).performClick();
        GemActivity perItem = Robolectric.buildActivity(GemActivity.class, shadowOf(ma).getNextStartedActivity()).setup().get();
        RecyclerView items = perItem.findViewById(R.id.recyclerViewGem);
        assertTrue(items.getAdapter() instanceof GemInItemListViewAdapter);
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("Body Armour", text(row(items, 0), R.id.nameItem));

        row(list, 2).findViewById(R.id.constraintLayoutGem).performClick();
        GemActivity flat = Robolectric.buildActivity(GemActivity.class, shadowOf(ma).getNextStartedActivity()).setup().get();
        RecyclerView gems = flat.findViewById(R.id.recyclerViewGem);
        // The second build has a flat gem list, shown with GemListViewAdapter. Its tags are joined
        // with a comma and a space.
        assertTrue(gems.getAdapter() instanceof GemListViewAdapter);
        View first = row(gems, 0);
        assertEquals("Tornado Shot", text(first, R.id.nameGem));
        assertEquals("attack, bow, projectile", text(first, R.id.textInfos));

        // Started with no build in the intent, GemActivity finishes at once.
        assertTrue(Robolectric.buildActivity(GemActivity.class).setup().get().isFinishing());
    }

    @Test
    public void videosListTheBuildsVideosPlayLoadsTheChosenOneAndNoBuildCloses() throws Exception {
        MainActivity ma = loaded();
        row(buildsTab(ma), 0).findViewById(R.id.youtubePlayButton).performClick();
        Videos videos = Robolectric.buildActivity(Videos.class, shadowOf(ma).getNextStartedActivity()).setup().get();
        RecyclerView list = videos.findViewById(R.id.recyclerViewVideos);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Zombie army showcase", text(first, R.id.title));
        // Each thumbnail carries its video id as its content description.
        assertEquals("zmb4101a", ((YouTubeThumbnailView) first.findViewById(R.id.youTubePlayerView)).getContentDescription());
        first.findViewById(R.id.playButton).performClick();
        // The play click is recorded on the application shadow rather than the activity's, so it
        // starts from the application context.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FullscreenPlayActivity player = Robolectric.buildActivity(FullscreenPlayActivity.class, play).setup().get();
        assertEquals("zmb4101a", ((YouTubePlayerView) player.findViewById(R.id.youTubePlayerView)).getVideoId());
        // As with gems, Videos with no build finishes at once.
        assertTrue(Robolectric.buildActivity(Videos.class).setup().get().isFinishing());
    }

    @Test
    public void savedLanguageReachesEachScreen() {
        // The language is read from the default shared preferences under "language_app", apart
        // from the "language" key that filters news.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("language_app", "fr").commit();
        MainActivity ma = launch().get();
        assertEquals("Actualités", ((com.google.android.material.tabs.TabLayout) ma.findViewById(R.id.tabs)).getTabAt(0).getText());
        BuildItem build = new BuildItem();
        // A build with an empty gem list is enough to open GemActivity for the title check.
        build.setListGems(new java.util.ArrayList<>());
        Intent gems = new Intent().putExtra("build", build);
        assertEquals("Gemmes", Robolectric.buildActivity(GemActivity.class, gems).setup().get().getSupportActionBar().getTitle());
        Toolbar toolbar = ma.findViewById(R.id.toolbar);
        idleUntil(() -> toolbar.getMenu().findItem(R.id.quick_filter) != null);
        assertEquals("Filtre rapide", toolbar.getMenu().findItem(R.id.quick_filter).getTitle().toString());
        // create() alone is enough here, because getString resolves with the activity's resources.
        assertEquals("Partager", Robolectric.buildActivity(WebViewActivity.class).create().get().getString(R.string.share));
        assertEquals("Vidéos", Robolectric.buildActivity(Videos.class, new Intent().putExtra("build", new BuildItem())).create().get().getSupportActionBar().getTitle());
    }
}
