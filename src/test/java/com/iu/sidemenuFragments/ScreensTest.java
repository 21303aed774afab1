package com.iu.sidemenuFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.iu.cloudstv.R;
import com.iu.model.Photo;
import com.iu.model.Playlist;
import com.iu.model.SettingsModel;
import com.iu.model.User;
import com.iu.model.Video;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.iu.utils.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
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
        new Config();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        pref = Functions.getPreferences(activity);
    }

    @After
    public void tearDown() {
        Config.BaseURL = oldBaseURL;
        new Config();
        SettingsModel.getInstance().clearPages();
    }

    private void show(android.support.v4.app.Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    @Test
    public void uploadVideoFormRefusesAnEmptyTitle() {
        pref.put("Form", "{\"status\":\"success\",\"data\":["
                + "{\"title\":\"Title\",\"type\":\"textfield\",\"name\":\"title\",\"id\":\"title\"},"
                + "{\"title\":\"Description\",\"type\":\"textarea\",\"name\":\"description\",\"id\":\"description\"}]}");
        Video video = new Video();
        video.setUri("/sdcard/clip.mp4");
        Bundle args = new Bundle();
        args.putParcelable("video", video);
        UploadVideoForm form = new UploadVideoForm();
        show(form, args);

        activity.findViewById(R.id.upload_submit).performClick();
        assertEquals(activity.getString(R.string.enter_title), ShadowToast.getTextOfLatestToast());
        assertTrue(isEmpty(pref.getString("VideoObject")));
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

    @Test
    public void playlistsToShowHandsTheTappedIdToItsListenerAndCloses() {
        final List<String> picked = new ArrayList<String>();
        PlaylistsToShow dialog = new PlaylistsToShow();
        dialog.setListener(new PlaylistsToShow.Listener() {
            @Override
            public void returnData(String playlistId) {
                picked.add(playlistId);
            }
        });
        Bundle args = new Bundle();
        args.putParcelable("user", User.getInstance());
        args.putBoolean("toAddInPlaylist", true);
        dialog.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "PlayListDialog").commitNow();
        idle();

        dialog.PlaylistListner.onRemoteCallComplete("{\"status\":\"success\",\"msg\":\"success\",\"data\":["
                + "{\"playlist_id\":\"7\",\"playlist_name\":\"Mine\"},{\"playlist_id\":\"8\",\"playlist_name\":\"Other\"}]}");
        idle();
        dialog.list.performItemClick(null, 1, 1);
        idle();

        assertEquals(1, picked.size());
        assertEquals("8", picked.get(0));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PlayListDialog"));
    }

    @Test
    public void playlistViewAsksForTheItemsOfItsPlaylistPageByPage() {
        Playlist playlist = new Playlist();
        playlist.setId("5");
        Bundle args = new Bundle();
        args.putParcelable("playlist", playlist);
        PlaylistView view = new PlaylistView();
        show(view, args);

        assertEquals(Config.getPlaylistItemsURL + "5&page=1", ShadowLog.getLogsForTag("PlaylistItems_Url").get(0).msg);
        view.VideosListner.onRemoteCallComplete("{\"status\":\"success\",\"msg\":\"success\",\"data\":["
                + "{\"videoid\":\"1\",\"title\":\"A\"},{\"videoid\":\"2\",\"title\":\"B\"}]}");
        assertEquals(2, view.videosList.size());
        assertEquals("2", view.videosList.get(1).getId());
    }
}
