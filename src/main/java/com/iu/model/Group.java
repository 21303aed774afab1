/*
 * Models a group parsed from a JSON response and passed between Android components as a
 * Parcelable. initWithJsonObject reads the nested "group" object for id, privacy, name,
 * description, avatar, date and four counts. It takes the uploader from the top-level "uploader"
 * object and derives isSubGroup from parent_id. The Parcel constructor reads back exactly what
 * writeToParcel writes, including isJoined, which the JSON parser does not set.
 */
package com.iu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.iu.utils.Functions;

import org.json.JSONObject;

public class Group implements Parcelable {
    String Id;
    String GroupName;
    String GroupDescription;
    String Views;
    String Videos;
    String Members;
    String Topics;
    String DateAdded;
    User uploader;
    boolean isSubGroup;
    String GroupThumb;
    String GroupPrivacy;
    boolean isJoined;

    public String getGroupThumb() {
        return GroupThumb;
    }

    public void setGroupThumb(String groupThumb) {
        GroupThumb = groupThumb;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public void setJoined(boolean joined) {
        isJoined = joined;
    }

    public String getGroupPrivacy() {
        return GroupPrivacy;
    }

    public void setGroupPrivacy(String groupPrivacy) {
        GroupPrivacy = groupPrivacy;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getGroupDescription() {
        return GroupDescription;
    }

    public void setGroupDescription(String groupDescription) {
        GroupDescription = groupDescription;
    }

    public String getViews() {
        return Views;
    }

    public void setViews(String views) {
        Views = views;
    }

    public String getVideos() {
        return Videos;
    }

    public void setVideos(String videos) {
        Videos = videos;
    }

    public String getMembers() {
        return Members;
    }

    public void setMembers(String members) {
        Members = members;
    }

    public String getTopics() {
        return Topics;
    }

    public void setTopics(String topics) {
        Topics = topics;
    }

    public String getDateAdded() {
        return DateAdded;
    }

    public void setDateAdded(String dateAdded) {
        DateAdded = dateAdded;
    }

    public User getUploader() {
        return uploader;
    }

    public void setUploader(User uploader) {
        this.uploader = uploader;
    }

    public boolean isSubGroup() {
        return isSubGroup;
    }

    public void setSubGroup(boolean subGroup) {
        isSubGroup = subGroup;
    }

    public Group() {

    }

    /**
     * All parsing runs inside one try block. Any failure stops the parse where it happens, prints
     * the stack trace and still returns this, with only the earlier fields set. A missing "group"
     * object makes jsongroup null, so the parse fails on the first read and every field is left
     * untouched.
     */
    public Group initWithJsonObject(JSONObject js) {
        try {
            JSONObject jsongroup = js.optJSONObject("group");

            this.setId(jsongroup.optString("group_id"));
            this.setGroupPrivacy(jsongroup.optString("group_privacy"));
            // Name and description pass through Functions.html2text. Id, privacy and avatar are
            // stored as given, or as "" when absent.
            this.setGroupName(Functions.html2text(jsongroup.optString("group_name")));
            this.setGroupDescription(Functions.html2text(jsongroup.optString("group_description")));
            this.setGroupThumb(jsongroup.optString("avatar"));
            // The date is set only when non-empty, so a missing date_added leaves DateAdded at its
            // previous value, which is null for a new Group.
            if (jsongroup.optString("date_added").length() > 0)
                this.setDateAdded(Functions.TimeAgo(jsongroup.optString("date_added")));

            // Counts are parsed as doubles and reformatted by Functions.FormatNumber, and an empty
            // or absent value becomes "0". A non-numeric value such as "n/a" throws
            // NumberFormatException, which is caught below. That leaves the remaining counts, the
            // uploader and isSubGroup unset.
            if (jsongroup.optString("total_views").length() > 0)
                this.setViews(Functions.FormatNumber(Double.parseDouble(jsongroup.optString("total_views"))));
            else
                this.setViews("0");

            if (jsongroup.optString("total_videos").length() > 0)
                this.setVideos(Functions.FormatNumber(Double.parseDouble(jsongroup.optString("total_videos"))));
            else
                this.setVideos("0");

            if (jsongroup.optString("total_members").length() > 0)
                this.setMembers(Functions.FormatNumber(Double.parseDouble(jsongroup.optString("total_members"))));
            else
                this.setMembers("0");

            if (jsongroup.optString("total_topics").length() > 0)
                this.setTopics(Functions.FormatNumber(Double.parseDouble(jsongroup.optString("total_topics"))));
            else
                this.setTopics("0");

            // The uploader is read from js, not from jsongroup, and is attached only when present.
            // Otherwise the field keeps its previous value.
            User usr = new User();
            if (js.optJSONObject("uploader") != null) {
                usr.initWithJsonObject(js.optJSONObject("uploader"));
                this.setUploader(usr);
            }
            // Only the exact text "0" marks a top-level group. A missing parent_id yields "",
            // which marks the group as a sub-group, as does any other id such as "12".
            if (jsongroup.optString("parent_id").equals("0")) {
                this.setSubGroup(false);
            } else {
                this.setSubGroup(true);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return this;
    }

    /**
     * Reads must match writeToParcel's order.
     */
    protected Group(Parcel in) {
        Id = in.readString();
        GroupName = in.readString();
        GroupDescription = in.readString();
        Views = in.readString();
        Videos = in.readString();
        Members = in.readString();
        Topics = in.readString();
        DateAdded = in.readString();
        GroupThumb = in.readString();
        isSubGroup = in.readByte() != 0x00;
        uploader = (User) in.readValue(User.class.getClassLoader());
        GroupPrivacy = in.readString();
        isJoined = in.readByte() != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(GroupName);
        dest.writeString(GroupDescription);
        dest.writeString(Views);
        dest.writeString(Videos);
        dest.writeString(Members);
        dest.writeString(Topics);
        dest.writeString(DateAdded);
        dest.writeString(GroupThumb);
        dest.writeByte((byte) (isSubGroup ? 0x01 : 0x00));
        // writeValue stores a null uploader as null, and readValue returns null for it, so a group
        // parsed without an uploader round-trips unchanged.
        dest.writeValue(uploader);
        dest.writeString(GroupPrivacy);
        dest.writeByte((byte) (isJoined ? 0x01 : 0x00));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
