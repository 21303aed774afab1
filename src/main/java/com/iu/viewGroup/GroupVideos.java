/*
 * Shows a paged list of one group's videos, fetched as JSON from a remote endpoint. onCreateView
 * inflates the list and hands its scroll events to the host activity; onActivityCreated reads the
 * group argument, binds an adapter to videosList and then either redraws the videos already held
 * or requests page 1. Each response appends to videosList and calls ListPopulate, which refreshes
 * the adapter and re-registers the refresh, load-more and item-click listeners. The next page
 * number is derived from how many videos are held.
 */
package com.iu.viewGroup;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableSuperList;
import com.iu.adapter.VideoAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Group;
import com.iu.model.Video;
import com.iu.utils.Config;
import com.quentindommerc.superlistview.OnMoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupVideos extends Fragment {
    ArrayList<Video> videosList = new ArrayList<>();
    VideoAdapter videoAdapter;
    ObservableSuperList listView;
    MainActivity topParent;
    /**
     * Items per page, used only to turn the count of loaded videos into the next page number.
     */
    int listSize = 20;
    Group group;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.observable_list, container, false);
        Activity parentActivity = getActivity();
        listView = (ObservableSuperList) view.findViewById(R.id.scroll);

        // The host activity's layout must contain a view with id container, because the list hands
        // touch interception to it.
        listView.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.container));
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            listView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment has to live inside MainActivity: this cast fails otherwise, and item clicks
        // call its methods.
        topParent= (MainActivity) getActivity();
        // group must be set before ApiRequest runs, since the request URL is built from its id.
        if(getArguments().getParcelable("group")!=null)
            group=getArguments().getParcelable("group");

        videoAdapter=new VideoAdapter(videosList,getActivity());
        listView.setAdapter(videoAdapter);
        // videosList is a field, so when the view is rebuilt on the same fragment instance the
        // held videos are shown again without a new request.
        if(videosList.size()>0){
            ListPopulate();
        }else{
            listView.showProgress();
            ApiRequest("1");
        }
    }
    GetJSONListener VideosListner =new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("RecentVideos","" + jsonFromNet);
            try
            {
                // Each page is appended to videosList and never replaces it, so a full reload
                // depends on the list being cleared first, as onRefresh does.
                listView.hideMoreProgress();
                JSONObject obj = new JSONObject(jsonFromNet);
                if (obj.optString("msg").equalsIgnoreCase("success")) {
                    JSONArray array = obj.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        Video video = new Video().initWithJsonObject(array.optJSONObject(i));
                        videosList.add(video);
                    }
                    ListPopulate();
                }else{
                    // A non-success reply only refreshes the adapter when nothing has been loaded
                    // yet; later pages keep the videos already shown.
                    if(videosList.size()==0){
                        videosList.clear();
                        videoAdapter.notifyDataSetChanged();
                    }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                // On a parse failure the adapter is still refreshed, so the list shows whatever
                // videos were already held.
                videoAdapter.notifyDataSetChanged();
            }
        }
    };
    public void ApiRequest(String page)
    {
        // The URL is the base address, then the group id, then the page number, for example page 3
        // ends with &page=3.
        String uri=Config.getGroupVideosURL+group.getId()+"&page="+page;
        JSONClient getRecentList = new JSONClient(getActivity(), VideosListner,"Get", null);
        Log.i("getGroupVideosURL","" + uri);
        // The thread pool executor lets this request run alongside other tasks instead of waiting
        // behind them.
        getRecentList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
    }
    public void ListPopulate()
    {
        videoAdapter.notifyDataSetChanged();
        listView.setRefreshingColor(
                R.color.colorPrimaryDark,
                R.color.colorPrimary,
                R.color.tab_uderline,
                R.color.red_color
        );
        listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh empties the list and starts again from page 1.
                videosList.clear();
                videoAdapter.notifyDataSetChanged();
                ApiRequest("1");
            }
        });
        listView.setLoadingMore(false);
        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // next page after the pages already loaded
                float totalpage=((float)videosList.size()/listSize);
                // For example, 40 held videos give 40/20 = 2.0, so page 3 is requested; 45 give
                // 2.25, which rounds up to 3, so page 4 is requested.
                int cPage=(int)Math.ceil(totalpage);
                cPage=cPage+1;
                ApiRequest(String.valueOf(cPage));
            }
        }, videosList.size());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Video video=videosList.get(position);
                // Only videos whose duration string has more than one character react to a tap;
                // those that cannot play show a message instead of opening.
                if(video.getDuration().length()>1){
                    if(video.CanPlay()){
                        topParent.WatchVideoDetail(video);
                        topParent.VideoLoad(video);
                    }else{
                        Toast.makeText(getActivity(),"video cannot be played at the moment",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
