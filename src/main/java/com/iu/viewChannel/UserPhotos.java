/*
 * Shows a paged list of photos with pull-to-refresh, either for one user or for one photo
 * collection. setPhotosURL must run before the first ApiRequest, because it sets type and Url,
 * which ApiRequest reads to build every page URL. PhototListner appends each page to photoList,
 * skipping photos that have no uploader. ListPopulate then redraws and binds the refresh,
 * load-more and item-click listeners; a click opens the chosen photo through MainActivity.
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
import com.iu.adapter.PhotoAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Photo;
import com.iu.model.User;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.quentindommerc.superlistview.OnMoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPhotos extends Fragment {

    ObservableSuperList listView;
    User user;
    MainActivity topParent;
    /**
     * Held by the fragment instance, so a recreated view shows photos already loaded without a new
     * request.
     */
    ArrayList<Photo> photoList = new ArrayList<Photo>();
    PhotoAdapter photoAdapter;
    String Url;
    String type;
    JSONClient client;
    /**
     * Number of photos per server page assumed by the load-more arithmetic.
     */
    int listSize = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.observable_list, container, false);
        final Activity activity = getActivity();
        listView = (ObservableSuperList) v.findViewById(R.id.scroll);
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
        // Arguments must carry "user" for user photo lists, since ApiRequest appends its id;
        // collection requests do not read it.
        if (this.getArguments().getParcelable("user") != null) {
            user = this.getArguments().getParcelable("user");
        }

        photoAdapter = new PhotoAdapter(photoList, getActivity());
        listView.setAdapter(photoAdapter);
        // A non-empty list means pages are already loaded, so only the listeners are bound again;
        // otherwise page 1 is fetched behind a spinner.
        if (photoList.size() > 0) {
            ListPopulate();
        } else {
            listView.showProgress();
            ApiRequest("1");
        }
    }


    /**
     * Chooses the base URL from a type string matched without regard to case. A type containing
     * "PhotosCollection" targets one collection whose id follows the last underscore, so
     * "PhotosCollection_42" gives id 42. Any other type, including "favorites", uses the per-user
     * URL, which ApiRequest completes with the user id.
     */
    public void setPhotosURL(String Type) {
        type = Type;
        if (type.equalsIgnoreCase("favorites")) {
            Url = Config.getPhotosAgainstUseridURL;
        } else if (type.toLowerCase().contains("PhotosCollection".toLowerCase())) {
            int id = 0;
            try {
                // A suffix that is not a number leaves id at 0, and the URL is still built with
                // it.
                id = Integer.parseInt(type.substring(type.lastIndexOf("_") + 1));
                Log.d("usm_collection_id", "" + id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Url = Config.getCollectionDetailURL + id;
        } else {
            Url = Config.getPhotosAgainstUseridURL;
        }
    }

    public void ApiRequest(String page) {
        String sendURL;
        // Uses the same case-insensitive test as setPhotosURL, so both methods agree on which mode
        // is active.
        if (type.toLowerCase().contains("PhotosCollection".toLowerCase())) {
            // Asks for square images at 95% of the screen width: a width of 1080 gives (int)(1080
            // × 0.95) = 1026 for both w and h.
            int width_height = (int) (Functions.getScreenResolution(getActivity(), "width") * 0.95);
            sendURL = Url + "&w=" + width_height + "&h=" + width_height + "&page=" + page;
        } else {
            // In user mode the user id is appended directly after the base URL, then the page
            // number.
            sendURL = Url + user.getUserId() + "&page=" + page;
        }
        client = new JSONClient(getActivity(), PhototListner, "Get", null);
        Log.i("Userphotos url", "" + sendURL);
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendURL);
    }

    GetJSONListener PhototListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String resultData) {
            Log.i("Photo", "" + resultData);
            try {
                // Hides the load-more footer first, so it stops even when parsing fails.
                listView.hideMoreProgress();
                JSONObject result = new JSONObject(resultData);
                if (result.optString("msg").equalsIgnoreCase("success")) {
                    JSONArray dataArray = result.optJSONArray("data");
                    for (int k = 0; k < dataArray.length(); ++k) {
                        Photo photo = new Photo().initWithJsonObject(dataArray.optJSONObject(k));
                        // Photos without an uploader are left out, so both the list and the page
                        // arithmetic count only the photos kept.
                        if (photo.getUploader() != null) {
                            photoList.add(photo);
                        } else {
                            Log.d("usm_photoMsg", "uploader is null for photoID=" + photo.getId());
                        }
                    }
                    ListPopulate();
                } else if (photoList.size() == 0) {
                    photoList.clear();
                    photoAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                photoAdapter.notifyDataSetChanged();
            }
        }
    };

    public void ListPopulate() {
        photoAdapter.notifyDataSetChanged();
        listView.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);
        listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the page-1 request stops the reply from being appended after the
                // old photos.
                photoList.clear();
                photoAdapter.notifyDataSetChanged();
                ApiRequest("1");
            }
        });

        listView.setLoadingMore(false);
        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // 40 photos give ceil(2.0) + 1 = 3; if two photos were dropped for lacking an
                // uploader, 38 give ceil(1.9) + 1 = 3 as well.
                float percentage = (float) photoList.size() / listSize;
                int nextPage = (int) Math.ceil(percentage) + 1;
                ApiRequest(String.valueOf(nextPage));
            }
        }, photoList.size());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets topParent.back, then passes the clicked Photo, chosen by its position in
                // photoList, to NavigationFragments with the view_photo title.
                topParent.back = true;
                topParent.NavigationFragments(8, getString(R.string.view_photo), photoList.get(position), true);

            }
        });
    }
}
