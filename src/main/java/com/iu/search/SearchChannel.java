/*
 * Shows paged user search results in a SuperListview. ApiRequest sends the query and a page number
 * through a JSONClient on the thread-pool executor. The listener appends each returned User to
 * userList and calls ListPopulate, which redraws the list and installs the tap, pull-to-refresh
 * and load-more handlers. GeneralSearch reruns a search by setting query, cancelling client,
 * clearing userList and calling ApiRequest directly.
 */
package com.iu.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.iu.adapter.UserAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.User;
import com.iu.utils.Config;
import com.quentindommerc.superlistview.OnMoreListener;
import com.quentindommerc.superlistview.SuperListview;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchChannel extends Fragment {
	
	
	public SuperListview mList;
	public JSONClient client;
	public ArrayList<User> userList=new ArrayList<User>();
	UserAdapter channelAdapter;
	MainActivity topParent;
	int listSize=20;
	String query;
	
	
	public static SearchChannel newInstance(String q) {
		SearchChannel fragment = new SearchChannel();
		Bundle args = new Bundle();
		args.putString("query", q);
		fragment.setArguments(args);
		return fragment; 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.general_listing, container, false);
		
		mList=(SuperListview) rootView.findViewById(R.id.general_list);
		// Reread from the arguments each time the view is built, not only once at creation.
		query=getArguments().getString("query");
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		topParent=(MainActivity)getActivity(); 
		channelAdapter=new UserAdapter(userList,getActivity());
		mList.setAdapter(channelAdapter);
		
		// userList belongs to the fragment, not its view. When the view is rebuilt with items
		// already loaded, they are redrawn without a new request.
		if(userList.size()>0){
			mList.setVisibility(View.VISIBLE);
			ListPopulate();
		}
		else{
			mList.showProgress();
			ApiRequest("1");
		}
	}
	
	public void ApiRequest(String page) {
		
		String encodeQuery = "";

		try {
			// URLEncoder form-encodes, so "cat videos" becomes "cat+videos". query must not be
			// null, or encode throws a NullPointerException that is not caught here.
			encodeQuery = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url=Config.searchUserURL+encodeQuery+"&page="+page;
		 // Stored in a field so GeneralSearch can cancel it; each call replaces the previous
		 // client.
		 client = new JSONClient(getActivity(), PeopleListner, "Get",null);
		Log.i("searchUserURL ",""+url);
		client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url});

	}
	
	GetJSONListener PeopleListner = new GetJSONListener() {

		@Override
		public void onRemoteCallComplete(String jsonFromNet) {
			Log.i("RecentPeople", ""+jsonFromNet);
			try {   
				// The load-more spinner is hidden before parsing, so it stops even when the reply
				// is not valid JSON.
				mList.hideMoreProgress();
				JSONObject jsonObject = new JSONObject(jsonFromNet);
				String msg=jsonObject.optString("msg");
				if (msg.equalsIgnoreCase("success") ) {  
					JSONArray jResult = jsonObject.optJSONArray("data");
					// A "success" reply without a "data" array throws here; the catch redraws the
					// list, which ends the spinner.
					for (int i = 0; i < jResult.length(); i++) {
						JSONObject json_data = jResult.optJSONObject(i);
						User temp = new User().initWithJsonObject(json_data);
						// Results are appended, not replacing earlier pages, so refresh and a new
						// query must empty the list first.
						userList.add(temp);
					}
					ListPopulate();
				} else {
					// A non-success reply leaves already shown items alone; with none shown, it
					// redraws the empty list, which ends the progress view.
					if (userList.size()==0) {
						userList.clear();
						channelAdapter.notifyDataSetChanged(); 
					}
				}
				 
			} catch (Exception e) {
				e.printStackTrace();
				channelAdapter.notifyDataSetChanged();
			}
			
		}
	};
	
	
	public void ListPopulate() { 
		channelAdapter.notifyDataSetChanged();   
		// These handlers are installed again after every page, replacing the previous ones. A tap
		// hands the tapped User, with code 2, to NavigationFragments.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        topParent.back = true;
                        topParent.NavigationFragments(2, getString(R.string.view_channel), userList.get(position), true);
                    }
                });

                mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);
		mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		 
			@Override
			public void onRefresh() {
				userList.clear();
				channelAdapter.notifyDataSetChanged();
				ApiRequest("1");   
			} 
		});

		mList.setLoadingMore(false);
		mList.setupMoreListener(new OnMoreListener() {
			@Override
			public void onMoreAsked(int numberOfItems, int numberBeforeMore,
					int currentItemPos) {
				// next page number from the count of items already loaded
				float a=(float)userList.size()/listSize;
				// Example: 20 items give ceil(1.0)+1 = page 2; 25 items give ceil(1.25)+1 = page
				// 3; an empty list gives page 1.
				ApiRequest(String.valueOf((int) (Math.ceil(a)+1))); 
			}
		}, LoadMoreMax()); 
	} 

	public int LoadMoreMax(){
		return userList.size();
	}	
}
