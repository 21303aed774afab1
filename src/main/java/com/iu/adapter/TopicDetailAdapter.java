/*
 * Feeds an ExpandableListView with a comment thread. Each entry of the group list is a top-level
 * comment drawn as a group row, and its replies are the list stored under that comment in the map,
 * drawn as child rows. Child lookups go from group position to group comment to map entry, so a
 * group with no map entry reports zero children and gets no child rows. Both row kinds show the
 * uploader name, HTML comment text with clickable links, the date and a rounded avatar, and
 * drawing a group row also expands that group.
 */
package com.iu.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iu.cloudstv.R;
import com.iu.model.Comment;
import com.iu.utils.Functions;

import java.util.List;
import java.util.Map;

public class TopicDetailAdapter extends BaseExpandableListAdapter {
    /**
     * Replies keyed by their parent comment object; a key may be absent, which getChild and
     * getChildrenCount treat as having no replies.
     */
    private Map<Comment, List<Comment>> commentCollections;
    private List<Comment> grouplist;
    private Activity context;


    public TopicDetailAdapter(Activity context, List<Comment> grouplist, Map<Comment, List<Comment>> children) {
        this.context = context;
        this.commentCollections = children;
        this.grouplist = grouplist;
    }

    /**
     * Returns null when the group has no reply list; getChildrenCount then reports 0, so the list
     * never asks for a child of such a group.
     */
    public Comment getChild(int groupPosition, int childPosition) {
        if(commentCollections.get(grouplist.get(groupPosition)) != null)
            return commentCollections.get(grouplist.get(groupPosition)).get(childPosition);
        else
            return null;
    }


    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * A new row is inflated on every call rather than taken from convertView, so each child row
     * starts from a fresh layout before it is filled.
     */
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        convertView = layoutInflater.inflate(R.layout.child_item_topicdetail, null);

        TextView title = (TextView) convertView.findViewById(R.id.child_topic_detail_title);
        TextView description = (TextView) convertView.findViewById(R.id.child_topic_detail_description);
        TextView date = (TextView) convertView.findViewById(R.id.child_topic_detail_date);
        ImageView thumb = (ImageView) convertView.findViewById(R.id.child_topic_detail_thumb);

        Comment detailInfo = getChild(groupPosition, childPosition);

        title.setText(detailInfo.getUploader().getDisplayName());
        // Comment text is parsed as HTML first; when it holds no links, Linkify scans it for bare
        // links (Linkify would drop the HTML's own links).
        description.setText(Html.fromHtml(detailInfo.getComment()));
        description.setMovementMethod(LinkMovementMethod.getInstance());
        if (description.getUrls().length == 0)
            Linkify.addLinks(description, Linkify.ALL);
        // setMovementMethod leaves the text view focusable; turning focus off keeps it from taking
        // focus from the list row, so row clicks still reach the list.
        description.setFocusable(false);
        date.setText(detailInfo.getDateAdded());

        String url = detailInfo.getUploader().getAvators();
        Functions.glideRoundedImageLoader(context, url, thumb, 15);

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        if(commentCollections.get(grouplist.get(groupPosition)) != null)
            return commentCollections.get(grouplist.get(groupPosition)).size();
        else
            return 0;
    }

    public Comment getGroup(int groupPosition) {
        return grouplist.get(groupPosition);
    }

    public int getGroupCount() {
        return grouplist.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Comment groupComment = getGroup(groupPosition);
        // Group rows reuse convertView when one is offered, so every field below is set on each
        // call to overwrite what the previous group left.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_item_topicdetail, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.group_item_topic_title);
        TextView description = (TextView) convertView.findViewById(R.id.group_item_topic_description);
        TextView date = (TextView) convertView.findViewById(R.id.group_item_topic_date);
        ImageView thumb = (ImageView) convertView.findViewById(R.id.group_item_topic_thumb);

        title.setText(groupComment.getUploader().getDisplayName());
        description.setText(Html.fromHtml(groupComment.getComment()));
        description.setMovementMethod(LinkMovementMethod.getInstance());
        if (description.getUrls().length == 0)
            Linkify.addLinks(description, Linkify.ALL);
        description.setFocusable(false);
        date.setText(groupComment.getDateAdded());

        String url = groupComment.getUploader().getAvators();
        Functions.glideRoundedImageLoader(context, url, thumb, 15);

        // The parent is cast to ExpandableListView, so this adapter only works inside that widget;
        // the group is expanded again each time its row is drawn, which keeps replies shown under
        // their comment.
        ExpandableListView mExpandableListView = (ExpandableListView) parent;
        mExpandableListView.expandGroup(groupPosition);

        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
