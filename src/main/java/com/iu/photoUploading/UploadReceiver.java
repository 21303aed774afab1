/*
 * Handles the notification's Cancel broadcast. It stops the running upload through the static
 * UploadService.task, then removes the head of the photo queue stored in preferences. If entries
 * remain it restarts UploadService for the next one; otherwise it resets the counters and stops
 * the service.
 */
package com.iu.photoUploading;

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
		pref=Functions.getPreferences(context);

		if(intent.getAction().equals("Cancel"))
		{
			Log.i("call", "onReceive");
			// Any failure here, such as no task having been started yet, is only logged, so the
			// queue is still advanced below.
			try {
				UploadService.task.mNotificationHelper.getnotificationManager().cancel(UploadNotification.NOTIFICATION_ID);
				UploadService.task.mNotificationHelper.completed();
				UploadService.task.mNotificationHelper.getTimer().cancel();
				UploadService.task.cancel(true);

			} catch (Exception e) {
				e.printStackTrace();
			}
			String photoString = pref.getString("PhotoObject");
			int count =	pref.getInt("Count", 1);

			if(photoString != null && photoString.length() > 0){
				Log.i("photo object ",photoString);


				// Entries are joined by ",,". For example, "A,,B,,C" is rebuilt below as "B,,C",
				// and a single entry leaves an empty string.
				String[] photo = photoString.split(",,");
				photoString = "";

				// Drop the first queued photo (the one being uploaded) and rebuild the remaining list
				for (int i = photo.length-1; i>=1; i--) {
					if(photoString.length() > 0){
						photoString = photo[i]+",,"+photoString;
					}else{
						photoString = photo[i];
					}

					Log.i("photoString ",photoString);

				}

				photoString = photoString.trim();
				pref.put("PhotoObject", photoString);
				pref.putInt("Count",count + 1);

				if(photoString.length() > 0){

					context.startService(new Intent(context,UploadService.class));
				}else{

					Log.i("photo object ","post");
					pref.putInt("Count",1);
					pref.putInt("TotalCount",0);
					pref.put("PhotoObject", null);
					context.stopService(new Intent(context,UploadService.class));
				}

			}


		}

	}

}
