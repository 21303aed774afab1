// Stand-in for ExoPlayer 2.9's NotificationUtil.
package com.google.android.exoplayer2.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationUtil {

    private NotificationUtil() {
    }

    /** Posts the notification under the id, or cancels the id when it is null. */
    public static void setNotification(Context context, int id, Notification notification) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification != null) {
            notificationManager.notify(id, notification);
        } else {
            notificationManager.cancel(id);
        }
    }
}
