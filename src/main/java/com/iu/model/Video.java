/*
 * Video model that is filled from a server JSON object and passed between Android components as a
 * Parcelable. initWithJsonObject reads the video fields from a nested "video" object when there is
 * one, and from the object itself otherwise. It formats the counts, the duration and the date
 * through Functions, then decides the embed, playability and HD flags and fills one of two
 * resolution maps chosen by the "version" string. The uploader and the categories always come from
 * the outer object. The Parcel constructor reads values in exactly the order writeToParcel writes
 * them, so the two must always change together.
 */
package com.iu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.iu.utils.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds display-ready strings rather than raw numbers: views, comments, likes and dislikes are
 * already formatted, and a missing count is stored as the literal "0".
 */
public class Video implements Parcelable {
	
    String id;
    String Title;
    String Views;
    String Comments;
    String Duration;
    String DateAdded;
    String Thumb;

    String VideoUrl;
    String Description;
    String playlistItemId;
    String featured;

    /**
     * Never filled by the JSON parser; it reaches another component only through writeSerializable
     * and is read back with a HashMap cast.
     */
    public HashMap<String,String> map;
    /**
     * likes is filled from the "rated_by" key, not from a likes key; rating keeps the raw server
     * string.
     */
    String likes,dislikes,rating;
    User uploader;
    String videoLink;

    ArrayList<Category> categoryList;

    String version;

    String files;
    String filesThumbPath;

    String status;

     String is_premium;
    String tags;
    
    /**
     * Both maps start empty and are filled in place by initWithJsonObject, so a second call on the
     * same instance adds to the entries already there. The TreeMap keeps integer keys ascending,
     * e.g. 360, 480, 1080; the version 1 map orders its string keys alphabetically.
     */
    Map<Integer, String> resolutionMapVersion2 = new TreeMap();
    Map<String, String> resolutionMapVersion1 = new TreeMap();

    /**
     * True only when the JSON "files" value was an object, whatever the version.
     */
    boolean canPlay;

    String fileName;
    String fileDirectory;
    String fileUploadUrl;
    boolean isPendingVideo;
    String Uri;
    String Active;
    
    /**
     * Not set by the JSON parser; it starts as an empty list and is otherwise changed only through
     * the setter or the parcel.
     */
    ArrayList<String> slideList = new ArrayList<String>();
 
    String embedCode;
    boolean isEmbeddedVideo;
    String contentAllowed;
    boolean watch_premium;


    String isCommentableVideo;
    public String getIsCommentableVideo() {
        return isCommentableVideo;
    }

    public void setIsCommentableVideo(String isCommentableVideo) {
        this.isCommentableVideo = isCommentableVideo;
    }

    public Map<String, String> getResolutionMapVersion1() {
        return resolutionMapVersion1;
    }

    public void setResolutionMapVersion1(
            Map<String, String> resolutionMapVersion1) {
        this.resolutionMapVersion1 = resolutionMapVersion1;
    }

    /**
     * Returns the flag decided in initWithJsonObject.
     */
    public boolean CanPlay() {
        return canPlay;
    }

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }

    public String getContentAllowed() {
        return contentAllowed;
    }

    public void setContentAllowed(String contentAllowed) {
        this.contentAllowed = contentAllowed;
    }

    public String getFileUploadUrl() {
        return fileUploadUrl;
    }

    public void setFileUploadUrl(String fileUploadUrl) {
        this.fileUploadUrl = fileUploadUrl;
    }

    public boolean isPendingVideo() {
        return isPendingVideo;
    }

    public void setPendingVideo(boolean isPendingVideo) {
        this.isPendingVideo = isPendingVideo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEmbedCode() {
        return embedCode;
    }

    public void setEmbedCode(String embedCode) {
        this.embedCode = embedCode;
    }

    public boolean isEmbeddedVideo() {
        return isEmbeddedVideo;
    }

    public void setEmbeddedVideo(boolean isEmbeddedVideo) {
        this.isEmbeddedVideo = isEmbeddedVideo;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getIs_premium() {
        return is_premium;
    }

    public void setIs_premium(String is_premium) {
        this.is_premium = is_premium;
    }

    public boolean isWatch_premium() {
        return watch_premium;
    }

    public void setWatch_premium(boolean watch_premium) {
        this.watch_premium = watch_premium;
    }

    public String getActive() {
        return Active;
    }

    public void setActive(String active) {
        Active = active;
    }

  
    public ArrayList<String> getSlideList() {
        return slideList;
    }

    public void setSlideList(ArrayList<String> slideList) {
        this.slideList = slideList;
    }


    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public Map<Integer, String> getResolutionMapVersion2() {
        return resolutionMapVersion2;
    }

    public void setResolutionMapVersion2(
            Map<Integer, String> resolutionMapVersion2) {
        this.resolutionMapVersion2 = resolutionMapVersion2;
    }

    public String getFilesThumbPath() {
        return filesThumbPath;
    }

    public void setFilesThumbPath(String filesThumbPath) {
        this.filesThumbPath = filesThumbPath;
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

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    public ArrayList<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(ArrayList<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public String getFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    /**
     * Changed only inside the version 1 and version 2 branches of initWithJsonObject, so for any
     * other version it keeps its previous value, false on a new instance.
     */
    public boolean isHD() {
        return isHD;
    }

    public void setHD(boolean isHD) {
        this.isHD = isHD;
    }

    boolean isHD;

    public User getUploader() {
        return uploader;
    }

    public void setUploader(User uploader) {
        this.uploader = uploader;
    }


    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }




    public String getFileDirectory() {
        return fileDirectory;
    }

    public void setFileDirectory(String fileDirectory) {
        this.fileDirectory = fileDirectory;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUri() {
        return Uri;
    }

    public void setUri(String uri) {
        Uri = uri;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getViews() {
        return Views;
    }

    public void setViews(String views) {
        Views = views;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getDateAdded() {
        return DateAdded;
    }

    public void setDateAdded(String dateAdded) {
        DateAdded = dateAdded;
    }

    public String getThumb() {
        return Thumb;
    }

    public void setThumb(String thumb) {
        Thumb = thumb;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        VideoUrl = videoUrl;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public String getPlaylistItemId() {
        return playlistItemId;
    }

    public void setPlaylistItemId(String playlistItemId) {
        this.playlistItemId = playlistItemId;
    }

    /**
     * Leaves every field unset apart from the initialized collections; callers fill the object
     * with initWithJsonObject or with the setters.
     */
    public Video() {

    }

    /**
     * Returns this so that construction and parsing can be chained. Only JSONException is caught
     * at this level, so a failing lookup ends parsing early: fields set before it stay set, later
     * ones stay at their previous values, and this is still returned.
     */
    public Video initWithJsonObject(JSONObject jsonObject)
    {

        try {

            // When "video" is absent, videoObj and jsonObject are the same object, so the uploader
            // and category lookups further down read from the same level as the other fields.
            JSONObject videoObj = jsonObject.optJSONObject("video");
            if (videoObj == null)videoObj = jsonObject;
            // optString yields an empty string rather than null when the key is missing.
            setId(videoObj.optString("videoid"));

            try {
                // Text arrives as Latin-1 bytes and is re-decoded as UTF-8
                setTitle(Functions.html2text(new String(videoObj.optString("title").getBytes("ISO_8859_1"), "UTF-8")));
                // Title and description share one try block, so if the title conversion throws,
                // the description is not set either.
                setDescription(Functions.html2text(new String(videoObj.optString("description").getBytes("ISO_8859_1"), "UTF-8")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A present count is parsed as a double and formatted, e.g. "1234" goes through
            // FormatNumber(1234.0); an absent one is stored as "0" without calling FormatNumber.
            if (videoObj.optString("views").length()>0) {
                setViews(Functions.FormatNumber(Double.parseDouble(videoObj.optString("views"))));
            } else {
                setViews("0");
            }

            setFileName(videoObj.optString("file_name"));
            setPendingVideo(false);
            if (videoObj.optString("comments_count").length()>0) {
                setComments(Functions.FormatNumber(Double.parseDouble(videoObj.optString("comments_count"))));
            } else {
                setComments("0");
            }

            // Unlike the counts, a missing date gets no default and the field stays null.
            if (videoObj.optString("date_added").length()>0) {
                setDateAdded(Functions.TimeAgo(videoObj.optString("date_added")));
            }

            if(videoObj.optString("duration").length()>0) {
                // Worked cases: 125.4 has a fractional part of 0.4 and gives VideoDuration(125),
                // while 125.75 has 0.75 and gives VideoDuration(126). A missing duration is stored
                // as "0".
                double duration = Double.parseDouble(videoObj.optString("duration"));

                // Round up only when the fractional part is 0.6 or more
                if(duration-Math.floor(duration) < 0.60) {
                    setDuration(Functions.VideoDuration((int)Math.floor(duration)));
                }
                else {
                    setDuration(Functions.VideoDuration((int)Math.ceil(duration)));
                }
            }
            else {
                setDuration("0");
            }

            // Stored as given, with no number formatting.
            setRating(videoObj.optString("rating"));

            // The likes count is read from "rated_by".
            if(videoObj.optString("rated_by").length()>0) {
                setLikes(Functions.FormatNumber(Double.parseDouble(videoObj.optString("rated_by"))));
            } else {
                setLikes("0");
            }

            if(videoObj.optString("total_dislikes").length()>0) {
                setDislikes(Functions.FormatNumber(Double.parseDouble(videoObj.optString("total_dislikes"))));
            } else {
                setDislikes("0");
            }

            setIs_premium(videoObj.optString("is_premium"));
            // optBoolean yields false when the key is missing.
            setWatch_premium(videoObj.optBoolean("watch_premium"));
            // optString turns a "thumbs" object into its JSON text, so a present object gives a
            // non-empty path and selects the branch below.
            setFilesThumbPath(videoObj.optString("thumbs"));
            setStatus(videoObj.optString("status"));
            setActive(videoObj.optString("active"));
            setContentAllowed(videoObj.optString("content_allowed"));
            if (getFilesThumbPath().length() > 0) {
                // If "thumbs" holds a non-empty string rather than an object, getJSONObject throws
                // JSONException and the outer catch ends parsing here.
                setThumb(videoObj.getJSONObject("thumbs").optString("big"));
            } else {
                // Without "thumbs", the thumbnail comes from the top-level "default" key, or is
                // empty.
                setThumb(videoObj.optString("default"));
            }
            setTags(videoObj.optString("tags"));


            setVersion(videoObj.optString("version"));
            setIsCommentableVideo(videoObj.optString("is_commentable"));
            setEmbedCode(videoObj.optString("embed_code"));

            // An embed code counts as embedded unless it is empty or equals "none" in any letter
            // case.
            if (getEmbedCode() != null && !getEmbedCode().isEmpty() && !getEmbedCode().equalsIgnoreCase("none")) {
                setEmbeddedVideo(true);
            } else {
                setEmbeddedVideo(false);
            }

            // Anything other than an object, such as a missing key, a string or an array, marks the
            // video as not playable.
            if(videoObj.opt("files") instanceof JSONObject){
                setCanPlay(true);
                // An empty version is handled as version 1. A version other than "1", "2" or empty
                // still marks the video playable but fills neither map.
                if(getVersion().equals("1") || getVersion().length() == 0){
                    setHD(false);
                    JSONObject fileObj = videoObj.getJSONObject("files");
                    if (fileObj != null) {
                        Iterator<String> iterator = fileObj.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // A key equal to "hd" in any letter case sets the HD flag; every key,
                            // "hd" included, is still added to the map.
                            if (key.equalsIgnoreCase("hd")) {
                                setHD(true);
                            }
                            // Collapses a doubled suffix, e.g. "clip-m-m.mp4" becomes
                            // "clip-m.mp4"; other values pass through unchanged.
                            String resolution = fileObj.optString(key).replace("-m-m", "-m");
                            resolutionMapVersion1.put(key,resolution );
                        }
                    }
                    setResolutionMapVersion1(resolutionMapVersion1);
                }else if(getVersion().equals("2")){
                    setHD(false);
                    JSONObject fileObj = videoObj.getJSONObject("files");
                    if (fileObj!=null) {
                        Iterator<String> iterator = fileObj.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // Version 2 keys must be integer strings, since Integer.parseInt
                            // throws NumberFormatException, which the catch below does not handle.
                            // With keys "480" and "1080" the flag becomes true because 1080 is at
                            // least 720; with only "360" and "480" it stays false.
                            if(Integer.parseInt(key) >= 720){
                                setHD(true);
                            }
                            // The key is stored as an Integer, so the TreeMap orders resolutions
                            // numerically, not as text.
                            resolutionMapVersion2.put(Integer.parseInt(key),fileObj.optString(key));
                        }
                    }
                    setResolutionMapVersion2(resolutionMapVersion2);
                }
            }else {
                setCanPlay(false);
            }

            setVideoLink(videoObj.optString("video_link"));
            setFeatured(videoObj.optString("featured"));
            setPlaylistItemId(videoObj.optString("playlist_item_id"));
            // Read from the outer object; when it is absent, any uploader already set is kept.
            if (jsonObject.optJSONObject("uploader") != null) {
                User user = new User();
                user.initWithJsonObject(jsonObject.optJSONObject("uploader"));
                this.setUploader(user);
            }
            // Also read from the outer object. Each element must be an object, because
            // getJSONObject throws otherwise and the list is then never assigned.
            JSONArray videoCategories = jsonObject.optJSONArray("video_categories");
            if (videoCategories != null) {
                ArrayList<Category> list = new ArrayList<>();
                for (int i = 0; i < videoCategories.length(); i++) {
                    JSONObject jObj = videoCategories.getJSONObject(i);
                    Category category = new Category();
                    category.setCategoryid(jObj.optString("category_id"));
                    category.setCategoryname(jObj.optString("category_name"));
                    list.add(category);
                }
                setCategoryList(list);
            }
        } catch (JSONException e) {
            // The error is only printed; the partly filled object is still returned below.
            System.out.println("VideoModel Exception :"+e.getLocalizedMessage());
        }
        return this;
    }

    /************************************* Implementation for Parcelable *************************************/


    protected Video(Parcel in) {
        // Each read must match the type and position of the corresponding write in writeToParcel;
        // adding a field means inserting it at the same spot in both methods.
        map = (HashMap) in.readSerializable();
        id = in.readString();
        Title = in.readString();
        Views = in.readString();
        Comments = in.readString();
        Duration = in.readString();
        DateAdded = in.readString();
        Thumb = in.readString();
        VideoUrl = in.readString();
        Description = in.readString();
        is_premium = in.readString();
        playlistItemId = in.readString();
        featured = in.readString();
        likes = in.readString();
        dislikes = in.readString();
        rating = in.readString();
        videoLink = in.readString();
        filesThumbPath = in.readString();
        fileUploadUrl = in.readString();
        tags = in.readString();
        fileDirectory = in.readString();
        fileName = in.readString();
        Uri = in.readString();
        Active = in.readString();
        status = in.readString();
        embedCode = in.readString();
        isEmbeddedVideo = in.readByte() != 0;
        isCommentableVideo = in.readString();
        isHD = in.readByte() != 0;
        canPlay = in.readByte() != 0;
        watch_premium = in.readByte() != 0;
        isPendingVideo = in.readByte() != 0;
        // Uses User's class loader so the nested parcelable can be rebuilt outside the app's
        // default loader.
        uploader = in.readParcelable(User.class.getClassLoader());
        // Mirrors writeTypedList in writeToParcel.
        categoryList = in.createTypedArrayList(Category.CREATOR);
        version = in.readString();
        files = in.readString();
        // Read resolutionMapVersion2
        int resolutionMapSize2 = in.readInt();
        // Rebuilt as a TreeMap, like the field, so it still iterates in ascending resolution order.
        resolutionMapVersion2 = new TreeMap<Integer, String>();
        for (int i = 0; i < resolutionMapSize2; i++) {
            // readValue matches the writeValue used for the boxed Integer key.
            Integer key = (Integer) in.readValue(Integer.class.getClassLoader());
            String value = in.readString();
            resolutionMapVersion2.put(key, value);
        }

        // Read resolutionMapVersion1
        int resolutionMapSize1 = in.readInt();
        // As with the version 2 map, this rebuilt map is a TreeMap and keeps the field's key order.
        resolutionMapVersion1 = new TreeMap<String, String>();
        for (int i = 0; i < resolutionMapSize1; i++) {
            String key = in.readString();
            String value = in.readString();
            resolutionMapVersion1.put(key, value);
        }

        // These last two values follow the maps, matching the end of writeToParcel.
        contentAllowed = in.readString();
        slideList = in.createStringArrayList();
    }

    /**
     * Android uses this to rebuild Video objects and arrays of them from a Parcel.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the layout that the Parcel constructor reads back.
        dest.writeSerializable(map);
        dest.writeString(id);
        dest.writeString(Title);
        dest.writeString(Views);
        dest.writeString(Comments);
        dest.writeString(Duration);
        dest.writeString(DateAdded);
        dest.writeString(Thumb);
        dest.writeString(VideoUrl);
        dest.writeString(Description);
        dest.writeString(is_premium);
        dest.writeString(playlistItemId);
        dest.writeString(featured);
        dest.writeString(likes);
        dest.writeString(dislikes);
        dest.writeString(rating);
        dest.writeString(videoLink);
        dest.writeString(filesThumbPath);
        dest.writeString(fileUploadUrl);
        dest.writeString(tags);
        dest.writeString(fileDirectory);
        dest.writeString(fileName);
        dest.writeString(Uri);
        dest.writeString(Active);
        dest.writeString(status);
        dest.writeString(embedCode);
        dest.writeByte((byte) (isEmbeddedVideo ? 1 : 0));
        dest.writeString(isCommentableVideo);
        dest.writeByte((byte) (isHD ? 1 : 0));
        dest.writeByte((byte) (canPlay ? 1 : 0));
        dest.writeByte((byte) (watch_premium ? 1 : 0));
        dest.writeByte((byte) (isPendingVideo ? 1 : 0));
        dest.writeParcelable(uploader, flags);
        dest.writeTypedList(categoryList);
        dest.writeString(version);
        dest.writeString(files);

        // The size is written before the entries so the reader knows how many key and value pairs
        // follow. Neither map may be null here, since size() is called on each without a check.
        dest.writeInt(resolutionMapVersion2.size());
        for (Map.Entry<Integer, String> entry : resolutionMapVersion2.entrySet()) {
            dest.writeValue(entry.getKey());
            dest.writeString(entry.getValue());
        }

        dest.writeInt(resolutionMapVersion1.size());
        for (Map.Entry<String, String> entry : resolutionMapVersion1.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }

        dest.writeString(contentAllowed);
        // Pairs with createStringArrayList, the last read in the Parcel constructor.
        dest.writeStringList(slideList);
    }

}
