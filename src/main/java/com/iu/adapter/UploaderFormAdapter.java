/*
 * Shows a list of prebuilt form widgets in a ListView, using each element as its row or as the
 * source of one. Text fields are returned as they are, and radio groups appear only as a bold
 * caption built from the group's data. Caption views are styled and returned, and an element of
 * any other type yields an empty view.
 */
package com.iu.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iu.widget.CustomRadioGroup;
import com.iu.widget.CustomTextField;
import com.iu.widget.CustomTextView;

import java.util.ArrayList;

public class UploaderFormAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * A mixed list of widget objects; getView picks the row by the runtime type of each element.
	 */
	private ArrayList<Object> data;

	public UploaderFormAdapter(Activity a, ArrayList<Object> d) {
		activity = a;
		data = d;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (data.get(position) instanceof CustomTextField) {
			// The field object itself is the row, so the text typed into it stays in that object
			// across scrolls.
			return (CustomTextField) data.get(position);
		}

		else if (data.get(position) instanceof CustomRadioGroup) {
			CustomRadioGroup radioGroup = (CustomRadioGroup) data.get(position);
			
			// A new caption is built on each call and copies the group's title, type, name and
			// field id, so the caption carries the same identifying data as the group.
			CustomTextView textView = new CustomTextView(activity);
			textView.setTitle(radioGroup.getTitle());
			textView.setType(radioGroup.getType());
			textView.setName(radioGroup.getName());
			textView.setFieldId(radioGroup.getFieldId());
			

			textView.setText(radioGroup.getTitle());
			textView.setMinHeight(60);
			textView.setTextSize(17);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			textView.setPadding(15, 15, 0, 15);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			return textView;
		}

		else if (data.get(position) instanceof CustomTextView) {
			CustomTextView textView = (CustomTextView) data.get(position);
			textView.setText(textView.getTitle());
			textView.setTextSize(17);
			textView.setMinHeight(60);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			textView.setTextColor(Color.BLACK);
			textView.setPadding(15, 15, 0, 15);
			return textView;
		}

		// Elements of any other type get a blank View, or convertView when one is given.
		if (convertView == null)
			vi = new View(activity);

		else
			vi = convertView;

		return vi;
	}
}
