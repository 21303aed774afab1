/*
 * Robolectric tests that put the video and photo upload form fragments into a bare
 * FragmentActivity and click submit with no title typed. Each checks that the form refuses the
 * upload in three ways: the latest toast is the enter_title string, nothing is stored under
 * VideoObject or PhotoObject, and no service was started. setUp and tearDown swap Config.BaseURL
 * around each test.
 */
package com.iu.sidemenuFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.iu.cloudstv.R;
import com.iu.model.Photo;
import com.iu.model.Video;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.iu.utils.SecurePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    String oldBaseURL;
    FragmentActivity activity;
    SecurePreferences pref;

    @Before
    public void setUp() {
        // Requests go to a closed local port, so they fail at once and leave the lists alone.
        oldBaseURL = Config.BaseURL;
        Config.BaseURL = "http://127.0.0.1:1/";
        // Constructing Config recomputes the URLs built from BaseURL, as ConfigTest checks, so
        // without this call they would still point at the old server.
        new Config();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        pref = Functions.getPreferences(activity);
    }

    @After
    public void tearDown() {
        // Puts the old base back and rebuilds from it, so later tests see the usual addresses.
        Config.BaseURL = oldBaseURL;
        new Config();
    }

    private void show(android.support.v4.app.Fragment fragment, Bundle args) {
        // Arguments are set before the fragment is added, since the support library rejects
        // setArguments on a fragment that is already active.
        fragment.setArguments(args);
        // commitNow runs the transaction at once, so the form's views exist when the test looks up
        // upload_submit.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    private void idle() {
        // Runs whatever is queued on the main looper, so posted work finishes before the test
        // acts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An unset preference may read back as null or as an empty string; either counts as nothing
     * stored.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    @Test
    public void uploadVideoFormRefusesAnEmptyTitle() {
        // Gives the video form a stored "Form" description with a title text field and a
        // description text area; the photo test seeds none.
        pref.put("Form", "{\"status\":\"success\",\"data\":["
                + "{\"title\":\"Title\",\"type\":\"textfield\",\"name\":\"title\",\"id\":\"title\"},"
                + "{\"title\":\"Description\",\"type\":\"textarea\",\"name\":\"description\",\"id\":\"description\"}]}");
        Video video = new Video();
        video.setUri("/sdcard/clip.mp4");
        Bundle args = new Bundle();
        args.putParcelable("video", video);
        UploadVideoForm form = new UploadVideoForm();
        show(form, args);

        // Submits with the title field still empty.
        activity.findViewById(R.id.upload_submit).performClick();
        assertEquals(activity.getString(R.string.enter_title), ShadowToast.getTextOfLatestToast());
        assertTrue(isEmpty(pref.getString("VideoObject")));
        // Null shows that the refusal came before any upload service was started.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void uploadPhotoFormRefusesAnEmptyTitle() {
        Photo photo = new Photo();
        photo.setFileDirectory("/sdcard/pic.jpg");
        Bundle args = new Bundle();
        args.putParcelable("photo", photo);
        UploadPhotoForm form = new UploadPhotoForm();
        show(form, args);

        activity.findViewById(R.id.upload_submit).performClick();
        assertEquals(activity.getString(R.string.enter_title), ShadowToast.getTextOfLatestToast());
        assertTrue(isEmpty(pref.getString("PhotoObject")));
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
