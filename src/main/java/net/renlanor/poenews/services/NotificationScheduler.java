/*
 * Runs the background news check and its notifications. setReminder arms a repeating alarm that
 * broadcasts to the receiver class cls, and cancelReminder undoes it. launchNotif asks the server
 * how many news items are newer than the last stored one. launcher reads that count from the
 * reply; if it is a non-zero integer, launcherNews downloads the news index into the database and
 * showNotification posts an alert. A DatabaseHelper opened in launchNotif is passed along the
 * callbacks, which close it when the check ends.
 */
package net.renlanor.poenews.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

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
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.Date;
import java.util.Locale;

import net.renlanor.poenews.MainActivity;
import net.renlanor.poenews.R;
import net.renlanor.poenews.database.DatabaseHelper;
import net.renlanor.poenews.objects.MySingleton;
import net.renlanor.poenews.objects.NewsItem;
import net.renlanor.poenews.static_class.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationScheduler {
    public static final String TAG = "NotificationScheduler";
    /**
     * The PendingIntent is matched by this code plus an equal Intent for cls, so setReminder and
     * cancelReminder must build them identically for the cancel to hit the scheduled alarm.
     */
    public static final int DAILY_REMINDER_REQUEST_CODE = 100;
    /**
     * The two ids name separate channels: the service channel is created at minimum importance,
     * and this one at high importance for the posted alert.
     */
    private static final String CHANNEL_ID = "poe_news_channel";
    private static final String CHANNEL_ID_SERVICE = "poe_news_channel_service";

    public static void setReminder(Context context, Class<?> cls) {

        // Any earlier alarm is cleared first, so repeated calls leave a single schedule.
        cancelReminder(context,cls);

        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();
        // This re-enables the receiver that cancelReminder disables; a disabled component would
        // not receive the alarm broadcast.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(context, cls);
        PendingIntent pi = PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long minutes=15;// repeat interval in minutes
        // minutes is a long, so 1000*60*15 = 900000 ms is computed in long arithmetic. The first
        // trigger is 15 minutes from now, then every 15 minutes; being inexact, the system may
        // shift or batch deliveries.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,new Date().getTime()+(1000*60*minutes),1000*60*minutes,pi);

        Log.i(TAG,""+new Date().getTime());
    }

    public static void cancelReminder(Context context,Class<?> cls)
    {
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        // Disabling the receiver stops delivery even if an alarm slipped through.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(context, cls);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent as well makes the next getBroadcast create a fresh one
        // instead of reusing this token.
        pendingIntent.cancel();
    }

    /**
     * Creating a channel whose id already exists is allowed, so this can run on every
     * notification.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context context, String channelName) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID_SERVICE,channelName, NotificationManager.IMPORTANCE_MIN);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (service != null) {
            service.createNotificationChannel(channel);
        }
    }

    /**
     * title carries the server's lastnews value, so a count of 3 reads "3 news just arrived".
     */
    public static void showNotification(String title,Context context, Class<?> cls) {
        Log.i(TAG,"showNotification");
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent mintent = new Intent(context, cls).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context, "PoE News Background Service");
        }

        try {

            // PRIORITY_MAX governs only below Android O; from O on, the importance of channel
            // CHANNEL_ID decides.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("PoE News")
                    .setContentText(title+" news just arrived")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setVibrate(new long[] {0});
            Intent mainActivity = new Intent(context, MainActivity.class);
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Tapping the notification opens MainActivity in a fresh task that replaces any
            // existing one.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainActivity, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(contentIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                // Earlier notifications are cleared, so only the latest count stays visible.
                mNotificationManager.cancelAll();
            }
            Log.i(TAG,"Version SDK "+ Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This channel must exist before notify, because from Android O a notification on
                // an unknown channel is not shown.
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "PoE News Channel", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.enableVibration(false);
                notificationChannel.setVibrationPattern(new long[]{0});
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // The fixed id 0 means each new alert replaces the previous one.
            mNotificationManager.notify(0, mBuilder.build());
        } catch (Exception e) {
            // Any failure while building or posting is only printed; nothing is retried.
            e.printStackTrace();
        }

    }

    /**
     * The check starts from the newest stored item's publication time, converted from seconds to
     * milliseconds (1000 s gives 1000000 ms); with nothing stored, it uses the current time. The
     * language preference defaults to the device language.
     */
    public static void launchNotif(Context context, Class<?> cls){
        // This helper is not closed here; the callbacks in launcher and launcherNews close it.
        final DatabaseHelper databaseHelper = new DatabaseHelper(context,true);
        RequestQueue rq = MySingleton.getInstance(context).getRequestQueue();
        NewsItem ni= databaseHelper.getLastNewsList();
        long timeStamp = new Date().getTime();
        Log.e(TAG, "time value"+timeStamp);
        if(ni!=null){ timeStamp = ni.getPubDateTimeStamp()*1000L; }
        Log.e(TAG, "time value"+timeStamp);
        String url= Helper.prepareUrlCheck(getPreferences(context).getString("language",Locale.getDefault().getLanguage()),timeStamp);
        launcher(context,url,cls,databaseHelper,rq);
    }

    static SharedPreferences getPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The reply must be a JSON object holding lastnews. On success the helper is handed on to
     * launcherNews, which closes it; every other exit here closes it directly.
     */
    private static void launcher(final Context context, String url, final Class<?> cls, final DatabaseHelper databaseHelper, final RequestQueue rq) {
        Log.d(TAG, url);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                Log.i(TAG,"RS->"+response.getString("lastnews"));
                // "0" stops the check, and a non-integer such as "abc" throws
                // NumberFormatException and stops it too; both close the database first.
                try{if(Integer.parseInt(response.getString("lastnews"))==0){
                    databaseHelper.close();
                    return;
                }} catch(NumberFormatException nfe){databaseHelper.close(); return;}
                Log.i(TAG,"RS to SEND->"+response.getString("lastnews"));
                // The download is only queued, so the notification is shown without waiting for
                // the news to be stored.
                launcherNews(context,Helper.prepareUrl(Helper.URL_INDEX,getPreferences(context).getString("language",Locale.getDefault().getLanguage())),databaseHelper,rq);
                showNotification(response.getString("lastnews"),context,cls);
                } catch (JSONException e) {
                    e.printStackTrace();
                    databaseHelper.close();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        Log.d(TAG, "pas cool");
        if (response != null && response.statusCode == 404) {
            Log.d(TAG, "pas cool");
        } else if (error instanceof TimeoutError || error instanceof NoConnectionError ||
                error instanceof AuthFailureError || error instanceof ServerError ||
                error instanceof NetworkError) {
        } else if (error instanceof ParseError) {
            // Unable to parse data
        }
        // Every error type ends here, logging the trace and releasing the database.
        error.printStackTrace();
        databaseHelper.close();
        }
        }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        rq.add(jsonObjectRequest);
    }

    /**
     * Parses the array as NewsItem[] and stores each item with the current language in one
     * transaction. The finally block closes the helper after either a commit or a rollback.
     */
    private static void launcherNews(Context context,final String url, final DatabaseHelper databaseHelper, final RequestQueue rq) {
        Log.d(TAG, url);
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Gson gson = new Gson();
                NewsItem[] news = gson.fromJson(response.toString(), NewsItem[].class);
                SQLiteDatabase db = databaseHelper.getReadableDatabase();
                db.beginTransaction();
                try{
                    for(NewsItem n: news){
                        // The language is read again for each item, but every item gets the same
                        // preference value.
                        databaseHelper.addNews(n,getPreferences(context).getString("language", Locale.getDefault().getLanguage()));
                    }
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                    databaseHelper.close();
                }
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                Log.d(TAG, "pas cool");
                if (response != null && response.statusCode == 404) {
                    Log.d(TAG, "pas cool");
                } else if(error instanceof TimeoutError || error instanceof NoConnectionError ||
                        error instanceof AuthFailureError || error instanceof ServerError ||
                        error instanceof NetworkError || error instanceof ParseError){
                }
                // Nothing is stored on error, but the helper is still closed so the check ends
                // cleanly.
                databaseHelper.close();

            }}
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        rq.add(jsonArrayRequest);
    }
}
