/*
 * Shows the gems of a build item, passed as the "build" extra, in a vertical list. It uses
 * per-item gem rows when the build has gems in items, and a plain gem list otherwise. The language
 * saved under "language_app" in default preferences, falling back to the device language, is
 * applied in attachBaseContext, again in onCreate for the ctx field, and once more on
 * configuration changes, when the live adapter gets the relocalized context. onStart reads the
 * extra and builds the adapter once. Back and up both finish with result id "3".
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

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import net.renlanor.poenews.adapter.GemInItemListViewAdapter;
import net.renlanor.poenews.adapter.GemListViewAdapter;
import net.renlanor.poenews.manager.LocaleHelper;
import net.renlanor.poenews.objects.BuildItem;

public class GemActivity extends AppCompatActivity {
    RecyclerView rvGem;
    RecyclerView.Adapter adapter;
    public SharedPreferences sharedPref;
    BuildItem buildItem;
    /**
     * Locale-wrapped context made in onCreate; the layout manager uses it, and
     * onConfigurationChanged reads preferences through it.
     */
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With nothing stored, the device language code is used, for example "en".
        String language_app = sharedPref.getString("language_app", Locale.getDefault().getLanguage());
        ctx = LocaleHelper.setLocale(this, language_app);
        setContentView(R.layout.activity_gem);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.gems);
    }

    // Pour définir la nouvelle langue
    @Override
    protected void attachBaseContext(Context base) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(base);
        String language_app = sharedPref.getString("language_app", Locale.getDefault().getLanguage());
        super.attachBaseContext(LocaleHelper.setLocale(base, language_app));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads through ctx, so this relies on onCreate having set it.
        String language_app = PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString("language_app", Locale.getDefault().getLanguage());
        Context newContext = LocaleHelper.setLocale(getBaseContext(), language_app);
        // The adapter stays null until onStart has run init, and there is nothing to relocalize
        // before that.
        if(adapter != null) {
            // This is the same test init uses, so each cast matches the adapter type init created:
            // a non-empty gems-in-item array means GemInItemListViewAdapter, and a null or empty
            // one means GemListViewAdapter.
            if(buildItem.getGemsInItem() != null && buildItem.getGemsInItem().length > 0) {
                ((GemInItemListViewAdapter) adapter).setCtx(newContext);
            }
            else {
                ((GemListViewAdapter) adapter).setCtx(newContext);
            }

            // A new layout manager built on the relocalized context replaces the one created from
            // ctx in init.
            rvGem.setLayoutManager(new LinearLayoutManager(newContext, RecyclerView.VERTICAL, false));
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // The caller gets "3" in the "id" extra with RESULT_OK, even when the activity closes
        // because no build was passed.
        returnIntent.putExtra("id","3");
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back handling, so the same result is set before finishing.
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The extra is read on every start, and a missing build closes the activity at once.
        buildItem = (BuildItem) getIntent().getSerializableExtra("build");
        if(buildItem == null) {
            this.onBackPressed();
            return;
        }
        // The guard keeps a restart from rebuilding the list and its adapter.
        if(adapter == null) {
            init();
        }
    }

    private void init() {
        rvGem = findViewById(R.id.recyclerViewGem);
        BuildItem.GemsItem[] gems = buildItem.getGemsInItem();
        // An empty array, length 0, is treated like null and falls through to
        // buildItem.getListGems().
        if(gems != null && gems.length > 0) {
            adapter = new GemInItemListViewAdapter(GemActivity.this, R.layout.row_gem_in_item, Arrays.asList(gems));
        }
        else {
            adapter = new GemListViewAdapter(GemActivity.this, R.layout.row_gem, buildItem.getListGems());
        }
        // The adapter is given the activity itself, while the layout manager uses the
        // locale-wrapped ctx.
        rvGem.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));
        rvGem.setAdapter(adapter);
    }
}
