/*
 * Holds one photo as a Parcelable, filled from server JSON by initWithJsonObject or through its
 * setters. Parsing turns title and description from HTML into text, the date into relative text,
 * and views and comments into formatted strings, while likes and dislikes are copied as sent;
 * every count that is missing or empty becomes "0". fileDirectory is not read from JSON, so it is
 * set only through its setter or a Parcel. The Parcel constructor and writeToParcel list the same
 * fourteen fields in the same order, the uploader last.
 */
package com.iu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.iu.utils.Functions;

import org.json.JSONObject;

/**
 * A photo with display-ready fields. Views and comments are stored formatted by FormatNumber and
 * the date as relative text from TimeAgo; likes and dislikes stay raw whole numbers, because
 * PhotoView adds one to them. Plain fields and the no-arg constructor let Gson store it in the
 * upload queue.
 */
public class Photo implements Parcelable {
    String id;
    String title;
    String description;
    /**
     * Copied as sent, not split into separate tags.
     */
    String tags;
    String collectionId;
    String views;
    String comments;
    /**
     * Raw digits such as "12", unlike views and comments, which hold FormatNumber's text.
     */
    String likes;
    String dislikes;
    String dateAdded;
    String photoLink;
    String photoLinkWeb;
    /**
     * Not part of the JSON reply; filled only by the setter or a Parcel.
     */
    String fileDirectory;
    User uploader;

    /**
     * Fields stay null until initWithJsonObject or the setters fill them.
     */
    public Photo() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getDislikes() {
        return dislikes;
    }

    public void setDislikes(String dislikes) {
        this.dislikes = dislikes;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getPhotoLink() {
        return photoLink;
    }

    public void setPhotoLink(String photoLink) {
        this.photoLink = photoLink;
    }

    public String getPhotoLinkWeb() {
        return photoLinkWeb;
    }

    public void setPhotoLinkWeb(String photoLinkWeb) {
        this.photoLinkWeb = photoLinkWeb;
    }

    public String getFileDirectory() {
        return fileDirectory;
    }

    public void setFileDirectory(String fileDirectory) {
        this.fileDirectory = fileDirectory;
    }

    public User getUploader() {
        return uploader;
    }

    public void setUploader(User uploader) {
        this.uploader = uploader;
    }

    /**
     * Expects {"photo": {...}, "uploader": {...}}; without the "photo" wrapper the fields are read
     * from the object itself. The uploader is set only when present, so callers can drop photos
     * without one. A non-numeric count ends parsing there; the error is logged and the partly
     * filled object is still returned.
     */
    public Photo initWithJsonObject(JSONObject js) {
        try {
            JSONObject photoObj = js.optJSONObject("photo");
            // Only the fields come from the wrapper; the uploader is always looked up on js
            // itself.
            if (photoObj == null) photoObj = js;

            // optString yields "" for missing keys, so id, tags, collectionId and both links are
            // never null after parsing, unlike dateAdded.
            setId(photoObj.optString("photo_id"));
            setTitle(Functions.html2text(photoObj.optString("photo_title")));
            setDescription(Functions.html2text(photoObj.optString("photo_description")));
            setTags(photoObj.optString("photo_tags"));
            setCollectionId(photoObj.optString("collection_id"));
            setPhotoLink(photoObj.optString("photo_link"));
            setPhotoLinkWeb(photoObj.optString("photo_link_web"));

            // Skipped when empty, so dateAdded stays null instead of a TimeAgo of an empty string.
            if (photoObj.optString("date_added").length() > 0)
                setDateAdded(Functions.TimeAgo(photoObj.optString("date_added")));

            // Copied without a numeric check, so an odd likes value is kept and does not stop
            // parsing; only views and comments can throw here.
            if (photoObj.optString("total_likes").length() > 0)
                setLikes(photoObj.optString("total_likes"));
            else
                setLikes("0");

            if (photoObj.optString("total_dislikes").length() > 0)
                setDislikes(photoObj.optString("total_dislikes"));
            else
                setDislikes("0");

            // Parsed as a double, e.g. "42" becomes 42.0 before FormatNumber; a non-numeric value
            // throws and leaves comments and the uploader unset.
            if (photoObj.optString("views").length() > 0)
                setViews(Functions.FormatNumber(Double.parseDouble(photoObj.optString("views"))));
            else
                setViews("0");

            // total_comments is formatted the same way as views; when it throws, only the uploader
            // is still missing.
            if (photoObj.optString("total_comments").length() > 0)
                setComments(Functions.FormatNumber(Double.parseDouble(photoObj.optString("total_comments"))));
            else
                setComments("0");

            // Parsed after the counts, so a count that fails to parse also leaves the uploader
            // null and the photo can be dropped by such callers.
            if (js.optJSONObject("uploader") != null) {
                User usr = new User();
                usr.initWithJsonObject(js.optJSONObject("uploader"));
                setUploader(usr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns this so a caller can create and fill an instance in one expression.
        return this;
    }

    /**
     * Reads must match writeToParcel's order.
     */
    protected Photo(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        tags = in.readString();
        collectionId = in.readString();
        views = in.readString();
        comments = in.readString();
        likes = in.readString();
        dislikes = in.readString();
        dateAdded = in.readString();
        photoLink = in.readString();
        photoLinkWeb = in.readString();
        // Read even though JSON never sets it, so a path set before parceling survives the trip.
        fileDirectory = in.readString();
        // Read with User's class loader to match writeValue; a null uploader comes back as null.
        uploader = (User) in.readValue(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(tags);
        dest.writeString(collectionId);
        dest.writeString(views);
        dest.writeString(comments);
        dest.writeString(likes);
        dest.writeString(dislikes);
        dest.writeString(dateAdded);
        dest.writeString(photoLink);
        dest.writeString(photoLinkWeb);
        dest.writeString(fileDirectory);
        // Written last, so it must stay last in the Parcel constructor too.
        dest.writeValue(uploader);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
