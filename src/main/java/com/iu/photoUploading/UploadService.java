/*
 * Runs one photo upload at a time from a queue kept in preferences under "PhotoObject", with
 * entries joined by ",,". Each start parses the first entry as a Photo via Gson and launches an
 * UploadTask. The task is kept in the static task field so UploadReceiver can cancel it.
 */
package com.iu.photoUploading;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.iu.model.Photo;
import com.iu.utils.Functions;
import com.iu.utils.SecurePreferences;

public class UploadService extends Service {
	
	Photo uploadObject;
	public static UploadTask task;
	SecurePreferences pref;
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate() {
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		
		pref=Functions.getPreferences(getApplicationContext());
		Gson gson=new Gson();

		
		if(pref.getString("PhotoObject")!=null&&pref.getString("PhotoObject").length()>0){
			// Only the head entry is read here. UploadTask or UploadReceiver trims the queue later
			// and then starts this service again.
			uploadObject=gson.fromJson(pref.getString("PhotoObject").split(",,")[0].trim(), Photo.class);
			Log.i("Upload object",uploadObject.toString());
			
			task=new UploadTask(this,uploadObject);
			
			task.execute();
		}
		return START_STICKY;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		
	    Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
	    restartServiceIntent.setPackage(getPackageName());
	    // When the app is removed from recents, an alarm restarts this service one second later.
	    // The queue is not trimmed here, so the interrupted photo is uploaded again from the
	    // start.
	    PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
	    AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	    alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() +  1000, restartServicePendingIntent);	    
	    
	    if(task!=null){
	    	try {
				
				task.mNotificationHelper.completed();
				task.mNotificationHelper.getTimer().cancel();
				task.cancel(true);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
	    }
	    
	    super.onTaskRemoved(rootIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
