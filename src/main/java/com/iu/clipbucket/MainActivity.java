/*
 * Drives the main screen: a toolbar with search, an animated side menu built from the
 * AppConfiguration sections and the login state, a content frame whose fragments
 * NavigationFragments swaps by action code, and a DraggableView panel that plays a chosen Video
 * above them. VideoLoad picks a stream URL or an embed source and builds an ExoPlayer through
 * initializePlayer. WatchVideoDetail fills the related list with a details header and a comments
 * footer through asynchronous JSONClient callbacks kept in fields, and these handlers share
 * watchVideo, currentVideoUrl and isPlaying. The player is rebuilt and released around
 * onStart/onStop above SDK 23 and around onResume/onPause otherwise, and the resume point survives
 * recreation through the saved-state bundle.
 */
package com.iu.clipbucket;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.github.selvolia.DraggableListener;
import com.github.selvolia.DraggableView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.iu.DownloadVideos.DownloadTracker;
import com.iu.DownloadVideos.VideoDownloadService;
import com.iu.adapter.TopicDetailAdapter;
import com.iu.adapter.VideoAdapter;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.jsonListener.ResponseListener;
import com.iu.jsonListener.VolleyClient;
import com.iu.model.AppConfiguration;
import com.iu.model.Collection;
import com.iu.model.Comment;
import com.iu.model.Group;
import com.iu.model.Photo;
import com.iu.model.Playlist;
import com.iu.model.SettingsModel;
import com.iu.model.Topic;
import com.iu.model.User;
import com.iu.model.Video;
import com.iu.search.GeneralSearch;
import com.iu.sidemenuFragments.General;
import com.iu.sidemenuFragments.HomeFragment;
import com.iu.sidemenuFragments.PlaylistView;
import com.iu.sidemenuFragments.PlaylistsToShow;
import com.iu.sidemenuFragments.Settings;
import com.iu.sidemenuFragments.UploadPhotoForm;
import com.iu.sidemenuFragments.UploadVideoForm;
import com.iu.utils.Config;
import com.iu.utils.Donation;
import com.iu.utils.Functions;
import com.iu.utils.ProgressDialog;
import com.iu.utils.Report;
import com.iu.utils.SecurePreferences;
import com.iu.videoUploading.UploadService;
import com.iu.viewChannel.UserView;
import com.iu.viewCollection.CollectionView;
import com.iu.viewGroup.GroupView;
import com.iu.viewGroup.TopicView;
import com.iu.viewPhoto.PhotoView;
import com.iu.widget.ExpandablePanel;
import com.iu.widget.FontTextView;
import com.iu.widget.ProgressWheel;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.quentindommerc.superlistview.SuperListview;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yalantis.com.sidemenu.interfaces.Resourceble;
import yalantis.com.sidemenu.interfaces.ScreenShotable;
import yalantis.com.sidemenu.model.SlideMenuItem;
import yalantis.com.sidemenu.util.ViewAnimator;

/**
 * Implements the side-menu animator callbacks (onSwitch, disableHomeButton, enableHomeButton,
 * addViewToContainer), the surface callback used once to hide the player panel at start, the
 * player UI interfaces handed to playerView in onCreate and initializePlayer, and the download
 * tracker listener that keeps the header's download icon and the stored download records in step
 * with the tracker.
 */
public class MainActivity extends BaseActivity implements ViewAnimator.ViewAnimatorListener,
        SurfaceHolder.Callback,
        PlaybackPreparer, PlayerControlView.VisibilityListener, DownloadTracker.Listener {

    /**
     * Within this class it is set true only by NavigationFragments action 2 when the title is the
     * own-profile title, and it is reset to false at the start of every NavigationFragments call.
     * The logout callback navigates home only while it is true, so a logout returns to home only
     * when the last navigation opened the user's own profile.
     */
    public static boolean isResetRequired;
    public ActionBar actionBar;
    /**
     * In this class it is set true when the upload-photo form (action 10) or the settings item is
     * opened, and the back-stack listener clears it once the stack is empty. While it is true,
     * onBackPressed and the toolbar's up button pop the back stack through BackPressed instead of
     * asking to exit the app.
     */
    public boolean back = false;
    /**
     * Guards the first-run setup in surfaceCreated. The surface can be created again after it is
     * hidden and shown, and without this flag each new surface would close the panel and attach a
     * second drag listener.
     */
    public boolean surfaceInitialize = false;
    public AppConfiguration appConfiguration = AppConfiguration.getSingleton();
    public SurfaceView videoSurface;
    public ProgressWheel videoProgress, subscribeProgress, commentsProgress;
    CharSequence[] items = null;
    public ImageView closeVideo, minimize;
    /**
     * isPlaying is set by VideoLoad and cleared when the panel is closed to the right, or to the
     * left after a video has been shown. It decides whether navigation minimises the panel,
     * whether rotation resizes the player, how the back button behaves, and whether onStart and
     * onResume rebuild the player from playerUris.
     */
    public boolean isPlaying, isPaused;
    public FragmentManager slideFragmentManager;
    private ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public Menu mOptionsMenu;
    SurfaceHolder surfaceHolder;
    DraggableView draggableView;
    Context context;
    /**
     * Restored from the saved bundle or built with defaults in onCreate, then applied to each new
     * DefaultTrackSelector in initializePlayer. Before the state is saved it is refreshed from the
     * live selector, so a resolution the user picked in the track dialog carries over to a
     * recreated activity.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    Video watchVideo;
    ImageView download_iv;
    TextView addComment_tv, videoLikes, videoDislikes;
    ImageView videoLike_iv, videoDislike_iv, showComments_iv;
    ExpandableListView commentsListView;
    TopicDetailAdapter commentsListAdapter;
    /**
     * The adapter built in WatchVideoDetail holds these exact instances, so CommentListner clears
     * and refills them in place. Assigning new collections there would leave the adapter showing
     * stale data.
     */
    ArrayList<Comment> commentsList;
    Map<Comment, List<Comment>> childCollection;
    private ViewAnimator viewAnimator;
    /**
     * Side-menu entries passed to ViewAnimator in onCreate. Index 0 is the login or profile entry,
     * which loggedIn and Logout swap by position. After login the list ends with the optional
     * upload entry and then logout, and Logout relies on that order when it trims the tail.
     */
    private List<SlideMenuItem> list = new ArrayList<SlideMenuItem>();
    RelativeLayout playerTop;
    private ImageView mFullscreenButton;
    private LinearLayout linearLayout;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Together with the next two fields this is the resume point for the next prepare. A
     * startWindow equal to INDEX_UNSET means no seek and a reset to the beginning. The values are
     * restored in onCreate, written in onSaveInstanceState, updated on player errors and cleared
     * by clearStartPosition.
     */
    private boolean startAutoPlay;
    private int startWindow;
    private long startPosition;
    private DataSource.Factory mediaDataSourceFactory;
    private DefaultTrackSelector trackSelector;
    /**
     * Reset to null for every new player, so the first onTracksChanged always checks codec
     * support. Later calls repeat the check only when a different track group array arrives.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    private MediaSource mediaSource;
    /**
     * URIs of the video last given to the player. onStart and onResume rebuild the player from
     * them when isPlaying is true. VideoLoad sets them to null first, so a premium-blocked or
     * embedded video leaves nothing to rebuild.
     */
    private Uri[] playerUris;
    private DownloadTracker downloadTracker;
    LinearLayout optionsLayout;
    /**
     * Shared click handler for the player overlay buttons that VideoLoad wires up, and for the
     * fullscreen button set in onCreate. Each case acts on watchVideo or on the player, so it
     * assumes a video has already been loaded.
     */
    private View.OnClickListener onControllersClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.close_video:
                    EnableAfterMoreClick();
                    // The panel is closed to the right before the player is released.
                    // releasePlayer checks for null, so the drag listener's own release on close
                    // does no harm if it runs first.
                    draggableView.closeToRight();
                    releasePlayer();

                    break;

                case R.id.share:
                    // Shares the link of watchVideo, which WatchVideoDetail sets, not of
                    // currentVideo.
                    Functions.shareUrl(MainActivity.this, watchVideo.getVideoLink());

                    break;

                case R.id.addOptions_iv:
                    showPopup(v);
                    break;

                case R.id.fullscreen:
                    Functions.ForceFullyFullScreen(MainActivity.this);

                    break;
                case R.id.minimize:
                    draggableView.minimize();
                    break;
                case R.id.resolution_image:
                    videoResolution();
                    break;
                case R.id.report_image:
                    optionsLayout.setVisibility(View.GONE);
                    // Reporting needs a logged-in user; otherwise the login flow opens. The
                    // options panel is hidden in both cases.
                    if (singleton.isUserLogin())
                        new Report(MainActivity.this, watchVideo.getId(), "v").SubmitReport();
                    else
                        Functions.Login(MainActivity.this);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Index of the resolution VideoLoad chose: 0 for the first version-2 entry, size minus 1 when
     * HD is preferred, and 0 for version-1 videos.
     */
    int checkeditem;
    int deviceWidth, deviceHeight, y;
    Button subscribeUser;
    TextView error;
    ProgressDialog loading;
    /**
     * Stream URL chosen by WatchVideoDetail. It keys the download tracker lookups and the JSON
     * records under Config.downloadPref, and its scheme alone decides
     * getDownloadUnsupportedStringId.
     */
    String currentVideoUrl;
    SettingsModel settingsModelSingleton = SettingsModel.getInstance();
    SecurePreferences pref;
    /**
     * Receives the upload form fields and stores them under "Form" in the secure preferences.
     * Calling showUploadDialog again then finds "Form" filled and goes straight to the dialog that
     * matches the enabled sections, instead of fetching again.
     */
    GetJSONListener uploderListen = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {

            loading.dismiss();
            Log.i("uploderListen", "" + jsonFromNet);
            pref.put("Form", jsonFromNet);

            // Only a non-empty reply re-enters showUploadDialog. An empty reply would leave "Form"
            // empty, and showUploadDialog would fetch again in an endless loop.
            if (!jsonFromNet.isEmpty() && !jsonFromNet.equals("")) {
                showUploadDialog();
            }

        }

    };
    SuperListview relatedList;
    ArrayList<Video> relatedVideosList = new ArrayList<Video>();
    /**
     * WatchVideoDetail sets this to false before its first comments request. The first
     * CommentListner reply only fills the data and sets it to true, so the list stays collapsed.
     * Later replies, such as the reload after adding a comment, call ListPopulate and expand the
     * list.
     */
    boolean enableCommentsList;
    /**
     * Set by VideoLoad. The download click reads its title and passes it to
     * getDownloadUnsupportedStringId, while most other header actions read watchVideo.
     */
    Video currentVideo;
    int bufferProgress = 0;
    FrameLayout videoLayout;
    /**
     * Shared by the subscription status check and by the subscribe/unsubscribe click, because both
     * replies are shown the same way: the button label and colour. The button was hidden behind a
     * progress wheel during the request and is restored here first.
     */
    GetJSONListener SubcribedListner = new GetJSONListener() {

        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("SubcribedListner", "" + jsonFromNet);
            subscribeUser.setVisibility(View.VISIBLE);
            subscribeProgress.setVisibility(View.GONE);

            try {
                loading.dismiss();

                JSONObject obj = new JSONObject(jsonFromNet);
                // Only a success status changes the label. The two listed messages mean the user
                // is subscribed; any other success message means not subscribed. The label set
                // here is what the click handler later compares to choose between the subscribe
                // and unsubscribe URLs.
                if (obj.optString("status").equalsIgnoreCase("success")) {
                    if (obj.optString("msg").equalsIgnoreCase("user is subscribed")
                            || obj.optString("msg").equalsIgnoreCase("subscribed successfully")) {
                        // One build flavor words the button as follow/unfollow and the rest as
                        // subscribe/unsubscribe. The click handler accepts either wording for the
                        // not-subscribed state.
                        if(BuildConfig.FLAVOR.equals("towbabel")){
                            subscribeUser.setText(getString(R.string.unfollow));
                        }else{
                            subscribeUser.setText(getString(R.string.unsubscribe));
                        }
                        subscribeUser.setBackgroundColor(Color.GRAY);
                    } else {
                        if(BuildConfig.FLAVOR.equals("towbabel")){
                            subscribeUser.setText(getString(R.string.follow));
                        }else{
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
     * Handles replies to AddComment and to comment reports. On success it reloads page 1 of the
     * comments, so a new comment shows up. Either way it shows the server message and dismisses
     * the loading dialog that the caller opened.
     */
    GetJSONListener addItemsListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            try {
                Log.i("addItemsListner", "" + jsonFromNet);
                JSONObject mainObj = new JSONObject(jsonFromNet);
                if (mainObj.optString("status").equalsIgnoreCase("success")) {
                    // Reloads through CommentListner. Because enableCommentsList is true by then,
                    // that reply calls ListPopulate and the comments list expands.
                    ApiRequest("1");
                }
                Toast.makeText(MainActivity.this, mainObj.optString("msg"), Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                System.out.println("addItemsListner Exception: " + e.getMessage());
            }
            loading.dismiss();

        }

    };
    FontTextView noComments;
    View headerReference = null;

    View footerReference = null;
    /**
     * Rebuilds the comment groups and their replies from one page of results. The success test
     * reads the "msg" field, not "status". The collections are cleared before parsing, so a failed
     * or empty reply leaves an empty list.
     */
    GetJSONListener CommentListner = new GetJSONListener() {

        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            try {
                commentsProgress.setVisibility(View.GONE);
                commentsList.clear();
                childCollection.clear();
                Log.i("Comment Listener", "" + jsonFromNet);

                JSONObject mainObj = new JSONObject(jsonFromNet);
                if (mainObj.optString("msg").equalsIgnoreCase("success")) {

                    JSONArray data = mainObj.optJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.optJSONObject(i);
                        Comment comment = new Comment().InitWithJsonObject(obj);

                        commentsList.add(comment);
                        // Each top-level Comment maps to its own replies. The map is a
                        // LinkedHashMap, so child lists keep the server order.
                        childCollection.put(comment, comment.getCommentlist());
                    }
                    // See enableCommentsList: the first reply after a video loads only arms the
                    // flag; later replies also redraw and expand the list.
                    if (enableCommentsList) {
                        ListPopulate();
                    } else {
                        enableCommentsList = true;
                    }
                    if (commentsList.size() > 0) {
                        noComments.setVisibility(View.GONE);
                        showComments_iv.setEnabled(true);
                    }

                } else {

                    // Both collections were cleared above, so any reply without a success message
                    // ends up here with the empty-comments text shown.
                    if (commentsList.size() == 0) {
                        commentsList.clear();
                        childCollection.clear();
                        noComments.setVisibility(View.VISIBLE);

                    }
                }

            } catch (Exception e) {
                System.out.println("Topic Exception : " + e.getMessage());
            }

        }
    };
    /**
     * The shared user object. onActivityResult refetches it after the login screen returns, Logout
     * clears its user id, and the header actions test isUserLogin on it.
     */
    User singleton = User.getInstance();

    /**
     * Created when the donation button in the header is clicked, then used by onActivityResult to
     * send the outcome of REQUEST_CODE_PAYMENT.
     */
    Donation donationObject;

    /**
     * Switches the toolbar between two modes. With an empty back stack it shows the drawer
     * indicator, unlocks the drawer and clears back. With one or more entries it locks the drawer
     * closed and shows the up arrow. For example, opening a search (added to the stack) gives a
     * count of 1 and the up arrow; popping it gives 0 and the drawer again.
     */
    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {
                public void onBackStackChanged() {
                    Functions.hideKeyboard(MainActivity.this);

                    if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        actionBar.setDisplayHomeAsUpEnabled(false);
                        drawerToggle.setDrawerIndicatorEnabled(true);
                        actionBar.show();
                        actionBar.setTitle("");
                        back = false;

                    } else {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        // Clearing this makes ViewChannel go through NavigationFragments and build
                        // a fresh profile fragment instead of reusing one.
                        viewChannelFragment = null;
                        drawerToggle.setDrawerIndicatorEnabled(false);
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    }
                }

            };
    /**
     * Runs after the server logout request. It navigates home only when isResetRequired shows the
     * own profile was the last screen opened.
     */
    GetJSONListener logout = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("logout", "" + jsonFromNet);
            if (isResetRequired) {
                NavigationFragments(0, getString(R.string.title_home), null, false);
            }
        }
    };
    /**
     * Loads the settings pages through Volley. The shared page list is cleared before each entry
     * is parsed through SettingsModel.initWithJsonObject. A null reply shows the network-problem
     * message, and a parse failure toasts the exception text.
     */
    ResponseListener getPagesListener = new ResponseListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            if (jsonFromNet != null) {
                try {
                    Log.i("pages", "--" + jsonFromNet);
                    JSONObject mainObj = new JSONObject(jsonFromNet);
                    if (mainObj.optString("status").equals("success")) {
                        JSONArray data = mainObj.optJSONArray("data");
                        settingsModelSingleton.clearPages();
                        for (int i = 0; i < data.length(); i++) {
                            new SettingsModel().initWithJsonObject(data.getJSONObject(i));
                        }
                    }
                } catch (Exception e) {
                    Functions.Toast(getApplicationContext(), e.getLocalizedMessage());
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.message_network_problem),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onRemoteCallError(VolleyError volleyError) {
            // A Volley timeout gets its own retry message; other errors show the error's message
            // text.
            if (volleyError instanceof TimeoutError) {
                Toast.makeText(getApplicationContext(), "Request time out. Please try again", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Appends each parsed related video to relatedVideosList, which WatchVideoDetail clears before
     * sending the request, and sets a new adapter on every reply. The click handler maps list
     * positions past the header back to list indexes.
     */
    GetJSONListener VideosListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("related", "" + jsonFromNet);
            try {
                JSONObject mainObj = new JSONObject(jsonFromNet);
                if (mainObj.optString("msg").equalsIgnoreCase("success")) {
                    JSONArray data = mainObj.optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        Video video = new Video().initWithJsonObject(data.optJSONObject(i));
                        relatedVideosList.add(video);
                    }
                    VideoAdapter adapter = new VideoAdapter(relatedVideosList, MainActivity.this);
                    relatedList.setAdapter(adapter);
                    relatedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position 0 is taken by the list header
                            Video video = relatedVideosList.get(position - 1);
                            // Videos whose duration text is zero or one character long are ignored
                            // on click, with no message.
                            if (video.getDuration().length() > 1) {
                                if (video.isEmbeddedVideo()) {
                                    VideoLoad(video);
                                } else if (video.CanPlay()) {
                                    WatchVideoDetail(video);
                                    VideoLoad(video);
                                } else {
                                    Toast.makeText(MainActivity.this, getString(R.string.unable_to_play_video),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    Photo uploadPhoto;
    Video uploadVideo;
    Settings settingsDialog;
    /**
     * One static meter feeds both the data source factory and AdaptiveTrackSelection, so adaptive
     * switching uses the same bandwidth estimate that downloads report.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * onCreate installs it as the process-wide cookie handler only when none is set yet. It
     * accepts cookies only from the server that set them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    /**
     * Request code sent by showUploadDialog and matched in onRequestPermissionsResult, which calls
     * showUploadDialog again once the permission is granted.
     */
    private static final int REQUEST_WRITE_STORAGE_PERMISSION = 11;
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    private static final String KEY_AUTO_PLAY = "auto_play";

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Result code matched in onActivityResult to read the payment confirmation and report it
     * through donationObject.
     */
    public static final int REQUEST_CODE_PAYMENT = 2;
    /**
     * Cached section fragments. NavigationFragments creates each one on first use and reuses the
     * same instance afterwards, so switching sections keeps a fragment's arguments and state.
     * viewChannelFragment is the exception; the back-stack listener and action 2 clear it.
     */
    Fragment homeFragment, videoFragment, channelFragment, viewChannelFragment,
            groupFragment, collectionFragment, phototFragment, popularVideosFragment,
            trendingVideos, recentSofaVideos, categoriesSofaVideos;

    /**
     * The setup order matters: the data source factory and player view come before any VideoLoad,
     * setActionBar creates drawerToggle before it is used, createMenuList fills list before
     * ViewAnimator takes it, and the back-stack listener is attached before the first navigation
     * to home.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        pref = Functions.getPreferences(getApplicationContext());
        setContentView(R.layout.activity_main);

        playerTop = findViewById(R.id.player_top_option);

        // Built once per activity and reused by every media source from buildMediaSource, with the
        // shared bandwidth meter attached.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.requestFocus();
        // A recreated activity gets back its resolution choice and playback point. A fresh start
        // uses default track parameters and no start position, with auto-play on.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
            startAutoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY);
            startWindow = savedInstanceState.getInt(KEY_WINDOW);
            startPosition = savedInstanceState.getLong(KEY_POSITION);
        } else {
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
            clearStartPosition();
        }
        // The tracker comes from the application object, so it is shared with the download
        // service, which is started here with ACTION_INIT.
        downloadTracker = ((ApplicationSingelton) getApplication()).getDownloadTracker();
        startService(new Intent(this, VideoDownloadService.class)
                .setAction(DownloadService.ACTION_INIT));

        loading = new ProgressDialog(MainActivity.this);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

        linearLayout = (LinearLayout) findViewById(R.id.left_drawer);

        // A tap on the drawer container itself, outside the animated items, closes the drawer.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
            }
        });
        uploadVideo = new Video();
        uploadPhoto = new Photo();

        setActionBar();
        createMenuList();
        viewAnimator = new ViewAnimator<>(this, list, drawerLayout, this);
        slideFragmentManager = getSupportFragmentManager();
        slideFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener);

        // Home is shown without a back-stack entry, so back on home reaches the exit dialog
        // instead of an empty frame.
        NavigationFragments(0, getString(R.string.title_home), null, false);

        // This listener fires from the toolbar's navigation button when the drawer indicator is
        // off, meaning the up arrow is showing; it pops only when back is set.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (back) {
                    BackPressed();
                }
            }
        });
        videoLayout = findViewById(R.id.video_panel);
        // The first value passed is true for the width and false for the height. The width feeds
        // the player's portrait height, width / 1.6.
        deviceWidth = Functions.getDeviceWidthOrHeight(true, this);
        deviceHeight = Functions.getDeviceWidthOrHeight(false, this);
        error = (TextView) findViewById(R.id.error);

        draggableView = (DraggableView) findViewById(R.id.draggable_view);
        videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
        surfaceHolder = videoSurface.getHolder();
        // The callback's first surfaceCreated hides the panel and hooks the drag listener, so the
        // panel does not show before a video is chosen.
        surfaceHolder.addCallback(this);

        videoProgress = (ProgressWheel) findViewById(R.id.buffer_progress);

        mFullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        mFullscreenButton.setOnTouchListener(Functions.onImageTouchListener);
        mFullscreenButton.setImageResource(R.drawable.fullscreen);
        mFullscreenButton.setOnClickListener(onControllersClickListener);
        // A user who is already logged in gets the profile, upload and logout menu entries. Any
        // upload left pending in preferences ("VideoObject" or "PhotoObject") is resumed by
        // starting its upload service.
        if (singleton.isUserLogin()) {
            loggedIn();

            String videoObject = pref.getString("VideoObject");
            if (videoObject != null && videoObject.length() > 0) {
                startService(new Intent(getApplicationContext(), UploadService.class));
            }
            try {
                // Photo Uploading
                String photoObject = pref.getString("PhotoObject");
                if (photoObject != null && photoObject.length() > 0) {
                    startService(new Intent(getApplicationContext(),
                            com.iu.photoUploading.UploadService.class));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * While a video is playing, the panel is minimised first and then the back stack, the panel
     * state, or the default action is handled in that order. With no video playing, back pops the
     * stack when back is set and otherwise asks whether to exit.
     */
    @Override
    public void onBackPressed() {
        if (isPlaying) {
            draggableView.minimize();
            if (back) {
                BackPressed();
            } else if (draggableView.isMaximized()) {
                closeVideoOnback();
            } else if (draggableView.isMinimized()) {
                EnableAfterMoreClick();
                draggableView.closeToRight();
            } else {
                super.onBackPressed();
            }
        } else if (back) {
            BackPressed();
        } else {
            onCloseApp();
        }
    }

    /**
     * Confirm-exit dialog that cannot be cancelled. Yes runs BackPressed, the default behaviour,
     * which skips this class's onBackPressed and so does not show the dialog again; No only closes
     * the dialog.
     */
    public void onCloseApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.confirm_exit));

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BackPressed();
            }

        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        builder.create().show();
    }

    /**
     * Calls the superclass directly so the overridden onBackPressed and its dialog are bypassed.
     */
    private void BackPressed() {
        super.onBackPressed();
    }

    /**
     * In landscape it forces portrait, waits 500 ms on a worker thread, then minimises on the UI
     * thread, so the panel shrinks after the rotation instead of during it. In portrait it
     * minimises at once. In both cases sensor-driven orientation returns after 4000 ms, so the
     * forced portrait does not stay.
     */
    public void closeVideoOnback() {
        if (getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90
                || getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            draggableView.minimize();
                        }
                    });
                }
            }).start();


        } else {
            draggableView.minimize();
        }

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            }
        }, 4000);

    }

    private void createMenuListForFunnySofa() {

        SlideMenuItem menuItem = new SlideMenuItem(getString(R.string.title_login), R.drawable.user,
                "");
        list.add(menuItem);

        SlideMenuItem menuItem1 = new SlideMenuItem(getString(R.string.title_home), R.drawable.home, "");
        list.add(menuItem1);
        if (appConfiguration.hasVideoSection()) {
            SlideMenuItem menuItem2 = new SlideMenuItem("Popular", R.drawable.videos, "");
            list.add(menuItem2);

            SlideMenuItem menuItem10 = new SlideMenuItem("Trending", R.drawable.videos, "");
            list.add(menuItem10);
            SlideMenuItem menuItem11 = new SlideMenuItem("Recent", R.drawable.videos, "");
            list.add(menuItem11);
            SlideMenuItem menuItem12 = new SlideMenuItem("Categories", R.drawable.videos, "");
            list.add(menuItem12);
        }

        if (appConfiguration.hasChannelSection()) {
            SlideMenuItem menuItemSofas = new SlideMenuItem("Sofas", R.drawable.channels, "");
            list.add(menuItemSofas);
        }

        SlideMenuItem menuItem11 = new SlideMenuItem(getString(R.string.title_settings), R.drawable.settings, "");
        list.add(menuItem11);
    }

    /**
     * Builds the logged-out menu: login at index 0, home, one entry per section that
     * AppConfiguration enables, and settings last. loggedIn and Logout later edit this list by
     * position, so the login entry must stay first.
     */
    private void createMenuList() {

        SlideMenuItem menuItem = new SlideMenuItem(getString(R.string.title_login), R.drawable.user,
                "");
        list.add(menuItem);

        SlideMenuItem menuItem1;
        // One build flavor uses its own home, videos and channels icons; the titles are the same.
        if (BuildConfig.FLAVOR.equals("stagebow")) {
            menuItem1 = new SlideMenuItem(getString(R.string.title_home), R.drawable.home_stage, "");
        } else {
            menuItem1 = new SlideMenuItem(getString(R.string.title_home), R.drawable.home, "");
        }

        list.add(menuItem1);
        if (appConfiguration.hasVideoSection()) {

            String title = getString(R.string.title_videos);

            if (BuildConfig.FLAVOR.equals("stagebow")) {
                menuItem1 = new SlideMenuItem(title,
                        R.drawable.videos_icon, "");
            } else {
                menuItem1 = new SlideMenuItem(title,
                        R.drawable.videos, "");
            }

            list.add(menuItem1);
        }
        if (appConfiguration.hasChannelSection()) {

            if (BuildConfig.FLAVOR.equals("stagebow")) {
                menuItem1 = new SlideMenuItem(getString(R.string.title_channels), R.drawable.channels_stage, "");
            } else {
                menuItem1 = new SlideMenuItem(getString(R.string.title_channels), R.drawable.channels, "");
            }
            list.add(menuItem1);
        }
        if (appConfiguration.hasPhotoSection()) {

            menuItem1 = new SlideMenuItem(getString(R.string.title_photos), R.drawable.images, "");
            list.add(menuItem1);
        }

        if (appConfiguration.hasGroupSection()) {

            menuItem1 = new SlideMenuItem(getString(R.string.title_groups), R.drawable.groups, "");
            list.add(menuItem1);
        }
        if (appConfiguration.hasCollectionSection()) {
            String title = getString(R.string.title_collections);
            menuItem1 = new SlideMenuItem(title, R.drawable.collections, "");
            list.add(menuItem1);
        }

        SlideMenuItem menuItem11 = new SlideMenuItem(getString(R.string.title_settings), R.drawable.settings, "");
        list.add(menuItem11);
    }

    /**
     * Installs the toolbar as the action bar and creates drawerToggle, which onPostCreate,
     * onConfigurationChanged, the back-stack listener and onCreate all use later, so this must run
     * before any of them.
     */
    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.app_title));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Removing the animated items on close leaves the container empty, which is the
                // cue for onDrawerSlide to rebuild them next time.
                linearLayout.removeAllViews();
                linearLayout.invalidate();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The menu animation starts once the drawer is more than 60 % open and the
                // container is empty. For example, at offset 0.65 with no children,
                // showMenuContent adds the items through addViewToContainer; later slide events in
                // the same opening see children and do nothing.
                if (slideOffset > 0.6 && linearLayout.getChildCount() == 0)
                    viewAnimator.showMenuContent();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

    }

    /**
     * Routes to a screen by action code: 0 home, 1 a section picked by itemName, 2 a user page, 3
     * the video upload form, 4 a playlist, 5 a search, 6 a group, 7 a topic, 8 a photo, 9 a
     * collection, 10 the photo upload form, 11 the listing-style video menus. object must be of
     * the type the chosen case casts to, and backStack decides whether back can return from the
     * new screen.
     */
    public void NavigationFragments(int action, String itemName, Object object, boolean backStack) {
        // A playing video is shrunk to the mini panel, so the new screen is visible while playback
        // goes on.
        if (isPlaying) {
            draggableView.minimize();
        }
        Bundle bundle = new Bundle();
        Fragment selectedFragment = null;
        // Cleared on every navigation so that only an own-profile navigation (action 2) leaves it
        // set.
        isResetRequired = false;
        switch (action) {
            case 0:

                actionBar.setTitle(getString(R.string.title_home));

                // The home fragment is created once and then reused, so returning home keeps its
                // content.
                if (homeFragment == null) {
                    selectedFragment = new HomeFragment();
                    selectedFragment.setArguments(bundle);
                    homeFragment = selectedFragment;

                    ReplaceFragment(homeFragment, backStack, itemName);
                } else {
                    ReplaceFragment(homeFragment, backStack, itemName);
                }

                break;

            case 1:


                // Section names are compared case-insensitively with string resources. Alternative
                // labels such as episode, series or "Sofas" open the same cached fragment as the
                // main label. Each section's General fragment gets a "filter" argument and uses
                // that filter name as its log tag.
                if (itemName.equalsIgnoreCase(getString(R.string.title_videos))
                        || itemName.equalsIgnoreCase(getString(R.string.title_episode))) {

                    actionBar.setTitle(itemName);

                    if (videoFragment == null) {
                        selectedFragment = new General();
                        bundle.putString("filter", "Videos");
                        selectedFragment.setArguments(bundle);
                        ReplaceFragment(selectedFragment, backStack, "Videos");
                        videoFragment = selectedFragment;
                    } else {
                        ReplaceFragment(videoFragment, backStack, "Videos");
                    }
                } else if (itemName.equalsIgnoreCase(getString(R.string.title_channels)) || itemName.equalsIgnoreCase("Sofas")) {
                    actionBar.setTitle(itemName);

                    if (channelFragment == null) {
                        selectedFragment = new General();
                        bundle.putString("filter", "Channels");
                        selectedFragment.setArguments(bundle);
                        ReplaceFragment(selectedFragment, backStack, "Channels");
                        channelFragment = selectedFragment;
                    } else {
                        ReplaceFragment(channelFragment, backStack, "Channels");
                    }
                } else if (itemName.equalsIgnoreCase(getString(R.string.title_groups))) {
                    actionBar.setTitle(getString(R.string.title_groups));

                    if (groupFragment == null) {
                        selectedFragment = new General();
                        bundle.putString("filter", "Groups");
                        selectedFragment.setArguments(bundle);
                        ReplaceFragment(selectedFragment, backStack, "Groups");
                        groupFragment = selectedFragment;
                    } else {
                        ReplaceFragment(groupFragment, backStack, "Groups");
                    }
                } else if (itemName.equalsIgnoreCase(getString(R.string.title_collections))
                        || itemName.equalsIgnoreCase(getString(R.string.title_series))) {
                    actionBar.setTitle(itemName);

                    if (collectionFragment == null) {

                        selectedFragment = new General();
                        bundle.putString("filter", "Collections");
                        selectedFragment.setArguments(bundle);
                        ReplaceFragment(selectedFragment, backStack, "Collections");
                        collectionFragment = selectedFragment;
                    } else {
                        ReplaceFragment(collectionFragment, backStack, "Collections");
                    }
                } else if (itemName.equalsIgnoreCase(getString(R.string.title_photos))) {

                    actionBar.setTitle(getString(R.string.title_photos));
                    if (phototFragment == null) {
                        selectedFragment = new General();
                        bundle.putString("filter", "Photos");
                        selectedFragment.setArguments(bundle);
                        ReplaceFragment(selectedFragment, backStack, "Photos");
                        phototFragment = selectedFragment;
                    } else {
                        ReplaceFragment(phototFragment, backStack, "Photos");
                    }
                } else if (itemName.equalsIgnoreCase(getString(R.string.title_settings))) {
                    // Settings is added as a separate fragment through its own transaction, not
                    // through ReplaceFragment, so the content frame stays as it was.
                    settingsDialog = Settings.newInstance();
                    Log.d("pages", "" + SettingsModel.getPages().size());
                    // The settings pages are fetched only while the shared page list is empty;
                    // later openings reuse what getPagesListener stored.
                    if (SettingsModel.getPages().size() == 0)
                        new VolleyClient(getApplicationContext(), getPagesListener).makePostRequest(Config.getPages, null, "getPages");
                    FragmentTransaction transaction = slideFragmentManager.beginTransaction();
                    if (slideFragmentManager.findFragmentByTag(settingsDialog.getTag()) != null)
                        transaction.show(slideFragmentManager.findFragmentByTag(settingsDialog.getTag())).commit();
                    else
                        transaction.add(settingsDialog, "settingsDialog").commit();

                }
                break;

            case 2:
                try {

                    // A navigation that adds to the back stack also drops the cached profile
                    // fragment.
                    if (backStack) {
                        viewChannelFragment = null;
                    }
                    actionBar.setTitle(getString(R.string.title_profile));

                    Log.d("usm_filter", itemName);

                    // A new UserView is built on every call. A title other than the own-profile
                    // title marks it as a channel view; the own profile instead arms
                    // isResetRequired for logout.
                    selectedFragment = new UserView();
                    bundle.putParcelable("user", (User) object);
                    if (!itemName.equalsIgnoreCase(getString(R.string.title_profile))) {
                        bundle.putBoolean("isChannelView", true);
                    } else {

                        isResetRequired = true;
                    }
                    selectedFragment.setArguments(bundle);
                    ReplaceFragment(selectedFragment, backStack, getString(R.string.title_userview));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 3:

                // uploadVideo carries the file path that onActivityResult stored for request code
                // 0.
                selectedFragment = new UploadVideoForm();
                bundle.putParcelable("video", uploadVideo);
                selectedFragment.setArguments(bundle);
                ReplaceFragment(selectedFragment, backStack, itemName);

                break;

            case 4:

                // The playlist's name becomes the toolbar title, and the playlist is passed to the
                // fragment as a parcelable.
                selectedFragment = new PlaylistView();
                Playlist playlist = (Playlist) object;
                actionBar.setTitle(playlist.getName() + "");
                bundle.putParcelable("playlist", playlist);
                selectedFragment.setArguments(bundle);
                ReplaceFragment(selectedFragment, backStack, itemName);

                break;

            case 5:

                // The search text becomes both the "query" argument and the fragment's log tag.
                selectedFragment = new GeneralSearch();
                bundle.putString("query", itemName);
                selectedFragment.setArguments(bundle);
                ReplaceFragment(selectedFragment, backStack, itemName);

                break;

            case 6:

                selectedFragment = new GroupView();
                bundle.putParcelable("group", (Group) object);
                selectedFragment.setArguments(bundle);
                ReplaceFragment(selectedFragment, backStack, itemName);

                break;

            case 7:

                selectedFragment = new TopicView();
                bundle.putParcelable("topic", (Topic) object);
                selectedFragment.setArguments(bundle);
                ReplaceFragment(selectedFragment, backStack, itemName);

                break;

            case 8:

                selectedFragment = new PhotoView();
                bundle.putParcelable("photo", (Photo) object);
                selectedFragment.setArguments(bundle);
                ReplaceFragment(selectedFragment, backStack, itemName);

                break;

            case 9:

                selectedFragment = new CollectionView();
                bundle.putParcelable("collection", (Collection) object);
                selectedFragment.setArguments(bundle);
                ReplaceFragment(selectedFragment, backStack, itemName);

                break;

            case 10:

                // Setting back makes the back button and the up arrow pop this form instead of
                // showing the exit dialog.
                back = true;
                selectedFragment = new UploadPhotoForm();
                bundle.putParcelable("photo", uploadPhoto);
                selectedFragment.setArguments(bundle);
                ReplaceFragment(selectedFragment, backStack, itemName);

                break;

            case 11:
                // Popular and Trending open tab 1 with span_time all_time and this_week. Recent
                // uses all_time without a tab, and Categories passes only the filter. Each is
                // cached in its own field, so the four screens stay separate even though all of
                // them are General fragments filtered to videos.
                if (itemName.equalsIgnoreCase("Popular") || itemName.equalsIgnoreCase("Trending") || itemName.equalsIgnoreCase("Recent") || itemName.equalsIgnoreCase("Categories")) {
                    actionBar.setTitle(itemName);
                    if (itemName.equalsIgnoreCase("Popular")) {

                        if (popularVideosFragment == null) {
                            selectedFragment = new General();
                            bundle.putString("filter", "Videos");
                            bundle.putString("sofa_query", "&span_time=all_time");
                            bundle.putInt("selected_tab", 1);

                            selectedFragment.setArguments(bundle);
                            ReplaceFragment(selectedFragment, backStack, "Videos");
                            popularVideosFragment = selectedFragment;
                        } else {
                            ReplaceFragment(popularVideosFragment, backStack, "Videos");
                        }
                    } else if (itemName.equalsIgnoreCase("Trending")) {
                        if (trendingVideos == null) {
                            selectedFragment = new General();
                            bundle.putString("filter", "Videos");
                            bundle.putString("sofa_query", "&span_time=this_week");
                            bundle.putInt("selected_tab", 1);
                            selectedFragment.setArguments(bundle);
                            ReplaceFragment(selectedFragment, backStack, "Videos");
                            trendingVideos = selectedFragment;
                        } else {
                            ReplaceFragment(trendingVideos, backStack, "Videos");
                        }
                    } else if (itemName.equalsIgnoreCase("Recent")) {
                        if (recentSofaVideos == null) {
                            selectedFragment = new General();
                            bundle.putString("filter", "Videos");
                            bundle.putString("sofa_query", "&span_time=all_time");
                            selectedFragment.setArguments(bundle);
                            ReplaceFragment(selectedFragment, backStack, "Videos");
                            recentSofaVideos = selectedFragment;
                        } else {
                            ReplaceFragment(recentSofaVideos, backStack, "Videos");
                        }
                    } else if (itemName.equalsIgnoreCase("Categories")) {
                        if (categoriesSofaVideos == null) {
                            selectedFragment = new General();
                            bundle.putString("filter", "Videos");
                            selectedFragment.setArguments(bundle);
                            ReplaceFragment(selectedFragment, backStack, "Videos");
                            categoriesSofaVideos = selectedFragment;
                        } else {
                            ReplaceFragment(categoriesSofaVideos, backStack, "Videos");
                        }
                    }


                } else if (itemName.equalsIgnoreCase("Sofas")) {
                    actionBar.setTitle(itemName);

                    if (channelFragment == null) {
                        selectedFragment = new General();
                        bundle.putString("filter", "Channels");
                        selectedFragment.setArguments(bundle);
                        ReplaceFragment(selectedFragment, backStack, "Channels");
                        channelFragment = selectedFragment;
                    } else {
                        ReplaceFragment(channelFragment, backStack, "Channels");
                    }
                }
                break;

        }
    }

    /**
     * Puts the fragment into content_frame with enter/exit and pop animations. The back-stack
     * entry has no name, so popping returns to the previous fragment. A null fragment is ignored.
     */
    public void ReplaceFragment(Fragment selectedFragment, boolean backStack, String itemName) {
        Log.d("usm_replaceFragment", "TAG= " + itemName);
        if (selectedFragment != null) {
            FragmentTransaction transaction = slideFragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            if (backStack) transaction.addToBackStack(null);
            transaction.replace(R.id.content_frame, selectedFragment).commit();

            slideFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener);
        }
    }

    /**
     * Syncing after the activity state is restored makes the drawer indicator match whether the
     * drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Rotation changes the player layout only while a video is playing. Landscape goes to
     * LandscapeMode. Portrait brings back the action bar, the window flags and the overlay
     * buttons, then sizes the panel from the new width: for example, a width of 1080 gives a
     * height of (int)(1080 / 1.6) = 675.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(configuration);

        if (isPlaying) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LandscapeMode();
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.i("onrotate", "ORIENTATION_PORTRAIT");
                actionBar.show();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (minimize != null) {
                    minimize.setVisibility(View.VISIBLE);
                    closeVideo.setVisibility(View.VISIBLE);
                }
                if (mFullscreenButton != null) {
                    mFullscreenButton.setImageResource(R.drawable.fullscreen);
                }
                draggableView.setFullScreen(false);
                deviceWidth = Functions.getDeviceWidthOrHeight(true, this);
                deviceHeight = Functions.getDeviceWidthOrHeight(false, this);

                int ScaledHeight = (int) (deviceWidth / 1.6);
                draggableView.setTopViewHeight(ScaledHeight);

                RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(deviceWidth, ScaledHeight);
                videoLayout.setLayoutParams(lpp);
            }
        }
    }

    /**
     * Adds a single search item whose action view is a SearchView, so menu.getItem(0) below is
     * that item. Expanding it locks the drawer closed and opens the keyboard; collapsing it
     * unlocks the drawer and hides the keyboard.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        SearchView searchView = new SearchView(MainActivity.this);
        EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
        txtSearch.setTextColor(Color.WHITE);
        txtSearch.setHintTextColor(Color.LTGRAY);
        searchView.setQueryHint(getString(R.string.search_anything));
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submitted query opens a new search screen on the back stack. Returning
                // false lets SearchView carry on with its own submit handling.
                NavigationFragments(5, query, null, true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        menu.add(getString(R.string.search)).setIcon(R.drawable.ic_action_search).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuItemCompat.setOnActionExpandListener(menu.getItem(0), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Functions.HideSoftKeyboard(getApplicationContext());
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView.requestFocus();

                Functions.OpenSoftKeyboard(getApplicationContext());
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                return true;
            }
        });
        return true;
    }

    /**
     * Maps the tapped menu title to a screen or action. Titles are compared case-insensitively
     * with string resources or fixed labels. It returns null because no screenshot is given back
     * to the animator.
     */
    @Override
    public ScreenShotable onSwitch(Resourceble slideMenuItem, int position) {
        if (slideMenuItem.getName().equalsIgnoreCase(getString(R.string.title_login))) {
            // Login opens the login screen only when nobody is logged in. Request code 1 makes
            // onActivityResult refresh the user and the menu.
            if (!singleton.isUserLogin())
                startActivityForResult(new Intent(MainActivity.this, Login.class), 1);

        } else if (slideMenuItem.getName().equalsIgnoreCase(getString(R.string.title_home))) {
            NavigationFragments(0, slideMenuItem.getName(), null, false);

        } else if (slideMenuItem.getName().equalsIgnoreCase(getString(R.string.title_videos)) || slideMenuItem.getName().equalsIgnoreCase(getString(R.string.title_episode))) {
            NavigationFragments(1, slideMenuItem.getName(), null, false);

        } else if (slideMenuItem.getName().equalsIgnoreCase(getString(R.string.title_channels))) {
            NavigationFragments(1, slideMenuItem.getName(), null, false);

        } else if (slideMenuItem.getName().equalsIgnoreCase(getString(R.string.title_groups))) {
            NavigationFragments(1, slideMenuItem.getName(), null, false);

        } else if (slideMenuItem.getName().equalsIgnoreCase(getString(R.string.title_collections)) || slideMenuItem.getName().equalsIgnoreCase(getString(R.string.title_series))) {
            NavigationFragments(1, slideMenuItem.getName(), null, false);

        } else if (slideMenuItem.getName().equalsIgnoreCase(getString(R.string.title_photos))) {
            NavigationFragments(1, slideMenuItem.getName(), null, false);

        } else if (slideMenuItem.getName().equalsIgnoreCase(getString(R.string.title_upload))) {
            showUploadDialog();

        } else if (slideMenuItem.getName().equalsIgnoreCase(getString(R.string.title_userview))) {


            ViewChannel(singleton);

        } else if (slideMenuItem.getName().equalsIgnoreCase(getString(R.string.title_logout))) {
            Logout();

        } else if (slideMenuItem.getName().equalsIgnoreCase(getString(R.string.title_settings))) {
            // Settings sets back before navigation, so back pops the settings fragment instead of
            // asking to exit.
            back = true;
            NavigationFragments(1, slideMenuItem.getName(), null, false);

        } else if (slideMenuItem.getName().equalsIgnoreCase("Popular") || slideMenuItem.getName().equalsIgnoreCase("Trending") || slideMenuItem.getName().equalsIgnoreCase("Categories") || slideMenuItem.getName().equalsIgnoreCase("Recent") || slideMenuItem.getName().equalsIgnoreCase("Sofas")) {
            NavigationFragments(11, slideMenuItem.getName(), null, false);

        }
        return null;
    }

    /**
     * Without write-storage permission it asks for it on SDK 23 and above, and the permission
     * result calls this method again. With permission it saves the upload URL, fetches the upload
     * form once if "Form" is empty, and otherwise opens the combined, video-only or photo-only
     * upload dialog by the enabled sections. With neither section enabled nothing opens.
     */
    private void showUploadDialog() {
        if (ActivityCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_PERMISSION);
            }
        } else {
            pref.put("FileUploadUrl", appConfiguration.getFileUploadUrl());
            if (pref.getString("Form") == null || pref.getString("Form").equals("")) {
                loading.show();
                JSONClient jsonClient = new JSONClient(getApplicationContext(), uploderListen, "Get", null);
                jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getUploadFieldsURL);
            } else if (appConfiguration.hasPhotoSection() && appConfiguration.hasVideoSection()) {
                Functions.UploadDialog(MainActivity.this);
            } else if (appConfiguration.hasVideoSection()) {
                Functions.UploadVideoDialog(MainActivity.this);
            } else if (appConfiguration.hasPhotoSection()) {
                Functions.UploadPhotoDialog(MainActivity.this);
            }
        }
    }

    /**
     * Request code 1 refreshes the user after login. 0 takes a picked video, 3 and 4 take a photo,
     * and REQUEST_CODE_PAYMENT reads a payment confirmation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {

        if (requestCode == 1) {
            singleton = User.getInstance();
            if (singleton.isUserLogin())
                loggedIn();
        }

        // The picked video's path goes into uploadVideo. The upload form opens on a Handler post
        // 100 ms later, so the fragment transaction runs after onActivityResult has returned.
        if (requestCode == 0) {
            try {
                if (returnIntent != null && returnIntent.getData() != null) {

                    Uri uri = returnIntent.getData();
                    String mPath = Functions.getPath(MainActivity.this, uri);
                    uploadVideo.setUri(mPath);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            NavigationFragments(3, getString(R.string.upload_form), singleton, true);
                        }
                    }, 100);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 3 || requestCode == 4) {

            String photoPath = null;
            try {
                // Code 4 reads the photo path from Functions.capturedImageUri, and code 3 reads it
                // from the returned intent's data. A missing path shows the generic error toast
                // instead of opening the form.
                if (requestCode == 4) {
                    photoPath = Functions.capturedImageUri.getPath();

                } else {

                    if (returnIntent != null) {
                        Uri uri = returnIntent.getData();

                        photoPath = Functions.getPath(MainActivity.this, uri);

                    }
                }
                if (photoPath != null) {
                    uploadPhoto.setFileDirectory(photoPath);

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            NavigationFragments(10, getString(R.string.upload_photo), singleton, true);

                        }
                    }, 100);
                } else {
                    Functions.Toast(MainActivity.this, getString(R.string.some_error_message));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == REQUEST_CODE_PAYMENT) {
            // The status sent is "yes" only when the confirmation's response state is "approved";
            // any other state sends "no".
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = returnIntent.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    try {
                        Log.i("PayPal", confirm.toJSONObject().toString(4));
                        JSONObject obj = new JSONObject(confirm.toJSONObject().toString(4));
                        JSONObject responseObject = obj.optJSONObject("response");
                        String status = responseObject.optString("state").equalsIgnoreCase("approved") ? "yes" : "no";

                        donationObject.MakeRequest(status, singleton.getUserId(), loading);

                    } catch (JSONException e) {
                        Log.e("PayPal", "an extremely unlikely failure occurred: ", e);
                    }
                }
            }
        }
    }

    /**
     * Replaces the login entry at index 0 with a profile entry showing the user's avatar, then
     * appends the upload entry when the flavor rules allow it, and appends logout last. Logout
     * depends on this tail order, with logout last and upload just before it.
     */
    public void loggedIn() {

        list.remove(0);
        SlideMenuItem menuItem = new SlideMenuItem(getString(R.string.title_userview),
                R.drawable.login_user, singleton.getAvators());
        list.add(0, menuItem);

        SlideMenuItem menuItem1 = new SlideMenuItem(getString(R.string.title_upload), R.drawable.upload, "");
        Log.d("current flavor", BuildConfig.FLAVOR);
        // One flavor shows upload only when the user's allow-upload value is "yes". Another never
        // shows it. The rest show it when the user level is "2".
        if (BuildConfig.FLAVOR.equals("svtv")) {
            if (singleton.getAllowUpload().equals("yes")) {
                list.add(menuItem1);

            }

        } else if (!BuildConfig.FLAVOR.equals("Cloudstv")) {

            if (singleton.getUserLevel().equals("2"))
                list.add(menuItem1);
        }

        SlideMenuItem menuItem2 = new SlideMenuItem(getString(R.string.title_logout), R.drawable.logout, "");
        list.add(menuItem2);

    }

    @Override
    public void disableHomeButton() {
        actionBar.setHomeButtonEnabled(false);

    }

    /**
     * Called by the menu animator when its animation ends: it makes the home button usable again
     * and closes the drawer.
     */
    @Override
    public void enableHomeButton() {
        actionBar.setHomeButtonEnabled(true);
        drawerLayout.closeDrawers();
    }

    /**
     * The menu animator adds each animated menu item here. onDrawerClosed removes them all again.
     */
    @Override
    public void addViewToContainer(View view) {
        linearLayout.addView(view);
    }

    /**
     * Plays an embedded video in the WebView by pulling the first src value out of the embed code.
     * For example, for <iframe src="abc" w="1"> the text from "src=" is src="abc" w="1">;
     * characters 5 up to one before ">" give abc" w="1; the first space-separated token is abc";
     * dropping its last character leaves abc, which is loaded.
     */
    private void loadEmbeddedVideo(Video vid) {
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebChromeClient(new WebChromeClient());
        // The second call leaves PluginState.ON_DEMAND in effect.
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        String src_url = vid.getEmbedCode().substring(vid.getEmbedCode().indexOf("src="));
        String[] split_content = src_url.substring(5, src_url.indexOf(">") - 1).split(" ");
        Log.d("src_url", "" + split_content[0]);
        if (split_content[0] != null)
            webView.loadUrl(new StringBuilder(split_content[0]).deleteCharAt(split_content[0].length() - 1).toString());
    }

    /**
     * Shows and starts a video in the draggable panel. The previous player is always released
     * first. Premium videos the user cannot watch stop with a toast. Embedded videos go to the
     * WebView; other videos get a stream URL from the resolution maps and a new ExoPlayer.
     */
    public void VideoLoad(Video vid) {
        currentVideo = vid;
        releasePlayer();
        playerUris = null;
        if (vid.getIs_premium().equals("yes") && !vid.isWatch_premium()) {
            Toast.makeText(MainActivity.this, "Buy premium package to watch this video", Toast.LENGTH_SHORT).show();
            return;
        }
        // The embedded branch hides the native player layout, keeps the screen on, maximises the
        // panel and loads the WebView, then fills the details list through WatchVideoDetail.
        if (vid.isEmbeddedVideo()) {
            findViewById(R.id.video_layout).setVisibility(View.GONE);
            findViewById(R.id.embedded_video_layout).setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            draggableView.setVisibility(View.VISIBLE);
            videoSurface.setVisibility(View.VISIBLE);
            // The format is set to TRANSPARENT and then to OPAQUE, which changes the surface
            // format twice before the player draws on it.
            videoSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
            videoSurface.getHolder().setFormat(PixelFormat.OPAQUE);
            isPlaying = true;
            draggableView.maximize();
            draggableView.setClickToMaximizeEnabled(true);
            releasePlayer();
            bufferProgress = 0;

            // Tablets treat rotations other than 0 and 180 as portrait, while phones treat
            // rotations other than 90 and 270 as portrait. Portrait gets height width / 1.6, and
            // the other case goes to LandscapeMode.
            if (Functions.isTablet(getApplicationContext())) {
                if (getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_0
                        && getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_180) {

                    int ScaledHeight = (int) (deviceWidth / 1.6);
                    draggableView.setTopViewHeight(ScaledHeight);
                } else {
                    LandscapeMode();
                }
            } else {

                if (getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_90
                        && getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_270) {
                    int ScaledHeight = (int) (deviceWidth / 1.6);
                    draggableView.setTopViewHeight(ScaledHeight);
                } else {
                    LandscapeMode();
                }
            }

            // Records where a touch starts, and on a move more than 5 px further down calls
            // EnableAfterMoreClick. Returning false leaves the drag itself to DraggableView.
            draggableView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            y = Math.round(event.getY());
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (Math.round(event.getY()) > y + 5) {
                                EnableAfterMoreClick();
                            }
                            break;
                    }
                    return false;
                }
            });
            loadEmbeddedVideo(vid);
            WatchVideoDetail(vid);
        } else {
            findViewById(R.id.video_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.embedded_video_layout).setVisibility(View.GONE);
            Map<Integer, String> files = vid.getResolutionMapVersion2();
            Map<String, String> resolutions = vid.getResolutionMapVersion1();
            String url;
            int item;
            // Version-2 videos pick from the numbered resolution map: the first entry normally, or
            // the last when the "showHDVideos" preference is on. For example, with three entries
            // and HD on, the loop ends on the third entry and item becomes 2.
            if (vid.getVersion().equals("2")) {

                Iterator<Map.Entry<Integer, String>> itr = files.entrySet().iterator();
                Map.Entry<Integer, String> entry = null;
                if (pref.getBoolean("showHDVideos", false)) {
                    while (itr.hasNext()) {
                        entry = itr.next();
                    }
                    item = files.size() - 1;
                } else {
                    entry = itr.next();
                    item = 0;
                }
                url = entry.getValue().toString();
            } else {

                // Version-1 videos use the "hd" URL only when HD is preferred and the video is
                // marked HD, and the "sd" URL otherwise.
                if (pref.getBoolean("showHDVideos", false) && vid.isHD()) {
                    url = resolutions.get("hd");
                } else {
                    url = resolutions.get("sd");
                }
                item = 0;
            }

            // If no map entry gives a URL, the video's plain link is played instead.
            if (url == null) {
                url = vid.getVideoLink();
            }
            Log.d("usm_videoUrl", "url= " + url);
            Log.d("usm_checkedItem", "item= " + item);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            draggableView.setVisibility(View.VISIBLE);
            videoSurface.setVisibility(View.VISIBLE);
            videoSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
            videoSurface.getHolder().setFormat(PixelFormat.OPAQUE);
            checkeditem = item;
            isPlaying = true;
            draggableView.maximize();
            draggableView.setClickToMaximizeEnabled(true);
            bufferProgress = 0;
            videoProgress.setVisibility(View.VISIBLE);

            if (Functions.isTablet(getApplicationContext())) {
                if (getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_0
                        && getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_180) {

                    int ScaledHeight = (int) (deviceWidth / 1.6);
                    draggableView.setTopViewHeight(ScaledHeight);
                } else {
                    LandscapeMode();
                }
            } else {

                if (getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_90
                        && getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_270) {
                    int ScaledHeight = (int) (deviceWidth / 1.6);
                    draggableView.setTopViewHeight(ScaledHeight);
                } else {
                    LandscapeMode();
                }
            }

            closeVideo = (ImageView) findViewById(R.id.close_video);
            minimize = (ImageView) findViewById(R.id.minimize);
            ImageView share = (ImageView) findViewById(R.id.share);
            ImageView addOptions = (ImageView) findViewById(R.id.addOptions_iv);
            ImageView advanceOptions = (ImageView) findViewById(R.id.options_iv);
            // The drawable is mutated before tinting, so the tint stays on this view and is not
            // applied to other uses of the same resource.
            advanceOptions.getDrawable().mutate().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
            optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);
            advanceOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionsLayout.getVisibility() == View.VISIBLE) {
                        optionsLayout.setVisibility(View.GONE);
                    } else {
                        optionsLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            ImageView resolution = (ImageView) findViewById(R.id.resolution_image);
            ImageView report = (ImageView) findViewById(R.id.report_image);

            draggableView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            y = Math.round(event.getY());
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (Math.round(event.getY()) > y + 5) {
                                EnableAfterMoreClick();
                            }
                            break;
                    }
                    return false;
                }
            });
            // A touch on the video hides the options panel once the player reports a positive
            // duration. Returning false lets the touch go on to the views below.
            videoSurface.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Log.d("usm_playerDuration", "duration =" + player.getDuration());
                    if (player.getDuration() > 0) {
                        optionsLayout.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
            // playerUris is kept so that onStart and onResume can rebuild the player from it after
            // a stop or pause.
            playerUris = new Uri[]{Uri.parse(url)};
            initializePlayer(playerUris);

            // The overlay buttons are wired each time a stream video loads, because VideoLoad
            // looks them up again each time.
            minimize.setOnClickListener(onControllersClickListener);
            addOptions.setOnClickListener(onControllersClickListener);
            share.setOnClickListener(onControllersClickListener);
            resolution.setOnClickListener(onControllersClickListener);
            report.setOnClickListener(onControllersClickListener);
            closeVideo.setOnClickListener(onControllersClickListener);

            closeVideo.setOnTouchListener(Functions.onImageTouchListener);
            minimize.setOnTouchListener(Functions.onImageTouchListener);
            addOptions.setOnTouchListener(Functions.onImageTouchListener);
            share.setOnTouchListener(Functions.onImageTouchListener);
            resolution.setOnTouchListener(Functions.onImageTouchListener);
            advanceOptions.setOnTouchListener(Functions.onImageTouchListener);
            report.setOnTouchListener(Functions.onImageTouchListener);
        }
    }

    private void SetMediaPlayer(String url) {
        Log.e("url", url);
        videoProgress.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Exo2"), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        player.setPlayWhenReady(true);
        Log.i("onPrepared", "onPrepared");
    }

    /**
     * Fills the panel below the player for a video: a new details header and a new comments footer
     * replace the previous ones on the related list. It starts the related-videos, comments and,
     * when logged in, the subscription and rating requests. All later header actions read the
     * watchVideo set here.
     */
    public void WatchVideoDetail(final Video vid) {

        watchVideo = vid;

        // Version-2 videos always take the first map entry here, whatever the HD setting.
        // Version-1 videos follow the same hd/sd rule as VideoLoad, with the plain link as
        // fallback.
        if (vid.getVersion().equals("2")) {
            currentVideoUrl = vid.getResolutionMapVersion2().entrySet().iterator().next().getValue().toString();
        } else if (pref.getBoolean("showHDVideos", false) && vid.isHD()) {
            currentVideoUrl = vid.getResolutionMapVersion1().get("hd");
        } else {
            currentVideoUrl = vid.getResolutionMapVersion1().get("sd");
        }

        if (currentVideoUrl == null) {
            currentVideoUrl = vid.getVideoLink();
        }

        relatedList = (SuperListview) findViewById(R.id.watch_video_list).findViewById(R.id.related_video_list);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new header is inflated for each video, so the like, dislike, subscribe and download
        // fields point at the current header's views from here on.
        View headerView = inflater.inflate(R.layout.watch_video_header, null, false);
        LinearLayout user_cell = (LinearLayout) headerView.findViewById(R.id.user_cell);
        TextView video_title = (TextView) headerView.findViewById(R.id.video_title);
        TextView video_description = (TextView) headerView.findViewById(R.id.video_description);
        TextView video_views = (TextView) headerView.findViewById(R.id.views_count);
        videoLikes = (TextView) headerView.findViewById(R.id.likes_count);
        videoDislikes = (TextView) headerView.findViewById(R.id.disLike_count);
        TextView user_name = (TextView) headerView.findViewById(R.id.user_name);
        TextView user_subscribers = (TextView) headerView.findViewById(R.id.user_subscriber);
        subscribeUser = (Button) headerView.findViewById(R.id.subscribe_user);
        if (BuildConfig.FLAVOR.equals("towbabel")) {
            subscribeUser.setText(getString(R.string.follow));
        }
        subscribeProgress = (ProgressWheel) headerView.findViewById(R.id.subscribe_progress);
        ImageView userImage = (ImageView) headerView.findViewById(R.id.user_thumb);
        videoLike_iv = (ImageView) headerView.findViewById(R.id.like_iv);
        videoDislike_iv = (ImageView) headerView.findViewById(R.id.disLike_iv);
        download_iv = (ImageView) headerView.findViewById(R.id.download_view);
        videoLike_iv.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);
        videoDislike_iv.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);
        download_iv.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);

        // firstResolutionUrl stays null when the version-2 map is empty. In that case the download
        // icon keeps its default look, because the download state is checked only for a
        // non-embedded video with a version-2 entry.
        String firstResolutionUrl = null;
        try {
            firstResolutionUrl = vid.getResolutionMapVersion2().entrySet().iterator().next().getValue().toString();
        } catch (NoSuchElementException e) {
        }

        if (!vid.isEmbeddedVideo() && firstResolutionUrl != null) {
            boolean canDownload = getDownloadUnsupportedStringId(watchVideo) == 0;

            boolean isDownloaded = canDownload && downloadTracker.isDownloaded(Uri.parse(currentVideoUrl));

            // The icon is shown as done only when the URL scheme allows download and the tracker
            // already holds this URL.
            download_iv.setColorFilter(canDownload && isDownloaded ? 0xFF42A5F5 : 0xFF424242);
            download_iv.setImageResource(
                    isDownloaded ? R.drawable.ic_download_done : R.drawable.ic_download);
        }
        // The download button is hidden for one flavor, for embedded videos, and when no URL could
        // be chosen.
        if (BuildConfig.FLAVOR.equals("towbabel") || vid.isEmbeddedVideo() || currentVideoUrl == null) {
            download_iv.setVisibility(View.GONE);
        }
        relatedVideosList.clear();
        video_title.setText(vid.getTitle());
        video_description.setText(vid.getDescription());
        video_views.setText(vid.getViews());
        videoLikes.setText(vid.getLikes());
        videoDislikes.setText(vid.getDislikes());
        Button donationButton = (Button) headerView.findViewById(R.id.donation);
        // The donation button stays visible only in that one flavor, and only for a logged-in
        // user.
        if (!BuildConfig.FLAVOR.equalsIgnoreCase("towbabel") || !singleton.isUserLogin()) {
            donationButton.setVisibility(View.GONE);
        }
        try {
            user_name.setText(vid.getUploader().getDisplayName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (vid.getUploader() != null) {
                user_subscribers.setText(vid.getUploader().getSubscribers() + " Followers");
                Functions.glideRoundedImageLoader(MainActivity.this, vid.getUploader().getAvators(), userImage, 15);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The previous video's header is removed before the new one is added, so the list never
        // holds more than one header. The new header is added as not selectable, which is why
        // related clicks subtract one from the position. The bottom margin set next, width / 1.6
        // (675 for a width of 1080), keeps the list clear of the player.
        if (headerReference != null)
            relatedList.getList().removeHeaderView(headerReference);

        headerReference = headerView;
        relatedList.getList().addHeaderView(headerView, null, false);
        ((ViewGroup.MarginLayoutParams) relatedList.getLayoutParams()).setMargins(0, 0, 0, (int) (deviceWidth / 1.6));

        ExpandablePanel collapse = (ExpandablePanel) headerView.findViewById(R.id.expandablePanel);
        collapse.setOnExpandListener(new ExpandablePanel.OnExpandListener() {

            @Override
            public void onCollapse(View handle, View content) {
                ImageView image = ((ImageView) handle);
                image.setImageResource(R.drawable.ic_expand_more);
                image.getDrawable().mutate().setColorFilter(Color.parseColor("#939596"), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onExpand(View handle, View content) {
                ImageView image = ((ImageView) handle);
                image.setImageResource(R.drawable.ic_expand_less);
                image.getDrawable().mutate().setColorFilter(Color.parseColor("#939596"), PorterDuff.Mode.SRC_ATOP);
            }
        });

        // Related Videos Listing
        JSONClient jsonClient = new JSONClient(getApplicationContext(), VideosListner, "Get", null);
        Log.i("related url ", Config.getRelatedVideosURL + vid.getId());
        // The related videos are requested by appending the video id to the URL; VideosListner
        // fills relatedList with the result.
        jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getRelatedVideosURL + vid.getId());

        user_cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnableAfterMoreClick();
                draggableView.minimize();
                ViewChannel(watchVideo.getUploader());
            }
        });

        // For a logged-in user this asks whether they follow the uploader, which sets the
        // subscribe label through SubcribedListner, and loads the current like and dislike state.
        if (singleton.isUserLogin()) {
            HashMap<String, String> postParam = new HashMap<String, String>();
            postParam.put("userid", watchVideo.getUploader().getUserId());
            JSONClient jsonClient1 = new JSONClient(getApplicationContext(), SubcribedListner, "Post", postParam);
            jsonClient1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.isSubscribeUserURL);

            isVideoRated();
        }
        // Like sends rating "5" and dislike sends rating "1". Each passes the count the video had
        // when the header was built; likeORDislikeVideo shows that count plus one on success.
        videoLike_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleton.isUserLogin()) {
                    likeORDislikeVideo(vid.getLikes(), "5");
                } else {
                    Functions.Login(MainActivity.this);
                }
            }
        });

        videoDislike_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleton.isUserLogin()) {
                    likeORDislikeVideo(vid.getDislikes(), "1");
                } else {
                    Functions.Login(MainActivity.this);
                }
            }
        });

        subscribeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (singleton.isUserLogin()) {
                    subscribeProgress.setVisibility(View.VISIBLE);
                    subscribeUser.setVisibility(View.GONE);
                    HashMap<String, String> postParam = new HashMap<String, String>();
                    postParam.put("subscribed_to", watchVideo.getUploader().getUserId());
                    JSONClient jsonClient1 = new JSONClient(getApplicationContext(), SubcribedListner, "Post", postParam);

                    // The current label decides the call: the subscribe or follow wording sends a
                    // subscribe request, and any other label sends an unsubscribe. Both use the
                    // same post parameter and SubcribedListner.
                    if (subscribeUser.getText().toString().equalsIgnoreCase(getString(R.string.subscribe)) || subscribeUser.getText().toString().equalsIgnoreCase(getString(R.string.follow))) {
                        jsonClient1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.subscribeUserURL);
                    } else {
                        jsonClient1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.unsubscribeUserURL);
                    }
                } else {
                    Functions.Login(MainActivity.this);
                }
            }
        });

        download_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A video not yet downloaded is checked against getDownloadUnsupportedStringId. If
                // allowed, watchVideo is stored as Gson JSON under currentVideoUrl before the
                // download is toggled, so the saved record already exists when the tracker reports
                // back. A downloaded video asks for confirmation, then toggles the download off
                // and removes that record.
                if (!downloadTracker.isDownloaded(Uri.parse(currentVideoUrl))) {
                    int downloadvalue = getDownloadUnsupportedStringId(currentVideo);
                    if (downloadvalue != 0) {
                        Toast.makeText(getApplicationContext(), downloadvalue, Toast.LENGTH_LONG).show();
                    } else {
                        Gson gson = new Gson();
                        String json = gson.toJson(watchVideo);
                        getSharedPreferences(Config.downloadPref, MODE_PRIVATE)
                                .edit().putString(currentVideoUrl, json).apply();
                        downloadTracker.toggleDownload(MainActivity.this, currentVideo.getTitle(),
                                Uri.parse(currentVideoUrl), "");
                    }
                } else {
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage("Are you sure you want to remove this video?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    download_iv.setColorFilter(0xFF424242);
                                    download_iv.setImageResource(R.drawable.ic_download);
                                    downloadTracker.toggleDownload(MainActivity.this, currentVideo.getTitle(),
                                            Uri.parse(currentVideoUrl), "");
                                    context.getSharedPreferences(Config.downloadPref, MODE_PRIVATE)
                                            .edit().remove(currentVideoUrl).apply();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }
            }
        });
        // The comments footer is replaced the same way as the header, using footerReference.
        View footerView = inflater.inflate(R.layout.watch_video_footer, null, false);
        addComment_tv = (TextView) footerView.findViewById(R.id.addComment_tv);
        showComments_iv = (ImageView) footerView.findViewById(R.id.showComments_iv);
        commentsListView = (ExpandableListView) footerView.findViewById(R.id.list_discussion_detail);
        commentsProgress = (ProgressWheel) footerView.findViewById(R.id.general_progress);
        noComments = (FontTextView) footerView.findViewById(R.id.empty_message);

        if (footerReference != null)
            relatedList.getList().removeFooterView(footerReference);

        footerReference = footerView;
        relatedList.getList().addFooterView(footerView, null, false);
        // New comment collections and a new adapter are made for each video, and the flag is reset
        // so the first comments reply fills the list without expanding it.
        commentsList = new ArrayList<>();
        childCollection = new LinkedHashMap<>();
        loading = new ProgressDialog(MainActivity.this);
        commentsListAdapter = new TopicDetailAdapter(MainActivity.this, commentsList, childCollection);
        commentsListView.setAdapter(commentsListAdapter);
        enableCommentsList = false;
        ApiRequest("1");

        // The add-comment link appears only when the video allows comments, and using it requires
        // login.
        if (vid.getIsCommentableVideo().equals("yes")) {

            addComment_tv.setVisibility(View.VISIBLE);

            addComment_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (singleton.isUserLogin())
                        addCommentDialog();
                    else
                        Functions.Login(MainActivity.this);
                }
            });

        } else {

            addComment_tv.setVisibility(View.GONE);

        }
        // The comments list starts collapsed. The toggle expands it through ListPopulate or
        // collapses it and resets the icon.
        showComments_iv.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_expand_more));
        showComments_iv.getDrawable().mutate().setColorFilter(Color.parseColor("#939596"), PorterDuff.Mode.SRC_ATOP);
        commentsListView.setVisibility(View.GONE);
        showComments_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentsListView.getVisibility() != View.VISIBLE) {
                    commentsListView.setVisibility(View.VISIBLE);
                    ListPopulate();
                } else {
                    commentsListView.setVisibility(View.GONE);
                    showComments_iv.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_expand_more));
                    showComments_iv.getDrawable().mutate().setColorFilter(Color.parseColor("#939596"), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });

        donationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                donationObject = new Donation(MainActivity.this);
                donationObject.openDialog(watchVideo.getId(), watchVideo.getUploader().getUserId());
            }
        });
    }

    /**
     * Sets the list's height to the total a non-scrolling list would need after group `group` is
     * toggled. Each group row is counted, plus the children of every group whose expanded state
     * will be true after the toggle, plus the dividers between groups. For example, three 100 px
     * groups, a 2 px divider and a collapsed group 0 with two 50 px children give 300 + 100 + 4 =
     * 404.
     */
    private void setListViewHeight(ExpandableListView listView, int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.EXACTLY);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // A group's children are counted when it is expanded and is not the toggled group, or
            // when it is collapsed and is the toggled group.
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        // A total under 10 px, such as an empty adapter, gets a fixed height of 200.
        params.height = height < 10 ? 200 : height;
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    /**
     * Reuses the cached profile fragment when one exists. Otherwise it builds a new one through
     * action 2 with the own-profile title, which also arms isResetRequired.
     */
    private void ViewChannel(User user) {

        if (viewChannelFragment != null) {

            actionBar.setTitle(getString(R.string.title_profile));

            ReplaceFragment(viewChannelFragment, false, "UserView");

        } else {
            NavigationFragments(2, getString(R.string.title_profile), user, false);
        }

    }

    /**
     * The icon changes and the panel maximises at once. After a 500 ms wait on a worker thread,
     * the UI thread hides the action bar, sets fullscreen flags, measures the screen again and
     * sizes the player to fill it, with a top height equal to the new screen height.
     */
    private void LandscapeMode() {

        if (mFullscreenButton != null) {
            mFullscreenButton.setImageResource(R.drawable.fullscreen_exit);
        }

        draggableView.maximize();
        if (minimize != null) {
            minimize.setVisibility(View.GONE);
            closeVideo.setVisibility(View.GONE);
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        actionBar.hide();
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        draggableView.setFullScreen(true);
                        Log.i("onrotate", "ORIENTATION_LANDSCAPE");

                        deviceWidth = Functions.getDeviceWidthOrHeight(true, MainActivity.this);
                        deviceHeight = Functions.getDeviceWidthOrHeight(false, MainActivity.this);

                        RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        videoLayout.setLayoutParams(lpp);
                        draggableView.setTopViewHeight(deviceHeight);

                    }
                });
            }
        }).start();

    }

    /**
     * Opens the add-options menu. "Add to playlist" shows the playlist picker as a fragment and
     * passes the chosen id to addToPlaylist, and "favorite" calls addToFavorite; both require
     * login.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_video_add_options, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Log.d("Menu Item", "" + item.getItemId());
                switch (item.getItemId()) {
                    case R.id.action_addToPlaylist:
                        if (singleton.isUserLogin()) {
                            Bundle dialogData = new Bundle();
                            PlaylistsToShow playList = new PlaylistsToShow();
                            playList.setListener(new PlaylistsToShow.Listener() {
                                @Override
                                public void returnData(String playID) {
                                    Log.d("usm_onDismiss", "playListID= " + playID);
                                    addToPlaylist(playID);
                                }
                            });

                            // The picker gets the current user and a flag that puts it in
                            // add-to-playlist mode; its listener sends back the chosen playlist
                            // id.
                            dialogData.putParcelable("user", singleton);
                            dialogData.putBoolean("toAddInPlaylist", true);
                            playList.setArguments(dialogData);
                            FragmentManager fm = MainActivity.this.getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                            if (fm.findFragmentByTag(playList.getTag()) != null)
                                ft.show(fm.findFragmentByTag(playList.getTag())).commit();
                            else
                                ft.add(playList, "PlayListDialog").commit();

                        } else {
                            Functions.Login(MainActivity.this);
                        }
                        break;

                    case R.id.action_favorite:
                        if (singleton.isUserLogin())
                            addToFavorite();
                        else
                            Functions.Login(MainActivity.this);

                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        try {
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts watchVideo's id as a "video" favorite and toasts the server message. The loading
     * dialog shown here is dismissed in the callback.
     */
    private void addToFavorite() {
        loading.show();

        GetJSONListener favoriteListner = new GetJSONListener() {

            @Override
            public void onRemoteCallComplete(String jsonFromNet) {
                Log.d("usm_favoriteResponse", jsonFromNet);
                try {
                    loading.dismiss();

                    JSONObject obj = new JSONObject(jsonFromNet);
                    String message = obj.opt("msg").toString();
                    if (message != null) {
                        Functions.Toast(MainActivity.this, message);
                    }

                } catch (Exception e) {
                    System.out.println("FavoriteCall Exception : " + e.getMessage());
                }
            }
        };

        HashMap<String, String> postParam = new HashMap<String, String>();
        postParam.put("type", "video");
        postParam.put("type_id", watchVideo.getId());

        JSONClient jsonClient = new JSONClient(MainActivity.this, favoriteListner, "Post", postParam);
        jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.addFavoriteURL);
    }

    /**
     * Posts the playlist id and watchVideo's id, then toasts the server message; the loading
     * dialog is dismissed in the callback.
     */
    private void addToPlaylist(String playID) {
        loading.show();

        GetJSONListener playlistListener = new GetJSONListener() {

            @Override
            public void onRemoteCallComplete(String jsonFromNet) {
                Log.d("usm_playlistResponse", jsonFromNet);
                try {
                    loading.dismiss();

                    JSONObject obj = new JSONObject(jsonFromNet);
                    String message = obj.opt("msg").toString();
                    if (message != null) {
                        Functions.Toast(MainActivity.this, message);
                    }

                } catch (Exception e) {
                    System.out.println("playlistCall Exception : " + e.getMessage());
                }
            }
        };

        HashMap<String, String> postParam = new HashMap<String, String>();
        postParam.put("pid", playID);
        postParam.put("videoid", watchVideo.getId());

        JSONClient jsonClient = new JSONClient(MainActivity.this, playlistListener, "Post", postParam);
        jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.addtoPlaylistURL);
    }

    /**
     * Opens ExoPlayer's track selection dialog for renderer 0 of the current track selector, but
     * only after tracks have been mapped. Adaptive selections are turned off, so the user picks
     * one fixed track, which trackSelectorParameters keeps across a save.
     */
    private void videoResolution() {
        optionsLayout.setVisibility(View.GONE);
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            int rendererindex = 0;
            Pair<android.app.AlertDialog, TrackSelectionView> dialogPair =
                    TrackSelectionView.getDialog(MainActivity.this, "Resolutions", trackSelector, rendererindex);
            dialogPair.second.setAllowAdaptiveSelections(false);
            dialogPair.first.show();
        }
    }

    /**
     * Only the first surface creation hides and closes the panel and hooks the drag listener;
     * later creations just clear isPaused.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.i("surface", "surfac eCreated");
        if (isPaused)
            isPaused = false;
        if (!surfaceInitialize) {
            draggableView.setVisibility(View.GONE);
            draggableView.closeToRight();
            hookDraggableViewListener();
            videoSurface.setVisibility(View.GONE);
            surfaceInitialize = true;

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.i("surface", "surface Changed");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.i("surface", "surface Destroyed");
    }

    /**
     * On SDK 24 and above the player is rebuilt here and released in onStop, because from that
     * level an activity can stay visible while paused in multi-window mode. Only a video that was
     * playing is rebuilt. The download listener is attached here and removed in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        downloadTracker.addListener(this);
        if (Util.SDK_INT > 23 && isPlaying && playerUris != null) {
            initializePlayer(playerUris);
        }
    }

    /**
     * At SDK 23 and below the player lifetime follows onResume and onPause instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Util.SDK_INT <= 23 && isPlaying && playerUris != null) {
            initializePlayer(playerUris);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
        downloadTracker.removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A new intent drops the current player and the resume point, so the next playback starts from
     * the beginning.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        clearStartPosition();
        setIntent(intent);
    }

    /**
     * After confirmation it clears the user id, the stored credentials, the counters and any
     * pending upload objects, then restores the logged-out menu. The server logout request goes
     * out last, and its callback may navigate home.
     */
    public void Logout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.title_logout));
        builder.setMessage(getString(R.string.confirm_logout));

        builder.setPositiveButton(getString(R.string.title_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                singleton.setUserId(null);

                SecurePreferences pref = Functions.getPreferences(MainActivity.this);
                pref.put("UserName", "");
                pref.put("Password", "");
                pref.put("email", "");
                pref.put("socialAccountID", "");
                pref.put("socialID", "");

                pref.removeValue("Count");
                pref.removeValue("TotalCount");

                pref.removeValue("VideoObject");
                pref.removeValue("PhotoObject");
                // The profile entry at index 0 goes back to login. The last entry, logout, is
                // removed, and then upload is removed if it is now last, which reverses loggedIn's
                // additions.
                list.remove(0);
                SlideMenuItem menuItem1 = new SlideMenuItem(getString(R.string.title_login), R.drawable.user, "");
                list.add(0, menuItem1);
                list.remove(list.size() - 1);
                if (list.get(list.size() - 1).getName().equals(getString(R.string.title_upload))) {
                    list.remove(list.size() - 1);
                }

                HashMap<String, String> postParam = new HashMap<String, String>();
                Toast.makeText(MainActivity.this, getString(R.string.successfully_logged_out), Toast.LENGTH_LONG).show();
                JSONClient jsonClient = new JSONClient(getApplicationContext(), logout, "Post", postParam);
                jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.logOutURL);

            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();

    }

    /**
     * The player view gets the key event first, so media and navigation keys reach the player
     * controls before normal activity handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    @Override
    public void preparePlayback() {
    }

    private void EnableAfterMoreClick() {
    }

    /**
     * Closing the panel to either side stops playback: the player is released, the keep-screen-on
     * flag is cleared, and the WebView is blanked so an embedded video stops too. Before SDK 18
     * clearView is used, and later versions load about:blank.
     */
    private void hookDraggableViewListener() {

        draggableView.setDraggableListener(new DraggableListener() {

            @Override
            public void onMaximized() {

            }

            @Override
            public void onMinimized() {
                if (watchVideo != null) {
                    EnableAfterMoreClick();
                }
            }

            @Override
            public void onClosedToLeft() {
                if (watchVideo != null) {
                    isPlaying = false;
                }
                if (player != null)
                    releasePlayer();

                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                WebView webView = (WebView) findViewById(R.id.web_view);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    webView.clearView();
                } else {
                    webView.loadUrl("about:blank");
                }
            }

            @Override
            public void onClosedToRight() {

                isPlaying = false;
                if (player != null)
                    releasePlayer();
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                WebView webView = (WebView) findViewById(R.id.web_view);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    webView.clearView();
                } else {
                    webView.loadUrl("about:blank");
                }

            }
        });
    }

    /**
     * Opens a dialog for entering a comment. The positive button's listener is replaced after
     * show(), so an empty entry shows a toast and keeps the dialog open; only non-empty text is
     * posted through AddComment and then closes it.
     */
    private void addCommentDialog() {

        final EditText editText = new EditText(this);
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.add_comment));
        editText.setHint(getString(R.string.type_comment_here));

        FrameLayout container = new FrameLayout(MainActivity.this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 30;
        params.rightMargin = 30;
        params.topMargin = 30;
        editText.setLayoutParams(params);
        container.addView(editText);
        alertDialog.setView(container);

        alertDialog.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        final android.app.AlertDialog innerdialog = alertDialog.create();
        innerdialog.show();
        innerdialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                boolean wantToCloseDialog = false;
                if (editText.length() > 0) {
                    wantToCloseDialog = true;
                    AddComment(watchVideo.getId(), editText.getText().toString(), "");
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.enter_comment), Toast.LENGTH_LONG).show();
                }

                if (wantToCloseDialog)
                    innerdialog.dismiss();
            }
        });
    }

    /**
     * Requests one page of comments for watchVideo by appending its id and "&page=" plus the page
     * number to the comments URL; CommentListner handles the reply.
     */
    public void ApiRequest(String pageNo) {

        String url = Config.getVideoCommentsURL + watchVideo.getId() + "&page=" + pageNo;

        JSONClient jsonClient = new JSONClient(MainActivity.this, CommentListner, "Get", null);
        Log.i("comment Topic Url", url);
        jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * With comments present it expands the list, marks the toggle as expanded, refreshes the
     * adapter, sizes the list and wires the click handlers. With none it shows the empty text and
     * disables the toggle.
     */
    public void ListPopulate() {

        if (commentsList.size() > 0) {

            commentsListView.setVisibility(View.VISIBLE);
            showComments_iv.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_expand_less));
            showComments_iv.getDrawable().mutate().setColorFilter(Color.parseColor("#939596"), PorterDuff.Mode.SRC_ATOP);
            noComments.setVisibility(View.GONE);
            showComments_iv.setEnabled(true);
            commentsListAdapter.notifyDataSetChanged();
            // The list has its height fixed by setListViewHeight, so all groups show at full size.
            setListViewHeight(commentsListView, 0);
            // A tap on a comment offers reply and report. A tap on a reply offers report only, on
            // its parent comment. Returning false keeps the default expand and collapse.
            commentsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                    ReplyOnComments(true, commentsList.get(groupPosition));

                    return false;
                }
            });

            commentsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    ReplyOnComments(false, commentsList.get(groupPosition));

                    return false;
                }
            });
        } else {
            commentsListAdapter.notifyDataSetChanged();
            noComments.setVisibility(View.VISIBLE);
            showComments_iv.setEnabled(false);
        }

    }

    /**
     * Posts a video comment. An empty replyTo sends a top-level comment; otherwise reply_to names
     * the parent comment id. addItemsListner reloads the list afterwards.
     */
    private void AddComment(String id, String comment, String replyTo) {
        loading.show();
        Log.d("usm_commentId", "id= " + id);
        HashMap<String, String> postParam = new HashMap<String, String>();
        postParam.put("type_id", id);
        postParam.put("type", "video");
        postParam.put("comment", comment);
        if (replyTo.length() > 0) {
            postParam.put("reply_to", replyTo);
        }
        JSONClient jsonClient = new JSONClient(MainActivity.this, addItemsListner, "Post", postParam);
        jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.addCommentsURL);

    }

    /**
     * The option list always has Report, with Add reply first when type is true. One EditText is
     * made per call and used for the reply dialog.
     */
    private void ReplyOnComments(boolean type, final Comment comment) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this,
                android.R.layout.simple_list_item_1);
        if (type) {
            adapter.add(getString(R.string.add_reply));
        }
        adapter.add(getString(R.string.report));
        final EditText editText = new EditText(this);


        android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(this);
        builderSingle.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        final String strName = adapter.getItem(which);
                        // Add reply opens the same stay-open-until-valid dialog as
                        // addCommentDialog and posts with the comment's id as replyTo. Report
                        // posts the comment id with type "v" to the report URL.
                        if (strName.equals(getString(R.string.add_reply))) {
                            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(MainActivity.this);
                            alertDialog.setCancelable(false);
                            editText.setHint(getString(R.string.type_reply_here));

                            FrameLayout container = new FrameLayout(MainActivity.this);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = 30;
                            params.rightMargin = 30;
                            params.topMargin = 30;
                            editText.setLayoutParams(params);
                            container.addView(editText);
                            alertDialog.setView(container);

                            alertDialog.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            });
                            alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });


                            final android.app.AlertDialog innerdialog = alertDialog.create();
                            innerdialog.show();
                            innerdialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    boolean wantToCloseDialog = false;
                                    if (editText.length() > 0) {
                                        wantToCloseDialog = true;
                                        AddComment(watchVideo.getId(), editText.getText().toString(), comment.getId());
                                    } else {
                                        Toast.makeText(MainActivity.this, getString(R.string.enter_reply), Toast.LENGTH_LONG).show();
                                    }

                                    if (wantToCloseDialog)
                                        innerdialog.dismiss();
                                }
                            });
                        } else {
                            loading.show();
                            HashMap<String, String> postParam = new HashMap<String, String>();
                            postParam.put("cid", comment.getId());
                            postParam.put("type", "v");
                            JSONClient jsonClient = new JSONClient(MainActivity.this, addItemsListner, "Post", postParam);
                            jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.reportCommentURL);
                        }
                    }
                });

        builderSingle.show();

    }

    /**
     * Posts the rating for watchVideo. On a "success" message it shows the given count plus one
     * and the filled icon. For example, likes "12" shows 13. Any other message is toasted. A count
     * that does not parse as an integer ends in the catch block.
     */
    private void likeORDislikeVideo(final String likes, final String vote) {
        loading.show();
        GetJSONListener rateItListner = new GetJSONListener() {

            @Override
            public void onRemoteCallComplete(String jsonFromNet) {
                Log.d("response", jsonFromNet);
                try {
                    loading.dismiss();

                    JSONObject obj = new JSONObject(jsonFromNet);
                    String message = obj.opt("msg").toString();
                    if (message != null) {
                        if (message.equalsIgnoreCase("success")) {
                            int count = Integer.parseInt(likes);
                            count++;
                            Log.d("usm_count", "liked= " + count);
                            if (vote.equals("5")) {
                                videoLikes.setText(count + "");
                                videoLike_iv.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.like));

                            } else {
                                videoDislikes.setText(count + "");
                                videoDislike_iv.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.dislike));
                            }
                        } else {
                            Functions.Toast(MainActivity.this, message);
                        }
                    }

                } catch (Exception e) {
                    System.out.println("Exception : " + e.getMessage());
                }
            }
        };

        HashMap<String, String> postParam = new HashMap<String, String>();
        postParam.put("type", "video");
        postParam.put("id", watchVideo.getId());
        postParam.put("rating", vote);

        JSONClient jsonClient = new JSONClient(MainActivity.this, rateItListner, "Post", postParam);
        jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.rateItURL);
    }

    /**
     * Loads the current totals and the user's own vote for watchVideo. The like icon wins when
     * has_liked is positive, and the dislike icon is checked only otherwise.
     */
    private void isVideoRated() {

        GetJSONListener rateItListner = new GetJSONListener() {

            @Override
            public void onRemoteCallComplete(String jsonFromNet) {
                Log.d("response", jsonFromNet);
                try {
                    JSONObject obj = new JSONObject(jsonFromNet);
                    String status = obj.opt("status").toString();
                    if (status != null) {
                        if (status.equalsIgnoreCase("success")) {
                            JSONObject data = obj.getJSONObject("data");
                            videoLikes.setText(data.opt("total_likes").toString());
                            videoDislikes.setText(data.opt("total_dislikes").toString());
                            if (Integer.parseInt(data.optString("has_liked")) > 0) {
                                videoLike_iv.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.like));
                            } else if (Integer.parseInt(data.optString("has_disliked")) > 0) {
                                videoDislike_iv.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.dislike));
                            }

                        }
                    }

                } catch (Exception e) {
                    System.out.println("Exception : " + e.getMessage());
                }
            }
        };

        HashMap<String, String> postParam = new HashMap<String, String>();
        postParam.put("item_type", "video");
        postParam.put("item_id", watchVideo.getId());

        JSONClient jsonClient = new JSONClient(MainActivity.this, rateItListner, "Post", postParam);
        jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.isRatedURL);
    }

    /**
     * A new player, track selector and media source are built only when no player exists;
     * otherwise the existing player and mediaSource are prepared again. The saved resume point is
     * then applied: for example, with startWindow INDEX_UNSET there is no seek and prepare resets
     * to the start.
     */
    private void initializePlayer(Uri[] uris) {
        if (player == null) {
            videoProgress.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            if (Util.maybeRequestReadExternalStoragePermission(this, uris)) {
                // The player will be reinitialized if the permission is granted.
                return;
            }
            if (Util.maybeRequestReadExternalStoragePermission(this, uris)) {
                // The player will be reinitialized if the permission is granted.
                return;
            }
            // Adaptive selection uses the shared bandwidth meter, and extension renderers are off,
            // so only the platform decoders are used.
            TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            @DefaultRenderersFactory.ExtensionRendererMode int extensionRendererMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            DefaultRenderersFactory renderersFactory =
                    new DefaultRenderersFactory(this, extensionRendererMode);

            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            trackSelector.setParameters(trackSelectorParameters);
            lastSeenTrackGroupArray = null;
            player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
            player.addListener(new PlayerEventListener());
            player.setPlayWhenReady(startAutoPlay);
            player.addAnalyticsListener(new EventLogger(trackSelector));
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
            // One media source is made per URI. Several URIs play back to back through a
            // ConcatenatingMediaSource; VideoLoad always passes one.
            MediaSource[] mediaSources = new MediaSource[uris.length];
            for (int i = 0; i < uris.length; i++) {
                mediaSources[i] = buildMediaSource(uris[i], null);
            }
            mediaSource =
                    mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
        }
        // With a saved window, the player seeks first and prepare keeps that position, since
        // resetPosition is false.
        boolean haveStartPosition = startWindow != C.INDEX_UNSET;
        if (haveStartPosition) {
            player.seekTo(startWindow, startPosition);
        }
        player.prepare(mediaSource, !haveStartPosition, false);
    }

    /**
     * HLS URIs get a playlist parser filtered by the stream keys of any offline download of the
     * same URI. Other URIs that ExoPlayer does not classify play as progressive media. DASH and
     * SmoothStreaming URIs throw IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension) {
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .setPlaylistParser(
                                new FilteringManifestParser<>(new HlsPlaylistParser(), getOfflineStreamKeys(uri)))
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * The stream keys come from the application's shared download tracker, the same one held in
     * downloadTracker.
     */
    private List<StreamKey> getOfflineStreamKeys(Uri uri) {
        return ((ApplicationSingelton) getApplication()).getDownloadTracker().getOfflineStreamKeys(uri);
    }

    /**
     * Releases the player and drops the media source and track selector, so the next
     * initializePlayer builds fresh ones. The resume point is left as it was.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }

    private void releasePlayerOffline() {
        if (player != null) {
            updateTrackSelectorParameters();
            updateStartPosition();
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }

    /**
     * Skipped when no selector exists, so the last saved parameters stay in place after a release.
     */
    private void updateTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    /**
     * Reads the resume point from a live player. Negative content positions become 0.
     */
    private void updateStartPosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    /**
     * Auto-play on, with no window or position, so the next prepare starts from the beginning.
     */
    private void clearStartPosition() {
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #BANDWIDTH_METER} as a listener to the new
     *                          DataSource factory.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationSingelton) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Returns a string resource id explaining why a download is refused, or 0 when it is allowed.
     * The decision rests on currentVideoUrl's scheme: for example, "file" or a missing scheme
     * returns download_scheme_unsupported, and http or https returns 0.
     */
    private int getDownloadUnsupportedStringId(Video video) {

        Uri uri = Uri.parse(currentVideoUrl);
        String scheme = uri.getScheme();
        boolean unsupportedScheme = !("http".equals(scheme) || "https".equals(scheme));

        if (unsupportedScheme) {
            return R.string.download_scheme_unsupported;
        }
        return 0;
    }

    private void showToast(int messageID) {
        showToast(getString(messageID));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Follows the cause chain of a source error looking for BehindLiveWindowException. Renderer
     * and other error types return false without looking.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Only the storage request made by showUploadDialog is handled here. A grant runs
     * showUploadDialog again, and a denial toasts a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_WRITE_STORAGE_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showUploadDialog();
            } else {
                Functions.Toast(this, getString(R.string.message_permission_denial));
            }
        }
    }

    /**
     * The selector and position are refreshed from the live player before writing, so the bundle
     * holds the current playback point. If the player was already released, the last stored values
     * are written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        updateTrackSelectorParameters();
        updateStartPosition();
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters);
        outState.putBoolean(KEY_AUTO_PLAY, startAutoPlay);
        outState.putInt(KEY_WINDOW, startWindow);
        outState.putLong(KEY_POSITION, startPosition);
    }

    // DownloadTracker.Listener

    @Override
    public void onDownloadsChanged() {
    }

    /**
     * Marks the header's download icon as done when the tracker reports completion.
     */
    @Override
    public void onDownloadComplete() {
        download_iv.setColorFilter(0xFF42A5F5);
        download_iv.setImageResource(R.drawable.ic_download_done);
    }

    /**
     * The download was cancelled, so the JSON record saved under currentVideoUrl before the
     * download started is removed.
     */
    @Override
    public void onDownloadCancelled() {
        context.getSharedPreferences(Config.downloadPref, MODE_PRIVATE)
                .edit().remove(currentVideoUrl).apply();
    }

    /**
     * Same removal as on cancel, so no record stays for a download that never began.
     */
    @Override
    public void onDownloadNotStarted() {
        context.getSharedPreferences(Config.downloadPref, MODE_PRIVATE)
                .edit().remove(currentVideoUrl).apply();
    }

    /**
     * Toggles the download for the given URL, the same tracker call the header's remove
     * confirmation uses.
     */
    public void deleteVideo(String id, String src) {
        Uri uri = Uri.parse(src);
        downloadTracker.toggleDownload(this, id, uri, "");
    }

    /**
     * Reacts to player events: it drives the buffering wheel, keeps the resume point up to date on
     * errors, and warns once per new track set about unsupported video or audio.
     */
    private class PlayerEventListener extends Player.DefaultEventListener {

        /**
         * Buffering shows the progress wheel and ready hides it; the idle and ended states leave
         * it unchanged.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    videoProgress.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_READY:
                    videoProgress.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (player.getPlaybackError() != null) {
                // The user has performed a seek whilst in the error state. Update the resume position so
                // that if the user then retries, playback resumes from the position to which they seeked.
                updateStartPosition();
            }
        }

        /**
         * Falling behind a live window clears the resume point, so a retry uses the player's
         * default position. Any other error saves the current position for the retry.
         */
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            if (isBehindLiveWindow(e)) {
                clearStartPosition();

            } else {
                updateStartPosition();
            }
        }

        /**
         * The arrays are compared by reference, so the warnings run only when the player delivers
         * a different track group array.
         */
        @Override
        @SuppressWarnings("ReferenceEquality")
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                        trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_audio);
                    }
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }
    }

    /**
     * Turns renderer errors into messages for the player view. Decoder-initialization failures are
     * split into decoder-query errors, missing secure decoders, missing decoders for a MIME type,
     * and named decoders that failed to start. Every other error gets the generic text.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        @SuppressLint("StringFormatInvalid")
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException)cause;
                    // A null decoder name means no decoder was chosen at all, so the message names
                    // the MIME type instead of a decoder.
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
                    }
                }
            }
            return Pair.create(0, errorString);
        }
    }
}
