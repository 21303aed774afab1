/*
 * End-to-end tests that run the app under Robolectric against the local site server, drive it
 * through the drawer, tabs, search and list taps, and check the texts the screen shows. Many
 * expected values come from the server's own API replies fetched with api(), so they follow the
 * seed data. The private helpers at the bottom do the waiting. list() and child() poll the main
 * looper until a list has laid-out rows or a pager page has a view, so no assertion reads a screen
 * that is still loading. uploadVideos talks to the server over a separate HttpClient whose cookie
 * store carries the login session across its posts.
 */
package com.iu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.iu.adapter.HomeAdapter;
import com.iu.clipbucket.Login;
import com.iu.clipbucket.MainActivity;
import com.iu.clipbucket.Splash;
import com.iu.cloudstv.R;
import com.iu.model.Photo;
import com.iu.model.Playlist;
import com.iu.model.SettingsModel;
import com.iu.model.User;
import com.iu.model.Video;
import com.iu.search.GeneralSearch;
import com.iu.search.SearchChannel;
import com.iu.search.SearchPhotos;
import com.iu.search.SearchVideos;
import com.iu.sidemenuFragments.Commented;
import com.iu.sidemenuFragments.Featured;
import com.iu.sidemenuFragments.General;
import com.iu.sidemenuFragments.HomeFragment;
import com.iu.sidemenuFragments.PlaylistView;
import com.iu.sidemenuFragments.Recent;
import com.iu.sidemenuFragments.Settings;
import com.iu.sidemenuFragments.Viewed;
import com.iu.utils.Functions;
import com.iu.viewChannel.UserView;
import com.iu.viewCollection.CollectionView;
import com.iu.viewGroup.GroupView;
import com.iu.viewPhoto.PhotoView;
import com.quentindommerc.superlistview.SuperListview;

import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-9 of shared/jobs.md: start, side menu, home, browsing the five sections, search. */
public class BrowseJobsTest extends AppTestBase {

    @Test
    public void startLoadsTheSiteLogsInWithSavedCredentialsAndOpensHome() throws Exception {
        // Credentials must be stored before launch(), because Splash reads them while it is being
        // set up.
        saveLogin("demo", "demo123");
        MainActivity main = launch();

        assertTrue(User.getInstance().isUserLogin());
        assertEquals("demo", User.getInstance().getUserName());
        // Only checks that the saved "Form" preference holds a quoted title key, so any saved form
        // JSON with a title field passes.
        assertTrue(Functions.getPreferences(main).getString("Form").contains("\"title\""));
        // Compares the parsed page count with the length of the data array in the server's
        // getPages reply, so a page dropped while parsing makes this fail.
        assertEquals(new JSONObject(api("getPages/")).getJSONArray("data").length(), SettingsModel.getPages().size());
        // The upload URL is built on the server base URL that the base class stored as customURL.
        assertEquals(server.baseUrl() + "actions/file_uploader.php", main.appConfiguration.getFileUploadUrl());
        assertEquals("Home", main.getSupportActionBar().getTitle());
        // list() waits until the home list has laid-out rows, so the text check below does not run
        // on an empty list.
        AbsListView home = list(shown(main, HomeFragment.class));
        assertTrue(visibleTexts(home).contains("Funny cat compilation"));
    }

    @Test
    public void startWithSavedCredentialsTheSiteRefusesOpensHomeLoggedOut() {
        // The site refuses this password, so Splash's login fails and the app must still reach
        // MainActivity.
        saveLogin("demo", "wrong");
        MainActivity main = launch();

        // ShadowToast reports only the most recent toast, so a later toast would hide the failure
        // message.
        assertEquals(main.getString(R.string.authentication_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(User.getInstance().isUserLogin());
        shown(main, HomeFragment.class);
        openDrawer(main);
        // With nobody logged in, the drawer's first row offers Login.
        assertEquals("Login", visibleTexts(main.findViewById(R.id.left_drawer)).get(0));
    }

    @Test
    public void startWithAMalformedConfigurationSaysSo() {
        // Replies are keyed by request path; this HTML body replaces the JSON the configuration
        // parser expects.
        server.replies.put("/api_public/getConfigs/", "<html>Service unavailable</html>");
        // Splash is built without the launcher intent, because this test never goes on to
        // MainActivity; the wait polls the latest toast for the failure text.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor("the failure shows", () -> splash.getString(R.string.configuration_load_failure).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sideMenuHasARowPerEnabledSectionAndEachOpensItsScreen() {
        MainActivity main = launch();
        openDrawer(main);
        // The expected rows are in on-screen order, with Login first because the base class resets
        // the user before each test.
        assertEquals(Arrays.asList("Login", "Home", "Videos", "Channels", "Photos", "Groups", "Collections", "Settings"),
                visibleTexts(main.findViewById(R.id.left_drawer)));

        // Each section row opens the same General fragment, and its filter field carries the
        // section name.
        for (String section : Arrays.asList("Videos", "Channels", "Photos", "Groups", "Collections")) {
            menu(main, section);
            assertEquals(section, shown(main, General.class).filter);
            assertEquals(section, main.getSupportActionBar().getTitle());
        }
        menu(main, "Home");
        shown(main, HomeFragment.class);
        menu(main, "Settings");
        // Settings opens as a dialog fragment found by its tag, not in the content frame, so it is
        // looked up separately.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("settingsDialog") instanceof Settings);
        menu(main, "Login");
        // getNextStartedActivity returns the intent the Login row fired without starting that
        // activity.
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeListsTheSectionsAndATapOpensThePlaylistPhotoOrVideo() throws Exception {
        MainActivity main = launch();
        int items = 0;
        // The expected row count is the sum of the videos, Playlists and Photos arrays over all
        // home sections. A section that lacks a key adds 0. For example, sections holding 4 videos
        // and 3 photos give 7 rows. The key names are case-sensitive and match the server's reply.
        JSONArray sections = new JSONObject(api("homePage/")).getJSONArray("data");
        for (int i = 0; i < sections.length(); i++) {
            for (String key : Arrays.asList("videos", "Playlists", "Photos")) {
                items += sections.getJSONObject(i).has(key) ? sections.getJSONObject(i).getJSONArray(key).length() : 0;
            }
        }
        assertEquals(items, list(shown(main, HomeFragment.class)).getCount());

        // Favourites is a playlist row; tapping it swaps in PlaylistView and sets the title to the
        // playlist's name.
        tapRow(list(shown(main, HomeFragment.class)), "Favourites");
        assertEquals("Favourites", main.getSupportActionBar().getTitle());
        assertTrue(visibleTexts(list(shown(main, PlaylistView.class))).contains("Funny cat compilation"));

        // Back pops PlaylistView; idle() lets the home fragment come back before its list is
        // searched again.
        main.onBackPressed();
        idle();
        // The photos section comes last; its rows show the photo's title.
        JSONObject first = sections.getJSONObject(sections.length() - 1).getJSONArray("Photos").getJSONObject(0);
        // The expected text is the title of the first photo in that last section.
        tapRow(list(shown(main, HomeFragment.class)), first.getJSONObject("photo").getString("photo_title"));
        Photo photo = shown(main, PhotoView.class).getArguments().getParcelable("photo");
        // The photo screen shows the view count as "<n> views", with n taken from the Photo passed
        // in the fragment's arguments.
        assertTrue(screen(main).contains(photo.getViews() + " views"));

        main.onBackPressed();
        idle();
        // A video row does not replace the content frame; it opens the draggable video panel
        // checked below.
        tapRow(list(shown(main, HomeFragment.class)), "Lake walk");
        // The panel's header (title, views, uploader) heads the related videos list.
        AbsListView related = list(main.findViewById(R.id.related_video_list));
        // Passing a null convertView makes the adapter build a fresh header row, so the check does
        // not depend on which rows are on screen.
        View header = related.getAdapter().getView(0, null, related);
        assertEquals("Lake walk", ((TextView) header.findViewById(R.id.video_title)).getText().toString());
        assertTrue(main.findViewById(R.id.draggable_view).isShown());
    }

    /** A Home row reused for a video whose uploader has no avatar, or for a playlist with no uploader, drops the last uploader. */
    @Test
    public void homeRowsReusedForItemsWithoutUploaderDetailsShowNoEarlierUploader() {
        MainActivity main = launch();
        User alice = new User(), bob = new User();
        alice.setDisplayName("Alice Archer");
        alice.setAvators("avatar1.png");
        bob.setDisplayName("Bob Builder");
        Video withAvatar = new Video(), noAvatar = new Video();
        withAvatar.setUploader(alice);
        noAvatar.setUploader(bob);
        Playlist noUploader = new Playlist();
        noUploader.setName("Road trip");
        HomeAdapter adapter = new HomeAdapter(new ArrayList<Object>(Arrays.asList(withAvatar, noAvatar, noUploader)), main);
        // The row is first filled for Alice, who has an avatar, and is then passed back as
        // convertView for Bob, so the adapter must overwrite the uploader name it already set.
        View row = adapter.getView(0, null, null);
        assertEquals("Bob Builder", ((TextView) adapter.getView(1, row, null).findViewById(R.id.video_uploader_name)).getText().toString());
        // The row is filled for Alice again, so it holds an uploader name before it is reused for
        // the playlist that has none.
        adapter.getView(0, row, null);
        assertEquals("", ((TextView) adapter.getView(2, row, null).findViewById(R.id.video_uploader_name)).getText().toString());
    }

    @Test
    public void videosHaveFiveTabsACategoryFilterAndASecondPage() throws Exception {
        // The uploads happen before launch, so the Recent list loads them on its first request.
        uploadVideos(13);
        MainActivity main = launch();
        menu(main, "Videos");
        General general = shown(main, General.class);
        assertEquals(Arrays.asList("Recent", "Most viewed", "Featured", "Top rated", "Most commented"),
                visibleTexts(main.findViewById(R.id.tabs)));

        // Most viewed opens on the seed's most watched video; Recent on the 13 new ones.
        assertTrue(visibleTexts(list(child(general, Viewed.class)).getChildAt(0)).contains("Funny cat compilation"));
        AbsListView recent = list(child(general, Recent.class));
        assertTrue(visibleTexts(recent.getChildAt(0)).contains("Extra clip 13"));
        // The first page holds 20 rows. Selecting the last one makes the list ask for page 2,
        // which adds exactly one row and brings the count to 21.
        assertEquals(20, recent.getCount());
        recent.setSelection(19);
        waitFor("page 2 of Recent", () -> recent.getCount() == 21);
        recent.setSelection(20);
        idle();
        // Row 20 is only filled once the second page has arrived.
        assertTrue(visibleTexts(recent).contains("Morning guitar"));

        // The floating button opens the category sheet; tapping a category reloads the current tab
        // with that filter.
        main.findViewById(R.id.fab).performClick();
        idle();
        viewWithText(main.findViewById(R.id.category_list), "Education").performClick();
        waitFor("Education videos", () -> recent.getCount() == 2);
        assertRows(recent, "Lake walk", "Piano basics");

        // A sub-category picked in the sheet stays the tab's category when the sheet is opened again.
        main.findViewById(R.id.fab).performClick();
        idle();
        ((View) viewWithText(main.findViewById(R.id.category_list), "Comedy").getParent()).findViewById(R.id.more_iv).performClick();
        idle();
        viewWithText(main.findViewById(R.id.category_list), "Stand-up").performClick();
        waitFor("Stand-up videos", () -> recent.getCount() == 1);
        main.findViewById(R.id.fab).performClick();
        idle();
        // A refresh reloads the tab with its current category, so the rows that come back show
        // whether reopening the sheet reset it.
        SwipeRefreshLayout pull = pullToRefresh(child(general, Recent.class));
        waitFor("the refreshed list", () -> !pull.isRefreshing() && recent.getCount() > 0);
        assertRows(recent, "Open mic night");
    }

    @Test
    public void aListPulledToRefreshIsToldItsRowsAreGone() throws Exception {
        MainActivity main = launch();
        menu(main, "Videos");
        General general = shown(main, General.class);
        // Selecting the last tab makes the pager build the pages that the loop below needs.
        viewWithText(main.findViewById(R.id.tabs), "Most commented").performClick();
        idle();
        for (Class<? extends Fragment> tab : Arrays.asList(Viewed.class, Featured.class, Commented.class)) {
            // list() first waits for rows, so the count check inside pullToRefresh is made on a
            // filled list.
            list(child(general, tab));
            pullToRefresh(child(general, tab));
        }

        search(main, "ar");
        GeneralSearch search = shown(main, GeneralSearch.class);
        // Opening Photos makes the search pager build the SearchPhotos page.
        viewWithText(main.findViewById(R.id.search_tabs), "Photos").performClick();
        idle();
        for (Class<? extends Fragment> tab : Arrays.asList(SearchVideos.class, SearchChannel.class, SearchPhotos.class)) {
            list(child(search, tab));
            pullToRefresh(child(search, tab));
        }
    }

    @Test
    public void channelsListTheUsersAndATapOpensTheChannel() {
        MainActivity main = launch();
        menu(main, "Channels");
        AbsListView recent = list(child(shown(main, General.class), Recent.class));
        // assertRows scrolls through the whole list and ignores order, so only the set of channels
        // is fixed here.
        assertRows(recent, "Demo User", "Alice Archer", "Bob Builder", "Carol Admin");

        tapRow(recent, "Alice Archer");
        shown(main, UserView.class);
        // UserView takes the tapped user from its static userObject field, which the tap sets.
        assertEquals("alice", UserView.userObject.getUserName());
        assertTrue(screen(main).contains("Alice Archer"));
    }

    @Test
    public void groupsListTheGroupsAndATapOpensTheGroup() {
        MainActivity main = launch();
        menu(main, "Groups");
        AbsListView recent = list(child(shown(main, General.class), Recent.class));
        assertRows(recent, "Music lovers", "Hikers", "Staff room");

        main.findViewById(R.id.fab).performClick();
        idle();
        viewWithText(main.findViewById(R.id.category_list), "Community").performClick();
        // Only one group is in the Community category, so the count alone shows that the filter
        // applied.
        waitFor("Community groups", () -> recent.getCount() == 1);
        assertRows(recent, "Staff room");
        main.findViewById(R.id.fab).performClick();
        idle();
        // All Categories clears the filter, bringing back all three groups.
        viewWithText(main.findViewById(R.id.category_list), "All Categories").performClick();
        waitFor("all groups", () -> recent.getCount() == 3);

        tapRow(recent, "Music lovers");
        shown(main, GroupView.class);
        assertTrue(screen(main).contains("Music lovers"));
    }

    @Test
    public void collectionsListTheCollectionsAndATapOpensTheCollection() {
        MainActivity main = launch();
        menu(main, "Collections");
        AbsListView recent = list(child(shown(main, General.class), Recent.class));
        assertRows(recent, "Best of music", "Landscapes", "Sports clips");

        tapRow(recent, "Best of music");
        // CollectionView keeps the tapped collection in its collectionObject field.
        assertEquals("Best of music", shown(main, CollectionView.class).collectionObject.getName());
        assertTrue(screen(main).contains("Best of music"));
    }

    @Test
    public void photosListThePhotosAndATapOpensThePhoto() {
        MainActivity main = launch();
        menu(main, "Photos");
        AbsListView recent = list(child(shown(main, General.class), Recent.class));
        assertRows(recent, "Blue sky", "Sunny field", "Forest edge", "Orange wall");

        tapRow(recent, "Blue sky");
        // The tapped Photo is handed over as a parcelable argument under the key "photo".
        Photo photo = shown(main, PhotoView.class).getArguments().getParcelable("photo");
        assertEquals("Blue sky", photo.getTitle());
        assertTrue(screen(main).containsAll(Arrays.asList("Alice Archer", photo.getViews() + " views")));
    }

    @Test
    public void searchListsTheMatchingVideosChannelsAndPhotos() {
        MainActivity main = launch();
        search(main, "ar");
        GeneralSearch search = shown(main, GeneralSearch.class);
        // With every section enabled, the search pager shows one tab for each of videos, channels
        // and photos.
        assertEquals(Arrays.asList("Videos", "Channels", "Photos"), visibleTexts(main.findViewById(R.id.search_tabs)));
        assertRows(list(child(search, SearchVideos.class)), "Morning guitar");
        assertRows(list(child(search, SearchChannel.class)), "Alice Archer", "Carol Admin");

        // A second search before the Photos page was ever built: Channels builds it beside itself with that search.
        search(main, "sky");
        // Opening Channels has the pager build its neighbour Photos, which must take the current
        // query.
        viewWithText(main.findViewById(R.id.search_tabs), "Channels").performClick();
        idle();
        assertRows(list(child(search, SearchPhotos.class)), "Blue sky");

        // Back on Videos the pager drops the Photos page; a search then reaches it when it is opened again.
        viewWithText(main.findViewById(R.id.search_tabs), "Videos").performClick();
        idle();
        search(main, "ar");
        viewWithText(main.findViewById(R.id.search_tabs), "Photos").performClick();
        idle();
        AbsListView photos = list(child(search, SearchPhotos.class));
        // The page reloads asynchronously, so the test waits for the new match before it counts
        // rows.
        waitFor("the photos tab lists the new match", () -> visibleTexts(photos).contains("Orange wall"));
        assertRows(photos, "Orange wall");

        // A search on the open Photos tab refreshes it at once.
        search(main, "sky");
        waitFor("the photos tab lists the new match", () -> visibleTexts(photos).contains("Blue sky"));
        assertRows(photos, "Blue sky");
    }

    @Test
    public void aSecondSearchWithTheVideoSectionOffRefreshesTheChannelsAndPhotos() throws Exception {
        MainActivity main = launch();
        // Re-parses the server's own configuration with the video section switched off, changing
        // main's configuration in place before the search builds its tabs.
        main.appConfiguration.parsJsonElement(api("getConfigs/").replace("\"videosSection\":\"yes\"", "\"videosSection\":\"no\""));
        search(main, "ar");
        GeneralSearch search = shown(main, GeneralSearch.class);
        assertEquals(Arrays.asList("Channels", "Photos"), visibleTexts(main.findViewById(R.id.search_tabs)));
        AbsListView channels = list(child(search, SearchChannel.class));
        assertRows(channels, "Alice Archer", "Carol Admin");

        // A one-letter query matches more channels and photos than "ar", so the changed counts
        // show that both pages reloaded.
        search(main, "i");
        waitFor("the channels of the new search", () -> channels.getCount() == 3);
        assertRows(channels, "Alice Archer", "Bob Builder", "Carol Admin");
        AbsListView photos = list(child(search, SearchPhotos.class));
        waitFor("the photos of the new search", () -> photos.getCount() == 2);
        assertRows(photos, "Sunny field", "Orange wall");
    }

    @Test
    public void aSearchTheSiteDoesNotAnswerEndsItsSpinners() {
        MainActivity main = launch();
        // With the server stopped, every search request fails, and each tab must still hide its
        // spinner.
        server.stop();
        search(main, "ar");
        GeneralSearch search = shown(main, GeneralSearch.class);
        viewWithText(main.findViewById(R.id.search_tabs), "Photos").performClick();
        idle();
        for (Class<? extends Fragment> tab : Arrays.asList(SearchVideos.class, SearchChannel.class, SearchPhotos.class)) {
            // The test treats the SuperListview's second child as its progress spinner and waits
            // until it is no longer shown.
            SuperListview list = child(search, tab).getView().findViewById(R.id.general_list);
            waitFor(tab.getSimpleName() + " ends its spinner", () -> !list.getChildAt(1).isShown());
        }
    }

    @Test
    public void anEmptySearchIsNotSent() {
        MainActivity main = launch();
        HomeFragment home = shown(main, HomeFragment.class);
        // A query of spaces only must not replace the current screen, which assertSame checks by
        // identity.
        search(main, "   ");
        assertSame(home, main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    // ------------------------------------------------------------------ helpers

    private static void openDrawer(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Opening without animation leaves nothing for the looper to run except a short idle.
        idle();
    }

    /** Opens the drawer and taps the row with this name. */
    private static void menu(MainActivity main, String row) {
        openDrawer(main);
        View name = viewWithText(main.findViewById(R.id.left_drawer), row);
        // The failure message lists the drawer rows that are visible, to show what was there
        // instead.
        assertNotNull("no menu row " + row + " in " + visibleTexts(main.findViewById(R.id.left_drawer)), name);
        ((View) name.getParent()).performClick();
        idle();
    }

    /** Expands the action bar's search, types the query and submits it. */
    private static void search(MainActivity main, String query) {
        // The search action is taken to be the toolbar menu's first item.
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().getItem(0);
        item.expandActionView();
        idle();
        ((SearchView) item.getActionView()).setQuery(query, true);
        idle();
    }

    /**
     * Pulls the tab's list down as a user does. Before the reply comes the list must count the rows its adapter
     * has, or its next layout throws "The content of the adapter has changed but ListView did not receive a
     * notification" and a scroll asks the adapter for rows it no longer has.
     */
    private static SwipeRefreshLayout pullToRefresh(Fragment tab) throws Exception {
        SuperListview list = tab.getView().findViewById(R.id.general_list);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getChildAt(0);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection to run the same callback a drag runs.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The refreshing state is set first, as a drag sets it before the listener runs.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // This runs right after onRefresh with no idle, so it checks that the list was told of any
        // rows the adapter dropped. The tab's class name labels a failure.
        assertEquals(tab.getClass().getSimpleName(), list.getList().getAdapter().getCount(), list.getList().getCount());
        return pull;
    }

    /** The page of a pager screen (General's tabs, GeneralSearch's tabs) of that class. */
    private static <T extends Fragment> T child(Fragment screen, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Each poll adds every matching page with a view; only the first match is used, so
        // duplicates from repeated polls are harmless.
        waitFor(type.getSimpleName() + " page", () -> {
            for (Fragment f : screen.getChildFragmentManager().getFragments()) {
                // The class must match exactly, so a subclass page does not count, and a page
                // without a view yet is skipped.
                if (f.getClass() == type && f.getView() != null) {
                    found.add(type.cast(f));
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** The list a screen shows, once it has rows. */
    private static AbsListView list(Fragment screen) {
        return list(screen.getView());
    }

    private static AbsListView list(View view) {
        // A one-slot array lets the lambda store the list it found.
        AbsListView[] list = new AbsListView[1];
        // A list counts only once it has child views, meaning its rows are laid out and not just
        // held by the adapter.
        waitFor("a list with rows", () -> (list[0] = firstList(view)) != null && list[0].getChildCount() > 0);
        return list[0];
    }

    private static AbsListView firstList(View view) {
        // Searches depth-first and returns the first shown AbsListView; a hidden one is not
        // returned, but the search still goes into its children.
        if (view instanceof AbsListView && view.isShown()) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list has exactly these rows (in any order), each showing its text. */
    private static void assertRows(AbsListView list, String... texts) {
        // Starts with the rows now visible, then scrolls to the row just past the last visible
        // one. For example, with 4 rows and 3 visible, it selects row 3, collects again and stops
        // when the next start would be 4.
        List<String> shown = new ArrayList<>(visibleTexts(list));
        for (int p = list.getLastVisiblePosition() + 1; p < list.getCount(); p = list.getLastVisiblePosition() + 1) {
            list.setSelection(p);
            idle();
            shown.addAll(visibleTexts(list));
        }
        // The count must match exactly, while the text check allows extra texts such as uploader
        // names and repeats collected across scrolls.
        assertEquals(shown.toString(), texts.length, list.getCount());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
    }

    /** Adds videos as demo through the site's upload path: the file, its record, then its details. */
    private void uploadVideos(int count) throws Exception {
        // The CookieManager keeps the session cookie set by the login post, so the later upload
        // posts are made as demo.
        HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        String form = "application/x-www-form-urlencoded";
        post(http, "api_public/login/", form, "username=demo&password=demo123");
        for (int i = 1; i <= count; i++) {
            // The multipart body is written by hand with the boundary "b" and one file part; the
            // reply's file_name identifies the stored file.
            String file = new JSONObject(post(http, "actions/file_uploader.php", "multipart/form-data; boundary=b",
                    "--b\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"extra.mp4\"\r\n\r\nclip\r\n--b--\r\n"))
                    .getString("file_name");
            // The second post registers the stored file as a video record and returns its videoid.
            String id = new JSONObject(post(http, "actions/file_uploader.php", form, "insertVideo=yes&file_name=" + file))
                    .getString("videoid");
            // The plus signs decode to spaces in the form encoding, so the titles read "Extra clip
            // 1" to "Extra clip 13".
            post(http, "api_public/updateVideo/", form, "videoid=" + id + "&title=Extra+clip+" + i);
        }
    }

    private String post(HttpClient http, String path, String type, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + path)).header("Content-Type", type)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        // The body is returned whatever the status code, so a failed post shows up only when its
        // JSON is parsed.
        return http.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
