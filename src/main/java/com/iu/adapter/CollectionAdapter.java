/*
 * Binds Collection items into the shared group row layout for an activity's list, filling in the
 * name, object count, views, comments, uploader name, date, collection thumbnail and uploader
 * avatar. Each bind plays an enter animation whose direction depends on lastPosition, which is
 * carried across getView calls. The icons are tinted dark grey and the members section of the
 * layout is hidden on every bind.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iu.cloudstv.R;
import com.iu.model.Collection;
import com.iu.utils.Functions;

import java.util.ArrayList;

public class CollectionAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<Collection> data;
    /**
     * Shared across calls, so it holds only the holder of the row currently being bound and is
     * meaningful only inside getView.
     */
    ViewHolder viewHolder;
    /**
     * Starting at -1 makes the first bind, at position 0, count as moving forward.
     */
    private int lastPosition = -1;
    private LayoutInflater inflater = null;

    public CollectionAdapter(ArrayList<Collection> Data, Activity Activity) {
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

        // Child views are looked up once per inflated row and kept in the tag; recycled rows read
        // them back from there.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_groups, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.group_title);
            viewHolder.object = (TextView) convertView.findViewById(R.id.group_videos);
            viewHolder.comments = (TextView) convertView.findViewById(R.id.group_topics);
            viewHolder.views = (TextView) convertView.findViewById(R.id.group_view);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.group_uploader_name);
            viewHolder.dateAdded = (TextView) convertView.findViewById(R.id.group_ago);
            viewHolder.collectionThumb = (ImageView) convertView.findViewById(R.id.group_thumb);
            viewHolder.userThumb = (ImageView) convertView.findViewById(R.id.group_uploader_thumb);
            viewHolder.objectImage = (ImageView) convertView.findViewById(R.id.video_image);
            viewHolder.viewsImage = (ImageView) convertView.findViewById(R.id.video_image);
            viewHolder.commentsImage = (ImageView) convertView.findViewById(R.id.topic_image);
            viewHolder.membersLayout = (LinearLayout) convertView.findViewById(R.id.members_layout);

            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // Going from position 4 to 5 plays up_from_bottom and going back to 3 plays down_from_top;
        // rebinding the same position also counts as moving back.
        Animation animation = AnimationUtils.loadAnimation(activity, (position > lastPosition) ? R.anim.up_from_bottom
                : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        // getType must be non-null; the comparison ignores case, so Photos and PHOTOS both take
        // the images icon and every other type takes the videos icon.
        if (data.get(position).getType().equalsIgnoreCase("photos"))
            viewHolder.objectImage.setImageResource(R.drawable.images);
        else viewHolder.objectImage.setImageResource(R.drawable.videos);

        // mutate() gives each ImageView its own drawable state, so the tint does not spread to
        // other views sharing the same drawable resource.
        viewHolder.objectImage.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);
        viewHolder.viewsImage.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);
        viewHolder.commentsImage.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);
        // Reset on every bind, so a recycled row never shows members.
        viewHolder.membersLayout.setVisibility(View.GONE);

        viewHolder.title.setText(data.get(position).getName());
        viewHolder.object.setText(data.get(position).getObject());
        viewHolder.views.setText(data.get(position).getViews());
        viewHolder.comments.setText(data.get(position).getComments());

        // Concatenation passes setText a String whatever the getter returns, and a null name is
        // shown as the text null.
        viewHolder.userName.setText("" + data.get(position).getUploader().getDisplayName());

        viewHolder.dateAdded.setText(data.get(position).getDateAdded());

        // The uploader must be non-null for the avatar load below as well as for the name above.
        Functions.glideGroupImageLoader(activity, data.get(position).getThumb(), viewHolder.collectionThumb);
        Functions.glideRoundedImageLoader(activity, data.get(position).getUploader().getAvators(), viewHolder.userThumb, 15);
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        TextView title, object, comments, views, userName, dateAdded;
        ImageView collectionThumb, userThumb, objectImage, viewsImage, commentsImage;
        LinearLayout membersLayout;
    }
}
