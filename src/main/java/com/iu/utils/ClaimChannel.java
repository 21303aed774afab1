/*
 * Shows a form dialog for asking that a channel be claimed, and posts its fields to the
 * submit_channel_claim_request endpoint. The constructor inflates claim_layout, keeps references
 * to the text fields, records the spinner's chosen country in countryValue, and builds and shows
 * the dialog. The positive button checks the mandatory fields, shows the shared progress dialog,
 * starts a JSONClient with ClaimedChannelListener as its callback and closes the form. The
 * listener hides the progress dialog and toasts the server's message when the status is success.
 * Constructing the object is all a caller needs to do.
 */
package com.iu.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClaimChannel {

    /**
     * Supplied by the caller; shown when a complete claim is sent and hidden when the reply
     * arrives.
     */
    ProgressDialog loadingBar;
    Context context;
    /**
     * Set only by the spinner listener and sent as claimer_country, so it is null if no selection
     * has been reported by the time Claim now is tapped.
     */
    String countryValue;
    EditText name, address, city, state, fname, lname, zipcode, phone, email, website, category, link, description;

    /**
     * userId and channelId are final so the button callback can capture them; they are sent as
     * userid and cchannelid.
     */
    public ClaimChannel(Context cxt, ProgressDialog prgresBar, final String userId, final  String channelId) {

        loadingBar = prgresBar;
        context = cxt;

        // Inflated without a parent because the dialog hosts it through customView, which also
        // wraps it in a scroll view (the true argument).
        View view = View.inflate(cxt,R.layout.claim_layout,null);
        Spinner country = (Spinner) view.findViewById(R.id.spinner_country);

        name = (EditText) view.findViewById(R.id.business_name);
        address = (EditText) view.findViewById(R.id.business_address);
        city = (EditText) view.findViewById(R.id.city);
        state = (EditText) view.findViewById(R.id.zip_state);
        zipcode = (EditText) view.findViewById(R.id.zip_code);
        phone = (EditText) view.findViewById(R.id.business_ohone);
        fname = (EditText) view.findViewById(R.id.fname);
        lname = (EditText) view.findViewById(R.id.lname);
        email = (EditText) view.findViewById(R.id.business_email);
        website = (EditText) view.findViewById(R.id.business_website);
        category = (EditText) view.findViewById(R.id.business_category);
        link = (EditText) view.findViewById(R.id.video_link);
        description = (EditText) view.findViewById(R.id.description);

        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // Stores the text of the selected item, as the spinner's adapter renders it.
                countryValue = parent.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // The dialog is not cancelable, so it can only be left through the "Claim now" or cancel
        // buttons. It does not close by itself, so a form with an empty mandatory field stays open.
        new MaterialDialog.Builder(cxt)
                .title("Request sitehost to claim this channel")
                .positiveText("Claim now")
                .positiveColor(Color.parseColor("#FF51A60B"))
                .negativeText(R.string.cancel)
                .customView(view,true)
                .cancelable(false)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // The video link is optional; all other fields are mandatory
                        if(!name.getText().toString().isEmpty() && !address.getText().toString().isEmpty() && !city.getText().toString().isEmpty()
                        && !state.getText().toString().isEmpty() && !zipcode.getText().toString().isEmpty() && !phone.getText().toString().isEmpty()
                        && !fname.getText().toString().isEmpty() && !lname.getText().toString().isEmpty() && !email.getText().toString().isEmpty()
                        && !website.getText().toString().isEmpty() && !category.getText().toString().isEmpty() && !description.getText().toString().isEmpty())
                        {
                            // Shown before the request starts so that it covers the wait;
                            // ClaimedChannelListener hides it.
                            loadingBar.show();
                            Map<String, String> params = new HashMap<>();
                            params.put("userid", userId);
                            params.put("cchannelid", channelId);
                            params.put("claimer_bsns", name.getText().toString());
                            params.put("claimer_bsns_address", address.getText().toString());
                            params.put("claimer_city", city.getText().toString());
                            params.put("claimer_state", state.getText().toString());
                            params.put("claimer_zip", zipcode.getText().toString());
                            params.put("claimer_country", countryValue);
                            params.put("claimer_bsns_phone", phone.getText().toString());
                            params.put("claimer_fname", fname.getText().toString());
                            params.put("claimer_lname", lname.getText().toString());
                            params.put("claimer_bsns_email", email.getText().toString());
                            params.put("claimer_website", website.getText().toString());
                            params.put("claimer_bsns_cat", category.getText().toString());
                            // The optional link is still sent, as an empty string when left blank.
                            params.put("claimer_vp_link", link.getText().toString());
                            params.put("claimer_description", description.getText().toString());

                            // apiBaseURL is read at click time, so the claim goes to whatever base
                            // Config holds at that moment.
                            new JSONClient(cxt, ClaimedChannelListener, "Post", params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.apiBaseURL + "submit_channel_claim_request/");
                            // The dialog is closed only after a complete submission; an incomplete
                            // form stays open and keeps what was typed.
                            dialog.dismiss();
                        }
                        else
                        {
                            // For example, a form with only the website left empty shows this
                            // toast and sends nothing.
                            Toast.makeText(cxt,"Please fill the mandatory fields",Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // Needed because autoDismiss is off; without this call Cancel would leave
                        // the dialog open.
                        dialog.dismiss();

                    }
                })
                .show();
    }

    GetJSONListener ClaimedChannelListener = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String result) {
            Log.i("ClaimedChannelListener", "" + result);
            // Hidden before parsing, so it goes away for every reply, including one that fails to
            // parse.
            loadingBar.hide();
            try {
                JSONObject data = new JSONObject(result);
                // The match ignores case, so "Success" also counts; any other status, or none,
                // shows no message.
                if(data.optString("status").equalsIgnoreCase("success"))
                {
                    Toast.makeText(context,data.optString("msg"),Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e)
            {
                // A parse failure is only printed, and the user sees no message.
                e.printStackTrace();
            }
        }
    };
}
