// Stand-in for ExoPlayer 2.9's DownloadNotificationUtil: builds the download progress, completed
// and failed notifications.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.google.android.exoplayer2.offline.DownloadManager.TaskState;

public final class DownloadNotificationUtil {

    private DownloadNotificationUtil() {
    }

    public static Notification buildProgressNotification(Context context, int smallIcon, String channelId,
            PendingIntent contentIntent, String message, TaskState[] taskStates) {
        float percentage = 0;
        boolean known = taskStates.length > 0;
        for (TaskState taskState : taskStates) {
            known &= taskState.downloadPercentage >= 0;
            percentage += Math.max(0, taskState.downloadPercentage) / taskStates.length;
        }
        return builder(context, smallIcon, channelId, contentIntent, message, "Downloading")
                .setProgress(100, (int) percentage, !known)
                .setOngoing(true)
                .build();
    }

    public static Notification buildDownloadCompletedNotification(Context context, int smallIcon,
            String channelId, PendingIntent contentIntent, String message) {
        return builder(context, smallIcon, channelId, contentIntent, message, "Download completed").build();
    }

    public static Notification buildDownloadFailedNotification(Context context, int smallIcon,
            String channelId, PendingIntent contentIntent, String message) {
        return builder(context, smallIcon, channelId, contentIntent, message, "Download failed").build();
    }

    private static NotificationCompat.Builder builder(Context context, int smallIcon, String channelId,
            PendingIntent contentIntent, String message, String title) {
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent);
    }
}
