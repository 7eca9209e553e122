/*
 * Fetches a JSON array from one URL with Volley and turns it into news or build items according to
 * treadType. launcher hands the raw array to the adapter, then hides the matching skeleton screen;
 * on any error it refreshes the adapter from the database instead. loadData parses the array off
 * the main thread and stores every item through the activity's database helper, tagged with a
 * version. The MainActivity reference supplies the database helper, the skeleton screens and the
 * stored builds.
 */
package net.renlanor.poenews.objects;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;

import net.renlanor.poenews.MainActivity;
import net.renlanor.poenews.adapter.RecycleViewAdapter;

import org.json.JSONArray;

public class ReadTreadsItems {
    private  RecycleViewAdapter recycleViewAdapter;
    private MainActivity ma;
    private RequestQueue rq;
    private String url;
    private int treadType;
    /**
     * These values pick both the Gson array type in getObjectClass and which skeleton screen
     * launcher hides.
     */
    public static final int NEWS=0;
    public static final int BUILD=1;

    public ReadTreadsItems(MainActivity ma, RequestQueue rq, String url, RecycleViewAdapter recycleViewAdapter,int treadType, boolean autoStart) {
        this.ma=ma;
        this.rq = rq;
        this.url = url;
        this.recycleViewAdapter = recycleViewAdapter;
        this.treadType=treadType;
        // The request is sent during construction only when autoStart is false; with true, no
        // fetch happens here.
        if(! autoStart) { launcher(); }
    }

    /**
     * Volley delivers the listener on the main thread, so parsing and inserting are moved to a new
     * thread to keep the UI responsive. The error listener stores nothing.
     */
    public void loadData(final String version){
        Log.d(ContentValues.TAG, this.url);
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            // With BUILD this yields BuildItem[], so each cast in the loop below
                            // succeeds.
                            Object[] builds = gson.fromJson(response.toString(), getObjectClass());
                            SQLiteDatabase db = ma.getDatabaseHelper().getReadableDatabase();
                            // All inserts share one transaction. If an insert throws,
                            // endTransaction runs without setTransactionSuccessful, and every
                            // insert is rolled back.
                            db.beginTransaction();
                            try {
                                for (Object b : builds) {
                                    ma.getDatabaseHelper().addBuild((BuildItem) b, version);
                                }
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                        }
                    }).start();
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP reply arrived, for example on a timeout.
                // Every branch here only logs.
                NetworkResponse response = error.networkResponse;
                Log.d(ContentValues.TAG, "pas cool");
                if (response != null && response.statusCode == 404) {
                    Log.d(ContentValues.TAG, "pas cool");
                } else if(error instanceof TimeoutError || error instanceof NoConnectionError ||
                        error instanceof AuthFailureError || error instanceof ServerError ||
                        error instanceof NetworkError || error instanceof ParseError){
                }
        }}
        ) {
            // This declares UTF-8 JSON as the body type, though this GET sends a null body.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        rq.add(jsonArrayRequest);
    }


    /**
     * Any treadType other than NEWS or BUILD falls back to Object[].
     */
    private Class<? extends Object[]> getObjectClass() {
        switch(this.treadType){
            case NEWS:
                return new NewsItem[]{}.getClass();
            case BUILD:
                return new BuildItem[]{}.getClass();
            default:
                return new Object[]{}.getClass();
        }
    }

    private void launcher() {
        Log.d(ContentValues.TAG, this.url);
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The adapter receives the raw array together with the element class and does the
                // parsing itself; the placeholder is hidden only after that.
                recycleViewAdapter.parseJSONToOject(response, getObjectClass());
                if(treadType==NEWS){
                    ma.getSkeletonScreenNews().hide();
                }else
                if(treadType==BUILD) {
                    ma.getSkeletonScreenBuilds().hide();
                }
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Whatever the error type, control falls through to the local fallback below, so
                // the list is filled and the skeleton hidden even without network.
                NetworkResponse response = error.networkResponse;
                Log.d(ContentValues.TAG, "pas cool");
                if (response != null && response.statusCode == 404) {
                    Log.d(ContentValues.TAG, "pas cool");
                } else if(error instanceof TimeoutError || error instanceof NoConnectionError ||
                        error instanceof AuthFailureError || error instanceof ServerError ){
                }else if(error instanceof NetworkError){
                    error.printStackTrace();
                }else if(error instanceof ParseError){
                    // Unable to parse data
                }
                // fall back to locally stored items
                if(treadType==ReadTreadsItems.NEWS){
                    // News comes from the database helper, while builds come from the activity's
                    // storedBuilds.
                    recycleViewAdapter.refresh(ma.getDatabaseHelper().getNewsList());
                    ma.getSkeletonScreenNews().hide();
                }else
                if(treadType==ReadTreadsItems.BUILD) {
                    recycleViewAdapter.refresh(ma.storedBuilds());
                    ma.getSkeletonScreenBuilds().hide();
                }
            }
        }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        rq.add(jsonArrayRequest);
    }

}
