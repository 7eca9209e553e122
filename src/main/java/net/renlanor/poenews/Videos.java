/*
 * Lists the videos of a build item passed as the "build" extra and keeps the scroll position
 * across recreation. onCreate keeps the saved bundle, onStart reads the extra and calls init once,
 * and init fills the adapter, restoring the saved position when a bundle exists.
 * onSaveInstanceState stores the first visible index under "position". The language saved under
 * "language_app" is applied in attachBaseContext. Back and up both return id "4".
 */
package net.renlanor.poenews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import net.renlanor.poenews.adapter.RecycleViewVideoAdapter;
import net.renlanor.poenews.manager.LocaleHelper;
import net.renlanor.poenews.objects.BuildItem;

public class Videos extends AppCompatActivity {
    RecyclerView rvVideos;
    RecycleViewVideoAdapter adapter;
    BuildItem buildItem;
    /**
     * Kept from onCreate because the list is not built until onStart, where init reads "position"
     * from it.
     */
    Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);
        this.savedInstanceState = savedInstanceState;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.videos);
    }

    @Override
    protected void attachBaseContext(Context base) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(base);
        // With no stored choice, the device language is used.
        String language_app = sharedPref.getString("language_app", Locale.getDefault().getLanguage());
        super.attachBaseContext(LocaleHelper.setLocale(base, language_app));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String language_app = sharedPrefs.getString("language_app", Locale.getDefault().getLanguage());
        // Reapplies the stored language to the base context after a configuration change.
        LocaleHelper.setLocale(getBaseContext(), language_app);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // The caller gets "4" in the "id" extra with RESULT_OK, even when the activity closes
        // because no build was passed.
        returnIntent.putExtra("id","4");
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on every start; a missing build closes the activity before init can dereference it.
        buildItem = (BuildItem) getIntent().getSerializableExtra("build");
        if(buildItem == null) {
            this.onBackPressed();
            return;
        }
        // Building only once keeps the list and its scroll position when the activity restarts.
        if(adapter == null) {
            init();
        }
    }

    private void init() {
        rvVideos = findViewById(R.id.recyclerViewVideos);
        // The adapter starts with an empty list, and refresh below fills it from the build's
        // videos.
        adapter = new RecycleViewVideoAdapter(new ArrayList<>(), getApplicationContext());
        rvVideos.setHasFixedSize(true);
        rvVideos.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        rvVideos.setAdapter(adapter);
        // A recreated activity passes the stored index; for example, a bundle holding position 5
        // asks refresh to restore item 5. Bundle.getInt gives 0 if the key was never written.
        if (savedInstanceState != null) {
            adapter.refresh(Arrays.asList(buildItem.getVideos()), savedInstanceState.getInt("position"));
        }
        else{
            adapter.refresh(Arrays.asList(buildItem.getVideos()));
        }
    }

    /**
     * The position is written only when an adapter exists, so a bundle saved before init restores
     * to index 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        // On enregistre l'index du premier item visible
        if (adapter != null) outState.putInt("position", adapter.findFirstVisibleItemPosition());
        //ça appelle la méthode parente et vas sauvegarder les autre éléments
        super.onSaveInstanceState(outState);
    }
}
