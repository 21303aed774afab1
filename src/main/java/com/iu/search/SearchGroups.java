/*
 * Shows paged group search results in a SuperListview. It follows the same flow as the channel
 * list: ApiRequest sends the query and a page number, the listener appends parsed Group objects,
 * and ListPopulate redraws and installs the refresh and load-more handlers. Tapping a group does
 * nothing. GeneralSearch.RequestGroupTab reaches groupList, query and client directly to rerun a
 * search.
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

import com.iu.adapter.GroupAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Group;
import com.iu.utils.Config;
import com.quentindommerc.superlistview.OnMoreListener;
import com.quentindommerc.superlistview.SuperListview;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGroups extends Fragment {
	
	
	public SuperListview mList;
	public JSONClient client;
	ArrayList<Group> groupList=new ArrayList<Group>();
	GroupAdapter groupAdapter;
	MainActivity topParent;
	int listSize=20;
	String query;
	
	
	public static SearchGroups newInstance(String q) {
		SearchGroups fragment = new SearchGroups();
		Bundle args = new Bundle();
		args.putString("query", q);
		fragment.setArguments(args);
		return fragment; 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.general_listing, container, false);
		
		mList=(SuperListview) rootView.findViewById(R.id.general_list);
		// Reread from the arguments each time the view is built.
		query=getArguments().getString("query");
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		topParent=(MainActivity)getActivity(); 
		groupAdapter=new GroupAdapter(groupList,getActivity());
		mList.setAdapter(groupAdapter);
		
		// groupList outlives the view, so a rebuilt view redraws the loaded groups instead of
		// fetching page 1 again.
		if(groupList.size()>0){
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
			// Form-encodes the query, so spaces become "+"; a null query throws a
			// NullPointerException here that is not caught.
			encodeQuery = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url=Config.searchGroupURL+encodeQuery+"&page="+page;
		
		 // Kept so a caller can cancel it; each call replaces the previous client.
		 client = new JSONClient(getActivity(), GroupsListner, "Get",null);
		client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url});
		Log.i("search group url", url);
		
	}
	
	GetJSONListener GroupsListner = new GetJSONListener() {

		@Override
		public void onRemoteCallComplete(String jsonFromNet) {
			Log.i("search group", ""+jsonFromNet);
			try {
				// Runs before parsing, so the load-more spinner stops even if the reply is
				// malformed.
				mList.hideMoreProgress();
				JSONObject jsonObject = new JSONObject(jsonFromNet);
				JSONArray jResult = jsonObject.optJSONArray("data");
				String msg=jsonObject.optString("msg");
				 
				// A "success" reply with an empty data array counts as no results. If the array is
				// missing, jResult is null, the length check throws, and the catch redraws the
				// list.
				if (msg.equalsIgnoreCase("success") && jResult.length()>0) { 
					for (int i = 0; i < jResult.length(); i++) {
						JSONObject json_data = jResult.optJSONObject(i); 
						Group temp = new Group().initWithJsonObject(json_data);
						groupList.add(temp);
					}
					ListPopulate();
				} 
				else{
					// Existing groups are kept when a later page brings nothing; an empty list is
					// redrawn so the progress view ends.
					if(groupList.size()==0){ 
						groupList.clear();
						groupAdapter.notifyDataSetChanged();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				groupAdapter.notifyDataSetChanged();
			}
			
		}
	};
	
	
	public void ListPopulate() {
		groupAdapter.notifyDataSetChanged();  
		// Taps are accepted but have no effect.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {}
		});
		mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);
		mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		 
			@Override
			public void onRefresh() {
				groupList.clear();
				groupAdapter.notifyDataSetChanged();
				ApiRequest("1");
			}
		});

		mList.setLoadingMore(false);
		mList.setupMoreListener(new OnMoreListener() {
			@Override
			public void onMoreAsked(int numberOfItems, int numberBeforeMore,
					int currentItemPos) {
				// next page number from the count of items already loaded
				float a=(float)groupList.size()/listSize;
				// Example: 40 groups give ceil(2.0)+1 = page 3; 5 groups give ceil(0.25)+1 = page
				// 2.
				ApiRequest(String.valueOf((int) (Math.ceil(a)+1))); 
			}
		}, LoadMoreMax());
	} 

	public int LoadMoreMax(){
		return groupList.size();
	}	
}
