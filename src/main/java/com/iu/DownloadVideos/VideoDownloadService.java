/*
 * Runs ExoPlayer's background download service for the app, taking its DownloadManager from the
 * application object. The base DownloadService calls back here for a job scheduler, for the
 * progress notification shown while it runs in the foreground, and on each task state change.
 * Completed and failed tasks each get their own notification on the same channel, titled with the
 * task action's data decoded as UTF-8.
 */
package com.iu.DownloadVideos;

import android.app.Notification;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationUtil;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;
import com.iu.clipbucket.ApplicationSingelton;
import com.iu.cloudstv.R;

public class VideoDownloadService extends DownloadService {

    private static final String CHANNEL_ID = "download_channel";

    private static final int JOB_ID = 1;
    private static final int FOREGROUND_NOTIFICATION_ID = 1;
    DownloadVideoInterfaces videoDownload;

    /**
     * Foreground notification ID 1 is refreshed every 1000 ms and posted on download_channel,
     * whose user-visible name comes from a string resource.
     */
    public VideoDownloadService() {
        super(
                FOREGROUND_NOTIFICATION_ID,
                1000L,
                CHANNEL_ID,
                R.string.exo_download_notification_channel_name);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        // The cast requires the manifest's application class to be ApplicationSingelton; any other
        // class throws ClassCastException here.
        ApplicationSingelton application = (ApplicationSingelton) getApplication();
        return application.getDownloadManager();
    }

    @Override
    protected PlatformScheduler getScheduler() {
        // PlatformScheduler is built on JobScheduler, which exists only from API 21, so older
        // devices get null and the service runs without a scheduler.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, JOB_ID) : null;
    }

    @Override
    protected Notification getForegroundNotification(DownloadManager.TaskState[] taskStates) {
        return DownloadNotificationUtil.buildProgressNotification(
                this,
                R.drawable.exo_controls_play,
                CHANNEL_ID,
                /* contentIntent= */ null,
                /* message= */ null,
                taskStates);
    }

    @Override
    protected void onTaskStateChanged(DownloadManager.TaskState taskState) {
        // Removal tasks get no notification at all, not even a cleared one.
        if (taskState.action.isRemoveAction) {
            return;
        }
        Notification notification = null;
        if (taskState.state == DownloadManager.TaskState.STATE_COMPLETED) {
            notification =
                    DownloadNotificationUtil.buildDownloadCompletedNotification(
                            this,
                            R.drawable.exo_controls_play,
                            CHANNEL_ID,
                            /* contentIntent= */ null,
                            Util.fromUtf8Bytes(taskState.action.data));
        } else if (taskState.state == DownloadManager.TaskState.STATE_FAILED) {
            notification =
                    DownloadNotificationUtil.buildDownloadFailedNotification(
                            this,
                            R.drawable.exo_controls_play,
                            CHANNEL_ID,
                            /* contentIntent= */ null,
                            Util.fromUtf8Bytes(taskState.action.data));
        }
        // The ID is 1 + 1 + taskId, so task 3 posts as ID 5 and a non-negative task ID never
        // reuses foreground ID 1; for states other than completed or failed the notification is
        // null, which cancels any earlier one for that task.
        NotificationUtil.setNotification(this, FOREGROUND_NOTIFICATION_ID + 1 + taskState.taskId, notification);
    }
}
