/*
 * Runs one check for new news while shown as a low-priority foreground notification, then stops
 * itself. Each start calls init, which gets the shared Volley queue, opens a DatabaseHelper and
 * posts the ongoing notification. launchNotif then builds a check URL from the saved language and
 * the newest stored item's publish time. launcher sends that URL: a positive count in the
 * "lastnews" field starts a second request, whose items launcherNews writes to the database in one
 * transaction, and sendNotification posts an alert with the count. A zero or non-numeric count, a
 * JSON error, a failed check or the end of the alert thread calls closeService.
 */
package net.renlanor.poenews.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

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
import java.util.Timer;
import java.util.TimerTask;

import net.renlanor.poenews.MainActivity;
import net.renlanor.poenews.R;
import net.renlanor.poenews.database.DatabaseHelper;
import net.renlanor.poenews.objects.MySingleton;
import net.renlanor.poenews.objects.NewsItem;
import net.renlanor.poenews.static_class.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

    /**
     * Channel for the user-facing news alert, created with high importance in sendNotification;
     * the ongoing service notification uses CHANNEL_ID_SERVICE at minimum importance instead.
     */
    private static final String CHANNEL_ID = "poe_news_channel";
    private static final String CHANNEL_ID_SERVICE = CHANNEL_ID + "_service";
    final Handler handler = new Handler();
    /**
     * Incremented only in sendNotification's log line; as an instance field it starts at zero
     * whenever the system creates a new service instance.
     */
    public int counter = 0;
    Context ctx;
    Timer timer;
    TimerTask timerTask;
    String TAG = "PoENews." + this.getClass().getSimpleName();
    int Your_X_SECS = 10;
    /**
     * Set once in init from the app-wide MySingleton queue; onStartCommand launches the check only
     * when it is non-null.
     */
    public RequestQueue rq;
    /**
     * Replaced on every init call and closed in onDestroy; launchNotif reads the newest item
     * through it and launcherNews writes fetched items through it.
     */
    private DatabaseHelper databaseHelper;

    public NotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before init has ever run.
        if (databaseHelper != null) databaseHelper.close();
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // init must run before launchNotif, because launchNotif reads databaseHelper and
        // getPreferences reads ctx, and both are set there.
        init(this.getApplicationContext());
        if (rq != null) {
            launchNotif();
        }
        super.onStartCommand(intent, flags, startId);
        // Not restarted by the system: the periodic job starts the next check.
        return START_NOT_STICKY;
    }

    /**
     * Each call creates a new DatabaseHelper, closed in onDestroy, and a new PendingIntent. The
     * request queue is reused once set, so repeated starts share one Volley queue.
     */
    public void init(Context context) {
        ctx = context;
        if (rq == null) {
            rq = MySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        }

        // Notification channels exist only from API 26; below that, NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = "PoE News Background Service";
            createNotificationChannel(NOTIFICATION_CHANNEL_NAME);
        }
        NotificationCompat.Builder builderBckgrd = new NotificationCompat.Builder(this, CHANNEL_ID_SERVICE);
        builderBckgrd.setAutoCancel(true);
        Intent notificationIntentBckgrd = new Intent(this.ctx, MainActivity.class);
        databaseHelper = new DatabaseHelper(this.ctx, true);
        // NEW_TASK with CLEAR_TASK makes a tap on the notification open MainActivity in a fresh
        // task, replacing any existing task of the app.
        notificationIntentBckgrd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates it
        // rather than creating a second one.
        PendingIntent pi = PendingIntent.getActivity(this.ctx, 0, notificationIntentBckgrd, PendingIntent.FLAG_UPDATE_CURRENT);
        builderBckgrd.setContentIntent(pi);
        Notification notification = builderBckgrd.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("PoE News")
                .setContentText("See the latest PoE news that you may have missed.")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // From API 26 a service started with startForegroundService must call startForeground soon
        // after it starts, so this runs in init on every start.
        startForeground(101,
                notification);
    }

    public void launchNotif() {
        long lasttime;
        // The null case below covers having no stored item to compare against.
        NewsItem newsItem = databaseHelper.getLastNewsList();
        long timenow = new Date().getTime();
        Log.e(TAG, "time value" + timenow);
        if (newsItem != null) {
            // The timestamp is treated as seconds and scaled to milliseconds, e.g. 1500000000
            // becomes 1500000000000; the cast binds before the multiply, so the product is
            // computed in long and cannot overflow int.
            lasttime = (long) newsItem.getPubDateTimeStamp() * 1000;
        } else {
            // put system time
            lasttime = new Date().getTime();
        }
        Log.e(TAG, "time value" + lasttime);
        // The "language" preference picks the feed language and falls back to the device locale's
        // language code, such as "en"; launcher and launcherNews repeat the same lookup.
        String url = Helper.prepareUrlCheck(getPreferences().getString("language", Locale.getDefault().getLanguage()), lasttime);
        launcher(url);
    }

    @Override
    public void onCreate() {
        // All setup is done in init, called from onStartCommand, rather than here.
        Log.e(TAG, "onCreate");
    }

    /***
     * Creates the notification channel used by the foreground service.
     * @param channelName the name of the channel
     */
    private void createNotificationChannel(String channelName) {
        // IMPORTANCE_MIN keeps the ongoing service notification silent and low in the notification
        // shade.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_SERVICE,
                channelName, NotificationManager.IMPORTANCE_MIN
        );
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.createNotificationChannel(notificationChannel);
    }

    private void launcher(String url) {
        Log.d(TAG, url);
        // A GET whose JSON object reply carries the number of new items as a string in its
        // "lastnews" field.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(TAG, "RS->" + response.getString("lastnews"));
                            try {
                                // "3" goes on to fetch and notify, "0" stops the service, and
                                // "abc" throws NumberFormatException and also stops it.
                                int newsCount = Integer.parseInt(response.getString("lastnews"));
                                if (newsCount == 0) {
                                    closeService();
                                    return;
                                }
                            } catch (NumberFormatException ex) {
                                // No Int
                                closeService();
                                return;
                            }
                            Log.i(TAG, "RS to SEND->" + response.getString("lastnews"));
                            // The full list is fetched from the index URL for the same language;
                            // launcherNews stores it asynchronously while sendNotification starts
                            // its own thread straight away.
                            String url = Helper.prepareUrl(Helper.URL_INDEX, getPreferences().getString("language", Locale.getDefault().getLanguage()));
                            launcherNews(url);
                            // The count text is used as is, so "3" gives the alert text "3 news
                            // just arrived".
                            sendNotification(response.getString("lastnews"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeService();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure of the check makes sure the periodic job is scheduled before this
                // service stops.
                Util.scheduleJob(getApplicationContext());
                NetworkResponse networkResponse = error.networkResponse;
                Log.d(TAG, "pas cool");
                // The 404 and error-type branches only log or do nothing; every error path ends in
                // closeService.
                if (networkResponse != null && networkResponse.statusCode == 404) {
                    Log.d(TAG, "pas cool");
                } else if (error instanceof TimeoutError || error instanceof NoConnectionError ||
                        error instanceof AuthFailureError || error instanceof ServerError ||
                        error instanceof NetworkError || error instanceof ParseError) {
                }
                error.printStackTrace();
                closeService();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Volley runs both listeners on the main thread once the reply or the error arrives.
        rq.add(req);
    }

    private void launcherNews(String url) {
        Log.d(TAG, url);
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Gson gson = new Gson();
                        // Gson maps each array element onto a NewsItem by matching field names.
                        NewsItem[] listNews = gson.fromJson(response.toString(), NewsItem[].class);
                        // Every insert runs inside one transaction, so all are committed together;
                        // if addNews throws, endTransaction runs without setTransactionSuccessful
                        // and all of them are rolled back.
                        SQLiteDatabase db = databaseHelper.getReadableDatabase();
                        db.beginTransaction();
                        try {
                            for (NewsItem val :
                                    listNews) {
                                databaseHelper.addNews(val, getPreferences().getString("language", Locale.getDefault().getLanguage()));
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch is only logged: nothing is stored and this path does not stop the
                // service.
                NetworkResponse networkResponse = error.networkResponse;
                Log.d(TAG, "pas cool");
                if (networkResponse != null && networkResponse.statusCode == 404) {
                    Log.d(TAG, "pas cool");
                } else if (error instanceof TimeoutError || error instanceof NoConnectionError ||
                        error instanceof AuthFailureError || error instanceof ServerError ||
                        error instanceof NetworkError || error instanceof ParseError) {
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        rq.add(req);
    }

    private void closeService() {
        // stopForeground(true) removes the ongoing notification, and stopSelf then ends the
        // service, which leads to onDestroy closing the database helper.
        stopForeground(true);
        stopSelf();
    }

    public void sendNotification(final String inputText) {
        // The alert is built and posted on a new thread, and closeService runs at the end of that
        // thread whether or not posting succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "in timer ++++  " + (counter++));
                try {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle("PoE News")
                            .setContentText(inputText + " news just arrived")
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setVibrate(new long[]{0});
                    Intent notificationIntent = new Intent(ctx, MainActivity.class);

                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pi = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    builder.setContentIntent(pi);
                    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null)
                        nm.cancelAll();
                    Log.i(TAG, "Version SDK " + Build.VERSION.SDK_INT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence name = "PoE News Channel";
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        // Creating a channel whose id already exists only updates its name and
                        // description, so repeating this on every alert leaves its settings as
                        // they are.
                        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                        // Configure the notification channel.
                        mChannel.enableLights(true);
                        mChannel.setLightColor(Color.BLUE);
                        mChannel.enableVibration(false);
                        mChannel.setVibrationPattern(new long[]{0});
                        nm.createNotificationChannel(mChannel);
                    }
                    // The fixed id 0 means each new alert replaces the previous one.
                    nm.notify(0, builder.build());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                closeService();
            }
        }).start();
    }

    SharedPreferences getPreferences() {
        // Reads the app's default preferences through ctx, so it works only after init has set
        // ctx.
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

}
