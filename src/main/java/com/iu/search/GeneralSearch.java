/*
 * Hosts a tabbed search screen: a ViewPager whose pages list video, channel and photo results. A
 * page is built only when the activity's app configuration turns its section on. The first query
 * comes from the "query" argument, and the adapter hands the current queryText to each page it
 * builds. A query submitted later in the toolbar SearchView is stored in queryText and pushed into
 * pages that already exist by the Request*Tab methods. Those methods find a page by its title's
 * position in the adapter, then use the page fragment's public fields to cancel, clear and reload
 * it.
 */
package com.iu.search;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.utils.Functions;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class GeneralSearch extends Fragment {

    MainActivity parent;
    public ViewPager mViewPager;
    String queryText;
    /**
     * Highest tab position selected so far. It starts at -1 so that the first selection, even tab
     * 0, is larger and updates it.
     */
    int offSet=-1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes, so queryText and offSet
        // survive them.
        setRetainInstance(true);
        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_tabs, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be created with an arguments Bundle; without one, getArguments()
        // returns null and this line throws.
        queryText=getArguments().getString("query");

        parent=(MainActivity)getActivity();
        parent.back=true;

        // parent has to be assigned before this line, because the adapter's constructor reads
        // parent.appConfiguration. The child fragment manager makes the page fragments children of
        // this fragment.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(
                getChildFragmentManager());

		/* Initialize ViewPager */
        mViewPager = (ViewPager) getView().findViewById(R.id.search_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout) getView().findViewById(R.id.search_tabs);
        viewPagerTab.setViewPager(mViewPager);
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {

                // keep every page visited so far alive
                if(position>offSet)
                {
                    // The limit is how many pages stay built on each side of the current one, so
                    // raising it to the position reached keeps the earlier pages: after selecting
                    // tab 2, tabs 0 and 1 stay built. ViewPager treats a limit below 1 as 1, so
                    // selecting tab 0 leaves the default.
                    mViewPager.setOffscreenPageLimit(position);
                    offSet=position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Hides the soft keyboard 500 ms later; any exception thrown by that call is swallowed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try { Functions.HideSoftKeyboard(getActivity());
                } catch (Exception e) {}
            }
        }, 500);
    }



    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // No menu is inflated here: item 0 of the activity's menu is expanded and its action view
        // cast to SearchView. The current query is shown without being submitted, because the
        // second argument of setQuery is false.
        menu.getItem(0).expandActionView();
        final SearchView searchView = (SearchView) menu.getItem(0).getActionView();
        searchView.setQuery(queryText,false);
        searchView.setIconifiedByDefault(false);

        MenuItemCompat.setOnActionExpandListener(menu.getItem(0), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search field leaves this screen: the drawer is unlocked and the
                // activity's back handling runs. Returning true lets the collapse go ahead.
                parent.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                parent.onBackPressed();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                              @Override
                                              public boolean onQueryTextSubmit(String query) {

                                                  // queryText is saved first so that pages the adapter
                                                  // builds later get the new query from getItem. Tab 0
                                                  // is selected before the requests because
                                                  // RequestPhotoTab measures its page's distance from
                                                  // the current item.
                                                  queryText=query;
                                                  mViewPager.setCurrentItem(0);
                                                  RequestVideoTab(queryText);
                                                  RequestUserTab(queryText);
                                                  RequestPhotoTab(queryText);
                                                  return false;
                                              }

                                              @Override
                                              public boolean onQueryTextChange(String s) {
                                                  return false;
                                              }
                                          }

        );
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Adds one page per enabled section, always in the order videos, channels, photos. A disabled
     * section shifts later tabs down: with channels off, photos sits at position 1.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private List<String> TITLES=new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

            if(parent.appConfiguration.hasVideoSection())
                TITLES.add(getString(R.string.title_videos));
            if(parent.appConfiguration.hasChannelSection())
                TITLES.add(getString(R.string.title_channels));
            if(parent.appConfiguration.hasPhotoSection())
                TITLES.add(getString(R.string.title_photos));

        }
        @Override
        public Fragment getItem(int position) {

            // Pages are matched by title text, so the three title strings must differ.
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for the
            // position, so a page gets the queryText of that moment. If no title matches, null is
            // returned.
            if(TITLES.get(position).equalsIgnoreCase(getString(R.string.title_videos)))
                return SearchVideos.newInstance(queryText);
            else if(TITLES.get(position).equalsIgnoreCase(getString(R.string.title_channels)))
                return SearchChannel.newInstance(queryText);
            else if(TITLES.get(position).equalsIgnoreCase(getString(R.string.title_photos)))
                return SearchPhotos.newInstance(queryText);
            else
                return  null;
        }

        @Override
        public int getCount() {
            return TITLES.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES.get(position);
        }
    }

    /**
     * The tab's place in TITLES, or -1 when its section is disabled and it has no tab.
     */
    private int tabPosition(int titleId) {
        // Looks up the localized title string itself, so the result matches TITLES exactly as the
        // constructor filled it.
        return ((SectionsPagerAdapter) mViewPager.getAdapter()).TITLES.indexOf(getString(titleId));
    }

    public void RequestVideoTab(String q)
    {
        // instantiateItem returns the fragment already attached at that position, or creates one.
        // A disabled section has no tab to refresh.
        int position = tabPosition(R.string.title_videos);
        if (position < 0) return;
        SearchVideos  fragment = (SearchVideos) mViewPager.getAdapter().instantiateItem(mViewPager, position);
        // Only ApiRequest sets client, so a non-null client means this page has already sent a
        // request. A page just created by instantiateItem is skipped here; it loads the query
        // getItem gave it once its view is built. The old task is cancelled (interrupted if
        // running), the list emptied, and page 1 requested. query must be set before ApiRequest,
        // which reads it.
        if (fragment.client!= null) {
            fragment.query=q;
            fragment.client.cancel(true);
            fragment.mList.showProgress();
            fragment.videoList.clear();
            fragment.ApiRequest("1");
        }
    }

    public void RequestUserTab(String q)
    {
        int position = tabPosition(R.string.title_channels);
        if (position < 0) return;
        SearchChannel  fragment = (SearchChannel) mViewPager.getAdapter().instantiateItem(mViewPager, position);
        // Same refresh as the video tab; query only has to be set before ApiRequest, so setting it
        // after the cancel changes nothing.
        if (fragment.client!= null) {
            fragment.client.cancel(true);
            fragment.query=q;
            fragment.mList.showProgress();
            fragment.userList.clear();
            fragment.ApiRequest("1");
        }
    }

	   public void RequestGroupTab(String q)
    {
        // Uses the fixed position 2 instead of tabPosition, and the submit handler does not call
        // it.
        SearchGroups  fragment = (SearchGroups) mViewPager.getAdapter().instantiateItem(mViewPager, 2);
        if (fragment.client!= null) {
            fragment.client.cancel(true);
            fragment.query=q;
            fragment.mList.showProgress();
            fragment.groupList.clear();
            fragment.ApiRequest("1");
        }
    }

    public void RequestPhotoTab(String q)
    {
	 try {
        // A page the pager holds is refreshed now. A page it dropped is kept detached by the adapter:
        // it gets the new query and an empty list, so it loads that query when it is attached again.
        // A page never built gets queryText from getItem.
        int position = tabPosition(R.string.title_photos);
        if (position < 0) return;
        // Example with all three sections on: photos is at position 2 and tab 0 is current after a
        // submit. With the default limit of 1, the distance 2 exceeds it, so only the kept
        // fragment's state changes. Once tab 2 has been selected the limit becomes 2, and the page
        // is refreshed directly below.
        if (Math.abs(mViewPager.getCurrentItem() - position) > mViewPager.getOffscreenPageLimit()) {
            // This is the tag FragmentPagerAdapter gives its pages: "android:switcher:", the pager
            // id, and the item id, which by default equals the position.
            SearchPhotos kept = (SearchPhotos) getChildFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + position);
            if (kept != null) {
                if (kept.client != null)
                    kept.client.cancel(true);
                // Setting the argument works because SearchPhotos rereads query from its arguments
                // in onCreateView. Clearing photoList makes its onActivityCreated request page 1
                // instead of redrawing old results.
                kept.getArguments().putString("query", q);
                kept.photoList.clear();
            }
            return;
        }
        SearchPhotos  fragment = (SearchPhotos) mViewPager.getAdapter().instantiateItem(mViewPager, position);
        if (fragment.client!= null) {
            fragment.client.cancel(true);
            fragment.query=q;
            fragment.mList.showProgress();
            fragment.photoList.clear();
            fragment.ApiRequest("1");
        }
        }
        catch(Exception e)
        {
            // Any exception while refreshing the photo tab is printed, and the submit handler
            // carries on.
            e.printStackTrace();
        }
    }

}
