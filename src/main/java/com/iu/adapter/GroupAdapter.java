/*
 * Binds Group items into list rows for an activity, filling in the name, video, view, member and
 * topic counts, uploader name, date, group thumbnail and uploader avatar. Each bind plays an enter
 * animation chosen by comparing the position with lastPosition, which is kept across getView
 * calls. The video and members icons are tinted dark grey on every bind.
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

import com.iu.cloudstv.R;
import com.iu.model.Group;
import com.iu.utils.Functions;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<Group> data;
    /**
     * Shared across calls, so it holds only the holder of the row currently being bound.
     */
    ViewHolder viewHolder;
    /**
     * Starting at -1 makes the first bind, at position 0, count as moving forward.
     */
    private int lastPosition = -1;
    private LayoutInflater inflater = null;

    public GroupAdapter(ArrayList<Group> Data, Activity Activity) {
        data = Data;
        activity = Activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Child views are looked up once per inflated row and cached in its tag; recycled rows
        // reuse them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_groups, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.group_title);
            viewHolder.videos = (TextView) convertView.findViewById(R.id.group_videos);
            viewHolder.members = (TextView) convertView.findViewById(R.id.group_members);
            viewHolder.comments = (TextView) convertView.findViewById(R.id.group_topics);
            viewHolder.views = (TextView) convertView.findViewById(R.id.group_view);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.group_uploader_name);
            viewHolder.dateAdded = (TextView) convertView.findViewById(R.id.group_ago);
            viewHolder.groupThumb = (ImageView) convertView.findViewById(R.id.group_thumb);
            viewHolder.userThumb = (ImageView) convertView.findViewById(R.id.group_uploader_thumb);
            viewHolder.videosImage = (ImageView) convertView.findViewById(R.id.video_image);
            viewHolder.membersImage = (ImageView) convertView.findViewById(R.id.members_image);

            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // Moving from position 7 to 8 plays up_from_bottom and moving back to 6 plays
        // down_from_top; lastPosition is then updated so the next bind compares against this one.
        Animation animation = AnimationUtils.loadAnimation(activity, (position > lastPosition) ? R.anim.up_from_bottom
                : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        // mutate() keeps the tint on this view's drawable instead of on state shared with other
        // uses of the same resource.
        viewHolder.videosImage.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);
        viewHolder.membersImage.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);

        // Every text field is set on each bind, so a recycled row keeps no value from its earlier
        // item.
        viewHolder.title.setText(data.get(position).getGroupName());
        viewHolder.videos.setText(data.get(position).getVideos());
        viewHolder.views.setText(data.get(position).getViews());
        viewHolder.members.setText(data.get(position).getMembers());
        viewHolder.comments.setText(data.get(position).getTopics());

        // Concatenation passes setText a String, and a null display name is shown as the text
        // null.
        viewHolder.userName.setText("" + data.get(position).getUploader().getDisplayName());

        viewHolder.dateAdded.setText(data.get(position).getDateAdded());

        // Thumbnails that are the server's placeholder group_thumb.png are not loaded: a null URL
        // drops the row's earlier image and shows the groups icon. A null thumb URL throws.
        if(!data.get(position).getGroupThumb().contains("group_thumb.png"))
            Functions.glideGroupImageLoader(activity, data.get(position).getGroupThumb(), viewHolder.groupThumb);
        else
            Functions.glideGroupImageLoader(activity, null, viewHolder.groupThumb);
        // The uploader must be non-null here and above; 15 is passed through unchanged to the
        // helper.
        Functions.glideRoundedImageLoader(activity, data.get(position).getUploader().getAvators(), viewHolder.userThumb, 15);
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        TextView title, videos, members, comments, views, userName, dateAdded;
        ImageView groupThumb, userThumb, videosImage, membersImage;
    }
}
