/*
 * Lists the videos recorded as downloads by reading every entry of the download SharedPreferences
 * file, each value being a Video serialised as JSON and decoded with Gson. onActivityCreated
 * rebuilds videosList through ListPopulate before attaching the adapter, and tapping a row plays
 * that video through the hosting activity.
 */
package com.iu.viewChannel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableSuperList;
import com.google.gson.Gson;
import com.iu.adapter.VideoAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.model.User;
import com.iu.model.Video;
import com.iu.utils.Config;

import java.util.ArrayList;
import java.util.Map;

public class UserDownloadedVideos extends Fragment {

    MainActivity topParent;

    ObservableSuperList listView;
    VideoAdapter videoAdapter;
    ArrayList<Video> videosList = new ArrayList<>();

    User user;


    /**
     * Empty public constructor so the system can recreate the fragment.
     */
    public UserDownloadedVideos() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_downloaded_videos, container, false);

        Activity hasScrollViewCallbacks = getActivity();
        listView = (ObservableSuperList) v.findViewById(R.id.downloaded_videos_list);
        // Passes the list's scroll events to the activity's container and, when the activity
        // implements the callbacks, to the activity.
        listView.setTouchInterceptionViewGroup((ViewGroup) hasScrollViewCallbacks.findViewById(R.id.container));
        if (hasScrollViewCallbacks instanceof ObservableScrollViewCallbacks) {
            listView.setScrollViewCallbacks((ObservableScrollViewCallbacks) hasScrollViewCallbacks);
        }


        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        topParent=(MainActivity) getActivity();

        if (getArguments().getParcelable("user")!=null) {
            user = getArguments().getParcelable("user");

        }

        videoAdapter = new VideoAdapter(videosList, getActivity(), true);
        // The list is filled before the adapter is attached, so no change notification is needed.
        ListPopulate();
        listView.setAdapter(videoAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Video v=videosList.get(position);
                // Only videos whose duration text is longer than one character open; taps on
                // others do nothing. WatchVideoDetail runs before VideoLoad.
                if (v.getDuration().length()>1) {
                    topParent.WatchVideoDetail(v);
                    topParent.VideoLoad(v);
                }

            }
        });
    }


    /**
     * Clears and refills the list from the preferences on each call, so it matches what is stored.
     * Entry order follows the map from getAll, which has no defined order, and a value that is not
     * valid Video JSON makes Gson throw.
     */
    public void ListPopulate() {
        videosList.clear();
        SharedPreferences dpref = getActivity().getSharedPreferences(Config.downloadPref, Context.MODE_PRIVATE);
        Map<String, ?> keys = dpref.getAll();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            Video videoDetails = new Gson().fromJson(entry.getValue().toString(), Video.class);
            videosList.add(videoDetails);
        }
    }
}
