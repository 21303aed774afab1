/*
 * Models a category tree built from JSON and passed between Android components as a Parcelable.
 * initWithJsonObject fills the scalar fields. When the "children" value is non-empty, it builds
 * one child Category per key by calling itself recursively and appends each child to
 * categortarraylist. writeToParcel and the Parcel constructor handle the same fields in the same
 * order, with a presence byte before each list so that a null list stays null after the round
 * trip. getInstance returns one shared Category, whose videos, user, group and collection lists
 * start empty.
 */
package com.iu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.iu.utils.Functions;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {
    /**
     * Created when the class loads and never reassigned here, so every getInstance call returns
     * the same object, and all callers share its lists.
     */
    private static Category singleton = new Category();
    ArrayList<Category> categortarraylist = new ArrayList();
    public String categoryid;
    String categoryname;
    String categoryorder;
    String categorydesc;
    String parentid;
    /**
     * Raw "children" text from the JSON. Its length decides hasChildren, and its content is parsed
     * again to get the child objects.
     */
    String isChildren;
    ArrayList<Category> videosCategories = new ArrayList();
    ArrayList<Category> UserCategories = new ArrayList();
    ArrayList<Category> GroupCategories = new ArrayList();
    ArrayList<Category> CollectionCategories = new ArrayList();

    public ArrayList<Category> getVideosCategories() {
        return videosCategories;
    }

    public ArrayList<Category> getUserCategories() {
        return UserCategories;
    }

    public ArrayList<Category> getGroupCategories() {
        return GroupCategories;
    }

    public ArrayList<Category> getCollectionCategories() {
        return CollectionCategories;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public boolean hasChildren;

    public static Category getInstance() {
        return singleton;
    }

    public Category() {
    }

    public ArrayList<Category> getCategortarraylist() {
        return categortarraylist;
    }

    public void setCategortarraylist(ArrayList<Category> categortarraylist) {
        this.categortarraylist = categortarraylist;
    }

    public String getIsChildren() {
        return isChildren;
    }

    public void setIsChildren(String isChildren) {
        this.isChildren = isChildren;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getCategoryorder() {
        return categoryorder;
    }

    public void setCategoryorder(String categoryorder) {
        this.categoryorder = categoryorder;
    }

    public String getCategorydesc() {
        return categorydesc;
    }

    public void setCategorydesc(String categorydesc) {
        this.categorydesc = categorydesc;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    // "children" holds a JSON object of child categories keyed by id
    public Category initWithJsonObject(JSONObject jSONObject) throws JSONException {
        // optString returns "" for an absent key, so after this method every string field is
        // non-null even when the JSON omits it. optString also turns a nested object into its JSON
        // text, which is what lets "children" be parsed again below.
        this.setCategoryid(jSONObject.optString("category_id"));
        this.setCategoryname(Functions.html2text(jSONObject.optString("category_name")));
        this.setCategorydesc(jSONObject.optString("category_desc"));
        this.setCategoryorder(jSONObject.optString("category_order"));
        this.setParentid(jSONObject.optString("parent_id"));
        this.setIsChildren(jSONObject.optString("children"));
        // Resetting the flag first means an instance reused after a parse that had children does
        // not keep a stale true. The child list is not cleared, so a second call on the same
        // instance appends the new children after the old ones.
        setHasChildren(false);
        if (this.getIsChildren().length() > 0) {
            setHasChildren(true);
            // Throws JSONException when the "children" text is not a JSON object, for example an
            // array. The exception propagates out through every level of the recursion.
            JSONObject jsn = new JSONObject(this.getIsChildren());
            Iterator<String> keys = jsn.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each child is a new Category, so its own "children" go into its own list. Depth
                // is limited only by how deeply the JSON is nested.
                Category c = new Category().initWithJsonObject(jsn.getJSONObject(key));
                this.categortarraylist.add(c);
                setCategortarraylist(categortarraylist);
            }
        }
        return this;
    }

    protected Category(Parcel in) {
        categoryid = in.readString();
        categoryname = in.readString();
        categoryorder = in.readString();
        categorydesc = in.readString();
        parentid = in.readString();
        isChildren = in.readString();
        // Reads must mirror writeToParcel exactly: six strings, the hasChildren byte, then a
        // presence byte for each list. A presence byte of 0x01 means a list follows, and any other
        // value leaves that list null.
        hasChildren = in.readByte() != 0x00;
        if (in.readByte() == 0x01) {
            categortarraylist = new ArrayList<Category>();
            in.readList(categortarraylist, Category.class.getClassLoader());
        } else {
            categortarraylist = null;
        }
        if (in.readByte() == 0x01) {
            videosCategories = new ArrayList<Category>();
            in.readList(videosCategories, Category.class.getClassLoader());
        } else {
            videosCategories = null;
        }
        if (in.readByte() == 0x01) {
            UserCategories = new ArrayList<Category>();
            in.readList(UserCategories, Category.class.getClassLoader());
        } else {
            UserCategories = null;
        }
        if (in.readByte() == 0x01) {
            GroupCategories = new ArrayList<Category>();
            in.readList(GroupCategories, Category.class.getClassLoader());
        } else {
            GroupCategories = null;
        }
        if (in.readByte() == 0x01) {
            CollectionCategories = new ArrayList<Category>();
            in.readList(CollectionCategories, Category.class.getClassLoader());
        } else {
            CollectionCategories = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryid);
        dest.writeString(categoryname);
        dest.writeString(categoryorder);
        dest.writeString(categorydesc);
        dest.writeString(parentid);
        dest.writeString(isChildren);
        // Nested Categories in each list are written through their own writeToParcel and rebuilt
        // through CREATOR, using this class's loader.
        dest.writeByte((byte) (hasChildren ? 0x01 : 0x00));
        if (categortarraylist == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(categortarraylist);
        }
        if (videosCategories == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(videosCategories);
        }
        if (UserCategories == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(UserCategories);
        }
        if (GroupCategories == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(GroupCategories);
        }
        if (CollectionCategories == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(CollectionCategories);
        }
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
