/*
 * Uploads the head of the video queue. onStartCommand parses the first ",,"-separated JSON entry
 * of "VideoObject" into a Video with Gson and applies the stored FileUploadUrl. When no URL is
 * stored, it fetches the config, and configResponse fills in the URL before starting the
 * UploadTask. The task is kept in a static field so UploadReceiver can cancel it. onTaskRemoved
 * schedules a restart one second later and stops the current task.
 */
package com.iu.videoUploading;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Video;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.iu.utils.SecurePreferences;

import org.json.JSONObject;

public class UploadService extends Service {

	SecurePreferences pref;
	Video uploadObject;
	public static UploadTask task;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate() {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		pref = Functions.getPreferences(getApplicationContext());
		Gson gson = new Gson();
		if (pref.getString("VideoObject") != null && pref.getString("VideoObject").length() > 0) {
			// Only element 0 is uploaded; UploadReceiver removes it from the queue on cancel.
			uploadObject = gson.fromJson(pref.getString("VideoObject").split(",,")[0].trim(), Video.class);
			Log.i("Upload object", uploadObject.toString());
			uploadObject.setFileUploadUrl(pref.getString("FileUploadUrl", ""));
			// The empty-string default marks "no stored URL" and triggers the config request.
			if (uploadObject.getFileUploadUrl().isEmpty()) {
				JSONClient client = new JSONClient(getApplicationContext(), configResponse, "Get", null);
				client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getConfigURL);
			} else {
				task = new UploadTask(UploadService.this, uploadObject);
				task.execute();
			}
		}
		// START_STICKY lets the system recreate the service after it is killed; this method never
		// reads the intent, which may then be null.
		return START_STICKY;

	}

	GetJSONListener configResponse = new GetJSONListener() {

		@Override
		public void onRemoteCallComplete(String jsonFromNet) {

			Log.i("configResponse", "" + jsonFromNet);
			try {
				JSONObject resJson = new JSONObject(jsonFromNet);
				// On a non-success status no task starts, and the service keeps running idle.
				if (resJson.optString("status").equalsIgnoreCase("success")) {
					JSONObject data = resJson.optJSONObject("data");
					uploadObject.setFileUploadUrl(data.optString("file_upload_url"));
					task = new UploadTask(UploadService.this, uploadObject);
					task.execute();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Intent restartService = new Intent(getApplicationContext(), getClass());
		restartService.setPackage(getPackageName());
		PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);

		AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device. When the alarm fires, onStartCommand re-reads
		// the queue and uploads the same head entry again.
		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);

		// task is null if no upload has been started since the class loaded.
		if (task != null) {
			task.mNotificationHelper.completed();
			task.mNotificationHelper.getTimer().cancel();
			task.cancel(true);
		}
		super.onTaskRemoved(rootIntent);
	}

}
