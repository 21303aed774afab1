/*
 * Builds Volley string requests, forwards each success body or error to the stored
 * ResponseListener, and queues them on the shared ApplicationSingelton queue under the caller's
 * tag.
 */
package com.iu.jsonListener;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.iu.clipbucket.ApplicationSingelton;

import java.util.HashMap;
import java.util.Map;

public class VolleyClient {

    Context curContext;
	ResponseListener responseListener;
    /**
     * Initial per-attempt timeout, in milliseconds, for both request kinds.
     */
    int MY_SOCKET_TIMEOUT_MS = 30000;

    public VolleyClient(Context context, ResponseListener responseListener)
	{
		this.curContext = context;
		this.responseListener = responseListener;

	}

    public void makeGetRequest(String url, String tag){
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        responseListener.onRemoteCallComplete(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        responseListener.onRemoteCallError(error);
                    }
                }
        );

        // One retry with backoff multiplier 1.0. The retry's timeout grows to 30000 + 30000×1.0 =
        // 60000 ms, so an unreachable server can take about 90 s before onRemoteCallError runs.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
        ApplicationSingelton.getInstance().addToRequestQueue(getRequest, tag);
    }

    public void makePostRequest(String url, final HashMap<String, String> map, String tag){

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        responseListener.onRemoteCallComplete(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        responseListener.onRemoteCallError(error);
                    }
                }
        ) {
            // Volley form-encodes this map as the POST body. It is returned as given, so the
            // caller's later changes to the map before sending would be included.
            @Override
            protected Map<String, String> getParams()
            {
                return map;
            }

        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
        ApplicationSingelton.getInstance().addToRequestQueue(postRequest, tag);
    }
}
