/*
 * Binds Category items into rows of a ListView owned by a fragment and highlights the row at the
 * list's checked position. Tapping a row's title, or its more icon when the category has children,
 * calls back into the owning fragment, but only if it is a General, UploaderFields or UserView;
 * any other fragment receives nothing. The fragment must be attached to an activity when the
 * adapter is built, because the inflater comes from that activity.
 */
package com.iu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iu.cloudstv.R;
import com.iu.model.Category;
import com.iu.sidemenuFragments.General;
import com.iu.sidemenuFragments.UploaderFields;
import com.iu.viewChannel.UserView;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
    ArrayList<Category> data;
    Fragment fragment;
    private LayoutInflater inflater = null;

    public CategoryAdapter(ArrayList<Category> d, Fragment fragment_) {
        data = d;
        fragment = fragment_;
        // getActivity() is null for a detached fragment, which would throw here.
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the Category, so callers read items from data directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views looked up only once, then cached in a
        // ViewHolder tag; recycled rows reuse that tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_categories, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.category_title);
            viewHolder.selector = convertView.findViewById(R.id.selector);
            viewHolder.more_iv = (ImageView) convertView.findViewById(R.id.more_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The highlight is recomputed on every bind because a recycled row keeps its old
        // background; the cast requires the parent to be a ListView.
        if (position == ((ListView) parent).getCheckedItemPosition()) {
            viewHolder.selector.setBackgroundColor(fragment.getResources().getColor(R.color.colorPrimary));//color is set
        } else {
            viewHolder.selector.setBackgroundColor(Color.TRANSPARENT);//Color is reset
        }

        viewHolder.title.setText(data.get(position).getCategoryname());
        // The child list must be non-null; an empty one hides the more icon, which matters for
        // recycled rows that showed it before.
        if (data.get(position).getCategortarraylist().size() > 0) {
            viewHolder.more_iv.setVisibility(View.VISIBLE);
            // The listener captures this bind's final position, and rebinding a recycled row
            // replaces it, so a tap always refers to the row's current item.
            viewHolder.more_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment instanceof General) {
                        ((General) fragment).updateCategoryAdapter(data.get(position).getCategoryname(), data.get(position).getCategortarraylist(), false);
                    } else if (fragment instanceof UploaderFields) {
                        ((UploaderFields) fragment).updateCategoryAdapter(data.get(position).getCategortarraylist(), false);
                    } else if (fragment instanceof UserView) {
                        ((UserView) fragment).updateCategoryAdapter(data.get(position).getCategoryname(), data.get(position).getCategortarraylist(), false);
                    }

                }
            });
        } else viewHolder.more_iv.setVisibility(View.GONE);
        // Title taps send both the Category and its position to the fragment, which handles
        // selection from there.
        viewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (fragment instanceof General) {
                    ((General) fragment).onListItemClick(data.get(position), position);
                } else if (fragment instanceof UploaderFields) {
                    ((UploaderFields) fragment).onListItemClick(data.get(position), position);
                } else if (fragment instanceof UserView) {
                    ((UserView) fragment).onListItemClick(data.get(position), position);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        View selector;
        ImageView more_iv;
    }
}
