/*
 * Stores news items and build items in a local SQLite database and reads them back as model
 * objects for the app's lists. Writers try an insert that ignores conflicts and fall back to an
 * update keyed on the news guid, or on a build's thread id plus game version, so fetching the same
 * content again refreshes rows instead of duplicating them. Readers build SQL selections from
 * shared preferences and string-array resources. Build rows are rebuilt by turning stored gem
 * names and JSON back into Gem objects through a GemManager. Several methods depend on the
 * context, preferences and GemManager that only the first constructor sets.
 */
package net.renlanor.poenews.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.renlanor.poenews.MainActivity;
import net.renlanor.poenews.R;
import net.renlanor.poenews.manager.GemManager;
import net.renlanor.poenews.objects.BuildItem;
import net.renlanor.poenews.objects.Gem;
import net.renlanor.poenews.objects.NewsItem;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Default preferences of the context; read for the news language, the "switch_heart" filter
     * and the version, ascendance and class choices.
     */
    public SharedPreferences sharedPref;


    public static String DATABASE_NAME = "poe_database";
    /**
     * Kept as text because SQLiteDatabase.query takes its LIMIT clause as a String; caps
     * getNewsList at 30 rows.
     */
    public static final String MAX_LIMIT_NEWS = "30";

    // Table Names
    public static final String TABLE_NEWS = "news";
    public static final String TABLE_BUILDS = "builds";

    // News table column names
    public static final String KEY_NEWS_ID = "id";
    public static final String KEY_NEWS_TITLE = "title";
    public static final String KEY_NEWS_DESCRIPTION = "description";
    public static final String KEY_NEWS_PUBDATE = "pubDate";
    public static final String KEY_NEWS_PUBDATETIMESTAMP = "pubDateTimestamp";
    public static final String KEY_NEWS_LINK = "link";
    public static final String KEY_NEWS_GUID = "guid";
    public static final String KEY_NEWS_CATEGORY = "category";
    public static final String KEY_NEWS_REALLINK = "reallink";
    public static final String KEY_NEWS_LANG = "lang";
    public static final String KEY_NEWS_FLAG = "flag";

    // Builds table column names
    public static final String KEY_BUILDS_ID = "id";
    public static final String KEY_BUILDS_FORUM = "forum";
    public static final String KEY_BUILDS_THREADID = "threadId";
    public static final String KEY_BUILDS_PUBDATE = "pubDate";
    public static final String KEY_BUILDS_TITLE = "title";
    public static final String KEY_BUILDS_VIEWS = "views";
    public static final String KEY_BUILDS_SPE = "spe";
    public static final String KEY_BUILDS_CREATEDBY = "createdBy";
    public static final String KEY_BUILDS_REPLIES = "replies";
    public static final String KEY_BUILDS_GEMS = "gems";
    public static final String KEY_BUILDS_VIDEOS = "videos";
    public static final String KEY_BUILDS_VERSION = "version";
    public static final String KEY_BUILDS_FLAG = "flag";
    public static final String KEY_BUILDS_GEM_IN_ITEM = "geminitem";


    /**
     * The constructors open the file at version 3, and onUpgrade compares the file's old version
     * against 2 and 3 to decide which ALTER steps it still needs.
     */
    private static final int DATABASE_VERSION_2_ALTER_BUILD_VIDEO = 2;
    private static final int DATABASE_VERSION_3_ALTER_BUILD_GEM_IN_ITEM = 3;
    private static final int DATABASE_VERSION = 1;


    /**
     * SQLite has no boolean type, so flags are stored as 1 or 0 and read back by comparing with
     * BOOLEAN_TRUE.
     */
    public static final int BOOLEAN_TRUE = 1;
    public static final int BOOLEAN_FALSE = 0;

    private static final String SELECT_UNIQUE_AVATARS =
            "SELECT DISTINCT "+ KEY_BUILDS_SPE +" FROM " + TABLE_BUILDS + " WHERE "+KEY_BUILDS_FORUM+"<>" + KEY_BUILDS_SPE;

    // Table Create Statements
    // News table create statement
    private static final String CREATE_TABLE_NEWS = "CREATE TABLE "
            + TABLE_NEWS + "("
            + KEY_NEWS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_NEWS_TITLE + " TEXT,"
            + KEY_NEWS_DESCRIPTION + " TEXT,"
            + KEY_NEWS_PUBDATE + " TEXT,"
            + KEY_NEWS_PUBDATETIMESTAMP +" DATETIME,"
            + KEY_NEWS_LINK + " TEXT,"
            + KEY_NEWS_GUID + " TEXT "
            + " NOT NULL UNIQUE,"
            + KEY_NEWS_CATEGORY + " TEXT,"
            + KEY_NEWS_REALLINK + " TEXT,"
            + KEY_NEWS_LANG + " TEXT,"
            + KEY_NEWS_FLAG + " INTEGER DEFAULT 0"
            + " );";

    // Builds table create statement
    private static final String CREATE_TABLE_BUILDS = "CREATE TABLE "
            + TABLE_BUILDS + "("
            +KEY_BUILDS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            +KEY_BUILDS_FORUM + " TEXT,"
            +KEY_BUILDS_THREADID + " TEXT NOT NULL,"
            +KEY_BUILDS_PUBDATE + " TEXT,"
            +KEY_BUILDS_TITLE + " DATETIME,"
            +KEY_BUILDS_VIEWS + " TEXT,"
            +KEY_BUILDS_SPE + " TEXT,"
            +KEY_BUILDS_CREATEDBY + " TEXT,"
            +KEY_BUILDS_REPLIES + " TEXT,"
            +KEY_BUILDS_GEMS + " TEXT,"
            +KEY_BUILDS_VIDEOS + " TEXT,"
            +KEY_BUILDS_VERSION + " TEXT NOT NULL,"
            +KEY_BUILDS_FLAG + " INTEGER DEFAULT 0,"
            +KEY_BUILDS_GEM_IN_ITEM + " TEXT,"
            +"UNIQUE(" + KEY_BUILDS_THREADID + ", " + KEY_BUILDS_VERSION +")"
            + " );";


    /**
     * Used for resources, the package name in drawable lookups, and the cast to MainActivity in
     * getBuildList().
     */
    private Context ctx;
    /**
     * One Gson instance writes videos and gems-in-item as JSON in addBuild and parses them back in
     * getBuildList.
     */
    private Gson gson=new Gson();
    /**
     * Turns a stored gem name into a Gem; when it returns null for a name, getBuildList drops that
     * name.
     */
    private GemManager gemManager;

    /**
     * The context must be an Activity because of the cast passed to GemManager; any other Context
     * throws ClassCastException here.
     */
    public DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION_3_ALTER_BUILD_GEM_IN_ITEM);
        this.ctx=ctx;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.gemManager=new GemManager((Activity) this.ctx);
    }

    /**
     * The boolean is not read, and ctx, sharedPref and gemManager stay null, so through this
     * instance only code that touches none of them, such as onCreate, onUpgrade, getBuildListSize
     * and getVersionList, can run.
     */
    public DatabaseHelper(Context context, boolean b) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION_3_ALTER_BUILD_GEM_IN_ITEM);
    }

    /**
     * Runs only when the database file does not exist yet; both create statements already contain
     * the videos and geminitem columns, so a fresh file starts at the newest schema and never
     * needs the ALTER steps.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // creating required tables
        database.execSQL(CREATE_TABLE_NEWS);
        Log.d("table",CREATE_TABLE_NEWS);
        database.execSQL(CREATE_TABLE_BUILDS);
        Log.d("table",CREATE_TABLE_BUILDS);
    }

    /**
     * Adds the videos column to builds; rows already present get SQL NULL there.
     */
    private void version2Upgrade_ALTER_BUILD_VIDEO(SQLiteDatabase db) {
        //just add new column
        String AlterQuery = "ALTER TABLE "+DatabaseHelper.TABLE_BUILDS+" ADD COLUMN "+KEY_BUILDS_VIDEOS+" TEXT";
        db.execSQL(AlterQuery);
    }

    /**
     * Adds the geminitem column; existing rows get SQL NULL, which getBuildList checks for before
     * parsing.
     */
    private void version3Upgrade_ALTER_BUILD_GEM_IN_ITEM(SQLiteDatabase db) {
        //just add new column
        String AlterQuery = "ALTER TABLE "+DatabaseHelper.TABLE_BUILDS+" ADD COLUMN "+KEY_BUILDS_GEM_IN_ITEM+" TEXT";
        db.execSQL(AlterQuery);
    }

    /**
     * Called by the open helper when the file's stored version is below the one passed to the
     * constructor.
     */
    @Override
    public void onUpgrade(SQLiteDatabase myDB, int oldVersion, int newVersion) {
        // When the target is DATABASE_VERSION, both tables are dropped and rebuilt from the create
        // statements, so all stored news and builds are lost.
        if(newVersion==DATABASE_VERSION) {
            // on upgrade drop older tables
            myDB.execSQL("DROP TABLE IF EXISTS '" + TABLE_NEWS + "'");
            myDB.execSQL("DROP TABLE IF EXISTS '" + TABLE_BUILDS + "'");

            // create new tables
            onCreate(myDB);
        }

            // Steps run in version order, each only if the file predates it: from version 1 both
            // columns are added, from version 2 only geminitem, since adding the existing videos
            // column again would fail in SQLite.
            if(oldVersion<DATABASE_VERSION_3_ALTER_BUILD_GEM_IN_ITEM) {

                if(oldVersion<DATABASE_VERSION_2_ALTER_BUILD_VIDEO)
                    version2Upgrade_ALTER_BUILD_VIDEO(myDB);

                version3Upgrade_ALTER_BUILD_GEM_IN_ITEM(myDB);
            }

    }

    /**
     * The shorter overloads all end in the four-argument form: a null lang means the current
     * language preference, and a false flag leaves the flag column out.
     */
    public long addNews(NewsItem news) {
        return addNews(news, false,null);
    }

    public long addNews(NewsItem news, String lang) {
        return addNews(news, false,lang);
    }

    public long addNews(NewsItem news, boolean flag) {
        return addNews(news, flag,null);
    }

    /**
     * Returns the new row id, or -1 when a row with the same guid existed and was updated instead.
     */
    public long addNews(NewsItem news, boolean flag, String lang) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NEWS_TITLE, news.getTitle());
        values.put(KEY_NEWS_DESCRIPTION, news.getDescription());
        values.put(KEY_NEWS_PUBDATE, news.getPubDate());
        values.put(KEY_NEWS_PUBDATETIMESTAMP, news.getPubDateTimeStamp());
        values.put(KEY_NEWS_LINK, news.getLink());
        values.put(KEY_NEWS_GUID, news.getGuid());
        values.put(KEY_NEWS_CATEGORY, news.getCategory());
        values.put(KEY_NEWS_REALLINK, news.getReallink());
        if(lang==null) {
            // Same preference key and default that getNewsList filters on, so a row saved without
            // an explicit language appears in the list for the current language.
            lang=sharedPref.getString("language", Locale.getDefault().getLanguage());
        }
        values.put(KEY_NEWS_LANG, lang);
        // The flag is written only when true: a new row gets the column default 0, and updating an
        // existing row keeps its stored flag, so refreshing news never clears it.
        if(flag) {
            values.put(KEY_NEWS_FLAG, BOOLEAN_TRUE);
        }
        // The news guid column is NOT NULL UNIQUE, so a repeated guid makes this insert return -1
        // instead of throwing.
        int rowId = (int)db.insertWithOnConflict(TABLE_NEWS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        Log.d("news insert",rowId+"");
        if(rowId==-1) { // already stored: update the existing row instead
            Log.d("news insert",news.getGuid()+"");
            db.update(TABLE_NEWS, values,KEY_NEWS_GUID+"=?", new String[]{news.getGuid()});
        }
        return rowId;
    }

    public long addBuild(BuildItem build, String poeVersion) {
        return addBuild(build, poeVersion, false);
    }

    /**
     * The builds table is UNIQUE on (threadId, version), so the same forum thread under two game
     * versions is two rows; returns -1 when an existing row was updated.
     */
    public long addBuild(BuildItem build, String poeVersion, boolean flag) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BUILDS_FORUM, build.getForum());
        values.put(KEY_BUILDS_THREADID, build.getThreadId());
        values.put(KEY_BUILDS_PUBDATE, build.getPubDate());
        values.put(KEY_BUILDS_TITLE, build.getTitle());
        values.put(KEY_BUILDS_VIEWS, build.getViews());
        values.put(KEY_BUILDS_SPE, build.getSpe());
        values.put(KEY_BUILDS_CREATEDBY, build.getCreatedBy());
        values.put(KEY_BUILDS_REPLIES, build.getReplies());
        // Arrays.toString writes "[A, B]", or "null" for a null array; getBuildList parses exactly
        // this format back, so changing it breaks reading.
        values.put(KEY_BUILDS_GEMS, Arrays.toString(build.getGems()));
        // Gson writes a null value as the text "null", which getBuildList skips when reading.
        values.put(KEY_BUILDS_VIDEOS, gson.toJson(build.getVideos()));
        values.put(KEY_BUILDS_GEM_IN_ITEM, gson.toJson(build.getGemsInItem()));
        values.put(KEY_BUILDS_VERSION, poeVersion);
        // With flag false the column is omitted, so a new row gets 0 and an existing row keeps its
        // flag; with flag true the build's own isFlag value is stored, which may be 0.
        if(flag)
            values.put(KEY_BUILDS_FLAG, build.isFlag()?BOOLEAN_TRUE:BOOLEAN_FALSE);

        // insert row
        int rowId = (int) db.insertWithOnConflict(TABLE_BUILDS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if(rowId==-1) { // already stored: update the existing row instead
            db.update(TABLE_BUILDS, values,KEY_BUILDS_THREADID+"=? and "+KEY_BUILDS_VERSION+"=?", new String[]{build.getThreadId(), poeVersion});
        }
        return rowId;
    }

    /**
     * Changes only the flag of the row with this thread id and version; no row is created if none
     * matches.
     */
    public void changeFlagBuild(BuildItem build, String poeVersion) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BUILDS_FLAG, build.isFlag()?BOOLEAN_TRUE:BOOLEAN_FALSE);
        db.update(TABLE_BUILDS, values,KEY_BUILDS_THREADID+"=? and "+KEY_BUILDS_VERSION+"=?", new String[]{build.getThreadId(), poeVersion});
    }


    /**
     * getting the latest news in the current language
     * */
    public List<Object> getNewsList() {
        // Returns up to MAX_LIMIT_NEWS items in the preferred language, newest timestamp first, or
        // an empty list when none match.
        List<Object> newsList = new ArrayList<Object>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE_NEWS,
                null,
                KEY_NEWS_LANG+"=?",
                new String[] {sharedPref.getString("language", Locale.getDefault().getLanguage())},
                null,
                null,
                KEY_NEWS_PUBDATETIMESTAMP+" desc ",
                MAX_LIMIT_NEWS);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NewsItem news = new NewsItem();
                news.setTitle(cursor.getString(cursor.getColumnIndex(KEY_NEWS_TITLE)));
                news.setDescription(cursor.getString(cursor.getColumnIndex(KEY_NEWS_DESCRIPTION)));
                news.setPubDate(cursor.getString(cursor.getColumnIndex(KEY_NEWS_PUBDATE)));
                news.setPubDateTimeStamp(cursor.getInt(cursor.getColumnIndex(KEY_NEWS_PUBDATETIMESTAMP)));
                news.setLink(cursor.getString(cursor.getColumnIndex(KEY_NEWS_LINK)));
                news.setGuid(cursor.getString(cursor.getColumnIndex(KEY_NEWS_GUID)));
                news.setCategory(cursor.getString(cursor.getColumnIndex(KEY_NEWS_CATEGORY)));
                news.setReallink(cursor.getString(cursor.getColumnIndex(KEY_NEWS_REALLINK)));
                news.setFlag(cursor.getInt(cursor.getColumnIndex(KEY_NEWS_FLAG))==BOOLEAN_TRUE);
                // adding to news list
                newsList.add(news);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return newsList;
    }

    /**
     * builds for the version selected in the filter ("all" matches every version)
     * */
    public List<Object> getBuildList() {
        // The context must be a MainActivity here; "all" becomes "%", which LIKE matches against
        // any version string.
        String version=((MainActivity) ctx).getFilterManager().getVersion();
        if(version.equalsIgnoreCase("all"))
            version="%";
        return getBuildList(version);
    }

    public List<Object> getBuildList(String version) {
        // With the "switch_heart" preference on, only flagged builds of the version are returned.
        if(sharedPref.getBoolean("switch_heart", false)) {
            return getBuildList(KEY_BUILDS_VERSION+" LIKE ? AND "+DatabaseHelper.KEY_BUILDS_FLAG+"="+DatabaseHelper.BOOLEAN_TRUE, new String[]{version});
        } else {
            return getBuildList(KEY_BUILDS_VERSION+" LIKE ?", new String[]{version});
        }
    }

    /**
     * Returns every matching build ordered by views; views is TEXT, so plain ordering would put
     * "9" above "10", while CAST to REAL puts 10 first.
     */
    public List<Object> getBuildList(String selection, String[] selectionArgs) {
        List<Object> buildList = new ArrayList<Object>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                TABLE_BUILDS,
                null,
                selection,
                selectionArgs,
                null,
                null,
                "CAST("+KEY_BUILDS_VIEWS+" as REAL) desc ");
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                BuildItem build = new BuildItem();
                build.setTitle(cursor.getString(cursor.getColumnIndex(KEY_BUILDS_TITLE)));
                build.setCreatedBy(cursor.getString(cursor.getColumnIndex(KEY_BUILDS_CREATEDBY)));
                build.setPubDate(cursor.getString(cursor.getColumnIndex(KEY_BUILDS_PUBDATE)));
                build.setForum(cursor.getString(cursor.getColumnIndex(KEY_BUILDS_FORUM)));
                build.setReplies(cursor.getString(cursor.getColumnIndex(KEY_BUILDS_REPLIES)));
                build.setSpe(cursor.getString(cursor.getColumnIndex(KEY_BUILDS_SPE)));
                build.setThreadId(cursor.getString(cursor.getColumnIndex(KEY_BUILDS_THREADID)));
                build.setViews(cursor.getString(cursor.getColumnIndex(KEY_BUILDS_VIEWS)));
                String concatGems=cursor.getString(cursor.getColumnIndex(KEY_BUILDS_GEMS));
                // Decodes the Arrays.toString form: "[A, B]" loses its brackets to "A, B" and
                // splits into "A" and "B"; each name is looked up, unknown ones dropped, and the
                // rest sorted by Gem's natural order. The text "null" leaves the build's gem list
                // unset.
                if(!"null".equalsIgnoreCase(concatGems)) {
                    String[] arrayStringGems=concatGems.substring(1, concatGems.length()-1).split(", ");
                    List<Gem> listGems=new ArrayList<Gem>();
                    for(String gemName:arrayStringGems) {
                        Gem gem=gemManager.getGem(gemName);
                        if(gem!=null)
                            listGems.add(gem);
                    }
                    Collections.sort(listGems);
                    build.setListGems(listGems);
                }
                String concatVideos=cursor.getString(cursor.getColumnIndex(KEY_BUILDS_VIDEOS));
                // A "null" or empty value leaves the build's videos unset; otherwise the JSON
                // array is parsed into Video objects.
                if(!"null".equalsIgnoreCase(concatVideos) && !"".equalsIgnoreCase(concatVideos)) {
                    BuildItem.Video[] videos=gson.fromJson(concatVideos, BuildItem.Video[].class);
                    build.setVideos(videos);
                }
                String concatGemsInItem=cursor.getString(cursor.getColumnIndex(KEY_BUILDS_GEM_IN_ITEM));
                // Rows saved before the version 3 upgrade hold SQL NULL here, hence the null check
                // besides the "null" text.
                if(concatGemsInItem!=null && !"null".equalsIgnoreCase(concatGemsInItem) && !"".equalsIgnoreCase(concatGemsInItem)) {
                    BuildItem.GemsItem[] gemsitemList=gson.fromJson(concatGemsInItem, BuildItem.GemsItem[].class);
                    build.setGemsInItem(gemsitemList);
                    // Each inner name array becomes one list of resolved Gems, kept even when
                    // empty, so the lists line up with the source arrays; setListGems is called
                    // only when there is at least one inner array.
                    for(BuildItem.GemsItem gemitem:gemsitemList) {
                        String[][] gemStrings=gemitem.getGems();
                        List<List<Gem>> gemsGemitem=new ArrayList<List<Gem>>();
                        for(String[] gemNames:gemStrings) {
                            List<Gem> listGemsGemitem = new ArrayList<Gem>();
                            for(String gemName:gemNames) {
                                Gem gem=gemManager.getGem(gemName);
                                if(gem!=null) {
                                    listGemsGemitem.add(gem);
                                }
                            }
                            gemsGemitem.add(listGemsGemitem);
                        }
                        if(gemsGemitem.size()>0) {
                            gemitem.setListGems(gemsGemitem);
                        }
                    }
                }
                build.setFlag(cursor.getInt(cursor.getColumnIndex(KEY_BUILDS_FLAG))==BOOLEAN_TRUE);
                // Stored on the item so callers know which game version the row belongs to, as the
                // same thread can exist under several.
                build.setBuildVersion(cursor.getString(cursor.getColumnIndex(KEY_BUILDS_VERSION)));

                buildList.add(build);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return buildList;
    }

    /**
     * Counts the rows matching a selection in the same format getBuildList takes, without ordering
     * or decoding them.
     */
    public int getBuildListSize(String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                TABLE_BUILDS,
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);
        int size=cursor.getCount();
        cursor.close();
        return size;
    }

    /**
     * Distinct versions found in builds, with no ORDER BY, so the order is whatever SQLite
     * returns; empty when there are no builds.
     */
    public List<String> getVersionList() {
        List<String> versionList = new ArrayList<String>();

        // Distinct versions
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(true, TABLE_BUILDS, new String[]{KEY_BUILDS_VERSION}, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                versionList.add(cursor.getString(cursor.getColumnIndex(KEY_BUILDS_VERSION)));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return versionList;
    }

    /**
     * getting last news
     * * */
    public NewsItem getLastNewsList() {
        // Returns the single newest item across all languages, or null when the news table is
        // empty; the cursor is closed on both paths.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE_NEWS,
                null,
                null,
                null,
                null, null,
                KEY_NEWS_PUBDATETIMESTAMP+" desc ",
                "1");
        if (cursor.moveToFirst()) {
            NewsItem news = new NewsItem();
            news.setTitle(cursor.getString(cursor.getColumnIndex(KEY_NEWS_TITLE)));
            news.setDescription(cursor.getString(cursor.getColumnIndex(KEY_NEWS_DESCRIPTION)));
            news.setPubDate(cursor.getString(cursor.getColumnIndex(KEY_NEWS_PUBDATE)));
            news.setPubDateTimeStamp(cursor.getInt(cursor.getColumnIndex(KEY_NEWS_PUBDATETIMESTAMP)));
            news.setLink(cursor.getString(cursor.getColumnIndex(KEY_NEWS_LINK)));
            news.setGuid(cursor.getString(cursor.getColumnIndex(KEY_NEWS_GUID)));
            news.setCategory(cursor.getString(cursor.getColumnIndex(KEY_NEWS_CATEGORY)));
            news.setReallink(cursor.getString(cursor.getColumnIndex(KEY_NEWS_REALLINK)));
            news.setFlag(cursor.getInt(cursor.getColumnIndex(KEY_NEWS_FLAG)) == BOOLEAN_TRUE);
            cursor.close();
            return news;
        }

        cursor.close();
        return null;
    }

    public List<Object> getFilteredBuild() {
        // Each preference value is looked up in its string array, and its index decides which
        // conditions are added below.
        String[] versionNumlist = ctx.getResources().getStringArray(R.array.versionNumlist);
        String[] ascendanceNumlist = ctx.getResources().getStringArray(R.array.ascendanceNumlist);
        String[] classNumlist = ctx.getResources().getStringArray(R.array.classNumlist);


        int version = getIdxFromArray(versionNumlist, sharedPref.getString("version_PREF", versionNumlist[0]));
        int spe = getIdxFromArray(ascendanceNumlist, sharedPref.getString("ascendance_PREF", ascendanceNumlist[0]));
        int forum = getIdxFromArray(classNumlist, sharedPref.getString("classe_PREF", classNumlist[0]));

        // A value missing from its array gives index -1, so the text falls back to element 0; the
        // raw index is still what the conditions below test.
        String v = versionNumlist[(version < 0 || version >= versionNumlist.length) ? 0 : version];
        String s = ascendanceNumlist[(spe < 0 || spe >= ascendanceNumlist.length) ? 0 : spe];
        String f = classNumlist[(forum < 0 || forum >= classNumlist.length) ? 0 : forum];

        String condBuilds = KEY_BUILDS_VERSION+" LIKE ?";

        List<String> condBuildsArgs = new ArrayList<String>();
        condBuildsArgs.add(v.equalsIgnoreCase("all") ? "%" : v);

        // Ascendance index 1 keeps builds whose spe column equals their forum column, with no
        // argument; above 1 it matches the exact spe value; 0 or -1 adds no filter. The class
        // filter applies only above 0.
        if(spe==1) {
            condBuilds+=" and "+KEY_BUILDS_SPE+"="+KEY_BUILDS_FORUM;
        } else if(spe>1) {
            condBuilds+=" and "+KEY_BUILDS_SPE+"=?";
            condBuildsArgs.add(s);
        }

        if(forum>0){
            condBuilds+=" and "+KEY_BUILDS_FORUM+"=?";
            condBuildsArgs.add(f);
        }

        // Example: version "all", ascendance index 3, class index 0 gives "version LIKE ? and
        // spe=?" with arguments "%" and ascendanceNumlist[3].
        return getBuildList(condBuilds, condBuildsArgs.toArray(new String[condBuildsArgs.size()]));
    }

    /**
     * Returns -1 when the value is not in the array, compared with equals.
     */
    private int getIdxFromArray(String[] array,String value) {
        return Arrays.asList(array).indexOf(value);
    }



    /**
     * Lists the distinct lower-cased specialty names for the preferred version; lowering before
     * DISTINCT merges case variants, and the alias keeps the column name spe so getColumnIndex
     * finds it.
     */
    public List<String> getAvatarsFromVersion() {
        String[] versionNumlist = ctx.getResources().getStringArray(R.array.versionNumlist);
        int version = getIdxFromArray(versionNumlist, sharedPref.getString("version_PREF", versionNumlist[0]));
        String v = versionNumlist[(version < 0 || version >= versionNumlist.length) ? 0 : version];

        List<String> listAvatars = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        String condBuilds = KEY_BUILDS_VERSION+" LIKE ?";
        List<String> condBuildsArgs = new ArrayList<String>();
        condBuildsArgs.add(v.equalsIgnoreCase("all") ? "%" : v);

        Cursor cursor = db.query(true, TABLE_BUILDS,
                new String[]{"LOWER("+KEY_BUILDS_SPE+") AS "+KEY_BUILDS_SPE}, condBuilds,
                condBuildsArgs.toArray(new String[condBuildsArgs.size()]),
                null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String avatar=cursor.getString(cursor.getColumnIndex(KEY_BUILDS_SPE));
                // keep only specialties that have an avatar drawable
                int resId=ctx.getResources().getIdentifier(avatar + "_avatar", "drawable", ctx.getPackageName());
                if(resId>0) {
                    listAvatars.add(avatar);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return listAvatars;
    }


}
