/*
 * Filter dialog with three spinners: version, ascendance and class. It shows a live count of
 * matching builds on its search button, and a click loads those builds into the main activity's
 * list adapter. Spinner labels come from three string-array resources read in the activity-taking
 * constructor, and onCreate restores the saved selection from the activity's shared preferences.
 * Each spinner change calls updateResult, which builds a where clause from the positions and asks
 * the database helper for a count. The button calls listObjectFilter, which writes the chosen
 * labels back to preferences and fetches the list itself.
 */
package net.renlanor.poenews.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.renlanor.poenews.MainActivity;
import net.renlanor.poenews.R;
import net.renlanor.poenews.adapter.RecycleViewAdapter;
import net.renlanor.poenews.database.DatabaseHelper;

public class DialogManager extends Dialog {

    /**
     * Owning activity. It supplies resources, shared preferences, the database helper and the
     * build list adapter, and is set only by the three-argument constructor or setMa.
     */
    private MainActivity ma;
    private Gson gson = new Gson();
    private Spinner spinnerVersion;
    private Spinner spinnerClasse;
    private Spinner spinnerAscendant;
    private Button buttonSearchResult;
    private RecycleViewAdapter recycleViewAdapterBuild;
    private SpinnerSelector spinnerSelector;

    /**
     * Spinner labels in position order, so a spinner position indexes straight into the matching
     * array.
     */
    private String[] aVersion;
    private String[] aAscendance;
    private String[] aClasse;

    /**
     * Snapshot of the three spinners' selected positions, refreshed by update and read by
     * updateResult.
     */
    private static class SpinnerSelector {
        private static final int ZERO = 0;
        int idVersion;
        int idAscendance;
        int idClass;
        private Spinner spinnerVersion;
        private Spinner spinnerClasse;
        private Spinner spinnerAscendant;

        public SpinnerSelector(Spinner spinnerVersion, Spinner spinnerClasse, Spinner spinnerAscendant) {
            this.spinnerVersion = spinnerVersion;
            this.spinnerClasse = spinnerClasse;
            this.spinnerAscendant = spinnerAscendant;
        }

        /**
         * Each position is read in its own try block, so a failure on one spinner stores 0 for
         * that spinner without skipping the other two.
         */
        public void update() {
            try {
                idVersion = spinnerVersion.getSelectedItemPosition();
            } catch (ArrayIndexOutOfBoundsException ex) {
                idVersion = ZERO;
            }
            try {
                idAscendance = spinnerAscendant.getSelectedItemPosition();
            } catch (ArrayIndexOutOfBoundsException ex) {
                idAscendance = ZERO;
            }
            try {
                idClass = spinnerClasse.getSelectedItemPosition();
            } catch (ArrayIndexOutOfBoundsException ex) {
                idClass = ZERO;
            }
        }

        public int getIdVersion() {
            return idVersion;
        }

        public void setIdVersion(int idVersion) {
            this.idVersion = idVersion;
        }

        public int getIdAscendance() {
            return idAscendance;
        }

        public void setIdAscendance(int idAscendance) {
            this.idAscendance = idAscendance;
        }

        public int getIdClass() {
            return idClass;
        }

        public void setIdClass(int idClass) {
            this.idClass = idClass;
        }

        public Spinner getSpinnerVersion() {
            return spinnerVersion;
        }

        public void setSpinnerVersion(Spinner spinnerVersion) {
            this.spinnerVersion = spinnerVersion;
        }

        public Spinner getSpinnerClasse() {
            return spinnerClasse;
        }

        public void setSpinnerClasse(Spinner spinnerClasse) {
            this.spinnerClasse = spinnerClasse;
        }

        public Spinner getSpinnerAscendant() {
            return spinnerAscendant;
        }

        public void setSpinnerAscendant(Spinner spinnerAscendant) {
            this.spinnerAscendant = spinnerAscendant;
        }
    }

    public MainActivity getMa() {
        return ma;
    }

    public void setMa(MainActivity ma) {
        this.ma = ma;
    }

    public RecycleViewAdapter getRecycleViewAdapterBuild() {
        return recycleViewAdapterBuild;
    }

    public void setRecycleViewAdapterBuild(RecycleViewAdapter recycleViewAdapterBuild) {
        this.recycleViewAdapterBuild = recycleViewAdapterBuild;
    }

    public DialogManager(Context context) {
        super(context);
    }

    /**
     * Returns 0, the first label, when val is not an element of tab.
     */
    private int getIdxFromArray(String[] tab, String val) {
        List<String> list = Arrays.asList(tab);
        // indexOf gives -1 for a missing label and max lifts it to 0; for example, tab {"a","b"}
        // with val "c" gives 0, and with val "b" gives 1.
        return Math.max(list.indexOf(val), 0);
    }

    public DialogManager(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The context must be a MainActivity, or the cast throws ClassCastException. Only this
     * constructor assigns ma and the three label arrays, which onCreate and both filter methods
     * read.
     */
    public DialogManager(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.ma = (MainActivity) context;
        aVersion = ma.getResources().getStringArray(R.array.versionNumlist);
        aAscendance = ma.getResources().getStringArray(R.array.ascendanceNumlist);
        aClasse = ma.getResources().getStringArray(R.array.classNumlist);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_box_filter);
        // Shares the activity's adapter, so the search button refreshes the list the activity
        // shows.
        setRecycleViewAdapterBuild(ma.recycleViewAdapterBuild);

        // getWindow may return null, hence the non-null check before widening the dialog to full
        // width.
        Objects.requireNonNull(getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        spinnerVersion = findViewById(R.id.versionContainer);
        spinnerClasse = findViewById(R.id.classe);
        spinnerAscendant = findViewById(R.id.ascendant);
        spinnerSelector = new SpinnerSelector(spinnerVersion, spinnerClasse, spinnerAscendant);

        // Each saved label defaults to the first entry of its array and is turned back into a
        // position; a saved label no longer in the resources falls back to position 0.
        int idxVersion = getIdxFromArray(aVersion, ma.sharedPref.getString("version_PREF", aVersion[0]));
        int idxAscendance = getIdxFromArray(aAscendance, ma.sharedPref.getString("ascendance_PREF", aAscendance[0]));
        int idxClass = getIdxFromArray(aClasse, ma.sharedPref.getString("classe_PREF", aClasse[0]));

        spinnerVersion.setSelection(idxVersion >= aVersion.length ? 0 : idxVersion);
        spinnerClasse.setSelection(idxClass >= aClasse.length ? 0 : idxClass);
        spinnerAscendant.setSelection(idxAscendance >= aAscendance.length ? 0 : idxAscendance);
        // Listeners are attached after the restored selections are set, and each later selection
        // event recounts results through updateResult.
        setOnItemSelectedListener(spinnerVersion);
        setOnItemSelectedListener(spinnerClasse);
        setOnItemSelectedListener(spinnerAscendant);

        gson = new Gson();

        buttonSearchResult = findViewById(R.id.buttonSearchResult);
        buttonSearchResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the filtered builds into the shared adapter; cancel then closes the dialog
                // and invokes the cancel listener given to the constructor.
                getRecycleViewAdapterBuild().refresh(listObjectFilter());
                cancel();
            }
        });

    }

    private void setOnItemSelectedListener(Spinner spinner) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Recomputes the count on the search button without touching preferences or the list.
     */
    public void updateResult() {
        spinnerSelector.update();
        int idxVersion = spinnerSelector.getIdVersion();
        int idxAscendance = spinnerSelector.getIdAscendance();
        int idxClass = spinnerSelector.getIdClass();

        // A position past the end of its array is read as position 0.
        String valVersion = aVersion[idxVersion >= aVersion.length ? 0 : idxVersion];
        String valAscendance = aAscendance[idxAscendance >= aAscendance.length ? 0 : idxAscendance];
        String valClasse = aClasse[idxClass >= aClasse.length ? 0 : idxClass];

        DatabaseHelper databaseHelper = ma.getDatabaseHelper();

        List<String> params = new ArrayList<>();
        String where = "";

        // An "all" version, in any case, adds no version test; "1=1" keeps the clause valid so
        // each later part can start with " and".
        if (!"all".equalsIgnoreCase(valVersion)) {
            where += "version=?";
            params.add(valVersion);
        } else {
            where += "1=1";
        }

        // Ascendance position 0 adds nothing, position 1 adds a fixed clause with no parameter,
        // and any later position binds its label; class position 0 likewise adds nothing.
        if (idxAscendance == 1) {
            where += " and spe=forum";
        } else if (idxAscendance > 1) {
            where += " and spe=?";
            params.add(valAscendance);
        }

        if (idxClass > 0) {
            where += " and forum=?";
            params.add(valClasse);
        }

        // Example: version "all", ascendance position 0 and class position 2 give where "1=1 and
        // forum=?" with params {aClasse[2]}; params stay in the same order as the ? marks.
        int buildListSize = databaseHelper.getBuildListSize(where, params.toArray(new String[params.size()]));

        // The count is appended directly after the filterResult string.
        buttonSearchResult.setText(ma.getString(R.string.filterResult) + buildListSize);
    }

    /**
     * Reads the spinners directly rather than through spinnerSelector, saves the chosen labels,
     * then returns the matching builds for the adapter.
     */
    public List<Object> listObjectFilter() {

        int idxVersion = spinnerVersion.getSelectedItemPosition();
        int idxAscendance = spinnerAscendant.getSelectedItemPosition();
        int idxClass = spinnerClasse.getSelectedItemPosition();

        String valVersion = aVersion[idxVersion >= aVersion.length ? 0 : idxVersion];
        String valAscendance = aAscendance[idxAscendance >= aAscendance.length ? 0 : idxAscendance];
        String valClasse = aClasse[idxClass >= aClasse.length ? 0 : idxClass];

        // Stored as labels, not positions, which is what onCreate looks up with getIdxFromArray
        // when the dialog next opens.
        ma.sharedPref.edit().putString("version_PREF", valVersion).apply();
        ma.sharedPref.edit().putString("ascendance_PREF", valAscendance).apply();
        ma.sharedPref.edit().putString("classe_PREF", valClasse).apply();
        ma.changeTabName();


        DatabaseHelper databaseHelper = ma.getDatabaseHelper();
        String wherereq = "version LIKE ?";
        List<String> params = new ArrayList<>();
        // Here "all" becomes the LIKE wildcard "%", so the version test matches every version
        // instead of being left out; the rest of the clause follows the same rules as
        // updateResult.
        params.add(valVersion.equalsIgnoreCase("all") ? "%" : valVersion);
        if (idxAscendance == 1) {
            wherereq += " and spe=forum";
        } else if (idxAscendance > 1) {
            wherereq += " and spe=?";
            params.add(valAscendance);
        }
        if (idxClass > 0) {
            wherereq += " and forum=?";
            params.add(valClasse);
        }
        return databaseHelper.getBuildList(wherereq, params.toArray(new String[params.size()]));
    }

}
