/*
 * Builds a radio group from a JSON field description, turning each key and label pair of its
 * "value" object into a CustomRadioButton, ordered by label. checkedValue holds the key (not the
 * label) of the selected button. It is set from "checked" while the buttons are built, and later
 * by a touch listener on each button, which also unchecks that button's siblings. writeToParcel
 * writes the string fields, then a flag byte and, only when Value is set, its JSON text.
 */
package com.iu.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRadioGroup extends RadioGroup implements Parcelable{
	String Title;
	String Type;
	String Name;
	String FieldId;
	JSONObject Value;
	String checkedValue;
	
	
	
	public String getCheckedValue() {
		return checkedValue;
	}
	public void setCheckedValue(String checkedValue) {
		this.checkedValue = checkedValue;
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
	public JSONObject getValue() {
		return Value;
	}
	public void setValue(JSONObject value) {
		Value = value;
	}
	
	public CustomRadioGroup(Context context) {
		super(context);
		
	}
	
	/**
	 * Returns this, so it can be chained after the constructor. isNull is true both for a missing
	 * "value" and for a JSON null, and then no buttons are added. getJSONObject throws
	 * JSONException when "value" exists but is not an object.
	 */
	public CustomRadioGroup initWithJsonObject(final JSONObject obj) throws JSONException
	{
		
		// labels is sorted to set the button order, and usedKeys records every key that already
		// has a button.
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<String> usedKeys = new ArrayList<String>();
		setTitle(obj.optString("title"));
		setType(obj.optString("type"));
		setName(obj.optString("name"));
		setFieldId(obj.optString("id"));
		if (!obj.isNull("value"))
		{
			setValue(obj.getJSONObject("value"));
			Iterator<String> iter = getValue().keys();
			while(iter.hasNext())
			{
				String key=iter.next();
				// optString turns a non-string value into its string form, so numbers and booleans
				// still become labels.
				String value = getValue().optString(key);
				labels.add(value);
			}
			// Buttons are shown sorted by their label
			Collections.sort(labels);
			for (int i = 0; i < labels.size(); i++)
			{
				String value = labels.get(i);
				// Find the key that belongs to this label
				Iterator<String> myIter = getValue().keys();
				String key="";
				// Picks the first key with this label that no earlier button took, so two keys with
				// the same label get one button each.
				while (myIter.hasNext())
				{
					key = myIter.next();
					if (getValue().optString(key).equals(value) && !usedKeys.contains(key))
						break;
					
				}
				// Recording the key is what lets a repeated label find its second key. For
				// {"a":"Yes","b":"Yes"}, the first pass takes "a" and the second skips "a" and
				// takes "b".
				usedKeys.add(key);
			CustomRadioButton radioButton = new CustomRadioButton(getContext());
			radioButton.setLayoutParams(new RadioGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			radioButton.setText(value);
			radioButton.setFieldId(key);
			radioButton.setMinimumHeight(70);
			radioButton.setPadding(70, 5, 5, 5);
			radioButton.setTextColor(Color.DKGRAY);
			// optString gives "" when "checked" is absent, so then no button starts checked unless
			// some key is itself "".
			Boolean isChecked=key.equals(obj.optString("checked"));
			radioButton.setChecked(isChecked);
			if (isChecked)
			{
				setCheckedValue(radioButton.getFieldId());
			}
			// Need to set listener for this radioButton.
			addView(radioButton);
			
			radioButton.setOnTouchListener(new View.OnTouchListener() {
				
				// Runs for every touch event (down, move, up) and repeats the selection each time.
				// Returning false leaves the event to the button's own handling.
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					CustomRadioButton viewRadioButton = (CustomRadioButton)view;
					CustomRadioGroup radioButtonGroup = (CustomRadioGroup)viewRadioButton.getParent();
					// Has to set checked radiobutton here.
					radioButtonGroup.setCheckedValue(viewRadioButton.getFieldId());
					int childCount = radioButtonGroup.getChildCount();
					for (int i =0; i < childCount; i++)
					{
						CustomRadioButton radioButton = (CustomRadioButton)radioButtonGroup.getChildAt(i);
						// Views use identity equality, so exactly the touched button stays checked
						// and every other child is unchecked.
						boolean isTouched = radioButton.equals(viewRadioButton);
						radioButton.setChecked(isTouched);
					}
					return false;
				}
			});
			}
		}
		
		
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
            dest.writeString(checkedValue);
            
            
            // The flag byte tells a reader whether a JSON string follows. Without it, a null Value
            // could not be told apart from the next data.
            if(Value==null)
            {
            	dest.writeByte((byte) 0);
            }
            else
            {
            	dest.writeByte((byte) 1);
            	dest.writeString(Value.toString());
            }
           
    }
	
}
