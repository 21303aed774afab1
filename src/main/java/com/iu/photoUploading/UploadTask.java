/*
 * Uploads one Photo and then advances the shared queue. onPreExecute shows the notification, and
 * doInBackground posts the file as multipart form data. onPostExecute reads the photo_id from a
 * success reply and hands it to UploadformResponse, which posts the text fields again with that
 * id. However the upload ends, MorePhotosUpload drops the queue head, bumps the Count preference,
 * and either restarts UploadService or resets the queue. uploadedSize and lenghtOfFile are written
 * during the upload and passed to the notification as progress.
 */
package com.iu.photoUploading;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.iu.model.Photo;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<String, Integer, String> {

	Photo uploadObject;
	UploadNotification mNotificationHelper;
	SecurePreferences pref;
	/**
	 * Set by uploadPhoto before any bytes go out; progress percentages divide by this size.
	 */
	int lenghtOfFile;
	long uploadedSize = 0;
	Context context;
	public UploadTask(Context ctx,Photo _uploadObj) {
		
		context=ctx;
		uploadObject=_uploadObj;
		pref=Functions.getPreferences(ctx);
		mNotificationHelper=new UploadNotification(context);
		

	}

	@Override
	protected void onPreExecute() {

		mNotificationHelper.createNotification(uploadObject.getTitle());
	}

	@Override
	protected String doInBackground(String... params) {

		String response = "";
		try
		{

			response = uploadPhoto(uploadObject);

		}catch(Exception e)
		{
			e.printStackTrace();
			// Only reached if uploadPhoto throws outside its own catch. Ordinary upload failures
			// come back as a failure reply instead.
			MorePhotosUpload();

		}

		return response;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		// Count and TotalCount come from preferences. For example, 2 and 5 give "2/5 photos" in
		// the notification's info field.
		int totalcount=pref.getInt("TotalCount", 0);
		int count=pref.getInt("Count",1);

		// Zero is skipped so the indeterminate bar stays until some bytes have been sent.
		if(values[0] > 0)
		{
			String count_total = count + "/" + totalcount +" photos";
			mNotificationHelper.progressUpdate(values[0],uploadedSize,lenghtOfFile,count_total);
		}


	}

	@Override
	protected void onPostExecute(String result) {
		Log.i("usm_PhotoUpload", ""+result);
		try{
			JSONObject json=new JSONObject(result);
			// A reply that is not valid JSON throws and is caught below without advancing the
			// queue.
			if(json.optString("status").equalsIgnoreCase("success"))
			{
				// In a success reply the id sits at data[0].photo.photo_id.
				JSONArray js_array=json.getJSONArray("data");
				JSONObject js_obj=js_array.getJSONObject(0);
				js_obj=js_obj.getJSONObject("photo");

				String photo_id=js_obj.optString("photo_id");
				uploadObject.setId(photo_id);

				// UploadformResponse advances the queue after its own request finishes, so nothing
				// more happens here.
				new UploadformResponse(uploadObject,context).execute();

			}
			else
			{
				MorePhotosUpload();
			}

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same queue trimming as UploadReceiver. For example, "A,,B" becomes "B", Count goes
	 * from 1 to 2, and the service starts again for B. When nothing is left, the counters return
	 * to 1 and 0 and the service stops.
	 */
	private void MorePhotosUpload() {

		
		// completed() also cancels the timer; calling Timer.cancel twice has no further effect.
		if(mNotificationHelper.getTimer()!=null){
			mNotificationHelper.getTimer().cancel();
		}
		
		mNotificationHelper.completed();
		
		String photoObject = pref.getString("PhotoObject");
		int count =	pref.getInt("Count", 1);


		if(photoObject != null && photoObject.length() > 0){
			String[] photo = photoObject.split(",,");
			photoObject = "";

			// Drop the first queued photo (the one just uploaded) and rebuild the remaining list
			for (int i = photo.length-1; i>=1; i--) {
				if(photoObject.length() > 0){
					photoObject = photo[i]+",,"+photoObject;
				}else{
					photoObject = photo[i];
				}

				Log.i("photoString ",photoObject);

			}

			photoObject = photoObject.trim();
			pref.put("PhotoObject", photoObject);
			pref.putInt("Count",count + 1);

			if(photoObject.length() > 0){
				context.startService(new Intent(context,UploadService.class));
			}else{

				pref.putInt("Count",1);
				pref.putInt("TotalCount",0);
				pref.put("PhotoObject", null);
				context.stopService(new Intent(context,UploadService.class));

			}
		}

	}
	
	private String uploadPhoto (Photo photo)
	{

		StringBuilder response = new StringBuilder("");

		// Starts the 500 ms refresh timer before any bytes are sent.
		mNotificationHelper.updateNotification();

		// This is a static setting, so it turns off redirect following for every HttpURLConnection
		// created later in the process.
		HttpURLConnection.setFollowRedirects(false);
		HttpURLConnection connection = null;

		File file = new File(photo.getFileDirectory());
		lenghtOfFile=(int) file.length();
		String fileName = file.getName();
		BufferedInputStream bis=null;

		try
		{

			URL url = new URL(Config.uploadPhotoURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			String rn = "\r\n";
			String boundary = "---------------------------boundary";
			String dd = "--";

			// The closing delimiter is CRLF, "--", the boundary, "--" and CRLF, written after the
			// file bytes.
			String footer = rn + dd + boundary + dd + rn;
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.setDoOutput(true);

			// This metadata part has an empty body and is prefixed to each text part and to the
			// file part, so it appears five times in the request body.
			String metaData = dd + boundary + rn;
			metaData += "Content-Disposition: form-data; name=\"metadata\"" + rn;
			metaData += rn;
			metaData += "" + rn;

			String photoString=dd + boundary  + rn;
			photoString += "Content-Disposition: form-data; name=\"photo_file\"; filename=\""+fileName+"\"" + rn;
			photoString += "Content-Transfer-Encoding: binary"+rn;

			String title=dd + boundary + rn;
			title += "Content-Disposition: form-data; name=\"photo_title\"" + rn;

			title +=rn+ photo.getTitle()+rn;

			String description=dd + boundary + rn;
			description += "Content-Disposition: form-data; name=\"photo_description\"" + rn;
			description +=rn+ photo.getDescription()+rn;

			String tag=dd + boundary + rn;
			tag += "Content-Disposition: form-data; name=\"photo_tags\"" + rn;
			tag +=rn+ photo.getTags()+rn;

			String collection_id=dd + boundary + rn;
			collection_id += "Content-Disposition: form-data; name=\"collection_id\"" + rn;
			collection_id +=rn+ photo.getCollectionId()+rn;

			// Counts the file bytes plus the footer that follow the part header. It is both the
			// value of the part's Content-length line and the tail of contentLength.
			long photoLength = footer.length()+file.length();
			String photoLengthString = "Content-length: " + photoLength + ""+rn;
			photoString += photoLengthString + rn;
			String headerString = metaData+(photoString);

			String meta = metaData+title;
			String meta1 = metaData+description;
			String meta2 = metaData+tag;
			String meta3 = metaData+collection_id;

			// Must equal the bytes written below exactly, because fixed-length streaming mode
			// rejects any mismatch; the text parts go out as UTF-8, the header with writeBytes.
			int contentLength = (int) (headerString.length()+meta.getBytes("UTF-8").length+meta1.getBytes("UTF-8").length+meta2.getBytes("UTF-8").length+meta3.getBytes("UTF-8").length+photoLength);

			// Streams the body without buffering it all in memory, which requires the total to be
			// known before connecting.
			connection.setFixedLengthStreamingMode(contentLength);
			connection.connect();

			DataOutputStream request = new DataOutputStream(connection.getOutputStream());

			request.write(meta.getBytes("UTF-8"));
			request.write(meta1.getBytes("UTF-8"));
			request.write(meta2.getBytes("UTF-8"));
			request.write(meta3.getBytes("UTF-8"));
			request.writeBytes(headerString);

			request.flush();

			byte[] buffer = new byte[1024];
			bis = new BufferedInputStream(new FileInputStream(file));
			int len = 0;
			int total = 0;
			// Checking isCancelled lets the cancel(true) from UploadReceiver or UploadService stop
			// the copy between 1 KB chunks.
			while ((len = bis.read(buffer)) != -1 && !isCancelled()) {
				request.write(buffer, 0, len);
				request.flush();
				total += len; // total = total + len
				uploadedSize=total;
				// Gives the percent of the file sent so far; for example, 512 of 2048 bytes gives
				// 25.
				onProgressUpdate((int) ((total / (float) (lenghtOfFile)) * 100));
			}

			request.writeBytes(footer);
			bis.close();
			request.flush();
			request.close();

			BufferedReader responseStreamReader =
					new BufferedReader(new InputStreamReader(connection.getInputStream()));

			String line = "";

			while ((line = responseStreamReader.readLine()) != null) {
				response.append(line+"\n");
			}
			responseStreamReader.close();
		}
		catch (Exception e) {

			// A failure is answered as a failed reply, so onPostExecute moves the queue on.
			System.out.println("Exception in uploading " + e.getMessage());
			return "{\"status\":\"failure\"}";
		} finally {

			if (connection != null) {
				connection.disconnect();
			}

		}

		return response.toString();
	}
	
	/**
	 * Builds a form-encoded string with pairs joined by "&" and names and values URL-encoded as
	 * UTF-8. For example, ("photo_title", "my pic") becomes photo_title=my+pic.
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
	 * Second request after a successful upload. It posts the title, description, tags and
	 * collection id together with the server's photo_id, then advances the queue whatever the
	 * reply.
	 */
	class UploadformResponse extends AsyncTask <Void,Integer,String>{

		Photo upload;
		String photoId;
		Context cxt;

		public UploadformResponse(Photo upload,Context cxt) {
			super();
			this.upload=upload;
			// photo_id is read once here, so setId must already have been called, as onPostExecute
			// does before creating this task.
			photoId=this.upload.getId();
			this.cxt=cxt;
		}
		@Override
		protected String doInBackground(Void... voids) {

			String url=Config.updatePhotoURL;
			HttpURLConnection conn;

			URL url1;
			StringBuffer sb=new StringBuffer();
			try {

				url1=new URL(url);
				conn = (HttpURLConnection) url1.openConnection();
				conn.setReadTimeout(10000 /*milliseconds*/);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("photo_title", upload.getTitle()));
				params.add(new BasicNameValuePair("photo_description",upload.getDescription()));
				params.add(new BasicNameValuePair("photo_tags",upload.getTags()));
				params.add(new BasicNameValuePair("collection_id", upload.getCollectionId()));
				params.add(new BasicNameValuePair("photo_id", photoId));

				// Getting the output stream already opens the connection, so the later connect()
				// call has no further effect.
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(getQuery(params));
				writer.flush();
				writer.close();
				os.close();


				conn.connect();
		              
		            int responseCode=conn.getResponseCode();
		            System.out.println("Response Code : " + responseCode);
		                
		            BufferedReader in = new BufferedReader(
				        new InputStreamReader(conn.getInputStream()));
				    String inputLine;
				 
				    while ((inputLine = in.readLine()) != null) 
				    {
				        sb.append(inputLine);
				    }
				    in.close();
		            
			}
			catch (IOException e) {
		          // On an I/O error, sb holds whatever was read before the failure, possibly
		          // nothing.
		          Log.e(e.getClass().getName(), e.getMessage(), e);
		        }

			return sb.toString();


		}
		
		@Override
	    protected void onPostExecute(String result) {
	       
	    	try
	    	{
	    		Log.d("usm_updatePhoto", "response= "+result);

	    		JSONObject json=new JSONObject(result);
	    		if(json.optString("status").equalsIgnoreCase("failure"))
				{
		    		Log.i("message", json.optString("msg"));
				}
				else
				{
					Functions.Toast(context,"File upload successfully");
				}
	    		
	    	}catch (Exception e) {
				e.printStackTrace();
			}
	    	
	    	// Runs after the success toast, after the failure log, and after a parse error such as
	    	// an empty reply, so the queue moves on in every case.
	    	MorePhotosUpload();
	    }
		
	}
}
