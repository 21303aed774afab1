/*
 * Shows an ongoing upload progress notification whose Cancel action is broadcast to
 * UploadReceiver. createNotification must run first, because it sets the manager and builder that
 * the refresh timer and completed() use. progressUpdate only stores the latest figures. The timer
 * started by updateNotification repaints from them every 500 ms, so these fields are written by
 * the caller and read on the timer thread. completed() stops the timer and removes the
 * notification.
 */
package com.iu.photoUploading;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.iu.videoUploading.GetNotificationManager;
import com.iu.videoUploading.GetTimer;
import com.wang.avi.R;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class UploadNotification  implements GetTimer,GetNotificationManager {
	
	
	private NotificationManager mNotificationManager;
	/**
	 * One ID serves both the notification and the cancel PendingIntent's request code, and
	 * UploadReceiver cancels by this same value.
	 */
	public static int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	
    RemoteViews view;
	private Context mContext;
	Timer timer;
	int percent=0;
	String content_info;
	String concate_Size;
	PendingIntent pendingIntentCancel ;
	public UploadNotification(Context ctx){

		this.mContext=ctx;	
			
	}

	public void createNotification(String title) {
		// Cancel action is delivered to UploadReceiver

		mNotificationManager=(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent cancelIntent = new Intent(mContext, UploadReceiver.class);
		cancelIntent.setAction("Cancel");
		// FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this request code and replaces
		// its extras instead of making a second one.
		pendingIntentCancel = PendingIntent.getBroadcast(mContext, NOTIFICATION_ID, cancelIntent,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		builder = new NotificationCompat.Builder(mContext).setSmallIcon(android.R.drawable.stat_sys_upload)
				.setWhen(System.currentTimeMillis())
				.setTicker(mContext.getString(R.string.app_name))
				.setContentTitle(title).setProgress(100, 0, true)
				.setContentText("Uploading...")
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Cancel", pendingIntentCancel);
		
	    
		Notification notificationMeta = builder.build();
		// These flags stop the user from swiping the notification away, so only the Cancel action
		// or completed() removes it.
		notificationMeta.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(NOTIFICATION_ID, notificationMeta);
		
		
	}
	
	public void updateNotification() {
		
		timer=new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				
				// Until the first progress figure arrives, the indeterminate bar set in
				// createNotification stays visible.
				if(percent>0){
					builder.setContentText(concate_Size);
					builder.setContentInfo(content_info);
					builder.setProgress(100, percent, false);
					
					Notification notificationMeta = builder.build();
					notificationMeta.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
					mNotificationManager.notify(NOTIFICATION_ID, notificationMeta);


				}

			}
		}, 0,500);


	}

	/**
	 * Both sizes go through formatSize, so 1536 of 2048 bytes shows as "1.50 KB / 2.00 KB".
	 */
	public void progressUpdate(int percentageComplete,long uploadedSize,int lenghtOfFile,String count) {

		concate_Size=formatSize(uploadedSize)+" / "+formatSize(lenghtOfFile);
		percent=percentageComplete;
		content_info=count;

	}

	public void completed() {
		if (timer != null)
			timer.cancel();
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
	

	public static double BASE = 1024;
	public static double KB = BASE;
	public static double MB = KB*BASE;
	public static double GB = MB*BASE;
	public static DecimalFormat df=new DecimalFormat("#.00");

	/**
	 * Picks the largest binary unit the size reaches. For example, 1536 reaches KB and gives "1.50
	 * KB", while 500 stays "500 bytes" with no decimals.
	 */
	public static String formatSize(double size)
	{
		if(size>=GB){
			return df.format(size/GB)+" GB";
		} else if(size>=MB){
			return df.format(size/MB)+" MB";
		} else if(size>=KB){
			return df.format(size/KB)+" KB";
		} else{
			return (int)size+" bytes";
		}
	}
	@Override
	public NotificationManager getnotificationManager() {
		return mNotificationManager;
	}
	/**
	 * Returns null until updateNotification has run.
	 */
	@Override
	public Timer getTimer() {
		return timer;
	}
}
