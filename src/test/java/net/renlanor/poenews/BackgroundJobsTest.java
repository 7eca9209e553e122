package net.renlanor.poenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.renlanor.poenews.adapter.RecycleViewSpeAdapter;
import net.renlanor.poenews.database.DatabaseHelper;
import net.renlanor.poenews.objects.MySingleton;
import net.renlanor.poenews.objects.ReadTreadsItems;
import net.renlanor.poenews.services.NotificationScheduler;
import net.renlanor.poenews.services.NotificationService;
import net.renlanor.poenews.services.PoENewsJobService;
import net.renlanor.poenews.static_class.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private JobScheduler jobs() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Stores news as of the given time (seconds) in the language the check asks for. */
    private static void storeNewsOf(int seconds) {
        new DatabaseHelper(RuntimeEnvironment.getApplication(), true).addNews(news("stored", "Stored", seconds), "en");
    }

    /** Runs the scheduled job as the scheduler does, then the service it starts. */
    private NotificationService runJob() {
        PoENewsJobService job = Robolectric.buildService(PoENewsJobService.class).create().get();
        job.onStartJob(null);
        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        idleUntil(() -> shadowOf(job).getIsJobFinished());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        return service.get();
    }

    @Test
    public void scheduledCheckStoresTheFreshNewsAndPostsOneNotification() throws Exception {
        MainActivity ma = launch().get();
        JobInfo job = ((JobScheduler) ma.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(150, job.getId());
        assertTrue(job.isPersisted());
        assertEquals(15 * 60 * 1000, job.getIntervalMillis());

        startServer();
        storeNewsOf(1764331200); // the second newest served news: one arrived since
        runJob();
        idleUntil(() -> new DatabaseHelper(app, true).getLastNewsList().getPubDateTimeStamp() == 1764590400);
        assertEquals(1, notifications().size());
        assertEquals("1 news just arrived", text(notifications().get(0)));
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void checkWithNoNewsOrNoNumberStopsQuietly() throws Exception {
        startServer();
        runJob(); // nothing stored: the check asks from now, none arrived since
        assertEquals(0, notifications().size());
        server.stop();
        server = null;

        URI base = URI.create(Helper.URL_BASE);
        HttpServer odd = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        odd.createContext("/check", exchange -> {
            byte[] body = "{\"lastnews\": \"soon\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        odd.start();
        try {
            storeNewsOf(1);
            runJob();
            assertEquals(0, notifications().size());
        } finally {
            odd.stop(0);
        }
    }

    @Test
    public void checkWithoutServerReschedulesTheJob() {
        jobs().cancelAll();
        runJob();
        assertEquals(150, jobs().getAllPendingJobs().get(0).getId());
        assertEquals(0, notifications().size());
    }

    @Test
    public void reminderSetsOneAlarmAndReceiverAndCancelUndoesBoth() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ComponentName receiver = new ComponentName(app, NotificationService.class);
        NotificationScheduler.setReminder(app, NotificationService.class);
        NotificationScheduler.setReminder(app, NotificationService.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(15 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        NotificationScheduler.cancelReminder(app, NotificationService.class);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void schedulerCheckStoresAndNotifiesLikeTheService() throws Exception {
        startServer();
        storeNewsOf(1763985600); // two served news are newer
        NotificationScheduler.launchNotif(app, MainActivity.class);
        idleUntil(() -> notifications().size() == 1 && new DatabaseHelper(app, true).getLastNewsList().getPubDateTimeStamp() == 1764590400);
        assertEquals("2 news just arrived", text(notifications().get(0)));
    }

    @Test
    public void jobServiceTestCheckPrintsTheAnswer() throws Exception {
        startServer();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Robolectric.buildService(PoENewsJobService.class).create().get().launchNotif();
            idleUntil(() -> printed.toString().contains("testMe{"));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("testMe{\"lastnews\":\"0\"}"));
    }

    @Test
    public void loadDataStoresAVersionsBuildsWithoutTouchingTheList() throws Exception {
        MainActivity ma = loaded();
        new ReadTreadsItems(ma, MySingleton.getInstance(ma).getRequestQueue(), Helper.prepareUrlBuilds("3.24"),
                ma.recycleViewAdapterBuild, ReadTreadsItems.BUILD, true).loadData("3.24");
        idleUntil(() -> ma.getDatabaseHelper().getBuildList("3.24").size() == 3);
        assertEquals(5, ma.recycleViewAdapterBuild.getRealSize());
    }

    @Test
    public void speAdapterShowsAvatarsThatTapToggleGrey() {
        MainActivity ma = launch().get();
        RecyclerView list = new RecyclerView(ma);
        list.setLayoutManager(new LinearLayoutManager(ma));
        RecycleViewSpeAdapter adapter = new RecycleViewSpeAdapter(new ArrayList<>(List.of("witch", "slayer")), ma, ma.getFilterManager());
        list.setAdapter(adapter);
        ma.setContentView(list);
        View row = row(list, 1);
        View avatar = row.findViewById(R.id.avatarSpe);
        avatar.performClick();
        assertTrue(((android.widget.ImageView) avatar).getColorFilter() != null);
        avatar.performClick();
        assertEquals(null, ((android.widget.ImageView) avatar).getColorFilter());
        avatar.performClick();
        adapter.bindViewHolder((RecycleViewSpeAdapter.SpeViewHolder) list.getChildViewHolder(row), 0); // the holder recycled for another entry
        assertEquals(null, ((android.widget.ImageView) avatar).getColorFilter());
        avatar.performClick();
        assertTrue(((android.widget.ImageView) avatar).getColorFilter() != null);
    }
}
