/*
 * Keeps RecyclerView adapters keyed by filter id so that a change in one filter can refresh the
 * others. refreshAllOther walks every key except the one given and casts each adapter to the class
 * tied to its key. Keys "gems" and any unknown key are passed over.
 */
package net.renlanor.poenews.manager;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import net.renlanor.poenews.adapter.filter.FilterAscendancyAdapter;
import net.renlanor.poenews.adapter.filter.FilterClassesAdapter;
import net.renlanor.poenews.adapter.filter.FilterVersionAdapter;

public class AdapterManager {

    Map<String, RecyclerView.Adapter> adapterManager = new HashMap<String, RecyclerView.Adapter>();

    public Map<String, RecyclerView.Adapter> getAdapterManager() {
        return adapterManager;
    }

    public void setAdapterManager(Map<String, RecyclerView.Adapter> adapterManager) {
        this.adapterManager = adapterManager;
    }

    /**
     * Keeps at most one adapter per id; registering a new one replaces the old.
     */
    public void putAdapterManager(String idFilter, RecyclerView.Adapter adapter) {
        this.adapterManager.remove(idFilter);
        this.adapterManager.put(idFilter, adapter);
    }

    public void removeAdapterManager(String idFilter) {
        this.adapterManager.remove(idFilter);
    }

    public void refreshAllOther(String ignore) {
        for (String s : adapterManager.keySet()) {
            // The comparison ignores case, but the switch below is case-sensitive. A key such as
            // "Classes" is therefore neither skipped nor refreshed. Example: with keys "classes"
            // and "version", refreshAllOther("version") refreshes only the classes adapter.
            if (ignore.equalsIgnoreCase(s))
                continue;
            RecyclerView.Adapter adapter = adapterManager.get(s);

            // Each cast throws ClassCastException if a key was registered with a different adapter
            // class.
            switch (s) {
                case "classes":
                    ((FilterClassesAdapter) adapter).refresh();
                    break;
                case "ascendancy":
                    ((FilterAscendancyAdapter) adapter).refresh();
                    break;
                case "version":
                    ((FilterVersionAdapter) adapter).refresh();
                    break;
                case "gems":
                    break;
            }
        }
    }
}
