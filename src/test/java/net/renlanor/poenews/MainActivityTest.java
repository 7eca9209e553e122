/*
 * Runs MainActivity under Robolectric in two ways: once with only stored rows and no test server,
 * and once against the served feed. It checks which news and builds each list shows. A separate
 * test drives DisplayManager directly to show that switching tabs shows one group of views and
 * hides the other. The static titles helpers here are reused by the other test classes to compare
 * lists by title.
 */
package net.renlanor.poenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.renlanor.poenews.adapter.RecycleViewAdapter;
import net.renlanor.poenews.database.DatabaseHelper;
import net.renlanor.poenews.manager.DisplayManager;
import net.renlanor.poenews.objects.BuildItem;
import net.renlanor.poenews.objects.NewsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Adapter overload that reads the adapter's full item list, ad entries included.
     */
    static List<String> titles(RecycleViewAdapter adapter) {
        return titles(adapter.getItems());
    }

    /**
     * Keeps the adapter's order and skips anything that is neither a NewsItem nor a BuildItem,
     * such as the AdView entries the news list holds.
     */
    static List<String> titles(List<Object> items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof NewsItem) titles.add(((NewsItem) item).getTitle());
            if (item instanceof BuildItem) titles.add(((BuildItem) item).getTitle());
        }
        return titles;
    }

    @Test
    public void withoutServerShowsStoredNewsAndBuilds() {
        DatabaseHelper db = database();
        // With "fr" chosen, the news tagged "en" is left out. The two items added without a
        // language still show.
        db.sharedPref.edit().putString("language", "fr").commit();
        db.addNews(news("a", "Older", 100));
        db.addNews(news("b", "Newer", 200));
        db.addNews(news("c", "English", 300), "en");
        db.addBuild(build("1", "Witch", "Necromancer", "Stored build", 10), "3.25");
        // This build is stored under 3.24 while the build list shows 3.25, so only "Stored build"
        // is expected.
        db.addBuild(build("2", "Witch", "Necromancer", "Other version", 10), "3.24");
        MainActivity ma = launch().get();
        // Loading is asynchronous, so the test idles until both lists hold their stored counts.
        // getRealSize is used because getItemCount also counts ad entries (six for four news in
        // MainScreenJobsTest).
        idleUntil(() -> ma.recycleViewAdapterNews.getRealSize() == 2 && ma.recycleViewAdapterBuild.getRealSize() == 1);

        // Newer has the larger pub timestamp (200 against 100) and comes first.
        assertEquals(List.of("Newer", "Older"), titles(ma.recycleViewAdapterNews));
        assertEquals(List.of("Stored build"), titles(ma.recycleViewAdapterBuild));
        TabLayout tabs = ma.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        // The news list is the one shown when the activity starts.
        assertTrue(ma.findViewById(R.id.recyclerViewNews).isShown());
    }

    @Test
    public void tabSwitchShowsOneGroupWithItsSearchView() {
        // SearchView needs a themed context, so the application is wrapped with the app theme.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View news = new View(context);
        SearchView search = new SearchView(context);
        // NEWS is passed as the starting tab, and views are then registered under the tab they
        // belong to.
        DisplayManager tabs = new DisplayManager(DisplayManager.NEWS);
        tabs.addView(DisplayManager.NEWS, news);
        tabs.addView(DisplayManager.BUILDS, search);
        tabs.changeTab(DisplayManager.NEWS);
        // The search view is registered under BUILDS, so the news tab hides it.
        assertEquals(View.GONE, search.getVisibility());
        tabs.changeTab(DisplayManager.BUILDS);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.GONE, news.getVisibility());
    }

    @Test
    public void listsServedNewsAndTheBuildsOfTheFilterVersion() throws Exception {
        // Unlike the first test, this one starts the test server, so the lists come from the
        // served feed.
        startServer();
        MainActivity ma = launch().get();
        idleUntil(() -> ma.recycleViewAdapterNews.getRealSize() > 0 && ma.recycleViewAdapterBuild.getRealSize() > 0);

        // Titles keep their raw markup in the item. The news row in MainScreenJobsTest shows the
        // same title as plain text.
        assertEquals(List.of("Patch 3.25.2 is <b>live</b>", "Weekend race event", "New league announced", "Developer livestream"),
                titles(ma.recycleViewAdapterNews));
        // Served news are also written to the database, four rows matching the four shown.
        assertEquals(4, ma.getDatabaseHelper().getNewsList().size());
        assertEquals(List.of("Raise Zombie minion army", "Tornado Shot deadeye", "Cyclone slayer",
                "Fireball starter for any witch", "Leap Slam juggernaut"), titles(ma.recycleViewAdapterBuild));
        // All five builds shown belong to 3.25, the filter version, and all five are also stored
        // under it.
        assertEquals(5, ma.getDatabaseHelper().getBuildList("3.25").size());
    }
}
