/*
 * Builds an edit field from a JSON field description and stores its title, type, name, id and
 * value. The type decides the layout: a single line, masked password text, or an editable area of
 * at least three lines. The title is shown as the hint. searchUser and searchGroup are set only
 * through their setters. writeToParcel writes all seven strings in a fixed order.
 */
package com.iu.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomTextField extends EditText implements Parcelable{
	String Title;
	String Type;
	String Name;
	String FieldId;
	String Value;
	String searchUser;
	String searchGroup;
	
	
	public String getSearchUser() {
		return searchUser;
	}
	public void setSearchUser(String searchUser) {
		this.searchUser = searchUser;
	}
	public String getSearchGroup() {
		return searchGroup;
	}
	public void setSearchGroup(String searchGroup) {
		this.searchGroup = searchGroup;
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
	public String getValue() {
		return Value;
	}
	public void setValue(String value) {
		Value = value;
	}
	public CustomTextField(Context context) {
		super(context);
		
	}
	
	/**
	 * Missing keys become empty strings through optString, so the equals checks below never see a
	 * null type or id. Any other type keeps only the plain text input type without suggestions.
	 */
	public CustomTextField initWithJsonObject(JSONObject obj) throws JSONException
	{
		setTitle((obj.optString("title")));
		setType(obj.optString("type"));
		setName(obj.optString("name"));
		setFieldId(obj.optString("id"));
		// Value is stored but never passed to setText, so the field's visible text is not filled
		// from JSON.
		setValue(obj.optString("value"));
		// The base input type is set before the type branches. The password branch only adds a
		// transformation method, so these flags stay in place for it too.
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		if (getType().equals("textfield"))
		{
			setSingleLine(true);
		}
		else if(getType().equals("password"))
		{
			
			setTransformationMethod(PasswordTransformationMethod.getInstance());
			
		}
		else if (getType().equals("textarea"))
		{
			setSingleLine(false);
			setMinLines(3);
			setGravity(Gravity.TOP);
			// For these two textarea ids, the field is neither clickable nor focusable by touch,
			// so the user cannot type into it directly.
			if (getFieldId().equals("presenters") || getFieldId().equals("video_users"))
			{
				setClickable(false);
				setFocusableInTouchMode(false);
			}
		}  
		setHint(getTitle());
		setTextColor(Color.BLACK);
		return this;
	}
	@Override
    public int describeContents() {
            return 0;
    }
    /**
     * The seven strings go out in this order, and a reader must take them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Title);
            dest.writeString(Type);
            dest.writeString(Name);
            dest.writeString(FieldId);
            dest.writeString(Value);
            dest.writeString(searchUser);
            dest.writeString(searchGroup);
    }
    
    
	
}
