/*
 * Shows the build-filter screen: a list of filter types drawn from a FilterManager, which is built
 * on the default shared preferences and a DatabaseHelper. startNewActivity opens
 * FilterSelectorActivity for one type with request code 2. When that screen returns RESULT_OK,
 * this activity recreates itself so onCreate and onStart rebuild the manager and the list. Leaving
 * by back, the up arrow or the result button always returns RESULT_OK to the caller. The UI
 * language comes from the "language_app" preference and is applied in attachBaseContext, before
 * onCreate runs.
 */
package net.renlanor.poenews.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import net.renlanor.poenews.R;
import net.renlanor.poenews.adapter.RecycleViewSpeAdapter;
import net.renlanor.poenews.adapter.filter.FilterTypeAdapter;
import net.renlanor.poenews.database.DatabaseHelper;
import net.renlanor.poenews.manager.AdapterManager;
import net.renlanor.poenews.manager.FilterManager;
import net.renlanor.poenews.manager.LocaleHelper;
import net.renlanor.poenews.objects.FilterType;

public class FilterActivity extends AppCompatActivity {

    Activity activity;
    FilterActivity filterActivity;
    public SharedPreferences sharedPref;
    Context ctx;
    /**
     * Created with the instance, so getAdapterManager returns a usable registry even before
     * onCreate.
     */
    private AdapterManager adapterManager = new AdapterManager();
    /**
     * Null until onCreate runs, and replaced with a new manager each time the activity is
     * recreated.
     */
    public FilterManager filterManager;

    private Spinner spinnerVersion;
    RecyclerView rvFilterType;
    RecycleViewSpeAdapter adapter;
    FilterTypeAdapter filterTypeAdapter;
    RecyclerView rvSpe;

    private DatabaseHelper databaseHelper;

    public AdapterManager getAdapterManager() {
        return adapterManager;
    }

    public void setAdapterManager(AdapterManager adapterManager) {
        this.adapterManager = adapterManager;
    }

    public FilterActivity getFilterActivity() {
        return filterActivity;
    }

    public void setFilterActivity(FilterActivity filterActivity) {
        this.filterActivity = filterActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is the one startNewActivity uses. Any other result, such as RESULT_CANCELED,
        // leaves the screen as it is.
        if (requestCode == 2) {
            if(resultCode == RESULT_OK){
                recreate();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with the same fixed extras, whether or not anything changed. A
        // caller that reloads on RESULT_OK will therefore reload every time this screen closes.
        Intent intent = new Intent();
        intent.putExtra("id", "1");
        intent.putExtra("description", "sendback description from 2nd activity");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void startNewActivity(FilterType f) {
        Intent intent = new Intent(this, FilterSelectorActivity.class);
        intent.putExtra("filterType", f);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields hold this instance so that adapters and anonymous listeners can reach it.
        activity = this;
        filterActivity = this;
        setTitle(getResources().getString(R.string.build_filter));
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws if no action bar exists; setSupportActionBar on the line above
        // supplies one from the toolbar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.build_filter));
        ctx = this;
        databaseHelper = new DatabaseHelper(this);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The manager takes the helper and preferences, so both must be created first.
        this.filterManager = new FilterManager(databaseHelper, sharedPref, this);

        Button b = findViewById(R.id.buttonResult);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The manager is given the result button, whose listener above only closes the screen.
        filterManager.setRsButton(b);
    }


    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so ctx is not set yet and preferences are read
        // through base. If the key is unset, the device locale's language is used.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(base);
        String lang = sharedPref.getString("language_app", Locale.getDefault().getLanguage());
        super.attachBaseContext(LocaleHelper.setLocale(base, lang));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // ctx is assigned in onCreate, which always precedes configuration callbacks.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String lang = sharedPref.getString("language_app", Locale.getDefault().getLanguage());
        // The returned context is discarded; only the call on the existing base context takes
        // effect.
        LocaleHelper.setLocale(getBaseContext(), lang);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Running init on every onStart rebuilds the list each time the screen becomes visible,
        // including after returning from the selector.
        init();
    }

    private int getIdxFromArray(String[] a, String arg) {
        return Arrays.asList(a).indexOf(arg);
    }


    private void init() {
        // The adapter starts with an empty list and is filled by refresh below, after it is
        // attached.
        filterTypeAdapter = new FilterTypeAdapter(new ArrayList<>(),getApplicationContext(), filterManager, activity);
        rvFilterType = findViewById(R.id.list_type_filter);
        rvFilterType.setLayoutManager(new LinearLayoutManager(this));
        rvFilterType.setAdapter(filterTypeAdapter);
        // Arrays.asList wraps the returned array as a fixed-size list rather than copying it into
        // a growable one.
        filterTypeAdapter.refresh(Arrays.asList(filterManager.getFilterTypes()));
        filterManager.updateRequest();
    }

    private void setOnItemSelectedListener(Spinner spinner) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateResult();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public void updateResult() {
        filterManager.setIdVersion(spinnerVersion.getSelectedItemPosition());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.reset) {
            // Clears every filter and then recreates, so the rebuilt list reflects the cleared
            // state. The item is still passed to super, and its result is returned.
            filterManager.resetAll();
            recreate();
        }
        return super.onOptionsItemSelected(item);
    }
}
