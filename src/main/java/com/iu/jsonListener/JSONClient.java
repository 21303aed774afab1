package com.iu.jsonListener;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one request to the URL given to execute and hands the body to the listener on the main
 * thread, or "" when the request fails or the status is not 2xx. Method "Get" sends a GET,
 * "Delete" a DELETE, anything else a POST of the map as an URL-encoded form (an empty body for a
 * null or empty map). Works for http and https URLs. Cookies go through the default
 * java.net.CookieHandler, so the session cookie is kept and sent.
 */
public class JSONClient extends AsyncTask<String, Void, String> {
	GetJSONListener getJSONListener;
	Context curContext;
	Map<String, String> map;
	String method;

	public JSONClient(Context context, GetJSONListener getJSONListener,
			String method, Map<String, String> map) {
		this.getJSONListener = getJSONListener;
		this.curContext = context;
		this.map = map;
		this.method = method;
	}

	public String connect(String urlapi) {
		StringBuilder response = new StringBuilder();
		try {
			URL obj = new URL(urlapi);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			// 30 s to connect and 30 s per read; a stalled request ends as "".
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);

			if (method.equals("Get")) {
				con.setRequestMethod("GET");
			} else if (method.equals("Delete")) {
				con.setRequestMethod("DELETE");
			} else {
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				con.setRequestMethod("POST");

				StringBuilder postParams = new StringBuilder();
				if (map != null) {
					for (String key : map.keySet()) {
						// A null value is sent as an empty field.
						String value = map.get(key) == null ? "" : map.get(key);
						if (postParams.length() > 0)
							postParams.append("&");
						postParams.append(URLEncoder.encode(key, "UTF-8")).append("=")
								.append(URLEncoder.encode(value, "UTF-8"));
					}
				}
				// The stream is opened even for a null or empty map, so a POST always carries a
				// body, possibly empty.
				DataOutputStream output = new DataOutputStream(con.getOutputStream());
				// writeBytes keeps only the low byte of each char, which is enough because
				// URLEncoder's output is ASCII.
				output.writeBytes(postParams.toString());
				output.flush();
				output.close();
			}

			int responseCode = con.getResponseCode();
			System.out.println("Response Code : " + responseCode);

			// For a status of 400 or above getInputStream throws, and the catch turns that into
			// "".
			BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "UTF-8"));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				// readLine drops line breaks, so a multi-line body arrives joined into one line.
				response.append(inputLine);
			}
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return response.toString();
	}

	@Override
	protected String doInBackground(String... strings) {
		// Only the first URL given to execute is used.
		return connect(strings[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		getJSONListener.onRemoteCallComplete(result);
	}

}
