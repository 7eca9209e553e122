/*
 * Checks the filter rules in FilterManager: class and ascendancy selection, the version, title
 * search and reset. It also checks how DatabaseHelper reads the quick-filter choices from shared
 * preferences. The @Before method stores five builds, four under version 3.25 and one under 3.24.
 * Every test starts from that same data and then changes the filter or the preferences before
 * reading the result.
 */
package net.renlanor.poenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.HashSet;
import java.util.List;

import net.renlanor.poenews.database.DatabaseHelper;
import net.renlanor.poenews.manager.FilterManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The filter rules that the filter screen, its selectors and the quick dialog rest on. */
@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest extends AppTest {
    /**
     * The same helper serves FilterManager and the direct quick-filter query, so both read one set
     * of stored builds.
     */
    private DatabaseHelper db;
    private FilterManager filter;

    @Before
    public void storeBuilds() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        db = new DatabaseHelper(activity);
        // FilterManager gets the helper's own sharedPref, so choices it writes are the ones the
        // helper's queries later see.
        filter = new FilterManager(db, db.sharedPref, activity);
        // Builds 1 to 4 share version 3.25 and build 5 is the only 3.24 one. Fire witch has
        // "Witch" as both class and ascendancy, which the "none" ascendancy choice relies on
        // later.
        db.addBuild(build("1", "Witch", "Necromancer", "Zombie army", 50), "3.25");
        db.addBuild(build("2", "Witch", "Witch", "Fire witch", 40), "3.25");
        db.addBuild(build("3", "Witch", "Elementalist", "Ice army", 30), "3.25");
        db.addBuild(build("4", "Ranger", "Deadeye", "Bow army", 20), "3.25");
        db.addBuild(build("5", "Witch", "Necromancer", "Old zombies", 10), "3.24");
    }

    /**
     * Delegates to MainActivityTest so both tests reduce item lists to titles the same way.
     */
    private List<String> titles(List<Object> builds) {
        return MainActivityTest.titles(builds);
    }

    @Test
    public void requestBindsSelectionThenVersionThenClassesThenTitleWords() {
        // The selection keys are lowercase while stored classes are capitalised, so "witch" still
        // matches "Witch".
        filter.setClasses(new HashSet<>(List.of("witch")));
        filter.setAscendancy(new HashSet<>(List.of("necromancer")));
        // Ice army is dropped because elementalist is not selected, Bow army because ranger is
        // not, and Old zombies because the current version is 3.25. Fire witch stays even though
        // its ascendancy label is not selected.
        assertEquals(List.of("Zombie army", "Fire witch"), titles(filter.getFilteredBuild()));
        // "ARMY" narrows the selected builds without regard to case, so only Zombie army has the
        // word in its title.
        assertEquals(List.of("Zombie army"), titles(filter.getFilteredBuild("ARMY")));
        filter.setVersion("3.24");
        // Only the version changed, so the same class and ascendancy choices now yield the single
        // 3.24 build.
        assertEquals(List.of("Old zombies"), titles(filter.getFilteredBuild()));
    }

    @Test
    public void classAndAscendancyCascadeBothWays() {
        // Removing a class also clears all of its ascendancies. Two of them are checked here.
        filter.removeClasses("witch");
        assertFalse(filter.getAscendancy().contains("necromancer"));
        assertFalse(filter.getAscendancy().contains("occultist"));
        filter.setAscendancy("necromancer");
        assertTrue(filter.getClasses().contains("witch"));
        // Necromancer is the only selected witch ascendancy at this point, so removing it leaves
        // the class with none and deselects it.
        filter.removeAscendancy("necromancer");
        assertFalse(filter.getClasses().contains("witch"));

        filter.setClasses("witch");
        assertTrue(filter.getAscendancy().containsAll(List.of("occultist", "elementalist", "necromancer")));
        // Occultist is removed while elementalist and necromancer stay selected, so the witch
        // class stays selected.
        filter.removeAscendancy("occultist");
        assertTrue(filter.getClasses().contains("witch"));
    }

    @Test
    public void resetSelectsEverythingAndTheFirstVersion() {
        filter.setVersion("3.24");
        filter.removeClasses("ranger");
        // The reset undoes both the version change and the ranger removal.
        filter.resetAll();
        assertEquals("3.25", filter.getVersion());
        assertEquals(8, filter.getClasses().size());
        assertEquals(21, filter.getAscendancy().size());
        // With a null search and 3.25 selected again, all four 3.25 builds count.
        assertEquals(4, filter.resultSize(null));
    }

    @Test
    public void quickFilterChoiceReadsAllAndNoAscendancy() {
        // "all" lifts the version limit, and "none" keeps only builds whose ascendancy equals
        // their class. Here that is Fire witch alone.
        db.sharedPref.edit().putString("version_PREF", "all").putString("classe_PREF", "Witch")
                .putString("ascendance_PREF", "none").commit();
        assertEquals(List.of("Fire witch"), titles(db.getFilteredBuild()));
        db.sharedPref.edit().putString("ascendance_PREF", "Necromancer").commit();
        // A named ascendancy across all versions matches Zombie army from 3.25 and Old zombies
        // from 3.24.
        assertEquals(List.of("Zombie army", "Old zombies"), titles(db.getFilteredBuild()));
        db.sharedPref.edit().putString("version_PREF", "3.24").putString("ascendance_PREF", "all").commit();
        // "all" ascendancies of Witch limited to 3.24 leaves only Old zombies.
        assertEquals(List.of("Old zombies"), titles(db.getFilteredBuild()));
    }
}
