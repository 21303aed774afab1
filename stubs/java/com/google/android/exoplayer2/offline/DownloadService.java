// Stand-in for ExoPlayer 2.9's DownloadService: a Service that, while it runs, passes the
// DownloadManager's task state changes to onTaskStateChanged and keeps a foreground notification
// (getForegroundNotification) while tasks are active. The manager runs the actions it is handed.
package com.google.android.exoplayer2.offline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.android.exoplayer2.scheduler.PlatformScheduler;

public abstract class DownloadService extends Service {

    public static final String ACTION_INIT = "com.google.android.exoplayer.downloadService.action.INIT";

    private final int foregroundNotificationId;
    private final String channelId;
    private final int channelName;
    private DownloadManager downloadManager;
    private final DownloadManager.Listener listener = (manager, taskState) -> {
        onTaskStateChanged(taskState);
        updateForegroundNotification();
    };

    /**
     * foregroundNotificationUpdateInterval is ignored; the notification changes only on task state
     * changes, not on ExoPlayer's timer.
     */
    protected DownloadService(int foregroundNotificationId, long foregroundNotificationUpdateInterval,
            String channelId, int channelName) {
        this.foregroundNotificationId = foregroundNotificationId;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(channelId, getString(channelName), NotificationManager.IMPORTANCE_LOW));
        }
        downloadManager = getDownloadManager();
        downloadManager.addListener(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Ignores the intent, unlike ExoPlayer's, which reads ACTION_INIT, ACTION_ADD and others
        // from it; here actions must be handed to the manager directly.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        downloadManager.removeListener(listener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract DownloadManager getDownloadManager();

    /** Not used by the stand-in. */
    protected abstract PlatformScheduler getScheduler();

    protected abstract Notification getForegroundNotification(DownloadManager.TaskState[] taskStates);

    protected void onTaskStateChanged(DownloadManager.TaskState taskState) {
    }

    private void updateForegroundNotification() {
        DownloadManager.TaskState[] taskStates = downloadManager.getAllTaskStates();
        if (taskStates.length > 0) {
            startForeground(foregroundNotificationId, getForegroundNotification(taskStates));
        } else {
            stopForeground(true);
        }
    }
}
