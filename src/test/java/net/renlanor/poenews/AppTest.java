package net.renlanor.poenews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.renlanor.poenews.database.DatabaseHelper;
import net.renlanor.poenews.objects.BuildItem;
import net.renlanor.poenews.objects.NewsItem;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.NewsServer;

/** What the tests share: the server stand-in, the host's part of a start, and waiting. */
public abstract class AppTest {
    protected NewsServer server;

    protected void startServer() throws Exception {
        server = new NewsServer(NewsServer.DATA_FILE).start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts MainActivity as the launcher does, with Picasso's provider that a phone starts. */
    protected ActivityController<MainActivity> launch() {
        Robolectric.setupContentProvider(PicassoProvider.class, "net.renlanor.poenews.com.squareup.picasso");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** MainActivity with the served news and builds loaded. */
    protected MainActivity loaded() throws Exception {
        startServer();
        MainActivity ma = launch().get();
        idleUntil(() -> ma.recycleViewAdapterNews.getRealSize() > 0 && ma.recycleViewAdapterBuild.getRealSize() > 0);
        return ma;
    }

    /** The row at a position of a list, laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a view in a row. */
    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lets the main looper and the clock run until the condition holds (10 s at most). */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The database the app uses, opened from a plain activity. */
    protected static DatabaseHelper database() {
        return new DatabaseHelper(Robolectric.buildActivity(Activity.class).create().get());
    }

    protected static NewsItem news(String guid, String title, int seconds) {
        NewsItem news = new NewsItem();
        news.setGuid(guid);
        news.setTitle(title);
        news.setDescription("<p>" + title + "</p>");
        news.setLink("?thr=" + seconds);
        news.setPubDate("Mon, 01 Dec 2025 10:00:00 +0000");
        news.setPubDateTimeStamp(seconds);
        return news;
    }

    protected static BuildItem build(String threadId, String forum, String spe, String title, int views) {
        BuildItem build = new BuildItem();
        build.setThreadId(threadId);
        build.setForum(forum);
        build.setSpe(spe);
        build.setTitle(title);
        build.setViews(String.valueOf(views));
        build.setCreatedBy("author");
        build.setReplies("1");
        build.setPubDate("Nov 1, 2025");
        return build;
    }
}
