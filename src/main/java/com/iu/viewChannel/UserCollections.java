/*
 * Shows one user's collections in a paged, pull-to-refresh list and offers a full-screen form for
 * creating a new collection. The list logic runs only when the "form" argument equals
 * "Collections". onViewCreated builds the adapter over collectionList, ApiRequest fetches a page,
 * CollectionListner appends the parsed items, and ListPopulate notifies the adapter and wires the
 * click, refresh, load-more and scroll handlers. collectionList is shared by all these paths and
 * only grows between clears, so a refresh or a successful create clears it before asking for page
 * 1 again. The create form loads categories into matching name and id lists, validates its text
 * fields, posts the settings and then reloads the list.
 */
package com.iu.viewChannel;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableSuperList;
import com.iu.adapter.CollectionAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Collection;
import com.iu.model.User;
import com.iu.sidemenuFragments.General;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.iu.utils.ProgressDialog;
import com.quentindommerc.superlistview.OnMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCollections extends Fragment {

    /**
     * Holds the "form" argument, read in onCreateView; every list step below compares it with
     * "Collections", ignoring case.
     */
    String filter="";
    /**
     * Cast of the hosting activity, set in onViewCreated and used for navigation when a row is
     * tapped.
     */
    MainActivity topParent;
    /**
     * Stays null when the parent fragment is not a General, because the failed cast in
     * onViewCreated is caught; the scroll listener catches the resulting exception.
     */
    General parent;

    CollectionAdapter collectionAdapter;

    /**
     * A field created with the fragment rather than the view, so loaded items survive a rebuilt
     * view and onViewCreated can reuse them instead of fetching again.
     */
    ArrayList<Collection> collectionList = new ArrayList<>();

    /**
     * Replaced by a new client on every ApiRequest call.
     */
    public JSONClient client;

    /**
     * Page size assumed by the load-more math, which derives the next page number from how many
     * items have arrived.
     */
    int listSize=20;
    /**
     * Base address to which ApiRequest appends the user id and the page query; it is empty until
     * setCollectionsURL or the first request fills it.
     */
    String Url="";
    User user;
    public ObservableSuperList listView;
    String type;
    EditText name_et, description_et, tags_et;
    Spinner typeSpin, categorySpin;
    Dialog alertD;
    /**
     * Category ids in the same order as the names in categorySpin, so a spinner position indexes
     * straight into this list.
     */
    List<String> categoryIds = new ArrayList<>();
    /**
     * Enable/disable pairs that onCheckedChangeListener keeps opposite to each other.
     */
    SwitchCompat enableBroadcast_switch, disableBroadcast_switch, enablePublic_switch, disablePublic_switch, enableComment_switch, disableComment_switch;
    ProgressDialog loading;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so this fragment receives onOptionsItemSelected for the create-collection menu
        // item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.observable_list, container, false);
        listView = (ObservableSuperList) view.findViewById(R.id.scroll);
        Activity hasScrollViewCallbacks = getActivity();
        // Passes the list's touch and scroll events to the activity's container and, when the
        // activity implements the callbacks, to the activity itself.
        listView.setTouchInterceptionViewGroup((ViewGroup) hasScrollViewCallbacks.findViewById(R.id.container));
        if (hasScrollViewCallbacks instanceof ObservableScrollViewCallbacks) {
            listView.setScrollViewCallbacks((ObservableScrollViewCallbacks) hasScrollViewCallbacks);
        }
        // Read here, before onViewCreated tests it; the fragment must be given arguments or this
        // call throws.
        filter=getArguments().getString("form");


        loading = new ProgressDialog(getActivity());
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Matched by the item's title text rather than an id; any other item returns false so
        // other handlers can process it.
        if (menuItem.getTitle().toString().equalsIgnoreCase(getString(R.string.create_collection))) {
            //call method to create collection
            addCollectionDialog();
            return true;
        }
        return false;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ApiRequest reads this user's id, so the "user" argument must be present before the first
        // request.
        if (getArguments().getParcelable("user")!=null) {
            user = getArguments().getParcelable("user");
        }

        topParent=(MainActivity)getActivity();
        // A failed cast is swallowed, which leaves parent null.
        try{
            parent=(General) getParentFragment();
        }catch(Exception ex){}


        Log.d("usm_UserCollection", "filter= "+filter);
        if (filter.equalsIgnoreCase("Collections")) {
            collectionAdapter = new CollectionAdapter(collectionList, getActivity());
            listView.setAdapter(collectionAdapter);
            // A non-empty list means the data outlived a view rebuild, so only the adapter and
            // handlers are set again; otherwise the spinner is shown and page 1 is fetched.
            if(collectionList.size()>0){
                ListPopulate();
            } else {
                listView.showProgress();
                ApiRequest("1");
            }
        }
    }


    //************************************************ ADD COLLECTION METHODS **********************************//

    private void addCollectionDialog() {

        // Builds a titleless, white dialog holding the create form; tapping outside it or pressing
        // back cancels it.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.add_new_collection, null);


        alertD = new Dialog(getActivity(), R.style.DialogTransparentTheme);
        alertD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        alertD.setCanceledOnTouchOutside(true);
        alertD.setCancelable(true);

        // MATCH_PARENT in both directions makes the dialog fill the window.
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        Point mScreenSize = new Point();
        d.getSize(mScreenSize);

        WindowManager.LayoutParams layoutParams = alertD.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = height;
        layoutParams.width = width;

        alertD.getWindow().setAttributes(layoutParams);
        alertD.setContentView(v);


        TextView done_tv = (TextView) v.findViewById(R.id.done_tv);
        ImageView back_iv = (ImageView) v.findViewById(R.id.back_iv);

        enableBroadcast_switch = (SwitchCompat) v.findViewById(R.id.enableBroadcast_switch);
        disableBroadcast_switch = (SwitchCompat) v.findViewById(R.id.disableBroadcast_switch);

        enablePublic_switch = (SwitchCompat) v.findViewById(R.id.enablePublic_switch);
        disablePublic_switch = (SwitchCompat) v.findViewById(R.id.disablePublic_switch);

        enableComment_switch = (SwitchCompat) v.findViewById(R.id.enableComment_switch);
        disableComment_switch = (SwitchCompat) v.findViewById(R.id.disableComment_switch);

        name_et = (EditText) v.findViewById(R.id.collectionName_et);
        description_et = (EditText) v.findViewById(R.id.description_et);
        tags_et = (EditText) v.findViewById(R.id.tags_et);
        typeSpin = (Spinner) v.findViewById(R.id.collectionTypes_spin);
        categorySpin = (Spinner) v.findViewById(R.id.category_spin);

        // All six switches share one listener.
        enableBroadcast_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        disableBroadcast_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        enablePublic_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        disablePublic_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        enableComment_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        disableComment_switch.setOnCheckedChangeListener(onCheckedChangeListener);

        // The choices are localised labels; the Done handler sends the chosen label in lower case
        // as the type value.
        String[] types = {getString(R.string.title_photos), getString(R.string.title_videos)};
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpin.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertD.dismiss();
            }
        });

        done_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until isValid passes; each switch is then turned into the string
                // the server field takes.
                if (isValid()) {
                    try {
                        String name = name_et.getText().toString().trim();
                        String desc = description_et.getText().toString().trim();
                        String tags = tags_et.getText().toString().trim();

                        // Broadcast follows only the enable switch: checked sends "public" and
                        // unchecked sends "private"; public upload and comments map to "yes" or
                        // "no" in the same way.
                        String broadcast = "public";
                        if (!enableBroadcast_switch.isChecked()) {
                            broadcast = "private";
                        }

                        String isPublic = "no";
                        if (enablePublic_switch.isChecked()) {
                            isPublic = "yes";
                        }

                        String commentsAllowed = "no";
                        if (enableComment_switch.isChecked()) {
                            commentsAllowed = "yes";
                        }

                        String type = typeSpin.getSelectedItem().toString().toLowerCase();
                        // Categories arrive asynchronously, so until the spinner has an adapter
                        // with at least one entry the form cannot be sent and a no-category toast
                        // appears. The chosen position indexes categoryIds, which was filled in
                        // the same loop as the spinner names.
                        if (categorySpin.getAdapter() != null && categorySpin.getAdapter().getCount() > 0) {
                            String caegoryID = categoryIds.get(categorySpin.getSelectedItemPosition());
                            createCollectionRequest(name, desc, tags, broadcast, isPublic, commentsAllowed, caegoryID, type);
                        } else {
                            Functions.Toast(getActivity(), getString(R.string.no_category));
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Starts the category fetch as the form opens, with "cl" appended to the categories URL;
        // the reply fills categorySpin later.
        try {
            String searchFor  = "cl";
            getCategories(searchFor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        alertD.show();
    }


    /**
     * Checks the name, then the description, then the tags, each after trimming; the first empty
     * one gets its own toast and ends the check, so each tap shows at most one message.
     */
    private boolean isValid(){
        String name = name_et.getText().toString().trim();
        String desc = description_et.getText().toString().trim();
        String tags = tags_et.getText().toString().trim();

        if(name.isEmpty()){
            Functions.Toast(getActivity(), getString(R.string.enter_collection_name));
            return false;
        }else if(desc.isEmpty()){
            Functions.Toast(getActivity(), getString(R.string.enter_description));
            return false;
        }else if(tags.isEmpty()){
            Functions.Toast(getActivity(), getString(R.string.add_tags));
            return false;
        }else{
            return true;
        }
    }

    /**
     * Checking enablePublic sets disablePublic to false. That fires this listener again for
     * disablePublic, which sets enablePublic to true, its current state, so setChecked raises no
     * further callback and the chain stops.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener= new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId()==R.id.enablePublic_switch) {
                disablePublic_switch.setChecked(!isChecked);
            } else if (buttonView.getId()==R.id.disablePublic_switch) {
                enablePublic_switch.setChecked(!isChecked);
            } else if (buttonView.getId()==R.id.enableComment_switch) {
                disableComment_switch.setChecked(!isChecked);
            } else if (buttonView.getId()==R.id.disableComment_switch) {
                enableComment_switch.setChecked(!isChecked);
            } else if (buttonView.getId()==R.id.enableBroadcast_switch) {
                disableBroadcast_switch.setChecked(!isChecked);
            } else if (buttonView.getId()==R.id.disableBroadcast_switch) {
                enableBroadcast_switch.setChecked(!isChecked);
            }
        }
    };


    //************************************************ GET COLLECTION STUFF **********************************//

    public void setCollectionsURL(String type) {
        // Every branch assigns the same base URL; only the stored type differs.
        this.type=type;
        if(type.equalsIgnoreCase("All")){
            Url= Config.getCollectionsOfUserURL;
        }else if (type.equalsIgnoreCase("Favorites")) {
            Url= Config.getCollectionsOfUserURL;
        }else{
            Url= Config.getCollectionsOfUserURL;
        }
    }

    public void ApiRequest(String page){
        // Builds base URL + user id + "&page=" + page, so a user id of 42 and page "2" end in
        // "42&page=2". It then starts a GET whose reply goes to CollectionListner, and it needs
        // user to have been set in onViewCreated.
        String newUrl="";
        if(filter.equalsIgnoreCase("Collections")){
            // Falls back to the default base when setCollectionsURL was never called.
            if (Url == null || Url.equals("")) {
                Url= Config.getCollectionsOfUserURL;
            }
            newUrl=Url+user.getUserId()+"&page="+page;
            client = new JSONClient(getActivity(), CollectionListner, "Get", null);

        }
        Log.d("usm_collectionsURL", "url= "+newUrl);
        // Runs on the shared thread pool, so a refresh or a reload after a create can overlap an
        // earlier page request.
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newUrl);
    }

    GetJSONListener CollectionListner= new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("RecentCollection", jsonFromNet+"");
            try {
                // The load-more spinner is stopped first so that it also ends when parsing fails.
                listView.hideMoreProgress();
                JSONObject jsonObj = new JSONObject(jsonFromNet);

                JSONArray dataArray= jsonObj.optJSONArray("data");
                // "data" may be absent, in which case dataArray is null. The length check below
                // then throws, and the catch block only ends the spinners, with no list change.
                String res = jsonObj.optString("msg");

                // Items are appended, not replaced, so each page adds to whatever earlier replies
                // put in the list.
                if(res.equalsIgnoreCase("success") && dataArray.length()>0){
                    for (int i = 0; i < dataArray.length(); i++) {

                        JSONObject jo = dataArray.optJSONObject(i);
                        Collection collection=new Collection().initWithJsonObject(jo);
                        collectionList.add(collection);

                    }
                    ListPopulate();

                }else{
                    // A reply with no items leaves the loaded pages untouched; only an already
                    // empty list gets an adapter refresh.
                    if(collectionList.size()==0){
                        collectionList.clear();
                        collectionAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On a parse error the adapter is still notified, and the list keeps its contents.
                collectionAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Notifies the adapter and sets every list handler again. It runs after each successful page,
     * and from onViewCreated when a kept list is shown.
     */
    public void ListPopulate(){
        if(filter.equalsIgnoreCase("Collections")) {
            collectionAdapter.notifyDataSetChanged();
        }

        // The row position indexes collectionList directly; back is set first, then the tapped
        // collection goes to NavigationFragments with 9 and "View Collection".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(filter.equalsIgnoreCase("Collections")){
                    topParent.back=true;
                    topParent.NavigationFragments(9, "View Collection", collectionList.get(position), true);
                }

            }
        });

        listView.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.red_color);
        listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(filter.equalsIgnoreCase("Collections")) {
                    // Clears before asking for page 1 because page replies are appended.
                    collectionList.clear();
                    collectionAdapter.notifyDataSetChanged();
                }

                ApiRequest("1");
            }
        });

        listView.setLoadingMore(false);
        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // Next page = ceil(items / 20) + 1. With 20 items, 20/20 = 1.0, ceil gives 1 and
                // page 2 is asked for; with 25 items, 1.25 rounds up to 2 and page 3 is asked for.
                // The float cast matters, because integer division would give 25/20 = 1 and ask
                // for page 2.
                float pages=0;
                if(filter.equalsIgnoreCase("Collections")) {
                    pages = (float) collectionList.size()/listSize;
                }
                int pageN=(int) Math.ceil( pages);
                ApiRequest(String.valueOf(pageN+1));
            }
        }, LoadMoreMax());


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // Hides the floating button and its sheet once the first row has scrolled off,
                    // and shows the button again at the top; with a null parent this throws, and
                    // the catch ignores it.
                    if (firstVisibleItem > 0) {
                        parent.materialSheetFab.hideSheetThenFab();
                    } else {
                        parent.materialSheetFab.showFab();
                    }
                }catch(Exception ex){}
            }
        });

    }


    /**
     * Returns the current collection count when filter is "Collections", or 0 otherwise;
     * ListPopulate passes it to setupMoreListener.
     */
    public int LoadMoreMax(){
        int max=0;
        if(filter.equalsIgnoreCase("Collections")) {
            max=collectionList.size();
        }
        return max;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Posts the form values as named fields to the create URL. A reply carrying "msg" shows that
     * text, hides the dialogs and reloads the list from page 1. A reply that cannot be parsed
     * shows a generic error toast.
     */
    private void createCollectionRequest(String name, String desc, String tags, String broadcast,
            String isPublic, String commentsAllowed, String caegoryID,
            String type) {

        Log.d("usm_params", "name= " + name + " ,description= " + desc+" ,tag= "+
                   tags+" ,broadcast= "+ broadcast+" ,publicEnabled= " + isPublic + " ,commentsEnabled= " + commentsAllowed
                +" ,category= " + caegoryID +" ,type= " + type );

        // The loading dialog is dismissed on any reply; only a parsable one carrying "msg" closes
        // the form.
        loading.show();

        GetJSONListener createListener = new GetJSONListener() {

            @Override
            public void onRemoteCallComplete(String resp) {

                Log.d("response", resp);
                try {

                    JSONObject jsonObject = new JSONObject(resp);

                    String msg = jsonObject.opt("msg").toString();
                    if (msg != null) {
                        Functions.Toast(getActivity(), msg);
                        loading.dismiss();
                        alertD.dismiss();
                        listView.showProgress();
                        // Cleared before the reload because page replies are appended.
                        collectionList.clear();
                        ApiRequest("1");
                    }
                } catch (Exception e) {
                    System.out.println("Call Exception : " + e.getMessage());
                    loading.dismiss();
                    Functions.Toast(getActivity(), getString(R.string.some_error_message));
                }
            }
        };

        // Keys are the field names the create endpoint receives; the values are the strings built
        // in the Done handler.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("collection_name", name);
        params.put("collection_description", desc);
        params.put("collection_tags", tags);
        params.put("category", caegoryID);
        params.put("type", type);
        params.put("broadcast", broadcast);
        params.put("allow_comments", commentsAllowed);
        params.put("public_upload", isPublic);


        JSONClient client = new JSONClient(getActivity(), createListener, "Post", params);
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.createCollectionURL);
    }


    /**
     * Fetches the categories for praram and, when the reply's code is "200", fills categoryIds and
     * the spinner names in one loop so that their positions match.
     */
    private void getCategories(String praram) {
        categoryIds.clear();
        GetJSONListener categoriesListener = new GetJSONListener() {
            @Override
            public void onRemoteCallComplete(String resp) {
                Log.d("response_categories", resp);

                try {

                    JSONObject jsonObject = new JSONObject(resp);
                    // A reply without "code" makes toString throw, so the catch runs. The new
                    // dialog's spinner then has no adapter, and Done reports that there is no
                    // category.
                    String code = jsonObject.opt("code").toString();
                    Log.d("usm_code", "code= " + code);
                    if (code != null) {
                        if (code.equals("200")) {
                            // getJSONArray and getString throw on a missing field, which stops the
                            // loop before the spinner adapter is set.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            List<String> categoryNames = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String name = jsonObject1.getString("category_name");

                                String id = jsonObject1.getString("category_id");
                                categoryNames.add(name);
                                categoryIds.add(id);
                            }
                            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, categoryNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            categorySpin.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Call Exception : " + e.getMessage());
                }
            }
        };
        String myURL = Config.getCategoriesURL + praram;
        JSONClient browseCat = new JSONClient(getActivity(), categoriesListener, "Get", null);
        browseCat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myURL);
    }

}
