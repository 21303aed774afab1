/*
 * Shows the members of one group in a paged list with pull-to-refresh and load-more.
 * onActivityCreated takes the group from the arguments and, unless peopleList already holds users,
 * requests page 1. PeopleListner appends each parsed page to peopleList, which the adapter was
 * built with, then calls ListPopulate to refresh the view and set up the refresh and load-more
 * handlers. A refresh clears the list and starts again from page 1.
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

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableSuperList;
import com.iu.adapter.UserAdapter;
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

public class GroupMembers extends Fragment {

    Group group;
    MainActivity topParent;
    UserAdapter channelAdapter;
    /**
     * Created with the fragment rather than with its view, so users loaded earlier remain when the
     * view is rebuilt, and onActivityCreated then skips the request.
     */
    ArrayList<User> peopleList = new ArrayList<>();
    /**
     * Page size used to turn the number of loaded users into the next page number.
     */
    int listSize = 20;
    ObservableSuperList listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.observable_list, container, false);
        final Activity parent = getActivity();

        listView = (ObservableSuperList) view.findViewById(R.id.scroll);
        // Requires the hosting activity to contain a view with id container, which the list lets
        // take over touch events.
        listView.setTouchInterceptionViewGroup((ViewGroup) parent.findViewById(R.id.container));
        if (parent instanceof ObservableScrollViewCallbacks) {
            // Scroll events reach the activity only when it implements the callbacks interface.
            listView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parent);
        }
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        topParent = (MainActivity) getActivity();
        // Without a group in the arguments the field keeps its previous value, and ApiRequest
        // needs it to be non-null.
        if (getArguments().getParcelable("group") != null) {
            group = getArguments().getParcelable("group");
        }
        channelAdapter = new UserAdapter(peopleList, getActivity());
        listView.setAdapter(channelAdapter);

        if (peopleList.size() > 0) {
            ListPopulate();
        } else {
            listView.showProgress();
            ApiRequest("1");
        }
    }

    /**
     * Requests one page of members for the group with a GET on the thread pool; the response goes
     * to PeopleListner.
     */
    public void ApiRequest(String page) {
        String url = Config.getGroupMembersURL + group.getId() + "&page=" + page;
        JSONClient client = new JSONClient(getActivity(), PeopleListner, "Get", null);
        Log.i("getGroupMembersURL", "" + url);
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void ListPopulate() {
        channelAdapter.notifyDataSetChanged();

        listView.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);

        listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared before page 1 is fetched so the refreshed results do not add to the old
                // ones.
                peopleList.clear();
                channelAdapter.notifyDataSetChanged();
                ApiRequest("1");
            }
        });

        listView.setLoadingMore(false);

        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // next page number, based on the items already loaded
                float page = (float) peopleList.size() / listSize;
                // Example: 20 users gives 20 / 20 = 1.0, ceil 1, page 2; 25 users gives 1.25, ceil
                // 2, page 3; no users gives page 1.
                ApiRequest(String.valueOf((int) Math.ceil(page) + 1));
            }
        }, peopleList.size());


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    /**
     * Appends users only when msg is success and data has at least one item, so an empty page
     * leaves the current list unchanged. Any exception is printed and the adapter is still
     * notified.
     */
    GetJSONListener PeopleListner = new GetJSONListener() {

        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("/Member Response", "" + jsonFromNet);
            try {
                // Hidden first so the load-more spinner stops whatever the response holds.
                listView.hideMoreProgress();
                JSONObject jsonObject = new JSONObject(jsonFromNet);
                JSONArray videosData = jsonObject.optJSONArray("data");
                if (jsonObject.optString("msg").equalsIgnoreCase("success")
                        && videosData.length() > 0) {

                    for (int i = 0; i < videosData.length(); i++) {
                        User users = new User().initWithJsonObject(videosData.optJSONObject(i));
                        peopleList.add(users);
                    }
                    ListPopulate();

                } else {
                    if (peopleList.size() == 0) {
                        peopleList.clear();
                        channelAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                channelAdapter.notifyDataSetChanged();
            }

        }
    };

}
