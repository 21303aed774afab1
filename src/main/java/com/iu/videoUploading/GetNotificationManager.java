/*
 * Interface that hands out the NotificationManager an implementer holds.
 */
package com.iu.videoUploading;

import android.app.NotificationManager;

public interface GetNotificationManager {
	public NotificationManager getnotificationManager();
}
