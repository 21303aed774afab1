/*
 * Robolectric tests that drive MainActivity as a user would against the test server, then check
 * what the app stored. They look at the settings file, the User singleton, the drawer rows, the
 * toasts and what the server's API now answers. Helpers open the drawer without animation and tap
 * rows by their text, find shown views by predicate, and pop Robolectric's queues of started
 * activities and services in order, skipping unrelated entries. Because those queues are consumed,
 * each test must call started and runStartedService in the order the app starts things. Upload
 * tests read and edit the ",,"-joined queue entries in the settings file directly.
 */
package com.iu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.InputType;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.iu.cloudstv.R;
import com.iu.clipbucket.Login;
import com.iu.clipbucket.MainActivity;
import com.iu.model.User;
import com.iu.netConnectivity.NetworkConnectivity;
import com.iu.sidemenuFragments.Settings;
import com.iu.streamUploadService.StreamService;
import com.iu.utils.ClaimChannel;
import com.iu.utils.Donation;
import com.iu.utils.Functions;
import com.iu.utils.ProgressDialog;
import com.iu.utils.SecurePreferences;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import yalantis.com.sidemenu.model.SlideMenuItem;

/** Jobs 20-26: log in / out, settings, uploads, live stream form, claim / donate, lost network. */
public class AccountJobsTest extends AppTestBase {

    /**
     * The same settings file the app writes credentials and upload queues to; tests read it to see
     * what the app stored.
     */
    private SecurePreferences pref;

    /** The app's statics outlive a test here (one process a test run); each test starts logged out. */
    @Before
    public void loggedOut() {
        // SecurePreferences reads the file on every get, so this handle also sees values the app
        // writes later in the test.
        pref = Functions.getPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens the drawer (its rows are built as it slides open) and taps the row with this title. The row closes the
     * drawer with an animation that nothing draws here, so it is ended at once (the drawer then drops its rows).
     */
    private static void tapMenu(MainActivity main, String title) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, and idle lets the drawer's open callbacks build the
        // rows before they are searched.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        ((View) viewWithText(main.findViewById(R.id.left_drawer), title).getParent()).performClick();
        // Closing without animation ends the close that the tapped row started, leaving the drawer
        // shut for the next call.
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
    }

    /**
     * The texts of the drawer rows as shown while it is open; the drawer is closed again so the
     * next tapMenu or menu call starts from a closed drawer.
     */
    private static List<String> menu(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        List<String> rows = visibleTexts(main.findViewById(R.id.left_drawer));
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
        return rows;
    }

    /** The next activity started with this class or action, skipping others started before it. */
    private static Intent started(MainActivity main, String classOrAction) {
        Intent intent;
        do {
            // Each pass pops the oldest unread started-for-result intent. An intent that matches
            // neither by action nor by component class name is dropped for good.
            intent = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!classOrAction.equals(intent.getAction())
                && (intent.getComponent() == null || !classOrAction.equals(intent.getComponent().getClassName())));
        return intent;
    }

    /** The first shown view under root that passes the test, or null. */
    private static View find(View root, Predicate<View> test) {
        // Hidden subtrees are skipped whole, so a match inside a GONE or invisible parent is never
        // returned.
        if (!root.isShown()) {
            return null;
        }
        // Depth first, in pre-order: the root is tested before its children, and the children in
        // index order, so the first match in layout order wins.
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitForServer(String what, Callable<Boolean> condition) {
        // Any exception from condition ends the wait at once, as an AssertionError with that
        // exception as its cause.
        waitFor(what, () -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A copy of a media file of the server replacement, as a picker would hand it over. */
    private static Uri picked(String name, String suffix) throws Exception {
        // A temp copy, deleted when the JVM exits, so tests can delete the queued file without
        // touching stubs/media; the suffix keeps the file type visible in the path.
        File file = File.createTempFile("picked", suffix);
        file.deleteOnExit();
        Files.copy(Paths.get("stubs/media", name), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Functions.getPath gives the path of a file Uri directly, with no MediaStore query.
        return Uri.fromFile(file);
    }

    /** Runs the service the app started last with this class, as the system would. */
    private static Intent runStartedService(Class<? extends Service> type) {
        Intent intent;
        do {
            // Started services are popped in order, and those of other classes are discarded, so a
            // second call for the same class needs a second start.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Fails, naming the class, once the queue runs out without a match.
            assertNotNull(type.getName() + " was not started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        // startCommand calls onStartCommand on the test thread; callers then wait for its effects,
        // such as the queue emptying.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        return intent;
    }

    /**
     * The upload dialog (videos, photos, live stream), storage access granted. Cloudstv's drawer has no Upload row
     * (MainActivity.loggedIn adds it only in other flavors), so its menu item is handed to onSwitch.
     */
    private static AlertDialog uploadDialog(MainActivity main) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onSwitch(new SlideMenuItem(main.getString(R.string.title_upload), R.drawable.upload, ""), 0);
        idle();
        // Functions.UploadDialog builds a support AlertDialog with three items: index 0 is videos,
        // 1 is photos and 2 is the live stream.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Menu Login -> the Login activity, filled and sent; its result goes back to MainActivity. */
    private Login logIn(MainActivity main, String name, String password) {
        tapMenu(main, main.getString(R.string.title_login));
        // The Login intent is kept so that receiveResult can match the result to its request.
        Intent toLogin = started(main, Login.class.getName());
        // setup() runs create, start and resume, so the fields and the button exist.
        Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Either outcome ends the wait: Login finishing means accepted, and the button enabled
        // again means refused.
        waitFor("Login answers", () -> login.isFinishing() || login.findViewById(R.id.login_button).isEnabled());
        if (login.isFinishing()) {
            // Robolectric delivers no activity result by itself. This passes Login's code and data
            // to MainActivity under request code 1, the code Functions.Login uses.
            shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            idle();
        }
        // Returned even when refused, so callers can check that it stayed open.
        return login;
    }

    @Test
    public void logInThenLogOut() throws Exception {
        // A site with its Groups section off: logging out leaves the rest of the menu as it was.
        server.replies.put("/api_public/getConfigs/", api("getConfigs/").replace("\"groupsSection\":\"yes\"", "\"groupsSection\":\"no\""));
        MainActivity main = launch();
        // isSubscribed serves as a probe of the server session: "Please login first" means nobody
        // is logged in.
        assertTrue(api("isSubscribed?userid=1").contains("Please login first"));

        logIn(main, "alice", "alice123");
        assertEquals("alice", pref.getString("UserName"));
        assertEquals("alice123", pref.getString("Password"));
        // The server gives alice user id 2.
        assertEquals("2", User.getInstance().getUserId());
        assertEquals("alice", User.getInstance().getUserName());
        List<String> rows = menu(main);
        assertTrue(rows.toString(), rows.contains(main.getString(R.string.title_userview)));
        assertTrue(rows.toString(), rows.contains(main.getString(R.string.title_logout)));
        assertFalse(rows.toString(), rows.contains(main.getString(R.string.title_login)));
        // After login, the same probe answers for a live session.
        assertTrue(api("isSubscribed?userid=1").contains("user is not subscribed"));

        tapMenu(main, main.getString(R.string.title_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The probe is polled because logout reaches the server after the dialog's click returns.
        waitForServer("the server ends the session", () -> api("isSubscribed?userid=1").contains("Please login first"));
        // Logout writes empty strings rather than removing the keys, so these read "" and not
        // null.
        assertEquals("", pref.getString("UserName"));
        assertEquals("", pref.getString("Password"));
        assertFalse(User.getInstance().isUserLogin());
        rows = menu(main);
        assertTrue(rows.toString(), rows.contains(main.getString(R.string.title_login)));
        assertFalse(rows.toString(), rows.contains(main.getString(R.string.title_logout)));
        assertTrue(rows.toString(), rows.contains(main.getString(R.string.title_settings)));
    }

    @Test
    public void emptyLoginFieldsAndAFailedLoginAreRefused() {
        MainActivity main = launch();

        // An empty password is refused with a toast before any request is made, so the button
        // stays enabled.
        Login login = logIn(main, "alice", "");
        assertEquals(login.getString(R.string.login_empty_field), ShadowToast.getTextOfLatestToast());
        assertTrue("a request was sent", login.findViewById(R.id.login_button).isEnabled());
        // A second Login activity is used for the wrong password; the server's message is toasted
        // and the screen stays open.
        login = logIn(main, "alice", "wrong");
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(User.getInstance().isUserLogin());
        // Never logged in, so the key was never written and reads as null, unlike after logout.
        assertNull(pref.getString("UserName"));
        assertTrue(menu(main).contains(main.getString(R.string.title_login)));
    }

    @Test
    public void settingsShowTheSitesPagesAndTheHdSetting() throws Exception {
        MainActivity main = launch();
        tapMenu(main, main.getString(R.string.title_settings));
        Settings settings = (Settings) main.getSupportFragmentManager().findFragmentByTag("settingsDialog");
        assertTrue(settings.getDialog().isShowing());
        View dialog = settings.getDialog().getWindow().getDecorView();
        List<String> texts = visibleTexts(dialog);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Play videos in HD", "About us", "Terms of service", "Privacy policy", "FAQ")));

        ListView pages = dialog.findViewById(R.id.settings_pages_list);
        int privacy = 0;
        // The row is located by its label, so the test holds whatever order the pages are listed
        // in.
        while (!"Privacy policy".equals(pages.getItemAtPosition(privacy))) {
            privacy++;
        }
        pages.performItemClick(null, privacy, 0);
        Intent page = started(main, Intent.ACTION_VIEW);
        // The page opens as a VIEW intent on the site's page URL; fetching that URL checks that
        // the server serves it.
        assertEquals(server.baseUrl() + "page/4/privacy-policy", page.getDataString());
        try (InputStream in = new URL(page.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("We keep your account details"));
        }

        Switch hd = dialog.findViewById(R.id.settings_hd_switch);
        assertFalse(hd.isChecked());
        hd.performClick();
        // Stored through putBoolean as the text "true" and parsed back by getBoolean.
        assertTrue(pref.getBoolean("showHDVideos", false));
    }

    @Test
    public void uploadAVideo() throws Exception {
        saveLogin("alice", "alice123");
        MainActivity main = launch();
        // Videos is index 0, which starts the MediaStore video pick with request code 0.
        uploadDialog(main).getListView().performItemClick(null, 0, 0);
        Intent pick = started(main, Intent.ACTION_PICK);
        // The pick's result carries a file Uri of the temp copy, as a gallery would hand it back.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked("sample.mp4", ".mp4")));
        // The form is built only after the pick, so its views are looked up once it shows.
        waitFor("the upload form shows", () -> main.findViewById(R.id.upload_submit) != null);

        View form = main.findViewById(R.id.upload_fields);
        // The title and description fields are told apart by their hints.
        EditText title = (EditText) find(form, v -> v instanceof EditText && "Title".contentEquals(((EditText) v).getHint()));
        // A text input type, so that the keyboard opens for typing.
        assertEquals(InputType.TYPE_CLASS_TEXT, title.getInputType() & InputType.TYPE_MASK_CLASS);
        title.setText("Harbour at dawn");
        ((EditText) find(form, v -> v instanceof EditText && "Description".contentEquals(((EditText) v).getHint()))).setText("Boats");
        main.findViewById(R.id.upload_submit).performClick();
        idle();
        // The form's data is queued as text under VideoObject before any upload runs.
        assertTrue(pref.getString("VideoObject").contains("Harbour at dawn"));

        runStartedService(com.iu.videoUploading.UploadService.class);
        // The key is removed once the last queued entry is gone.
        waitFor("the queue empties", () -> pref.getString("VideoObject") == null);
        // The channel's pager holds the Videos tab at index 1.
        tapMenu(main, main.getString(R.string.title_userview));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1); // the Videos tab
        waitFor("the channel lists the video", () -> screen(main).contains("Harbour at dawn"));
    }

    /** Picks a gallery photo through the upload dialog, fills the form and queues it. */
    private static void queuePhoto(MainActivity main, String title) throws Exception {
        // Photos is index 1, which opens a second dialog: gallery at index 0 (request code 3) or
        // camera.
        uploadDialog(main).getListView().performItemClick(null, 1, 1);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent gallery = started(main, Intent.ACTION_PICK);
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked("photo4.jpg", ".jpg")));
        // Waits until the form has loaded alice's collections and selected Landscapes.
        waitFor("the upload form lists alice's photo collection", () -> main.findViewById(R.id.upload_collection_spin) != null
                && "Landscapes".equals(((Spinner) main.findViewById(R.id.upload_collection_spin)).getSelectedItem()));

        ((EditText) main.findViewById(R.id.upload_title_et)).setText(title);
        ((EditText) main.findViewById(R.id.upload_tags_et)).setText("sea");
        main.findViewById(R.id.upload_submit).performClick();
        idle();
    }

    /** Two photos queued: each is uploaded once, in the order queued. */
    @Test
    public void uploadAPhoto() throws Exception {
        saveLogin("alice", "alice123");
        MainActivity main = launch();
        // The second photo is appended to the same ",,"-joined entry; queueUpload starts the
        // service only for the empty queue, so only the first call starts it.
        queuePhoto(main, "Pier at noon");
        queuePhoto(main, "Pier at dusk");
        assertTrue(pref.getString("PhotoObject").contains("Pier at dusk"));

        runStartedService(com.iu.photoUploading.UploadService.class);
        // The head entry leaves the queue once it is uploaded.
        waitFor("the first is uploaded", () -> !pref.getString("PhotoObject").contains("Pier at noon"));
        // The service starts itself again while entries remain, so this second start is its own.
        runStartedService(com.iu.photoUploading.UploadService.class);
        waitFor("the queue empties", () -> pref.getString("PhotoObject") == null);
        String photos = api("getPhotos?userid=2");
        // Splitting on a pattern that matches n times gives n+1 pieces; a count of 2 shows each
        // title uploaded once and neither twice.
        assertEquals(2, photos.split("\"photo_title\":\"Pier at (noon|dusk)\"", -1).length - 1);
        assertTrue(photos.contains("Pier at noon") && photos.contains("Pier at dusk"));
        JSONObject photo = new JSONObject(photos).getJSONArray("data").getJSONObject(0).getJSONObject("photo");
        assertEquals("sea", photo.getString("photo_tags"));
        // The collection the form had selected, Landscapes.
        assertEquals("2", photo.getString("collection_id"));
        tapMenu(main, main.getString(R.string.title_photos));
        waitFor("Photos lists it", () -> screen(main).contains("Pier at noon"));
    }

    /** A queued file deleted before its turn is skipped; the photo after it keeps its non-ASCII title. */
    @Test
    public void uploadsSkipAQueuedFileThatWasDeleted() throws Exception {
        saveLogin("alice", "alice123");
        MainActivity main = launch();
        queuePhoto(main, "Pier at noon");
        queuePhoto(main, "Café du port");
        // Deletes the file of the queue's head, the part before the first ",,", through its
        // fileDirectory field.
        new File(new JSONObject(pref.getString("PhotoObject").split(",,")[0]).getString("fileDirectory")).delete();
        runStartedService(com.iu.photoUploading.UploadService.class);
        // A head whose file is gone is taken off the queue, and the run still goes on to the next
        // entry.
        waitFor("the deleted photo leaves the queue", () -> !pref.getString("PhotoObject").contains("Pier at noon"));
        runStartedService(com.iu.photoUploading.UploadService.class);
        waitFor("the queue empties", () -> pref.getString("PhotoObject") == null);
        // Replies to the photo uploads are logged under this tag; the last one answers the second
        // photo.
        List<ShadowLog.LogItem> replies = ShadowLog.getLogsForTag("usm_PhotoUpload");
        JSONObject reply = new JSONObject(replies.get(replies.size() - 1).msg);
        // The title reaches the server with its accented letter intact.
        assertEquals("Café du port", reply.getJSONArray("data").getJSONObject(0).getJSONObject("photo").getString("photo_title"));

        uploadDialog(main).getListView().performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(started(main, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(picked("sample.mp4", ".mp4")));
        waitFor("the upload form shows", () -> main.findViewById(R.id.upload_submit) != null);
        ((EditText) find(main.findViewById(R.id.upload_fields), v -> v instanceof EditText && "Title".contentEquals(((EditText) v).getHint()))).setText("Harbour at dawn");
        main.findViewById(R.id.upload_submit).performClick();
        idle();
        // The video entry keeps its file path under "Uri"; this queue holds one entry, so there is
        // nothing to split.
        new File(new JSONObject(pref.getString("VideoObject")).getString("Uri")).delete();
        runStartedService(com.iu.videoUploading.UploadService.class);
        // The video service also drops an entry whose file is gone, leaving the queue empty.
        waitFor("the video queue empties", () -> pref.getString("VideoObject") == null);
    }

    @Test
    public void liveStreamFormRefusesEmptyFieldsThenStartsTheStream() {
        MainActivity main = launch();
        // Logs in through the UI, so the form has the user's id and name to send.
        logIn(main, "alice", "alice123");
        // Functions.UploadDialog's third choice is the only caller of BaseActivity.UploadStreamDialog.
        uploadDialog(main).getListView().performItemClick(null, 2, 2);
        idle();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.live_stream_title)).setText("Morning show");
        // With only the title filled, the save is refused with a toast and the dialog stays open.
        form.findViewById(R.id.live_stream_save).performClick();
        assertEquals("field is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        ((EditText) form.findViewById(R.id.live_stream_description)).setText("Live from the harbour");
        form.findViewById(R.id.live_stream_save).performClick();
        // With both fields filled, the dialog closes and StreamService is started with the form's
        // values.
        assertFalse(form.isShowing());
        Intent stream = runStartedService(StreamService.class);
        assertEquals("Morning show", stream.getStringExtra("title"));
        assertEquals("Live from the harbour", stream.getStringExtra("description"));
        assertEquals("live", stream.getStringExtra("directory"));
        assertEquals(server.baseUrl() + "actions/file_uploader.php", stream.getStringExtra("url"));
        // The id and name are those of the logged-in user, alice.
        assertEquals("2", stream.getStringExtra("id"));
        assertEquals("alice", stream.getStringExtra("file"));
        // The toast that shows once the server has answered the stream request.
        waitFor("the server starts the stream", () -> "Video Uploaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void claimAChannelIsPostedAndADonationIsNeverPaid() throws Exception {
        saveLogin("alice", "alice123");
        MainActivity main = launch();
        // Both buttons show only in the towbabel flavor (UserView's Claim, the video's Donate): called as they would.
        new ClaimChannel(main, new ProgressDialog(main), "2", "3");
        Dialog claim = ShadowDialog.getLatestDialog();
        // Every field but the description is filled.
        for (int id : new int[] {R.id.business_name, R.id.business_address, R.id.city, R.id.zip_state, R.id.zip_code,
                R.id.business_ohone, R.id.fname, R.id.lname, R.id.business_email, R.id.business_website,
                R.id.business_category}) {
            ((EditText) claim.findViewById(id)).setText("Harbour Films");
        }
        // The description is still empty: the form stays open with what was typed, for it to be filled in.
        ((MaterialDialog) claim).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Please fill the mandatory fields", ShadowToast.getTextOfLatestToast());
        assertTrue(claim.isShowing());
        ((EditText) claim.findViewById(R.id.description)).setText("Harbour Films");
        ((MaterialDialog) claim).getActionButton(DialogAction.POSITIVE).performClick();
        // With all fields filled, the form closes and the claim is posted.
        assertFalse(claim.isShowing());
        waitFor("the server takes the claim", () -> "Your claim request has been submitted".equals(ShadowToast.getTextOfLatestToast()));

        Donation donation = new Donation(main);
        // Shows the prompt for the amount.
        donation.openDialog("1", "3");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(ask.getWindow().getDecorView(), v -> v instanceof EditText)).setText("5");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent payment = started(main, PaymentActivity.class.getName());
        // The typed amount reaches PayPal's payment as "5".
        assertEquals("5", ((PayPalPayment) payment.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT)).toJSONObject().getString("amount"));
        // PayPal's answer, here a cancel, comes back to the logged-in screen: its menu keeps one Logout row.
        shadowOf(main).receiveResult(payment, Activity.RESULT_CANCELED, null);
        idle();
        // Exactly one Logout row: handling the cancelled result does not add the logged-in rows a
        // second time.
        assertEquals(1, Collections.frequency(menu(main), main.getString(R.string.title_logout)));
        // Even a payment PayPal calls approved is not recorded as paid.
        donation.MakeRequest("yes", "2", null);
        assertEquals(main.getString(R.string.donation_unpaid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lostNetworkShowsTheAlertOnce() throws Exception {
        // Each test has a new Application, while the app's monitor is a static that registered its receiver with an
        // earlier test's one: it is dropped so that this launch creates it afresh, as a new process would.
        Field shared = NetworkConnectivity.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        MainActivity main = launch();
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to switch the state back online partway through the sequence.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A disconnected Wi-Fi state, used for each loss.
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Dialogs shown before this point are left out, so only those raised by the broadcasts are
        // counted.
        int before = ShadowDialog.getShownDialogs().size();

        // Lost, lost again, back, lost: only the first loss adds an alert; none of the later ones
        // adds a second dialog, and the first is still showing at the end.
        for (NetworkInfo state : Arrays.asList(offline, offline, online, offline)) {
            shadowOf(manager).setActiveNetworkInfo(state);
            // Setting the shadow's state sends no broadcast by itself; the app's monitor reacts
            // only to this one.
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size());
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).isShowing());
        // The one dialog shown is the network alert, found by its title.
        assertTrue(visibleTexts(shown.get(0).getWindow().getDecorView()).contains(main.getString(R.string.title_network)));
    }
}
