/*
 * Models one discussion topic together with its uploader. initWithJsonObject reads the topic
 * fields from a nested 'Topic' object and the poster from a sibling 'Uploader' object. It cleans
 * the title and post text and turns the date into display text through Functions. The Parcelable
 * methods carry seven strings, the User and topicThumb. topicThumb is set only through its setter
 * or a parcel, never from JSON.
 */
package com.iu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.iu.utils.Functions;

import org.json.JSONObject;

public class Topic implements Parcelable {

    String TopicId;

    String topicThumb;

    public String getTopicThumb() {
        return topicThumb;
    }

    public void setTopicThumb(String topicThumb) {
        this.topicThumb = topicThumb;
    }

    public User getUploader() {
        return uploader;
    }

    public void setUploader(User uploader) {
        this.uploader = uploader;
    }

    User uploader;

    public Topic() {
    }

    public String getTopicId() {
        return TopicId;
    }

    public void setTopicId(String topicId) {
        this.TopicId = topicId;
    }

    public String getTopicTitle() {
        return TopicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.TopicTitle = topicTitle;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        this.GroupId = groupId;
    }

    public String getTopicPost() {
        return TopicPost;
    }

    public void setTopicPost(String topicPost) {
        TopicPost = topicPost;
    }

    public String getDateAdded() {
        return DateAdded;
    }

    public void setDateAdded(String DateAdded) {
        this.DateAdded = DateAdded;
    }

    public String getTotalViews() {
        return TotalViews;
    }

    public void setTotalViews(String totalViews) {
        TotalViews = totalViews;
    }

    public String getTotalReplies() {
        return TotalReplies;
    }

    public void setTotalReplies(String totalReplies) {
        TotalReplies = totalReplies;
    }

    /**
     * DateAdded holds the text returned by Functions.TimeAgo, not the raw date, and stays null
     * when the date is empty or missing.
     */
    String TopicTitle, GroupId, TopicPost, DateAdded, TotalViews, TotalReplies;

    public Topic initWithJsonObject(JSONObject jsonObject) {

        // The capitalised 'Topic' key is required: if it is absent, optJSONObject returns null and
        // the next line throws NullPointerException.
        JSONObject topic = jsonObject.optJSONObject("Topic");
        setTopicId(topic.optString("topic_id"));
        setTopicTitle(Functions.html2text(topic.optString("topic_title")));
        setGroupId(topic.optString("group_id"));
        setTopicPost(Functions.html2text(topic.optString("topic_post")));
        if (topic.optString("date_added").length() > 0) {
            setDateAdded(Functions.TimeAgo(topic.optString("date_added")));

        }
        setTotalViews(topic.optString("total_views"));
        setTotalReplies(topic.optString("total_replies"));

        // A User is created and attached on every call, even when 'Uploader' is absent, in which
        // case User.initWithJsonObject receives null.
        User user = new User();
        user.initWithJsonObject(jsonObject.optJSONObject("Uploader"));
        setUploader(user);
        return this;
    }

    /**
     * Read order must match writeToParcel: seven strings, the uploader, then topicThumb.
     */
    protected Topic(Parcel in) {
        TopicId = in.readString();
        TopicTitle = in.readString();
        GroupId = in.readString();
        TopicPost = in.readString();
        DateAdded = in.readString();
        TotalViews = in.readString();
        TotalReplies = in.readString();
        uploader = (User) in.readValue(User.class.getClassLoader());
        topicThumb = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TopicId);
        dest.writeString(TopicTitle);
        dest.writeString(GroupId);
        dest.writeString(TopicPost);
        dest.writeString(DateAdded);
        dest.writeString(TotalViews);
        dest.writeString(TotalReplies);
        // writeValue tags the value with its type, so an uploader that was null comes back as null
        // from readValue.
        dest.writeValue(uploader);
        dest.writeString(topicThumb);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
