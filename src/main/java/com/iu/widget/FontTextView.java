package com.iu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used for messages and titles in the layouts. No custom font is named by the app, so it
 * keeps the theme's typeface.
 */
public class FontTextView extends TextView {

	public FontTextView(Context context) {
		super(context);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Every constructor forwards unchanged, so XML attributes and styles apply as they would for a
	 * plain TextView.
	 */
	public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
