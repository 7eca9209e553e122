/*
 * Runs when the periodic job fires and starts NotificationService, which does the actual news
 * check. onStartJob passes the start to a new thread and reports the job finished from that
 * thread, while onCreate fills ctx and rq from the app's MySingleton queue. launchNotif, runUrl
 * and launcher form another path: they build a check URL from the saved language and the
 * "lastview" preference, fetch it synchronously with OkHttp on a separate thread and print the
 * body.
 */
package net.renlanor.poenews.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.RequestQueue;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import net.renlanor.poenews.objects.MySingleton;
import net.renlanor.poenews.static_class.Helper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This class does the job of a trigger
 */
public class PoENewsJobService extends JobService {

    public int counter = 0;
    Context ctx;
    public RequestQueue rq;
    Handler handler = new Handler();
    /**
     * One OkHttp client per service instance, used by runUrl.
     */
    OkHttpClient client = new OkHttpClient();
    private static final String TAG = "PoENews.SyncService";
    private static final String CHANNEL_ID = "poe_news_channel";

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.i(TAG, "Service onStartJob");
        // The start happens off the main thread. Any exception is logged and dropped, so the job
        // never reports a failure; either way the job then reports itself finished.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Intent notif = new Intent(getApplicationContext(), NotificationService.class);
                    // This check is only logged; the service is started whatever it returns.
                    Log.i(TAG, "apk started " + Util.isForeground(getApplicationContext(), "net.renlanor.poenews"));
                    // From API 26 a background app must use startForegroundService, which requires
                    // NotificationService to call startForeground, as its init does.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getApplicationContext().startForegroundService(notif);
                    } else {
                        getApplicationContext().startService(notif);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Exception lors du lancement de service", e);
                }
                // Passing false asks for no retry; a periodic job still runs again at its next
                // period.
                jobFinished(params, false);
            }
        }).start();
        // Returning true means the job is still treated as running until the thread above calls
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "Service onStopJob");
        // Returning true asks the scheduler to run the job again if it is stopped before
        // jobFinished is called.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = getApplicationContext();
        if(rq == null) {
            rq = MySingleton.getInstance(ctx).getRequestQueue();
        }
        Log.i(TAG, "Service created");
    }

    public void launchNotif() {
        // "lastview" falls back to the current time in milliseconds when it has never been saved.
        String url = Helper.prepareUrlCheckTest(getPreferences().getString("language", Locale.getDefault().getLanguage()), getPreferences().getLong("lastview", new Date().getTime()));
        launcher(url);
    }

    SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    String runUrl(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        // try-with-resources closes the response and its body after reading; execute blocks, so
        // this must run off the main thread, as launcher does.
        try (Response response = client.newCall(request).execute()){
            return response.body().string();
        }
    }

    private void launcher(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String resp = null;
                    try {
                        // An IOException leaves resp null, which prints as "testMenull".
                        resp = runUrl(url);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.out.println("testMe" + resp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service onStartCommand");
        return START_NOT_STICKY;
    }
}
