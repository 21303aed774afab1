/*
 * Shows the topics of one group in a paged list with pull-to-refresh and load-more, and opens a
 * tapped topic through the activity. onActivityCreated takes the group from the arguments and
 * requests page 1 unless topicList already holds topics. TopicListener appends each parsed page to
 * topicList, which the adapter was built with, then calls ListPopulate to refresh the view and set
 * up the refresh, load-more and click handlers. A refresh clears the list and starts again from
 * page 1.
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
import com.iu.adapter.TopicAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Group;
import com.iu.model.Topic;
import com.iu.utils.Config;
import com.quentindommerc.superlistview.OnMoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupTopics extends Fragment {

    Group group;
    TopicAdapter topicAdapter;
    MainActivity topParent;
    /**
     * Created with the fragment rather than with its view, so topics loaded earlier remain when
     * the view is rebuilt, and onActivityCreated then skips the request.
     */
    ArrayList<Topic> topicList = new ArrayList<>();
    /**
     * Page size used to turn the number of loaded topics into the next page number.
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
        topicAdapter = new TopicAdapter(topicList, getActivity());
        listView.setAdapter(topicAdapter);

        if (topicList.size() > 0) {
            ListPopulate();
        } else {
            listView.showProgress();
            ApiRequest("1");
        }
    }

    /**
     * Requests one page of topics for the group with a GET on the thread pool; the response goes
     * to TopicListener.
     */
    public void ApiRequest(String page) {
        String url = Config.getGroupTopicsURL + group.getId() + "&page=" + page;
        JSONClient client = new JSONClient(getActivity(), TopicListener, "Get", null);
        Log.i("getGroupTopicsURL", "" + url);
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void ListPopulate() {
        topicAdapter.notifyDataSetChanged();

        listView.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);

        listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared before page 1 is fetched so the refreshed results do not add to the old
                // ones.
                topicList.clear();
                topicAdapter.notifyDataSetChanged();
                ApiRequest("1");
            }
        });

        listView.setLoadingMore(false);

        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // next page number, based on the items already loaded
                float page = (float) topicList.size() / listSize;
                // Example: 40 topics gives 40 / 20 = 2.0, ceil 2, page 3; 45 topics gives 2.25,
                // ceil 3, page 4; no topics gives page 1.
                ApiRequest(String.valueOf((int) Math.ceil(page) + 1));
            }
        }, topicList.size());


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets the activity's back flag, then hands the tapped topic and the view_topic
                // title to the activity's navigation.
                topParent.back = true;
                topParent.NavigationFragments(7, getString(R.string.view_topic), topicList.get(position), true);
            }
        });

    }

    /**
     * Appends topics only when msg is success and data has at least one item, so an empty page
     * leaves the current list unchanged. Any exception is printed and the adapter is still
     * notified.
     */
    GetJSONListener TopicListener = new GetJSONListener() {

        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("RecentVideos", "" + jsonFromNet);
            try {
                // Hidden first so the load-more spinner stops whatever the response holds.
                listView.hideMoreProgress();
                JSONObject jsonObject = new JSONObject(jsonFromNet);
                JSONArray videosData = jsonObject.optJSONArray("data");
                if (jsonObject.optString("msg").equalsIgnoreCase("success")
                        && videosData.length() > 0) {
                    for (int i = 0; i < videosData.length(); i++) {
                        Topic video = new Topic().initWithJsonObject(videosData.optJSONObject(i));
                        topicList.add(video);
                    }
                    ListPopulate();

                } else {
                    if (topicList.size() == 0) {
                        topicList.clear();
                        topicAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                topicAdapter.notifyDataSetChanged();
            }

        }
    };

}
