/*
 * Shows a list of Playlist objects in the shared horizontal video row and hides the HD and
 * duration labels on every bind. The title falls back to the description, and the item, comment
 * and like counts fill the stat slots. The uploader name, thumbnail and avatar come from the
 * playlist's first item, and all three are cleared when there is none.
 */
package com.iu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iu.cloudstv.R;
import com.iu.model.Playlist;
import com.iu.utils.Functions;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseAdapter {

    /**
     * Read by position in getView; getCount follows its size.
     */
    public ArrayList<Playlist> data;
    Activity activity;
    ViewHolder viewHolder;
    private LayoutInflater inflater = null;

    public PlaylistAdapter(ArrayList<Playlist> data, Activity activity) {
        this.data = data;
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Playlist at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Inflates and caches child views only when there is no row to reuse.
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
            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }
        // Playlists have no HD flag or duration, so both labels are hidden on each bind.
        viewHolder.hd.setVisibility(View.GONE);
        viewHolder.duration.setVisibility(View.GONE);
        // mutate() keeps each tint on this row's own drawable. viewImage is tinted again below
        // because setImageResource installs a new drawable without this filter.
        viewHolder.likeImage.getDrawable().mutate().setColorFilter(Color.parseColor("#939596"), PorterDuff.Mode.SRC_ATOP);
        viewHolder.viewImage.getDrawable().mutate().setColorFilter(Color.parseColor("#939596"), PorterDuff.Mode.SRC_ATOP);
        viewHolder.commentImage.getDrawable().mutate().setColorFilter(Color.parseColor("#939596"), PorterDuff.Mode.SRC_ATOP);

        viewHolder.icon.setImageResource(R.drawable.playlist_icon);
        Playlist pl = data.get(position);
        // An empty name falls back to the description, for example name "" with description
        // "Trips" shows "Trips".
        viewHolder.title.setText(pl.getName().equals("") ? pl.getDescription() : pl.getName());
        viewHolder.date.setText(pl.getDateAdded());
        viewHolder.viewImage.setImageResource(R.drawable.videos);
        viewHolder.viewImage.getDrawable().mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);

        viewHolder.comment.setText(pl.getTotalComments());
        // The views slot shows the playlist's item count, matching the videos icon set above.
        viewHolder.views.setText(pl.getTotalItems());
        viewHolder.likes.setText(pl.getLikes());
        // Uploader and thumbnails come from the first item. An empty playlist clears what the
        // recycled row last showed. A first item with a null uploader throws.
        if (pl.getFirstItem() != null) {
            viewHolder.uploader.setText("" + pl.getFirstItem().getUploader().getDisplayName());
            Functions.glideImageLoader(activity, pl.getFirstItem().getThumb(), viewHolder.thumb);
            // The avatar comes from the first item's uploader, loaded through the rounded loader
            // with 15 as its last argument, the same as in HomeAdapter.
            Functions.glideRoundedImageLoader(activity, pl.getFirstItem().getUploader().getAvators(), viewHolder.uploaderThumb, 15);
        } else {
            viewHolder.uploader.setText("");
            Glide.clear(viewHolder.thumb);
            Glide.clear(viewHolder.uploaderThumb);
        }
        return vi;
    }

    /**
     * Caches one row's child views; being static, it holds no reference to the adapter.
     */
    static class ViewHolder {
        TextView title, uploader, date, views, hd, comment, likes, duration;
        ImageView thumb, uploaderThumb, likeImage, commentImage, viewImage, icon;
    }
}
