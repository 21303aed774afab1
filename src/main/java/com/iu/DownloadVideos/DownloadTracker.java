package com.iu.DownloadVideos;

import android.app.Activity;
import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadManager.TaskState;
import com.google.android.exoplayer2.offline.StreamKey;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Starts and removes video downloads through the DownloadManager and tells its listeners how they
 * end. A video counts as downloaded while its download runs and once its file is stored. The list
 * of downloaded videos shown to the user is kept by the callers in Config.downloadPref.
 */
public class DownloadTracker implements DownloadManager.Listener {

    /**
     * Listens for changes in the tracked downloads.
     */
    public interface Listener {

        /**
         * Called when a download starts, ends or is removed.
         */
        void onDownloadsChanged();

        /**
         * Called when a video has been stored.
         */
        void onDownloadComplete();

        /**
         * Called when a running download was stopped by its removal.
         */
        void onDownloadCancelled();

        /**
         * Called when a download failed, so the video was not stored.
         */
        void onDownloadNotStarted();
    }

    private final DownloadManager downloadManager;
    /**
     * A listener may add or remove itself during a callback without breaking the loop, and adding
     * one twice keeps one.
     */
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    // Uris whose download is queued or running.
    private final Set<Uri> activeDownloads = new HashSet<>();

    public DownloadTracker(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isDownloaded(Uri uri) {
        // A queued or running download counts before the manager has a file for it.
        return activeDownloads.contains(uri) || downloadManager.getDownloadedFile(uri) != null;
    }

    /**
     * Downloads the video at uri, or removes it when it is already downloaded (or downloading).
     * The name labels the download notifications.
     */
    public void toggleDownload(Activity activity, String name, Uri uri, String extension) {
        // Decided before the set changes, so tapping a queued or running video removes it instead
        // of starting it twice.
        boolean remove = isDownloaded(uri);
        if (remove) {
            activeDownloads.remove(uri);
        } else {
            activeDownloads.add(uri);
        }
        // The name's UTF-8 bytes are the action's data, which labels the notifications.
        downloadManager.handleAction(new DownloadAction(uri, remove, name.getBytes(StandardCharsets.UTF_8)));
        notifyDownloadsChanged();
    }

    /**
     * Whole files are downloaded, so there are no stream keys.
     */
    public List<StreamKey> getOfflineStreamKeys(Uri uri) {
        return Collections.emptyList();
    }

    @Override
    public void onTaskStateChanged(DownloadManager downloadManager, TaskState taskState) {
        // Remove actions and started tasks change nothing here; only a download task that has
        // ended clears its uri and reaches the listeners.
        if (taskState.action.isRemoveAction || taskState.state == TaskState.STATE_STARTED) {
            return;
        }
        // Cleared for every end state, so after a failure or cancel isDownloaded relies only on a
        // stored file.
        activeDownloads.remove(taskState.action.uri);
        // A state other than these three calls none of them, but onDownloadsChanged still follows.
        for (Listener listener : listeners) {
            if (taskState.state == TaskState.STATE_COMPLETED) {
                listener.onDownloadComplete();
            } else if (taskState.state == TaskState.STATE_CANCELED) {
                listener.onDownloadCancelled();
            } else if (taskState.state == TaskState.STATE_FAILED) {
                listener.onDownloadNotStarted();
            }
        }
        notifyDownloadsChanged();
    }

    private void notifyDownloadsChanged() {
        for (Listener listener : listeners) {
            listener.onDownloadsChanged();
        }
    }
}
