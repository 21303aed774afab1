/*
 * Fetches one URL over HTTPS on a background thread and hands the response body to a
 * GetJSONListener on the main thread. method "Get" sends a GET, and any other value sends map as a
 * URL-encoded form POST.
 */
package com.iu.jsonListener;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;

public class JSONClientHTTPS extends AsyncTask<String, Void, String> {
	GetJSONListener getJSONListener;
	Context curContext;
	HashMap<String, String> map;
	String method;

	public JSONClientHTTPS(Context context, GetJSONListener getJSONListener,
			String method, HashMap<String, String> map) {
		this.getJSONListener = getJSONListener;
		this.curContext = context;
		this.map = map;
		this.method = method;
	}

	/**
	 * Joins the body's lines with no separators. Any exception, including the one getInputStream
	 * throws for an HTTP error status, returns "", so callers cannot tell a failure from an empty
	 * body.
	 */
	public String connect(String urlapi) throws JSONException {
		StringBuffer response = new StringBuffer();
		try {
			
			// Authenticator.setDefault is process-wide and answers authentication challenges for
			// every later java.net connection, not only this one.
			Authenticator.setDefault(new Authenticator() {
		        
		        protected PasswordAuthentication getPasswordAuthentication() {
		            return new PasswordAuthentication("YOUR_USERNAME", "YOUR_PASSWORD".toCharArray());
		        }
		    });
			
			URL obj = new URL(urlapi);
			HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
			con.setSSLSocketFactory(createSslSocketFactory());

			// The comparison is exact and case-sensitive, so "GET" or "get" would send a POST.
			if (method.equals("Get")) {
				con.setDoInput(true);
				con.setDoOutput(false);
				con.setRequestMethod("GET");
			} else {
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				con.setRequestMethod("POST");

				String postParams = "";
				// Each entry adds "&key=value" with only the value encoded, and the leading "&" is
				// then cut off. For example, {a:"x y"} becomes "&a=x+y", then "a=x+y". An empty or
				// null map throws here and ends in "".
				for (String key : map.keySet()) {
					postParams = postParams + "&" + key + "=" + URLEncoder.encode(map.get(key), "UTF-8");
				}
				postParams = postParams.substring(1);
				DataOutputStream output = new DataOutputStream(con
						.getOutputStream());
				// writeBytes keeps only the low byte of each char. The URL-encoded body is ASCII,
				// so nothing is lost.
				output.writeBytes(postParams);

				output.flush();
				output.close();
			}

			int responseCode = con.getResponseCode();
			System.out.println("Response Code : " + responseCode);

			BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			String inputLine;

			while ((inputLine = in.readLine()) != null) {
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
		String res = "";
		try {
			res = connect(strings[0]);
		} catch (JSONException e) {
			System.out.println("doInBackground : " + e.getMessage());
		}
		return res;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	protected void onPostExecute(String result) {
		// Called on the main thread, so the listener may update views. It receives "" after any
		// failure in connect.
		getJSONListener.onRemoteCallComplete(result);
	}

	// Uses the platform's default trust managers for certificate validation
	private SSLSocketFactory createSslSocketFactory() throws Exception {
		SSLContext sslContext = SSLContext.getInstance("SSL");
		sslContext.init(null, null, new SecureRandom());
		return sslContext.getSocketFactory();
	}

}
