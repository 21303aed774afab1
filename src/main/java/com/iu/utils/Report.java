/*
 * Lets the user report an item under a server-defined flag category. SubmitReport shows the
 * loading dialog and fetches the categories; flagListner fills a list dialog with their names.
 * Picking a name posts the item id, the chosen flag id and the item type to the report URL, and
 * flagSubmitListener shows the server's "data" text as a toast. The loading dialog is shown before
 * each request and dismissed when each listener runs.
 */
package com.iu.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Flag;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Report {

	ProgressDialog loading;
	Context cxt;
	/**
	 * id and type are fixed at construction and sent unchanged with every report post.
	 */
	String id, type;

	public Report(Context cxt, String Id, String Type) {
		this.cxt = cxt;
		this.loading = new ProgressDialog(cxt);
		this.id = Id;
		this.type = Type;
	}

	public void SubmitReport() {
		// Fetch flag categories
		loading.show();

		JSONClient client = new JSONClient(cxt, flagListner, "Get", null);
		client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getFlagOptionsURL);

	}

	GetJSONListener flagListner = new GetJSONListener() {

		@Override
		public void onRemoteCallComplete(String jsonFromNet) {

			Log.i("flag", "" + jsonFromNet);
			loading.dismiss();
			// Any parse failure is only printed, and since loading was already dismissed, the user
			// sees no dialog at all.
			try {
				final ArrayList<Flag> flagList = new ArrayList<Flag>();
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(cxt, android.R.layout.simple_list_item_1);
				JSONObject resJson = new JSONObject(jsonFromNet);
				// On a non-success status the adapter stays empty, so the dialog still opens but
				// holds only the Cancel button.
				if (resJson.optString("status").equalsIgnoreCase("success")) {
					JSONArray array = resJson.optJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						// The adapter holds only display text, while flagList keeps the parsed
						// Flag at the same index for the lookup on selection.
						arrayAdapter.add(array.optJSONObject(i).optString("flag_type"));
						Flag object = new Flag();
						object.initWithJsonObject(array.optJSONObject(i));
						flagList.add(object);
					}
				}

				final AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
				builder.setTitle("Report");
				builder.setCancelable(false);

				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

				builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						String value = arrayAdapter.getItem(which);
						// The tapped label is matched back to a Flag by name, ignoring case. Only
						// the first match is posted, and the break stops any duplicate names from
						// sending a second report.
						for (int i = 0; i < flagList.size(); i++) {
							if (flagList.get(i).getFlagName().equalsIgnoreCase(value)) {
								loading.show();
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("id", id);
								map.put("flag_type", flagList.get(i).getFlagId());
								map.put("type", type);

								JSONClient client = new JSONClient(cxt, flagSubmitListener, "Post", map);
								client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.ReportURL);
								break;
							}
						}
					}

				});
				builder.show();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	GetJSONListener flagSubmitListener = new GetJSONListener() {

		@Override
		public void onRemoteCallComplete(String jsonFromNet) {

			Log.i("messageListen", "" + jsonFromNet);
			loading.dismiss();

			try {
				// The reply's "data" value is shown as is; if it is missing, optString yields an
				// empty toast.
				JSONObject resJson = new JSONObject(jsonFromNet);
				Functions.Toast(cxt, resJson.optString("data"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

}
