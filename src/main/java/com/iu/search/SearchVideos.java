/*
 * Shows paged video search results for one query in a pull-to-refresh list. newInstance stores the
 * query in the arguments, onCreateView reads it, and onActivityCreated binds videoList to a
 * VideoAdapter and either redraws kept results or requests page 1. ApiRequest starts an
 * asynchronous GET whose reply reaches VideosListner, which appends a page to videoList and calls
 * ListPopulate. ListPopulate wires the tap, refresh and load-more handlers, and load-more derives
 * the next page number from how many videos are already held.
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
import android.widget.Toast;

import com.iu.adapter.VideoAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Video;
import com.iu.utils.Config;
import com.quentindommerc.superlistview.OnMoreListener;
import com.quentindommerc.superlistview.SuperListview;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchVideos extends Fragment {

    public SuperListview mList;
    String query;
    VideoAdapter videoAdapter;
    /**
     * Page size assumed by the load-more calculation; if the server returns a different number per
     * page, the computed page number drifts.
     */
    int listSize=20;


    /**
     * Replaced by each ApiRequest call, so it always refers to the latest request's task.
     */
    public JSONClient client;

    /**
     * Held by the fragment rather than the view, so results survive a view rebuild and
     * onActivityCreated can redraw them without a new request.
     */
    public  ArrayList<Video> videoList =new ArrayList<>();

    MainActivity topParent;

    /**
     * Passes the query through the arguments Bundle under the "query" key that onCreateView reads
     * back.
     */
    public static SearchVideos newInstance(String query)
    {
        SearchVideos  result=    new SearchVideos();
        Bundle bundle=   new Bundle();
        bundle.putString("query",query);
        result.setArguments(bundle);
        return result;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.general_listing, container, false);


        mList = (SuperListview)view.findViewById(R.id.general_list);

        // Read here, before onActivityCreated issues the first request that needs it.
        query=getArguments().getString("query");
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The cast requires the host to be a MainActivity, whose navigation calls are used when a
        // video is tapped.
        topParent=(MainActivity) getActivity();


        videoAdapter=new VideoAdapter(videoList,getActivity());
        mList.setAdapter(videoAdapter);


        // A non-empty list means results were loaded earlier in this fragment's life, so only the
        // view is refreshed; otherwise the spinner shows until page 1 arrives.
        if(videoList.size()>0)
        {
            mList.setVisibility(View.VISIBLE);
            ListPopulate();
        }else {
            mList.showProgress();
            ApiRequest("1");
        }
    }



    /**
     * Receives the raw reply of every search request, whether it is the first page, a refresh or a
     * load-more.
     */
    GetJSONListener VideosListner = new GetJSONListener() {

        @Override
        public void onRemoteCallComplete(String response) {

            Log.i("RecentVideos", "" + response);

            try {

                // Hides the load-more footer before parsing, so it goes away even when parsing
                // fails.
                mList.hideMoreProgress();
                JSONObject result=new JSONObject(response);

                // Only a "success" msg appends the page. Any other reply leaves loaded results in
                // place and only refreshes an empty list. A missing "data" array or a reply that is
                // not JSON throws inside the try; the catch redraws the list, which ends the spinner.
                if(result.optString("msg").equalsIgnoreCase("success"))
                {


                    JSONArray resultData=result.optJSONArray("data");

                    // Each element becomes a Video appended after the earlier pages.
                    for(int i=0; i<resultData.length();i++)
                    {
                        Video video= new Video().initWithJsonObject(resultData.optJSONObject(i));

                        videoList.add(video);
                    }

                    ListPopulate();

                }else
                if(videoList.size()==0)
                {
                    videoList.clear();
                    videoAdapter.notifyDataSetChanged();

                }

            } catch (Exception e) {
                e.printStackTrace();
                videoAdapter.notifyDataSetChanged();
            }

        }
    };


    /**
     * Builds the URL as Config.searchVideoURL plus the URL-encoded query plus "&page=" and the
     * page; for example, query "cat videos" and page "2" end in "cat+videos&page=2". Runs on the
     * shared thread pool, and the reply goes to VideosListner.
     */
    public void ApiRequest(String page)
    {

        String encodetQuery="";

        try {
             encodetQuery= URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        client=new JSONClient(getActivity(),VideosListner,"Get",null);

        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.searchVideoURL+encodetQuery+"&page="+page);

        Log.i("search video url",Config.searchVideoURL+encodetQuery+"&page="+page);
    }


    /**
     * Runs after every successful page; each call redraws the list and registers all handlers
     * again, which also refreshes the load-more threshold from LoadMoreMax.
     */
    public  void ListPopulate()
    {
        videoAdapter.notifyDataSetChanged();


        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                Video vid=videoList.get(position);


                // Only videos whose duration string is longer than one character react to a tap.
                if(vid.getDuration().length()>1) {

                    // CanPlay chooses between opening the detail screen and then the player, or
                    // showing a long toast.
                    if(vid.CanPlay())
                    {
                        topParent.WatchVideoDetail(vid);
                        topParent.VideoLoad(vid);
                    }else
                    {
                        Toast.makeText(getActivity(),"video cannot be played at the moment",Toast.LENGTH_LONG).show();
                    }

                }

            }
        });


        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying first empties the visible list, so page 1 does not land
                // behind stale rows.
                videoList.clear();
                videoAdapter.notifyDataSetChanged();
                ApiRequest("1");
            }
        });



        // Clears the loading-more state so the list can ask for another page.
        mList.setLoadingMore(false);
        ///handel more listener

        mList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {

                int next;
                float nextcal;
                // Counts full pages held, rounded up: 20 videos give 1.0, so page 2 is asked; 25
                // give 1.25, ceiling 2, so page 3; an empty list asks page 1.
                nextcal=((float)videoList.size())/listSize;
                next=     (int)Math.ceil(nextcal);


                ApiRequest(String.valueOf(next+1));


            }
        }, LoadMoreMax());

    }



    /**
     * Current count of loaded videos, read once each time ListPopulate registers the more
     * listener.
     */
    public int LoadMoreMax()
    {


        return videoList.size();
    }




}
