/*
 * Keeps app-wide services on the Application object: a Volley request queue, a data source factory
 * carrying the app's user agent, and the video DownloadManager with its DownloadTracker. onCreate
 * stores the instance for the static getInstance and builds the user agent, so both are ready only
 * after it runs. The queue and the download pair are created on first use and then reused, and the
 * tracker is added as the manager's listener so it hears each task's state change.
 */
package com.iu.clipbucket;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.iu.DownloadVideos.DownloadTracker;

import java.io.File;

/**
 * The app's Application: holds the Volley request queue and the video download manager and tracker.
 */
public class ApplicationSingelton extends Application {

    public static final String TAG = ApplicationSingelton.class.getSimpleName();
    private static final String DOWNLOAD_FOLDER = "downloads";

    /**
     * Set in onCreate; getInstance returns null if called before that.
     */
    private static ApplicationSingelton mInstance;
    private RequestQueue mRequestQueue;
    private DownloadManager downloadManager;
    private DownloadTracker downloadTracker;
    private String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        userAgent = Util.getUserAgent(this, getString(R.string.app_name));
    }

    public static synchronized ApplicationSingelton getInstance() {
        return mInstance;
    }

    /**
     * Built on the first request with the application context, then the same queue is reused.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a non-empty tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Uses the user agent built in onCreate.
     */
    public DataSource.Factory buildDataSourceFactory(TransferListener listener) {
        return new DefaultDataSourceFactory(this, userAgent, listener);
    }

    public DownloadManager getDownloadManager() {
        initDownloadManager();
        return downloadManager;
    }

    public DownloadTracker getDownloadTracker() {
        initDownloadManager();
        return downloadTracker;
    }

    // Downloaded videos are kept in the app's private files folder.
    private synchronized void initDownloadManager() {
        // Synchronized and null-checked so the manager and tracker are built exactly once and
        // together; both getters pass through here, so neither returns null.
        if (downloadManager == null) {
            downloadManager = new DownloadManager(new File(getFilesDir(), DOWNLOAD_FOLDER));
            downloadTracker = new DownloadTracker(downloadManager);
            downloadManager.addListener(downloadTracker);
        }
    }
}
