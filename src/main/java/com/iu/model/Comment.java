/*
 * Models one node of a comment thread, parsed from JSON and passed between Android components as a
 * Parcelable. InitWithJsonObject reads the "Comment" object for id, text and date, and reads the
 * sibling "Uploader" object into a new User. It then turns each entry of "Children" into a nested
 * Comment in Commentlist by calling itself recursively. The Parcel constructor and writeToParcel
 * use the same field order, with a presence byte guarding the list.
 */
package com.iu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.iu.utils.Functions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Parcelable {
    ArrayList<Comment> Commentlist = new ArrayList();
    String comment;
    String Id;
    String dateAdded;
    String Name;
    User uploader;

    public User getUploader() {
        return uploader;
    }

    public void setUploader(User uploader) {
        this.uploader = uploader;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public ArrayList<Comment> getCommentlist() {
        return Commentlist;
    }

    public void setCommentlist(ArrayList<Comment> commentlist) {
        Commentlist = commentlist;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public boolean hasChildren;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Comment() {
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * js must contain a "Comment" object. Otherwise optJSONObject returns null, and the next line
     * fails with a NullPointerException rather than a JSONException. dateAdded stores the text
     * that Functions.TimeAgo returns for date_added, not the raw value.
     */
    public Comment InitWithJsonObject(JSONObject js) throws JSONException {
        JSONObject jsoncom = js.optJSONObject("Comment");
        this.setId(jsoncom.optString("comment_id"));
        this.setComment(jsoncom.optString("comment"));
        this.setDateAdded(Functions.TimeAgo(jsoncom.optString("date_added")));

        // A new User is always attached, even when "Uploader" is absent and ujs is null. What that
        // User then holds depends on User.initWithJsonObject.
        User usr = new User();
        JSONObject ujs = js.optJSONObject("Uploader");
        usr.initWithJsonObject(ujs);
        this.setUploader(usr);

        setHasChildren(false);

        // Only a JSON array under "Children" counts. A missing key or a value that is not an array
        // leaves hasChildren false. An empty array still sets hasChildren to true, with no entries
        // added.
        JSONArray jsar = jsoncom.optJSONArray("Children");
        if (jsar != null) {
            this.setHasChildren(true);
            for (int j = 0; j < jsar.length(); j++) {
                JSONObject jso = jsar.getJSONObject(j);
                Comment c = new Comment().InitWithJsonObject(jso);
                this.Commentlist.add(c);
                this.setCommentlist(Commentlist);
            }
        }
        return this;
    }

    protected Comment(Parcel in) {
        comment = in.readString();
        Id = in.readString();
        dateAdded = in.readString();
        Name = in.readString();
        // The uploader goes through writeValue and readValue, so a null uploader comes back as
        // null.
        uploader = (User) in.readValue(User.class.getClassLoader());
        hasChildren = in.readByte() != 0x00;
        if (in.readByte() == 0x01) {
            Commentlist = new ArrayList<Comment>();
            in.readList(Commentlist, Comment.class.getClassLoader());
        } else {
            Commentlist = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(comment);
        dest.writeString(Id);
        dest.writeString(dateAdded);
        dest.writeString(Name);
        dest.writeValue(uploader);
        dest.writeByte((byte) (hasChildren ? 0x01 : 0x00));
        if (Commentlist == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(Commentlist);
        }
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
