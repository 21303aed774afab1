// Stand-in for ExoPlayer 2.9's DownloadManager. It does the work: a download action fetches the
// bytes at action.uri (HTTP GET) into a file of the given directory on a background thread; a
// remove action cancels that download and deletes the file. Actions run one at a time, in order.
// Task state changes (started, with progress; completed, canceled, failed) reach the listeners on
// the main looper.
package com.google.android.exoplayer2.offline;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManager {

    public interface Listener {

        void onTaskStateChanged(DownloadManager downloadManager, TaskState taskState);
    }

    public static final class TaskState {

        public static final int STATE_QUEUED = 0;
        public static final int STATE_STARTED = 1;
        public static final int STATE_COMPLETED = 2;
        public static final int STATE_CANCELED = 3;
        public static final int STATE_FAILED = 4;

        public final int taskId;
        public final DownloadAction action;
        public final int state;
        /** 0-100, or -1 while the length is unknown. */
        public final float downloadPercentage;
        public final long downloadedBytes;

        private TaskState(Task task) {
            taskId = task.id;
            action = task.action;
            state = task.state;
            downloadPercentage = task.percentage;
            downloadedBytes = task.downloadedBytes;
        }
    }

    private final File directory;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Task> activeTasks = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DownloadManager");
        thread.setDaemon(true);
        return thread;
    });
    private int nextTaskId;

    /**
     * Takes a plain directory here; ExoPlayer's takes a DownloaderConstructorHelper and an action
     * file, writes into a Cache and saves queued actions, none of which this stub does, so queued
     * actions end with the process.
     */
    public DownloadManager(File directory) {
        this.directory = directory;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Queues the action and returns its task id. */
    public int handleAction(DownloadAction action) {
        final Task task;
        synchronized (activeTasks) {
            if (action.isRemoveAction) {
                for (Task other : activeTasks.values()) {
                    if (other.action.uri.equals(action.uri)) {
                        other.canceled = true;
                    }
                }
            }
            task = new Task(nextTaskId++, action);
            activeTasks.put(task.id, task);
        }
        executor.execute(() -> run(task));
        return task.id;
    }

    /** The states of the tasks that are queued or running. */
    public TaskState[] getAllTaskStates() {
        synchronized (activeTasks) {
            List<TaskState> states = new ArrayList<>();
            for (Task task : activeTasks.values()) {
                states.add(new TaskState(task));
            }
            return states.toArray(new TaskState[0]);
        }
    }

    /** The downloaded file of the uri (not in ExoPlayer's API), or null if it is not downloaded. */
    public File getDownloadedFile(Uri uri) {
        File file = fileFor(uri);
        return file.exists() ? file : null;
    }

    private File fileFor(Uri uri) {
        // Unlike ExoPlayer's cache keys, the whole file goes into directory under a UUID derived
        // from the uri string, so the same uri always maps to the same file.
        return new File(directory, UUID.nameUUIDFromBytes(uri.toString().getBytes(StandardCharsets.UTF_8)).toString());
    }

    private void run(Task task) {
        if (task.action.isRemoveAction) {
            fileFor(task.action.uri).delete();
            finish(task, TaskState.STATE_COMPLETED);
        } else if (task.canceled) {
            finish(task, TaskState.STATE_CANCELED);
        } else {
            task.state = TaskState.STATE_STARTED;
            report(task);
            try {
                finish(task, download(task) ? TaskState.STATE_COMPLETED : TaskState.STATE_CANCELED);
            } catch (IOException e) {
                // Fails on the first IOException, where ExoPlayer retries a failed download
                // several times first.
                finish(task, TaskState.STATE_FAILED);
            }
        }
    }

    /** Fetches the file; false if the task was canceled on the way. */
    private boolean download(Task task) throws IOException {
        File file = fileFor(task.action.uri);
        File partFile = new File(file.getPath() + ".part");
        directory.mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(task.action.uri.toString()).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long length = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (task.canceled) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    task.downloadedBytes += read;
                    // Listeners hear of each whole-percent gain, such as 20% to 21%, unlike
                    // ExoPlayer, which signals only state changes and leaves progress to be
                    // polled; with no content length the percentage stays -1 until completion sets
                    // 100.
                    if (length > 0 && (int) (100f * task.downloadedBytes / length) > (int) task.percentage) {
                        task.percentage = (int) (100f * task.downloadedBytes / length);
                        report(task);
                    }
                }
            }
        } catch (IOException e) {
            partFile.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        if (task.canceled) {
            partFile.delete();
            return false;
        }
        if (!partFile.renameTo(file)) {
            partFile.delete();
            throw new IOException("Cannot store " + file);
        }
        return true;
    }

    private void finish(Task task, int state) {
        task.state = state;
        if (state == TaskState.STATE_COMPLETED) {
            task.percentage = 100;
        }
        synchronized (activeTasks) {
            activeTasks.remove(task.id);
        }
        report(task);
    }

    private void report(Task task) {
        final TaskState taskState = new TaskState(task);
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onTaskStateChanged(this, taskState);
            }
        });
    }

    private static final class Task {

        final int id;
        final DownloadAction action;
        volatile int state = TaskState.STATE_QUEUED;
        volatile float percentage = -1;
        volatile long downloadedBytes;
        volatile boolean canceled;

        Task(int id, DownloadAction action) {
            this.id = id;
            this.action = action;
        }
    }
}
