/*
 * Shows a user's profile: a header with avatar, name, view count and like and dislike counts sits
 * above a tabbed pager whose tabs depend on the app configuration, with buttons to subscribe,
 * block, message, report or claim the user. A touch-interception layout lets vertical drags slide
 * the whole pager up over the header until only the tab strip remains; on release an OverScroller
 * fling is stepped frame by frame through updateLayout. A floating action button opens a sheet of
 * fixed categories, and picking one reloads the current Videos, Photos or Collections child
 * fragment from page "1". Network replies arrive through listener fields that reset the buttons
 * and show toasts, and the host activity's options menu is shared and edited whenever the selected
 * tab changes.
 */
package com.iu.viewChannel;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.github.ksoichiro.android.observablescrollview.TouchInterceptionFrameLayout;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.iu.adapter.CategoryAdapter;
import com.iu.clipbucket.BuildConfig;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.jsonListener.ResponseListener;
import com.iu.jsonListener.VolleyClient;
import com.iu.model.Category;
import com.iu.model.User;
import com.iu.utils.ClaimChannel;
import com.iu.utils.Config;
import com.iu.utils.Fab;
import com.iu.utils.Functions;
import com.iu.utils.ProgressDialog;
import com.iu.utils.Report;
import com.iu.widget.ProgressWheel;
import com.nineoldandroids.view.ViewHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements ObservableScrollViewCallbacks, but its three callbacks are empty; vertical dragging
 * is handled entirely by mInterceptionListener on the TouchInterceptionFrameLayout.
 */
public class UserView extends Fragment implements ObservableScrollViewCallbacks {

    /**
     * The profile being shown. It is static, so every instance of this class shares it, and
     * onActivityCreated overwrites it only when a non-null "user" parcel is passed, so otherwise
     * the earlier value stays.
     */
    public static User userObject;
    private View mOverlayView;
    private View mImageView;
    /**
     * Header height in pixels. The pager wrapper is padded by it, and the layout can be dragged
     * from translation 0 down to -(mFlexibleSpaceHeight - mTabHeight), which leaves the tab strip
     * visible.
     */
    private int mFlexibleSpaceHeight;
    private int mTabHeight;
    private TouchInterceptionFrameLayout mInterceptionLayout;
    NavigationAdapter mSectionsPagerAdapter;
    public ViewPager mViewPager;
    public SmartTabLayout viewPagerTab;
    /**
     * The logged-in session, compared against userObject to hide every action on the user's own
     * profile and checked before each server call.
     */
    User singleton = User.getInstance();
    /**
     * Message dialog, rebuilt on each Message click; messageListen dismisses it, and that listener
     * is attached only from the dialog's own send button.
     */
    Dialog dio;
    // Fields that holds image view drag value
    private int mSlop;
    /**
     * Upper bound passed to computeCurrentVelocity so a fling never starts faster than the
     * platform maximum.
     */
    private int mMaximumVelocity;
    private static final int INVALID_POINTER = -1;
    /**
     * Pointer id taken from the down event and used to read the Y velocity on release; it is then
     * reset to INVALID_POINTER.
     */
    private int mActivePointerId = INVALID_POINTER;
    private VelocityTracker mVelocityTracker;
    private OverScroller mScroller;
    /**
     * Translation at the down event. Each move event is shifted by the layout's movement since
     * then, which puts the velocity tracker's samples back in the coordinate frame the layout had
     * when the touch began.
     */
    private float mBaseTranslationY;
    /**
     * True once the layout has started moving in the current gesture; while set, a horizontal drag
     * is no longer handed to the ViewPager. Cleared on up or cancel, and whenever interception is
     * refused.
     */
    private boolean mScrolled;
    /**
     * Highest page index selected so far, starting at -1. Selecting a higher page raises the
     * offscreen limit so visited pages stay alive; for example, jumping straight to page 3 sets
     * the limit to 3.
     */
    private int offSet = -1;
    /**
     * Name of the chosen category. It starts as "1" and is replaced by list clicks and by
     * onShowSheet.
     */
    public String category = "1";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setRetainInstance keeps this instance across configuration changes; setHasOptionsMenu is
        // what makes the system call onCreateOptionsMenu.
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    // Fab Controls
    ListView categoryList;
    /**
     * Fixed two-entry lists built by initializeCategoriesLists; the first entry of each is the
     * default category for its tab.
     */
    ArrayList<Category> collectionCat;
    ArrayList<Category> videoCat;
    ArrayList<Category> photoCat;
    TextView categoryTitle_tv;
    LinearLayout categoryListHeader;
    /**
     * Parallel to categoriesStack: the list pushed at an index has its header title at the same
     * index, and the root title is "Main".
     */
    List<String> categoriesStackTitles;
    ArrayList<ArrayList<Category>> categoriesStack;
    ImageView back_iv;

    // Fab
    Fab fab;
    View sheetView;
    View overlay;
    public MaterialSheetFab materialSheetFab;
    /**
     * Host activity; its mOptionsMenu is shared with this fragment and its appConfiguration
     * decides which tabs exist. It must be set before the NavigationAdapter is built, because that
     * constructor reads it.
     */
    MainActivity parent;
    /**
     * Title of the current tab, or "Videos" as set by setupFab; every comparison on it ignores
     * case.
     */
    public String filter;
    /**
     * Last row picked on the Videos tab, checked again in the list whenever the sheet opens on
     * page 0.
     */
    int videoPostion;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(parent.mOptionsMenu == null) {
            parent.mOptionsMenu = menu;
            this.innerOptionsMenu = menu;
        }
        if(!isDetachCalled && !isChannelView && singleton.isUserLogin()) {
            if (parent.mOptionsMenu.size() == 1 && mSectionsPagerAdapter.getPageTitle(mViewPager.getCurrentItem()).toString().equalsIgnoreCase(getString(R.string.title_playlists))) {
                parent.mOptionsMenu.getItem(0).setVisible(false);
                parent.mOptionsMenu.add(getString(R.string.create)).setIcon(R.drawable.playlist_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            } else if (parent.mOptionsMenu.size() == 1 && mSectionsPagerAdapter.getPageTitle(mViewPager.getCurrentItem()).toString().equalsIgnoreCase(getString(R.string.title_collections))) {
                parent.mOptionsMenu.getItem(0).setVisible(false);
                parent.mOptionsMenu.add(getString(R.string.create_collection)).setIcon(R.drawable.ic_collection).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            }
        }
        // Reset here so that the skip above applies only to the single call that onDetach makes.
        isDetachCalled = false;
        super.onCreateOptionsMenu(parent.mOptionsMenu, inflater);
    }
    Menu innerOptionsMenu;
    /**
     * Created in onActivityCreated; the like, dislike and message requests show it, and their
     * listeners dismiss it.
     */
    ProgressDialog loading;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the category-sheet views are looked up here; everything else is found through
        // getView() in onActivityCreated. The category stacks start empty with each new view.
        View view = inflater.inflate(R.layout.user_view, container, false);

        categoryList = (ListView) view.findViewById(R.id.category_list);
        categoryListHeader = (LinearLayout)view.findViewById(R.id.categoryListHeader);
        back_iv = (ImageView)view.findViewById(R.id.back_iv);
        categoryTitle_tv = (TextView) view.findViewById(R.id.categoryTitle_tv);
        categoriesStack = new ArrayList<>();
        categoriesStackTitles = new ArrayList<>();
        return view;
    }
    /**
     * Read from the "isChannelView" argument, defaulting to false. When true, the info icon
     * becomes a report button and the per-tab menu edits are skipped.
     */
    boolean isChannelView;
    boolean isDetachCalled = false;
    /**
     * Handles the send-message reply: it closes the dialog and the progress dialog, then toasts
     * the server's "msg" text, which optString returns as "" when the key is absent. Parse errors
     * are only printed.
     */
    GetJSONListener messageListen = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("messageListen",""+jsonFromNet);
            dio.dismiss();
            loading.dismiss();
            try {
                JSONObject parentJSON = new JSONObject(jsonFromNet);
                String message = parentJSON.optString("msg");
                    Functions.Toast(getActivity(), message);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Builds the whole screen once the activity exists. The order matters: the category lists
        // and parent must exist before the NavigationAdapter, and setupFab runs only after the
        // header views are found.
        super.onActivityCreated(savedInstanceState);
        loading = new ProgressDialog(getActivity());
        // Arguments are required here. A missing "user" parcel keeps whatever static userObject an
        // earlier instance left.
        if (getArguments().getParcelable("user") != null) {
            userObject = getArguments().getParcelable("user");
        }
        isChannelView = getArguments().getBoolean("isChannelView",false);
        // Comes before the adapter because createItem reads the first entry of videoCat, photoCat
        // and collectionCat.
        initializeCategoriesLists();
        parent = (MainActivity) getActivity();
        mSectionsPagerAdapter = new NavigationAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) getView().findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        viewPagerTab = (SmartTabLayout) getView().findViewById(R.id.tabs);
        viewPagerTab.setViewPager(mViewPager);
        // Keeps the FAB in step with the tab: it is hidden together with its sheet and overlay on
        // the Playlists, Photos and Collections tabs, and shown on any other tab.
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For example, with offSet at -1, selecting page 2 sets the limit and offSet to 2;
                // going back to page 1 leaves both at 2.
                if (position > offSet) {
                    mViewPager.setOffscreenPageLimit(position);
                    offSet = position;
                }
                filter = (String) mSectionsPagerAdapter.getPageTitle(mViewPager.getCurrentItem());
                if (filter.equalsIgnoreCase(getString(R.string.title_playlists)) || filter.equalsIgnoreCase(getString(R.string.title_photos)) || filter.equalsIgnoreCase(getString(R.string.title_collections))) {
                    fab.setVisibility(View.GONE);
                    sheetView.setVisibility(View.GONE);
                    overlay.setVisibility(View.GONE);
                } else {
                    // Only the button is made visible again here; the sheet and overlay keep
                    // whatever visibility they already have.
                    if (fab.getVisibility() != View.VISIBLE)
                        fab.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Runs on every scroll-state change, such as dragging, settling and idle, so the
                // menu is recomputed several times during one swipe.
                if (singleton.isUserLogin() && !isChannelView) {
                    updateOptionsMenu();
                }
                filter = (String) mSectionsPagerAdapter.getPageTitle(mViewPager.getCurrentItem());
                if (filter.equalsIgnoreCase(getString(R.string.title_playlists)) || filter.equalsIgnoreCase(getString(R.string.title_photos)) || filter.equalsIgnoreCase(getString(R.string.title_collections))) {
                    fab.setVisibility(View.GONE);
                    sheetView.setVisibility(View.GONE);
                    overlay.setVisibility(View.GONE);
                } else {
                    if (fab.getVisibility() != View.VISIBLE)
                        fab.setVisibility(View.VISIBLE);
                }
            }
        });
        mImageView = getView().findViewById(R.id.image);
        mOverlayView = getView().findViewById(R.id.overlay);
        mFlexibleSpaceHeight = getResources()
                .getDimensionPixelSize(R.dimen.flexible_space_image_height);
        mTabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        // The pager content starts below the header, and the tab strip's top margin places it over
        // the header's last mTabHeight pixels. For example, with a 240px header and 48px tabs, the
        // padding is 240 and the margin is 192.
        getView().findViewById(R.id.pager_wrapper).setPadding(0, mFlexibleSpaceHeight, 0, 0);

        ((FrameLayout.LayoutParams) viewPagerTab.getLayoutParams()).topMargin = mFlexibleSpaceHeight - mTabHeight;
        ViewConfiguration conf = ViewConfiguration.get(getActivity());
        mSlop = conf.getScaledTouchSlop();
        mMaximumVelocity = conf.getScaledMaximumFlingVelocity();
        mInterceptionLayout = (TouchInterceptionFrameLayout) getView().findViewById(R.id.container);
        mInterceptionLayout.setScrollInterceptionListener(mInterceptionListener);
        mScroller = new OverScroller(getActivity());
        // Runs after layout, when the content view's height is known. The layout is made taller
        // than the screen by the header height minus twice the tab height and 30px; for example,
        // 1800 + 240 - (48 + 48 + 30) = 1914. The current translation is then reapplied to the
        // image and overlay.
        ScrollUtils.addOnGlobalLayoutListener(mInterceptionLayout, new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mInterceptionLayout.getLayoutParams();
                int additionalSpace = mTabHeight + mTabHeight + 30;
                lp.height = getScreenHeight() + mFlexibleSpaceHeight - additionalSpace;
                mInterceptionLayout.requestLayout();

                updateFlexibleSpace();
            }
        });

        ImageView mUserThumb = (ImageView) getView().findViewById(R.id.user_thumb);
        TextView mUserName = (TextView) getView().findViewById(R.id.user_name);
        TextView mUserView = (TextView) getView().findViewById(R.id.user_view);
        final TextView mLikeCounts = (TextView) getView().findViewById(R.id.like_count);
        final TextView mDislikeCounts = (TextView) getView().findViewById(R.id.dislike_count);
        ImageView mLikeImage = (ImageView) getView().findViewById(R.id.like_image);
        ImageView mDislikeImage = (ImageView) getView().findViewById(R.id.dislike_image);
        ImageView mReportImg = (ImageView) getView().findViewById(R.id.info);
        // In a channel view the info icon becomes a tinted report icon. Logged-in users submit a
        // report of type "u" for this user; everyone else is sent to login.
        if(isChannelView){
			mReportImg.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.report));
            mReportImg.getDrawable().mutate().setColorFilter(Color.parseColor("#FF9801"), PorterDuff.Mode.SRC_ATOP);
            mReportImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (singleton.isUserLogin()) {
                        new Report(getActivity(),userObject.getUserId(), "u").SubmitReport();
                    } else {
                       Functions.Login(getActivity());
                    }
                }
            });
        }
        Button MessageButton = (Button) getView().findViewById(R.id.message);
        Button ClaimButton = (Button)getView().findViewById(R.id.claim);

        subscribeUser = (Button) getView().findViewById(R.id.subscribe_user);
        // In the "towbabel" flavor the subscribe button is labelled as follow; SubcribedListner
        // keeps that wording.
        if (BuildConfig.FLAVOR.equals("towbabel")) {
            subscribeUser.setText(R.string.follow);
        }
        block = (Button) getView().findViewById(R.id.block_user);
        subscribeProgress = (ProgressWheel)getView().findViewById(R.id.subscribe_progress);
        blockProgress = (ProgressWheel)getView().findViewById(R.id.block_progress);

        Functions.glideRoundedImageLoader(getActivity(), userObject.getAvators(), mUserThumb, 15);
        mUserName.setText(userObject.getDisplayName());
        mUserView.setText(userObject.getProfileHits() + " " + getString(R.string.views));
        // The counts are strings; likeORDislike later parses the same values as integers.
        mLikeCounts.setText(userObject.getLikes());
        mDislikeCounts.setText(userObject.getDislikes());
        // On the user's own profile every interaction control is hidden. TextUtils.equals also
        // treats two nulls as equal.
        if (TextUtils.equals(singleton.getUserId(), userObject.getUserId())) {
            subscribeUser.setVisibility(View.GONE);
            block.setVisibility(View.GONE);
            subscribeProgress.setVisibility(View.GONE);
            blockProgress.setVisibility(View.GONE);
            MessageButton.setVisibility(View.GONE);
            ClaimButton.setVisibility(View.GONE);
            mLikeImage.setVisibility(View.GONE);
            mDislikeImage.setVisibility(View.GONE);
            mReportImg.setVisibility(View.GONE);
            mLikeCounts.setVisibility(View.GONE);
            mDislikeCounts.setVisibility(View.GONE);
        } else {
            // For another user, a logged-in viewer first asks whether they are already subscribed.
            // SubcribedListner then sets the label, and the button keeps its default text until
            // that reply arrives.
            if (singleton.isUserLogin()) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("userid", userObject.getUserId());
                JSONClient client = new JSONClient(getActivity(), SubcribedListner, "Post", hashMap);
                client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.isSubscribeUserURL);
            }
        }

        if (userObject.getIsBlocked().equals("yes")) {
            block.setText("Unblock");
            block.setBackgroundColor(Color.GRAY);
        }

        // Like posts rating "5" and dislike posts rating "1"; each updates only its own counter.
        mLikeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeORDislike(mLikeCounts, userObject.getLikes(), "5");
            }
        });

        mDislikeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeORDislike(mDislikeCounts, userObject.getDislikes(), "1");
            }
        });

        // The current label decides the endpoint: if it equals the subscribe string, the subscribe
        // URL is called, otherwise the unsubscribe URL. The button is swapped for a progress wheel
        // until SubcribedListner restores it.
        subscribeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleton.isUserLogin()) {
                    subscribeProgress.setVisibility(View.VISIBLE);
                    subscribeUser.setVisibility(View.GONE);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // The toggle sends "subscribed_to", while the initial status check sends
                    // "userid".
                    hashMap.put("subscribed_to", userObject.getUserId());
                    JSONClient mClient = new JSONClient(getActivity(), SubcribedListner, "Post", hashMap);
                    if (subscribeUser.getText().toString().equalsIgnoreCase(getString(R.string.subscribe))) {
                        mClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.subscribeUserURL);
                    } else {
                        mClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.unsubscribeUserURL);
                    }
                } else {
                    Functions.Login(getActivity());
                }
            }
        });

        // The dialog's recipient field is filled with the username and made non-focusable. Send
        // checks the subject first and then the content, toasting for the first empty field, and
        // posts only when both are filled.
        MessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleton.isUserLogin()) {
                    dio = new Dialog(getActivity());
                    dio.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dio.setContentView(R.layout.messge_dialog);
                    dio.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dio.setCancelable(true);
                    dio.show();
                    final EditText to = (EditText) dio.findViewById(R.id.to);
                    to.setFocusable(false);
                    to.setClickable(true);
                    final EditText subject = (EditText) dio.findViewById(R.id.subject);
                    final EditText content = (EditText) dio.findViewById(R.id.content);
                    Button send = (Button) dio.findViewById(R.id.send);
                    to.setText(userObject.getUserName());
                    send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (subject.getText().toString().isEmpty()) {
                                Functions.Toast(getActivity(), getString(R.string.enter_subject));
                            } else if (content.getText().toString().isEmpty()) {
                                Functions.Toast(getActivity(), getString(R.string.enter_content));
                            } else {
                                loading.show();
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("username", to.getText().toString());
                                hashMap.put("subject", subject.getText().toString());
                                hashMap.put("content", content.getText().toString());
                                JSONClient client = new JSONClient(getActivity(), messageListen, "Post", hashMap);
                                client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.sendMessageURL);
                            }
                        }
                    });
                } else {
                    Functions.Login(getActivity());
                }
            }
        });

        // A stored state of "no" calls the block endpoint with parameter "block_user"; any other
        // value calls unblock with "unblock_user". The parameter name is also passed as
        // makePostRequest's third argument, and blockListener receives the reply.
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleton.isUserLogin()) {
                    String url;
                    String paramName;
                    block.setVisibility(View.GONE);
                    blockProgress.setVisibility(View.VISIBLE);
                    HashMap<String, String> postParams = new HashMap<String, String>();
                    if (userObject.getIsBlocked().equals("no")) {
                        paramName = "block_user";
                        url = Config.blockURL;
                    } else {
                        paramName = "unblock_user";
                        url = Config.unBlockURL;
                    }
                    postParams.put(paramName, userObject.getUserName());
                    VolleyClient mClient = new VolleyClient(getActivity(), blockListener);
                    mClient.makePostRequest(url, postParams, paramName);
                } else {
                    // Unlike the other buttons, this one only shows a toast here and does not open
                    // the login screen.
                    Toast.makeText(getActivity(), "You are not logged in", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Claim is offered only in the "towbabel" flavor to logged-in users; on the user's own
        // profile it was already hidden above.
        if (!(BuildConfig.FLAVOR.equalsIgnoreCase("towbabel")) || !(singleton.isUserLogin())) {
            ClaimButton.setVisibility(View.GONE);
        }
        setupFab();
        ClaimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ClaimChannel is given the shared progress dialog, the viewer's id and the
                // profile owner's id.
                new ClaimChannel(getActivity(),loading, singleton.getUserId(), userObject.getUserId());
            }
        });


    }
    /**
     * Shows the progress dialog and posts type "user", the profile id and the rating to rateItURL.
     * When "msg" is "success", the counter shows the passed count plus one, so a likes value of
     * "12" displays 13; any other message is toasted. A missing "msg" makes opt return null and
     * toString throw; that, bad JSON or a non-numeric count is only printed.
     */
    private void likeORDislike(final TextView mTextView,final String likes, final String rating) {
        loading.show();
        GetJSONListener mListener = new GetJSONListener() {
            @Override
            public void onRemoteCallComplete(String jsonFromNet) {
                Log.d("response", jsonFromNet);
                try {
                    loading.dismiss();
                    JSONObject parentObj = new JSONObject(jsonFromNet);
                    String status = parentObj.opt("msg").toString();
                    if (status != null) {
                        if (status.equalsIgnoreCase("success")) {
                            int usm_count = Integer.parseInt(likes) + 1;
                            mTextView.setText(usm_count + "");
                            Log.d("usm_count", "likes/dislikes= " + usm_count);
                        } else {
                            Functions.Toast(getActivity(), status);
                        }

                    }
                } catch (Exception e) {
                    System.out.println("Exception : " + e.getMessage());
                }
            }
        };
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("type", "user");
        postParams.put("id", userObject.getUserId());
        postParams.put("rating", rating);
        JSONClient mClient = new JSONClient(getActivity(), mListener, "Post", postParams);
        mClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.rateItURL);
    }
    Button subscribeUser,block;
    ProgressWheel subscribeProgress,blockProgress;
    /**
     * Shared by the initial status check and the subscribe toggle. After restoring the button, a
     * "success" status with either of the two subscribed phrases shows the unsubscribe or unfollow
     * label in gray. Any other success message shows subscribe or follow in the flavor's colour,
     * and a non-success status leaves the label unchanged.
     */
    GetJSONListener SubcribedListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("SubcribedListner",""+jsonFromNet);
            subscribeUser.setVisibility(View.VISIBLE);
            subscribeProgress.setVisibility(View.GONE);
            try {
                JSONObject parentObj = new JSONObject(jsonFromNet);
                String status = parentObj.optString("status");
                if (status.equalsIgnoreCase("success")) {
                    if (parentObj.optString("msg").equalsIgnoreCase("user is subscribed") || parentObj.optString("msg").equalsIgnoreCase("subscribed successfully")) {
                        if (BuildConfig.FLAVOR.equals("towbabel")) {
                            subscribeUser.setText(getString(R.string.unfollow));
                        } else {
                            subscribeUser.setText(getString(R.string.unsubscribe));
                        }
                        subscribeUser.setBackgroundColor(Color.GRAY);
                    } else {
                        if (BuildConfig.FLAVOR.equals("towbabel")) {
                            subscribeUser.setText(getString(R.string.follow));
                        } else {
                            subscribeUser.setText(getString(R.string.subscribe));
                        }
                        subscribeUser.setBackgroundColor(Color.parseColor("#4CB050"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Decides whether a drag moves the header layout or falls through to the ViewPager and the
     * child list. While it is intercepting, it applies the translation itself and starts a fling
     * on release.
     */
    private TouchInterceptionFrameLayout.TouchInterceptionListener mInterceptionListener = new TouchInterceptionFrameLayout.TouchInterceptionListener() {
        @Override
        public boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY) {
            // A horizontal drag past the touch slop, larger than its vertical part, goes to the
            // pager, but only while the layout has not yet started moving.
            if (!mScrolled && mSlop < Math.abs(diffX) && Math.abs(diffY) < Math.abs(diffX)) {
                // Horizontal scroll is maybe handled by ViewPager
                return false;
            }

            // Without the current tab's R.id.scroll view there is nothing to coordinate with, so
            // the gesture is left alone.
            Scrollable scrollable = getCurrentScrollable();
            if (scrollable == null) {
                mScrolled = false;
                return false;
            }

            // If interceptionLayout can move, it should intercept.
            // And once it begins to move, horizontal scroll shouldn't work any longer.
            int flexibleSpace = mFlexibleSpaceHeight - mTabHeight;
            // For example, with a 240px header and 48px tabs, the translation ranges from 0
            // (header fully shown) to -192.
            int minTranslationY = -flexibleSpace;
            int translationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
            // A positive diffY means the finger moves down. The layout is taken only while it can
            // still move that way: down while above 0, up while above the minimum.
            boolean toScrollingUp = 0 < diffY;
            boolean toScrollingDown = diffY < 0;
            if (toScrollingUp) {
                if (translationY < 0) {
                    mScrolled = true;
                    return true;
                }
            } else if (toScrollingDown) {
                if (minTranslationY < translationY) {
                    mScrolled = true;
                    return true;
                }
            }
            mScrolled = false;
            return false;
        }

        @Override
        public void onDownMotionEvent(MotionEvent ev) {
            // A new touch stops any running fling and reuses the velocity tracker, clearing it, or
            // obtains one on the first touch. It also records the starting translation.
            mActivePointerId = ev.getPointerId(0);
            mScroller.forceFinished(true);
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            } else {
                mVelocityTracker.clear();
            }

            mBaseTranslationY = ViewHelper.getTranslationY(mInterceptionLayout);
            mVelocityTracker.addMovement(ev);
        }

        @Override
        public void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY) {
            int flexibleSpace = mFlexibleSpaceHeight - mTabHeight;
            // The new translation is clamped into [-flexibleSpace, 0]; for example, at -150 a
            // diffY of -80 gives -230, which is clamped to -192.
            float currentTranslationY = ScrollUtils.getFloat(ViewHelper.getTranslationY(mInterceptionLayout) + diffY, -flexibleSpace, 0);
            // A copy is shifted so the original event stays untouched; the copy is recycled once
            // the tracker has read it.
            MotionEvent e = MotionEvent.obtainNoHistory(ev);
            e.offsetLocation(0, currentTranslationY - mBaseTranslationY);
            mVelocityTracker.addMovement(e);
            e.recycle();
            updateFlexibleSpace(currentTranslationY);
        }

        @Override
        public void onUpOrCancelMotionEvent(MotionEvent ev) {
            // The velocity is measured in pixels per second (1000 ms) and capped. The fling starts
            // from the current translation and is bounded to the same range as dragging, and the
            // posted updateLayout then steps it.
            mScrolled = false;
            if (mVelocityTracker != null) {
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                mActivePointerId = INVALID_POINTER;

                mScroller.forceFinished(true);
                int baseTranslationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
                int minTranslationY = -(mFlexibleSpaceHeight - mTabHeight);
                mScroller.fling(0, baseTranslationY, 0, velocityY, 0, 0, minTranslationY, 0);
            }
            // Posted even when no tracker exists; updateLayout then finds the scroller idle and
            // does nothing.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }
    };

    /**
     * Advances the scroller one step per call. While it is still animating, the position is
     * clamped into [minTranslationY, 0], applied, and the method re-posts itself, so the fling
     * moves once per message-loop turn until computeScrollOffset returns false.
     */
    private void updateLayout() {
        // Keep synchronized: interceptionLayout and overlay with header
        boolean animating = mScroller.computeScrollOffset();
        float currentY;
        final boolean needsUpdate;
        if (animating) {
            currentY = mScroller.getCurrY();
            int minTranslationY = -(mFlexibleSpaceHeight - mTabHeight);
            if (minTranslationY <= currentY && currentY <= 0) {
                needsUpdate = true;
            } else if (currentY < minTranslationY) {
                currentY = minTranslationY;
                needsUpdate = true;
            } else if (0 < currentY) {
                currentY = 0;
                needsUpdate = true;
            } else {
                needsUpdate = false;
            }
        } else {
            currentY = 0;
            needsUpdate = false;
        }

        if (needsUpdate) {
            updateFlexibleSpace(currentY);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }
    }

    /**
     * Returns the current tab fragment's R.id.scroll view cast to Scrollable, or null while that
     * fragment or its view does not exist yet.
     */
    private Scrollable getCurrentScrollable() {
        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return null;
        }
        View view = fragment.getView();
        if (view == null) {
            return null;
        }
        return (Scrollable) view.findViewById(R.id.scroll);
    }

    /**
     * Moves the layout to currentY and moves the image by -currentY / 2, clamped between the
     * action bar height minus the overlay height and 0. The overlay alpha is -currentY / (header
     * height - action bar height), clamped to [0, 1]; for example, -96 / (240 - 56) gives about
     * 0.52.
     */
    private void updateFlexibleSpace(float currentY) {
        ViewHelper.setTranslationY(mInterceptionLayout, currentY);
        int minOverlayTransitionY = getActionBarSize() - mOverlayView.getHeight();
        ViewHelper.setTranslationY(mImageView, ScrollUtils.getFloat(-currentY / 2, minOverlayTransitionY, 0));
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat(-currentY / ((mFlexibleSpaceHeight - getActionBarSize())), 0, 1));
    }

    /**
     * These three ObservableScrollViewCallbacks are left empty; nothing here reacts to the child
     * list's own scrolling.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Asks the caching pager adapter for the fragment at the current position; callers treat null
     * as no fragment created yet.
     */
    private Fragment getCurrentFragment() {
        return mSectionsPagerAdapter.getItemAt(mViewPager.getCurrentItem());
    }

    /**
     * Resolves the theme's actionBarSize in pixels. It returns -1 when the attribute is missing
     * and 0 when the fragment has no activity.
     */
    protected int getActionBarSize() {
        Activity activity = getActivity();
        if (activity == null) {
            return 0;
        }
        TypedValue typedValue = new TypedValue();
        int[] attrs = new int[]{R.attr.actionBarSize};
        TypedArray ta = activity.obtainStyledAttributes(typedValue.data, attrs);
        int toolbarSize = ta.getDimensionPixelSize(0, -1);
        ta.recycle();
        return toolbarSize;
    }

    /**
     * Height of the activity's content view. It is 0 before layout or without an activity, which
     * is why it is read from the global-layout callback.
     */
    protected int getScreenHeight() {
        Activity activity = getActivity();
        if (activity == null) {
            return 0;
        }
        return activity.findViewById(android.R.id.content).getHeight();
    }

    /**
     * Reapplies the layout's current translation to the image and overlay, for example after the
     * layout has been resized.
     */
    private void updateFlexibleSpace() {
        updateFlexibleSpace(ViewHelper.getTranslationY(mInterceptionLayout));
    }

    /**
     * Resets the filter to "Videos" and fills the category list before the FAB views are found.
     * All three views start visible, and MaterialSheetFab then ties the button, sheet and overlay
     * together with their colours.
     */
    private void setupFab() {
        filter = "Videos";                // set default
        CategoryListPopulate();

        fab = (Fab) getView().findViewById(R.id.fab);
        sheetView = getView().findViewById(R.id.fab_sheet);
        overlay = getView().findViewById(R.id.overlayFab);

        fab.setVisibility(View.VISIBLE);
        sheetView.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);

        int sheetColor = getResources().getColor(R.color.background_card);
        int fabColor = getResources().getColor(R.color.tab_uderline);
        fab.setBackgroundTintList(getResources().getColorStateList(R.color.tab_uderline));

        // Initialize material sheet FAB
        materialSheetFab = new MaterialSheetFab<>(fab, sheetView, overlay, sheetColor, fabColor);

        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
            @Override
            public void onShowSheet() {
                // When the sheet opens on page 0, the saved Videos row is checked again and, while
                // the filter is "Videos", category is taken from that row.
                if (mViewPager.getCurrentItem() == 0) {
                    categoryList.setItemChecked(videoPostion, true);
                    if (filter.equalsIgnoreCase("Videos")) {
                        category = videoCat.get(videoPostion).getCategoryname();
                    }
                }
            }

            @Override
            public void onHideSheet() {

            }
        });
    }

    ///  Category List

    // Initialize hardcoded list
    private void initializeCategoriesLists() {
        // Ids are "1" and "2" in each list. The category names, not the ids, are what createItem
        // and onListItemClick pass to the child fragments' URL setters.
        videoCat = new ArrayList<>();
        Category uploaded = new Category();
        uploaded.setCategoryid("1");
        uploaded.setCategoryname("Uploaded");
        Category favourite = new Category();
        favourite.setCategoryid("2");
        favourite.setCategoryname("Favorites");
        videoCat.add(uploaded);
        videoCat.add(favourite);

        photoCat = new ArrayList<>();
        Category albums = new Category();
        albums.setCategoryid("1");
        albums.setCategoryname("All");
        Category favourites = new Category();
        favourites.setCategoryid("2");
        favourites.setCategoryname("Favorites");
        photoCat.add(albums);
        photoCat.add(favourites);

        collectionCat = new ArrayList<>();
        Category myCollection = new Category();
        myCollection.setCategoryid("1");
        myCollection.setCategoryname("All");
        Category favourite_collection = new Category();
        favourite_collection.setCategoryid("2");
        favourite_collection.setCategoryname("Favorites");
        collectionCat.add(myCollection);
        collectionCat.add(favourite_collection);

    }
    /**
     * Rebuilds the sheet from scratch: both stacks are cleared, the root list matching the filter
     * and the title "Main" are pushed, and row 0 is checked.
     */
    private void CategoryListPopulate() {
        CategoryAdapter mAdapter = null;
        categoriesStack.clear();
        categoriesStackTitles.clear();
        if (filter.equalsIgnoreCase("Videos")) {
            mAdapter = new CategoryAdapter(videoCat, this);
            categoriesStack.add(videoCat);
        } else if (filter.equalsIgnoreCase("Photos")) {
            mAdapter = new CategoryAdapter( photoCat,this);
            categoriesStack.add(photoCat);

        } else if (filter.equalsIgnoreCase("Collections")) {
            mAdapter =new CategoryAdapter( collectionCat,this);
            categoriesStack.add(collectionCat);
        }
        categoriesStackTitles.add("Main");
        categoryList.setAdapter(mAdapter);
        categoryList.setItemChecked(0,true);
    }
    /**
     * A normal call pushes the list and title and shows the list. A back press only shows the list
     * that is already on top. The header with its back arrow appears only when more than one list
     * is stacked; for example, the root plus one sub-list gives size 2, and pressing back pops to
     * size 1 and hides the header again.
     */
    public void updateCategoryAdapter(String title, ArrayList<Category> mList,boolean isBackPressed){
        try {
            if (!isBackPressed) {
                categoriesStack.add(mList);
                categoriesStackTitles.add(title);
            }
            CategoryAdapter mAdapter = new CategoryAdapter(mList, this);
            categoryList.setAdapter(mAdapter);
            categoryList.setItemChecked(0,true);
            if (categoriesStack.size() > 1) {
                categoryListHeader.setVisibility(View.VISIBLE);
                categoryTitle_tv.setText(title);
                back_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pops the top list and shows the new top with its stored title; true is
                        // passed so the list is not pushed again.
                        categoriesStack.remove(categoriesStack.size() - 1);
                        updateCategoryAdapter(categoriesStackTitles.get(categoriesStack.size() - 1), categoriesStack.get(categoriesStack.size() - 1),true);
                    }
                });
            } else {
                categoryListHeader.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores the chosen category name and reloads the current tab, starting from page "1". The
     * Videos, Photos and Collections tabs each map to their own request. Any other tab only closes
     * the sheet.
     */
    public void onListItemClick(Category mCat,int position) {
        category = mCat.getCategoryname();
        categoryList.setItemChecked(position,true);
        materialSheetFab.hideSheet();
        // The filter is taken from the visible tab, so the request always matches the tab being
        // shown, whatever setupFab set earlier.
        filter = (String) mSectionsPagerAdapter.getPageTitle(mViewPager.getCurrentItem());
        if (filter.equalsIgnoreCase(getString(R.string.title_videos))) {
            // Remembered so onShowSheet can check the same row the next time the sheet opens.
            videoPostion = position;
            VideosApiRequest(category);
        } else if (filter.equalsIgnoreCase(getString(R.string.title_photos))) {
            PhotosApiRequest(category);
        } else if (filter.equalsIgnoreCase(getString(R.string.title_collections))) {
            CollectionsApiRequest(category);
        }
    }

    private void VideosApiRequest(String CID) {
        // instantiateItem returns the adapter's fragment for the current position. The cast holds
        // because onListItemClick calls this only on the Videos tab. The running request is
        // cancelled and the old list emptied before loading page "1" for the new category.
        UserVideos mFragment = (UserVideos) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
        mFragment.client.cancel(true);
        mFragment.listView.showProgress();
        mFragment.videosList.clear();
        mFragment.setVideosURL(CID);
        mFragment.ApiRequest("1");
    }

    private void PhotosApiRequest(String CID) {
        // Same sequence as for videos, applied to the Photos fragment and its photo list.
        UserPhotos mFragment = (UserPhotos) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
        mFragment.client.cancel(true);
        mFragment.listView.showProgress();
        mFragment.photoList.clear();
        mFragment.setPhotosURL(CID);
        mFragment.ApiRequest("1");

    }

    private void CollectionsApiRequest(String CID) {
        // Same sequence again for the Collections fragment and its collection list.
        UserCollections mFragment = (UserCollections) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
        mFragment.client.cancel(true);
        mFragment.listView.showProgress();
        mFragment.collectionList.clear();
        mFragment.setCollectionsURL(CID);
        mFragment.ApiRequest("1");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        isDetachCalled = true;
        try {
        if (parent.mOptionsMenu != null)
            for (int i = 0; i < parent.mOptionsMenu.size(); i++) {
                if (i == 0)
                    parent.mOptionsMenu.getItem(0).setVisible(true);
                else
                    parent.mOptionsMenu.getItem(i).setVisible(false);
            }
            onCreateOptionsMenu(parent.mOptionsMenu, getActivity().getMenuInflater());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playlists and Collections hide item 0 and either add their create item (when the menu has
     * one item) or show the existing item 1; a newly added collection icon is tinted white. Any
     * other tab shows only item 0. onCreateOptionsMenu then runs with the updated menu.
     */
    private void updateOptionsMenu() {
       try {
        if (mSectionsPagerAdapter.getPageTitle(mViewPager.getCurrentItem()).toString().equalsIgnoreCase(getString(R.string.title_playlists))) {
            // playlist selected
            if (parent.mOptionsMenu != null) {
                parent.mOptionsMenu.getItem(0).setVisible(false);
                if (parent.mOptionsMenu.size() == 1)
                    parent.mOptionsMenu.add(getString(R.string.create)).setIcon(R.drawable.playlist_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                else
                    parent.mOptionsMenu.getItem(1).setVisible(true);
            }
        } else if (mSectionsPagerAdapter.getPageTitle(mViewPager.getCurrentItem()).toString().equalsIgnoreCase(getString(R.string.title_collections))) {   // collection selected
            if (parent.mOptionsMenu != null) {
                parent.mOptionsMenu.getItem(0).setVisible(false);
                if (parent.mOptionsMenu.size() == 1) {
                    parent.mOptionsMenu.add(getString(R.string.create_collection)).setIcon(R.drawable.ic_collection).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    MenuItem item1 = parent.mOptionsMenu.getItem(1);
                    item1.getIcon().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                } else
                    parent.mOptionsMenu.getItem(1).setVisible(true);
            }
        }
        else {
            // menu reset
            if(parent.mOptionsMenu != null)
                for (int i = 0; i < parent.mOptionsMenu.size(); i++) {
                if (i == 0)
                    parent.mOptionsMenu.getItem(0).setVisible(true);
                else
                    parent.mOptionsMenu.getItem(i).setVisible(false);
            }
        }
            onCreateOptionsMenu(parent.mOptionsMenu, getActivity().getMenuInflater());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the block button first. A null body gives the network-problem toast, "success"
     * flips both the label and the stored isBlocked value, and "failure" shows the block error.
     * Any other status changes nothing, and parse errors are toasted.
     */
    ResponseListener blockListener = new ResponseListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            block.setVisibility(View.VISIBLE);
            blockProgress.setVisibility(View.GONE);
            if (jsonFromNet != null) {
                try {
                    Log.i("UserView", "--" + jsonFromNet);
                    JSONObject mParentObj = new JSONObject(jsonFromNet);
                    if (mParentObj.optString("status").equals("success")) {
                        // the request just toggled the state, so show the opposite action
                        if (userObject.getIsBlocked().equals("yes")) {
                            block.setText("Block");
                            block.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red_color));
                            userObject.setIsBlocked("no");
                        } else {
                            block.setText("Unblock");
                            block.setBackgroundColor(Color.GRAY);
                            userObject.setIsBlocked("yes");

                        }
                    } else if (mParentObj.optString("status").equals("failure")) {
                        Toast.makeText(getActivity(), getString(R.string.block_error), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Functions.Toast(getActivity(), e.getLocalizedMessage());
                }

            } else {
                Toast.makeText(getActivity(), getString(R.string.message_network_problem), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onRemoteCallError(VolleyError error) {
            block.setVisibility(View.VISIBLE);
            blockProgress.setVisibility(View.GONE);
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "Request time out. Please try again", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Builds its tab titles once, in a fixed order: user info, Videos if enabled, Photos if
     * enabled, Playlists, Collections if enabled, then downloads. Positions therefore shift with
     * the configuration; for example, with no photo or collection section there are four tabs and
     * Playlists sits at position 2.
     */
    private class NavigationAdapter extends CacheFragmentStatePagerAdapter {
        private List<String> TITLES = new ArrayList<String>();
        /**
         * One field per tab keeps the created fragment, so repeated createItem calls return the
         * same instance and its arguments are set only once.
         */
        UserInfo userInfo;
        UserVideos userVideos;
        UserPlaylist userPlaylist;
        UserCollections userCollections;
        UserPhotos userPhotos;
        UserDownloadedVideos userDownloadedVideos;

        public NavigationAdapter(FragmentManager fm) {
            super(fm);
            TITLES.add(getString(R.string.title_user_info));
            if (parent.appConfiguration.hasVideoSection()) {
                TITLES.add(getString(R.string.title_videos));
            }
            if (parent.appConfiguration.hasPhotoSection()) {
                TITLES.add(getString(R.string.title_photos));
            }
            TITLES.add(getString(R.string.title_playlists));
            if (parent.appConfiguration.hasCollectionSection()) {
                TITLES.add(getString(R.string.title_collections));
            }
            TITLES.add(getString(R.string.title_download));
        }

        @Override
        protected Fragment createItem(int position) {
            Bundle args = new Bundle();
            if (TITLES.get(position).equalsIgnoreCase(getString(R.string.title_user_info))) {
                if (userInfo == null) {
                    userInfo = new UserInfo();
                    args.putParcelable("user",userObject);
                    userInfo.setArguments(args);
                }
                return userInfo;

            } else if (TITLES.get(position).equalsIgnoreCase(getString(R.string.title_videos))) {
                if (userVideos == null) {
                    userVideos = new UserVideos();
                    userVideos.setVideosURL(videoCat.get(0).getCategoryname());
                    args.putParcelable("user",userObject);
                    userVideos.setArguments(args);
                }

                return userVideos;
            } else if (TITLES.get(position).equalsIgnoreCase(getString(R.string.title_photos))) {
                if (userPhotos == null) {
                    userPhotos = new UserPhotos();
                    userPhotos.setPhotosURL(photoCat.get(0).getCategoryname());
                    args.putParcelable("user",userObject);
                    userPhotos.setArguments(args);
                }
                return userPhotos;
            } else if (TITLES.get(position).equalsIgnoreCase(getString(R.string.title_playlists))) {
                if (userPlaylist == null) {
                    userPlaylist = new UserPlaylist();
                    args.putParcelable("user",userObject);
                    userPlaylist.setArguments(args);
                }
                return userPlaylist;
            } else if (TITLES.get(position).equalsIgnoreCase(getString(R.string.title_collections))) {
                if (userCollections == null) {
                    userCollections = new UserCollections();
                    userCollections.setCollectionsURL(collectionCat.get(0).getCategoryname());
                    args.putString("form", "Collections");
                    args.putParcelable("user",userObject);
                    userCollections.setArguments(args);
                }
                return userCollections;
            } else if (TITLES.get(position).equalsIgnoreCase(getString(R.string.title_download))) {
                if (userDownloadedVideos == null) {
                    userDownloadedVideos = new UserDownloadedVideos();
                    args.putParcelable("user",userObject);
                    userDownloadedVideos.setArguments(args);
                }
                return userDownloadedVideos;
            }
            return null;
        }

        @Override
        public int getCount() {
            return TITLES.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles are what the page listener, the menu code and onListItemClick compare
            // against to decide which tab is showing.
            return TITLES.get(position);
        }
    }

}
