/*
 * Shows a user's playlists in a paged grid with pull-to-refresh, and lets the user create a new
 * playlist from the options menu. onActivityCreated binds a PlaylistAdapter over playList and
 * fetches page 1. PlaylistListner appends each page and calls ListPopulate, which redraws and
 * binds the click, refresh and load-more listeners. Creation runs from onOptionsItemSelected
 * through addPlayListDialog to createPlaylistRequest, whose reply clears playList and reloads page
 * 1. onConfigurationChanged resets the column count for the new orientation.
 */
package com.iu.viewChannel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableSuperGrid;
import com.iu.adapter.PlaylistAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Playlist;
import com.iu.model.User;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.quentindommerc.superlistview.OnMoreListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPlaylist extends Fragment {

    ObservableSuperGrid gridView;
    User user;
    MainActivity topParent;
    PlaylistAdapter playlistAdapter;
    /**
     * Number of playlists per server page assumed by the load-more arithmetic.
     */
    int listSize = 20;
    /**
     * Held by the fragment instance, so a recreated view shows playlists already loaded.
     */
    ArrayList<Playlist> playList = new ArrayList<Playlist>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment does not receive onOptionsItemSelected for its menu
        // items.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by its title text against R.string.create, ignoring case, rather
        // than by id; returning false lets other handlers take any other item.
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.create))) {
            addPlayListDialog();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.observable_grid, container, false);
        final Activity activity = getActivity();
        gridView = (ObservableSuperGrid) v.findViewById(R.id.scroll);
        gridView.setTouchInterceptionViewGroup((ViewGroup) activity.findViewById(R.id.container));
        if (activity instanceof ObservableScrollViewCallbacks) {
            gridView.setScrollViewCallbacks((ObservableScrollViewCallbacks) activity);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must carry "user", since ApiRequest appends its id.
        if (this.getArguments().getParcelable("user") != null) {
            user = this.getArguments().getParcelable("user");
        }

        topParent = (MainActivity) getActivity();
        playlistAdapter = new PlaylistAdapter(playList, getActivity());
        gridView.setAdapter(playlistAdapter);

        // A non-empty list means pages are already loaded, so only the listeners are bound again;
        // otherwise page 1 is fetched behind a spinner.
        if (playList.size() > 0) {
            ListPopulate();
        } else {
            gridView.showProgress();
            ApiRequest("1");
        }
    }

    public void ApiRequest(String page) {
        // Each page URL is the base URL followed by the user id and the page number; the reply
        // goes to PlaylistListner.
        String sendURL = Config.getPlaylistURL + user.getUserId() + "&page=" + page;
        JSONClient jsonClient = new JSONClient(getActivity(), PlaylistListner, "Get", null);
        Log.i("getPlaylist URL", "" + sendURL);
        jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendURL);
    }

    GetJSONListener PlaylistListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String resultData) {
            Log.i("PlaylistListner", "" + resultData);
            try {
                // Each page is added to playList. Callers that want a fresh first page clear the
                // list before calling ApiRequest("1").
                gridView.hideMoreProgress();
                JSONObject result = new JSONObject(resultData);
                if (result.optString("msg").equalsIgnoreCase("success")) {
                    JSONArray dataArray = result.optJSONArray("data");
                    for (int k = 0; k < dataArray.length(); ++k) {
                        Playlist playlist = new Playlist();
                        playlist.initWithJsonObject(dataArray.optJSONObject(k), false);
                        playList.add(playlist);
                    }
                    ListPopulate();
                } else if (playList.size() == 0) {
                    playList.clear();
                    playlistAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                playlistAdapter.notifyDataSetChanged();
            }
        }
    };

    public void ListPopulate() {
        playlistAdapter.notifyDataSetChanged();
        // A click sets topParent.back and passes the Playlist at the clicked position to
        // NavigationFragments with the title "Playlist View".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                topParent.back = true;
                topParent.NavigationFragments(4, "Playlist View", playList.get(position), true);
            }
        });

        gridView.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);
        gridView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the page-1 request stops the reply from duplicating the old
                // items.
                playList.clear();
                playlistAdapter.notifyDataSetChanged();
                ApiRequest("1");
            }
        });

        gridView.setLoadingMore(false);
        gridView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // The next page follows the pages of listSize already loaded.
                float percentage = (float) playList.size() / listSize;
                // 20 playlists give ceil(1.0) + 1 = 2, and 30 give ceil(1.5) + 1 = 3.
                int nextPage = (int) Math.ceil(percentage) + 1;
                ApiRequest(String.valueOf(nextPage));
            }
        }, playList.size());

    }

    /**
     * method for dynamically changing the number of columns in grid
     * depending on device type and orientation
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tablets get 3 columns in portrait and 4 in landscape; other devices get 2 and 3.
        if (Functions.isTablet(getActivity()))
            setColumns(3, 4, newConfig);
        else
            setColumns(2, 3, newConfig);
    }

    public void setColumns(int portraitCols, int landCols, Configuration newConfig) {
        // Any orientation other than portrait or landscape leaves the column count unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            gridView.getList().setNumColumns(portraitCols);
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            gridView.getList().setNumColumns(landCols);
    }

    private void addPlayListDialog() {
        // Declared final so the Done handler set after show() can read the typed title.
        final EditText commentText = new EditText(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Back presses and outside taps cannot close the dialog; it closes only through Cancel or
        // a valid Done.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.create_playlist));
        commentText.setHint(getString(R.string.type_title_here));

        FrameLayout container = new FrameLayout(getActivity());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixel values, because LayoutParams takes pixels.
        params.leftMargin = 30;
        params.rightMargin = 30;
        params.topMargin = 30;
        commentText.setLayoutParams(params);
        container.addView(commentText);

        builder.setView(container);
        // This empty handler still makes the builder add a Done button; its real listener is
        // attached after show() and replaces the default handling, which would always close the
        // dialog.
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });

        // The dialog is shown before getButton is called, because its buttons are only available
        // once it is shown.
        final AlertDialog innerdialog = builder.create();
        innerdialog.show();

        innerdialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Dismiss once everything is OK.
                Boolean valid = false;
                // Any non-empty text is accepted, including spaces only; an empty field shows a
                // toast and keeps the dialog open.
                if (commentText.length() > 0) {
                    valid = true;
                    createPlaylistRequest(commentText.getText().toString());

                } else {
                    Toast.makeText(getActivity(), getString(R.string.enter_title), Toast.LENGTH_LONG).show();
                }
                if (valid) {
                    innerdialog.dismiss();
                }
            }
        });
    }

    private void createPlaylistRequest(String title) {
        GetJSONListener CreatePlaylistListener = new GetJSONListener() {
            @Override
            public void onRemoteCallComplete(String resultData) {
                Log.d("response", resultData);
                try {
                    JSONObject jsonObject = new JSONObject(resultData);
                    // A reply without msg makes toString throw, so the catch prints the error and
                    // no reload takes place.
                    String msg = jsonObject.opt("msg").toString();
                    if (msg != null) {
                        Functions.Toast(getActivity(), msg);
                        // After any reply with a message, the list is cleared and page 1 is
                        // reloaded, so a newly created playlist appears in the grid.
                        playList.clear();
                        // The spinner covers the grid until page 1 arrives and ListPopulate
                        // redraws it.
                        gridView.showProgress();
                        ApiRequest("1");
                    }
                } catch (Exception e) {
                    System.out.println("Call Exception : " + e.getMessage());
                }
            }
        };

        // The title travels as the "name" field of a POST to createPlaylistURL; this request does
        // not include the user id.
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("name", title);
        JSONClient jsonClient = new JSONClient(getActivity(), CreatePlaylistListener, "Post", postDataParams);
        jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.createPlaylistURL);
    }
}
