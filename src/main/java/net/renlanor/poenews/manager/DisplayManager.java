/*
 * Groups views under tab names and switches which group is visible. addView registers views;
 * changeTab hides the other tabs' views, shows the target's and records it as the active display,
 * moving activeTabName only for the news and builds tabs.
 */
package net.renlanor.poenews.manager;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisplayManager {

    public static final String WEBVIEW = "WEBVIEW";
    public static final String NEWS = "NEWS";
    public static final String BUILDS = "BUILDS";
    public static final String FULLSCREEN = "FULLSCREEN";

    /**
     * Tab name to its views, with keys matched exactly in addView and in the show step of
     * changeTab.
     */
    private Map<String, List<View>> map = new HashMap<>();
    private String activeTabName = "";
    private String activeDisplay = "";

    public DisplayManager(String activeTabName) {
        this.activeTabName = activeTabName;
    }

    public String getActiveDisplay() {
        return activeDisplay;
    }

    public void setActiveDisplay(String activeDisplay) {
        this.activeDisplay = activeDisplay;
    }

    public Map<String, List<View>> getMap() {
        return map;
    }

    public void setMap(Map<String, List<View>> map) {
        this.map = map;
    }

    public String getActiveTabName() {
        return activeTabName;
    }

    public void setActiveTabName(String activeTabName) {
        this.activeTabName = activeTabName;
    }

    public void addView(String tab, View view) {
        if (!this.map.containsKey(tab)) {
            this.map.put(tab, new ArrayList<View>());
        }
        this.map.get(tab).add(view);
    }

    /**
     * Hiding compares names ignoring case, but showing looks the target up by exact key, so
     * targetTab needs a view registered under that spelling or the show loop throws
     * NullPointerException.
     */
    public void changeTab(String targetTab) {
        for (String tab : this.map.keySet()) {
            List<View> views = this.map.get(tab);
            if (!targetTab.equalsIgnoreCase(tab)) {
                for (View view : views) {
                    view.setVisibility(View.GONE);
                }
            }
        }
        for (View view : map.get(targetTab)) {
            view.setVisibility(View.VISIBLE);
        }

        // activeTabName keeps the last news or builds tab, so switching to the webview or
        // fullscreen display leaves it unchanged.
        if (NEWS.equalsIgnoreCase(targetTab) || BUILDS.equalsIgnoreCase(targetTab)) {
            this.activeTabName = targetTab;
        }
        this.activeDisplay = targetTab;
    }
}
