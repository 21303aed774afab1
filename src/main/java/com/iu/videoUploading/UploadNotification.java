/*
 * Shows an ongoing upload notification whose Cancel action broadcasts "Cancel" to UploadReceiver.
 * Call createNotification first, since it sets the manager and builder the other methods use.
 * updateNotification then starts a 500 ms timer that repaints from the values progressUpdate
 * stores. Those fields are written by the caller's thread and read on the timer thread. completed
 * stops the timer and removes the notification.
 */
package com.iu.videoUploading;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.wang.avi.R;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class UploadNotification implements GetTimer, GetNotificationManager {

	private Context mContext;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	RemoteViews view;
	PendingIntent pendingIntentCancel;
	/**
	 * Every notify and cancel call here and in UploadReceiver uses this id; nothing in this class
	 * assigns it.
	 */
	public static int NOTIFICATION_ID;

	int percent = 0;
	Timer timer;

	public UploadNotification(Context ctx) {
		mContext = ctx;
	}

	public void createNotification(String title) {

		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intentCancel = new Intent(mContext, UploadReceiver.class);
		intentCancel.setAction("Cancel");
		// With request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse a single PendingIntent
		// rather than creating new ones.
		pendingIntentCancel = PendingIntent.getBroadcast(mContext, 0, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);

		// The indeterminate bar (true) stays until the timer paints a real percentage.
		builder = new NotificationCompat.Builder(mContext).setSmallIcon(android.R.drawable.stat_sys_upload)
				.setWhen(System.currentTimeMillis())
				.setTicker(mContext.getString(R.string.app_name)).setContentTitle(title).setProgress(100, 0, true)
				.setContentText("Uploading...").addAction(android.R.drawable.ic_menu_close_clear_cancel, "Cancel", pendingIntentCancel);

		Notification notification = builder.build();
		// The ongoing and no-clear flags block swipe dismissal, leaving the Cancel action or
		// completed() as the ways to remove it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		mNotificationManager.notify(NOTIFICATION_ID, notification);

	}

	public void updateNotification() {

		timer = new Timer();
		// The first repaint runs immediately, then every 500 ms until completed() or a caller
		// cancels the timer.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// While percent is still 0, nothing is repainted, so the indeterminate bar from
				// createNotification stays.
				if (percent > 0) {
					builder.setContentText(concate_Size);
					builder.setContentInfo(content_info);

					builder.setProgress(100, percent, false);
					Notification notification = builder.build();
					notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
					mNotificationManager.notify(NOTIFICATION_ID, notification);

				}

			}
		}, 0, 500);

	}

	/**
	 * Only stores the values; the next timer tick shows them, so frequent calls cost no extra
	 * notify calls.
	 */
	public void progressUpdate(int percentage, long uploadedsize, int totalsize, String content) {
		concate_Size = formatSize(uploadedsize) + " / " + formatSize(totalsize);
		percent = percentage;
		content_info = content;
	}

	public void completed() {
		if (timer != null)
			timer.cancel();
		// mNotificationManager is set only in createNotification, so this needs that call first.
		mNotificationManager.cancel(NOTIFICATION_ID);

	}

	public static double BASE = 1024;
	public static double KB = BASE;
	public static double MB = KB * BASE;
	public static double GB = MB * BASE;
	String concate_Size, content_info;
	public static DecimalFormat df = new DecimalFormat("#.00");

	/**
	 * Picks the largest unit the value reaches. For example, 1536 is at least KB, giving 1536 /
	 * 1024 = "1.50 KB", while 512 gives "512 bytes".
	 */
	public static String formatSize(double val) {
		if (val >= GB) {
			return df.format(val / GB) + " GB";
		} else if (val >= MB) {
			return df.format(val / MB) + " MB";
		} else if (val >= KB) {
			return df.format(val / KB) + " KB";
		} else {
			return (int) val + " bytes";
		}
	}

	@Override
	public NotificationManager getnotificationManager() {
		return mNotificationManager;
	}

	@Override
	public Timer getTimer() {
		return timer;
	}
}
