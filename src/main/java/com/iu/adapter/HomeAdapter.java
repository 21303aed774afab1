/*
 * Binds a mixed list of Video, Playlist and Photo objects to one shared row layout for a ListView,
 * and picks which fields to fill from each element's runtime type. getView fills a recycled row
 * through a ViewHolder kept in the row's tag. Only video rows get an options button, which opens a
 * popup menu. The menu's favorite and add-to-playlist actions first check the User singleton's
 * login state, then post to the server through JSONClient, with the shared progress dialog shown
 * until the response arrives. Add-to-playlist goes through a PlaylistsToShow dialog, whose
 * listener hands the chosen playlist ID to addToPlaylist.
 */
package com.iu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Photo;
import com.iu.model.Playlist;
import com.iu.model.User;
import com.iu.model.Video;
import com.iu.sidemenuFragments.PlaylistsToShow;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.iu.utils.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HomeAdapter extends BaseAdapter {

    /**
     * Read by position and tested with instanceof in getView; an element of any other type gets no
     * branch, so its row keeps whatever the inflated or recycled view already showed.
     */
    public ArrayList<Object> data;
    /**
     * Host activity, used for inflating, Glide loads, toasts and popups; the add-to-playlist
     * action casts it to MainActivity, so that action needs the adapter to be built with a
     * MainActivity.
     */
    Activity cxt;
    User singleton = User.getInstance();
    /**
     * Holder of the row being bound; reassigned at the start of every getView call, so it only
     * means something during that call.
     */
    ViewHolder viewHolder;
    /**
     * One progress dialog shared by both network actions: shown when a request starts and
     * dismissed in that request's response callback.
     */
    ProgressDialog loading;
    private LayoutInflater inflater = null;

    public HomeAdapter(ArrayList<Object> data, Activity cxt) {
        this.data = data;
        this.cxt = cxt;
        this.inflater = (LayoutInflater) this.cxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading = new ProgressDialog(cxt);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the element stored in data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A null convertView means there is no row to reuse: inflate the layout once and cache its
        // child views in a ViewHolder stored as the tag, so later binds of that row skip
        // findViewById.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_item_video_horizontally, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) vi.findViewById(R.id.video_title);
            viewHolder.uploader = (TextView) vi.findViewById(R.id.video_uploader_name);
            viewHolder.views = (TextView) vi.findViewById(R.id.video_view);
            viewHolder.date = (TextView) vi.findViewById(R.id.video_date);
            viewHolder.hd = (TextView) vi.findViewById(R.id.video_hd);
            viewHolder.duration = (TextView) vi.findViewById(R.id.video_duration);
            viewHolder.comment = (TextView) vi.findViewById(R.id.video_comment);
            viewHolder.likes = (TextView) vi.findViewById(R.id.video_likes);
            viewHolder.thumb = (ImageView) vi.findViewById(R.id.video_thumb);
            viewHolder.uploaderThumb = (ImageView) vi.findViewById(R.id.video_uploader_thumb);
            viewHolder.likeImage = (ImageView) vi.findViewById(R.id.video_like_image);
            viewHolder.commentImage = (ImageView) vi.findViewById(R.id.comment_image);
            viewHolder.viewImage = (ImageView) vi.findViewById(R.id.view_image);
            viewHolder.icon = (ImageView) vi.findViewById(R.id.icon);
            viewHolder.options_iv = (ImageView) vi.findViewById(R.id.options);
            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        // mutate() gives each icon its own drawable state, so the light gray tint does not spread
        // to other views that load the same drawable resource.
        viewHolder.likeImage.getDrawable().mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
        viewHolder.commentImage.getDrawable().mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
        viewHolder.viewImage.getDrawable().mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);

        // Because rows are recycled, any branch that hides a view has to be undone in the other
        // branch. The Video branch resets hd, duration and options_iv.
        if (data.get(position) instanceof Video) {
            Video video = (Video) data.get(position);
            viewHolder.title.setText(video.getTitle());
            viewHolder.views.setText(video.getViews());
            viewHolder.comment.setText(video.getComments());
            viewHolder.date.setText(video.getDateAdded());
            viewHolder.duration.setText(video.getDuration());
            viewHolder.duration.setVisibility(View.VISIBLE);
            viewHolder.likes.setText(video.getLikes());
            viewHolder.icon.setImageResource(R.drawable.play_icon);
            // Set in both directions because a recycled row may have last shown an HD video.
            if (video.isHD())
                viewHolder.hd.setVisibility(View.VISIBLE);
            else
                viewHolder.hd.setVisibility(View.GONE);
            // With no thumbnail URL the thumbnail load is skipped.
            if (video.getThumb() != null)
                Functions.glideImageLoader(cxt, video.getThumb(), viewHolder.thumb);
            try {
                // An uploader with no avatar shows the name and no avatar. An exception here, for
                // example a null uploader, is logged, and the rest of the row keeps its new values.
                viewHolder.uploader.setText(video.getUploader().getDisplayName());
                if (video.getUploader().getAvators() != null)
                    Functions.glideRoundedImageLoader(cxt, video.getUploader().getAvators(), viewHolder.uploaderThumb, 15);
                else
                    Glide.clear(viewHolder.uploaderThumb);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Made visible again because the Playlist and Photo branches hide it. The listener is
            // replaced on each bind so that it captures this row's current position, not the
            // position from a recycled row.
            viewHolder.options_iv.setVisibility(View.VISIBLE);
            viewHolder.options_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopup(view, position);
                }
            });
        } else if (data.get(position) instanceof Playlist) {
            viewHolder.options_iv.setVisibility(View.GONE);
            viewHolder.hd.setVisibility(View.GONE);
            viewHolder.duration.setVisibility(View.GONE);
            viewHolder.icon.setImageResource(R.drawable.playlist_icon);
            Playlist pl = (Playlist) data.get(position);
            // An empty name falls back to the description, for example name "" with description
            // "Road trips" shows "Road trips".
            viewHolder.title.setText(pl.getName().equals("") ? pl.getDescription() : pl.getName());
            viewHolder.date.setText(pl.getDateAdded());
            // Swaps the views icon for a videos icon because this slot shows the item total below;
            // the new drawable needs its own mutate and tint.
            viewHolder.viewImage.setImageResource(R.drawable.videos);
            viewHolder.viewImage.getDrawable().mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);

            viewHolder.comment.setText(pl.getTotalComments());
            // In playlist rows the views slot holds the playlist's item count.
            viewHolder.views.setText(pl.getTotalItems());
            viewHolder.likes.setText(pl.getLikes());

            // The first item's thumbnail and the avatar load only when there is an uploader;
            // otherwise, or with no first item, the recycled row's ones are cleared.
            try {
                if (pl.getUploader() != null) {
                    viewHolder.uploader.setText(pl.getUploader().getDisplayName());
                    if (pl.getFirstItem() != null)
                        Functions.glideImageLoader(cxt, pl.getFirstItem().getThumb(), viewHolder.thumb);
                    else
                        Glide.clear(viewHolder.thumb);
                    Functions.glideRoundedImageLoader(cxt, pl.getUploader().getAvators(), viewHolder.uploaderThumb, 15);
                } else {
                    viewHolder.uploader.setText("");
                    Glide.clear(viewHolder.thumb);
                    Glide.clear(viewHolder.uploaderThumb);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data.get(position) instanceof Photo) {
            // Home's photo sections share the row; like a Playlist it has no options, HD or duration.
            viewHolder.options_iv.setVisibility(View.GONE);
            viewHolder.hd.setVisibility(View.GONE);
            viewHolder.duration.setVisibility(View.GONE);
            viewHolder.icon.setImageResource(R.drawable.photo_thumb_icon);
            Photo photo = (Photo) data.get(position);
            viewHolder.title.setText(photo.getTitle());
            viewHolder.date.setText(photo.getDateAdded());
            viewHolder.views.setText(photo.getViews());
            viewHolder.comment.setText(photo.getComments());
            viewHolder.likes.setText(photo.getLikes());
            viewHolder.uploader.setText(photo.getUploader().getDisplayName());
            // The photo row loads its thumbnail from the photo's own link.
            Functions.glideImageLoader(cxt, photo.getPhotoLink(), viewHolder.thumb);
        }
        return vi;
    }


    /**
     * Builds the per-video popup from menu_video_item, and captures position as final so the click
     * handler acts on the row that opened it. Only video rows show the options button, which is
     * what lets the handlers below cast data.get(position) to Video.
     */
    public void showPopup(View v, final int position) {
        PopupMenu popup = new PopupMenu(cxt, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_video_item, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.d("Menu Item", "" + item.getItemId());
                int id = item.getItemId();
                switch (id) {
                    // Favorite and add-to-playlist need a logged-in user; without one,
                    // Functions.Login is called instead of the action.
                    case R.id.action_favorite:
                        if (singleton.isUserLogin())
                            addToFavorite(position);
                        else Functions.Login(cxt);

                        break;
                    case R.id.action_addToPlaylist:
                        if (singleton.isUserLogin()) {
                            Bundle bundle = new Bundle();
                            // A new dialog is made on each click, and its tag is null until it is
                            // added. So the lookup by playlists.getTag() below does not find a dialog
                            // already added as "PlayListDialog".
                            PlaylistsToShow playlists = new PlaylistsToShow();
                            playlists.setListener(new PlaylistsToShow.Listener() {
                                @Override
                                public void returnData(String playListID) {
                                    Log.d("usm_onDismiss", "playListID= " + playListID);
                                    addToPlaylist(position, playListID);
                                }
                            });
                            // The dialog receives the User singleton as a Parcelable and a
                            // toAddInPlaylist flag set to true; its listener's returnData passes
                            // back the chosen playlist ID.
                            bundle.putParcelable("user", singleton);
                            bundle.putBoolean("toAddInPlaylist", true);
                            playlists.setArguments(bundle);
                            // The cast needs the adapter's activity to be a MainActivity; any
                            // other activity throws ClassCastException here.
                            FragmentManager fragmentManager = ((MainActivity) cxt).getSupportFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                            // Set before add or show, because FragmentTransaction applies custom
                            // animations only to operations added after this call.
                            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                            if (fragmentManager.findFragmentByTag(playlists.getTag()) != null) {
                                transaction.show(fragmentManager.findFragmentByTag(playlists.getTag())).commit();
                            } else {
                                transaction.add(playlists, "PlayListDialog").commit();
                            }
                        } else Functions.Login(cxt);
                        break;
                    case R.id.action_share:
                        // Sharing needs no login; it passes the video's URL to Functions.shareUrl.
                        Video v = (Video) data.get(position);
                        Functions.shareUrl(cxt, v.getVideoUrl());
                        break;
                }
                // Returning true marks the click as handled, even for item IDs that match no case.
                return true;
            }
        });
        // If showing the popup fails, the exception is printed and the click does nothing else.
        try {
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the video at position as a favorite: shows the shared progress dialog, then posts
     * type=video and type_id set to the video's id to Config.addFavoriteURL. The callback
     * dismisses the dialog and toasts the server's msg field.
     */
    private void addToFavorite(final int position) {
        loading.show();
        GetJSONListener listener = new GetJSONListener() {
            @Override
            public void onRemoteCallComplete(String json) {
                Log.d("usm_favoriteResponse", json);
                try {
                    // Dismissed before parsing, so a response that is not JSON or has no msg still
                    // closes the dialog; the exception is only printed and no toast is shown.
                    loading.dismiss();
                    String msg = new JSONObject(json).opt("msg").toString();
                    if (msg != null)
                        Functions.Toast(cxt, msg);
                } catch (Exception e) {
                    System.out.println("FavoriteCall Exception : " + e.getMessage());
                }
            }
        };
        Video video = (Video) data.get(position);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "video");
        params.put("type_id", video.getId());
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of waiting
        // in AsyncTask's default serial queue.
        new JSONClient(cxt, listener, "Post", params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.addFavoriteURL);
    }


    /**
     * Called from the playlist dialog's listener with the picked ID. Posts pid and videoid to
     * Config.addtoPlaylistURL and reports the server's msg the same way addToFavorite does.
     */
    private void addToPlaylist(final int position, String playListID) {
        loading.show();
        GetJSONListener listener = new GetJSONListener() {
            @Override
            public void onRemoteCallComplete(String json) {
                Log.d("usm_playlistResponse", json);
                try {
                    loading.dismiss();
                    String msg = new JSONObject(json).opt("msg").toString();
                    if (msg != null)
                        Functions.Toast(cxt, msg);
                } catch (Exception e) {
                    System.out.println("playlistCall Exception : " + e.getMessage());
                }
            }
        };
        // position was captured when the menu opened, so this reads whatever data holds at that
        // index when the dialog returns.
        Video video = (Video) data.get(position);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pid", playListID);
        params.put("videoid", video.getId());

        new JSONClient(cxt, listener, "Post", params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.addtoPlaylistURL);
    }

    /**
     * Caches one row's child views; being static, it holds no reference to the adapter.
     */
    static class ViewHolder {
        TextView title, uploader, date, views, hd, comment, likes, duration;
        ImageView thumb, uploaderThumb, likeImage, commentImage, viewImage, icon, options_iv;

    }
}
