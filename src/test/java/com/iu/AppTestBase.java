package com.iu;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.iu.cloudstv.R;
import com.iu.clipbucket.MainActivity;
import com.iu.clipbucket.Splash;
import com.iu.model.User;
import com.iu.utils.Functions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import siteserver.SiteServer;

/** Starts the site's server replacement and the app as its launcher would, and waits for what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected SiteServer server;

    @Before
    public void startServer() throws Exception {
        // Every test gets a fresh server, and it is started before customURL below is read from
        // it.
        server = SiteServer.start(0);
        // The user is a static singleton: a login in an earlier test would outlive it.
        User.setSingleton(new User());
        // The app takes its site address from this preference, so it has to be written before
        // Splash starts.
        Functions.getPreferences(RuntimeEnvironment.getApplication()).put("customURL", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Saves credentials the way Login does, so that Splash logs in. */
    protected void saveLogin(String name, String password) {
        Functions.getPreferences(RuntimeEnvironment.getApplication()).put("UserName", name);
        Functions.getPreferences(RuntimeEnvironment.getApplication()).put("Password", password);
    }

    /** Launcher -> Splash -> the activity Splash starts, set up and shown. */
    protected MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Splash.class.getName());
        Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        // A lambda can only write to an effectively final local, so a one-element array carries
        // the found intent out.
        Intent[] next = new Intent[1];
        waitFor("Splash starts MainActivity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // visible() attaches the window. Without it isShown() is false everywhere, and
        // visibleTexts and viewWithText find nothing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().visible().get();
        // A device creates the video surface once the window shows; Robolectric leaves that to the host.
        SurfaceView surface = main.findViewById(R.id.videoSurface);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle();
        return main;
    }

    protected static void idle() {
        // In PAUSED mode nothing posted to the main looper runs until it is idled. 50 ms of looper
        // time also runs short delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper (Volley and AsyncTasks answer there) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, because replies come from the server on other threads,
        // not from looper time.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each assert, so a condition already true never
            // fails, even after the deadline.
            assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < deadline);
            idle();
            try {
                // Gives the server's threads time to answer before the next poll.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so the walk stops there. Empty texts are skipped,
        // leaving only what a user reads.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static List<String> screen(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The shown view whose text is exactly the given one, or null. */
    protected static View viewWithText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // An exact match on the whole text, not a substring. contentEquals also works for styled
        // text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the content frame shows a fragment of the given class. */
    protected static <T> T shown(MainActivity main, Class<T> kind) {
        // Commits queued transactions so a replaced fragment is already gone before polling.
        main.getSupportFragmentManager().executePendingTransactions();
        // The view is checked too: a fragment can be in the frame before its view is created.
        waitFor(kind.getSimpleName() + " shown", () -> kind.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                && main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
        return kind.cast(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /** Taps the row of the list that shows this text, scrolling to it when needed. */
    protected static void tapRow(AbsListView list, String text) {
        waitFor("the list fills", () -> list.getCount() > 0);
        for (int p = 0; p < list.getCount(); p++) {
            // A row past the last visible position has no child view. setSelection scrolls
            // position p into view first.
            if (p > list.getLastVisiblePosition()) {
                list.setSelection(p);
                idle();
            }
            // Children are indexed from the first visible row: with row 3 first, position 5 is
            // child 2.
            View row = list.getChildAt(p - list.getFirstVisiblePosition());
            if (row != null && viewWithText(row, text) != null) {
                list.performItemClick(row, p, list.getItemIdAtPosition(p));
                idle();
                return;
            }
        }
        // The failure lists what the list showed, to tell a missing row from a different text.
        fail("no row " + text + " in " + visibleTexts(list));
    }

    /** The first EditText in the view tree, or null. */
    protected static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Unlike the other walks, this one also searches hidden views. A view that is not a group
        // ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Reads the server's state the way the app does: a GET of its API. */
    protected String api(String path) throws Exception {
        // Paths are relative to api_public/, e.g. "getPages/".
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "api_public/" + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
