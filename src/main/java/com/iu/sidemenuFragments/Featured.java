/*
 * Shows one featured listing (videos, channels, groups, collections or photos) picked by a string
 * argument, loading pages of JSON and appending the parsed items to a list that an adapter
 * displays. newInstance stores the kind, onCreateView reads it back, and onViewCreated sets up the
 * matching adapter and then either redisplays items already held or shows progress and asks for
 * page 1. ApiRequest builds the URL and starts a JSONClient with that kind's listener, and the
 * listener parses and appends the items and then calls ListPopulate. ListPopulate refreshes the
 * adapter and re-registers the click, pull-to-refresh, load-more and scroll handlers, which call
 * back into ApiRequest. The hosting activity is cast to MainActivity and the parent fragment to
 * General, so it works only inside those.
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

public class Featured extends Fragment {

    /**
     * The one list view shared by all five kinds; every listener hides its progress indicator
     * before parsing, so the spinner stops whether the reply succeeds or not.
     */
    public SuperListview mList;
    /**
     * Chooses the branch in every method; it is compared ignoring case against the five names
     * Videos, Channels, Groups, Collections and Photos.
     */
    String filter = "";
    UserAdapter channelAdapter;
    /**
     * The item lists are fields of the fragment rather than of its view, so if the instance is
     * kept while its view is rebuilt they still hold earlier pages and onViewCreated can skip the
     * request.
     */
    ArrayList<Video> videosList = new ArrayList<>();
    ArrayList<User> peopleList = new ArrayList<>();
    ArrayList<Group> groupList = new ArrayList<>();
    ArrayList<Collection> collectionList = new ArrayList<>();
    ArrayList<Photo> photoList = new ArrayList<>();
    VideoAdapter videoAdapter;
    GroupAdapter groupAdapter;
    CollectionAdapter collectionAdapter;
    PhotoAdapter photoAdapter;
    /**
     * Assumed page size, used only to work out how many pages are already loaded when more items
     * are asked for.
     */
    int listSize = 20;
    /**
     * topParent and parent are set in onViewCreated; ApiRequest, the listeners and the handlers
     * read them, so no request may start before that point.
     */
    MainActivity topParent;
    General parent;
    /**
     * Replaced by a new client on every request; only the latest one is kept.
     */
    public JSONClient client;

    /**
     * The kind is stored under the key "form", which is the key onCreateView reads back.
     */
    public static Featured newInstance(String filter) {
        Featured f = new Featured();
        Bundle b = new Bundle();
        b.putString("form", filter);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.general_listing, container, false);
        mList = (SuperListview) rootView.findViewById(R.id.general_list);
        // Read here so that filter is set before onViewCreated branches on it.
        filter = getArguments().getString("form");
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        topParent = (MainActivity) getActivity();
        parent = (General) getParentFragment();

        // Each branch attaches its adapter before any request, so the listeners can notify it; a
        // list that already has items only needs ListPopulate to rewire the handlers.
        if (filter.equalsIgnoreCase("Videos")) {
            videoAdapter = new VideoAdapter(videosList, getActivity());
            mList.setAdapter(videoAdapter);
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
     * value is the page number as text, appended as the page parameter; for Videos with no
     * sofa_query and value "2" the URL is Config.getVideosURL + "featured&page=2", plus a category
     * parameter as shown below.
     */
    public void ApiRequest(String value) {
        String URL = "";
        if (filter.equalsIgnoreCase("Videos")) {
            // The parent's sofa_query is concatenated directly after "featured" with no separator
            // added, so it is placed before the page parameter exactly as stored.
            if (((General) getParentFragment()).sofa_query == null) {
                URL = Config.getVideosURL + "featured&page=" + value;
            } else {
                URL = Config.getVideosURL + "featured" + ((General) getParentFragment()).sofa_query + "&page=" + value;
            }

            client = new JSONClient(getActivity(), VideosListner, "Get", null);
        } else if (filter.equalsIgnoreCase("Channels")) {
            URL = Config.getUsersURL + "featured&page=" + value;
            client = new JSONClient(getActivity(), PeopleListner, "Get", null);
        } else if (filter.equalsIgnoreCase("Groups")) {
            URL = Config.getGroupsURL + "featured&page=" + value;
            client = new JSONClient(getActivity(), GroupsListner, "Get", null);
        } else if (filter.equalsIgnoreCase("Collections")) {
            // Collection thumbnails are sized to 40% of the screen width and 25% of its height,
            // truncated to int; on a 1080 by 1920 screen this gives w=432 and h=480.
            int width = (int) (Functions.getScreenResolution(getActivity(), "width") * 0.4);
            int height = (int) (Functions.getScreenResolution(getActivity(), "height") * 0.25);
            URL = Config.getCollectionsURL + "featured&page=" + value + "&w=" + width + "&h=" + height;
            client = new JSONClient(getActivity(), CollectionListner, "Get", null);
        } else if (filter.equalsIgnoreCase("Photos")) {
            // Photos ask for the full screen width and 40% of the height; on a 1080 by 1920 screen
            // this gives w=1080 and h=768.
            int width = Functions.getScreenResolution(getActivity(), "width") * 1;
            int height = (int) (Functions.getScreenResolution(getActivity(), "height") * 0.4);
            URL = Config.getPhotosURL + "featured&page=" + value + "&w=" + width + "&h=" + height;
            Log.d("usm_RecentPhotos", "url= " + URL);
            client = new JSONClient(getActivity(), PhototListner, "Get", null);
        }

        // The category comes from the parent fragment; only the value "all" leaves the category
        // parameter off.
        if (!"all".equals(parent.category)) {
            URL = URL + "&category=" + parent.category;
        }

        Log.i("Viewed_Url", "" + URL);
        // Running on AsyncTask.THREAD_POOL_EXECUTOR lets this request run in parallel with other
        // tasks instead of waiting in the default serial queue.
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URL);
    }

    /**
     * A failed or empty reply adds nothing and keeps the items already shown; the adapter is
     * notified only when the list is still empty, so the empty view can show. A success reply
     * without a data array makes jarry null, and the resulting exception ends in the catch block
     * below.
     */
    GetJSONListener PhototListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("RecentPhoto", "" + jsonFromNet);
            try {
                mList.hideProgress();
                JSONObject jobj = new JSONObject(jsonFromNet);
                JSONArray jarry = jobj.optJSONArray("data");

                if (!jobj.optString("msg").equalsIgnoreCase("success") || jarry.length() <= 0) {
                    if (photoList.size() == 0) {
                        photoList.clear();
                        photoAdapter.notifyDataSetChanged();
                    }
                    return;
                }

                for (int i = 0; i < jarry.length(); i++) {
                    Photo photo = new Photo().initWithJsonObject(jarry.optJSONObject(i));
                    // Photos without an uploader are dropped and only logged, so a page can add
                    // fewer than 20 items; for example 20 returned with 2 dropped leaves 18, and
                    // onMoreAsked then computes ceil(0.9) = 1 and asks for page 2.
                    if (photo.getUploader() != null) {
                        photoList.add(photo);
                    }else
                        Log.d("usm_photoMsg","uploader is null for photoID=" +photo.getId());
                }
                ListPopulate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Works like the photo listener but keeps every parsed collection; items are appended, so a
     * refresh must clear the list first.
     */
    GetJSONListener CollectionListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("RecentCollection", "" + jsonFromNet);
            try {
                mList.hideProgress();
                JSONObject jobj = new JSONObject(jsonFromNet);
                JSONArray jarry = jobj.optJSONArray("data");

                if (!jobj.optString("msg").equalsIgnoreCase("success") || jarry.length() <= 0) {
                    if (collectionList.size() == 0) {
                        collectionList.clear();
                        collectionAdapter.notifyDataSetChanged();
                    }
                    return;
                }

                for (int i = 0; i < jarry.length(); i++) {
                    Collection collection = new Collection().initWithJsonObject(jarry.optJSONObject(i));
                    collectionList.add(collection);
                }
                ListPopulate();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Same flow as the collection listener, for groups.
     */
    GetJSONListener GroupsListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("RecentGroup", "" + jsonFromNet);
            try {
                mList.hideProgress();
                JSONObject jobj = new JSONObject(jsonFromNet);
                JSONArray jarry = jobj.optJSONArray("data");

                if (!jobj.optString("msg").equalsIgnoreCase("success") || jarry.length() <= 0) {
                    if (groupList.size() == 0) {
                        groupList.clear();
                        groupAdapter.notifyDataSetChanged();

                    }
                    return;
                }

                for (int i = 0; i < jarry.length(); i++) {
                    Group group = new Group().initWithJsonObject(jarry.optJSONObject(i));
                    groupList.add(group);
                }
                ListPopulate();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * The message is checked before the data array is read; a success reply with zero items goes
     * to the else branch below, which keeps existing channels and only notifies the adapter when
     * nothing has been loaded.
     */
    GetJSONListener PeopleListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("Viewed People", "" + jsonFromNet);
            try {
                mList.hideProgress();
                JSONObject jobj = new JSONObject(jsonFromNet);

                if (!jobj.optString("msg").equalsIgnoreCase("success")) {
                    if (peopleList.size() == 0) {
                        peopleList.clear();
                        if (channelAdapter != null)
                            channelAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                JSONArray jarry = jobj.optJSONArray("data");
                for (int i = 0; i < jarry.length(); i++) {
                    User people = new User().initWithJsonObject(jarry.optJSONObject(i));
                    peopleList.add(people);
                }

                if (jarry.length() > 0)
                    ListPopulate();
                else {
                    if (peopleList.size() == 0) {
                        peopleList.clear();
                        channelAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same flow as the channel listener: a failure or an empty page leaves loaded videos in place,
     * and new items are appended before ListPopulate runs.
     */
    GetJSONListener VideosListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("Viewed Videos", "" + jsonFromNet);
            try {
                mList.hideProgress();
                JSONObject jobj = new JSONObject(jsonFromNet);

                if (!jobj.optString("msg").equalsIgnoreCase("success")) {
                    if (videosList.size() == 0) {
                        videosList.clear();
                        videoAdapter.notifyDataSetChanged();
                    }
                    return;
                }

                JSONArray jarry = jobj.optJSONArray("data");
                for (int i = 0; i < jarry.length(); i++) {
                    Video video = new Video().initWithJsonObject(jarry.optJSONObject(i));
                    videosList.add(video);
                }

                if (jarry.length() > 0)
                    ListPopulate();
                else {
                    if (videosList.size() == 0) {
                        videosList.clear();
                        videoAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called after every page that arrives as well as from onViewCreated, so all handlers are
     * registered again each time, and the load-more limit is taken from the list size at that
     * moment.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                if (filter.equalsIgnoreCase("Videos")) {
                    // The clicked position indexes straight into the backing list, which relies on
                    // the adapter showing the list in the same order with no extra rows.
                    Video video = videosList.get(index);
                    // A click on a video whose duration text is one character or shorter does
                    // nothing; embedded videos load at once, while others must pass CanPlay, which
                    // first opens the detail and then loads the video, or else show a toast.
                    if (video.getDuration().length() > 1) {

                        if (video.isEmbeddedVideo())
                            topParent.VideoLoad(video);
                        else {
                            if (video.CanPlay()) {
                                topParent.WatchVideoDetail(video);
                                topParent.VideoLoad(video);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.unable_to_play_video), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else if (filter.equalsIgnoreCase("Channels")) {
                    // back is set on the activity before navigating, and the chosen model object
                    // is handed on whole.
                    topParent.back = true;
                    topParent.NavigationFragments(2, getString(R.string.view_channel), peopleList.get(index), true);
                } else if (filter.equalsIgnoreCase("Groups")) {
                    topParent.back = true;
                    topParent.NavigationFragments(6, getString(R.string.view_groups), groupList.get(index), true);
                } else if (filter.equalsIgnoreCase("Photos")) {
                    topParent.back = true;
                    topParent.NavigationFragments(8, getString(R.string.view_photo), photoList.get(index), true);
                } else if (filter.equalsIgnoreCase("Collections")) {
                    topParent.back = true;
                    topParent.NavigationFragments(9, getString(R.string.view_collections), collectionList.get(index), true);

                }
            }
        });

        mList.setRefreshingColor(R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.tab_uderline,
                R.color.red_color);

        // The list of the current kind is cleared and its adapter notified before page 1 is
        // requested, so the fresh page replaces the old items instead of being appended to them.
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                Log.d("usm_Recent", "onMoreAsked , filter= " + filter);
                // Stays 0 for an unknown kind, which leads to a request for page 1.
                float count = 0;

                if (filter.equalsIgnoreCase("Videos")) {
                    // Float division keeps a partial last page; 40 videos give 2.0 and page 3 is
                    // requested, while 45 give 2.25, which rounds up to 3, so page 4 is requested.
                    count = (float) videosList.size() / listSize;
                } else if (filter.equalsIgnoreCase("Channels")) {
                    count = (float) peopleList.size() / listSize;
                } else if (filter.equalsIgnoreCase("Groups")) {
                    count = (float) groupList.size() / listSize;
                } else if (filter.equalsIgnoreCase("Collections")) {
                    count = (float) collectionList.size() / listSize;
                } else if (filter.equalsIgnoreCase("Photos")) {
                    count = (float) photoList.size() / listSize;
                }

                // next page follows the pages already loaded
                int countInt = (int) Math.ceil(count);
                ApiRequest(String.valueOf(countInt + 1));
            }
        }, LoadMoreMax());

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // Once the first visible position is past the first row the sheet and
                    // FAB are hidden, and they are shown again at the top. Any exception here is
                    // ignored, so scrolling goes on even if the parent's sheet is not ready.
                    if (firstVisibleItem > 0) {
                        parent.materialSheetFab.hideSheetThenFab();
                    } else {
                        parent.materialSheetFab.showFab();
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Returns how many items the current kind holds, or 0 when filter matches none of the five
     * names.
     */
    public int LoadMoreMax() {

        int count = 0;

        if (filter.equalsIgnoreCase("Videos")) {
            count = videosList.size();
        } else if (filter.equalsIgnoreCase("Channels")) {
            count = peopleList.size();
        } else if (filter.equalsIgnoreCase("Groups")) {
            count = groupList.size();
        } else if (filter.equalsIgnoreCase("Collections")) {
            count = collectionList.size();
        } else if (filter.equalsIgnoreCase("Photos")) {
            count = photoList.size();
        }

        return count;
    }

    @Override
    public void onResume() {
        super.onResume();

        // GroupView.removeId is a static string shared across the app; this check runs whatever
        // the filter is, so a tab that is not Groups still resets it below even though its
        // groupList has no items to match.
        if (GroupView.removeId.length() > 0) {
            // Only the first group with a matching id is removed, and the loop stops right after,
            // so the index shift caused by remove does not matter.
            for (int i = 0; i < groupList.size(); i++) {
                if (GroupView.removeId.equals(groupList.get(i).getId())) {
                    groupList.remove(i);
                    groupAdapter.notifyDataSetChanged();
                    break;
                }
            }
            // Cleared so that the same removal is not attempted again on the next resume.
            GroupView.removeId = "";
        }
    }
}
