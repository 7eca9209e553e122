/*
 * The start method drives the run, and picture renders a screenshot. The server comes up before
 * the activity launches, because both lists fill from it. Output is printed only after both
 * adapters report items.
 */
package net.renlanor.poenews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README: mvn -B test -Pstart), not a test: runs the app against the server
 * stand-in, prints what its two tabs show and writes pictures of the main screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        startServer();
        MainActivity ma = launch().get();
        // Both lists must hold data before anything is printed; otherwise the printed title lists
        // could be empty or partial.
        idleUntil(() -> ma.recycleViewAdapterNews.getRealSize() > 0 && ma.recycleViewAdapterBuild.getRealSize() > 0);
        TabLayout tabs = ma.findViewById(R.id.tabs);
        System.out.println("News tab (" + tabs.getTabAt(0).getText() + "):");
        MainActivityTest.titles(ma.recycleViewAdapterNews).forEach(title -> System.out.println("  " + title));
        System.out.println("Builds tab (" + tabs.getTabAt(1).getText() + "):");
        MainActivityTest.titles(ma.recycleViewAdapterBuild).forEach(title -> System.out.println("  " + title));
        picture(ma, "target/main-screen.png");
        // Selecting the second tab switches the visible list. The wait below needs its rows laid
        // out, or the second picture would show an empty list.
        tabs.getTabAt(1).select();
        RecyclerView builds = ma.findViewById(R.id.recyclerViewBuilds);
        idleUntil(() -> builds.getChildCount() > 0);
        picture(ma, "target/main-screen-builds.png");
        System.out.println("Pictures: target/main-screen.png, target/main-screen-builds.png");
    }

    /**
     * Draws the whole decor view, including the tab bar, into a bitmap of its laid-out size. The
     * target folder must exist, or FileOutputStream throws. PNG is lossless, so the quality of 100
     * is ignored.
     */
    private static void picture(MainActivity ma, String file) throws Exception {
        View screen = ma.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
