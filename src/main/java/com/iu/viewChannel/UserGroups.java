/*
 * Shows the groups of one user as a paged list with pull-to-refresh. onActivityCreated takes the
 * user from the fragment arguments, binds a GroupAdapter over groupList and asks ApiRequest for
 * page 1. GroupsListner appends each returned page to groupList and calls ListPopulate, which
 * redraws and registers the refresh and load-more listeners that call ApiRequest again. groupList
 * is the single data store read by both the adapter and the page arithmetic, and only
 * pull-to-refresh empties it.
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
import android.widget.AdapterView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableSuperList;
import com.iu.adapter.GroupAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Group;
import com.iu.model.User;
import com.iu.utils.Config;
import com.quentindommerc.superlistview.OnMoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGroups extends Fragment {

    ObservableSuperList listView;
    User user;
    MainActivity topParent;
    /**
     * Created with the fragment instance rather than its view, so groups already loaded survive a
     * recreated view and are shown again without a request.
     */
    ArrayList<Group> groupList = new ArrayList<Group>();
    GroupAdapter groupAdapter;
    /**
     * Number of groups per server page assumed by the load-more arithmetic in ListPopulate.
     */
    int listSize = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.observable_list, container, false);
        final Activity activity = getActivity();
        listView = (ObservableSuperList) v.findViewById(R.id.scroll);
        // Lets the activity's container view intercept touches on this list, so the list's
        // scrolling can drive the activity's scrolling layout.
        listView.setTouchInterceptionViewGroup((ViewGroup) activity.findViewById(R.id.container));
        if (activity instanceof ObservableScrollViewCallbacks) {
            listView.setScrollViewCallbacks((ObservableScrollViewCallbacks) activity);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        topParent = (MainActivity) getActivity();
        // getArguments() must be non-null here, and in practice a "user" entry is required because
        // ApiRequest appends its id.
        if (this.getArguments().getParcelable("user") != null) {
            user = this.getArguments().getParcelable("user");
        }

        groupAdapter = new GroupAdapter(groupList, getActivity());
        listView.setAdapter(groupAdapter);

        // A non-empty list means this instance already loaded pages, so only the listeners are
        // bound again; otherwise the spinner shows until the first page arrives.
        if (groupList.size() > 0) {
            ListPopulate();
        } else {
            listView.showProgress();
            ApiRequest("1");
        }
    }

    void ApiRequest(String page) {
        // The user id is appended directly to the base URL, followed by the page number.
        String url = Config.getGroupsAgainstUseridURL + user.getUserId() + "&page=" + page;
        JSONClient jsonClient = new JSONClient(getActivity(), GroupsListner, "Get", null);
        Log.i("User Groups url", "" + url);
        // The request runs on the shared thread-pool executor, so several pages can be in flight
        // at once; each reply goes to GroupsListner.
        jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    GetJSONListener GroupsListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String resultData) {
            Log.i("Groups Response", "" + resultData);
            try {
                // Stops the load-more footer before parsing, so it hides even when the reply is
                // not valid JSON.
                listView.hideMoreProgress();
                JSONObject result = new JSONObject(resultData);
                JSONArray dataArray = result.optJSONArray("data");
                // A page counts only if msg equals "success" (ignoring case) and data is
                // non-empty; a missing data array throws inside the try and is handled by the
                // catch.
                if (result.optString("msg").equalsIgnoreCase("success") && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        Group group = new Group().initWithJsonObject(dataArray.optJSONObject(i));
                        groupList.add(group);
                    }
                    ListPopulate();
                } else if (groupList.size() == 0) {
                    groupList.clear();
                    groupAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                groupAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Runs after every successful page and registers all listeners again each time, passing the
     * current item count to setupMoreListener.
     */
    public void ListPopulate() {
        groupAdapter.notifyDataSetChanged();
        listView.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);
        listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the page-1 request stops the appended reply from duplicating the
                // old items.
                groupList.clear();
                groupAdapter.notifyDataSetChanged();
                ApiRequest("1");
            }
        });
        // Clears the loading-more state now that a page has arrived.
        listView.setLoadingMore(false);

        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // The next page is one past the pages already covered: 20 groups give ceil(1.0) +
                // 1 = 2, and 25 groups give ceil(1.25) + 1 = 3.
                float percentage = (float) groupList.size() / listSize;
                int nextPage = (int) Math.ceil(percentage) + 1;
                ApiRequest(String.valueOf(nextPage));
            }
        }, groupList.size());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
}
