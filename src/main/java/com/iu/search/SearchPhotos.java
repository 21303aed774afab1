/*
 * Shows paged photo search results in a SuperListview. It follows the same flow as the channel
 * list: ApiRequest sends the query and a page number, the listener appends parsed Photo objects,
 * and ListPopulate redraws and installs the tap, refresh and load-more handlers. Photos whose
 * uploader is null are dropped while parsing. GeneralSearch sets query, client and photoList on a
 * shown page, and changes the arguments of a page the pager has detached.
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

import com.iu.adapter.PhotoAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Photo;
import com.iu.utils.Config;
import com.quentindommerc.superlistview.OnMoreListener;
import com.quentindommerc.superlistview.SuperListview;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPhotos extends Fragment {
	
	
	public SuperListview mList;
	public JSONClient client;
	ArrayList<Photo> photoList=new ArrayList<Photo>();
	PhotoAdapter photoAdapter;
	MainActivity topParent;
	int listSize=20;
	String query;
	
	
	public static SearchPhotos newInstance(String q) {
		SearchPhotos fragment = new SearchPhotos();
		Bundle args = new Bundle();
		args.putString("query", q);
		fragment.setArguments(args);
		return fragment; 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.general_listing, container, false);
		
		mList=(SuperListview) rootView.findViewById(R.id.general_list);
		// Reread from the arguments every time the view is built. A query that GeneralSearch
		// writes into the arguments while this page is detached takes effect here.
		query=getArguments().getString("query");
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		topParent=(MainActivity)getActivity(); 
		photoAdapter=new PhotoAdapter(photoList,getActivity());
		mList.setAdapter(photoAdapter);
		
		// photoList outlives the view, so a rebuilt view with photos redraws them; an emptied list
		// triggers a fresh page-1 request.
		if(photoList.size()>0){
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
			// Form-encoding turns spaces into "+"; a null query throws a NullPointerException here
			// that is not caught.
			encodeQuery = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url=Config.searchPhotoURL+encodeQuery+"&page="+page;
		 // Stored so GeneralSearch can cancel it; each call replaces the previous client.
		 client = new JSONClient(getActivity(), PhototListner, "Get",null);
		client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url});
		Log.i("search photo url", url);
		
	}
	
	GetJSONListener PhototListner = new GetJSONListener() {

		@Override
		public void onRemoteCallComplete(String jsonFromNet) {
			Log.i("RecentPhoto", ""+jsonFromNet);
			try {   
				// Hidden before parsing, so the load-more spinner stops even when the reply fails
				// to parse.
				mList.hideMoreProgress();
				JSONObject jsonObject = new JSONObject(jsonFromNet);
				JSONArray jResult = jsonObject.optJSONArray("data");
				 String msg=jsonObject.optString("msg");
				 
				// A "success" reply with an empty data array is treated as no results. A missing
				// array makes jResult null, and the catch handles the resulting exception.
				if (msg.equalsIgnoreCase("success") && jResult.length()>0) {  
				 
					for (int i = 0; i < jResult.length(); i++) {
						JSONObject json_data = jResult.optJSONObject(i);
						Photo temp = new Photo().initWithJsonObject(json_data);

                        // A photo without an uploader is logged and skipped, so photoList can hold
                        // fewer items than the server sent.
                        if (temp.getUploader() != null) {
                            photoList.add(temp);
                        }else
                        {
                            Log.d("usm_photoMsg", "uploader is null for photoID="+temp.getId());
                        }
					}
					ListPopulate();
				} 
				else{
					// Photos already shown stay when a later page is empty; an empty list is
					// redrawn so the progress view ends.
					if(photoList.size()==0){
						photoList.clear();
						photoAdapter.notifyDataSetChanged();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				photoAdapter.notifyDataSetChanged();
			}
			
		}
	};
	
	
	public void ListPopulate() {
		photoAdapter.notifyDataSetChanged();  
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				topParent.back=true;
				// Hands the tapped Photo, with code 8, to NavigationFragments.
				topParent.NavigationFragments(8, getString(R.string.view_photo), photoList.get(position),true); 
			}
		});

        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);
		mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		 
			@Override
			public void onRefresh() {
				photoList.clear();
				photoAdapter.notifyDataSetChanged();
				ApiRequest("1");
			}
		});

		mList.setLoadingMore(false);
		mList.setupMoreListener(new OnMoreListener() {
			@Override
			public void onMoreAsked(int numberOfItems, int numberBeforeMore,
					int currentItemPos) {
				// next page number from the count of items already loaded
				float a=(float)photoList.size()/listSize;
				// The page number counts only kept photos: 40 received with 1 dropped leaves 39,
				// so ceil(1.95)+1 = page 3; 20 received with 2 dropped leaves 18, so ceil(0.9)+1 =
				// page 2.
				ApiRequest(String.valueOf((int) (Math.ceil(a)+1))); 
			}
		}, LoadMoreMax());
	} 

	public int LoadMoreMax(){
		return photoList.size();
	}	
}
