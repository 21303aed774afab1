/*
 * Shows one paged, sortable list of videos, channels, groups, collections or photos, chosen by the
 * "form" argument and ordered by `sort`. onViewCreated binds the adapter for that kind, then
 * either redraws items already held or shows progress and asks for page 1. ApiRequest builds the
 * URL and starts a JSONClient whose listener appends parsed items to the matching list, then
 * ListPopulate refreshes the adapter and wires click, pull-to-refresh, load-more and scroll
 * handlers. The parent fragment must be a General, which supplies the category, the video search
 * suffix and the floating button sheet.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.iu.adapter.CollectionAdapter;
import com.iu.adapter.GroupAdapter;
import com.iu.adapter.PhotoAdapter;
import com.iu.adapter.UserAdapter;
import com.iu.adapter.VideoAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Collection;
import com.iu.model.Group;
import com.iu.model.Photo;
import com.iu.model.User;
import com.iu.model.Video;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.iu.viewGroup.GroupView;
import com.quentindommerc.superlistview.OnMoreListener;
import com.quentindommerc.superlistview.SuperListview;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Viewed extends Fragment {

    /**
     * One list per content kind, each shared with its adapter, which is built over the same list
     * object. Only the list matching `filter` is ever filled. The lists live on the fragment
     * rather than the view, so when the view is rebuilt and a list already has items,
     * onViewCreated redraws them without a new request.
     */
    ArrayList<Video> videosList = new ArrayList<>();
    ArrayList<User> peopleList = new ArrayList<>();
    ArrayList<Group> groupList = new ArrayList<>();
    ArrayList<Collection> collectionList = new ArrayList<>();
    ArrayList<Photo> photoList = new ArrayList<>();

    public SuperListview mList;
    VideoAdapter videoAdapter;
    UserAdapter channelAdapter;
    GroupAdapter groupAdapter;
    CollectionAdapter collectionAdapter;
    PhotoAdapter photoAdapter;
    /**
     * Both are set in onViewCreated; ApiRequest reads parent.category, so no request may start
     * before that method has run.
     */
    MainActivity topParent;
    General parent;
    /**
     * Read from the "form" argument in onCreateView and compared case-insensitively with the five
     * kind names. Any other value gets no adapter and no client, so no request is sent.
     */
    String filter = "";
    // The list's order; Recent and TopRated are this tab with another sort.
    String sort = "most_viewed";
    /**
     * Holds the most recent request; each ApiRequest call replaces it, and the listeners do not
     * check which request answered.
     */
    public JSONClient client ;

    /**
     * The form string travels in the arguments Bundle and is read back in onCreateView.
     */
    public static Viewed newInstance(String form) {

        Viewed myFragment = new Viewed();
        Bundle args = new Bundle();
        args.putString("form", form);
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Page size used by the load-more handler to work out which page to ask for next.
     */
    int listSize = 20;
    int lastPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.general_listing, container, false);
        mList = (SuperListview) view.findViewById(R.id.general_list);
        filter = getArguments().getString("form");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topParent = (MainActivity) getActivity();
        parent = (General) getParentFragment();

        if (filter.equalsIgnoreCase("Videos")) {
            videoAdapter = new VideoAdapter(videosList, getActivity());
            mList.setAdapter(videoAdapter);
            // A non-empty list means items survived a view rebuild, so only the redraw and handler
            // setup are needed. Otherwise page 1 is requested and the progress view stays up until
            // a listener hides it.
            if (videosList.size() > 0) {
                ListPopulate();
            } else {
                mList.showProgress();
                ApiRequest("1");
            }

        } else if (filter.equalsIgnoreCase("Channels")) {
            channelAdapter = new UserAdapter(peopleList, getActivity());
            mList.setAdapter(channelAdapter);
            if (peopleList.size() > 0) {
                ListPopulate();
            } else {
                mList.showProgress();
                ApiRequest("1");
            }
        } else if (filter.equalsIgnoreCase("Groups")) {
            groupAdapter = new GroupAdapter(groupList, getActivity());
            mList.setAdapter(groupAdapter);
            if (groupList.size() > 0) {
                ListPopulate();
            } else {
                mList.showProgress();
                ApiRequest("1");
            }
        } else if (filter.equalsIgnoreCase("Collections")) {
            collectionAdapter = new CollectionAdapter(collectionList, getActivity());
            mList.setAdapter(collectionAdapter);
            if (collectionList.size() > 0) {
                ListPopulate();
            } else {
                mList.showProgress();
                ApiRequest("1");
            }
        } else if (filter.equalsIgnoreCase("Photos")) {
            photoAdapter = new PhotoAdapter(photoList, getActivity());
            mList.setAdapter(photoAdapter);
            if (photoList.size() > 0) {
                ListPopulate();
            } else {
                mList.showProgress();
                ApiRequest("1");
            }
        }

    }

    /**
     * Builds the listing URL as base + sort + page, plus extra parameters for some kinds, then
     * runs it with the listener for the current kind. The page is passed as a string because it is
     * concatenated straight into the query.
     */
    public void ApiRequest(String page) {
        String url = "";

        if (filter.equalsIgnoreCase("Videos")) {

            // Only the video URL carries the parent's search suffix, inserted between the sort
            // value and the page parameter.
            if (((General) getParentFragment()).sofa_query == null)
                url = Config.getVideosURL + sort + "&page=" + page;
            else {
                url = Config.getVideosURL + sort + ((General) getParentFragment()).sofa_query + "&page=" + page;
            }
            client = new JSONClient(getActivity(), VideosListner, "Get", null);
        } else if (filter.equalsIgnoreCase("Channels")) {
            url = Config.getUsersURL + sort + "&page=" + page;
            client = new JSONClient(getActivity(), PeopleListner, "Get", null);
        } else if (filter.equalsIgnoreCase("Groups")) {
            url = Config.getGroupsURL + sort + "&page=" + page;
            client = new JSONClient(getActivity(), GroupsListner, "Get", null);
        } else if (filter.equalsIgnoreCase("Collections")) {
            // Collection thumbnails are requested at 40% of screen width and 25% of screen height,
            // cast down to int; a 1080x1920 screen gives w=432 and h=480.
            int screen_width = (int) (Functions.getScreenResolution(getActivity(), "width") * 0.40);
            int screen_height = (int) (Functions.getScreenResolution(getActivity(), "height") * 0.25);


            url = Config.getCollectionsURL + sort + "&page=" + page + "&w=" + screen_width + "&h=" + screen_height;

            client = new JSONClient(getActivity(), CollectionListner, "Get", null);
        } else if (filter.equalsIgnoreCase("Photos")) {
            // Photos are requested at full width and 40% of height; a 1080x1920 screen gives
            // w=1080 and h=768.
            int screen_width = (int) (Functions.getScreenResolution(getActivity(), "width") * 1.0);
            int screen_height = (int) (Functions.getScreenResolution(getActivity(), "height") * 0.4);


            url = Config.getPhotosURL + sort + "&page=" + page + "&w=" + screen_width + "&h=" + screen_height;

            Log.d("usm_RecentPhotos", "url= " + url);

            client = new JSONClient(getActivity(), PhototListner, "Get", null);
        }

        // The category filter is added for every kind unless the parent's category is "all"; for
        // example, category "5" adds "&category=5".
        if (!"all".equals(parent.category)) {
            url = url + "&category=" + parent.category;
        }


        Log.i("Viewed_Url", "" + url);
        // The client stays null only when `filter` matched none of the five kinds.
        if (client != null) {
            // The thread-pool executor lets this request run alongside other AsyncTasks instead of
            // queueing behind them.
            client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    /**
     * Handles a video page reply. The progress view is hidden first, so it clears even if parsing
     * then fails. New items are added after those already held, so successive pages build one long
     * list. Any exception, such as one from an unparsable reply or a missing "data" array, is
     * printed and the list is left as it was.
     */
    GetJSONListener VideosListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("Viewed Videos", "" + jsonFromNet);
            try {
                mList.hideProgress();
                JSONObject response = new JSONObject(jsonFromNet);

                if (response.optString("msg").equalsIgnoreCase("success")) {

                    JSONArray jMainArray = response.optJSONArray("data");
                    for (int i = 0; i < jMainArray.length(); i++) {

                        Video video = new Video().initWithJsonObject(jMainArray.optJSONObject(i));

                        videosList.add(video);
                    }
                    // An empty page while items are already shown changes nothing; only a list
                    // that is still empty is redrawn, so the empty state appears.
                    if (jMainArray.length() > 0) {
                        ListPopulate();
                    } else if (videosList.size() == 0) {
                        videosList.clear();
                        videoAdapter.notifyDataSetChanged();
                    }
                } else if (videosList.size() == 0) {

                    videosList.clear();
                    videoAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Same flow as the video listener, for channel users; the failure branch checks the adapter
     * for null before notifying it.
     */
    GetJSONListener PeopleListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("Viewed People", "" + jsonFromNet);
            try {
                mList.hideProgress();
                JSONObject response = new JSONObject(jsonFromNet);

                if (response.optString("msg").equalsIgnoreCase("success")) {

                    JSONArray jMainArray = response.optJSONArray("data");
                    for (int i = 0; i < jMainArray.length(); i++) {

                        User user = new User().initWithJsonObject(jMainArray.optJSONObject(i));
                        peopleList.add(user);
                    }
                    if (jMainArray.length() > 0) {
                        ListPopulate();
                    } else if (peopleList.size() == 0) {
                        peopleList.clear();
                        channelAdapter.notifyDataSetChanged();
                    }
                } else if (peopleList.size() == 0) {
                    peopleList.clear();
                    if(channelAdapter!=null)
                    channelAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Unlike the video and channel listeners, a reply counts only when it says success and carries
     * at least one item. A successful but empty page therefore falls to the else branch, which
     * redraws only while the list is empty.
     */
    GetJSONListener GroupsListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("RecentGroup", "" + jsonFromNet);
            try {
                mList.hideProgress();
                JSONObject response = new JSONObject(jsonFromNet);
                JSONArray jMainArray = response.optJSONArray("data");

                if (response.optString("msg").equalsIgnoreCase("success") && jMainArray.length() > 0) {

                    for (int i = 0; i < jMainArray.length(); i++) {

                        Group group = new Group().initWithJsonObject(jMainArray.optJSONObject(i));

                        groupList.add(group);
                    }

                    ListPopulate();

                } else if (groupList.size() == 0) {
                    groupList.clear();
                    groupAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    GetJSONListener CollectionListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("RecentCollection", "" + jsonFromNet);
            try {
                mList.hideProgress();
                JSONObject response = new JSONObject(jsonFromNet);
                JSONArray jMainArray = response.optJSONArray("data");

                if (response.optString("msg").equalsIgnoreCase("success") && jMainArray.length() > 0) {

                    for (int i = 0; i < jMainArray.length(); i++) {

                        Collection collection = new Collection().initWithJsonObject(jMainArray.optJSONObject(i));

                        collectionList.add(collection);
                    }

                    ListPopulate();

                } else if (collectionList.size() == 0) {
                    collectionList.clear();
                    collectionAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Same flow as the group listener, except that photos whose uploader is null are logged and
     * skipped. ListPopulate still runs when every photo on the page was skipped.
     */
    GetJSONListener PhototListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("RecentPhoto", "" + jsonFromNet);

            try {
                mList.hideProgress();
                JSONObject response = new JSONObject(jsonFromNet);
                JSONArray jMainArray = response.optJSONArray("data");
                if (response.optString("msg").equalsIgnoreCase("success") && jMainArray.length() > 0) {

                    for (int i = 0; i < jMainArray.length(); i++) {

                        Photo photo = new Photo().initWithJsonObject(jMainArray.optJSONObject(i));
                        if (photo.getUploader() != null)
                            photoList.add(photo);
                        else {
                            Log.d("usm_photoMsg", "uploader is null for photoID=" + photo.getId());
                        }

                    }

                    ListPopulate();

                } else if (photoList.size() == 0) {
                    photoList.clear();
                    photoAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Runs after every page that arrives, and on reuse, so each call re-notifies the adapter and
     * re-registers every handler. The load-more threshold is taken from LoadMoreMax at the time of
     * the call, so it follows the list's current size.
     */
    public void ListPopulate() {

        if (filter.equalsIgnoreCase("Videos")) {
            videoAdapter.notifyDataSetChanged();
        } else if (filter.equalsIgnoreCase("Channels")) {
            channelAdapter.notifyDataSetChanged();
        } else if (filter.equalsIgnoreCase("Groups")) {
            groupAdapter.notifyDataSetChanged();
        } else if (filter.equalsIgnoreCase("Collections")) {
            collectionAdapter.notifyDataSetChanged();
        } else if (filter.equalsIgnoreCase("Photos")) {
            photoAdapter.notifyDataSetChanged();
        }

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (filter.equalsIgnoreCase("Videos")) {
                    // The clicked position indexes straight into the list the adapter shows.
                    Video watchVideo = videosList.get(position);
                    // A video whose duration string has fewer than two characters ignores the
                    // click without any message.
                    if (watchVideo.getDuration().length() > 1){
                        // Embedded videos are loaded directly. Others load only if CanPlay allows
                        // it, after their detail view is opened; otherwise a toast explains that
                        // they cannot be played.
                        if (watchVideo.isEmbeddedVideo()) {
                            topParent.VideoLoad(watchVideo);
                        } else if (watchVideo.CanPlay()) {
                            topParent.WatchVideoDetail(watchVideo);
                            topParent.VideoLoad(watchVideo);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.unable_to_play_video), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (filter.equalsIgnoreCase("Channels")) {
                    // Sets the activity's back flag, then passes the clicked item to the
                    // activity's navigation along with a title string.
                    topParent.back = true;
                    topParent.NavigationFragments(2, getString(R.string.view_channel), peopleList.get(position), true);
                } else if (filter.equalsIgnoreCase("Groups")) {
                    topParent.back = true;
                    topParent.NavigationFragments(6, getString(R.string.view_groups), groupList.get(position), true);
                } else if (filter.equalsIgnoreCase("Photos")) {
                    topParent.back = true;
                    topParent.NavigationFragments(8, getString(R.string.view_photo), photoList.get(position), true);
                } else if (filter.equalsIgnoreCase("Collections")) {
                    topParent.back = true;
                    topParent.NavigationFragments(9, getString(R.string.view_collections), collectionList.get(position), true);
                }
            }
        });

        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The list is cleared before page 1 is fetched again, because the listeners
                // append; without the clear, the refreshed page would follow the old items.
                if (filter.equalsIgnoreCase("Videos")) {
                    videosList.clear();
                    videoAdapter.notifyDataSetChanged();
                } else if (filter.equalsIgnoreCase("Channels")) {
                    peopleList.clear();
                    channelAdapter.notifyDataSetChanged();
                } else if (filter.equalsIgnoreCase("Groups")) {
                    groupList.clear();
                    groupAdapter.notifyDataSetChanged();
                } else if (filter.equalsIgnoreCase("Collections")) {
                    collectionList.clear();
                    collectionAdapter.notifyDataSetChanged();
                } else if (filter.equalsIgnoreCase("Photos")) {
                    photoList.clear();
                    photoAdapter.notifyDataSetChanged();
                }
                ApiRequest("1");
            }
        });

        mList.setLoadingMore(false);
        mList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {

                Log.d("usm_Recent", "onMoreAsked , filter= " + filter);
                // Next page = ceil(size / listSize) + 1. With 40 items, 40/20 = 2.0 gives page 3.
                // With 45 items, 2.25 rounds up to 3 and gives page 4. With 19 items (a photo page
                // with one skipped), 0.95 gives page 2. An empty list asks for page 1.
                float total = 0;

                if (filter.equalsIgnoreCase("Videos")) {
                    total = (float) (videosList.size()) / listSize;

                } else if (filter.equalsIgnoreCase("Channels")) {
                    total = (float) (peopleList.size()) / listSize;
                } else if (filter.equalsIgnoreCase("Groups")) {
                    total = (float) (groupList.size()) / listSize;
                } else if (filter.equalsIgnoreCase("Collections")) {
                    total = (float) (collectionList.size()) / listSize;
                } else if (filter.equalsIgnoreCase("Photos")) {
                    total = (float) (photoList.size()) / listSize;
                }
                int page_num = (int) Math.ceil(total) + 1;

                ApiRequest(String.valueOf(page_num));

            }
        }, LoadMoreMax());

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Once the first row scrolls off, the parent's sheet and button are hidden, and they
            // return at the top. Exceptions, such as one from a missing parent or button sheet,
            // are swallowed so scrolling is not interrupted.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    if (firstVisibleItem > 0) {
                        parent.materialSheetFab.hideSheetThenFab();
                    } else {
                        parent.materialSheetFab.showFab();
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Returns the size of the list for the current kind, or 0 when `filter` matches none of them.
     */
    public int LoadMoreMax() {
        int max = 0;
        if (filter.equalsIgnoreCase("Videos")) {
            max = videosList.size();
        } else if (filter.equalsIgnoreCase("Channels")) {
            max = peopleList.size();
        } else if (filter.equalsIgnoreCase("Groups")) {
            max = groupList.size();
        } else if (filter.equalsIgnoreCase("Collections")) {
            max = collectionList.size();
        } else if (filter.equalsIgnoreCase("Photos")) {
            max = photoList.size();
        }

        return max;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drop a group that was removed while it was open in GroupView
        if (GroupView.removeId.length()>0){
            for (int i =0;i<groupList.size();i++){
                if (GroupView.removeId.equals(groupList.get(i).getId())){
                    groupList.remove(i);
                    groupAdapter.notifyDataSetChanged();
                    break;
                }
            }
            GroupView.removeId = "";
        }
    }
}
