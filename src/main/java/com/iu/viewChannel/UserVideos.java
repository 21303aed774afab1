/*
 * Shows a user's uploaded, favorite or collection videos in a paged, pull-to-refresh list.
 * setVideosURL must run before onActivityCreated, because onActivityCreated calls ApiRequest,
 * which reads type and Url. ApiRequest sends an asynchronous GET, and VideosListner appends the
 * parsed videos to the shared videosList. It then calls ListPopulate, which refreshes the adapter
 * and installs the refresh, load-more, click and scroll listeners. The next page number comes from
 * the list size and listSize.
 */
package com.iu.viewChannel;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableSuperList;
import com.iu.adapter.VideoAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.User;
import com.iu.model.Video;
import com.iu.utils.Config;
import com.quentindommerc.superlistview.OnMoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserVideos extends Fragment {

	ObservableSuperList listView;
	VideoAdapter videoAdapter;
	ArrayList<Video> videosList = new ArrayList<>();
	String Url;
	String type;
	JSONClient client;
	/**
	 * Page size used to derive the next page number from how many videos are already loaded.
	 */
	int listSize = 20;
	User user;

	MainActivity topParent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.observable_list, container, false);
		final Activity activity = getActivity();

		listView = (ObservableSuperList) view.findViewById(R.id.scroll);
		listView.setTouchInterceptionViewGroup((ViewGroup) activity.findViewById(R.id.container));
		if (activity instanceof ObservableScrollViewCallbacks) {
			listView.setScrollViewCallbacks((ObservableScrollViewCallbacks) activity);
		}


		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cast throws ClassCastException if the host activity is not a MainActivity.
		topParent = (MainActivity)getActivity();

		// getting fragment arguments
		if (getArguments().getParcelable("user") != null) {
			user = getArguments().getParcelable("user");
		}

		videoAdapter = new VideoAdapter(videosList, getActivity());
		listView.setAdapter(videoAdapter);

		// When the view is recreated, videosList keeps its earlier items, so the list is rebound
		// without a new request.
		if (videosList.size() > 0) {
			ListPopulate();
		} else {
			listView.showProgress();
			ApiRequest("1");
		}

	}

	public void setVideosURL(String type) {
		this.type = type;

		if (type.equalsIgnoreCase("uploaded")) {
			Url = Config.getUploadVideosURL;
		} else if (type.equalsIgnoreCase("favorites")) {
			Url = Config.getFavoritesVideosURL;
		} else if (type.toLowerCase().contains("videosCollection_".toLowerCase())) {
			int collection_id = 0;
			try {
				collection_id = Integer.parseInt(type.substring(type.lastIndexOf("_") + 1));
				Log.d("usm_collection_id", collection_id + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Url = Config.getCollectionDetailURL + collection_id;
		}
	}


	public void ApiRequest(String page) {

		String getUrlFinal;

		// Collection URLs already carry their id, so only the page is appended; other types append
		// the user id before "&page=".
		if (type.toLowerCase().contains("videosCollection_".toLowerCase())) {
			getUrlFinal = Url + "&page=" + page;
		} else {
			getUrlFinal = Url + user.getUserId() + "&page=" + page;
		}

		client = new JSONClient(getActivity(), VideosListner, "Get", null);
		Log.i("getVideosURL", "" + getUrlFinal);
		client.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				getUrlFinal);
	}


	GetJSONListener VideosListner = new GetJSONListener() {

		@Override
		public void onRemoteCallComplete(String response) {

			Log.i("RecentVideos", response + "");

			try {
				listView.hideMoreProgress();
				JSONObject result = new JSONObject(response);
				// Only a "success" msg adds rows; any other response leaves the list as it is, and
				// the clear below runs only on an already empty list.
				if (result.optString("msg").equalsIgnoreCase("success")) {

					JSONArray array = result.optJSONArray("data");

					for (int i = 0; i < array.length(); i++) {
						Video video = new Video().initWithJsonObject(array.optJSONObject(i));
						videosList.add(video);
					}


					ListPopulate();


				} else {
					if (videosList.size() == 0) {
						videosList.clear();
						videoAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				videoAdapter.notifyDataSetChanged();
			}
		}
	};


	public void ListPopulate() {


		videoAdapter.notifyDataSetChanged();

		listView.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);

		// These listeners are reinstalled after every successful response, because ListPopulate
		// runs each time; refresh discards all rows and reloads page 1.
		listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				videosList.clear();
				videoAdapter.notifyDataSetChanged();
				ApiRequest("1");
			}
		});

		listView.setLoadingMore(false);
		listView.setupMoreListener(new OnMoreListener() {
			@Override
			public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
				// With 40 videos loaded, 40/20 = 2.0, ceil gives 2, plus 1 requests page "3".
				float pages = ((float) videosList.size()) / listSize;
				String pageCount = String.valueOf((int) Math.ceil(pages) + 1);
				ApiRequest(pageCount);
			}
		}, videosList.size());


		// click event for list row item
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// getting item clicked from list
				Video selectedVideo = videosList.get(position);

				// only videos with a duration longer than one character are handled
				if (selectedVideo.getDuration().length() > 1) {

					// embedded videos are loaded directly
					if (selectedVideo.isEmbeddedVideo()) {
						topParent.VideoLoad(selectedVideo);
					} else if (selectedVideo.CanPlay()) {
						//Calling videoDetail view

						topParent.WatchVideoDetail(selectedVideo);
						// Playable non-embedded videos open the detail view first, then load the
						// video.
						topParent.VideoLoad(selectedVideo);
					} else {
						Toast.makeText(getActivity(), getString(R.string.unable_to_play_video), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// Floating btn hiding on listview scroll on parent UserView
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


				// Hides the parent's sheet and FAB once the first row scrolls away and shows the
				// FAB again at the top; any exception, such as a parent that is not a UserView, is
				// ignored.
				try {
					if (firstVisibleItem > 0) {
						((UserView) getParentFragment()).materialSheetFab.hideSheetThenFab();
					} else {
						((UserView) getParentFragment()).materialSheetFab.showFab();

					}
				} catch (Exception e) {
				}
			}
		});
	}


}
