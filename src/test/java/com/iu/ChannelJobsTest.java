/*
 * Robolectric tests drive the app's MainActivity through channel, playlist, collection, group,
 * topic and photo screens, acting on widgets and waiting until the screens and a test server
 * reflect each action. Each test optionally saves a login, launches the activity, opens a screen,
 * and then polls with waitFor on view text, toast text or direct api() queries of server state.
 * Private helpers at the end find header views outside the pagers, select pages of ViewPager and
 * SmartTabLayout pairs, pick options-menu items and tap rows of list dialogs. Some tests stop the
 * server partway through to check that spinners and waits end without a reply. Server assertions
 * come after a UI wait, so the request behind them has already finished.
 */
package com.iu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableSuperGrid;
import com.github.ksoichiro.android.observablescrollview.ObservableSuperList;
import com.iu.adapter.PlaylistAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.model.Collection;
import com.iu.model.Group;
import com.iu.model.Photo;
import com.iu.model.User;
import com.iu.sidemenuFragments.PlaylistView;
import com.iu.utils.ProgressDialog;
import com.iu.viewChannel.UserCollections;
import com.iu.viewChannel.UserPlaylist;
import com.iu.viewChannel.UserVideos;
import com.iu.viewChannel.UserView;
import com.iu.viewCollection.CollectionView;
import com.iu.viewCollection.CommentView;
import com.iu.viewGroup.GroupMembers;
import com.iu.viewGroup.GroupTopics;
import com.iu.viewGroup.GroupVideos;
import com.iu.viewGroup.GroupView;
import com.iu.viewGroup.TopicView;
import com.iu.viewPhoto.PhotoView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import yalantis.com.sidemenu.model.SlideMenuItem;

/** Jobs 15-19: a channel, its playlists and collections, a group and its topics, a photo. */
public class ChannelJobsTest extends AppTestBase {

    /** Job 15: alice's channel seen by demo: the tabs, a like, a message, block/unblock and a report. */
    @Test
    public void channelShowsTabsAndTakesActions() throws Exception {
        saveLogin("demo", "demo123");
        MainActivity main = launch();
        // The user object is built from the server's getUsers reply for id 2, so the channel
        // header can show that user's name once the screen loads.
        main.NavigationFragments(2, main.getString(R.string.view_channel), user("2"), true);
        UserView channel = shown(main, UserView.class);
        View page = channel.getView();
        // The name is read through header() and not findViewById, because rows inside the pager
        // reuse some of the same ids.
        waitFor("alice's channel", () -> "Alice Archer".contentEquals(((TextView) header(page, R.id.user_name)).getText()));
        // The titles come from the pager adapter in order, so tab index 1 is Videos, 3 is
        // Playlists and 4 is Collections; the tab() calls below rely on this order.
        assertEquals("[Info, Videos, Photos, Playlists, Collections, Downloads]", titles(channel));
        waitFor("her info and videos", () -> visibleTexts(page).toString().contains("City: Lakeside") && viewWithText(page, "Lake walk") != null);

        header(page, R.id.like_image).performClick();
        // The count must reach 2; the server's total_likes of 2 is checked again after the report,
        // which shows the like was stored.
        waitFor("the like counted", () -> "2".contentEquals(((TextView) header(page, R.id.like_count)).getText()));

        header(page, R.id.message).performClick();
        // The latest dialog is the message form that the click just opened. Both fields are filled
        // because emptyFieldsAreRefused shows that an empty subject or content is refused.
        Dialog message = ShadowDialog.getLatestDialog();
        ((EditText) message.findViewById(R.id.subject)).setText("Hello");
        ((EditText) message.findViewById(R.id.content)).setText("Nice clips!");
        message.findViewById(R.id.send).performClick();
        // The toast is polled because sending finishes asynchronously.
        waitFor("message sent", () -> "Message has been sent".equals(ShadowToast.getTextOfLatestToast()));

        // The same Button instance is clicked twice, and its label toggles Block, then Unblock,
        // then Block.
        Button block = (Button) header(page, R.id.block_user);
        block.performClick();
        // isShown is part of the condition, so the wait cannot pass on the label alone while the
        // button is hidden.
        waitFor("blocked", () -> block.isShown() && "Unblock".contentEquals(block.getText()));
        // api() shares the app's session cookie: demo, not alice, now has alice blocked.
        assertTrue(api("getUsers/?userid=2").contains("\"is_blocked\":\"yes\""));
        // User 1 stays unblocked, so the flag belongs only to the blocked target.
        assertTrue(api("getUsers/?userid=1").contains("\"is_blocked\":\"no\""));
        block.performClick();
        waitFor("unblocked", () -> block.isShown() && "Block".contentEquals(block.getText()));
        // After the unblock, the server flag is back to "no", so the rest of the test starts from
        // an unblocked channel.
        assertTrue(api("getUsers/?userid=2").contains("\"is_blocked\":\"no\""));

        // The info view opens a list dialog of report reasons, and the helper taps its "Spam" row.
        header(page, R.id.info).performClick();
        chooseInLatestList("Spam");
        waitFor("report stored", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Thanks for reporting"));
        assertTrue(api("getUsers/?userid=2").contains("\"total_likes\":\"2\""));

        // With the server gone, a category reload of the Videos tab and a block end their spinners.
        UserVideos videos = tab(channel.mViewPager, channel.viewPagerTab, 1, UserVideos.class);
        // The list is captured before the server stops so that the later isShown wait targets the
        // Videos tab's rows.
        AbsListView rows = ((ObservableSuperList) videos.getView().findViewById(R.id.scroll)).getList();
        // From here on, every request gets no reply, including the category reload and the block
        // below.
        server.stop();
        View sheet = page.findViewById(R.id.fab_sheet);
        // The sheet is made visible directly so that its "Favorites" row can be clicked without
        // the button that opens it.
        sheet.setVisibility(View.VISIBLE);
        viewWithText(sheet, "Favorites").performClick();
        waitFor("the videos' spinner ends", rows::isShown);
        block.performClick();
        // The button must become visible again even though the block request failed.
        waitFor("block offered again", block::isShown);
    }

    /** The channel's category sheet reloads the tab that shows: Videos switches from uploaded to favourite videos. */
    @Test
    public void categorySheetSwitchesTheVideosTab() throws Exception {
        saveLogin("demo", "demo123");
        MainActivity main = launch();
        UserView channel = openOwnChannel(main);
        // Index 1 is the Videos tab, in the title order checked in the first test.
        UserVideos videos = tab(channel.mViewPager, channel.viewPagerTab, 1, UserVideos.class);
        waitFor("demo's uploads", () -> viewWithText(videos.getView(), "Morning guitar") != null);

        View sheet = channel.getView().findViewById(R.id.fab_sheet);
        sheet.setVisibility(View.VISIBLE);
        viewWithText(sheet, "Favorites").performClick();
        // Both conditions together show that the favourite list replaced the uploads and was not
        // added below them.
        waitFor("demo's favourite", () -> viewWithText(videos.getView(), "Lake walk") != null
                && viewWithText(videos.getView(), "Morning guitar") == null);
    }

    /** Job 16: demo's own channel, Playlists tab: lists, creates one, opens one in PlaylistView. */
    @Test
    public void playlistsTabListsCreatesAndOpens() throws Exception {
        saveLogin("demo", "demo123");
        MainActivity main = launch();
        UserView channel = openOwnChannel(main);
        // Index 3 is the Playlists tab.
        UserPlaylist playlists = tab(channel.mViewPager, channel.viewPagerTab, 3, UserPlaylist.class);
        waitFor("demo's playlist listed", () -> viewWithText(playlists.getView(), "Favourites") != null);

        menu(main, main.getString(R.string.create));
        android.app.AlertDialog create = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The create dialog has no id for its field, so editText() finds the EditText inside the
        // dialog's decor view.
        editText(create.getWindow().getDecorView()).setText("Road trip");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("new playlist listed", () -> viewWithText(playlists.getView(), "Road trip") != null);
        // User 1 is the logged-in account in this test, so the new playlist must be stored under
        // that id.
        assertTrue(api("getPlaylists/?userid=1").contains("\"playlist_name\":\"Road trip\""));
        // A row reused for the empty new playlist drops the uploader of the one it showed before.
        AbsListView grid = ((ObservableSuperGrid) playlists.getView().findViewById(R.id.scroll)).getList();
        PlaylistAdapter adapter = (PlaylistAdapter) grid.getAdapter();
        // The new playlist may sort first or second. road is its index, and 1 - road is the other
        // playlist. For example, if data[0] is "Road trip", road is 0 and the row is first built
        // for index 1.
        int road = "Road trip".equals(adapter.data.get(0).getName()) ? 0 : 1;
        // A fresh row is first filled for the other playlist and then passed as convertView when
        // the new playlist is drawn, so the assertion below checks that its uploader text is
        // cleared.
        View row = adapter.getView(1 - road, null, grid);
        assertEquals("", ((TextView) adapter.getView(road, row, grid).findViewById(R.id.video_uploader_name)).getText().toString());

        tapRow(((ObservableSuperGrid) playlists.getView().findViewById(R.id.scroll)).getList(), "Favourites");
        PlaylistView playlist = shown(main, PlaylistView.class);
        waitFor("its videos", () -> viewWithText(playlist.getView(), "Funny cat compilation") != null);
        List<String> texts = visibleTexts(playlist.getView());
        // The texts are passed as the message so that a failure shows what was visible.
        assertTrue(texts.toString(), texts.contains("Morning guitar") && texts.contains("Lake walk"));
    }

    /** Scrolling the Playlists tab to its end adds the next page below the first, and an empty page keeps them. */
    @Test
    public void playlistsTabAddsLaterPages() throws Exception {
        saveLogin("demo", "demo123");
        MainActivity main = launch();
        // Twenty-one added playlists plus the existing "Favourites" make 22. The first page holds
        // 20, so the second page holds 2 and the third page is empty.
        for (int i = 1; i <= 21; i++) {
            api("addPlaylist/?name=List+" + i);
        }
        UserView channel = openOwnChannel(main);
        UserPlaylist playlists = tab(channel.mViewPager, channel.viewPagerTab, 3, UserPlaylist.class);
        ObservableSuperGrid superGrid = playlists.getView().findViewById(R.id.scroll);
        AbsListView grid = superGrid.getList();
        waitFor("page 1", () -> grid.getCount() == 20);
        // Selecting row 19, the last row of page 1, scrolls the grid to its end and makes it
        // request page 2.
        grid.setSelection(19);
        waitFor("page 2 added", () -> grid.getCount() == 22);
        // Row 21 is the last of the 22 rows, so the grid requests page 3, which comes back empty.
        grid.setSelection(21);
        // Pending main-looper work runs before polling starts.
        idle();
        // The "more" spinner shows until the empty page 3 is answered.
        waitFor("page 3 answered", () -> superGrid.getChildAt(superGrid.getChildCount() - 1).getVisibility() != View.VISIBLE);
        // The count stays at 22, so the empty page neither cleared nor added rows.
        assertEquals(22, grid.getCount());
        assertTrue(viewWithText(grid, "Favourites") != null);
    }

    /** Job 17: bob creates a collection on his channel, then opens demo's: items, comments, favourite, report. */
    @Test
    public void collectionsCreateAndView() throws Exception {
        saveLogin("bob", "bob123");
        MainActivity main = launch();
        UserView channel = openOwnChannel(main);
        // Index 4 is the Collections tab.
        UserCollections collections = tab(channel.mViewPager, channel.viewPagerTab, 4, UserCollections.class);
        waitFor("bob's collection listed", () -> viewWithText(collections.getView(), "Sports clips") != null);

        menu(main, main.getString(R.string.create_collection));
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.collectionName_et)).setText("Holiday clips");
        ((EditText) create.findViewById(R.id.description_et)).setText("Summer trips");
        ((EditText) create.findViewById(R.id.tags_et)).setText("travel");
        Spinner categories = create.findViewById(R.id.category_spin);
        // The category spinner is filled asynchronously, so the test waits for both entries before
        // selecting one.
        waitFor("collection categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2);
        // Position 1 is expected to be stored as category "2", as the server check below shows.
        categories.setSelection(1);
        create.findViewById(R.id.done_tv).performClick();
        waitFor("new collection listed", () -> viewWithText(collections.getView(), "Holiday clips") != null);
        // User 3 is the logged-in account here. [^}]* keeps the match inside the same JSON object,
        // so the category must belong to the new collection.
        assertTrue(api("getCollections/?userid=3").matches(".*\"collection_name\":\"Holiday clips\",[^}]*\"category\":\"2\".*"));

        // This is the first collection the server lists for user 1. It is turned into a Collection
        // model and passed to NavigationFragments, which shows the CollectionView.
        JSONObject best = new JSONObject(api("getCollections/?userid=1")).getJSONArray("data").getJSONObject(0);
        main.NavigationFragments(9, "View Collection", new Collection().initWithJsonObject(best), true);
        CollectionView collection = shown(main, CollectionView.class);
        View page = collection.getView();
        waitFor("its videos", () -> viewWithText(page, "Piano basics") != null && viewWithText(page, "Drum practice") != null);
        // Page 1 of the collection's pager holds its comments.
        CommentView comments = tab(collection.mViewPager, collection.viewPagerTab, 1, CommentView.class);
        waitFor("its comment", () -> viewWithText(comments.getView(), "Nice selection.") != null);
        // The comments are read back with type cl and id 1.
        replyAndReportTheReply(comments.getView().findViewById(R.id.list_discussion_detail), "Nice selection.", "Agreed.", "Add Reply",
                "getComments/?type=cl&type_id=1");

        // On this screen, the subscribe_user view stores a favourite and the message view opens
        // the report list, as the toasts checked here show.
        header(page, R.id.subscribe_user).performClick();
        waitFor("favourite stored", () -> "Added to your favorites".equals(ShadowToast.getTextOfLatestToast()));
        header(page, R.id.message).performClick();
        chooseInLatestList("Spam");
        waitFor("report stored", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Thanks for reporting"));
    }

    /** Job 18: carol joins and leaves a group, comments, replies and reports spam in a topic, deletes her own group. */
    @Test
    public void groupMembershipTopicsAndDelete() throws Exception {
        saveLogin("carol", "carol123");
        MainActivity main = launch();
        // group() fetches group 1 from the server before NavigationFragments is called.
        main.NavigationFragments(6, "Group", group("1"), true);
        GroupView group = shown(main, GroupView.class);
        // One button changes role with the state: it reads Join Group, then Leave, and on the
        // user's own group Delete Group.
        Button membership = (Button) header(group.getView(), R.id.subscribe_user);
        waitFor("join offered", () -> membership.isShown() && "Join Group".contentEquals(membership.getText()));
        waitFor("its videos", () -> viewWithText(group.getView(), "Drum practice") != null);
        // Page 1 of the group's pager lists its members, and page 2 lists its topics.
        GroupMembers members = tab(group.mViewPager, group.viewPagerTab, 1, GroupMembers.class);
        waitFor("its members", () -> viewWithText(members.getView(), "Bob Builder") != null);
        membership.performClick();
        waitFor("joined", () -> membership.isShown() && "Leave".contentEquals(membership.getText()));
        // The server's member list contains the new member, so the join reached the server.
        assertTrue(api("getGroupMembers/?group_id=1").contains("\"username\":\"carol\""));
        membership.performClick();
        waitFor("left", () -> membership.isShown() && "Join Group".contentEquals(membership.getText()));

        GroupTopics topics = tab(group.mViewPager, group.viewPagerTab, 2, GroupTopics.class);
        waitFor("its topics", () -> viewWithText(topics.getView(), "Favourite albums") != null);
        tapRow(((ObservableSuperList) topics.getView().findViewById(R.id.scroll)).getList(), "Favourite albums");
        TopicView topic = shown(main, TopicView.class);
        ExpandableListView comments = topic.getView().findViewById(R.id.list_discussion_detail);
        waitFor("its comment", () -> viewWithText(comments, "Lots of old jazz records.") != null);
        // add_comment opens an AlertDialog, and the new comment's text is typed into its only
        // EditText.
        menu(main, main.getString(R.string.add_comment));
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Blue Note mostly.");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("comment listed", () -> viewWithText(comments, "Blue Note mostly.") != null);
        replyAndReportTheReply(comments, "Lots of old jazz records.", "Same here.", main.getString(R.string.add_reply),
                "getComments/?type=t&type_id=1");
        // Tapping the comment opens a list dialog, and its row titled with R.string.report is
        // chosen.
        tapRow(comments, "Blue Note mostly.");
        chooseInLatestList(main.getString(R.string.report));
        // A reported comment disappears both from the list and from the server's comments for
        // topic 1.
        waitFor("spam hidden", () -> viewWithText(comments, "Blue Note mostly.") == null);
        assertFalse(api("getComments/?type=t&type_id=1").contains("Blue Note mostly."));

        // A second request to join Hikers is refused: the button still offers to join.
        api("joinGroup/?group_id=2");
        main.NavigationFragments(6, "Group", group("2"), true);
        // The screen now shows group 2, so header() looks up the new GroupView's button.
        Button join = (Button) header(shown(main, GroupView.class).getView(), R.id.subscribe_user);
        waitFor("join offered", () -> join.isShown() && "Join Group".contentEquals(join.getText()));
        join.performClick();
        // The toast and isShown are both polled, so the button's label is read only after the
        // refused request finishes.
        waitFor("refused", () -> "Your request is already pending".equals(ShadowToast.getTextOfLatestToast()) && join.isShown());
        assertEquals("Join Group", join.getText().toString());

        // The Delete Group label shows that group 3 belongs to the logged-in user.
        main.NavigationFragments(6, "Group", group("3"), true);
        GroupView own = shown(main, GroupView.class);
        Button delete = (Button) header(own.getView(), R.id.subscribe_user);
        waitFor("delete offered", () -> delete.isShown() && "Delete Group".contentEquals(delete.getText()));
        delete.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // call() is used because api() throws checked exceptions, which a waitFor lambda cannot
        // throw.
        waitFor("group deleted", () -> call("getGroups/?group_id=3").contains("Group does not exist"));
    }

    /** A group's videos tab that gets no reply to its first load stops its spinner. */
    @Test
    public void groupVideosWithoutReplyStopTheSpinner() throws Exception {
        // No login is saved, so this test runs without a session.
        MainActivity main = launch();
        // The group is fetched before the server stops, because group() needs the server's reply.
        Group music = group("1");
        server.stop();
        main.NavigationFragments(6, "Group", music, true);
        GroupView group = shown(main, GroupView.class);
        // Child 1 of the Videos page's scroll view is taken to be its spinner.
        View spinner = ((ViewGroup) tab(group.mViewPager, group.viewPagerTab, 0, GroupVideos.class).getView().findViewById(R.id.scroll)).getChildAt(1);
        waitFor("the spinner stops", () -> spinner.getVisibility() != View.VISIBLE);
    }

    /** Job 19: bob opens alice's photo: shown and zoomable, liked, disliked, commented, reported, shared. */
    @Test
    public void photoViewActions() throws Exception {
        saveLogin("bob", "bob123");
        MainActivity main = launch();
        // Index 1 in user 2's photo list is the photo titled "Blue sky", as the zoom dialog
        // confirms below.
        JSONObject sky = new JSONObject(api("getPhotos/?userid=2")).getJSONArray("data").getJSONObject(1);
        main.NavigationFragments(8, "Photo", new Photo().initWithJsonObject(sky), true);
        PhotoView photo = shown(main, PhotoView.class);
        View page = photo.getView();
        waitFor("its comment", () -> viewWithText(page, "Great colours.") != null);
        assertTrue(visibleTexts(page).toString(), visibleTexts(page).contains("Alice Archer"));

        page.findViewById(R.id.photo_thumb).performClick();
        // The zoom dialog is found by its close_photo view and not taken as the latest dialog,
        // because a ProgressDialog may be created while it loads.
        Dialog zoom = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.close_photo) != null).findFirst().get();
        assertEquals("Blue sky", ((TextView) zoom.findViewById(R.id.photo_title)).getText().toString());
        ImageView zoomed = zoom.findViewById(R.id.photo_view);
        // The photo counts as loaded once no ProgressDialog is showing; the zoom dialog must still
        // be open afterwards.
        waitFor("the photo loaded", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertTrue("photo kept open", zoom.isShowing());
        // MATRIX is the scale type the zoomed ImageView has after loading.
        assertEquals(ImageView.ScaleType.MATRIX, zoomed.getScaleType());
        zoom.findViewById(R.id.close_photo).performClick();

        page.findViewById(R.id.photo_like_layout).performClick();
        waitFor("like counted", () -> "2".contentEquals(((TextView) page.findViewById(R.id.photo_like_count)).getText()));
        page.findViewById(R.id.photo_dislike_layout).performClick();
        waitFor("dislike counted", () -> "1".contentEquals(((TextView) page.findViewById(R.id.photo_dislike_count)).getText()));
        // After both taps, the server reports one like and one dislike for photo 1.
        assertTrue(api("getLikes/?item_type=photo&item_id=1").contains("\"total_likes\":\"1\",\"total_dislikes\":\"1\""));

        menu(main, main.getString(R.string.add_comment));
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Wonderful light.");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("comment listed", () -> viewWithText(page, "Wonderful light.") != null);
        // The photo's comments are read back with type p and id 1.
        replyAndReportTheReply(page.findViewById(R.id.list_discussion_detail), "Great colours.", "So blue.", main.getString(R.string.add_reply),
                "getComments/?type=p&type_id=1");

        page.findViewById(R.id.photo_report).performClick();
        chooseInLatestList("Spam");
        waitFor("report stored", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Thanks for reporting"));

        page.findViewById(R.id.photo_share).performClick();
        // The share click starts a chooser whose wrapped intent carries the photo link as
        // EXTRA_TEXT.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(server.baseUrl() + "photo/1", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Harmless mistakes of jobs 15-17: empty message fields, an empty playlist name, an empty collection name. */
    @Test
    public void emptyFieldsAreRefused() throws Exception {
        saveLogin("demo", "demo123");
        MainActivity main = launch();
        main.NavigationFragments(2, main.getString(R.string.view_channel), user("2"), true);
        View alice = shown(main, UserView.class).getView();
        header(alice, R.id.message).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        // With both fields empty, the subject is reported first. The toast is read without
        // waiting, so the check is synchronous.
        message.findViewById(R.id.send).performClick();
        assertEquals(main.getString(R.string.enter_subject), ShadowToast.getTextOfLatestToast());
        ((EditText) message.findViewById(R.id.subject)).setText("Hello");
        message.findViewById(R.id.send).performClick();
        // With the subject filled, the empty content is reported next, and the form stays open.
        assertEquals(main.getString(R.string.enter_content), ShadowToast.getTextOfLatestToast());
        assertTrue("still open", message.isShowing());
        message.dismiss();

        UserView own = openOwnChannel(main);
        tab(own.mViewPager, own.viewPagerTab, 3, UserPlaylist.class);
        menu(main, main.getString(R.string.create));
        android.app.AlertDialog playlist = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // An empty name is refused with a toast, and the dialog stays open for correction.
        playlist.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.enter_title), ShadowToast.getTextOfLatestToast());
        assertTrue("still open", playlist.isShowing());
        // The negative button closes the dialog, so the next menu call opens a fresh one.
        playlist.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The channel is reopened so that the Collections tab's menu item is offered.
        UserView again = openOwnChannel(main);
        tab(again.mViewPager, again.viewPagerTab, 4, UserCollections.class);
        menu(main, main.getString(R.string.create_collection));
        Dialog collection = ShadowDialog.getLatestDialog();
        collection.findViewById(R.id.done_tv).performClick();
        assertEquals(main.getString(R.string.enter_collection_name), ShadowToast.getTextOfLatestToast());
        assertTrue("still open", collection.isShowing());
        // idle() lets any stray request run before the server counts are checked.
        idle();
        // Each list still holds only its one fixture entry, so neither refused create reached the
        // server.
        assertEquals(1, new JSONObject(api("getPlaylists/?userid=1")).getJSONArray("data").length());
        assertEquals(1, new JSONObject(api("getCollections/?userid=1")).getJSONArray("data").length());

        // A create that cannot reach the server ends its wait and keeps the form.
        ((EditText) collection.findViewById(R.id.collectionName_et)).setText("Holiday clips");
        ((EditText) collection.findViewById(R.id.description_et)).setText("Summer trips");
        ((EditText) collection.findViewById(R.id.tags_et)).setText("travel");
        Spinner categories = collection.findViewById(R.id.category_spin);
        // The categories are loaded before the server stops; otherwise the form could not be
        // filled completely.
        waitFor("collection categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2);
        server.stop();
        collection.findViewById(R.id.done_tv).performClick();
        // The request fails without a reply, and the wait ends once no ProgressDialog is showing.
        waitFor("the wait ends", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals(main.getString(R.string.some_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue("form kept", collection.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** Replies to the comment, then reports the reply: the reply leaves the server's list, the comment stays. */
    private void replyAndReportTheReply(ExpandableListView list, String comment, String reply, String addReply, String comments) {
        // Tapping the comment opens a list dialog whose addReply row leads to an AlertDialog with
        // one EditText.
        tapRow(list, comment);
        chooseInLatestList(addReply);
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(reply);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reply must appear in the list before it can be tapped for reporting.
        waitFor("reply listed", () -> viewWithText(list, reply) != null);
        tapRow(list, reply);
        chooseInLatestList("Report");
        // The server's list is polled through call() until the reply is gone.
        waitFor("reply reported", () -> !call(comments).contains(reply));
        // Reporting the reply must leave the parent comment on the server.
        assertTrue(comment + " kept", call(comments).contains(comment));
    }

    /** The side menu's channel row: the logged-in user's own channel. */
    private static UserView openOwnChannel(MainActivity main) {
        // The side menu's switch is called directly, with an item titled R.string.title_userview
        // at position 0.
        main.onSwitch(new SlideMenuItem(main.getString(R.string.title_userview), 0, null), 0);
        return shown(main, UserView.class);
    }

    private Group group(String id) throws Exception {
        // The first element of the reply's data array is turned into a Group model.
        return new Group().initWithJsonObject(new JSONObject(api("getGroups/?group_id=" + id)).getJSONArray("data").getJSONObject(0));
    }

    /** api() for use inside waitFor. */
    private String call(String path) {
        // Checked exceptions from api() are rethrown as AssertionError, so a failed request inside
        // a waitFor lambda fails the test.
        try {
            return api(path);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private User user(String id) throws Exception {
        // The first element of the reply's data array is turned into a User model.
        return new User().initWithJsonObject(new JSONObject(api("getUsers/?userid=" + id)).getJSONArray("data").getJSONObject(0));
    }

    /** Taps the pager's tab at the index and returns that page's fragment once its view exists. */
    private static <T extends Fragment> T tab(ViewPager pager, SmartTabLayout tabs, int index, Class<T> kind) {
        // The pager must be laid out, with a width and at least one child, before its tab is
        // clicked.
        waitFor("pager laid out", () -> pager.isLaidOut() && pager.getWidth() > 0 && pager.getChildCount() > 0);
        tabs.getTabAt(index).performClick();
        waitFor("tab " + index, () -> pager.getCurrentItem() == index);
        // instantiateItem on the pager's adapter supplies the fragment for the index.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        waitFor("page " + index + " shown", () -> page.getView() != null);
        // kind.cast throws ClassCastException if the page at that index is a different fragment
        // type.
        return kind.cast(page);
    }

    /** Selects the options-menu item with the given title, as a tap on it in the action bar does. */
    private static void menu(MainActivity main, String title) {
        // The items are read from the toolbar's menu, which holds the current screen's options.
        Menu options = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < options.size(); i++) {
            // Hidden items are skipped, so a title that is present but not visible fails with the
            // error below.
            if (title.contentEquals(options.getItem(i).getTitle()) && options.getItem(i).isVisible()) {
                // Selection goes through onMenuItemSelected, the same path a tap takes, and idle()
                // then lets the resulting dialog appear.
                main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, options.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The view with the id in the screen's header (outside its pager, whose rows reuse some ids). */
    private static View header(View view, int id) {
        // header() is a first() search with an id match, so it never looks inside a pager.
        return first(view, v -> v.getId() == id);
    }

    /** The first view, depth first, that matches; pagers are not searched. */
    private static View first(View view, Predicate<View> match) {
        // The view itself is tested before its children, so a root with the id returns itself.
        if (match.test(view)) {
            return view;
        }
        // The subtree of a view with id R.id.pager is skipped, so ids reused by rows inside pagers
        // cannot match.
        if (view instanceof ViewGroup && view.getId() != R.id.pager) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        // null means that no view outside a pager matched.
        return null;
    }

    private static String titles(UserView view) {
        // The result is the page titles in pager order, for example "[Info, Videos]" for two
        // pages.
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < view.mViewPager.getAdapter().getCount(); i++) {
            b.append(i == 0 ? "" : ", ").append(view.mViewPager.getAdapter().getPageTitle(i));
        }
        return b.append("]").toString();
    }

    /** Waits for the latest dialog's list and taps the row with the given text. */
    private static void chooseInLatestList(String row) {
        // The wait needs both a dialog and the row's text, because the list may be filled after
        // the dialog is created.
        waitFor("a list dialog with " + row, () -> ShadowDialog.getLatestDialog() != null
                && viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), row) != null);
        ListView list = listOf(ShadowDialog.getLatestDialog());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched on String.valueOf of each adapter item, so each item's string form
            // must equal the text exactly.
            if (row.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The click is passed position i and id i.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    private static ListView listOf(Dialog dialog) {
        // The support-library AlertDialog is checked first; any other dialog is cast to the
        // framework AlertDialog and throws ClassCastException if it is neither.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            return ((android.support.v7.app.AlertDialog) dialog).getListView();
        }
        return ((android.app.AlertDialog) dialog).getListView();
    }
}
