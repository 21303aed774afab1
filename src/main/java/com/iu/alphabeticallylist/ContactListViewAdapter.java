package com.iu.alphabeticallylist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Lists names in the order given (the caller's click handler indexes the same array) and maps
 * the side bar's letters to positions. A name's letter is the first of its pinyin spelling,
 * or "#" when that is not A to Z.
 */
public class ContactListViewAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Index 0 is "#", so a letter's index is its offset from 'A' plus one; SideBarView draws and
     * indexes these same entries.
     */
    static final String[] SECTIONS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    LayoutInflater inflater;
    String[] items;
    int[] itemSections;

    public ContactListViewAdapter(LayoutInflater inflater, String[] items) {
        this.inflater = inflater;
        this.items = items;
        itemSections = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            String spell = SpellUtil.getSpell(items[i]).toUpperCase();
            // An empty spelling counts as "#".
            char first = spell.length() > 0 ? spell.charAt(0) : '#';
            // Example: spelling "ZHANG" gives 'Z' - 'A' + 1 = 26, the index of "Z"; a digit or any
            // other sign gives 0.
            itemSections[i] = first >= 'A' && first <= 'Z' ? first - 'A' + 1 : 0;
        }
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(items[position]);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return SECTIONS;
    }

    /**
     * First position under the section, or -1 when no name starts with its letter.
     */
    @Override
    public int getPositionForSection(int section) {
        // The names are not sorted here, so this is the first match in the caller's order; -1
        // tells SideBarView to leave the list where it is.
        for (int i = 0; i < itemSections.length; i++) {
            if (itemSections[i] == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return itemSections[position];
    }
}
