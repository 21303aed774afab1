/*
 * Models one playlist and builds it from JSON, reformatting some fields through Functions helpers.
 * It also attaches an optional uploader User and an optional Video. initWithJsonObject accepts
 * either a bare playlist object or a home-feed wrapper that holds it under 'playlist'. The
 * Parcelable methods move eight strings, then the video, then the user, and write and read must
 * keep that order.
 */
package com.iu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.iu.utils.Functions;

import org.json.JSONException;
import org.json.JSONObject;

public class Playlist implements Parcelable {

    /**
     * TotalItems and DateAdded hold display text produced by Functions, not the raw JSON values.
     * They stay null when the JSON field is empty or missing.
     */
    String Id, Name, likes, TotalComments, TotalItems, DateAdded, cover, description;

    User uploader;
    Video firstItem;

    public String getLikes() {
        return likes;
    }

    public String getTotalComments() {
        return TotalComments;
    }

    public void setTotalComments(String TotalComments) {
        this.TotalComments = TotalComments;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public User getUploader() {
        return uploader;
    }

    public void setUploader(User uploader) {
        this.uploader = uploader;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Playlist() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String Description) {
        this.description = Description;
    }

    public Video getFirstItem() {
        return firstItem;
    }

    public void setFirstItem(Video firstItem) {
        this.firstItem = firstItem;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getTotalItems() {
        return TotalItems;
    }

    public void setTotalItems(String TotalItems) {
        this.TotalItems = TotalItems;
    }

    public String getDateAdded() {
        return DateAdded;
    }

    public void setDateAdded(String DateAdded) {
        this.DateAdded = DateAdded;
    }

    /**
     * With isFromHome true the fields come from the nested 'playlist' object, which must exist or
     * the first optString call throws NullPointerException. The uploader is still read from the
     * outer object, so in home data it sits beside 'playlist', while in a bare playlist it sits
     * inside the same object.
     */
    public Playlist initWithJsonObject(JSONObject jsonObject, boolean isFromHome) throws JSONException {
        JSONObject playlistObject = null;
        if (isFromHome) {
            playlistObject = jsonObject.optJSONObject("playlist");
        } else {
            playlistObject = jsonObject;
        }

        setId(playlistObject.optString("playlist_id"));
        setDescription(playlistObject.optString("description"));
        setName(Functions.html2text(playlistObject.optString("playlist_name")));
        setLikes(playlistObject.optString("rated_by"));
        setTotalComments(playlistObject.optString("total_comments"));
        // The length check skips a missing field, which optString returns as an empty string that
        // parseDouble would reject. A non-numeric value such as 'abc' still throws
        // NumberFormatException out of this method.
        if (playlistObject.optString("total_items").length() > 0) {
            setTotalItems(Functions.FormatNumber(Double.parseDouble(playlistObject.optString("total_items"))));

        }
        if (playlistObject.optString("date_added").length() > 0) {
            setDateAdded(Functions.TimeAgo(playlistObject.optString("date_added")));

        }
        // The thumbnail URL has its local host name replaced by a fixed network host before it is
        // stored as the cover.
        setCover(playlistObject.optString("thumb").replace("localhost", "192.168.1.27"));

        if (jsonObject.optJSONObject("uploader") != null) {
            User user = new User();
            user.initWithJsonObject(jsonObject.optJSONObject("uploader"));
            setUploader(user);
        }
        // The stored video is built from 'last_item' and stays null when that key is absent.
        if (playlistObject.optJSONObject("last_item") != null) {
            Video video = new Video();
            video.initWithJsonObject(playlistObject.optJSONObject("last_item"));
            setFirstItem(video);
        }

        return this;
    }

    protected Playlist(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        likes = in.readString();
        TotalComments = in.readString();
        TotalItems = in.readString();
        DateAdded = in.readString();
        cover = in.readString();
        description = in.readString();
        // readValue gives back null for a firstItem or uploader that was null when written.
        firstItem = (Video) in.readValue(Video.class.getClassLoader());
        uploader = (User) in.readValue(User.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(Name);
        dest.writeString(likes);
        dest.writeString(TotalComments);
        dest.writeString(TotalItems);
        dest.writeString(DateAdded);
        dest.writeString(cover);
        dest.writeString(description);
        dest.writeValue(firstItem);
        dest.writeValue(uploader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
