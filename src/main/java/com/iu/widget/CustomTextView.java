/*
 * Builds a label from a JSON field description, and its text is the field's title. For the id
 * "category", the name is replaced by the id. For the id "country", each entry of the "value"
 * object is copied into countryMap. writeToParcel writes five strings, then Value, then the whole
 * map.
 */
package com.iu.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomTextView extends TextView implements Parcelable{
	String Title;
	String Type;
	String Name;
	JSONObject Value;
	String FieldId;
	String selectedValue;
	/**
	 * The map is static, so it is shared by all instances. Later country entries overwrite earlier
	 * ones with the same key, and nothing here ever clears it.
	 */
	public static HashMap<String, String> countryMap=new HashMap<String, String>();
	public JSONObject getValue() {
		return Value;
	}
	public void setValue(JSONObject value) {
		Value = value;
	}
	public CustomTextView(Context context) {
		super(context);
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getFieldId() {
		return FieldId;
	}
	public void setFieldId(String fieldId) {
		FieldId = fieldId;
	}
	
	public String getSelectedValue() {
		return selectedValue;
	}
	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}
	public CustomTextView initWithJsonObject(JSONObject obj) throws JSONException
	{
		setTitle(obj.optString("title"));
		setType(obj.optString("type"));
		setName(obj.optString("name"));
		setFieldId(obj.optString("id"));
		
		if (getFieldId().equals("category"))
		{
			setName(getFieldId());
		}
		// Country entries are collected into the shared static map
		if (getFieldId().equals("country"))
		{
			// For a country field, a missing or non-object "value" makes getJSONObject throw
			// JSONException.
			JSONObject jobj=obj.getJSONObject("value");
			Iterator<String> iter=jobj.keys();
			while(iter.hasNext())
			{
				String key=iter.next();
				// This looks up the same object again that jobj already holds, so the value read
				// is the same.
				String value=obj.getJSONObject("value").optString(key);
				countryMap.put(key, value);
			}
		}
		setText(getTitle());
		return this;
	}
	@Override
    public int describeContents() {
            return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Title);
            dest.writeString(Type);
            dest.writeString(Name);
            dest.writeString(FieldId);
            dest.writeString(selectedValue);
            dest.writeValue(Value);
            // The map is shared, so each parcel carries every country gathered by any instance so
            // far, not only this view's own entries.
            dest.writeMap(countryMap);
    }
	
}
