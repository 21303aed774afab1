/*
 * Holds one home-feed section: a name, a type, a key and optional lists of videos, playlists and
 * photos. InitWithJsonObject fills the section from JSON and hands each array element to the
 * matching model's own parser. It returns the same instance, so calls can be chained. The
 * Parcelable half writes the three lists, each behind a presence byte, and then the three strings.
 * The Parcel constructor reads them back in that exact order, so both sides must change together.
 */
package com.iu.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home implements Parcelable {

    /**
     * Key is never read from JSON; it is set only through setKey or restored from a parcel.
     */
    String Type, Name,Key;

    public String getKey() {
        return Key;
    }

    public void setKey(String Key) {
        this.Key = Key;
    }

    public ArrayList<Playlist> getPlayList() {
        return PlayList;
    }

    public void setPlayList(ArrayList<Playlist> playList) {
        PlayList = playList;
    }

    public ArrayList<Photo> getPhotoList() {
        return PhotoList;
    }

    public void setPhotoList(ArrayList<Photo> photoList) {
        PhotoList = photoList;
    }

    public ArrayList<Video> getVideoList() {
        return VideoList;
    }

    public void setVideoList(ArrayList<Video> videoList) {
        VideoList = videoList;
    }

    /**
     * Each list stays null until its JSON array is found or a parcel marks it present, so callers
     * must treat null as distinct from empty.
     */
    ArrayList<Video> VideoList;
    ArrayList<Playlist> PlayList;
    ArrayList<Photo> PhotoList;


    public Home() {
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    /**
     * Keys are case-sensitive and mixed: 'videos' is lower case while 'Playlists' and 'Photos' are
     * capitalised. A missing array leaves the matching list as it was rather than clearing it, so
     * a reused instance keeps older data. Missing name or type become empty strings through
     * optString.
     */
    public Home InitWithJsonObject(JSONObject jsonObject) throws JSONException {
        setName(jsonObject.optString("name"));
        setType(jsonObject.optString("type"));

        JSONArray jsonArrTemp = jsonObject.optJSONArray("videos");
        if (jsonArrTemp != null) {
            ArrayList list=new ArrayList<>();
            for (int i = 0; i < jsonArrTemp.length(); i++) {
                Video video = new Video();
                JSONObject objTemp = jsonArrTemp.optJSONObject(i);
                video.initWithJsonObject(objTemp);
                list.add(video);
            }
            setVideoList(list);
        }

        // Playlists are parsed with isFromHome true, so each element must wrap its data in a
        // nested 'playlist' object, with any 'uploader' placed beside it.
        jsonArrTemp = jsonObject.optJSONArray("Playlists");
        if (jsonArrTemp != null) {
            ArrayList list=new ArrayList<>();
            Log.i("objList Playlist",""+list.size());
            for (int i = 0; i < jsonArrTemp.length(); i++) {
                Playlist playlist = new Playlist();
                JSONObject objTemp = jsonArrTemp.optJSONObject(i);
                playlist.initWithJsonObject(objTemp, true);
                list.add(playlist);
            }



            setPlayList(list);
        }

        jsonArrTemp = jsonObject.optJSONArray("Photos");
        if (jsonArrTemp != null) {
            ArrayList list=new ArrayList<>();
            for (int i = 0; i < jsonArrTemp.length(); i++) {
                Photo photo = new Photo();
                JSONObject objTemp = jsonArrTemp.optJSONObject(i);
                photo.initWithJsonObject(objTemp);
                // Photos with no uploader are logged and dropped, so the list can be shorter than
                // the JSON array; three photos with one missing uploader yield a list of two.
                if (photo.getUploader() == null) {
                    Log.d("usm_photoMsg", "uploader is null for photoID="+photo.getId());
                } else {
                    list.add(photo);
                }
            }
            setPhotoList(list);
        }



        return this;
    }


    protected Home(Parcel in) {
        // 0x01 means a list follows; any other byte restores null, matching the 0x00 written for a
        // null list.
        if (in.readByte() == 0x01) {
            VideoList = new ArrayList<Video>();
            in.readList(VideoList, Video.class.getClassLoader());
        } else {
            VideoList = null;
        }
        if (in.readByte() == 0x01) {
            PlayList = new ArrayList<Playlist>();
            in.readList(PlayList, Playlist.class.getClassLoader());
        } else {
            PlayList = null;
        }
        if (in.readByte() == 0x01) {
            PhotoList = new ArrayList<Photo>();
            in.readList(PhotoList, Photo.class.getClassLoader());
        } else {
            PhotoList = null;
        }
        Type = in.readString();
        Name = in.readString();
        Key = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presence byte lets a null list come back as null instead of as an empty list.
        if (VideoList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(VideoList);
        }
        if (PlayList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(PlayList);
        }
        if (PhotoList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(PhotoList);
        }
        // The strings follow the three lists, and the constructor reads them in the same Type,
        // Name, Key order.
        dest.writeString(Type);
        dest.writeString(Name);
        dest.writeString(Key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Home> CREATOR = new Parcelable.Creator<Home>() {
        @Override
        public Home createFromParcel(Parcel in) {
            return new Home(in);
        }

        @Override
        public Home[] newArray(int size) {
            return new Home[size];
        }
    };
}
