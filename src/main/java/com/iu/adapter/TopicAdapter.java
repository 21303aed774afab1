/*
 * Binds Topic objects to list_item_topics rows: title, post text, date added, view and reply
 * counts, and the uploader's name and rounded avatar. Child views are found once per inflated row
 * and cached in a ViewHolder stored as the row's tag.
 */
package com.iu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iu.cloudstv.R;
import com.iu.model.Topic;
import com.iu.utils.Functions;

import java.util.ArrayList;

public class TopicAdapter extends BaseAdapter {

    ArrayList<Topic> data;
    Activity activity;
    ViewHolder viewHolder;
    private LayoutInflater inflater = null;

    public TopicAdapter(ArrayList<Topic> data, Activity cxt) {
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
        // Returns the position itself, not the Topic at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Only a fresh row is inflated and has its child views looked up; a recycled row reuses
        // its tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_item_topics, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) vi.findViewById(R.id.topic_title);
            viewHolder.detail = (TextView) vi.findViewById(R.id.topic_description);
            viewHolder.dateAdded = (TextView) vi.findViewById(R.id.topic_ago);
            viewHolder.views = (TextView) vi.findViewById(R.id.topic_view);
            viewHolder.userThumb = (ImageView) vi.findViewById(R.id.topic_uploader_thumb);
            viewHolder.userName = (TextView) vi.findViewById(R.id.topic_uploader_name);
            viewHolder.comments = (TextView) vi.findViewById(R.id.topics_reply);
            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }
        viewHolder.title.setText(data.get(position).getTopicTitle());
        viewHolder.dateAdded.setText(data.get(position).getDateAdded());
        viewHolder.views.setText(data.get(position).getTotalViews());
        // The reply count goes into the view with id topics_reply, which the holder stores as
        // comments.
        viewHolder.comments.setText(data.get(position).getTotalReplies());
        viewHolder.detail.setText(data.get(position).getTopicPost());
        // Needs each Topic to have an uploader, because both the name and the avatar are read from
        // it without a null check.
        viewHolder.userName.setText(data.get(position).getUploader().getDisplayName());
        Functions.glideRoundedImageLoader(activity, data.get(position).getUploader().getAvators(), viewHolder.userThumb,15);
        return vi;
    }

    /**
     * Caches one row's child views; being static, it holds no reference to the adapter.
     */
    static class ViewHolder {
        TextView title, detail, dateAdded, views, comments, userName;
        ImageView userThumb;
    }
}
