/*
 * Shows a user's profile details under four fixed section headers, filled from the User passed in
 * the fragment arguments. Opening the screen makes no request. Only pull-to-refresh fetches the
 * user by id, and PeopleListner then merges the reply into user and redraws the adapter built in
 * onActivityCreated.
 */
package com.iu.viewChannel;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableSuperList;
import com.iu.adapter.UserInfoAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.User;
import com.iu.sidemenuFragments.Viewed;
import com.iu.utils.Config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends Fragment {
    ObservableSuperList listView;
    User user;
    MainActivity topParent;
    UserInfoAdapter infoAdapter;
    /**
     * Section titles handed to UserInfoAdapter; onCreate builds them before onActivityCreated
     * creates the adapter, so they are ready in time.
     */
    ArrayList<String> header;
    Viewed viewFrag;

    String Url = "";
    JSONClient client;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header = new ArrayList<>();
        header.add("Basic info");
        header.add("Portfolio");
        header.add("Location");
        header.add("User Activity");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_info, container, false);
        final Activity activity = getActivity();
        listView = (ObservableSuperList) v.findViewById(R.id.user_info_list);
        listView.setTouchInterceptionViewGroup((ViewGroup) activity.findViewById(R.id.container));
        if (activity instanceof ObservableScrollViewCallbacks) {
            listView.setScrollViewCallbacks((ObservableScrollViewCallbacks) activity);
        }

        // The refresh listener is set when the view is built, but it reads user, which is only
        // assigned later in onActivityCreated.
        listView.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);
        listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stays visible until PeopleListner calls hideProgress on the reply.
                listView.showProgress();
                Url = Config.getUsersWithIdURL + user.getUserId();
                client = new JSONClient(getActivity(), PeopleListner, "Get", null);
                if (client != null) {
                    client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url);
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        topParent = (MainActivity) getActivity();
        // Arguments must carry "user", because the adapter below reads user.getInfo() immediately.
        if (this.getArguments().getParcelable("user") != null) {
            user = this.getArguments().getParcelable("user");
        }

        infoAdapter = new UserInfoAdapter(getActivity(), user.getInfo(), header);
        listView.setAdapter(infoAdapter);
    }

    GetJSONListener PeopleListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String resultData) {
            Log.i("Viewed People", "" + resultData);
            try {
                // Hides the spinner before parsing, so it stops even on a bad reply.
                listView.hideProgress();
                JSONObject object = null;
                try {
                    // If the reply is not JSON, object stays null; the msg check below then throws
                    // into the outer catch and the shown info stays unchanged.
                    object = new JSONObject(resultData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (object.optString("msg").equalsIgnoreCase("success")) {
                    JSONArray dataArray = object.optJSONArray("data");
                    // user is replaced by the value each update returns, so every entry is applied
                    // to the result of the previous one, in array order.
                    for (int u = 0; u < dataArray.length(); ++u) {
                        user = user.updateWithJsonObject(dataArray.optJSONObject(u));
                    }
                    // Redraws only after a "success" reply; any other reply leaves the list as it
                    // was.
                    infoAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
