package com.iu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.iu.clipbucket.BaseActivity;
import com.iu.clipbucket.Login;
import com.iu.cloudstv.R;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the screens, adapters, models and upload services.
 */
public class Functions {

    /**
     * Set by the camera option of UploadPhotoDialog: the file the camera writes to. MainActivity
     * reads its path for request code 4.
     */
    public static Uri capturedImageUri;

    /**
     * Dims the touched view while it is pressed. Returns false so the click still happens.
     */
    public static View.OnTouchListener onImageTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Moves leave the dimming as it is; only UP or CANCEL restore full opacity, so
                    // a drag off the view stays dim until release.
                    view.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setAlpha(1f);
                    break;
            }
            return false;
        }
    };

    /**
     * Plain text of server HTML: tags dropped, entities decoded, outer blank lines trimmed.
     */
    public static String html2text(String html) {
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * Display count: below 1000 the whole number ("999"), above it one decimal cut down, not
     * rounded, with K, M, B or T ("1.2K", "1.5M", "1K").
     */
    public static String FormatNumber(double count) {
        String[] suffix = {"", "K", "M", "B", "T"};
        int i = 0;
        // Stops at T: 1e15 is divided four times to 1000 and shows as "1000T".
        while (count >= 1000 && i < suffix.length - 1) {
            count = count / 1000;
            i++;
        }
        // Locale.US keeps the decimal point a dot on every device language. "#.#" drops a zero
        // decimal, so 1000 gives "1K".
        DecimalFormat format = new DecimalFormat(i == 0 ? "#" : "#.#", DecimalFormatSymbols.getInstance(Locale.US));
        // DOWN instead of the default HALF_EVEN: 1999 is 1.999 and shows "1.9K", and 999999 shows
        // "999.9K", never "1000K".
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(count) + suffix[i];
    }

    /**
     * Relative age of a server date "yyyy-MM-dd HH:mm:ss" in the device's time zone: "just now",
     * "5 minutes ago", "1 hour ago", "3 days ago", "2 months ago", "1 year ago". A date that does
     * not parse is returned as given.
     */
    public static String TimeAgo(String date) {
        long then;
        try {
            // Parsed in the device's default time zone. A null or malformed date lands in the
            // catch and comes back unchanged.
            then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return date;
        }
        // A date in the future gives a negative count, which is below 60 and reads "just now".
        long seconds = (new Date().getTime() - then) / 1000;
        if (seconds < 60)
            return "just now";
        long minutes = seconds / 60;
        if (minutes < 60)
            return ago(minutes, "minute");
        long hours = minutes / 60;
        if (hours < 24)
            return ago(hours, "hour");
        long days = hours / 24;
        // Months are 30 days and years 365: 45 days gives "1 month ago", 364 days "12 months ago",
        // 400 days "1 year ago".
        if (days < 30)
            return ago(days, "day");
        if (days < 365)
            return ago(days / 30, "month");
        return ago(days / 365, "year");
    }

    private static String ago(long amount, String unit) {
        // Only exactly 1 is singular: "1 hour ago", but "0 days ago" and "2 hours ago".
        return amount + " " + unit + (amount == 1 ? "" : "s") + " ago";
    }

    /**
     * Seconds as "m:ss", or "h:mm:ss" from one hour up.
     */
    public static String VideoDuration(int seconds) {
        // Example: 3725 s is 1 h, 2 min, 5 s, giving "1:02:05"; 125 s gives "2:05", with the
        // minutes unpadded.
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static void Toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the Login screen; MainActivity.onActivityResult handles request code 1.
     */
    public static void Login(Activity activity) {
        // Request code 1 has to match the code MainActivity checks for the login result.
        activity.startActivityForResult(new Intent(activity, Login.class), 1);
    }

    public static SecurePreferences getPreferences(Context context) {
        // A new wrapper on each call, but all of them open the same named preferences file, so a
        // write through one is read through the others.
        return new SecurePreferences(context);
    }

    public static void glideImageLoader(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().crossFade().into(imageView);
    }

    /**
     * Loads the image centre-cropped with rounded corners of the given radius in pixels.
     */
    public static void glideRoundedImageLoader(final Context context, String url, final ImageView imageView, final int radius) {
        // asBitmap so that setResource gets a Bitmap to wrap in the rounded drawable.
        Glide.with(context).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                // The radius is in pixels, not dp.
                drawable.setCornerRadius(radius);
                imageView.setImageDrawable(drawable);
            }
        });
    }

    /**
     * Group and collection thumbnails, with the groups icon until the image arrives.
     */
    public static void glideGroupImageLoader(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().placeholder(R.drawable.groups).crossFade().into(imageView);
    }

    /**
     * Screen size in pixels: the width for "width", otherwise the height.
     */
    public static int getScreenResolution(Context context, String widthOrHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Any other text, "height" or a misspelling alike, gives the height; a null argument
        // throws.
        return widthOrHeight.equalsIgnoreCase("width") ? metrics.widthPixels : metrics.heightPixels;
    }

    /**
     * Width (true) or height (false) in pixels of the activity's display.
     */
    public static int getDeviceWidthOrHeight(boolean width, Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the metrics of the activity's display through its window manager, not the resource
        // metrics used above.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return width ? metrics.widthPixels : metrics.heightPixels;
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits: LARGE and XLARGE count as tablets, SMALL and NORMAL
        // do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void shareUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // The chooser asks each time instead of using a remembered default app.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.functions_share)));
    }

    /**
     * File path of a picked file: the path of a file Uri, or the DATA column of a MediaStore Uri;
     * null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri has no provider to query, so its path is used as it is.
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        // Only the DATA column is requested, so it is index 0 below.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null)
            return null;
        try {
            // No row gives null. The finally closes the cursor on every path, the early return
            // included.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * With an activity, hides the keyboard from its window. Without one there is no window to
     * name, so the keyboard is toggled; this pairs with OpenSoftKeyboard.
     */
    public static void HideSoftKeyboard(Context context) {
        if (context instanceof Activity) {
            hideKeyboard((Activity) context);
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    public static void OpenSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A toggle: if the keyboard is already open, this call may close it. SHOW_FORCED keeps it
        // open until it is closed explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's token names the window; the decor view spans the whole window.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * The full-screen button: turns a portrait screen to landscape and back. MainActivity's
     * onConfigurationChanged lays the player out for the new orientation.
     */
    public static void ForceFullyFullScreen(Activity activity) {
        // Going back sets a fixed portrait, which stays locked: after that, turning the device no
        // longer rotates the screen.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Adds the Gson form of an upload to its queue under key (entries joined by ",,"). The upload
     * service uploads the head and restarts itself while entries remain, so it is started only for
     * an empty queue.
     */
    public static void queueUpload(Activity activity, String key, Object upload, Class<?> service) {
        String entry = new Gson().toJson(upload);
        SecurePreferences pref = getPreferences(activity);
        String queue = pref.getString(key);
        // An empty queue starts a new batch: Count and TotalCount restart at 1. Later additions
        // raise only TotalCount.
        if (queue == null || queue.length() == 0) {
            pref.put(key, entry);
            pref.putInt("Count", 1);
            pref.putInt("TotalCount", 1);
            activity.startService(new Intent(activity, service));
        } else {
            // Appended at the end, so entries are uploaded in the order they were queued.
            pref.put(key, queue + ",," + entry);
            pref.putInt("TotalCount", pref.getInt("TotalCount", 0) + 1);
        }
    }

    /**
     * Asks whether to upload a video or a photo, or to start a live stream.
     */
    public static void UploadDialog(final Activity activity) {
        String[] items = {activity.getString(R.string.title_videos), activity.getString(R.string.title_photos),
                activity.getString(R.string.functions_live_stream)};
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.title_upload))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The indices follow items: 0 videos, 1 photos, anything else the live
                        // stream. That branch casts, so the activity must be a BaseActivity.
                        if (which == 0)
                            UploadVideoDialog(activity);
                        else if (which == 1)
                            UploadPhotoDialog(activity);
                        else
                            ((BaseActivity) activity).UploadStreamDialog(activity);
                    }
                }).show();
    }

    /**
     * Picks a video; the result comes back with request code 0.
     */
    public static void UploadVideoDialog(Activity activity) {
        // Request code 0 has to match the caller's onActivityResult.
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 0);
    }

    /**
     * Picks a photo from the gallery (request code 3) or takes one with the camera into
     * capturedImageUri (request code 4).
     */
    public static void UploadPhotoDialog(final Activity activity) {
        String[] items = {activity.getString(R.string.functions_gallery), activity.getString(R.string.functions_camera)};
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.upload_photo))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3);
                        } else {
                            // The app's own external pictures folder. The millisecond timestamp
                            // gives each capture a new name.
                            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                    "IMG_" + System.currentTimeMillis() + ".jpg");
                            // Kept in a static because the camera's result carries no path. A
                            // second capture before the first result arrives replaces it.
                            capturedImageUri = Uri.fromFile(file);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT the camera writes the full-size image to this file
                            // instead of returning a thumbnail.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                            activity.startActivityForResult(intent, 4);
                        }
                    }
                }).show();
    }

    /**
     * 16 random lower-case letters and digits (the upload's file_name).
     */
    public static String getRandomString() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        // 36 characters at each of 16 positions: 36^16, about 8e24, possible names.
        for (int i = 0; i < 16; i++)
            builder.append(chars.charAt(random.nextInt(chars.length())));
        return builder.toString();
    }
}
