/*
 * Fetches the home-page JSON and flattens each section's videos, playlists and photos into one
 * list of mixed objects, which it shows in a SuperListview through HomeAdapter. onViewCreated
 * either redraws the retained list or shows the progress spinner and calls ApiRequest. The
 * JSONClient reply reaches HomeListner, which refills homeList and calls ListPopulate.
 * ListPopulate refreshes the adapter and sets the tap and pull-to-refresh handlers. homeList is
 * the one store that both the adapter and the tap handler index by position.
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

import com.iu.adapter.HomeAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Home;
import com.iu.model.Photo;
import com.iu.model.Playlist;
import com.iu.model.Video;
import com.iu.utils.Config;
import com.quentindommerc.superlistview.SuperListview;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home page: every section of homePage/ (its videos, playlists and photos, in that order)
 * in one list. A video plays, a playlist opens PlaylistView and a photo opens PhotoView.
 */
public class HomeFragment extends Fragment {

    /**
     * The adapter wraps this same instance, so every change here must be followed by
     * notifyDataSetChanged.
     */
    ArrayList<Object> homeList = new ArrayList<>();
    SuperListview mList;
    HomeAdapter homeAdapter;
    JSONClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity reuses this instance, so the items outlive the view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.general_listing, container, false);
        mList = (SuperListview) view.findViewById(R.id.general_list);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is made for each view, but it wraps the retained homeList, so the old
        // items show at once after a configuration change.
        homeAdapter = new HomeAdapter(homeList, getActivity());
        mList.setAdapter(homeAdapter);
        // The list is non-empty only when the instance was kept. In that case it is redrawn from
        // memory and no request is sent.
        if (homeList.size() > 0) {
            ListPopulate();
        } else {
            mList.showProgress();
            ApiRequest();
        }
    }

    public void ApiRequest() {
        Log.i("Home_Url", "" + Config.getHomePageURL);
        // Each call makes a fresh JSONClient because an AsyncTask runs only once.
        // THREAD_POOL_EXECUTOR lets it run alongside other tasks instead of queueing on the serial
        // executor.
        client = new JSONClient(getActivity(), HomeListner, "Get", null);
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getHomePageURL);
    }

    GetJSONListener HomeListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("Home", "" + jsonFromNet);
            try {
                // The spinner is hidden before parsing, so it stops even when the reply is
                // malformed and the catch is taken.
                mList.hideProgress();
                JSONObject response = new JSONObject(jsonFromNet);
                JSONArray jMainArray = response.optJSONArray("data");

                // A reply replaces the list only when msg is "success" and data is non-empty;
                // otherwise the earlier items stay. If msg is "success" but the data array is
                // missing, length() throws and the catch leaves the list unchanged.
                if (response.optString("msg").equalsIgnoreCase("success") && jMainArray.length() > 0) {
                    homeList.clear();
                    // Sections are flattened in reply order, and each adds its videos, then its
                    // playlists, then its photos. For example, two sections of [2 videos, 1
                    // playlist] give V, V, P, V, V, P.
                    for (int i = 0; i < jMainArray.length(); i++) {
                        Home section = new Home().InitWithJsonObject(jMainArray.optJSONObject(i));
                        if (section.getVideoList() != null)
                            homeList.addAll(section.getVideoList());
                        if (section.getPlayList() != null)
                            homeList.addAll(section.getPlayList());
                        if (section.getPhotoList() != null)
                            homeList.addAll(section.getPhotoList());
                    }
                    ListPopulate();
                } else if (homeList.size() == 0) {
                    homeAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs after every successful load, so the click and refresh listeners are set again each
     * time, replacing the earlier ones.
     */
    public void ListPopulate() {
        homeAdapter.notifyDataSetChanged();

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity topParent = (MainActivity) getActivity();
                // position indexes homeList directly, and the class of the object picks the
                // action.
                Object item = homeList.get(position);
                if (item instanceof Video) {
                    Video watchVideo = (Video) item;
                    // A video whose duration string has one character or none does nothing on tap.
                    if (watchVideo.getDuration().length() > 1) {
                        // Embedded videos load directly. Other videos must pass CanPlay and have
                        // their detail set before loading; otherwise only a toast appears.
                        if (watchVideo.isEmbeddedVideo()) {
                            topParent.VideoLoad(watchVideo);
                        } else if (watchVideo.CanPlay()) {
                            topParent.WatchVideoDetail(watchVideo);
                            topParent.VideoLoad(watchVideo);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.unable_to_play_video), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (item instanceof Playlist) {
                    topParent.back = true;
                    topParent.NavigationFragments(4, "Playlist View", item, true);
                } else if (item instanceof Photo) {
                    topParent.back = true;
                    topParent.NavigationFragments(8, getString(R.string.view_photo), item, true);
                }
            }
        });

        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sends a new request without clearing, so the old items stay until a successful,
                // non-empty reply replaces them.
                ApiRequest();
            }
        });
    }
}
