/*
 * Shows a full-screen splash, loads the server configuration and the page list, then signs the
 * user back in from stored preferences before opening MainActivity. onResume picks the base URL
 * and calls splashFunctionality, which queues two independent GET requests. Only the config
 * response drives navigation: on success, checkLoginStatus chooses a social login, a
 * username/password login, or a delayed start with no login. A successful login fills the User
 * singleton and fetches the upload form through JSONClient, and only then does MainActivity open.
 * The callbacks share pref and the User and SettingsModel singletons.
 */
package com.iu.clipbucket;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.jsonListener.ResponseListener;
import com.iu.jsonListener.VolleyClient;
import com.iu.model.AppConfiguration;
import com.iu.model.SettingsModel;
import com.iu.model.User;
import com.iu.netConnectivity.NetworkConnectivity;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.iu.utils.SecurePreferences;

import io.fabric.sdk.android.Fabric;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends BaseActivity {

	/**
	 * Process-wide user object: loginlisten fills it from the login response's "data" object, or
	 * sets its user id to null when the server answers "failure".
	 */
	User singleton;
	/**
	 * Assigned in onCreate. onResume and every callback read it, so they rely on onCreate having
	 * run first, which the activity lifecycle provides.
	 */
	SecurePreferences pref;
	/**
	 * Stored credentials, re-read from pref on each checkLoginStatus call; both must be non-null
	 * and non-empty before a login request is sent.
	 */
	String prefUsername, prefUserpass;
	SettingsModel settingsModelSingleton;

	/**
	 * Both objects are shared singletons, so changes made here, such as the cleared page list or
	 * the filled user, are seen by the rest of the app.
	 */
	public Splash() {
		singleton = User.getInstance();
		settingsModelSingleton = SettingsModel.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = Functions.getPreferences(getApplicationContext());
		// Reads the signing certificates of package "com.iu.towbabel" and logs one Base64 SHA
		// digest per signature. If that package is not installed, or the digest is unavailable,
		// the exception is dropped and startup continues.
		try {
			PackageInfo info = getPackageManager()
					.getPackageInfo("com.iu.towbabel",
							PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		// Crash reporting is set up before the EXIT check, so it is initialised even on a launch
		// that closes at once.
		Fabric.with(new Fabric.Builder(this).kits(new Crashlytics()).debuggable(true).build());
		if (getIntent().getExtras() != null) {

			// A launch carrying EXIT=true finishes before any layout is set or request is sent, so
			// nothing is shown.
			if (getIntent().getExtras().getBoolean("EXIT", false)) {
				finish();
				return;
			}
		}

		setContentView(R.layout.splash);

		// The window is made fullscreen after setContentView, hiding the status bar for the splash
		// image.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		ImageView imageViewLogo = (ImageView) findViewById(R.id.logo);
		Glide.with(this)
				.load(R.drawable.splash)
				.centerCrop()
				.into(imageViewLogo);

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A non-empty "customURL" preference replaces Config.BaseURL. If anything here throws,
			// including the Config constructor, the catch writes the current Config.BaseURL back
			// into "customURL".
			if (!pref.getString("customURL", "").equals("")
					&& pref != null) {

				Config.BaseURL = pref.getString("customURL");

			}
			new Config();
		} catch (Exception e) {
			pref.put("customURL", Config.BaseURL);
		}
		// This runs on every resume, so coming back to this activity sends both requests again.
		splashFunctionality();
	}

	private void splashFunctionality() {
		// The two GETs are queued separately and may complete in either order. Only the config
		// response leads on to login and navigation.
		VolleyClient configRequest = new VolleyClient(this.getApplicationContext(), configListen);
		configRequest.makeGetRequest(Config.getConfigURL, "configRequest");

		VolleyClient getPagesRequest = new VolleyClient(this.getApplicationContext(), getPagesListener);
		getPagesRequest.makeGetRequest(Config.getPages, "getPages");
	}

	/**
	 * A "success" status stores the configuration in AppConfiguration and only then checks login.
	 * Any other status, or a parse error, shows a failure toast and leaves the splash on screen. A
	 * null body does nothing.
	 */
	ResponseListener configListen = new ResponseListener() {

		@Override
		public void onRemoteCallComplete(String jsonOutput) {
			if (jsonOutput != null) {
				try {
					Log.i("splash", "--" + jsonOutput);
					JSONObject object = new JSONObject(jsonOutput);
					if (object.optString("status").equals("success")) {
						Log.i("configListen", jsonOutput + "");
						AppConfiguration.getSingleton()
								.parsJsonElement(jsonOutput);
						checkLoginStatus();

					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.configuration_load_failure),
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.configuration_load_failure),
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onRemoteCallError(VolleyError error) {
			// Timeouts get a fixed message. Any other Volley error shows the error's own message.
			if (error instanceof TimeoutError) {
				Toast.makeText(getApplicationContext(), "Request time out. Please try again",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Refreshes the shared page list. A non-"success" status leaves the existing pages untouched.
	 */
	ResponseListener getPagesListener = new ResponseListener() {
		@Override
		public void onRemoteCallComplete(String jsonOutput) {

			if (jsonOutput != null) {
				try {
					Log.i("pages", "--" + jsonOutput);
					JSONObject json_obj = new JSONObject(jsonOutput);
					String strStatus = json_obj.optString("status");

					if (strStatus.equals("success")) {
						JSONArray pagesArray = json_obj.optJSONArray("data");
						// Pages are cleared before the loop, so a success response with an empty
						// "data" array leaves no pages. If "data" is missing, the null array
						// throws inside the try after the clear, and its message is toasted.
						settingsModelSingleton.clearPages();
						for (int i = 0; i < pagesArray.length(); i++) {
							JSONObject pageObject = pagesArray.getJSONObject(i);
							SettingsModel settingsModel = new SettingsModel();
							settingsModel.initWithJsonObject(pageObject);
						}

					}

				} catch (Exception e) {
					Functions.Toast(getApplicationContext(),
							e.getLocalizedMessage());
				}

			}
		}

		@Override
		public void onRemoteCallError(VolleyError error) {
			if (error instanceof TimeoutError) {
				Toast.makeText(getApplicationContext(), "Request time out. Please try again",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Shared by the password login and the social login. On "success" it fills the user and
	 * fetches the upload form, and navigation waits for that second response. On "failure" it
	 * clears the user id and opens MainActivity with an authentication toast. Any other status
	 * leaves the splash open, and a null body shows a network-problem toast.
	 */
	ResponseListener loginlisten = new ResponseListener() {

		@Override
		public void onRemoteCallComplete(String jsonOutput) {

			if (jsonOutput != null) {
				try {
					Log.i("splash", "--" + jsonOutput);
					JSONObject object = new JSONObject(jsonOutput);
					if (object.optString("status").equals("success")) {
						singleton.initWithJsonObject(object.optJSONObject("data"));

						JSONClient jsonClient = new JSONClient(getApplicationContext(), uploderListen, "Get", null);
						// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
						// instead of waiting behind them on the default serial executor.
						jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getUploadFieldsURL);
					} else if (object.optString("status").equals("failure")) {
						singleton.setUserId(null);
						Intent intent = new Intent(Splash.this, MainActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.authentication_failure),
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					Functions.Toast(getApplicationContext(), e.getLocalizedMessage());
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.message_network_problem),
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onRemoteCallError(VolleyError error) {
			if (error instanceof TimeoutError) {
				Toast.makeText(getApplicationContext(), "Request time out. Please try again",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Social login wins when both "socialAccountID" and "email" are non-empty. Otherwise stored
	 * credentials are used, and with none the app opens after a delay. Example: socialAccountID
	 * "", email "a@b", UserName "u", Password "p" takes the inner else and posts a login for "u".
	 * The outer else repeats the same credential check for the case where either social value is
	 * null.
	 */
	private void checkLoginStatus() {
		prefUsername = pref.getString("UserName");
		prefUserpass = pref.getString("Password");
		String socialAccountId = pref.getString("socialAccountID");
		String socialEmail = pref.getString("email");
		if (socialAccountId != null && socialEmail != null) {
			if (socialAccountId.length() != 0 && socialEmail.length() != 0) {
				SocialLoginCall();
			} else {
				if (prefUsername != null && prefUserpass != null) {
					if (prefUsername.length() != 0 && prefUserpass.length() != 0) {

						// Installs a new default CookieManager before logging in, so cookies from
						// this response are held by java.net's handler in place of any earlier
						// session's cookies.
						CookieHandler.setDefault(new CookieManager());
						HashMap<String, String> map = new HashMap<>();
						map.put("username", prefUsername);
						map.put("password", prefUserpass);

						VolleyClient loginRequest = new VolleyClient(this.getApplicationContext(), loginlisten);
						loginRequest.makePostRequest(Config.logInURL, map, "loginRequest");
					} else {
						startMainActivityDelayed();
					}
				} else {
					startMainActivityDelayed();
				}
			}
		} else {
			if (prefUsername != null && prefUserpass != null) {
				if (prefUsername.length() != 0 && prefUserpass.length() != 0) {
					CookieHandler.setDefault(new CookieManager());
					HashMap<String, String> map = new HashMap<>();
					map.put("username", prefUsername);
					map.put("password", prefUserpass);

					VolleyClient loginRequest = new VolleyClient(this.getApplicationContext(), loginlisten);
					loginRequest.makePostRequest(Config.logInURL, map, "loginRequest");
				} else {
					startMainActivityDelayed();
				}
			} else {
				startMainActivityDelayed();
			}

		}

	}

	/**
	 * Stores the upload-form response under "Form" without checking it, then opens MainActivity.
	 * This ends the successful-login path.
	 */
	GetJSONListener uploderListen = new GetJSONListener() {

		@Override
		public void onRemoteCallComplete(String jsonOutput) {

			Log.i("uploderListen", jsonOutput + "");
			pref.put("Form", jsonOutput);
			Intent intent = new Intent(Splash.this, MainActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 5 re-sends both startup requests, but only when the network reports
		// connected. Other results are ignored.
		if (requestCode == 5 && NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			splashFunctionality();
			return;
		}
		
	}

	/**
	 * The Handler binds to the calling thread's looper, normally the main thread here. The 2000 ms
	 * delay keeps the splash visible for two seconds when no login is needed.
	 */
	public void startMainActivityDelayed() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(Splash.this, MainActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		}, 2000);
	}

	/**
	 * Sends the stored "socialID" as both "network" and "soclid", together with the account id,
	 * username and email, to the social sign-up URL. The reply goes through loginlisten just like
	 * a password login. Exceptions are only printed, which leaves the splash waiting.
	 */
	private void SocialLoginCall() {

		try {
			CookieHandler.setDefault(new CookieManager());
			HashMap<String, String> map = new HashMap<>();
			map.put("network", pref.getString("socialID"));
			map.put("soclid", pref.getString("socialID"));
			map.put("social_ac_id", pref.getString("socialAccountID"));
			map.put("username", pref.getString("UserName"));
			map.put("email", pref.getString("email"));

			VolleyClient loginRequest = new VolleyClient(this.getApplicationContext(), loginlisten);
			loginRequest.makePostRequest(Config.signUpBySocialNetworksURL, map, "loginRequest");
		} catch (Exception e) {
			System.out.println("Social Register : " + e.getMessage());
		}

	}
}
