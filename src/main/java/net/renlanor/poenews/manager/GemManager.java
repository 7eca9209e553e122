/*
 * Reads the gem list from a JSON asset once, when constructed from an Activity, and keeps it for
 * lookups by name.
 */
package net.renlanor.poenews.manager;

import android.app.Activity;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.renlanor.poenews.objects.Gem;

public class GemManager {

    public static final String JSON_FILE_GEMS = "json_gems.json";
    List<Gem> gems;
    private Activity activity;
    private Gson gson = new Gson();

    public GemManager(Activity activity){
        this.activity = activity;
        setGems(Arrays.asList(gson.fromJson(loadJSONFromAsset(), Gem[].class)));
    }

    public List<Gem> getGems() {
        return gems;
    }

    public void setGems(List<Gem> gems) {
        this.gems = gems;
    }

    /**
     * Copies the whole asset into memory in 8 KB chunks and decodes it as UTF-8. On an I/O error
     * it prints the stack trace and returns null.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = activity.getAssets().open(JSON_FILE_GEMS);
            // Reads until the end of the asset, whatever available() or a single read covers.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = is.read(buffer)) != -1; ) out.write(buffer, 0, read);
            is.close();
            json = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;
    }

    /**
     * Turns apostrophes, spaces and hyphens into underscores and lowercases the name, then
     * compares it with each gem's name ignoring case. For example, "Lightning Arrow" is sought as
     * "lightning_arrow". Returns null when no gem matches.
     */
    public Gem getGem(String name){
        name = name.replaceAll("[' -]", "_").toLowerCase();
        for (Gem gem : gems) {
            if(gem.getName().equalsIgnoreCase(name))
                return gem;
        }
        return null;
    }
}
