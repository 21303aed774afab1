// Stand-in for ExoPlayer 2.9's TrackSelectionView: an empty view in a dialog (the stand-in player
// has no tracks to choose from).
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class TrackSelectionView extends LinearLayout {

    public TrackSelectionView(Context context) {
        super(context);
    }

    public static Pair<AlertDialog, TrackSelectionView> getDialog(Activity activity, CharSequence title,
            DefaultTrackSelector trackSelector, int rendererIndex) {
        TrackSelectionView view = new TrackSelectionView(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(view).create();
        return Pair.create(dialog, view);
    }

    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
    }
}
