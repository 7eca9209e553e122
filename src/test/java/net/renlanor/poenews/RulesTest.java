/*
 * Checks the rules for storing and parsing data in DatabaseHelper and InfoUrl. News are updated by
 * guid, and builds by thread id together with version, keeping the read or favourite flag. The
 * news list keeps only the chosen language and the thirty newest. Old schemas at versions 1 and 2
 * are upgraded, and gem names are normalised as they are stored. The last test checks the language
 * and thread parameters that InfoUrl reads from a forum URL.
 */
package net.renlanor.poenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.List;

import net.renlanor.poenews.database.DatabaseHelper;
import net.renlanor.poenews.objects.BuildItem;
import net.renlanor.poenews.objects.Gem;
import net.renlanor.poenews.objects.InfoUrl;
import net.renlanor.poenews.objects.NewsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The storage and parsing rules that the main screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTest {

    @Test
    public void sameGuidOrSameThreadAndVersionUpdatesAndKeepsTheFlag() {
        DatabaseHelper db = database();
        // The true argument stores the first copy as flagged. The second add with the same guid
        // then replaces its title.
        db.addNews(news("g", "First", 10), true);
        db.addNews(news("g", "Edited", 10));
        List<Object> stored = db.getNewsList();
        assertEquals(1, stored.size());
        assertEquals("Edited", ((NewsItem) stored.get(0)).getTitle());
        // The later add does not set the flag, yet it stays true.
        assertTrue(((NewsItem) stored.get(0)).isFlag());

        BuildItem build = build("7", "Witch", "Witch", "First", 5);
        build.setFlag(true);
        db.addBuild(build, "3.25", true);
        db.addBuild(build("7", "Witch", "Witch", "Edited", 9), "3.25");
        // The same thread under another version gets its own row, so "%" returns two builds across
        // both versions.
        db.addBuild(build("7", "Witch", "Witch", "Older", 3), "3.24");
        List<Object> builds = db.getBuildList("%");
        assertEquals(2, builds.size());
        assertEquals("Edited", ((BuildItem) builds.get(0)).getTitle());
        assertTrue(((BuildItem) builds.get(0)).isFlag());
        // The first build keeps the flag from the first add, as the news did.
        assertEquals("3.24", ((BuildItem) builds.get(1)).getBuildVersion());
    }

    @Test
    public void newsListKeepsTheChosenLanguageAndThirtyNewest() {
        DatabaseHelper db = database();
        for (int i = 0; i < 32; i++) {
            // Pub timestamps run from 0 to 31, so "fr 31" is the newest French item.
            db.addNews(news("fr" + i, "fr " + i, i), "fr");
        }
        db.addNews(news("en", "en", 100), "en");
        db.sharedPref.edit().putString("language", "fr").commit();
        List<Object> list = db.getNewsList();
        // 32 French items are cut to the 30 newest, and the English one is left out by language.
        assertEquals(30, list.size());
        assertEquals("fr 31", ((NewsItem) list.get(0)).getTitle());
        // getLastNewsList does not filter by language: the English item with timestamp 100 is the
        // latest.
        assertEquals(100, db.getLastNewsList().getPubDateTimeStamp());
    }

    @Test
    public void upgradeFromVersionsOneAndTwoAddsTheMissingColumns() {
        for (int version = 1; version <= 2; version++) {
            Activity activity = Robolectric.buildActivity(Activity.class).create().get();
            // Each pass deletes the file first, so the version 2 pass does not reuse the version 1
            // tables.
            activity.deleteDatabase(DatabaseHelper.DATABASE_NAME);
            SQLiteDatabase old = activity.openOrCreateDatabase(DatabaseHelper.DATABASE_NAME, 0, null);
            // The old schemas are built by hand. Version 1 has no videos column and neither
            // version stores gems per item.
            old.execSQL("CREATE TABLE news(id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, pubDate TEXT,"
                    + " pubDateTimestamp DATETIME, link TEXT, guid TEXT NOT NULL UNIQUE, category TEXT, reallink TEXT, lang TEXT, flag INTEGER DEFAULT 0)");
            old.execSQL("CREATE TABLE builds(id INTEGER PRIMARY KEY AUTOINCREMENT, forum TEXT, threadId TEXT NOT NULL, pubDate TEXT, title DATETIME,"
                    + " views TEXT, spe TEXT, createdBy TEXT, replies TEXT, gems TEXT," + (version == 2 ? " videos TEXT," : "")
                    + " version TEXT NOT NULL, flag INTEGER DEFAULT 0, UNIQUE(threadId, version))");
            // The file is stamped with the old schema version, so the helper treats it as an old
            // database when it opens it.
            old.setVersion(version);
            // The raw connection is closed so that DatabaseHelper opens the file itself.
            old.close();

            DatabaseHelper db = new DatabaseHelper(activity);
            BuildItem build = new Gson().fromJson("{\"threadId\":\"1\",\"forum\":\"Witch\",\"spe\":\"Witch\",\"views\":\"1\","
                    + "\"videos\":[{\"title\":\"t\",\"href\":\"v1\"}],\"gemsInItem\":[{\"nameItem\":\"Helmet\",\"gems\":[[\"Fireball\"]]}]}", BuildItem.class);
            db.addBuild(build, "3.25");
            BuildItem stored = (BuildItem) db.getBuildList("3.25").get(0);
            // Videos and gems grouped by item survive the upgrade for both old versions. The gem
            // name comes back lowercased.
            assertEquals("v1", stored.getVideos()[0].getHref());
            assertEquals("fireball", stored.getGemsInItem()[0].getListGems().get(0).get(0).getName());
            db.close();
        }
    }

    @Test
    public void storedGemNamesDropUnknownGemsAndPutSupportsLast() {
        DatabaseHelper db = database();
        BuildItem build = new Gson().fromJson("{\"threadId\":\"1\",\"forum\":\"Witch\",\"spe\":\"Witch\",\"views\":\"1\","
                + "\"gems\":[\"Minion Damage Support\",\"Unknown Gem\",\"Raise Zombie\"]}", BuildItem.class);
        db.addBuild(build, "3.25");
        List<Gem> gems = ((BuildItem) db.getBuildList("3.25").get(0)).getListGems();
        // "Unknown Gem" is dropped. The support gem, listed first, is stored after the active gem,
        // and names are lowercased with spaces turned into underscores.
        assertEquals(2, gems.size());
        assertEquals("raise_zombie", gems.get(0).getName());
        assertEquals("minion_damage_support", gems.get(1).getName());
    }

    @Test
    public void infoUrlReadsLanguageAndThreadAndChecksTheLanguage() {
        InfoUrl both = new InfoUrl("http://host/forum?lng=fr&thr=123");
        assertEquals("fr", both.getLng());
        // getParams returns the whole query string, and getLng returns only the lng value.
        assertEquals("lng=fr&thr=123", both.getParams());
        assertTrue(both.isValid());
        InfoUrl thread = new InfoUrl("http://host/thread?thr=55");
        // Without lng, getLng is null, but a thread parameter alone is still valid.
        assertNull(thread.getLng());
        assertEquals("thr=55", thread.getParams());
        assertTrue(thread.isValid());
        // An unknown language code such as "xx" is invalid, and so is a URL with a language but no
        // thread.
        assertFalse(new InfoUrl("http://host/thread?lng=xx&thr=1").isValid());
        assertFalse(new InfoUrl("http://host/news?lng=en").isValid());
    }
}
