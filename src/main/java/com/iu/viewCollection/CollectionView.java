/*
 * Shows one collection, either photos or videos, as a header with a thumbnail, name, view count
 * and action buttons, above a two-tab pager holding the collection's content and its comments. A
 * TouchInterceptionFrameLayout listener takes over vertical drags while the pager container can
 * still move, and translates it between minus (flexible space minus tab height) and zero. On
 * release, an OverScroller fling is started and stepped frame by frame by updateLayout, which
 * reposts itself through a Handler. Every position change goes through updateFlexibleSpace, which
 * moves the container, the header image and the overlay together. The report and add-favorite
 * buttons need a logged-in user, and favoriting posts to the server through JSONClient.
 */
package com.iu.viewCollection;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.github.ksoichiro.android.observablescrollview.TouchInterceptionFrameLayout;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Collection;
import com.iu.model.User;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.iu.utils.ProgressDialog;
import com.iu.utils.Report;
import com.iu.viewChannel.UserPhotos;
import com.iu.viewChannel.UserVideos;
import com.iu.widget.ProgressWheel;
import com.nineoldandroids.view.ViewHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class CollectionView extends Fragment implements ObservableScrollViewCallbacks {
    public ViewPager mViewPager;
    MainActivity topParent;
    NavigationAdapter mSectionsPagerAdapter;
    public SmartTabLayout viewPagerTab;
    public Collection collectionObject = null;
    /**
     * Touch slop used to determine if the touch event is for scrolling or
     * swiping.
     */
    private int mSlop;
    /**
     * Pixel height of the header area: the pager wrapper is padded by this much, and the tabs sit
     * at this value minus the tab height.
     */
    private int mFlexibleSpaceHeight;
    private static final int INVALID_POINTER = -1;
    /**
     * Set to the first pointer's id on touch down, read once to get the release velocity, then
     * reset to INVALID_POINTER.
     */
    private int mActivePointerId = INVALID_POINTER;
    private View mImageView;
    private View mOverlayView;
    private TouchInterceptionFrameLayout mInterceptionLayout;
    private TouchInterceptionFrameLayout.TouchInterceptionListener mInterceptionListener =
            new TouchInterceptionFrameLayout.TouchInterceptionListener() {
                @Override
                public boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY) {
                    // A drag that is mostly horizontal and past the touch slop, before any
                    // vertical scroll has been claimed, is left to the children so the pager can
                    // swipe; e.g. diffX 20, diffY 5, slop 8 returns false.
                    if (!mScrolled && mSlop < Math.abs(diffX) && Math.abs(diffY) < Math.abs(diffX)) {
                        return false;
                    }

                    // Gesture started
                    Scrollable scrollable = getCurrentScrollable();
                    if (scrollable == null) {
                        mScrolled = false;
                        return false;
                    }

                    // If interceptionLayout can move, just return true
                    int flexibleRange = mFlexibleSpaceHeight - mTabHeight;
                    int translationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
                    boolean scrollingUp = 0 < diffY;
                    boolean scrollingDown = diffY < 0;
                    // A positive diffY is intercepted only while the container is above its rest
                    // position (negative translation), so it can come back down toward 0.
                    if (scrollingUp) {
                        if (translationY < 0) {
                            mScrolled = true;
                            return true;
                        }
                    } else if (scrollingDown) {
                        // A negative diffY is intercepted only while the container has not yet
                        // reached its highest position of -flexibleRange.
                        if (-flexibleRange < translationY) {
                            mScrolled = true;
                            return true;
                        }
                    }
                    // Anything else, such as a container already at its limit, is left to the
                    // child scrollable.
                    mScrolled = false;
                    return false;
                }

                @Override
                public void onDownMotionEvent(MotionEvent ev) {
                    mActivePointerId = ev.getPointerId(0);
                    // Stops any running fling so the new drag starts from the container's current
                    // position.
                    mScroller.forceFinished(true);
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    } else {
                        mVelocityTracker.clear();
                    }
                    // Remembered so that move events can be offset by how far the container has
                    // moved since the gesture began.
                    mBaseTranslationY = ViewHelper.getTranslationY(mInterceptionLayout);
                    mVelocityTracker.addMovement(ev);
                }

                @Override
                public void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY) {
                    int flexibleRange = mFlexibleSpaceHeight - mTabHeight;
                    // Clamps the new position into range; e.g. at -100 with diffY -150 the sum
                    // -250 becomes -192 when the range is 192.
                    float translationY = ScrollUtils.getFloat(
                            ViewHelper.getTranslationY(mInterceptionLayout) + diffY,
                            -flexibleRange,
                            0);
                    // A history-free copy is shifted by the container's movement before it goes to
                    // the velocity tracker, so the velocity reflects the container's motion; the
                    // copy is recycled right after.
                    MotionEvent e = MotionEvent.obtainNoHistory(ev);
                    e.offsetLocation(0, translationY - mBaseTranslationY);
                    mVelocityTracker.addMovement(e);
                    e.recycle();
                    updateFlexibleSpace(translationY);
                }

                @Override
                public void onUpOrCancelMotionEvent(MotionEvent ev) {
                    mScrolled = false;

                    if (mVelocityTracker != null) {
                        // Units of 1000 give pixels per second, capped at the platform's maximum
                        // fling velocity.
                        mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                        int velocityY = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                        mActivePointerId = INVALID_POINTER;
                        mScroller.forceFinished(true);
                        int baseTranslationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
                        int minY = -(mFlexibleSpaceHeight - mTabHeight);
                        // A vertical-only fling from the current position, bounded between minY
                        // and 0 so the scroller cannot run outside the allowed range.
                        mScroller.fling(0, baseTranslationY, 0, velocityY, 0, 0, minY, 0);
                    }

                    // Even if onMoveMotionEvent is not called, onDownMotionEvent is called.
                    // mVelocityTracker should be initialized in onDownMotionEvent.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            updateLayout();
                        }
                    });
                }
            };
    private int mTabHeight;
    private OverScroller mScroller;
    private float mBaseTranslationY;
    private VelocityTracker mVelocityTracker;
    private int mMaxVelocity;
    private boolean mScrolled;
    /**
     * Highest page index selected so far; it starts at -1 so that selecting page 0 counts.
     */
    private int offSet = -1;
    User singleton = User.getInstance();
    JSONClient client; String Url = "";
    ProgressDialog loading;
    ProgressWheel joinProgress;
    ProgressWheel loadingBar;
    Button addFavorite;
    User userObject = User.getInstance();
    public static String removeId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes instead of being recreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_view, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loading = new ProgressDialog(getActivity());
        // collectionObject stays null unless the arguments carry a non-null "collection"
        // parcelable.
        if (getArguments().getParcelable("collection") != null) {
            collectionObject = getArguments().getParcelable("collection");
        }
        topParent = (MainActivity) getActivity();
        // Find the ViewPager and set up like ViewPagerTabs
        mSectionsPagerAdapter = new NavigationAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) getView().findViewById(R.id.pager);
        try {
            if (mSectionsPagerAdapter != null) {
                mViewPager.setAdapter(mSectionsPagerAdapter);
            }else {
                android.util.Log.d("usm_pagerAdapter", "Null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPagerTab = (SmartTabLayout) getView().findViewById(R.id.tabs);
        viewPagerTab.setViewPager(mViewPager);
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The offscreen page limit only grows, to the highest index visited, so pages
                // already opened stay alive; e.g. selecting page 1 sets the limit to 1, and
                // returning to page 0 leaves it at 1.
                if (position > offSet) {
                    mViewPager.setOffscreenPageLimit(position);
                    offSet = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ImageView infoImage = (ImageView) getView().findViewById(R.id.info);
        // A type of "photos" (case-insensitive) picks the images icon; any other type gets the
        // videos icon.
        if (collectionObject.getType().equalsIgnoreCase("photos")) {
            infoImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.images));
        } else {
            infoImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.videos));
        }

        mImageView = getView().findViewById(R.id.image);
        mOverlayView = getView().findViewById(R.id.overlay);

        mFlexibleSpaceHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        mTabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        // The pager content starts below the header, and the top margin places the tabs so their
        // bottom edge meets the bottom of the header.
        getView().findViewById(R.id.pager_wrapper).setPadding(0, mFlexibleSpaceHeight, 0, 0);
        ((FrameLayout.LayoutParams) viewPagerTab.getLayoutParams()).topMargin = mFlexibleSpaceHeight - mTabHeight;

        ViewConfiguration vc = ViewConfiguration.get(getActivity());
        mSlop = vc.getScaledTouchSlop();
        mMaxVelocity = vc.getScaledMaximumFlingVelocity();
        mInterceptionLayout = (TouchInterceptionFrameLayout) getView().findViewById(R.id.container);
        mInterceptionLayout.setScrollInterceptionListener(mInterceptionListener);

        mScroller = new OverScroller(getActivity());

        // Runs after layout, when the content view's height is known; before that getScreenHeight
        // would report 0.
        ScrollUtils.addOnGlobalLayoutListener(mInterceptionLayout, new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mInterceptionLayout.getLayoutParams();
                // e.g. a screen of 1800, a header of 240 and tabs of 48 give a toolbar height of
                // 126 and a container height of 1914.
                int toolbarHeight = mTabHeight + mTabHeight + 30;
                lp.height = getScreenHeight() + mFlexibleSpaceHeight - toolbarHeight;
                mInterceptionLayout.requestLayout();

                // Applies the container's current translation so the image and overlay match it
                // after the resize.
                updateFlexibleSpace();
            }
        });

        ImageView userThumb = (ImageView) getView().findViewById(R.id.user_thumb);
        ImageView likeImage = (ImageView) getView().findViewById(R.id.like_image);
        ImageView dislikeImage = (ImageView) getView().findViewById(R.id.dislike_image);
        likeImage.setVisibility(View.GONE);
        dislikeImage.setVisibility(View.GONE);
        TextView userName = (TextView) getView().findViewById(R.id.user_name);
        TextView userViews = (TextView) getView().findViewById(R.id.user_view);
        TextView likeCount = (TextView) getView().findViewById(R.id.like_count);
        TextView dislikeCount = (TextView) getView().findViewById(R.id.dislike_count);
        likeCount.setVisibility(View.GONE);
        dislikeCount.setVisibility(View.GONE);
        loadingBar = (ProgressWheel) getView().findViewById(R.id.general_progress);
        final Button reportEntry = (Button) getView().findViewById(R.id.message);
        addFavorite = (Button) getView().findViewById(R.id.subscribe_user);
        addFavorite.setVisibility(View.VISIBLE);
        addFavorite.setText(getString(R.string.add_favorite));
        getView().findViewById(R.id.block_user).setVisibility(View.GONE);
        reportEntry.setBackgroundColor(Color.parseColor("#FF9801"));
        reportEntry.setText(getString(R.string.report));
        joinProgress = (ProgressWheel) getView().findViewById(R.id.subscribe_progress);
        joinProgress.setVisibility(View.GONE);

        Functions.glideRoundedImageLoader(getActivity(), collectionObject.getThumb(), userThumb, 15);
        userName.setText(collectionObject.getName());
        userViews.setText(collectionObject.getViews() + " " + getString(R.string.views));
        // The collection's own uploader sees neither the favorite button nor the report button.
        if (collectionObject.getUploader().getUserId().equals(singleton.getUserId())) {
            addFavorite.setVisibility(View.GONE);
            reportEntry.setVisibility(View.GONE);
        }

        reportEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check if this user is login
                if (singleton.isUserLogin()) {
                    // The report is tied to this collection's id with the type "collection"; users
                    // who are not logged in are sent to Functions.Login instead.
                    new Report(getActivity(), collectionObject.getId(), "collection").SubmitReport();
                } else {
                    Functions.Login(getActivity());
                }
            }
        });

        addFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check if this user is login
                if (singleton.isUserLogin()) {
                    addToFavorite();
                } else {
                    Functions.Login(getActivity());
                }
            }
        });
    }

    /**
     * These ObservableScrollViewCallbacks methods are empty, because container movement is driven
     * by the interception listener.
     */
    public void onDownMotionEvent() {
    }

    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Advances the fling by one step per call; computeScrollOffset returns false once the scroller
     * has finished, which ends the loop because needsUpdate stays false.
     */
    private void updateLayout() {
        float interpolatedTranslationY = 0;
        boolean needsUpdate = false;
        if (mScroller.computeScrollOffset()) {
            interpolatedTranslationY = mScroller.getCurrY();
            float minY = -(mFlexibleSpaceHeight - mTabHeight);
            if (minY <= interpolatedTranslationY && interpolatedTranslationY <= 0) {
                needsUpdate = true;
            } else if (interpolatedTranslationY < minY) {
                needsUpdate = true;
                interpolatedTranslationY = minY;
            } else if (0 < interpolatedTranslationY) {
                needsUpdate = true;
                interpolatedTranslationY = 0;
            }
        }

        if (needsUpdate) {
            updateFlexibleSpace(interpolatedTranslationY);
            // Reposting schedules the next step on the main thread, which produces one update per
            // message until the fling ends.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }
    }

    /**
     * Returns null when the current page has not been created or has no view; otherwise the view
     * with id scroll is cast to Scrollable, which throws ClassCastException if that view does not
     * implement it.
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
        return (Scrollable) view.findViewById( R.id.scroll);
    }

    private void updateFlexibleSpace(float translationY) {
        ViewHelper.setTranslationY(mInterceptionLayout, translationY);
        // The image's translation is kept between the action bar size minus the overlay height and
        // 0.
        int minOverlayTransitionY = getActionBarSize() - mOverlayView.getHeight();
        ViewHelper.setTranslationY(mImageView, ScrollUtils.getFloat(-translationY / 2, minOverlayTransitionY, 0));
        // Change alpha of overlay
        float flexibleRange = mFlexibleSpaceHeight - getActionBarSize();
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat(-translationY / flexibleRange, 0, 1));
    }

    private Fragment getCurrentFragment() {
        // Returns the adapter's cached fragment for the selected index, which callers treat as
        // possibly null.
        return mSectionsPagerAdapter.getItemAt(mViewPager.getCurrentItem());
    }

    /**
     * Reads actionBarSize from the activity's theme; it returns 0 without an activity and -1 if
     * the attribute has no dimension. The TypedArray is recycled once the value is read.
     */
    protected int getActionBarSize() {
        Activity activity = getActivity();
        if (activity == null) {
            return 0;
        }
        TypedValue typedValue = new TypedValue();
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrTextSize = 0;
        TypedArray a = activity.obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
        a.recycle();
        return actionBarSize;
    }

    /**
     * Height of the activity's content view, which is 0 until it has been laid out or when the
     * fragment is detached.
     */
    protected int getScreenHeight() {
        Activity activity = getActivity();
        if (activity == null) {
            return 0;
        }
        return activity.findViewById(android.R.id.content).getHeight();
    }

    private void updateFlexibleSpace() {
        updateFlexibleSpace(ViewHelper.getTranslationY(mInterceptionLayout));
    }

    /**
     * Two fixed tabs: the first title depends on the collection type, and the second is always
     * comments.
     */
    private class NavigationAdapter extends CacheFragmentStatePagerAdapter {
        private String TITLES[] = new String[2];

        public NavigationAdapter(FragmentManager fm) {
            super(fm);
            // Add Tabs
            if (collectionObject.getType().equalsIgnoreCase("photos")) {
                TITLES[0] = getString(R.string.title_photos);
            } else {
                TITLES[0] = getString(R.string.title_videos);
            }
            TITLES[1] = getString(R.string.comments);
        }

        @Override
        protected Fragment createItem(int position) {
            Bundle arg = new Bundle();
            switch (position) {
                //photos or videos tab
                case 0:
                    Fragment fragment;
                    if (collectionObject.getType().equalsIgnoreCase("photos")) {
                        fragment = new UserPhotos();
                        ((UserPhotos) fragment).setPhotosURL("photosCollection_" + collectionObject.getId());
                        arg.putParcelable("user", userObject);
                        fragment.setArguments(arg);
                    } else {
                        fragment = new UserVideos();
                        ((UserVideos) fragment).setVideosURL("videosCollection_" + collectionObject.getId());
                        arg.putParcelable("user", userObject);
                        fragment.setArguments(arg);
                    }
                    return fragment;
                case 1:
                    // go to comments page
                    Fragment commentFragment = new CommentView();
                    arg.putParcelable("collection", collectionObject);
                    commentFragment.setArguments(arg);
                    return commentFragment;
                // getCount is always 2, so positions the pager asks for never reach this branch.
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

    }

    /**
     * Start series transactions of add favorite
     */
    private void addToFavorite(){
        // The progress wheel replaces the button until the server answers; INVISIBLE keeps the
        // button's layout space so the header does not shift.
        joinProgress.setVisibility(View.VISIBLE);
        addFavorite.setVisibility(View.INVISIBLE);
        GetJSONListener listener = new GetJSONListener() {
            @Override
            public void onRemoteCallComplete(String jsonFromNet) {
                Log.d("usm_favoriteResponse",jsonFromNet);
                try {
                    // The button is restored before parsing, so the UI recovers even when the
                    // response is not valid JSON and the catch below runs.
                    joinProgress.setVisibility(View.GONE);
                    addFavorite.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject(jsonFromNet);
                    // A toast appears only when the response carries a "msg" field.
                    String msg = object.optString("msg", null);
                    if (msg != null){
                        Functions.Toast(getActivity(),msg);
                    }
                } catch (Exception e) {
                    System.out.println("FavoriteCall Exception : " + e.getMessage());
                }
            }
        };
        // The POST body names the item type as "collection" and its id as type_id.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("type","collection");
        hashMap.put("type_id",collectionObject.getId());
        client = new JSONClient(getActivity(), listener,"Post",hashMap);
        // The thread pool executor lets this request run in parallel with other AsyncTasks instead
        // of waiting on the default serial executor.
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Config.addFavoriteURL);
    }
}
