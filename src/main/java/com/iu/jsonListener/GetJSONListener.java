package com.iu.jsonListener;

/**
 * Callback for JSONClient tasks. It receives the body when the task completes and has no separate
 * error path.
 */
public interface GetJSONListener
{
	/**
	 * 
	 * @param jsonOutput
	 * method which initiates when JSONClient request is completed
	 */
	public void onRemoteCallComplete(String jsonOutput);
	
}
