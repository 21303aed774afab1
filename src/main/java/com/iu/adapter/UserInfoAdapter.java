/*
 * Shows a user's profile as a fixed set of sections in a ListView. Each row takes its header from
 * the name list and its body from the JSON object at the same index, formatted by jsonToString.
 * Section content is chosen by position alone, so the objects and the headers must come in the
 * same order: 0 social links, 1 about, 2 location, 3 account status.
 */
package com.iu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iu.cloudstv.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserInfoAdapter extends BaseAdapter {

	Context thisContext;
	ArrayList<JSONObject> infoList;
	LayoutInflater layoutInflater;
	ViewHolder viewHolder;
	ArrayList<String> headerNames;

	/**
	 * The three lists are held as given; the row count comes from the JSON list, and the header
	 * list is indexed with the same positions.
	 */
	public UserInfoAdapter(Context c, ArrayList<JSONObject> obj,
			ArrayList<String> nameList) {
		thisContext = c;
		infoList = obj;
		layoutInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.headerNames = nameList;

	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// A new row builds its holder and stores it in the tag; a recycled row fetches the holder
		// back, so views are looked up only once per row.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.user_info_item, null);
			viewHolder = new ViewHolder();

			viewHolder.title = (TextView) view.findViewById(R.id.user_info_title);
			viewHolder.header = (TextView) view
					.findViewById(R.id.user_info_header);

			view.setTag(viewHolder);
		}

		else
			viewHolder = (ViewHolder) view.getTag();

		try {
			viewHolder.header.setText(headerNames.get(position));

			// set the user info in the list
			viewHolder.title.setText(jsonToString(position));
		} catch (Exception e) {

		}

		return view;
	}

	static class ViewHolder {
		TextView title, header;
	}

	/**
	 * Builds the multi-line body for one row. optString yields an empty string for a missing key,
	 * so an absent field shows as its label followed by nothing. Any position above 3 returns
	 * null, which leaves the body text empty.
	 */
	private String jsonToString(int pos) {

		JSONObject data = infoList.get(pos);

		if (pos == 0) {
			return "Profile Tags: " + data.optString("profile_tags")
					+ "\nBlog Site: " + data.optString("blog_site")
					+ "\nFacebook: " + data.optString("facebook");
		} else if (pos == 1) {
			return "About: " + data.optString("about") + "\nCompanies: "
					+ data.optString("companies") + "\nBlog Site: "
					+ data.optString("blog_site");
		} else if (pos == 2) {
			return "City: " + data.optString("city") + "\nCountry: "
					+ data.optString("country") + "\nHome Town: "
					+ data.optString("home_town") + "\nPostal Code: "
					+ data.optString("postal_code");
		} else if (pos == 3) {
			return "Joined: " + data.optString("joined") + "\nLast Login: "
					+ data.optString("last_login") + "\nUser Status: "
					+ data.optString("user_status");
		} else
			return null;
	}
}
