/*
 * Reads a name and password from the login form, posts them to Config.logInURL through
 * VolleyClient and, on a "success" status, passes the reply's data object to the shared User and
 * saves name, password and user id in the secure preferences. It then fetches the upload-form
 * definition with JSONClient, saves it under "Form", and only then finishes with RESULT_OK. The
 * login button stays disabled while the request runs; each failure after sending (non-success
 * status, parse error, null body or Volley error) enables it again.
 */
package com.iu.clipbucket;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.jsonListener.ResponseListener;
import com.iu.jsonListener.VolleyClient;
import com.iu.model.User;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.iu.utils.SecurePreferences;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Logs in with a user name and password, the same request Splash sends with the saved ones.
 * On success the credentials are saved for Splash's auto-login and the result is RESULT_OK
 * (MainActivity handles request code 1). The cookie jar MainActivity installed is kept, so the
 * session cookie stays with the app.
 */
public class Login extends BaseActivity {

	User singleton;
	SecurePreferences pref;
	EditText username, password;
	Button loginButton;
	String name, pass;

	/**
	 * Taken in the constructor, so the field already points at the shared user when a reply
	 * arrives.
	 */
	public Login() {
		singleton = User.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = Functions.getPreferences(getApplicationContext());
		setContentView(R.layout.login);

		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginCall();
			}
		});
	}

	private void LoginCall() {
		// The name is trimmed; the password is sent and saved exactly as typed.
		name = username.getText().toString().trim();
		pass = password.getText().toString();
		if (name.length() == 0 || pass.length() == 0) {
			Functions.Toast(Login.this, getString(R.string.login_empty_field));
			return;
		}
		// Disabled before sending so further taps cannot start a second login while this one runs.
		loginButton.setEnabled(false);
		HashMap<String, String> map = new HashMap<>();
		map.put("username", name);
		map.put("password", pass);

		VolleyClient loginRequest = new VolleyClient(this.getApplicationContext(), loginlisten);
		loginRequest.makePostRequest(Config.logInURL, map, "loginRequest");
	}

	ResponseListener loginlisten = new ResponseListener() {

		@Override
		public void onRemoteCallComplete(String jsonOutput) {

			if (jsonOutput != null) {
				try {
					Log.i("login", "--" + jsonOutput);
					JSONObject object = new JSONObject(jsonOutput);
					// optString gives "" for a missing status, so any reply without "success"
					// falls through to the error toast.
					if (object.optString("status").equals("success")) {
						singleton.initWithJsonObject(object.optJSONObject("data"));
						// name and pass were set by LoginCall, so the saved values are the ones
						// actually sent.
						pref.put("UserName", name);
						pref.put("Password", pass);
						pref.put("user_id", singleton.getUserId());

						JSONClient jsonClient = new JSONClient(getApplicationContext(), uploderListen, "Get", null);
						// Runs on the thread pool instead of AsyncTask's serial executor, so it is
						// not queued behind other tasks.
						jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getUploadFieldsURL);
						// Returns without enabling the button; the activity finishes once the form
						// arrives.
						return;
					}
					String msg = object.optString("msg");
					Functions.Toast(getApplicationContext(),
							msg.length() > 0 ? msg : getString(R.string.authentication_failure));
				} catch (Exception e) {
					// Reached on a reply that is not valid JSON.
					Functions.Toast(getApplicationContext(), e.getLocalizedMessage());
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.message_network_problem),
						Toast.LENGTH_LONG).show();
			}
			loginButton.setEnabled(true);
		}

		@Override
		public void onRemoteCallError(VolleyError error) {
			loginButton.setEnabled(true);
			if (error instanceof TimeoutError) {
				Toast.makeText(getApplicationContext(), "Request time out. Please try again",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};

	GetJSONListener uploderListen = new GetJSONListener() {

		@Override
		public void onRemoteCallComplete(String jsonOutput) {

			Log.i("uploderListen", jsonOutput + "");
			// Stored as received; JSONClient passes "" when its request fails, so "" is saved and
			// the login still completes.
			pref.put("Form", jsonOutput);
			setResult(RESULT_OK, new Intent());
			finish();
		}

	};
}
