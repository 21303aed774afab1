package com.github.selvolia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * com.github.pedrovgs's DraggableView plus a full-screen mode: while the player fills the screen
 * the view takes no touches, so they go to the player and it cannot be dragged or minimized.
 */
public class DraggableView extends com.github.pedrovgs.DraggableView {

    private boolean fullScreen;

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only sets the flag; the view stays where it is, and touches are refused from the next event
     * on.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the touches to the child views, so the player receives them while
        // full screen.
        return !fullScreen && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !fullScreen && super.onTouchEvent(ev);
    }
}
