package com.iu.utils;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import com.gordonwong.materialsheetfab.AnimatedFab;

/**
 * Floating action button that MaterialSheetFab can morph into its sheet: the sheet animation
 * does the moving, so showing and hiding only switch the visibility.
 */
public class Fab extends FloatingActionButton implements AnimatedFab {

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void show() {
        show(0, 0);
    }

    @Override
    public void show(float translationX, float translationY) {
        // The offsets are ignored: the sheet's own animation places the button, so this only makes
        // it visible.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // INVISIBLE, not GONE, so the hidden button keeps its place in the layout.
        setVisibility(View.INVISIBLE);
    }
}
