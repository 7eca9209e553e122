package net.renlanor.poenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import net.renlanor.poenews.filter.FilterActivity;
import net.renlanor.poenews.filter.FilterSelectorActivity;
import net.renlanor.poenews.manager.DialogManager;
import net.renlanor.poenews.manager.FilterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FilterJobsTest extends AppTest {

    private static ImageView avatar(View section, int position) {
        return row(section.findViewById(R.id.recyclerFilter), position).findViewById(R.id.avatarSpe);
    }

    private ActivityController<FilterActivity> filterScreen(MainActivity ma) {
        shadowOf(ma).clickMenuItem(R.id.filter);
        return Robolectric.buildActivity(FilterActivity.class, shadowOf(ma).getNextStartedActivity()).setup();
    }

    @Test
    public void filterScreenTogglesWithCascadeCountsResetsAndReloadsTheBuilds() throws Exception {
        MainActivity ma = loaded();
        ActivityController<FilterActivity> controller = filterScreen(ma);
        FilterActivity fa = controller.get();
        RecyclerView sections = fa.findViewById(R.id.list_type_filter);
        assertEquals("Game version", text(row(sections, 0), R.id.name_filter));
        assertEquals("3.25", text(row(row(sections, 0).findViewById(R.id.recyclerFilter), 0), R.id.textVersion));
        assertEquals("Classes", text(row(sections, 1), R.id.name_filter));
        Button result = fa.findViewById(R.id.buttonResult);
        assertEquals("Show 5 builds", result.getText().toString());

        avatar(row(sections, 1), 6).performClick(); // Witch off, with its ascendancies
        assertEquals("Show 3 builds", result.getText().toString());
        idleUntil(() -> avatar(row(sections, 2), 18).getColorFilter() != null); // Necromancer grey
        avatar(row(sections, 2), 18).performClick(); // Necromancer on: Witch on again
        assertTrue(fa.filterManager.getClasses().contains("witch"));
        assertEquals("Show 5 builds", result.getText().toString());

        fa.filterManager.setVersion("3.24");
        shadowOf(fa).clickMenuItem(R.id.reset);
        FilterActivity reset = controller.get();
        assertEquals("3.25", reset.filterManager.getVersion());
        reset.filterManager.setVersion("3.24");
        reset.onBackPressed();
        shadowOf(ma).receiveResult(new Intent(ma, FilterActivity.class), Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        idleUntil(() -> MainActivityTest.titles(ma.recycleViewAdapterBuild).contains("Herald of Ice elementalist"));
        assertEquals(List.of("Raise Zombie minion army (3.24)", "Herald of Ice elementalist", "Cyclone trickster"),
                MainActivityTest.titles(ma.recycleViewAdapterBuild));
    }

    @Test
    public void selectorsShowGridTilesAndVersionsEachWithItsReset() throws Exception {
        MainActivity ma = loaded();
        ActivityController<FilterActivity> screen = filterScreen(ma);
        FilterActivity fa = screen.get();
        RecyclerView sections = fa.findViewById(R.id.list_type_filter);

        row(sections, 2).performClick();
        ActivityController<FilterSelectorActivity> ascendancies =
                Robolectric.buildActivity(FilterSelectorActivity.class, shadowOf(fa).getNextStartedActivity()).setup();
        RecyclerView classes = ascendancies.get().findViewById(R.id.list_select_filter);
        assertEquals(7, classes.getAdapter().getItemCount());
        View witch = row(classes, 6);
        assertEquals("Witch", text(witch, R.id.big_class_title));
        View necromancer = row(witch.findViewById(R.id.big_class_list), 2);
        assertEquals("Necromancer", text(necromancer, R.id.big_title_spe));
        necromancer.performClick();
        assertEquals("Show 4 builds", ((Button) ascendancies.get().findViewById(R.id.buttonResult2)).getText().toString());
        assertTrue(ascendancies.get().filterManager.getClasses().contains("witch"));
        shadowOf(ascendancies.get()).clickMenuItem(R.id.reset);
        assertTrue(ascendancies.get().filterManager.getAscendancy().contains("necromancer"));

        row(sections, 1).performClick();
        FilterSelectorActivity classGrid = Robolectric.buildActivity(FilterSelectorActivity.class, shadowOf(fa).getNextStartedActivity()).setup().get();
        RecyclerView grid = classGrid.findViewById(R.id.list_select_filter);
        assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(7, grid.getAdapter().getItemCount());

        row(sections, 0).performClick();
        Intent versionIntent = shadowOf(fa).getNextStartedActivity();
        FilterSelectorActivity versions = Robolectric.buildActivity(FilterSelectorActivity.class, versionIntent).setup().get();
        RecyclerView list = versions.findViewById(R.id.list_select_filter);
        assertEquals(2, list.getAdapter().getItemCount());
        View current = row(list, 0);
        row(list, 1).performClick();
        current.performClick(); // a second tap before the list is laid out again
        assertEquals("3.25", versions.filterManager.getVersion());
        row(list, 1).performClick();
        assertEquals("3.24", versions.filterManager.getVersion());
        assertTrue(((RadioButton) row(list, 1).findViewById(R.id.radioVersion)).isChecked());
        versions.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(versions).getResultCode());
        shadowOf(fa).receiveResult(versionIntent, Activity.RESULT_OK, shadowOf(versions).getResultIntent());
        idleUntil(() -> screen.get() != fa);
        RecyclerView shown = screen.get().findViewById(R.id.list_type_filter);
        assertEquals("3.24", text(row(row(shown, 0).findViewById(R.id.recyclerFilter), 0), R.id.textVersion));
    }

    @Test
    public void quickFilterCountsSavesRenamesTheTabAndShowsTheMatches() throws Exception {
        MainActivity ma = loaded();
        shadowOf(ma).clickMenuItem(R.id.quick_filter);
        DialogManager dialog = (DialogManager) ShadowDialog.getLatestDialog();
        Spinner classe = dialog.findViewById(R.id.classe);
        Spinner ascendant = dialog.findViewById(R.id.ascendant);
        Button search = dialog.findViewById(R.id.buttonSearchResult);
        classe.setSelection(7); // Witch
        idleUntil(() -> search.getText().toString().equals("Builds found: 2"));
        ascendant.setSelection(1); // no ascendancy: spe = forum
        idleUntil(() -> search.getText().toString().equals("Builds found: 1"));
        search.performClick();

        assertEquals("Witch", ma.sharedPref.getString("classe_PREF", null));
        assertEquals("none", ma.sharedPref.getString("ascendance_PREF", null));
        assertEquals("Builds 3.25 Witch none", ((TabLayout) ma.findViewById(R.id.tabs)).getTabAt(1).getText().toString());
        assertEquals(List.of("Fireball starter for any witch"), MainActivityTest.titles(ma.recycleViewAdapterBuild));

        shadowOf(ma).clickMenuItem(R.id.quick_filter);
        DialogManager again = (DialogManager) ShadowDialog.getLatestDialog();
        assertEquals(7, ((Spinner) again.findViewById(R.id.classe)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.ascendant)).getSelectedItemPosition());
        ma.sharedPref.edit().putString("version_PREF", "2.0").commit(); // a version no longer listed
        shadowOf(ma).clickMenuItem(R.id.quick_filter);
        assertEquals(0, ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.versionContainer)).getSelectedItemPosition());
        MainActivity restarted = launch().get();
        idleUntil(() -> restarted.recycleViewAdapterBuild.getRealSize() == 5);
        assertEquals("Builds", ((TabLayout) restarted.findViewById(R.id.tabs)).getTabAt(1).getText().toString());
    }

    @Test
    public void titleSearchAndsTheWordsIgnoringCase() throws Exception {
        FilterManager filter = loaded().getFilterManager();
        assertEquals(List.of("Raise Zombie minion army"), MainActivityTest.titles(filter.getFilteredBuild("zombie ARMY")));
        assertEquals(1, filter.resultSize("cyclone"));
        assertEquals(0, filter.resultSize("cyclone deadeye"));
    }
}
