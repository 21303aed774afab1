/*
 * Inflates a text view and attaches it straight to the window manager as an application-level
 * overlay, sized to its content. It starts invisible, takes no focus and lets touches pass
 * through, so it can float above the screen without stealing input. The caller gets the view back
 * to fill in and reveal.
 */
package com.iu.alphabeticallylist;

import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.iu.cloudstv.R;

public class OverlayView {
    public static View initOverlay(LayoutInflater mInflater,WindowManager mWindowManager){
        TextView mOverlayView = (TextView) mInflater.inflate(
                R.layout.selection_overlay_textview, null);
        // Hidden at first so the caller decides when the overlay appears.
        mOverlayView.setVisibility(View.INVISIBLE);

        mWindowManager.addView(
                mOverlayView,
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT));
        return mOverlayView;
    }
}
