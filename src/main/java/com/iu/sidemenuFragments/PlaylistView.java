/*
 * Pages through the videos of one playlist. ApiRequest builds the page URL from the playlist id
 * and a page number, and VideosListner appends each reply to videosList. ListPopulate sets taps,
 * pull-to-refresh and the load-more callback that asks for the next page. videosList is shared by
 * VideoAdapter and the tap handler. It only grows until a refresh empties it and starts again from
 * page 1.
 */
package com.iu.sidemenuFragments;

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
import com.iu.model.Playlist;
import com.iu.model.Video;
import com.iu.utils.Config;
import com.quentindommerc.superlistview.OnMoreListener;
import com.quentindommerc.superlistview.SuperListview;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The videos of the "playlist" argument, 20 a page from getPlaylistItems/. A tap plays the video.
 */
public class PlaylistView extends Fragment {

    ArrayList<Video> videosList = new ArrayList<>();
    SuperListview mList;
    VideoAdapter videoAdapter;
    Playlist playlist;
    JSONClient client;
    /**
     * Items per page, used to turn the list length into the next page number.
     */
    int listSize = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.general_listing, container, false);
        mList = (SuperListview) view.findViewById(R.id.general_list);
        // The caller must put a Playlist under "playlist" in the arguments, because ApiRequest
        // reads its id.
        playlist = getArguments().getParcelable("playlist");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoAdapter = new VideoAdapter(videosList, getActivity());
        mList.setAdapter(videoAdapter);
        // The fragment instance can outlive its view, for example while on the back stack. A
        // returning view then reuses the loaded videos instead of fetching page 1 again.
        if (videosList.size() > 0) {
            ListPopulate();
        } else {
            mList.showProgress();
            ApiRequest("1");
        }
    }

    public void ApiRequest(String page) {
        // The id goes right after the base URL, then "&page=N". For example, id 7 and page 2 give
        // base + "7&page=2".
        String url = Config.getPlaylistItemsURL + playlist.getId() + "&page=" + page;
        Log.i("PlaylistItems_Url", "" + url);
        client = new JSONClient(getActivity(), VideosListner, "Get", null);
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    GetJSONListener VideosListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("PlaylistItems", "" + jsonFromNet);
            try {
                // Hidden before parsing, so the spinner stops even if the reply cannot be parsed.
                mList.hideProgress();
                JSONObject response = new JSONObject(jsonFromNet);

                if (response.optString("msg").equalsIgnoreCase("success")) {
                    JSONArray jMainArray = response.optJSONArray("data");
                    // Results are appended, not replaced, so each load-more page extends the list.
                    for (int i = 0; i < jMainArray.length(); i++) {
                        videosList.add(new Video().initWithJsonObject(jMainArray.optJSONObject(i)));
                    }
                    // ListPopulate runs only when the page had items; an empty page leaves the
                    // list as it is.
                    if (jMainArray.length() > 0) {
                        ListPopulate();
                    } else if (videosList.size() == 0) {
                        videoAdapter.notifyDataSetChanged();
                    }
                } else if (videosList.size() == 0) {
                    videoAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs after each non-empty page, so every listener here is registered again each time.
     */
    public void ListPopulate() {
        videoAdapter.notifyDataSetChanged();

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity topParent = (MainActivity) getActivity();
                Video watchVideo = videosList.get(position);
                if (watchVideo.getDuration().length() > 1) {
                    if (watchVideo.isEmbeddedVideo()) {
                        topParent.VideoLoad(watchVideo);
                    } else if (watchVideo.CanPlay()) {
                        topParent.WatchVideoDetail(watchVideo);
                        topParent.VideoLoad(watchVideo);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.unable_to_play_video), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared and redrawn before page 1 is requested, so the reply does
                // not land after the old pages.
                videosList.clear();
                videoAdapter.notifyDataSetChanged();
                ApiRequest("1");
            }
        });

        mList.setLoadingMore(false);
        mList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // The next page is ceil(size / 20) + 1. For example, 40 videos give ceil(2.0) + 1
                // = 3. The float cast keeps the fraction, where integer division would turn 25 /
                // 20 into 1.
                float total = (float) (videosList.size()) / listSize;
                int page_num = (int) Math.ceil(total) + 1;
                ApiRequest(String.valueOf(page_num));
            }
        }, videosList.size());
    }
}
