/*
 * Handles the notification's "Cancel" broadcast. It stops the running UploadTask and its
 * notification, then drops the head entry from the queue string in preferences. Finally it
 * restarts UploadService for the next entry, or resets the queue counters and stops the service
 * when none remain.
 */
package com.iu.videoUploading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.iu.utils.Functions;
import com.iu.utils.SecurePreferences;

public class UploadReceiver extends BroadcastReceiver {

	SecurePreferences pref;

	@Override
	public void onReceive(Context context, Intent intent) {

		pref = Functions.getPreferences(context);

		if (intent.getAction().equals("Cancel")) {
			// Any exception is swallowed, for example when UploadService.task is null, so the
			// queue is still advanced below.
			try {
				Log.i("call", "onReceive");
				UploadService.task.mNotificationHelper.getnotificationManager().cancel(UploadNotification.NOTIFICATION_ID);
				UploadService.task.mNotificationHelper.completed();
				UploadService.task.mNotificationHelper.getTimer().cancel();
				UploadService.task.cancel(true);
			} catch (Exception ex) {
			}

			String objectList = pref.getString("VideoObject");
			int count = pref.getInt("Count", 1);

			if (objectList != null && objectList.length() > 0) {
				Log.i("video object ", objectList);
				// The queue holds JSON entries joined by ",,". The loop rebuilds it without
				// element 0, the one UploadService uploads. For "a,,b,,c" the result is "b,,c".
				String array[] = objectList.split(",,");
				String videoString = "";
				for (int i = array.length - 1; i >= 1; i--) {
					if (videoString.length() > 0) {
						videoString = array[i] + ",," + videoString;
					} else {
						videoString = array[i];
					}
					Log.i("videoString ", videoString);
				}

				videoString = videoString.trim();
				pref.put("VideoObject", videoString);
				// Count starts at 1 and grows by one for each cancelled entry; it is reset below
				// when the queue empties.
				pref.putInt("Count", count + 1);

				// With a single entry "a", the loop never runs and videoString stays empty, so
				// this takes the reset branch.
				if (videoString.length() > 0) {
					context.startService(new Intent(context, UploadService.class));
				} else {
					Log.i("video object ", "post");
					pref.putInt("Count", 1);
					pref.putInt("TotalCount", 0);
					pref.put("VideoObject", null);

					context.stopService(new Intent(context, UploadService.class));

				}
			}
		}
	}
}
