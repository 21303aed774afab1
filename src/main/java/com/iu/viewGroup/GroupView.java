/*
 * Shows one group's profile screen: a header with thumbnail, name, view count and report button,
 * over three tabbed pages of the group's videos, members and topics. Once the view exists, it
 * fetches the group's details, and the reply decides whether the action button reads Join Group,
 * Leave or Delete Group. Only after that is the button's click handler attached, and it sends the
 * matching request, whose reply updates the label again. A touch-interception layout slides the
 * pager up over the header, with parallax on the image and a fading overlay. Drag and fling are
 * clamped to the range between zero and minus the flexible height less the tab height.
 */
package com.iu.viewGroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.iu.model.Group;
import com.iu.model.User;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.iu.utils.ProgressDialog;
import com.iu.utils.Report;
import com.iu.widget.ProgressWheel;
import com.nineoldandroids.view.ViewHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class GroupView extends Fragment implements ObservableScrollViewCallbacks {

    /**
     * Static, so it outlives this fragment. After a successful delete it holds the deleted group's
     * id, set just before navigating back.
     */
    public static String removeId = "";
    /**
     * Filled from the "group" argument in onActivityCreated. Almost every later step dereferences
     * it, so that argument is required.
     */
    Group groupObject = null;
    private static final int INVALID_POINTER = -1;
    private View mImageView;
    private TouchInterceptionFrameLayout mInterceptionLayout;
    private View mOverlayView;
    /**
     * Translation of the interception layout when the current gesture went down. Move events are
     * offset against it before velocity tracking.
     */
    private float mBaseTranslationY;
    private int mActivePointerId = INVALID_POINTER;
    private VelocityTracker mVelocityTracker;
    private OverScroller mScroller;
    /**
     * Highest page index selected so far. It starts at -1 so that the first selection, even of
     * page 0, is recorded.
     */
    private int offSet = -1;
    private int mFlexibleSpaceHeight;
    private int mTabHeight;
    /**
     * True once the current gesture has started moving the layout vertically. After that,
     * horizontal drags are no longer handed to the ViewPager; each up or cancel resets it.
     */
    private boolean mScrolled;
    private int mSlop;
    private int mMaximumVelocity;
    NavigationAdapter mSectionsPagerAdapter;
    public ViewPager mViewPager;
    MainActivity parent, topParent;
    public SmartTabLayout viewPagerTab;
    Button groupPrivacy;
    ProgressWheel joinProgress;
    /**
     * Shared between the button handler and the delete confirmation dialog, so the dialog's Remove
     * button can run the request built earlier.
     */
    JSONClient client;
    ProgressDialog loading;
    User singleton = User.getInstance();
    /**
     * URL of the pending join, leave or delete request. It is set alongside client and only
     * executed when non-empty.
     */
    String Url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps this fragment object, and so groupObject and the adapter,
        // across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.user_view, container, false);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loading = new ProgressDialog(getActivity());
        // getArguments() must be non-null here. The parcelable is read twice: once to test it,
        // once to store it.
        if (getArguments().getParcelable("group") != null) {
            groupObject = getArguments().getParcelable("group");
        }
        topParent = ((MainActivity) getActivity());
        // Starts the detail request before the views are wired. Its listener shows and labels
        // groupPrivacy and then attaches the click handler.
        JSONClient client = new JSONClient(getActivity(), groupDetailListner, "Get", null);
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getGroupDetailURL + groupObject.getId());
        Log.i("group detail url", Config.getGroupDetailURL + groupObject.getId());
        mSectionsPagerAdapter = new NavigationAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) getView().findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        viewPagerTab = (SmartTabLayout) getView().findViewById(R.id.tabs);
        viewPagerTab.setViewPager(mViewPager);
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageSelected(int position) {
                if (position > offSet) {
                    mViewPager.setOffscreenPageLimit(position);
                    offSet = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });
        parent = ((MainActivity) getActivity());
        mImageView = getView().findViewById(R.id.image);
        mOverlayView = getView().findViewById(R.id.overlay);

        mFlexibleSpaceHeight = getResources()
                .getDimensionPixelSize(R.dimen.flexible_space_image_height);
        mTabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        // The pager starts below the flexible header. The tab strip's top margin of flexible
        // height minus tab height puts the tabs on the header's bottom edge.
        getView().findViewById(R.id.pager_wrapper).setPadding(0, mFlexibleSpaceHeight, 0, 0);
        final ViewGroup.LayoutParams margin = viewPagerTab.getLayoutParams();
        ((FrameLayout.LayoutParams) margin).topMargin = mFlexibleSpaceHeight - mTabHeight;


        ViewConfiguration vc = ViewConfiguration.get(getActivity());
        // The slop is the distance a drag must cover before shouldInterceptTouchEvent treats it as
        // horizontal. The maximum velocity caps the fling speed in onUpOrCancelMotionEvent.
        mSlop = vc.getScaledTouchSlop();
        mMaximumVelocity = vc.getScaledMaximumFlingVelocity();
        mInterceptionLayout = (TouchInterceptionFrameLayout) getView().findViewById(R.id.container);
        mInterceptionLayout.setScrollInterceptionListener(mInterceptionListener);
        mScroller = new OverScroller(getActivity());
        // When scrolling up, the TouchInterceptionFrameLayout will be scrolled.
        // To calculate the scroll range, the height of the TouchInterceptionFrameLayout should be
        // determined. So wait for the layout pass, then decide its height and set it.
        ScrollUtils.addOnGlobalLayoutListener(mInterceptionLayout, new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mInterceptionLayout.getLayoutParams();
                // With a screen height of 1800, a flexible height of 240 and a tab height of 48,
                // the margin is 48 + 48 + 30 = 126. The layout height is then 1800 + 240 - 126 =
                // 1914.
                int margin = mTabHeight + mTabHeight + 30;
                lp.height = getScreenHeight() + mFlexibleSpaceHeight - margin;

                mInterceptionLayout.requestLayout();

                // Reapplies the current translation now that sizes are known, so the header image
                // and overlay match the layout's position.
                updateFlexibleSpace();
            }
        });
        final ImageView image = (ImageView) getView().findViewById(R.id.user_thumb);
        ImageView like_image = (ImageView) getView().findViewById(R.id.like_image);
        ImageView dislike_image = (ImageView) getView().findViewById(R.id.dislike_image);
        like_image.setVisibility(View.GONE);
        dislike_image.setVisibility(View.GONE);
        TextView name = (TextView) getView().findViewById(R.id.user_name);
        TextView view = (TextView) getView().findViewById(R.id.user_view);
        TextView like_count = (TextView) getView().findViewById(R.id.like_count);
        TextView dislike_count = (TextView) getView().findViewById(R.id.dislike_count);
        like_count.setVisibility(View.GONE);
        dislike_count.setVisibility(View.GONE);
        Button share_btn = (Button) getView().findViewById(R.id.message);
        groupPrivacy = (Button) getView().findViewById(R.id.subscribe_user);
        // Hidden until the detail reply sets its label, so it cannot be tapped before a click
        // handler exists.
        groupPrivacy.setVisibility(View.GONE);
        // The subscribe-style button in the shared layout is repurposed as a Report button, and
        // the like/dislike widgets are hidden for groups.
        share_btn.setBackgroundColor(Color.parseColor("#FF9801"));
        share_btn.setText("Report");
        joinProgress = (ProgressWheel) getView().findViewById(R.id.subscribe_progress);

        Functions.glideRoundedImageLoader(getActivity(), groupObject.getGroupThumb(), image, 15);
        name.setText(groupObject.getGroupName());
        view.setText(groupObject.getViews() + "views");
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reporting needs a signed-in user; otherwise the login flow is opened instead.
                if (singleton.isUserLogin()) {
                    new Report(getActivity(), groupObject.getId(), "g").SubmitReport();
                } else {
                    Functions.Login(getActivity());
                }
            }
        });


    }

    /**
     * Used when the user is signed out or has not joined. Each of the privacy values "0", "1" and
     * "2" sets the Join Group label. Only "2" also opens the privacy dialog, and any other value
     * leaves the label as it was.
     */
    public void NotJoined() {
        if (groupObject.getGroupPrivacy().equals("0")) {
            groupPrivacy.setText("Join Group");

        } else if (groupObject.getGroupPrivacy().equals("1")) {

            groupPrivacy.setText("Join Group");

        } else if (groupObject.getGroupPrivacy().equals("2")) {
            groupPrivacy.setText("Join Group");

            // A title-less dialog with a transparent window, shifted 500 px up from its default
            // position. Back and outside touches cannot dismiss it, because setCancelable(false)
            // comes after setCanceledOnTouchOutside(true).
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


            dialog.setContentView(R.layout.dialog_privacy);
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

            dialog.setCanceledOnTouchOutside(true);
            wmlp.y = -500;   //y position
            dialog.getWindow().setAttributes(wmlp);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            dialog.setCancelable(false);
            dialog.show();
            ImageView close_privacy = (ImageView) dialog.findViewById(R.id.close_privacy);
            close_privacy.setOnTouchListener(Functions.onImageTouchListener);
            close_privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog also navigates back from this screen.
                    parent.onBackPressed();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Must run after the detail reply has set the label, because the action is chosen by comparing
     * the button's current text with "Join Group", "Delete Group" and "Leave".
     */
    public void groupPrivacyClick() {
        groupPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (singleton.isUserLogin()) {
                    String str = groupPrivacy.getText().toString();
                    if (str.equals("Join Group")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("group_id", groupObject.getId());

                        client = new JSONClient(getActivity(), MultipleRequestListner, "Post", params);
                        Url = Config.joinGroupURL;
                    } else {
                        // Deleting needs confirmation. The request is built now, but only the
                        // dialog's Remove button executes it. The return stops the shared execute
                        // step below from firing at once.
                        if (str.equals("Delete Group")) {
                            Url = Config.deleteGroupURL + groupObject.getId();
                            HashMap<String, String> params = new HashMap<>();

                            client = new JSONClient(getActivity(), MultipleRequestListner, "Delete", params);

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Warning");
                            builder.setMessage("Are you sure you want to remove this group?");
                            builder.setCancelable(false);
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The progress wheel replaces the button while a request runs.
                                    // MultipleRequestListner swaps them back when the reply
                                    // arrives.
                                    joinProgress.setVisibility(View.VISIBLE);
                                    groupPrivacy.setVisibility(View.GONE);
                                    client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url);
                                }
                            });
                            builder.show();
                            return;
                        }
                        if (str.equals("Leave")) {

                            HashMap<String, String> params = new HashMap<>();
                            params.put("group_id", groupObject.getId());

                            client = new JSONClient(getActivity(), MultipleRequestListner, "Post", params);
                            Url = Config.leaveGroupURL;

                        }
                    }
                    // Join and leave fall through to here, each having set Url and client just
                    // above.
                    if (Url.length() > 0) {
                        joinProgress.setVisibility(View.VISIBLE);
                        groupPrivacy.setVisibility(View.GONE);
                        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url);
                    }

                } else {
                    Functions.Login(getActivity());
                }
            }
        });
    }

    GetJSONListener groupDetailListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            try {
                // The button is shown before parsing, so it stays visible even if the reply cannot
                // be parsed.
                groupPrivacy.setVisibility(View.VISIBLE);
                JSONObject jsonObject;

                Log.i("groupDetail Response", "" + jsonFromNet);
                // Reads data[0].group from the reply. optJSONArray and optJSONObject return null
                // for missing keys, so a reply without them throws inside the try and is only
                // printed.
                jsonObject = new JSONObject(jsonFromNet).optJSONArray("data").optJSONObject(0).optJSONObject("group");
                if (singleton.isUserLogin()) {

                    // The group's uploader gets Delete Group, whatever is_joined says. Other
                    // signed-in users get Leave if is_joined is true, or the NotJoined label
                    // otherwise.
                    if (groupObject.getUploader().getUserId().equalsIgnoreCase(singleton.getUserId())) {

                        groupPrivacy.setText("Delete Group");
                        groupPrivacy.setBackgroundColor(Color.RED);


                    } else {
                        if (jsonObject.optBoolean("is_joined")) {

                            groupPrivacy.setText("Leave");
                            groupPrivacy.setBackgroundColor(Color.RED);


                        } else {
                            NotJoined();

                        }
                    }
                } else {
                    NotJoined();
                }
                // Attaches the click handler only here, after a successful parse. If parsing
                // fails, the button is visible but has no handler from this class.
                groupPrivacyClick();
            } catch (Exception e) {
                System.out.println("Exception-->" + e.getMessage());
            }
        }
    };

    /**
     * The UI changes are keyed on the exact server message text, compared case-insensitively. A
     * success with any other message, or a failure, leaves the label unchanged.
     */
    GetJSONListener MultipleRequestListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            // Restores the button and hides the progress wheel first, so a failed parse still
            // leaves the button usable.
            try {
                joinProgress.setVisibility(View.GONE);
                groupPrivacy.setVisibility(View.VISIBLE);


                JSONObject jsonObject;

                Log.i("MultipleRequestListner", "==" + jsonFromNet);
                jsonObject = new JSONObject(jsonFromNet);
                // A non-success status shows the server's msg as a toast and leaves the label
                // alone.
                if (jsonObject.optString("status").equalsIgnoreCase("success")) {

                    if (jsonObject.optString("msg").equalsIgnoreCase("You have successfully joined group")) {
                        Functions.Toast(getActivity(), "You have successfully joined this group.");
                        groupPrivacy.setText("Leave");
                        groupPrivacy.setBackgroundColor(Color.RED);

                    } else if (jsonObject.optString("msg").equalsIgnoreCase("left group successfully")) {
                        Functions.Toast(getActivity(), "You have successfully left this group.");

                        groupPrivacy.setText("Join Group");
                        groupPrivacy.setBackgroundColor(Color.parseColor("#4CB050"));
                    } else if (jsonObject.optString("msg").equalsIgnoreCase("group deleted successfully")) {
                        Functions.Toast(getActivity(), "You have successfully delete this group.");
                        // Records the deleted id in the static field and leaves this screen.
                        removeId = groupObject.getId();
                        topParent.onBackPressed();
                    } else if (jsonObject.optString("msg").equalsIgnoreCase("Your request to join group has been sent successfully")) {
                        Functions.Toast(getActivity(), jsonObject.optString("msg"));

                        groupPrivacy.setText("Leave");
                        groupPrivacy.setBackgroundColor(Color.RED);

                    }
                } else {
                    Functions.Toast(getActivity(), jsonObject.optString("msg"));
                }

            } catch (Exception e) {
                System.out.println("MultipleRequestListner" + e.getMessage());

            }
        }
    };

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }


    private TouchInterceptionFrameLayout.TouchInterceptionListener mInterceptionListener =
            new TouchInterceptionFrameLayout.TouchInterceptionListener() {

                @Override
                public boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY) {
                    // A drag counts as horizontal only before vertical scrolling has begun. It
                    // must exceed the slop in X and be wider than tall.
                    if (!mScrolled && mSlop < Math.abs(diffX) && Math.abs(diffY) < Math.abs(diffX)) {
                        // Horizontal scroll is maybe handled by ViewPager
                        return false;
                    }

                    Scrollable scrollable = getCurrentScrollable();

                    // No scrollable page yet, because the current page is not created or has no
                    // view: nothing is intercepted and the flag is cleared.
                    if (scrollable == null) {
                        mScrolled = false;
                        return false;
                    }

                    // If interceptionLayout can move, it should intercept.
                    // And once it begins to move, horizontal scroll shouldn't work any longer.
                    int flexibleSpace = mFlexibleSpaceHeight - mTabHeight;
                    int translationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
                    boolean scrollingUp = 0 < diffY;
                    boolean scrollingDown = diffY < 0;
                    // Positive diffY moves the layout down; this is intercepted only while the
                    // layout is above its resting position of 0. Negative diffY moves it up; this
                    // is intercepted only until the translation reaches -flexibleSpace. With
                    // flexibleSpace 192, translation -192 lets upward drags pass to the page and
                    // -100 captures them.
                    if (scrollingUp) {
                        if (translationY < 0) {
                            mScrolled = true;
                            return true;
                        }
                    } else if (scrollingDown) {
                        if (-flexibleSpace < translationY) {
                            mScrolled = true;
                            return true;
                        }
                    }
                    mScrolled = false;
                    return false;
                }

                @Override
                public void onDownMotionEvent(MotionEvent ev) {
                    // Stop any running fling and start tracking velocity from here.
                    mActivePointerId = ev.getPointerId(0);
                    // Stopping the scroller ends any updateLayout loop still animating a previous
                    // fling, since computeScrollOffset then returns false.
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
                    // Clamps the new translation to [-flexibleSpace, 0]. With flexibleSpace 192, a
                    // current value of -180 and a diffY of -30, the result is -192, not -210.
                    float translationY = ScrollUtils.getFloat(
                            ViewHelper.getTranslationY(mInterceptionLayout) + diffY,
                            -flexibleSpace,
                            0
                    );


                    // Works on a history-free copy shifted by how far the layout has moved since
                    // the down event, so the tracker sees the drag including the layout's own
                    // movement. The copy is recycled after use to return it to MotionEvent's pool.
                    MotionEvent e = MotionEvent.obtainNoHistory(ev);
                    e.offsetLocation(0, translationY - mBaseTranslationY);
                    mVelocityTracker.addMovement(e);
                    e.recycle();
                    updateFlexibleSpace(translationY);
                }

                @Override


                public void onUpOrCancelMotionEvent(MotionEvent ev) {
                    // Resets the flag so the next gesture can again be handed to the ViewPager.
                    mScrolled = false;

                    if (mVelocityTracker != null) {
                        // Units of 1000 give pixels per second, capped at the scaled maximum fling
                        // velocity.
                        mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        int velocityY = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                        mActivePointerId = INVALID_POINTER;
                        mScroller.forceFinished(true);
                        int translationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
                        int minY = -(mFlexibleSpaceHeight - mTabHeight);
                        int maxY = 0;

                        // Flings vertically from the current translation with bounds [-(flexible -
                        // tab), 0], so the scroller never targets a position outside the header's
                        // range.
                        mScroller.fling(0, translationY, 0, velocityY, 0, 0, minY, maxY);
                    }
                    // Posting lets the fling start before the first updateLayout reads it.
                    // updateLayout then keeps reposting itself.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            updateLayout();
                        }
                    });

                }
            };

    /**
     * Drives a fling one step per posted message. While the scroller is still running, it applies
     * the current position and posts itself again. It stops once computeScrollOffset reports the
     * fling finished.
     */
    private void updateLayout() {
        boolean needsUpdate = false;
        float translationY = 0;
        if (mScroller.computeScrollOffset()) {
            // This scrolling is from fling gesture
            translationY = mScroller.getCurrY();
            // Here maxY holds the lower bound and minY the upper bound, 0. With a flexible height
            // of 240 and a tab height of 48, a scroller value of -200 is clamped to -192.
            float maxY = -(mFlexibleSpaceHeight - mTabHeight);
            float minY = 0;


            if (maxY <= translationY && translationY <= minY) {
                needsUpdate = true;
            } else if (translationY < maxY) {
                translationY = maxY;
                needsUpdate = true;
            } else if (minY < translationY) {
                translationY = minY;
                needsUpdate = true;
            }
        }
        if (needsUpdate) {
            updateFlexibleSpace(translationY);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }
    }

    /**
     * Finds the view with id scroll inside the current page. Returns null while the adapter has no
     * fragment for that position or its view is not yet created.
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

    private void updateFlexibleSpace() {
        updateFlexibleSpace(ViewHelper.getTranslationY(mInterceptionLayout));
    }

    /**
     * Moves the layout, then moves the header image at half the speed for parallax. The image is
     * clamped so it never rises more than overlay height minus action bar height. The overlay
     * alpha grows from 0 to 1 as the layout rises through the flexible height less the action bar.
     * With translation -96, flexible height 240 and action bar 56, the image moves to -48 and the
     * alpha is 96 / 184, about 0.52.
     */
    private void updateFlexibleSpace(float translationY) {
        ViewHelper.setTranslationY(mInterceptionLayout, translationY);

        int minOverlayTransitionY = getActionBarSize() - mOverlayView.getHeight();
        ViewHelper.setTranslationY(mImageView, ScrollUtils.getFloat(-translationY / 2, minOverlayTransitionY, 0));


        // Change alpha of overlay
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat(-translationY / (mFlexibleSpaceHeight - getActionBarSize()), 0, 1));


    }

    /**
     * getItemAt returns the adapter's cached fragment for the visible position, which may be null
     * before it is created.
     */
    private Fragment getCurrentFragment() {
        return mSectionsPagerAdapter.getItemAt(mViewPager.getCurrentItem());
    }

    /**
     * Resolves the theme's actionBarSize attribute in pixels. Returns 0 when detached from an
     * activity, and -1 if the attribute is not resolved. The TypedArray is recycled as its
     * contract requires.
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
     * Uses the height of the activity's content view, which is known only after layout. That is
     * why the caller runs inside a global-layout listener. Returns 0 when detached.
     */
    protected int getScreenHeight() {
        Activity activity = getActivity();
        if (activity == null) {
            return 0;
        }
        return activity.findViewById(android.R.id.content).getHeight();
    }

    /**
     * The cache keeps the created page fragments so getCurrentFragment can reach the visible one.
     * TITLES sets the page count, which must match the cases in createItem.
     */
    private class NavigationAdapter extends CacheFragmentStatePagerAdapter {
        private final String[] TITLES = {"Videos", "Members", "Topics"};

        public NavigationAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected Fragment createItem(int position) {


            // Each page gets its own Bundle, holding the same group under the "group" key.
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    GroupVideos gv = new GroupVideos();
                    args.putParcelable("group", groupObject);
                    gv.setArguments(args);
                    return gv;
                case 1:


                    GroupMembers gm = new GroupMembers();
                    args.putParcelable("group", groupObject);
                    gm.setArguments(args);
                    return gm;

                case 2:
                    GroupTopics gt = new GroupTopics();
                    args.putParcelable("group", groupObject);
                    gt.setArguments(args);
                    return gt;

                // Positions outside 0 to 2 are not reachable while getCount returns 3.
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
}
