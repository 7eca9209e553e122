/*
 * Shows the choices for one filter type, received from FilterActivity as the parcelable
 * "filterType" extra. The type's id selects which adapter and layout fill the list. The screen
 * builds its own FilterManager on the default shared preferences and a new DatabaseHelper rather
 * than receiving the caller's. Every exit returns RESULT_OK. The reset menu item clears only the
 * current type before recreating the screen.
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
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;
import java.util.Objects;

import net.renlanor.poenews.R;
import net.renlanor.poenews.adapter.filter.FilterBigAdapter;
import net.renlanor.poenews.adapter.filter.FilterClassesAdapter;
import net.renlanor.poenews.adapter.filter.FilterVersionAdapter;
import net.renlanor.poenews.database.DatabaseHelper;
import net.renlanor.poenews.manager.FilterManager;
import net.renlanor.poenews.manager.LocaleHelper;
import net.renlanor.poenews.objects.FilterType;

public class FilterSelectorActivity extends AppCompatActivity {

    RecyclerView rvSelectFilter;
    RecyclerView.Adapter adapter;
    public SharedPreferences sharedPref;
    public Activity activity;
    public FilterManager filterManager;
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_selector);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.selector_filter);
        databaseHelper = new DatabaseHelper(this);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The manager takes the helper and preferences, so both are created before it.
        filterManager = new FilterManager(databaseHelper, sharedPref, this);
        Button b = findViewById(R.id.buttonResult2);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        filterManager.setRsButton(b);
        // Set at the end of onCreate. init, which passes it to the adapters, runs later in
        // onStart.
        activity = this;
    }


    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so preferences are read from base. If
        // "language_app" is unset, the device language is used.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(base);
        String lang = sharedPref.getString("language_app", Locale.getDefault().getLanguage());
        super.attachBaseContext(LocaleHelper.setLocale(base, lang));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String lang = sharedPref.getString("language_app", Locale.getDefault().getLanguage());
        LocaleHelper.setLocale(getBaseContext(), lang);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Always RESULT_OK, so FilterActivity recreates itself every time this screen closes.
        Intent intent = new Intent();
        intent.putExtra("id", "1");
        intent.putExtra("description", "sendback description from 2nd activity");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // init runs on every onStart, so the adapter is rebuilt each time the screen returns to
        // the foreground.
        init();
    }

    private void init() {
        Bundle extras = getIntent().getExtras();
        // Without extras there is no filter type to show, so the screen closes at once with
        // RESULT_OK. The return stops the rest of init from running.
        if (extras == null ) {
            onBackPressed();
            return;
        }
        // The key matches the one FilterActivity.startNewActivity puts into the intent.
        FilterType filter = extras.getParcelable("filterType");

        rvSelectFilter = findViewById(R.id.list_select_filter);

        // Example: "classes" gives a 4-column grid, "ascendancy" a single-column list with
        // FilterBigAdapter, and "version" a list with FilterVersionAdapter. Any other id falls
        // back to FilterClassesAdapter and sets no layout manager here.
        switch (filter.getId()) {
            case "classes":
                adapter = new FilterClassesAdapter(getApplicationContext(), filterManager, activity);
                rvSelectFilter.setLayoutManager(new GridLayoutManager(this, 4));
                break;
            case "ascendancy":
                adapter = new FilterBigAdapter(getApplicationContext(), filterManager, activity);
                rvSelectFilter.setLayoutManager(new LinearLayoutManager(this));
                rvSelectFilter.setDrawingCacheEnabled(true);
                rvSelectFilter.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                break;

            case "version":
                adapter = new FilterVersionAdapter(getApplicationContext(), filterManager);
                rvSelectFilter.setLayoutManager(new LinearLayoutManager(this));
                break;
            default:
                adapter = new FilterClassesAdapter(getApplicationContext(), filterManager, activity);
                break;
        }
        // The manager's updateRequest is called only after the adapter is attached.
        rvSelectFilter.setAdapter(adapter);
        filterManager.updateRequest();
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
            // Reads the same extra init used, to find which type's selection to clear.
            Bundle extras = getIntent().getExtras();
            FilterType filter = extras.getParcelable("filterType");
            // Ids not listed clear nothing, yet the screen still recreates below.
            switch (filter.getId()) {
                case "classes":
                    filterManager.resetClasses();
                    break;
                case "ascendancy":
                    filterManager.resetAscendancy();
                    break;

                case "version":
                    filterManager.resetVersion();
                    break;
            }
            // Recreating runs onCreate and onStart again, so the list is rebuilt from the cleared
            // state.
            recreate();
        }
        return super.onOptionsItemSelected(item);
    }

}
