/*
 * Shows a five-tab pager of listings (recent, viewed, featured, top rated, commented) for one
 * content filter, beside a floating-button sheet that holds a drill-down list of categories. When
 * the view is created, the fragment fills its filter's category list on the object from
 * Category.getInstance() by a remote fetch, or reuses that list if it is already filled, and shows
 * it as the root of a navigation stack. Picking a row stores the category id and the row for the
 * visible tab. It then makes that tab's fragment cancel its running request, clear its lists and
 * request page "1". Reopening the sheet restores the row and id saved for the visible tab.
 */
package com.iu.sidemenuFragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.iu.adapter.CategoryAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Category;
import com.iu.utils.Config;
import com.iu.utils.Fab;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs arguments with a non-null "filter", and optionally "sofa_query" and "selected_tab"; the
 * filter decides which category list is used, which fetch suffix is sent and whether the sheet is
 * built.
 */
public class General extends Fragment {

    ViewPager mViewPager;
    /**
     * filter is compared case-insensitively: Videos, Channels, Groups and Collections each select
     * one category list, and Photos or Collections hide the sheet.
     */
    public String sofa_query,filter;
    /**
     * Stays null when setupFab hides the sheet, which happens for the Photos and Collections
     * filters.
     */
    public MaterialSheetFab materialSheetFab;
    MainActivity parent;

    LinearLayout categoryListHeader;
    ListView categoryList;
    ImageView back_iv;
    TextView categoryTitle_tv;

    /**
     * Navigation stack for the sheet: index 0 is the root list and the last entry is the list on
     * screen. categoriesStackTitles runs parallel to it, and every push and pop below touches
     * both, so the two sizes stay equal.
     */
    ArrayList<ArrayList<Category>> categoriesStack;
    List<String> categoriesStackTitles;

    /**
     * Id of the picked category. It starts as "all", the id the fetch gives to its synthetic first
     * row, so before any pick it matches row 0 of the root list.
     */
    public String category="all";
    /**
     * Row last picked in the root list for each tab, in pager order. A default of 0 points at the
     * "All Categories" row.
     */
    int recentPos,viewedPos,featuredPos,topratedPos,commentedPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps category and the per-tab positions across configuration
        // changes, while onCreateView still rebuilds the views and empties both stacks.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.horizontal_tabs, container, false);

        categoryList = (ListView)rootView.findViewById(R.id.category_list);
        categoryListHeader = (LinearLayout)rootView.findViewById(R.id.categoryListHeader);
        back_iv = (ImageView)rootView.findViewById(R.id.back_iv);
        categoryTitle_tv = (TextView)rootView.findViewById(R.id.categoryTitle_tv);

        // Fresh empty stacks on every view creation; the root list is pushed only when
        // CategoryListPopulate runs.
        categoriesStack = new ArrayList<ArrayList<Category>>();
        categoriesStackTitles = new ArrayList<String>();

        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // A missing "filter" argument leaves filter null, and the equalsIgnoreCase calls that
        // follow would throw.
        filter=getArguments().getString("filter");
        sofa_query=getArguments().getString("sofa_query");

        mViewPager = (ViewPager) getView().findViewById(R.id.pager);

        // The client is built for every filter but runs only in the four branches below that find
        // their list empty.
        JSONClient CategoryClient = new JSONClient(getActivity(),CategoryListner,"Get",null);

        if(filter.equalsIgnoreCase("Videos")){

            // An empty list triggers a fetch with suffix v, u, g or c, and the listener fills the
            // list and populates the sheet later. A list already holding entries is shown at once.
            // Any other filter, such as Photos, takes no branch and leaves the sheet list without
            // an adapter.
            if(categoryInstance.getVideosCategories().size() == 0)
                CategoryClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Config.getCategoriesURL + "v");
            else  CategoryListPopulate();

        }else if(filter.equalsIgnoreCase("Channels")){

            if(categoryInstance.getUserCategories().size() == 0)
                CategoryClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Config.getCategoriesURL + "u");
            else CategoryListPopulate();

        }else if(filter.equalsIgnoreCase("Groups")){

            if(categoryInstance.getGroupCategories().size() == 0)
                CategoryClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Config.getCategoriesURL + "g");
            else CategoryListPopulate();

        }else if(filter.equalsIgnoreCase("Collections")){

            if(categoryInstance.getCollectionCategories().size() == 0)
                CategoryClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Config.getCategoriesURL + "c");
            else CategoryListPopulate();
        }


        // The child fragment manager makes the five tab fragments children of this fragment.
        SectionsPagerAdapter fragmentPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(fragmentPagerAdapter);
        SmartTabLayout viewPagerTab = (SmartTabLayout)getView().findViewById(R.id.tabs);
        viewPagerTab.setViewPager(mViewPager);



        //Changing default selection of tab
        if(sofa_query!=null)
        {
            // The tab index is read only when sofa_query is present; 0 is the default and is also
            // skipped, since the pager already starts on page 0.
            int selected_tab=getArguments().getInt("selected_tab",0);
            if(selected_tab!=0)
                mViewPager.setCurrentItem(selected_tab);
            Log.d("usm_selection","selection= "+selected_tab);
        }

        //For pre loading pages one after the others
        final ViewPager.OnPageChangeListener listnerViewPagerChange = new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int postition){
                // Raises the offscreen limit to the highest page visited so far. For example,
                // selecting page 3 first sets the limit to 3 and offSet to 3, and a later visit to
                // page 1 changes nothing. This listener is attached after any setCurrentItem
                // above, so that jump is not recorded.
                if(postition > offSet){
                    mViewPager.setOffscreenPageLimit(postition);
                    offSet = postition;
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        viewPagerTab.setOnPageChangeListener(listnerViewPagerChange);

        parent = (MainActivity)getActivity();

        // Runs last because it reads filter and looks up views through getView().
        setupFab();
    }

    /**
     * Resets the sheet to the root list of the current filter, with the title "Main". It is
     * reached only from the four filter branches, so categoryAdapter is set whenever it is used.
     */
    private void CategoryListPopulate() {

        categoriesStack.clear();
        categoriesStackTitles.clear();

        CategoryAdapter categoryAdapter = null;
        if(filter.equalsIgnoreCase("Videos")){
            categoryAdapter = new CategoryAdapter(categoryInstance.getVideosCategories(),General.this);
            categoriesStack.add(categoryInstance.getVideosCategories());
        }else if(filter.equalsIgnoreCase("Channels")){
            categoryAdapter = new CategoryAdapter(categoryInstance.getUserCategories(),General.this);
            categoriesStack.add(categoryInstance.getUserCategories());
        }else if(filter.equalsIgnoreCase("Groups")){
            categoryAdapter = new CategoryAdapter(categoryInstance.getGroupCategories(),General.this);
            categoriesStack.add(categoryInstance.getGroupCategories());
        }else if(filter.equalsIgnoreCase("Collections")){
            categoryAdapter = new CategoryAdapter(categoryInstance.getCollectionCategories(),General.this);
            categoriesStack.add(categoryInstance.getCollectionCategories());
        }

        categoriesStackTitles.add("Main");
        categoryList.setAdapter(categoryAdapter);
        // Row 0 is the "All Categories" entry that the fetch always places first.
        categoryList.setItemChecked(0, true);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Shows childCategories in the sheet. A forward step (isBackPressed false) pushes the list and
     * its title first, while a back step reuses the stack as it is. The header and back button
     * appear only when the stack is deeper than the root. Errors are printed and swallowed.
     */
    public void updateCategoryAdapter(String parentCategoryName, ArrayList<Category> childCategories, boolean isBackPressed){

        try {

            if (!isBackPressed) {
                categoriesStack.add(childCategories);
                categoriesStackTitles.add(parentCategoryName);
            }

            CategoryAdapter categoryAdapter = new CategoryAdapter(childCategories, General.this);
            categoryList.setAdapter(categoryAdapter);

            categoryList.setItemChecked(0, true);

            // The back listener is set again on each call, so it always pops whatever stack depth
            // is current.
            if (categoriesStack.size() > 1) {
                categoryListHeader.setVisibility(View.VISIBLE);
                categoryTitle_tv.setText(parentCategoryName);

                back_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Pops the top list and title, then redisplays the new top without
                        // pushing. For example, the stack [root, Sports] with titles [Main,
                        // Sports] becomes [root] and [Main], and the recursive call hides the
                        // header because the size is 1.
                        categoriesStack.remove(categoriesStack.size() - 1);
                        categoriesStackTitles.remove(categoriesStackTitles.size() - 1);

                        updateCategoryAdapter(categoriesStackTitles.get(categoriesStack.size() - 1), categoriesStack.get(categoriesStack.size() - 1), true);
                    }
                });
            } else categoryListHeader.setVisibility(View.GONE);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called by the category list when a row is picked. It stores the row's id, closes the sheet,
     * records the row for the visible tab only and reloads that tab alone.
     */
    public void onListItemClick(Category category,int position) {

        this.category = category.getCategoryid();
        Log.d("usm_categorySelected_2","category= "+this.category+" ,name= "+ category.getCategoryname());
        materialSheetFab.hideSheet();

        // Pager positions 0 to 4 map to Recent, Viewed, Featured, TopRated and Commented, the same
        // order SectionsPagerAdapter.getItem uses.
        if(mViewPager.getCurrentItem() == 0){
            recentPos = position;
            RecentApiRequest();
        } else if(mViewPager.getCurrentItem() == 1){
            viewedPos = position;
            ViewedApiRequest();
        } else if(mViewPager.getCurrentItem() == 2){
            featuredPos = position;
            FeaturedApiRequest();
        } else if(mViewPager.getCurrentItem() == 3){
            topratedPos = position;
            TopRatedApiRequest();
        } else if(mViewPager.getCurrentItem() == 4){
            commentedPos = position;
            CommentedApiRequest();
        }
        // Checked after the reload, so the sheet shows the new pick even when the reload fails
        // inside its try block.
        categoryList.setItemChecked(position, true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * Caches each tab fragment in a field, so repeated getItem calls for a position return the
     * same instance, each built with this fragment's filter.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        Recent recent;
        Viewed viewed;
        Featured featured;
        TopRated topRated;
        Commented commented;

        public SectionsPagerAdapter(FragmentManager fragmentManger) {
            super(fragmentManger);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (recent == null) {
                        recent = Recent.newInstance(filter);
                    }
                    return recent;
                case 1:
                    if (viewed == null) {
                        viewed = Viewed.newInstance(filter);
                    }
                    return viewed;
                case 2:
                    if (featured == null) {
                        featured = Featured.newInstance(filter);
                    }
                    return featured;
                case 3:
                    if (topRated == null) {
                        topRated = TopRated.newInstance(filter);
                    }
                    return topRated;
                case 4:
                    if (commented == null) {
                        commented = Commented.newInstance(filter);
                    }
                    return commented;
            }
            // Reached only for positions outside 0 to 4, which getCount never yields.
            return null;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.recent);
                case 1:
                    return getString(R.string.viewed);
                case 2:
                    return getString(R.string.featured);
                case 3:
                    return getString(R.string.top_rated);
                case 4:
                    return getString(R.string.commented);
            }
            return null;
        }
    }

    /**
     * Builds the floating button and its sheet from the inflated layout. For Photos and
     * Collections, the button, sheet and overlay are hidden, and materialSheetFab is left unset.
     */
    private void setupFab() {
        Fab fab = (Fab) getView().findViewById(R.id.fab);
        View sheetView = getView().findViewById(R.id.fab_sheet);
        View overlay = getView().findViewById(R.id.overlay);

        Log.d("usm_General","filter= "+filter);
        // The non-short-circuit | evaluates both comparisons, which have no side effects, so the
        // result is the same as with ||.
        if(filter.equalsIgnoreCase("Photos") | filter.equalsIgnoreCase("Collections")){
            fab.setVisibility(View.GONE);
            sheetView.setVisibility(View.GONE);
            overlay.setVisibility(View.GONE);
        } else {
            int sheetColor = getResources().getColor(R.color.background_card);
            int fabColor = getResources().getColor(R.color.tab_uderline);

            // Gives the button a tint from the same color resource as fabColor.
            fab.setBackgroundTintList(getResources().getColorStateList(R.color.tab_uderline));

            materialSheetFab = new MaterialSheetFab<Fab>(fab, sheetView, overlay, sheetColor, fabColor);
            materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
                @Override
                public void onShowSheet() {
                    try {
                        // When the sheet opens on the root list of the loaded categories, the
                        // checked row and the category id are restored from the position saved for
                        // the visible tab, looked up in the current filter's list. A position picked
                        // in a sub-list is not looked up there; the sheet keeps that pick.
                        if (categoriesStack.size() == 1) {

                            if (mViewPager.getCurrentItem() == 0) {

                                // The checked row and the looked-up id use the same index, so the
                                // sheet and category agree. A stored index past the end of the
                                // list throws and is caught below, leaving category unchanged.
                                categoryList.setItemChecked(recentPos, true);

                                if (filter.equalsIgnoreCase("Videos")) {
                                    category = categoryInstance.getVideosCategories().get(recentPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Channels")) {
                                    category = categoryInstance.getUserCategories().get(recentPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Groups")) {
                                    category = categoryInstance.getGroupCategories().get(recentPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Collections")) {
                                    category = categoryInstance.getCollectionCategories().get(recentPos).getCategoryid();
                                }

                            } else if (mViewPager.getCurrentItem() == 1) {

                                categoryList.setItemChecked(viewedPos, true);

                                if (filter.equalsIgnoreCase("Videos")) {
                                    category = categoryInstance.getVideosCategories().get(viewedPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Channels")) {
                                    category = categoryInstance.getUserCategories().get(viewedPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Groups")) {
                                    category = categoryInstance.getGroupCategories().get(viewedPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Collections")) {
                                    category = categoryInstance.getCollectionCategories().get(viewedPos).getCategoryid();
                                }

                            } else if (mViewPager.getCurrentItem() == 2) {

                                categoryList.setItemChecked(featuredPos, true);

                                if (filter.equalsIgnoreCase("Videos")) {
                                    category = categoryInstance.getVideosCategories().get(featuredPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Channels")) {
                                    category = categoryInstance.getUserCategories().get(featuredPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Groups")) {
                                    category = categoryInstance.getGroupCategories().get(featuredPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Collections")) {
                                    category = categoryInstance.getCollectionCategories().get(featuredPos).getCategoryid();
                                }

                            } else if (mViewPager.getCurrentItem() == 3) {

                                categoryList.setItemChecked(topratedPos, true);

                                if (filter.equalsIgnoreCase("Videos")) {
                                    category = categoryInstance.getVideosCategories().get(topratedPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Channels")) {
                                    category = categoryInstance.getUserCategories().get(topratedPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Groups")) {
                                    category = categoryInstance.getGroupCategories().get(topratedPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Collections")) {
                                    category = categoryInstance.getCollectionCategories().get(topratedPos).getCategoryid();
                                }

                            } else if (mViewPager.getCurrentItem() == 4) {

                                categoryList.setItemChecked(commentedPos, true);

                                if (filter.equalsIgnoreCase("Videos")) {
                                    category = categoryInstance.getVideosCategories().get(commentedPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Channels")) {
                                    category = categoryInstance.getUserCategories().get(commentedPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Groups")) {
                                    category = categoryInstance.getGroupCategories().get(commentedPos).getCategoryid();
                                } else if (filter.equalsIgnoreCase("Collections")) {
                                    category = categoryInstance.getCollectionCategories().get(commentedPos).getCategoryid();
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onHideSheet() {

                }
            });
        }
    }

    /**
     * Reloads tab 0 for the current category: it cancels any running request, shows progress,
     * empties the three result lists and asks for page "1". Any error, including a failed cast or
     * a page without its lists ready, is printed and ignored.
     */
    private void RecentApiRequest() {

        try {
            // instantiateItem returns the fragment the pager already holds for position 0, or gets
            // one from getItem, so the reload reaches the instance on screen.
            Recent recent = (Recent) mViewPager.getAdapter().instantiateItem(mViewPager, 0);

            // Cancels the earlier request before clearing the lists, so that request cannot
            // deliver results into the lists after they are cleared.
            if (recent.client != null)
                recent.client.cancel(true);

            recent.mList.showProgress();
            recent.peopleList.clear();
            recent.videosList.clear();
            recent.groupList.clear();
            recent.ApiRequest("1");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same steps as RecentApiRequest, applied to the Viewed fragment at position 1.
     */
    private void ViewedApiRequest() {

        try {
        Viewed viewed = (Viewed) mViewPager.getAdapter().instantiateItem(mViewPager, 1);

        if(viewed.client!=null)
            viewed.client.cancel(true);

        viewed.mList.showProgress();
        viewed.peopleList.clear();
        viewed.videosList.clear();
        viewed.groupList.clear();
        viewed.ApiRequest("1");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same steps as RecentApiRequest, applied to the Featured fragment at position 2.
     */
    private void FeaturedApiRequest() {

        try {
            Featured featured = (Featured) mViewPager.getAdapter().instantiateItem(mViewPager, 2);

            if(featured.client!=null)
                featured.client.cancel(true);

            featured.mList.showProgress();
            featured.peopleList.clear();
            featured.videosList.clear();
            featured.groupList.clear();
            featured.ApiRequest("1");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same steps as RecentApiRequest, applied to the TopRated fragment at position 3.
     */
    private void TopRatedApiRequest() {

        try {
            TopRated topRated = (TopRated) mViewPager.getAdapter().instantiateItem(mViewPager, 3);

            if(topRated.client!=null)
                topRated.client.cancel(true);

            topRated.mList.showProgress();
            topRated.peopleList.clear();
            topRated.videosList.clear();
            topRated.groupList.clear();
            topRated.ApiRequest("1");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same steps as RecentApiRequest, applied to the Commented fragment at position 4.
     */
    private void CommentedApiRequest() {

        try {
            Commented commented = (Commented) mViewPager.getAdapter().instantiateItem(mViewPager, 4);

            if(commented.client!=null)
                commented.client.cancel(true);

            commented.mList.showProgress();
            commented.peopleList.clear();
            commented.videosList.clear();
            commented.groupList.clear();
            commented.ApiRequest("1");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Highest page index selected so far. Starting at -1 lets the first selection of any page,
     * even page 0, pass the comparison; a limit of 0 is raised by ViewPager to its minimum of 1.
     */
    int offSet = -1;

    /**
     * Holds the four category lists read and filled here. A list that already has entries is
     * reused instead of fetched again.
     */
    Category categoryInstance = Category.getInstance();

    /**
     * Parses the fetched categories. Only a "msg" of "success" changes anything; any other reply,
     * or a parse error, leaves the lists as they were.
     */
    GetJSONListener CategoryListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String result) {

            Log.i("Categories",""+result);

            try{
                JSONObject jsonData = new JSONObject(result);

                if(jsonData.optString("msg").equalsIgnoreCase("success")){

                    // All four lists are emptied, not only this filter's list, so the other
                    // filters fetch again the next time they open.
                    categoryInstance.getVideosCategories().clear();
                    categoryInstance.getUserCategories().clear();
                    categoryInstance.getGroupCategories().clear();
                    categoryInstance.getCollectionCategories().clear();

                    // A synthetic first row with id "all" and order -1 comes before the server
                    // data, so index 0 always means every category.
                    Category category = new Category();

                    category.setCategoryname("All Categories");
                    category.setCategoryid("all");
                    category.setCategoryorder("-1");

                    if(filter.equalsIgnoreCase("Videos")){
                        categoryInstance.getVideosCategories().add(category);
                    }else if(filter.equalsIgnoreCase("Channels")){
                        categoryInstance.getUserCategories().add(category);
                    }else if(filter.equalsIgnoreCase("Groups")){
                        categoryInstance.getGroupCategories().add(category);
                    }else if(filter.equalsIgnoreCase("Collections")){
                        categoryInstance.getCollectionCategories().add(category);
                    }

                    JSONArray data = jsonData.optJSONArray("data");

                    // Each element of "data" becomes a Category and is appended, in server order,
                    // to the list matching filter.
                    for (int i = 0; i < data.length(); i++) {
                        final JSONObject c = data.optJSONObject(i);

                        category = new Category().initWithJsonObject(c);

                        if(filter.equalsIgnoreCase("Videos")){
                            categoryInstance.getVideosCategories().add(category);
                        }else if(filter.equalsIgnoreCase("Channels")){
                            categoryInstance.getUserCategories().add(category);
                        }else if(filter.equalsIgnoreCase("Groups")){
                            categoryInstance.getGroupCategories().add(category);
                        }else if(filter.equalsIgnoreCase("Collections")){
                            categoryInstance.getCollectionCategories().add(category);
                        }

                    }
                    // Runs on the main thread after the fetch and shows the new list as the root
                    // of a fresh stack.
                    CategoryListPopulate();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

}
