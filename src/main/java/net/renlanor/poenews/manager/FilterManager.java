/*
 * Keeps the build-list filter choices in SharedPreferences as strings and JSON, and turns them
 * into a parameterised SQL WHERE clause for DatabaseHelper. The choices are a version string plus
 * sets of class and ascendancy names, and their defaults come from string-array resources. Every
 * setter that saves goes through update, which writes the preference, recounts the matching rows,
 * and refreshes the result button's label if one is attached. Getters reload from preferences
 * first, so stored values replace in-memory ones. Selecting or removing a class cascades to its
 * ascendancies and back, through the map built in the constructor.
 */
package net.renlanor.poenews.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.renlanor.poenews.R;
import net.renlanor.poenews.database.DatabaseHelper;
import net.renlanor.poenews.objects.FilterType;

public class FilterManager {

    private DatabaseHelper databaseHelper;
    private SharedPreferences sharedPref;

    private int idVersion;
    private String version;

    private Gson gson = new Gson();
    private Set<String> classes = new HashSet<>();
    private Set<String> ascendancy = new HashSet<>();

    private Context ctx;

    /**
     * Parsed once from a JSON string resource; getFilterTypes returns this same array without
     * reloading it.
     */
    private FilterType[] filterTypes;
    /**
     * Optional; while it is null, updateRequest still counts rows but shows the count nowhere.
     */
    private Button rsButton = null;

    /**
     * Maps each class name, spelled as in the class resource list, to the entries of the resource
     * array named "class" plus that name. Classes without such an array get no entry, so the
     * cascade methods ignore them.
     */
    Map<String, List<String>> mapClassAssendancy = new HashMap<>();

    public FilterManager(DatabaseHelper db, SharedPreferences shared, Context context){
        this.databaseHelper = db;
        this.sharedPref = shared;
        this.ctx = context;

        filterTypes = gson.fromJson(context.getResources().getString(R.string.filterJSON), FilterType[].class);

        // Defaults apply only when a preference is absent. The version default is the first
        // version entry, lowercased. The class and ascendancy lists are serialised to JSON and the
        // whole text is lowercased, so default names come back lowercase.
        version = sharedPref.getString("PREF_VERSION_FILTER", Arrays.asList(context.getResources().getStringArray(R.array.versionNumlist)).get(0).toLowerCase());
        classes = gson.fromJson(sharedPref.getString("PREF_CLASSES_FILTER", gson.toJson(new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.classNumlist)))).toLowerCase()), new TypeToken<HashSet<String>>(){}.getType());
        ascendancy = gson.fromJson(sharedPref.getString("PREF_ASCENDANCY_FILTER", gson.toJson(new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.ascendanceNumlist)))).toLowerCase()), new TypeToken<HashSet<String>>(){}.getType());

        for (String s : new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.classNumlist)))) {
            int charResId = context.getResources().getIdentifier("class"+s, "array", context.getPackageName());
            // getIdentifier returns 0 when no array of that name exists, so the class is skipped.
            if(charResId > 0) {
                mapClassAssendancy.put(s, Arrays.asList(context.getResources().getStringArray(charResId)));
            }
        }

        // Runs the first count query, so the database helper must already work when the manager is
        // built.
        updateRequest();
    }

    /**
     * Uses the same defaults as the constructor. Every getter calls this, so changes made with
     * autoSave false are replaced by the stored values if a getter runs before they are saved.
     */
    public void refreshVariables(){
        version = sharedPref.getString("PREF_VERSION_FILTER", Arrays.asList(ctx.getResources().getStringArray(R.array.versionNumlist)).get(0).toLowerCase());
        classes = gson.fromJson(sharedPref.getString("PREF_CLASSES_FILTER", gson.toJson(new HashSet<>(Arrays.asList(ctx.getResources().getStringArray(R.array.classNumlist)))).toLowerCase()), new TypeToken<HashSet<String>>(){}.getType());
        ascendancy = gson.fromJson(sharedPref.getString("PREF_ASCENDANCY_FILTER", gson.toJson(new HashSet<>(Arrays.asList(ctx.getResources().getStringArray(R.array.ascendanceNumlist)))).toLowerCase()), new TypeToken<HashSet<String>>(){}.getType());
    }

    /**
     * Finds the class key that matches specialite ignoring case, and returns without saving if
     * none matches. Each ascendancy is lowercased and changed through the two-argument overloads,
     * which neither save per item nor cascade back to the class set; one update then saves them
     * all.
     */
    public void autoChangeAscendancyPref(String specialite, boolean addToClasses){
        String keyClass = isContains(new ArrayList<>(mapClassAssendancy.keySet()), specialite);
        if("".equals(keyClass)) return;
        if(addToClasses) {
            for (String toInsert : mapClassAssendancy.get(keyClass))
                setAscendancy(toInsert.toLowerCase(), false);
        }else{
            for (String toRemove : mapClassAssendancy.get(keyClass))
                removeAscendancy(toRemove.toLowerCase(), false);
        }
        update("PREF_ASCENDANCY_FILTER", ascendancy);
    }

    /**
     * Searches every class's ascendancy list for specialite, ignoring case, and keeps the first
     * class key found. Adding an ascendancy always adds its class. Removing one drops the class
     * only when none of that class's ascendancies remain selected. The class set is saved even
     * when it did not change.
     */
    public void autoChangeClassPref(String specialite, boolean addToAscendancy){
        String keyClass = "";
        for (String key : mapClassAssendancy.keySet()) {
            keyClass = isContains(mapClassAssendancy.get(key), specialite);
            if(!"".equals(keyClass)) {
                keyClass = key;
                break;
            }
        }
        if("".equals(keyClass)) return;
        if(!addToAscendancy) {
            Boolean canRemove = true;
            for (String ascendancyName : mapClassAssendancy.get(keyClass)) {
                if(!"".equals(isContains(new ArrayList<>(ascendancy), ascendancyName))) canRemove = false;//an ascendancy of this class is still selected, keep the class
            }
            if(canRemove) removeClasses(keyClass.toLowerCase(), false);
        }else {
            setClasses(keyClass.toLowerCase(), false);
        }
        update("PREF_CLASSES_FILTER", classes);
    }

    /**
     * Returns the list's own spelling of the first case-insensitive match, or the empty string
     * when there is none; callers use the empty string as the not-found signal.
     */
    public String isContains(List<String> list, String toFind){
        for (String s: list) {
            if(s.equalsIgnoreCase(toFind)) return s;
        }
        return "";
    }

    /**
     * Builds the placeholder part of an SQL IN test. Length 3 gives " IN ( ?,?,? )", and with not
     * true "NOT IN ( ?,?,? )". A length of zero or less gives the empty string, so callers can
     * drop the condition.
     */
    public static String makeInQueryString(int length, boolean not) {
        StringBuilder answer = new StringBuilder();
        if (length > 0){
            String sep = "";
            if (not)
                answer.append("NOT IN ( ");
            else
                answer.append(" IN ( ");
            for (int i = 0; i < length; i++) {
                answer.append(sep);
                answer.append("?");
                sep = ",";
            }
            answer.append(" )");
        }
        return answer.toString();
    }

    /**** VERSIONS ****/
    public String getVersion(){
        refreshVariables();
        return version;
    }

    /**
     * Saves the value as given, without lowercasing it.
     */
    public void setVersion(String version){
        this.version = version;
        update("PREF_VERSION_FILTER", version);
    }

    /**** CLASS ****/
    public List<String> getClasses(){
        refreshVariables();
        return new ArrayList<>(classes);
    }

    /**
     * Keeps the caller's set by reference, so later add and remove calls change that same set.
     */
    public void setClasses(Set<String> classes){
        this.classes = classes;
        update("PREF_CLASSES_FILTER", classes);
    }

    /**
     * Saves the class, then adds every ascendancy mapped to it.
     */
    public void setClasses(String specialite){
        setClasses(specialite, true);
        autoChangeAscendancyPref(specialite, true);
    }

    /**
     * Adds without touching ascendancies. A duplicate leaves the set unchanged but is still saved
     * when autoSave is true.
     */
    public void setClasses(String specialite, boolean autoSave){
        classes.add(specialite);
        if(autoSave)
            update("PREF_CLASSES_FILTER", classes);
    }

    /**
     * Removes the class, then every ascendancy mapped to it.
     */
    public void removeClasses(String specialite){
        removeClasses(specialite, true);
        autoChangeAscendancyPref(specialite, false);
    }

    public void removeClasses(String specialite, boolean autoSave){
        classes.remove(specialite);
        if(autoSave)
            update("PREF_CLASSES_FILTER", classes);
    }

    /**** ASCENDANCY ****/
    public List<String> getAscendancy(){
        refreshVariables();
        return new ArrayList<>(ascendancy);
    }

    public void setAscendancy(Set<String> ascendancy){
        this.ascendancy = ascendancy;
        update("PREF_ASCENDANCY_FILTER", ascendancy);
    }

    public void setAscendancy(String specialite){
        setAscendancy(specialite, true);
        autoChangeClassPref(specialite, true);
    }

    public void setAscendancy(String specialite, boolean autoSave){
        ascendancy.add(specialite);
        if(autoSave)
            update("PREF_ASCENDANCY_FILTER", ascendancy);
    }

    public void removeAscendancy(String specialite){
        removeAscendancy(specialite, true);
        autoChangeClassPref(specialite, false);
    }

    public void removeAscendancy(String specialite, boolean autoSave){
        ascendancy.remove(specialite);
        if(autoSave)
            update("PREF_ASCENDANCY_FILTER", ascendancy);
    }

    /**** FILTER TYPES ****/
    public FilterType[] getFilterTypes(){
        refreshVariables();
        return filterTypes;
    }

    public void setFilterTypes(FilterType[] filterTypes){
        this.filterTypes = filterTypes;
    }

    /**** VARIOUS ****/

    public DatabaseHelper getDatabaseHelper(){
        return databaseHelper;
    }

    public void setDatabaseHelper(DatabaseHelper bdd){
        this.databaseHelper = bdd;
    }

    public int getIdVersion(){
        return idVersion;
    }

    public void setIdVersion(int idVersion){
        this.idVersion = idVersion;
    }

    /**
     * Changes only the in-memory set: nothing is saved or recounted, and the next getter call
     * reloads the stored set.
     */
    public void removeSpe(String spe){
        ascendancy.remove(spe);
    }

    /**** SHARED PREF ****/

    private void update(String key, String value){
        // apply updates the in-memory preferences at once and writes to disk later, so the recount
        // below already reads the new value.
        sharedPref.edit().putString(key, value).apply();
        updateRequest();
    }
    /**
     * Sets are stored as their Gson JSON text.
     */
    private void update(String key, Set<String> value){
        update(key, gson.toJson(value));
    }

    public void updateRequest() {
        FilterRequest request = getFilterRequest();
        int size = databaseHelper.getBuildListSize(request.getRequest(), request.getArrayArgs());
        if(null!=rsButton){
            rsButton.setText(ctx.getResources().getString(R.string.button_result, size));
        }
        Log.e("RESULT_REQUEST", request.getRequest());
        Log.e("RESULT_SIZE", ""+size);
    }

    /**
     * Counts matching builds with the title words added to the stored filters, without touching
     * the button.
     */
    public int resultSize(String title){
        FilterRequest request = getFilterRequest(title);
        return databaseHelper.getBuildListSize(request.getRequest(), request.getArrayArgs());
    }

    public void setRsButton(Button b){
        this.rsButton = b;
    }

    public Button getRsButton(){
        return rsButton;
    }

    public FilterRequest getFilterRequest() {
        return getFilterRequest(null);
    }

    /**
     * Arguments must follow placeholder order. Take ascendancy {a}, classes {c}, version v and
     * title "fire arrow". The clause is " LOWER(spe)  IN ( ?,? ) AND version LIKE ? AND
     * LOWER(forum)  IN ( ? ) AND ( LOWER(title) like ? AND  LOWER(title) like ?)", with args a, c,
     * v, c, %fire%, %arrow%. Empty class and ascendancy sets drop their IN tests, but the version
     * test is always present.
     */
    public FilterRequest getFilterRequest(String title) {
        String request = "";
        // Ascendancies come first, then classes, so the spe test matches either kind of name.
        List<String> argsTmp = new ArrayList<>(getAscendancy());
        argsTmp.addAll(getClasses());
        String specialityRequest = makeInQueryString(argsTmp.size(), false);
        if(!"".equals(specialityRequest))
            request = " LOWER(spe) "+specialityRequest;
        //Add Version filter
        argsTmp.add(getVersion());
        if(!"".equals(request))
            request += " AND ";

        request += "version LIKE ?";

        // Classes are bound a second time here, for the forum column.
        List<String> classesList = new ArrayList<>(getClasses());
        String requestFilterClasses = makeInQueryString(classesList.size(), false);
        if(!"".equals(request) && !"".equals(requestFilterClasses))
            request += " AND ";

        if(!"".equals(requestFilterClasses)){
            argsTmp.addAll(classesList);
            request += " LOWER(forum) "+requestFilterClasses;
        }

        // A null or blank title adds no condition.
        if(null != title && !"".equals(title.trim())){
            StringSplitterRequest sr = new StringSplitterRequest(title);
            if(!"".equals(request) && !"".equals(sr.getRequest()))
                request += " AND ";
            if(!"".equals(sr.getRequest())) {
                argsTmp.addAll(sr.getArgs());
                request += sr.getRequest();
            }
        }

        return new FilterRequest(request, argsTmp);
    }

    public List<Object> getFilteredBuild(){
        FilterRequest request = getFilterRequest();
        return databaseHelper.getBuildList(request.getRequest(), request.getArrayArgs());
    }

    public List<Object> getFilteredBuild(String title){
        FilterRequest request = getFilterRequest(title);
        return databaseHelper.getBuildList(request.getRequest(), request.getArrayArgs());
    }

    /**
     * Each reset saves and recounts, so three count queries run.
     */
    public void resetAll(){
        resetVersion();
        resetClasses();
        resetAscendancy();
    }

    public void resetVersion(){
        setVersion(Arrays.asList(ctx.getResources().getStringArray(R.array.versionNumlist)).get(0).toLowerCase());
    }

    /**
     * Round-trips the default class names through JSON so the whole text can be lowercased, then
     * saves them; like the constructor defaults, this yields lowercase names.
     */
    public void resetClasses(){
        setClasses((Set<String>) gson.fromJson(gson.toJson(new HashSet<>(Arrays.asList(ctx.getResources().getStringArray(R.array.classNumlist)))).toLowerCase(), new TypeToken<HashSet<String>>(){}.getType()));
    }
    public void resetAscendancy(){
        setAscendancy((Set<String>) gson.fromJson(gson.toJson(new HashSet<>(Arrays.asList(ctx.getResources().getStringArray(R.array.ascendanceNumlist)))).toLowerCase(), new TypeToken<HashSet<String>>(){}.getType()));
    }

    /**
     * Turns a search string into one LIKE test per space-separated word, joined with AND, so a
     * title must contain every word, ignoring case.
     */
    private static class StringSplitterRequest{

        String initialString = "";
        String request = "";
        List<String> args = new ArrayList<>();

        public StringSplitterRequest(String initialString) {
            this.initialString = initialString;
            work();
        }

        public String getRequest() {
            return request;
        }

        private void work() {
            // A blank string leaves both request and args empty, which getFilterRequest treats as
            // no condition.
            if("".equals(initialString.trim())) return;

            List<String> reqArgs = new ArrayList<>();
            List<String> frmReqArgs = new ArrayList<>();
            // Splits on single spaces, so two spaces in a row yield an empty word whose pattern
            // "%%" places no limit on the title.
            String[] ss = this.initialString.split(" ");

            for (String argString : ss){
                reqArgs.add(" LOWER(title) like ?");
                frmReqArgs.add("%" + argString.toLowerCase() + "%");
            }

            setRequest("("+TextUtils.join(" AND ", reqArgs)+")");
            setArgs(frmReqArgs);
        }

        public void setRequest(String request) {
            this.request = request;
        }

        public List<String> getArgs() {
            return args;
        }

        public void setArgs(List<String> args) {
            this.args = args;
        }

        public String[] getArrayArgs(){
            return args.toArray(new String[args.size()]);
        }
    }

    /**
     * Pairs a WHERE clause with its arguments in placeholder order; getArrayArgs gives them as the
     * String[] passed to DatabaseHelper.
     */
    private static class FilterRequest{

        String request = "";
        List<String> args = new ArrayList<>();

        public FilterRequest(){

        }

        public FilterRequest(String request, List<String> args) {
            this.request = request;
            this.args = args;
        }

        public String getRequest() {
            return request;
        }

        public void setRequest(String request) {
            this.request = request;
        }

        public List<String> getArgs() {
            return args;
        }

        public void setArgs(List<String> args) {
            this.args = args;
        }

        public String[] getArrayArgs(){
            return args.toArray(new String[args.size()]);
        }
    }
}
