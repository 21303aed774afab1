/*
 * Uploads one queued video file to its upload URL as a multipart POST in the background, reporting
 * progress through an UploadNotification. When the server replies with success "yes", it registers
 * the file through a JSON call, then posts the video's form values with the returned id. Every
 * outcome ends in MoreVideosUpload, which advances a queue kept in preferences under
 * "VideoObject", "Count" and "TotalCount", and then restarts or stops UploadService.
 */
package com.iu.videoUploading;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Video;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.iu.utils.SecurePreferences;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<String, Integer, String> {
	
	Context context;
	Video uploadObject;
	/**
	 * uploadedSize and lenghtOfFile are written by uploadVideo during the file loop and read by
	 * onProgressUpdate for the notification text.
	 */
	long uploadedSize=0;
	int lenghtOfFile;
	SecurePreferences pref;
	UploadNotification mNotificationHelper;
	public UploadTask(Context con,Video upload){
		this.context=con;
		this.uploadObject=upload;
		pref = Functions.getPreferences(con);
		mNotificationHelper=new UploadNotification(con);
	}


	@Override
	protected void onPreExecute() {
		mNotificationHelper.createNotification(uploadObject.getTitle());
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		String serverResponse="";
		try {
			// uploadVideo catches its own network errors, so this catch only sees failures before
			// its try block, such as building the File. Then "" is returned, parsing it in
			// onPostExecute throws and is caught, and the queue is not advanced a second time.
			serverResponse = uploadVideo(uploadObject);
		} catch (Exception e) {
			e.printStackTrace();
			MoreVideosUpload();
		}
		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
		// With the defaults Count 1 and TotalCount 0 the label reads "1/0 videos"; with Count 2
		// and TotalCount 5 it reads "2/5 videos".
		int totalCount=pref.getInt("TotalCount", 0);
		int count=pref.getInt("Count", 1);;
		 
		
		if(values[0]>0){
			String str=count+"/"+totalCount+" videos";
			mNotificationHelper.progressUpdate(values[0],uploadedSize,lenghtOfFile,str);
		}
	}

	@Override
	protected void onPostExecute(String s) {
		
		Log.i("Video Upload", s + "");
		try {
			JSONObject json = new JSONObject(s);
			// Only "yes", in any case, counts as success; the {"success":"no"} fallback from
			// uploadVideo takes the else branch and moves the queue on.
			if(json.optString("success").equalsIgnoreCase("yes")){
				HashMap<String,String> params=new HashMap<String, String>();
				params.put("insertVideo","yes");
				params.put("file_name",json.optString("file_name"));
				params.put("title",new File(uploadObject.getUri()).getName());
								
					    		        					
					    		        // THREAD_POOL_EXECUTOR runs this call in parallel instead
					    		        // of on AsyncTask's default serial executor.
					    		        new JSONClient(context, insertVideo,"Post",params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Config.staticUploadURL);

			} else {
				MoreVideosUpload();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	
	}
	
	/**
	 * Reads "videoid" from the insert reply (optString gives "" if absent), stores it on the Video
	 * and starts the form post; a reply that is not JSON skips the form post and advances the
	 * queue.
	 */
	GetJSONListener insertVideo=new GetJSONListener()
    {
		@Override
		public void onRemoteCallComplete(String jsonFromNet) {
			Log.i("insertVideo", jsonFromNet+"");
		try{
			JSONObject json=new JSONObject(jsonFromNet);
			uploadObject.setId(json.optString("videoid"));
			new UploadformResponse(uploadObject,context).execute();
		}catch(Exception ex){
			ex.printStackTrace();
			MoreVideosUpload();
		} 
		    
		}
    };
	
	
	
	
	
	
	
	/**
	 * Stops the notification timer, then removes the head of the queue and increments Count. If
	 * entries remain, the service is started again for the next one; otherwise the counters are
	 * reset and the service is stopped. With no stored queue, only the notification changes.
	 */
	private void MoreVideosUpload(){
		
		if(mNotificationHelper.getTimer()!=null)
		mNotificationHelper.getTimer().cancel();
		mNotificationHelper.completed();
		
		 	String videoString=pref.getString("VideoObject");
			int count=pref.getInt("Count", 1);;
			String strArray[];
			String vidStr="";
			if (videoString != null && videoString.length()>0) {
			    strArray=videoString.split(",,");
				// Entries in "VideoObject" are joined by ",,". The loop stops at 1, so the first
				// entry (the one just handled) is dropped and the rest are rejoined in their
				// original order. For example, "a,,b,,c" becomes "b,,c".
				for (int i = strArray.length-1; i >=1; i--) {
					if(vidStr.length()>0)
					vidStr=strArray[i]+",,"+vidStr;
					else
					vidStr=strArray[i];	
					Log.i("videoString ", vidStr+ "");
				}
				vidStr=vidStr.trim();
				pref.put("VideoObject", vidStr);
				// Count is incremented even when the queue has just emptied; the else branch below
				// resets it to 1.
				pref.putInt("Count",count+1);
				if(vidStr.length()>0)
				{
				   context.startService(new Intent(context,UploadService.class));
				} else {
					
						
				    	pref.putInt("Count",1);
				    	pref.putInt("TotalCount",0);
				    	pref.put("VideoObject",null);
				        context.stopService(new Intent(context,UploadService.class)); 
				    
				}
					
					
			}
	}
		
	
	
	/**
	 * Builds the multipart body by hand. The written order is metadata header, file_name part,
	 * metadata header again, file header, file bytes, then the tail, and the total must be known
	 * before connecting.
	 */
	private String uploadVideo(Video upload) {
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "---------------------------boundary";
		// boundary is 35 characters, so tail is 2+2+35+2+2 = 43 characters.
		String tail = lineEnd + twoHyphens + boundary + twoHyphens + lineEnd;
		String metadataPart = "";
		String fileHeader1 = "";
		StringBuilder serverResponseMessage = new StringBuilder();
		int progress = 0;
		mNotificationHelper.updateNotification();
		
		// setFollowRedirects is static and applies to every HttpURLConnection in the process.
		HttpURLConnection.setFollowRedirects(false);
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		File mCurrentFile;
		mCurrentFile = new File(upload.getUri());
		

		try {
			 
			lenghtOfFile=(int) mCurrentFile.length();
			
			String filename = mCurrentFile.getName();
			fileHeader1 = "-----------------------------boundary\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\""
					+ filename + "\"\r\nContent-Transfer-Encoding: binary\r\n";
			metadataPart = "-----------------------------boundary\r\nContent-Disposition: form-data; name=\"file_name\"\r\n\r\n"
					+ Functions.getRandomString() + "\r\n";
			conn = (HttpURLConnection) new URL(upload.getFileUploadUrl())
					.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			conn.setDoOutput(true);

			String metadataHeader = "--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"metadata\"\r\n\r\n\r\n";

			// For a 1000-byte file this is 1043, which also becomes the Content-length header
			// value. The two header strings are then added, and writeBytes writes one byte per
			// character, so character counts equal byte counts.
			long length = mCurrentFile.length() + tail.length();

			String fileHeader2 = "Content-length: " + length + "\r\n";
			String fileHeader = fileHeader1 + fileHeader2 + "\r\n";
			String stringData = metadataHeader + fileHeader;

			String metadata = metadataHeader + metadataPart;

			length = stringData.length() + length;
			length = metadata.length() + length;

			// In fixed-length mode the bytes written must add up to exactly this value.
			conn.setFixedLengthStreamingMode((int) length);
			conn.connect();
			dos = new DataOutputStream(conn.getOutputStream());
			

			// The file_name part goes first, then the file part header followed by the file contents
			dos.writeBytes(metadata);
			dos.writeBytes(stringData);
			dos.flush();

		

			byte b[] = new byte[1024];
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(mCurrentFile));
			int currentPos = 0;

			while (true) {
				int len = in.read(b);
				if (len == -1)
					break;

				// A cancelled task stops reading the file and goes straight on to writing the
				// tail.
				if(isCancelled())
				{
					break;
				}
				
				if (len > 0) {

					dos.write(b, 0, len);
					dos.flush();
					currentPos = currentPos + len;
					uploadedSize=currentPos;
					 
					// 512 of 2048 bytes sent gives (512/2048f)*100 = 25.
					progress = (int) ((currentPos / (float) lenghtOfFile) * 100);
					 					
				    onProgressUpdate(progress);
				}
			}

			dos.writeBytes(tail);
			in.close();

			dos.flush();
			dos.close();

			 
			// Each response line is kept with a trailing "\n"; the whole text is parsed as JSON in
			// onPostExecute.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));

			String line = null;
			while ((line = reader.readLine()) != null) {

				serverResponseMessage.append(line + "\n");
				
			}
			reader.close();

		} catch (Exception ex) {
			System.out.println("Exception in uploading " + ex.getMessage());
			// Answered as a failed reply, so onPostExecute moves the queue on.
			return "{\"success\":\"no\"}";
		} finally {
			// The connection is released on both the success and the fallback path.
			if (conn != null)
				conn.disconnect();
		}
		return serverResponseMessage.toString();

	}
	
	/**
	 * Joins pairs as URL-encoded form data, for example (a,"x y") and (b,"1") become "a=x+y&b=1",
	 * since URLEncoder turns spaces into "+".
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
	    StringBuilder result = new StringBuilder();
	    boolean first = true;

	    for (NameValuePair pair : params)
	    {
	        if (first)
	            first = false;
	        else
	            result.append("&");

	        result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	    }
	    return result.toString();
	}
	
/**
 * Inner task that posts the video's form values after the insert call; it uses the outer context
 * and MoreVideosUpload.
 */
class UploadformResponse extends AsyncTask<Void,Integer,String>{
	HashMap<String,String>UploadValues;
	String videoId;
	Video upload;
	Context cxt; 
	public UploadformResponse(Video upload,Context cxt) {
		this.upload=upload;
		// Every entry of the Video's map is sent, and "videoid" is appended after them.
		UploadValues=this.upload.map;
		videoId=this.upload.getId();
		this.cxt=cxt;
	}
	@Override
	protected String doInBackground(Void... args) {
		
		StringBuffer sb = new StringBuffer();
		try{

            // Create URL
            URL endpoint = new URL(Config.updateVideoURL);
            HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
            // The read timeout is 10 s and the connect timeout 15 s.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            
            
         // Create the data
            Iterator it = UploadValues.entrySet().iterator();
            List<NameValuePair> params = new ArrayList<NameValuePair>(UploadValues.size());
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry)it.next();
                String key = (String) pairs.getKey();
                String value = (String) pairs.getValue();
                params.add(new BasicNameValuePair(key, value));
               
            }
            params.add(new BasicNameValuePair("videoid", videoId));
            
            // Send the request
            OutputStream OS = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
            writer.write(getQuery(params));
            writer.flush();
            writer.close();
            OS.close();
            
            connection.connect();

         // Get response
            int responseCode = connection.getResponseCode();
            System.out.println("Response Code : " + responseCode);
            
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            String inputLine;
           

            while ((inputLine = in.readLine()) != null) {
                sb.append(inputLine);
            }
            in.close();
           
        } catch(IOException e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
		
		
		
		
		// On an IO failure this returns whatever was read so far, possibly "".
		return sb.toString();
	}
	
	
	@Override
	protected void onPostExecute(String s) {
		 
		try {
			JSONObject json = new JSONObject(s);
			
			// Only a status of "failure" is logged; any other or missing status shows the success
			// toast.
			if(json.optString("status").equalsIgnoreCase("failure")){
				Log.i("message", json.optString("msg"));
			} else {
				Functions.Toast(context, "File upload successfully");
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// Sits outside the try, so the queue advances after success, failure or an unparsable
		// reply.
		MoreVideosUpload();
	}
	
}

 
	
}
