/*
 * Fetches page 1 of a user's playlists as soon as its view exists, fills playList from the reply
 * and shows it through PlaylistAdapter. A tap reads the id of the playlist in that row, passes it
 * to the optional Listener and dismisses the dialog. The "user" argument must be set before the
 * view is created. setListener must be called before a tap for the id to be delivered.
 */
package com.iu.sidemenuFragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iu.adapter.PlaylistAdapter;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Playlist;
import com.iu.model.User;
import com.iu.utils.Config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog listing the playlists of the "user" argument. A tap hands the playlist id to the
 * Listener and closes the dialog.
 */
public class PlaylistsToShow extends DialogFragment {

    /**
     * Receives the chosen playlist's id; whoever opens the dialog supplies it through setListener.
     */
    public interface Listener {
        void returnData(String playlistId);
    }

    ListView list;
    PlaylistAdapter playlistAdapter;
    ArrayList<Playlist> playList = new ArrayList<Playlist>();
    User user;
    Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list, container, false);
        list = (ListView) view.findViewById(R.id.dio_list);
        getDialog().setTitle(getString(R.string.title_playlists));
        user = getArguments().getParcelable("user");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playlistAdapter = new PlaylistAdapter(playList, getActivity());
        list.setAdapter(playlistAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap only closes the dialog.
                if (listener != null)
                    listener.returnData(playList.get(position).getId());
                dismiss();
            }
        });
        // A request is sent on every view creation; the clear in the callback keeps repeats from
        // doubling the rows.
        ApiRequest();
    }

    public void ApiRequest() {
        // Only page 1 is requested, so playlists beyond the first page never appear.
        String sendURL = Config.getPlaylistURL + user.getUserId() + "&page=1";
        Log.i("getPlaylist URL", "" + sendURL);
        new JSONClient(getActivity(), PlaylistListner, "Get", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendURL);
    }

    GetJSONListener PlaylistListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String resultData) {
            Log.i("PlaylistListner", "" + resultData);
            try {
                JSONObject result = new JSONObject(resultData);
                // On any other msg the list is left untouched. A "success" reply with no data
                // array throws and is caught.
                if (result.optString("msg").equalsIgnoreCase("success")) {
                    playList.clear();
                    JSONArray dataArray = result.optJSONArray("data");
                    for (int k = 0; k < dataArray.length(); ++k) {
                        playList.add(new Playlist().initWithJsonObject(dataArray.optJSONObject(k), false));
                    }
                    playlistAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
