/*
 * Binds Video objects to list rows and attaches an options menu to each row. Rows keep a view
 * holder in the row tag, and each bind animates the row, fills titles and counts, loads the
 * thumbnail and uploader avatar, and sets up the options button. In normal mode the menu shares a
 * video, adds it to favorites, or opens a playlist picker whose choice is posted to the server. In
 * downloaded mode it offers only delete, which clears the stored download entry, passes the video
 * to the download tracker and drops the row. Server calls show a shared progress dialog that their
 * listeners dismiss.
 */
package com.iu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.iu.DownloadVideos.DownloadTracker;
import com.iu.clipbucket.ApplicationSingelton;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.User;
import com.iu.model.Video;
import com.iu.sidemenuFragments.PlaylistsToShow;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.iu.utils.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    public ArrayList<Video> data;
    Activity activity;
    /**
     * The current user object, read on each menu action so login state is checked when the item is
     * clicked, not when the adapter is built.
     */
    User singleton = User.getInstance();
    ViewHolder viewHolder;
    private int lastPosition = -1;
    /**
     * One dialog for all server calls from this adapter; it is shown before a request and
     * dismissed in that request's listener.
     */
    ProgressDialog loading;

    /**
     * Picks which menu the options button opens; only the three-argument constructor can set it to
     * true.
     */
    private boolean isDownloaded = false;

    /**
     * Set only by the three-argument constructor and used only by the delete menu, which opens
     * only when isDownloaded is true.
     */
    private DownloadTracker downloadTracker;

    public VideoAdapter(ArrayList<Video> d, Activity a) {
        data = d;
        activity = a;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading = new ProgressDialog(a);
    }

    /**
     * Constructor for the downloaded-videos list; the application object must be an
     * ApplicationSingelton, since it supplies the download tracker.
     */
    public VideoAdapter(ArrayList<Video> d, Activity a, boolean isDownloaded) {
        data = d;
        activity = a;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading = new ProgressDialog(a);
        this.isDownloaded = isDownloaded;
        downloadTracker = ((ApplicationSingelton) activity.getApplicationContext()).getDownloadTracker();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the Video.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        if (vi == null) {
            vi = inflater.inflate(R.layout.list_item_video_vertically, null);

            viewHolder = new ViewHolder();

            viewHolder.title = (TextView) vi.findViewById(R.id.video_title);
            viewHolder.uploader = (TextView) vi
                    .findViewById(R.id.video_uploader_name);
            viewHolder.views = (TextView) vi.findViewById(R.id.video_view);
            viewHolder.date = (TextView) vi.findViewById(R.id.ago);
            viewHolder.hd = (TextView) vi.findViewById(R.id.video_hd);
            viewHolder.duration = (TextView) vi.findViewById(R.id.video_duration);
            viewHolder.comment = (TextView) vi.findViewById(R.id.video_comment);
            viewHolder.favorite = (TextView) vi.findViewById(R.id.video_likes);
            viewHolder.thumb = (ImageView) vi.findViewById(R.id.video_thumb);
            viewHolder.uploaderThumb = (ImageView) vi
                    .findViewById(R.id.video_uploader_thumb);

            viewHolder.likeImage = (ImageView) vi.findViewById(R.id.like_image);
            viewHolder.viewsImage = (ImageView) vi.findViewById(R.id.views_image);
            viewHolder.commentsImage = (ImageView) vi
                    .findViewById(R.id.comment_image);
            viewHolder.options_iv = (ImageView) vi.findViewById(R.id.options);

            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        // All binding runs inside one try, so an exception prints its stack trace and the row is
        // still returned with whatever fields were set before it.
        try {
            // Direction follows scrolling: after binding 5, binding 6 plays up_from_bottom and
            // binding 4 plays down_from_top.
            Animation animation = AnimationUtils.loadAnimation(activity, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            vi.startAnimation(animation);
            lastPosition = position;

            viewHolder.title.setText(data.get(position).getTitle());
            viewHolder.views.setText(data.get(position).getViews());
            viewHolder.comment.setText(data.get(position).getComments());
            viewHolder.date.setText(data.get(position).getDateAdded());
            viewHolder.duration.setText(data.get(position).getDuration());
            viewHolder.favorite.setText(data.get(position).getLikes());

            // mutate() gives these icons their own drawable state, so the tint applies to this
            // row's icons rather than to the shared resource.
            viewHolder.likeImage.getDrawable().mutate().setColorFilter(Color.parseColor("#939596"), PorterDuff.Mode.SRC_ATOP);
            viewHolder.viewsImage.getDrawable().mutate().setColorFilter(Color.parseColor("#939596"), PorterDuff.Mode.SRC_ATOP);
            viewHolder.commentsImage.getDrawable().mutate().setColorFilter(Color.parseColor("#939596"), PorterDuff.Mode.SRC_ATOP);

            Functions.glideImageLoader(activity, data.get(position).getThumb(), viewHolder.thumb);
            String url = data.get(position).getUploader().getAvators();
            Functions.glideRoundedImageLoader(activity, url, viewHolder.uploaderThumb, 15);

            viewHolder.uploader.setText(data.get(position).getUploader().getDisplayName());
            // The listener is replaced on every bind, so a recycled row's button acts on the
            // position it now shows, captured through the final parameter.
            viewHolder.options_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!isDownloaded)
                        showPopup(view, position);
                    else
                        showDeletePopup(view, position);
                }
            });



        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }

    /**
     * Delete menu for downloaded rows; the position is fixed when the popup is built and is used
     * again when the item is picked.
     */
    public void showDeletePopup(View v, final int position) {
        PopupMenu popup = new PopupMenu(activity, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.delete_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if(item.getItemId() == R.id.delete_downloaded_video){

                    String videoUrl = null;
                    Map<?, ?> files =data.get(position).getResolutionMapVersion2();
                    Map<String,String> resolutions  =data.get(position).getResolutionMapVersion1();
                    // Version "2" videos keep resolutions in a map whose first entry is treated as
                    // the download key; other versions use the "hd" or "sd" entry that was stored.
                    if(data.get(position).getVersion().equals("2")){

                        // the first stored resolution is the downloaded file's key
                        videoUrl = files.entrySet().iterator().next().getValue().toString();

                    }
                    else {
                        // The player downloads the "hd" file when showHDVideos is on.
                        videoUrl=activity.getSharedPreferences(Config.downloadPref,Context.MODE_PRIVATE).contains(resolutions.get("hd"))?resolutions.get("hd"):resolutions.get("sd");
                    }

                    // Removes the entry keyed by the chosen URL from the same preference file that
                    // was checked above.
                    SharedPreferences sharedPreferences=activity.getSharedPreferences(Config.downloadPref,Context.MODE_PRIVATE);
                    sharedPreferences.edit().remove(videoUrl).apply();

                    // The tracker receives the video's title and the chosen URL parsed into a Uri.
                    downloadTracker.toggleDownload(activity,data.get(position).getTitle(),Uri.parse(videoUrl),"");

                    // Removing the row and notifying rebinds the rows after it, so they move up
                    // one position and their listeners pick up the new indexes.
                    data.remove(position);
                    notifyDataSetChanged();

                }

                // Returns true for every item, marking the click as handled.
                return true;
            }
        });

        // If show() throws, the exception is only printed and no menu appears.
        try {
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Menu for ordinary rows; the favorite and playlist actions need a logged-in user and
     * otherwise call Functions.Login instead.
     */
    public void showPopup(View v, final int position) {
        PopupMenu popup = new PopupMenu(activity, v);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_video_item, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                Log.d("Menu Item", "" + item.getItemId());
                switch (item.getItemId()) {

                    case R.id.action_share:

                        Functions.shareUrl(activity, data.get(position).getVideoLink());

                        break;

                    case R.id.action_favorite:

                        if (singleton.isUserLogin()) {
                            addToFavorite(position);
                        } else
                            Functions.Login(activity);

                        break;

                    case R.id.action_addToPlaylist:

                        if (singleton.isUserLogin()) {

                            // The picker gets the current user and a flag asking it to choose a
                            // playlist; its Listener hands back the chosen playlist id, which is
                            // posted together with this row's video id.
                            Bundle bundle = new Bundle();

                            PlaylistsToShow playlists = new PlaylistsToShow();
                            playlists.setListener(new PlaylistsToShow.Listener() {
                                @Override
                                public void returnData(String id) {
                                    Log.d("usm_onDismiss", "playListID= " + id);
                                    addToPlaylist(position, id);
                                }
                            });

                            bundle.putParcelable("user", singleton);
                            bundle.putBoolean("toAddInPlaylist", true);
                            playlists.setArguments(bundle);

                            // The activity must be a MainActivity, since its support fragment
                            // manager hosts the picker.
                            FragmentManager fm = ((MainActivity) activity).getSupportFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter,R.anim.pop_exit);
                            // A fragment already found for the picker's tag is shown again;
                            // otherwise the new picker is added under the tag PlayListDialog.
                            Fragment fragment = fm.findFragmentByTag(playlists.getTag());

                            if(fragment != null){
                                transaction.show(fragment).commit();
                            }
                            else {

                                transaction.add(playlists, "PlayListDialog").commit();
                            }

                        } else
                            Functions.Login(activity);

                        break;

                }
                return true;
            }
        });

        try {
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts type "video" and the video's id to the favorites URL on the thread-pool executor, so
     * several requests can run at once; the response's msg field is shown as a toast.
     */
    private void addToFavorite(final int position) {

        loading.show();

        GetJSONListener myListener = new GetJSONListener() {

            @Override
            public void onRemoteCallComplete(String jsonFromNet) {

                Log.d("usm_favoriteResponse", jsonFromNet);
                try {
                    JSONObject object;
                    // The dialog is dismissed before parsing, so it closes even when the body is
                    // not JSON or has no msg; those cases end in the catch and are only printed.
                    loading.dismiss();

                    String message = null;

                    object = new JSONObject(jsonFromNet);

                    message = object.opt("msg").toString();

                    if (message != null)
                        Functions.Toast(activity, message);


                } catch (Exception e) {
                    System.out.println("FavoriteCall Exception : "
                            + e.getMessage());
                }
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "video");
        params.put("type_id", data.get(position).getId());

        new JSONClient(activity, myListener, "Post", params)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.addFavoriteURL);

    }

    /**
     * Same flow as addToFavorite, but posts the playlist id as pid and the video id as videoid to
     * the playlist URL.
     */
    private void addToPlaylist(final int position, String id) {

        loading.show();

        GetJSONListener myListener = new GetJSONListener() {

            @Override
            public void onRemoteCallComplete(String jsonFromNet) {

                Log.d("usm_playlistResponse", jsonFromNet);
                try {
                    JSONObject object;
                    loading.dismiss();

                    String message = null;

                    object = new JSONObject(jsonFromNet);

                    message = object.opt("msg").toString();

                    if (message != null)
                        Functions.Toast(activity, message);


                } catch (Exception e) {
                    System.out.println("playlistCall Exception : "
                            + e.getMessage());
                }
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pid", id);
        params.put("videoid", data.get(position).getId());

        new JSONClient(activity, myListener, "Post", params)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.addtoPlaylistURL);

    }

    /**
     * Holds a row's looked-up views and is stored as the row's tag, so recycled rows skip the
     * findViewById calls.
     */
    static class ViewHolder {
        TextView title, duration, date, uploader, views, hd, comment, favorite;
        ImageView thumb, uploaderThumb, likeImage, viewsImage, commentsImage, options_iv;
    }
}
