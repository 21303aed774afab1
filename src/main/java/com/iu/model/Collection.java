/*
 * Holds one photo or video collection as a Parcelable, filled from server JSON by
 * initWithJsonObject or through its setters. Parsing turns the name from HTML into text, the date
 * into relative text and the views, item and comment counts into formatted strings, with "0" for
 * any count that is absent or empty. The Parcel constructor and writeToParcel must read and write
 * the same nine fields in the same order, the uploader last as a value.
 */
package com.iu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.iu.utils.Functions;

import org.json.JSONObject;

/**
 * A collection of photos or videos with display-ready fields. The counts are stored formatted by
 * FormatNumber and the date as relative text from TimeAgo. Type is "photos" for a photo
 * collection; any other value means videos.
 */
public class Collection implements Parcelable {
    String Id;
    String Name;
    String Type;
    String Thumb;
    String Views;
    /**
     * The item count, reached through getObject and setObject.
     */
    String Items;
    String Comments;
    /**
     * Relative text, not a timestamp; stays null when the JSON had no date.
     */
    String DateAdded;
    /**
     * Null unless the JSON had an uploader object or one was set.
     */
    User uploader;

    /**
     * Fields stay null until initWithJsonObject or the setters fill them.
     */
    public Collection() {

    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getThumb() {
        return Thumb;
    }

    public void setThumb(String thumb) {
        Thumb = thumb;
    }

    public String getViews() {
        return Views;
    }

    public void setViews(String views) {
        Views = views;
    }

    /**
     * Number of items in the collection.
     */
    public String getObject() {
        return Items;
    }

    public void setObject(String object) {
        Items = object;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = comments;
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

    /**
     * Expects {"collection": {...}, "uploader": {...}}; without the "collection" wrapper the
     * fields are read from the object itself. A non-numeric count ends parsing there; the error is
     * logged and the partly filled object is still returned.
     */
    public Collection initWithJsonObject(JSONObject js) {
        try {
            JSONObject collectionObj = js.optJSONObject("collection");
            // Only the fields come from the wrapper; the uploader is always looked up on js
            // itself.
            if (collectionObj == null) collectionObj = js;

            setId(collectionObj.optString("collection_id"));
            setType(collectionObj.optString("type"));
            setName(Functions.html2text(collectionObj.optString("collection_name")));
            setThumb(collectionObj.optString("thumb"));

            // Skipped when empty, so DateAdded stays null instead of a TimeAgo of an empty string.
            if (collectionObj.optString("date_added").length() > 0)
                setDateAdded(Functions.TimeAgo(collectionObj.optString("date_added")));

            // Parsed before the counts, so a bad count does not lose the uploader.
            if (js.optJSONObject("uploader") != null) {
                User usr = new User();
                usr.initWithJsonObject(js.optJSONObject("uploader"));
                setUploader(usr);
            }

            // For example views "1500" is parsed to 1500.0 before FormatNumber; a value like "abc"
            // throws NumberFormatException and leaves Views, Items and Comments unset.
            if (collectionObj.optString("views").length() > 0)
                setViews(Functions.FormatNumber(Double.parseDouble(collectionObj.optString("views"))));
            else
                setViews("0");

            // total_objects is the value later returned by getObject.
            if (collectionObj.optString("total_objects").length() > 0)
                setObject(Functions.FormatNumber(Double.parseDouble(collectionObj.optString("total_objects"))));
            else
                setObject("0");

            if (collectionObj.optString("total_comments").length() > 0)
                setComments(Functions.FormatNumber(Double.parseDouble(collectionObj.optString("total_comments"))));
            else
                setComments("0");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns this so a caller can create and fill an instance in one expression.
        return this;
    }

    /**
     * Reads must match writeToParcel's order.
     */
    protected Collection(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        Type = in.readString();
        Thumb = in.readString();
        Views = in.readString();
        Items = in.readString();
        Comments = in.readString();
        DateAdded = in.readString();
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
        dest.writeString(Id);
        dest.writeString(Name);
        dest.writeString(Type);
        dest.writeString(Thumb);
        dest.writeString(Views);
        dest.writeString(Items);
        dest.writeString(Comments);
        dest.writeString(DateAdded);
        // Written last, so it must stay last in the Parcel constructor too.
        dest.writeValue(uploader);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Collection> CREATOR = new Parcelable.Creator<Collection>() {
        @Override
        public Collection createFromParcel(Parcel in) {
            return new Collection(in);
        }

        @Override
        public Collection[] newArray(int size) {
            return new Collection[size];
        }
    };
}
