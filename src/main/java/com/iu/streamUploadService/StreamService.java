/*
 * Posts the details of a recorded stream to the StartStream endpoint and shows the outcome to the
 * user as a toast. onStartCommand copies six string extras from the start intent into fields,
 * builds form parameters from them, and starts a JSONClient on the thread pool with
 * LiveStreamRequest as its callback. That callback reads the reply, posts a DisplayToast to the
 * handler and then stops the service.
 */
package com.iu.streamUploadService;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.utils.Config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the upload details from the start intent and posts them as a parameter map to StartStream. Returning
 * START_NOT_STICKY means the system will not restart the service with a null intent after it is
 * killed.
 */
public class StreamService extends Service {

    String TAG = "StreamService";
    String titleStr;
    String descriptionStr;
    String wowzaFileDirectory;
    String fileUploadUrl;
    String userIdStr;
    String VideoFileStr;
    /**
     * Created when the service object is built on the main thread, so the toasts posted through it
     * run on that thread, whichever thread delivers the JSON reply.
     */
    Handler handler = new Handler();




    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service Started");

        // The start intent must carry an extras bundle; a key missing from it gives null, which
        // goes into the parameter map unchanged.
        titleStr = intent.getExtras().getString("title");
        descriptionStr = intent.getExtras().getString("description");
        wowzaFileDirectory = intent.getExtras().getString("directory");
        fileUploadUrl = intent.getExtras().getString("url");
        userIdStr =  intent.getExtras().getString("id");
        VideoFileStr = intent.getExtras().getString("file");

        Map<String, String> params = new HashMap<>();
        // The server receives the name with ".mp4" added, so a "file" extra of "abc" is sent as
        // "abc.mp4".
        params.put("video_file", VideoFileStr + ".mp4");
        params.put("file_directory", wowzaFileDirectory);
        params.put("upload_url", fileUploadUrl);
        params.put("userid", userIdStr);
        params.put("description", descriptionStr);
        params.put("title", titleStr);

        Log.d(TAG, "Parameters are " + params.toString());
        new JSONClient(this, LiveStreamRequest, "Post", params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.StartStream);

        return Service.START_NOT_STICKY;
    }

    /**
     * Returning null makes the service start-only; it cannot be bound.
     */
    public IBinder onBind(Intent intent)
    {
        return null;
    }


    GetJSONListener LiveStreamRequest = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String result) {
            Log.i(TAG, "" + result);
            try {
                JSONObject json = new JSONObject(result);
                // A non-empty videoid marks success; optString gives "" for an absent key, so a
                // reply without videoid shows the err text instead, which is empty if err is
                // absent too.
                if(!json.optString("videoid").equals("")) {
                    handler.post(new DisplayToast("Video Uploaded"));
                }
                else {
                    handler.post(new DisplayToast(
                            json.optString("err")));
                }
            } catch (Exception e) {
                // Reached when the reply is not text that parses as a JSON object.
                handler.post(new DisplayToast("error occurred"));
                System.out.println("Registeration Check " + e.getMessage());
            }
            // Runs after every outcome, so the service ends once the single reply has been
            // handled.
            stopSelf();
        }
    };



    private class DisplayToast implements Runnable {
        String message = "";
        public DisplayToast(String str){
            message = str;
        }
        public void run(){
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
