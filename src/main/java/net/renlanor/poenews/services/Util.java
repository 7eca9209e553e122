/*
 * Static helpers for the periodic job that triggers the news check, plus two ways to ask whether
 * the app is in front. scheduleJob builds a persisted job for PoENewsJobService every 15 minutes
 * on any network and registers it under JOB_ID unless isJobServiceOn finds an equal pending job;
 * cancelAll removes every job the app scheduled. scheduleJob also saves its context in ctx, which
 * the no-argument isAppRunning reads, so that overload needs a prior scheduleJob call.
 */
package net.renlanor.poenews.services;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class Util {

    private static Context ctx;
    /**
     * Shared by scheduling and the pending-job lookup; scheduling again with the same id replaces
     * the existing job.
     */
    static int JOB_ID = 150;

    public static void scheduleJob(Context context) {
        ctx = context;
        ComponentName serviceComponent = new ComponentName(context, PoENewsJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceComponent);
        // A persisted job survives reboots and requires the app to hold the RECEIVE_BOOT_COMPLETED
        // permission.
        builder.setPersisted(true);
        // 15 * 60 * 1000 = 900,000 ms, which is 15 minutes, the shortest period JobScheduler
        // accepts from API 24.
        builder.setPeriodic(15 * 60 * 1000);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // require any network
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = builder.build();
        // A pending job equal to this one is kept, so its periodic timer is not reset.
        if (isJobServiceOn(context, jobInfo)) {
            return;
        }
        int result = jobScheduler.schedule(builder.build());
        if (result == JobScheduler.RESULT_SUCCESS) {
            Log.i("UtilsJobScheduler ", "OK");
        } else {
            Log.i("UtilsJobScheduler ", "NOT OK");
        }
    }

    public static boolean isJobServiceOn(Context context, JobInfo jobInfo) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean hasBeenScheduled = false;
        // getPendingJob exists only from API 24; below that this returns false, so scheduleJob
        // reschedules on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Equal means the pending job has the same settings as the JobInfo just built, not
            // only the same id.
            if (jobInfo.equals(scheduler.getPendingJob(JOB_ID))) {
                hasBeenScheduled = true;
            }
        }
        return hasBeenScheduled;
    }

    public static void cancelAll(Context context) {
        JobScheduler jobScheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancels every job this app has scheduled, not only the one with JOB_ID.
        jobScheduler.cancelAll();
    }

    public static boolean isAppRunning() {
        return isAppRunning(ctx, "net.renlanor.poenews");
    }

    public static boolean isAppRunning(final Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null)
        {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.processName.equals(packageName)) {
                    // Fills processInfo with the calling process's current state before its
                    // importance is read.
                    ActivityManager.getMyMemoryState(processInfo);
                    // Any importance other than IMPORTANCE_FOREGROUND, such as IMPORTANCE_SERVICE,
                    // counts as background.
                    Boolean isInTheBackground = processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    return !isInTheBackground;
                }
            }
        }
        // A null process list or no process with that name gives false.
        return false;
    }

    public static boolean isForeground(Context context, String myPackage) {
        ActivityManager manager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        // getRunningTasks is limited from API 21 and returns only the caller's own tasks; with no
        // task (the app is not open when the job fires) the app is not in the foreground.
        List< ActivityManager.RunningTaskInfo > runningTaskInfo = manager.getRunningTasks(1);
        if (runningTaskInfo.isEmpty()) return false;
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        return componentInfo.getPackageName().equals(myPackage);
    }
}
