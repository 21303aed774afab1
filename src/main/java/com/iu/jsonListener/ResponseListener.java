package com.iu.jsonListener;

import com.android.volley.VolleyError;

/**
 * Callback pair for VolleyClient: the body on success, the VolleyError on failure.
 */
public interface ResponseListener
{
	/**
	 * 
	 * @param jsonOutput
	 * method which initiates when VolleyClient request is completed
	 */
	public void onRemoteCallComplete(String jsonOutput);
    public void onRemoteCallError(VolleyError error);


}
