/*
 * Drives the app under Robolectric the way a person would. Each test launches MainActivity through
 * the shared base, taps a row of the home list to open a video's panel, then checks what the
 * screen shows and what the server's API reports afterwards. The static helpers find views by id
 * or by visible text, scroll lists until a row shows, answer the latest dialog or popup, and poll
 * with waitFor because loading finishes asynchronously. The panel is a ListView whose header holds
 * the video's details, so header lookups first scroll it back to the top. Logins and preferences
 * such as showHDVideos are written before launch so the app reads them when it starts.
 */
package com.iu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableSuperList;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.iu.clipbucket.ApplicationSingelton;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.model.Comment;
import com.iu.utils.Functions;
import com.iu.viewChannel.UserDownloadedVideos;
import com.iu.viewChannel.UserView;
import com.quentindommerc.superlistview.SuperListview;

import java.io.File;
import java.net.URLEncoder;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import yalantis.com.sidemenu.model.SlideMenuItem;

/** Jobs 10-14: watching a video and what can be done on it. */
public class VideoJobsTest extends AppTestBase {

    /** Scrolls the list down until a row shows this text, as a person would, and returns that view. */
    private static View scrollTo(ListView list, String text) {
        // The wait comes first: with an empty list the loop's bound i < getCount() would fail on
        // its first pass.
        waitFor("the list fills", () -> list.getAdapter() != null && list.getCount() > 0);
        View found;
        // Each pass looks for the text among the rows laid out now, and stops as soon as one shows
        // it. Otherwise it selects row i, bringing it to the top, and idles so the list lays out
        // the rows below it. For example, with 12 rows and the text on row 8, passes go on until
        // row 8 is laid out; if i reaches the row count the assertion fails.
        for (int i = 0; (found = viewWithText(list, text)) == null; i++) {
            assertTrue("no row shows " + text, i < list.getCount());
            list.setSelection(i);
            idle();
        }
        return found;
    }

    private static ListView homeList(MainActivity main) {
        // SuperListview wraps a ListView, and the rows live in that inner list.
        return ((SuperListview) main.findViewById(R.id.general_list)).getList();
    }

    private static String playing(MainActivity main) {
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) main.findViewById(R.id.player_view)).getPlayer();
        // Gives null while there is no player or no media source yet, so callers can use a
        // non-null result as the sign that playback has started.
        return player == null || player.getMediaSource() == null ? null : player.getMediaSource().getUri().toString();
    }

    /** The panel's list: header (video details), related videos, footer (comments). */
    private static ListView panel(MainActivity main) {
        return ((SuperListview) main.findViewById(R.id.related_video_list)).getList();
    }

    /**
     * Scrolls the panel back to its top, as a person would, so that its header (the video's details) shows: the list
     * keeps its first related video in place when its data or header change, which may push the header out of sight.
     */
    private static ListView panelTop(MainActivity main) {
        ListView panel = panel(main);
        // Each pass scrolls up by one panel height while the list can still scroll up. The bound
        // on getCount ends the loop even if a scroll makes no progress.
        for (int i = 0; panel.canScrollList(-1) && i < panel.getCount(); i++) {
            panel.scrollListBy(-panel.getHeight());
        }
        return panel;
    }

    /** Waits until the panel's header shows (scrolled back up to it) and returns its view with this id. */
    private static View header(MainActivity main, int id) {
        // panelTop runs on every poll because a data change can push the header out of sight again
        // between polls; isShown also requires every parent to be visible.
        waitFor("the video's details show", () -> panelTop(main).findViewById(id) != null && panel(main).findViewById(id).isShown());
        return panel(main).findViewById(id);
    }

    private static String headerText(MainActivity main, int id) {
        TextView view = panelTop(main).findViewById(id);
        // Gives null when the header view is missing or hidden, so callers comparing it with an
        // expected label keep waiting instead of failing on null.
        return view == null || !view.isShown() ? null : view.getText().toString();
    }

    /** Types into the dialog shown last and taps its Done button. */
    private static void typeInDialog(String text) {
        // The dialog shown last is taken to be the one just opened; editText finds its input
        // field, and the positive button submits it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a comment, then the row of the menu that opens (Add reply / Report). */
    private static void commentMenu(MainActivity main, String comment, int row) {
        ExpandableListView comments = main.findViewById(R.id.list_discussion_detail);
        View view = viewWithText(comments, comment);
        // performItemClick needs the row's flat position and id in the list, and both are derived
        // from the view that shows the comment.
        int position = comments.getPositionForView(view);
        comments.performItemClick(view, position, comments.getItemIdAtPosition(position));
        idle();
        // The item dialog is the latest one after the tap. Row 0 opens the reply dialog and row 1
        // reports the comment.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
        idle();
    }

    /** Taps an item of the player's "add" popup. */
    private static void addMenu(MainActivity main, int item) {
        main.findViewById(R.id.addOptions_iv).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the item found by its id, rather than
        // tapping a rendered menu row.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    private static void waitForToast(String text) {
        // Compares with the text of the most recent toast only.
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String subscribeLabel(MainActivity main) {
        return headerText(main, R.id.subscribe_user);
    }

    /** Job 10: the panel opens, the player gets the HD file, details, related videos and comments show. */
    @Test
    public void watchVideo() throws Exception {
        // Written before launch so the player picks the HD file that the assertion below expects.
        Functions.getPreferences(RuntimeEnvironment.getApplication()).putBoolean("showHDVideos", true);
        MainActivity main = launch();
        tapRow(homeList(main), "Morning guitar");

        waitFor("the player gets the file", () -> playing(main) != null);
        assertEquals(server.baseUrl() + "media/sample_hd.mp4", playing(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.draggable_view).getVisibility());
        // The app goes to the background and comes back: the video plays again and a touch on it finds the player.
        Object before = ((PlayerView) main.findViewById(R.id.player_view)).getPlayer();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, restart, start and resume run in the order the platform uses when the app
        // leaves the screen and comes back.
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        // A different player object after resume shows it was released and built again, and the
        // next line checks it loads the same file.
        assertNotSame(before, ((PlayerView) main.findViewById(R.id.player_view)).getPlayer());
        assertEquals(server.baseUrl() + "media/sample_hd.mp4", playing(main));
        // A single ACTION_DOWN at (10, 10) on the video surface must reach the recreated player
        // without an exception.
        main.findViewById(R.id.videoSurface).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ListView panel = panel(main);
        // The details are looked for at the panel's top, since loading related videos can scroll
        // the header away.
        waitFor("the details show", () -> viewWithText(panelTop(main), "Morning guitar") != null);
        assertNotNull(viewWithText(panel, "1.5K"));
        assertNotNull(viewWithText(panel, "Demo User"));
        waitFor("related videos load", () -> panel.getCount() > 2);
        // The layout is checked once with related videos loaded and again after the comments
        // expand the list.
        assertPanelFillsTheWindow(main);
        scrollTo(panel, "Piano basics");
        scrollTo(panel, main.getString(R.string.comments));
        main.findViewById(R.id.showComments_iv).performClick();
        waitFor("the comments show", () -> viewWithText(panel, "Lovely tune!") != null);
        assertPanelFillsTheWindow(main);
    }

    /** Toolbar, video and the list under it follow each other down to the bottom of the window, with no gap. */
    private static void assertPanelFillsTheWindow(MainActivity main) {
        // getLocationInWindow fills [x, y], so only index 1 is compared.
        int[] toolbar = new int[2], video = new int[2], list = new int[2];
        main.findViewById(R.id.toolbar).getLocationInWindow(toolbar);
        main.findViewById(R.id.video_panel).getLocationInWindow(video);
        panel(main).getLocationInWindow(list);
        // Each part must start where the one above ends. For example, a toolbar at y=24 that is 56
        // high puts the video at 80; a video 200 high puts the list at 280; a window 800 high then
        // needs a list 520 high.
        assertEquals("video top", toolbar[1] + main.findViewById(R.id.toolbar).getHeight(), video[1]);
        assertEquals("list top", video[1] + main.findViewById(R.id.video_panel).getHeight(), list[1]);
        assertEquals("list bottom", main.getWindow().getDecorView().getHeight(), list[1] + panel(main).getHeight());
    }

    /** Job 11: demo comments, replies to the comment, then reports it as spam. */
    @Test
    public void commentOnVideo() throws Exception {
        // The login is stored before launch so that posting comments is allowed from the start.
        saveLogin("demo", "demo123");
        MainActivity main = launch();
        tapRow(homeList(main), "Piano basics");
        ListView panel = panel(main);
        scrollTo(panel, main.getString(R.string.add_comment)).performClick();
        typeInDialog("Nice scales");
        waitFor("the comment is listed", () -> viewWithText(panel, "Nice scales") != null);
        // The server side is checked too: type_id=3 is the video this test opens.
        assertTrue(api("getComments/?type=video&type_id=3").contains("Nice scales"));

        commentMenu(main, "Nice scales", 0);
        typeInDialog("Thanks, noted");
        // The list's height is set for the rows shown before the reload, so the reply is checked in its adapter.
        ExpandableListAdapter comments = ((ExpandableListView) main.findViewById(R.id.list_discussion_detail)).getExpandableListAdapter();
        waitFor("the reply is listed under the comment", () -> comments.getChildrenCount(0) == 1
                && "Thanks, noted".equals(((Comment) comments.getChild(0, 0)).getComment()));
        assertTrue(api("getComments/?type=video&type_id=3").contains("Thanks, noted"));

        commentMenu(main, "Nice scales", 1);
        // Once the only comment is reported the list shows the no-comments label, and the server
        // no longer returns it.
        waitFor("the reported comment leaves the list", () -> viewWithText(panel, main.getString(R.string.label_no_comments)) != null);
        assertFalse(api("getComments/?type=video&type_id=3").contains("Nice scales"));
    }

    /** Job 11: a comment and its reply keep the links of their HTML when the video's comments show. */
    @Test
    public void commentLinksStayLinks() throws Exception {
        saveLogin("demo", "demo123");
        MainActivity main = launch();
        // The comment's HTML is URL-encoded so the anchor survives the query string; the new
        // comment_id from the response's data.Comment is used as reply_to for the reply.
        String id = new JSONObject(api("addComment/?type=v&type_id=3&comment=" + URLEncoder.encode("See <a href=\"https://example.com/a\">my notes</a>", "UTF-8")))
                .getJSONObject("data").getJSONObject("Comment").getString("comment_id");
        api("addComment/?type=v&type_id=3&reply_to=" + id + "&comment=" + URLEncoder.encode("<a href=\"https://example.com/b\">Same</a>", "UTF-8"));
        tapRow(homeList(main), "Piano basics");
        ExpandableListView list = main.findViewById(R.id.list_discussion_detail);
        // Waits for exactly one comment with exactly one reply, so the rows read below are these
        // two.
        waitFor("the comment and its reply", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1
                && list.getExpandableListAdapter().getChildrenCount(0) == 1);
        // Group and child views are built straight from the adapter with no convertView, so they
        // don't depend on which rows the list currently lays out.
        TextView comment = list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.group_item_topic_description);
        TextView reply = list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.child_topic_detail_description);
        // The URL is read only when exactly one link span exists; otherwise null makes the
        // assertion fail with the actual count hidden.
        assertEquals("https://example.com/a", comment.getUrls().length == 1 ? comment.getUrls()[0].getURL() : null);
        assertEquals("https://example.com/b", reply.getUrls().length == 1 ? reply.getUrls()[0].getURL() : null);
    }

    /** Harmless mistake: an empty comment or reply is refused with a message; the dialog stays and nothing is sent. */
    @Test
    public void emptyCommentIsRefused() throws Exception {
        saveLogin("demo", "demo123");
        MainActivity main = launch();
        tapRow(homeList(main), "Morning guitar");
        ListView panel = panel(main);
        // A snapshot of the server's comments, compared at the end to prove nothing was added.
        String before = api("getComments/?type=video&type_id=1");

        scrollTo(panel, main.getString(R.string.add_comment)).performClick();
        typeInDialog("");
        // The refusal shows as a toast and leaves the dialog open.
        assertEquals(main.getString(R.string.enter_comment), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The open dialog is dismissed so that the next latest dialog is the comment's item menu.
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.showComments_iv).performClick();
        waitFor("the comments show", () -> viewWithText(panel, "Lovely tune!") != null);
        commentMenu(main, "Lovely tune!", 0);
        typeInDialog("");
        assertEquals(main.getString(R.string.enter_reply), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Counting the pieces split on "comment_id" compares the number of comments and replies
        // before and after.
        assertEquals(before.split("comment_id").length, api("getComments/?type=video&type_id=1").split("comment_id").length);
    }

    /** Job 12: like, favourite, add to a playlist, share and report a video. */
    @Test
    public void likeFavouritePlaylistShareReport() throws Exception {
        saveLogin("demo", "demo123");
        MainActivity main = launch();
        tapRow(homeList(main), "Mountain trail");
        waitFor("the player starts", () -> playing(main) != null);

        header(main, R.id.like_iv).performClick();
        waitFor("the like is counted", () -> "1".equals(headerText(main, R.id.likes_count)));
        // item_id=5 is the video opened here, the same id that appears in the shared link below.
        assertTrue(api("getLikes/?item_type=video&item_id=5").contains("\"total_likes\":\"1\""));

        addMenu(main, R.id.action_favorite);
        waitForToast("Added to your favorites");
        assertTrue(api("getVideos/?userid=1&favorite=yes").contains("Mountain trail"));

        addMenu(main, R.id.action_addToPlaylist);
        // The playlist picker is a DialogFragment found by its tag, and its list is inside the
        // fragment's dialog.
        DialogFragment playlists = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PlayListDialog");
        tapRow(playlists.getDialog().findViewById(R.id.dio_list), "Favourites");
        waitForToast("Video has been added to playlist");
        assertTrue(api("getPlaylistItems/?playlist_id=1").contains("Mountain trail"));

        main.findViewById(R.id.share).performClick();
        // Sharing starts a chooser, so the SEND intent is the chooser's EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(server.baseUrl() + "watch/5", send.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.options_iv).performClick();
        main.findViewById(R.id.report_image).performClick();
        // The flag options come in a support-library AlertDialog, so the wait is for that type and
        // not the framework one.
        waitFor("the flag options show", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        tapRow(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "Spam");
        waitForToast("Thanks for reporting, it has been flagged as \"Spam\"");
    }

    /** Job 13: the button's label follows isSubscribed; subscribing and unsubscribing reach the server. */
    @Test
    public void subscribe() throws Exception {
        saveLogin("demo", "demo123");
        MainActivity main = launch();
        // Labels come from resources so the comparisons follow the app's strings.
        String subscribe = main.getString(R.string.subscribe), unsubscribe = main.getString(R.string.unsubscribe);
        tapRow(homeList(main), "Lake walk");
        // The uploader of this first video is one that demo already follows, so the label must
        // read unsubscribe.
        waitFor("the label says demo subscribes to alice", () -> unsubscribe.equals(subscribeLabel(main)));

        tapRow(homeList(main), "Ten minute workout");
        waitFor("bob's video shows", () -> viewWithText(panelTop(main), "Bob Builder") != null);
        assertEquals(subscribe, subscribeLabel(main));
        // header is called before each click because the panel may have scrolled since the last
        // lookup.
        header(main, R.id.subscribe_user).performClick();
        waitFor("subscribed", () -> unsubscribe.equals(subscribeLabel(main)));
        assertTrue(api("getSubscriptions/?userid=1").contains("\"username\":\"bob\""));
        header(main, R.id.subscribe_user).performClick();
        waitFor("unsubscribed", () -> subscribe.equals(subscribeLabel(main)));
        assertFalse(api("getSubscriptions/?userid=1").contains("\"username\":\"bob\""));
    }

    /** Job 14: the file is fetched into app storage, listed in the channel's Downloads tab, played from there, deleted. */
    @Test
    public void downloadAndWatchOffline() throws Exception {
        saveLogin("demo", "demo123");
        // HD is turned on so the file downloaded is the same URL the player uses.
        Functions.getPreferences(RuntimeEnvironment.getApplication()).putBoolean("showHDVideos", true);
        MainActivity main = launch();
        tapRow(homeList(main), "Morning guitar");
        String file = server.baseUrl() + "media/sample_hd.mp4";
        waitFor("the player starts", () -> file.equals(playing(main)));
        header(main, R.id.download_view).performClick();
        DownloadManager downloads = ((ApplicationSingelton) main.getApplication()).getDownloadManager();
        // getDownloadedFile stays null until the download manager has the whole file.
        waitFor("the file is stored", () -> downloads.getDownloadedFile(Uri.parse(file)) != null);
        File stored = downloads.getDownloadedFile(Uri.parse(file));
        // The file must sit under the app's files directory and be exactly as long as the served
        // file.
        assertTrue(stored.getPath().startsWith(main.getFilesDir().getPath()));
        assertEquals(new File("stubs/media/sample_hd.mp4").length(), stored.length());
        // The panel is closed so the channel screen can be reached through the side menu.
        main.findViewById(R.id.close_video).performClick();
        idle();

        // Calls the side menu's switch handler with the channel item, as choosing it in the menu
        // does.
        main.onSwitch(new SlideMenuItem(main.getString(R.string.title_userview), 0, null), 0);
        waitFor("the channel shows", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UserView
                && main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
        UserView channel = (UserView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Tab 5 is the Downloads tab; instantiateItem returns the fragment the pager holds for
        // page 5.
        channel.viewPagerTab.getTabAt(5).performClick();
        Fragment page = (Fragment) channel.mViewPager.getAdapter().instantiateItem(channel.mViewPager, 5);
        waitFor("the Downloads tab shows", () -> page instanceof UserDownloadedVideos && page.getView() != null);
        ListView list = ((ObservableSuperList) page.getView().findViewById(R.id.downloaded_videos_list)).getList();
        // A new player object, together with the same URL, shows playback started again from the
        // Downloads tab.
        Object before = ((PlayerView) main.findViewById(R.id.player_view)).getPlayer();
        tapRow(list, "Morning guitar");
        waitFor("it plays from the Downloads tab", () -> ((PlayerView) main.findViewById(R.id.player_view)).getPlayer() != before
                && file.equals(playing(main)));

        // getChildAt counts only laid-out rows, so the first visible position is subtracted; a row
        // at position 3 with position 2 first visible is child 1.
        View row = list.getChildAt(list.getPositionForView(viewWithText(list, "Morning guitar")) - list.getFirstVisiblePosition());
        row.findViewById(R.id.options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_downloaded_video));
        // Deleting removes the file from the download manager, from disk and from the list.
        waitFor("the file is deleted", () -> downloads.getDownloadedFile(Uri.parse(file)) == null);
        assertFalse(stored.exists());
        assertEquals(0, list.getAdapter().getCount());
    }
}
