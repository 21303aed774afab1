/*
 * Lists the most-commented items of one kind, chosen by the "form" argument: Videos, Channels,
 * Groups, Collections or Photos. Each kind has its own list, adapter and response listener, and
 * every method branches on filter to pick the matching set. onViewCreated binds the adapter and
 * either redraws kept items or calls ApiRequest for page 1. ApiRequest builds the URL, adding the
 * category and, for videos, the query held by the parent General fragment. A listener appends a
 * parsed page and calls ListPopulate, which redraws and wires the tap, refresh, load-more and
 * scroll handlers, while onResume drops a group named by GroupView.removeId.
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

public class Commented extends Fragment {

    public JSONClient client;

    public SuperListview mList;

    UserAdapter channelAdapter;

    GroupAdapter groupAdapter;

    CollectionAdapter collectionAdapter;

    VideoAdapter videoAdapter;

    PhotoAdapter photoAdapter;

    MainActivity topParent;
    /**
     * Parent General fragment; supplies category, sofa_query and the floating sheet that is
     * toggled while scrolling.
     */
    General parent ;

    /**
     * Kind of item shown; set from the "form" argument in onCreateView and compared
     * case-insensitively in every branch.
     */
    String filter="";

    /**
     * Only the list matching filter is ever filled. The lists live on the fragment, so loaded
     * items survive a view rebuild.
     */
    ArrayList<Video>videosList=new ArrayList<>();
    ArrayList<User>peopleList=new ArrayList<>();
    ArrayList<Group>groupList=new ArrayList<>();
    ArrayList<Collection>collectionList=new ArrayList<>();
    ArrayList<Photo>photoList=new ArrayList<>();

    /**
     * Page size assumed by load-more for every kind.
     */
    int listSize=20;


    /**
     * Stores the kind under the "form" key that onCreateView reads back.
     */
    public static Commented newInstance(String form)
    {
        Commented  result= new Commented();
        Bundle bundle=new Bundle();
        bundle.putString("form",form);
        result.setArguments(bundle);
        return result;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.general_listing, container, false);

        mList = (SuperListview)view.findViewById(R.id.general_list);


        filter=getArguments().getString("form");

        return view;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Both casts fix the hosting: the activity must be a MainActivity and this fragment must
        // be nested inside a General fragment.
        topParent=(MainActivity) getActivity();
        parent=(General)getParentFragment();


        // Each branch binds its kind's adapter to its own list, then either redraws kept items or
        // shows the spinner and asks for page 1.
        if(filter.equalsIgnoreCase("Videos"))
        {
            videoAdapter=new VideoAdapter(videosList,getActivity());
            mList.setAdapter(videoAdapter);


            if(videosList.size()>0)
            {
                ListPopulate();
            }else {
                mList.showProgress();
                ApiRequest("1");
            }

        }else
        if(filter.equalsIgnoreCase("Channels"))
        {
            channelAdapter=new UserAdapter(peopleList,getActivity());
            mList.setAdapter(channelAdapter);


            if(peopleList.size()>0)
            {
                ListPopulate();
            }else {
                mList.showProgress();
                ApiRequest("1");
            }
        }else
        if(filter.equalsIgnoreCase("Groups"))
        {
            groupAdapter=new GroupAdapter(groupList,getActivity());
            mList.setAdapter(groupAdapter);


            if(groupList.size()>0)
            {
                ListPopulate();
            }else {
                mList.showProgress();
                ApiRequest("1");
            }
        }else
        if(filter.equalsIgnoreCase("Collections"))
        {
            collectionAdapter=new CollectionAdapter(collectionList,getActivity());
            mList.setAdapter(collectionAdapter);


            if(collectionList.size()>0)
            {
                ListPopulate();
            }else {
                mList.showProgress();
                ApiRequest("1");
            }
        }else
        if(filter.equalsIgnoreCase("Photos"))
        {
            photoAdapter=new PhotoAdapter(photoList,getActivity());
            mList.setAdapter(photoAdapter);


            if(photoList.size()>0)
            {
                ListPopulate();
            }else {
                mList.showProgress();
                ApiRequest("1");
            }
        }
    }


    /**
     * Chooses the base URL and listener by filter, then appends the parent's category unless it is
     * "all"; for example, Groups, page 2 and category 5 give Config.getGroupsURL +
     * "most_commented&page=2&category=5". Each call replaces client with a new task on the shared
     * thread pool.
     */
    public void ApiRequest(String page)
    {

        String url = "";
        if(filter.equalsIgnoreCase("Videos"))
        {

            // sofa_query is inserted right after "most_commented" and before the page, only when
            // it is set; the parent is read afresh on each call.
            if(((General) getParentFragment()).sofa_query == null)
                url=Config.getVideosURL+"most_commented&page="+page;
            else
                url=Config.getVideosURL+"most_commented"+((General) getParentFragment()).sofa_query+"&page="+page;

            client = new JSONClient(getActivity(), VideosListner, "Get", null);


        }else if(filter.equalsIgnoreCase("Channels"))
        {
            url=Config.getUsersURL+"most_commented&page="+page;
            client = new JSONClient(getActivity(), PeopleListner, "Get", null);
        }else if(filter.equalsIgnoreCase("Groups"))
        {
            url=Config.getGroupsURL+"most_commented&page="+page;
            client = new JSONClient(getActivity(), GroupsListner, "Get", null);
        }else if(filter.equalsIgnoreCase("Collections"))
        {



            // Thumbnail size comes from the screen: width times 0.4 and height times 0.25,
            // truncated to int, so 1080 by 1920 from Functions.getScreenResolution gives w=432 and
            // h=480.
            int width = (int)(Functions.getScreenResolution(getActivity(), "width")*.4);
            int height = (int)(Functions.getScreenResolution(getActivity(), "height")*.25);


            url=Config.getCollectionsURL+"most_commented&page="+page+"&w="+width+"&h="+height;
            client = new JSONClient(getActivity(), CollectionListner, "Get", null);
        }else if(filter.equalsIgnoreCase("Photos"))
        {


            // Photos ask for the full width and 0.4 of the height; 1080 by 1920 gives w=1080 and
            // h=768.
            int width = (int)(Functions.getScreenResolution(getActivity(), "width")*1.0);
            int height = (int)(Functions.getScreenResolution(getActivity(), "height")*.4);

            url=Config.getPhotosURL+"most_commented&page="+page+"&w="+width+"&h="+height;
            Log.d("usm_"+"RecentPhotos","url= "+url);
            client = new JSONClient(getActivity(), PhototListner, "Get", null);
        }



        // Applies to every kind; the category "all" means no category parameter is sent.
        if(!"all".equals(parent.category))
        {
            url+="&category="+parent.category;
        }

        Log.i("Viewed_Url",""+url);

        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

    }



    /**
     * Appends photos only on "success" with a non-empty data array; a missing array throws, is
     * caught, and leaves the list as it was.
     */
    GetJSONListener PhototListner = new GetJSONListener() {

        @Override
        public void onRemoteCallComplete(String response) {

            Log.i("RecentPhoto", "" + response);

            try {


                // The spinner is hidden before parsing, so it stops even when the reply is not
                // JSON.
                mList.hideProgress();

                JSONObject result = new JSONObject(response);

                JSONArray resultData = result.optJSONArray("data");

                if (result.optString("msg").equalsIgnoreCase("success") && resultData.length() > 0) {


                    for (int i = 0; i < resultData.length(); i++) {
                        Photo photo = new Photo().initWithJsonObject(resultData.optJSONObject(i));

                        // Photos without an uploader are dropped and logged by id, so a full page
                        // may add fewer rows; 18 kept gives ceil(0.9)=1, and load-more still asks
                        // for page 2.
                        if (photo.getUploader() != null) {
                            photoList.add(photo);
                        } else {
                            Log.d("usm_photoMsg", "uploader is null for photoID=" + photo.getId());
                        }
                    }


                    ListPopulate();

                }else if(photoList.size()==0)
                {
                    photoList.clear();
                    photoAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };



    /**
     * Follows the photo listener's rules, except that every parsed collection is kept.
     */
    GetJSONListener CollectionListner = new GetJSONListener() {

        @Override
        public void onRemoteCallComplete(String response) {

            Log.i("RecentCollection", "" + response);

            try {


                mList.hideProgress();
                JSONObject result=new JSONObject(response);

                JSONArray resultData=result.optJSONArray("data");



                if(result.optString("msg").equalsIgnoreCase("success")&& resultData.length()>0)
                {



                    for(int i=0; i<resultData.length();i++)
                    {
                        Collection collection= new Collection().initWithJsonObject(resultData.optJSONObject(i));

                        collectionList.add(collection);

                    }

                    ListPopulate();

                }else if(collectionList.size()==0)
                {
                    collectionList.clear();
                    collectionAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };



    /**
     * Follows the same rules for groups, appending each parsed group.
     */
    GetJSONListener GroupsListner = new GetJSONListener() {

        @Override
        public void onRemoteCallComplete(String response) {

            Log.i("RecentGroup", "" + response);

            try {



                mList.hideProgress();
                JSONObject result=new JSONObject(response);

                JSONArray resultData=result.optJSONArray("data");



                if(result.optString("msg").equalsIgnoreCase("success")&& resultData.length()>0)
                {



                    for(int i=0; i<resultData.length();i++)
                    {
                        Group group= new Group().initWithJsonObject(resultData.optJSONObject(i));

                        groupList.add(group);

                    }

                    ListPopulate();

                }else if(groupList.size()==0)
                {
                    groupList.clear();
                    groupAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };



    /**
     * On "success" the channels in data are appended before its size is checked, so an empty page
     * on a non-empty list changes nothing.
     */
    GetJSONListener PeopleListner = new GetJSONListener() {

        @Override
        public void onRemoteCallComplete(String response) {

            Log.i("Viewed People", "" + response);



            try {

                mList.hideProgress();
                JSONObject result=new JSONObject(response);
                if(result.optString("msg").equalsIgnoreCase("success"))
                {



                    JSONArray resultData=result.optJSONArray("data");

                    for(int i=0; i<resultData.length();i++)
                    {
                        User user= new User().initWithJsonObject(resultData.optJSONObject(i));

                        peopleList.add(user);
                    }

                   if(resultData.length()>0) {
                       ListPopulate();
                   }else if(peopleList.size()==0)
                   {
                       peopleList.clear();
                       channelAdapter.notifyDataSetChanged();
                   }

                }else if(peopleList.size()==0)
                {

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
     * Videos follow the channel pattern: append on "success", redraw only when the page had items,
     * and refresh only an empty list otherwise.
     */
    GetJSONListener VideosListner = new GetJSONListener() {

        @Override
        public void onRemoteCallComplete(String response) {

            Log.i("Viewed Videos", "" + response);

            try {


                mList.hideProgress();
                JSONObject result=new JSONObject(response);

                if(result.optString("msg").equalsIgnoreCase("success"))
                {

                    JSONArray resultData=result.optJSONArray("data");


                    for(int i=0; i<resultData.length();i++)
                    {
                        Video video= new Video().initWithJsonObject(resultData.optJSONObject(i));

                        videosList.add(video);

                    }


                    if(resultData.length()>0)
                    {

                        ListPopulate();
                    }else if(videosList.size()==0)
                    {


                        videosList.clear();
                        videoAdapter.notifyDataSetChanged();
                    }

                }else if(videosList.size()==0)
                {
                    videosList.clear();
                    videoAdapter.notifyDataSetChanged();


                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };





    /**
     * Runs after every page with items; it redraws the active adapter and registers every handler
     * again, so the load-more threshold is recomputed from the grown list.
     */
    public  void ListPopulate()
    {

        if(filter.equalsIgnoreCase("Videos"))
        {
            videoAdapter.notifyDataSetChanged();
        }else if(filter.equalsIgnoreCase("Channels"))
        {
            channelAdapter.notifyDataSetChanged();
        }else if(filter.equalsIgnoreCase("Groups"))
        {
            groupAdapter.notifyDataSetChanged();
        }else if(filter.equalsIgnoreCase("Collections"))
        {
            collectionAdapter.notifyDataSetChanged();
        }else if(filter.equalsIgnoreCase("Photos"))
        {
            photoAdapter.notifyDataSetChanged();
        }


        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



                // position indexes the active kind's list, the same list its adapter was built on.
                if(filter.equalsIgnoreCase("Videos"))
                {

                    Video video=videosList.get(position);



                    // Videos whose duration string is one character or shorter ignore taps.
                    if(video.getDuration().length()>1) {


                        // Embedded videos go straight to the player, skipping both CanPlay and the
                        // detail screen; other videos need CanPlay, or a long toast is shown.
                        if(video.isEmbeddedVideo())
                        {
                            topParent.VideoLoad(video);
                        }else
                        if(video.CanPlay())
                        {
                            topParent.WatchVideoDetail(video);
                            topParent.VideoLoad(video);

                        }else {

                            Toast.makeText(getActivity(),getString(R.string.unable_to_play_video),Toast.LENGTH_LONG).show();
                        }


                    }



                }else if(filter.equalsIgnoreCase("Channels"))
                {

                    // Each non-video kind sets the activity's back flag before navigating, and
                    // passes the tapped item with a screen index and a title.
                    topParent.back=true;
                    topParent.NavigationFragments(2,getString(R.string.view_channel),peopleList.get(position), true);
                }else if(filter.equalsIgnoreCase("Groups"))
                {

                    topParent.back=true;
                    topParent.NavigationFragments(6, getString(R.string.view_groups), groupList.get(position), true);
                }else if(filter.equalsIgnoreCase("Photos"))
                {

                    topParent.back=true;
                    topParent.NavigationFragments(8,getString(R.string.view_photo),photoList.get(position), true);
                }else if(filter.equalsIgnoreCase("Collections"))
                {

                    topParent.back=true;
                    topParent.NavigationFragments(9,getString(R.string.view_collections),collectionList.get(position), true);
                }



            }
        });


        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                // Refresh empties and redraws the active list before asking for page 1, so fresh
                // results do not append to old ones.
                if(filter.equalsIgnoreCase("Videos"))
                {
                    videosList.clear();
                    videoAdapter.notifyDataSetChanged();
                }else if(filter.equalsIgnoreCase("Channels"))
                {
                    peopleList.clear();
                    channelAdapter.notifyDataSetChanged();
                }else if(filter.equalsIgnoreCase("Groups"))
                {
                    groupList.clear();
                    groupAdapter.notifyDataSetChanged();
                }else if(filter.equalsIgnoreCase("Collections"))
                {
                    collectionList.clear();
                    collectionAdapter.notifyDataSetChanged();
                }else if(filter.equalsIgnoreCase("Photos"))
                {
                    photoList.clear();
                    photoAdapter.notifyDataSetChanged();
                }



                ApiRequest("1");
            }
        });



        // Clears the loading-more state so the list can ask for another page.
        mList.setLoadingMore(false);
        ///handel more listener

        mList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {

                Log.d("usm_"+"Recent","onMoreAsked , filter= "+filter);
                int next;
                float nextcal = 0;

                // Derives the page from the active list's size: 40 items give 2.0, ceiling 2, so
                // page 3; 41 give 2.05, ceiling 3, so page 4. An unmatched filter keeps 0 and asks
                // for page 1.
                if(filter.equalsIgnoreCase("Videos"))
                {
                    nextcal = ((float)videosList.size())/listSize;
                }else if(filter.equalsIgnoreCase("Channels"))
                {
                    nextcal = ((float)peopleList.size())/listSize;
                }else if(filter.equalsIgnoreCase("Groups"))
                {
                    nextcal = ((float)groupList.size())/listSize;
                }else if(filter.equalsIgnoreCase("Collections"))
                {
                    nextcal = ((float)collectionList.size())/listSize;
                }else if(filter.equalsIgnoreCase("Photos"))
                {
                    nextcal = ((float)photoList.size())/listSize;
                }


                next=     (int)Math.ceil(nextcal);


                ApiRequest(String.valueOf(next+1));
            }
        }, LoadMoreMax());


//used to listen on scroll of the SuperListView
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
                                      @Override
                                      public void onScrollStateChanged(AbsListView view, int scrollState) {


                                      }

                                      @Override
                                      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                          try {

                                              // Past the first row the parent's sheet and button
                                              // are hidden, and at the top the button comes back;
                                              // exceptions from the parent's sheet are swallowed,
                                              // so scrolling continues.
                                              if(firstVisibleItem>0) {

                                                  parent.materialSheetFab.hideSheetThenFab();
                                              }else
                                              {
                                                  parent.materialSheetFab.showFab();
                                              }
                                          }catch (Exception e)
                                          {

                                          }


                                      }
                                  }

        );

    }


    /**
     * Size of the active list, or 0 if filter matches none; read once when ListPopulate sets up
     * load-more.
     */
    public int LoadMoreMax()
    {
        int maxval=0;

        if(filter.equalsIgnoreCase("Videos"))
        {
            maxval=videosList.size();
        }else if(filter.equalsIgnoreCase("Channels"))
        {
            maxval=peopleList.size();
        }else if(filter.equalsIgnoreCase("Groups"))
        {
            maxval=groupList.size();
        }else if(filter.equalsIgnoreCase("Collections"))
        {
            maxval=collectionList.size();
        }else if(filter.equalsIgnoreCase("Photos"))
        {
            maxval=photoList.size();
        }


        return maxval;
    }


    /**
     * GroupView.removeId is a static id shared with other code; the first group with that id is
     * removed and the list redrawn, and the loop stops there.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!GroupView.removeId.isEmpty())
        {
            for(int k=0;k<groupList.size();k++)
            {

                if(GroupView.removeId.equals(groupList.get(k).getId()))
                {
                    groupList.remove(k);
                    groupAdapter.notifyDataSetChanged();

                    break;

                }

            }

            // Cleared whatever the filter, so the first Commented instance to resume consumes the
            // id, even if it lists another kind.
            GroupView.removeId="";
        }
    }
}
