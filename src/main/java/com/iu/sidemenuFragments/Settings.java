/*
 * Builds a dialog with an HD switch stored in the preferences from Functions.getPreferences, plus
 * a list of page titles. A parallel urls list holds the link each row opens. onViewCreated reads
 * the saved switch state and writes every change straight back. It also rebuilds both lists from
 * SettingsModel.getPages() plus three fixed Config pages.
 */
package com.iu.sidemenuFragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.iu.cloudstv.R;
import com.iu.model.SettingsModel;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.iu.utils.SecurePreferences;

import java.util.ArrayList;

/**
 * Settings dialog: the "showHDVideos" switch that MainActivity reads when it plays a video, then
 * the site's pages (getPages/) and the about, terms and FAQ pages, each opened in the browser.
 */
public class Settings extends DialogFragment {

    Switch hdSwitch;
    ListView pagesList;
    /**
     * titles and urls are parallel: entry i of one belongs to entry i of the other, and the tapped
     * row's position indexes both.
     */
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> urls = new ArrayList<String>();

    public static Settings newInstance() {
        return new Settings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings, container, false);
        getDialog().setTitle(getString(R.string.title_settings));
        hdSwitch = (Switch) view.findViewById(R.id.settings_hd_switch);
        pagesList = (ListView) view.findViewById(R.id.settings_pages_list);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final SecurePreferences pref = Functions.getPreferences(getActivity());
        // The switch starts off when the key has never been saved.
        hdSwitch.setChecked(pref.getBoolean("showHDVideos", false));
        hdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once; there is no confirm step.
                pref.putBoolean("showHDVideos", isChecked);
            }
        });

        // Both lists are fields, so they are emptied first; otherwise a recreated view would
        // append every page a second time.
        titles.clear();
        urls.clear();
        for (SettingsModel page : SettingsModel.getPages()) {
            titles.add(page.getPage_title());
            urls.add(page.getPage_url());
        }
        // The fixed pages follow the site's pages. For example, with two site pages, the about
        // page is row 2.
        titles.add(getString(R.string.about_us));
        urls.add(Config.aboutUsURL);
        titles.add(getString(R.string.terms_of_service));
        urls.add(Config.termsOfServicesURL);
        titles.add(getString(R.string.faq));
        urls.add(Config.freqAskedQuestionsURL);

        pagesList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        pagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(position))));
            }
        });
    }
}
