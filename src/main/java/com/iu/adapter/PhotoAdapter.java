/*
 * Binds a list of Photo objects to list_item_photos rows and reuses child views through a
 * ViewHolder in each row's tag. On every bind the row plays an entry animation whose direction
 * depends on whether the position moved past the previous bind. The bind also tints the stat icons
 * with a fixed color and loads the photo with Glide.
 */
package com.iu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iu.cloudstv.R;
import com.iu.model.Photo;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {
    ArrayList<Photo> data;
    Activity activity;
    ViewHolder viewHolder;
    private LayoutInflater inflater = null;
    /**
     * Starts at -1, so the first bind counts as scrolling down; each bind then stores its position.
     */
    private int lastPosition = -1;

    public PhotoAdapter(ArrayList<Photo> data, Activity cxt) {
        this.data = data;
        activity = cxt;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Photo at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_item_photos, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) vi.findViewById(R.id.photo_title);
            viewHolder.ago = (TextView) vi.findViewById(R.id.photo_ago);
            viewHolder.views = (TextView) vi.findViewById(R.id.photo_view);
            viewHolder.comments = (TextView) vi.findViewById(R.id.photo_comment);
            viewHolder.likes = (TextView) vi.findViewById(R.id.photo_likes);
            viewHolder.likeImage = (ImageView) vi.findViewById(R.id.photo_like_image);
            viewHolder.commentImage = (ImageView) vi.findViewById(R.id.comment_image);
            viewHolder.viewImage = (ImageView) vi.findViewById(R.id.view_image);
            viewHolder.photoThumb = (ImageView) vi.findViewById(R.id.photo_thumb);
            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }
        try {
            // The animation is picked by comparing with lastPosition: after binding 5, binding 6
            // uses up_from_bottom and binding 4 uses down_from_top. lastPosition is then
            // overwritten, so it tracks the most recent bind, not the highest position.
            Animation animation = AnimationUtils.loadAnimation(activity, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            vi.startAnimation(animation);
            lastPosition = position;
            // mutate() keeps each tint on this row's own drawable state.
            viewHolder.likeImage.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);
            viewHolder.commentImage.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);
            viewHolder.viewImage.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);

            viewHolder.title.setText(data.get(position).getTitle());
            viewHolder.ago.setText(data.get(position).getDateAdded());
            viewHolder.views.setText(data.get(position).getViews());
            viewHolder.comments.setText(data.get(position).getComments());
            viewHolder.likes.setText(data.get(position).getLikes());

            // Rewrites zc=1 to zc=3 in the link and stores it back on the Photo, so the model
            // keeps the rewritten link; a later bind finds no zc=1 and leaves it as it is.
            String url = data.get(position).getPhotoLink().replace("zc=1", "zc=3");
            data.get(position).setPhotoLink(url);
            // The placeholder shows while the image loads, then cross-fades to the photo; into()
            // also replaces any earlier Glide request on this recycled ImageView.
            Glide.with(activity).load(data.get(position).getPhotoLink()).placeholder(R.drawable.photo_thumb_icon).crossFade().into(viewHolder.photoThumb);
        } catch (Exception e) {
            // Any exception during binding is printed, and the row is returned with whatever was
            // bound before the exception.
            e.printStackTrace();
        }
        return vi;
    }

    static class ViewHolder {
        TextView title, ago, views, comments, likes;
        ImageView photoThumb, likeImage, commentImage, viewImage;
    }
}
