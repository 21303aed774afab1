package com.iu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose first child is the handle and second child the content. The content starts
 * hidden; a tap on the handle shows or hides it and tells the listener.
 */
public class ExpandablePanel extends LinearLayout {

	public interface OnExpandListener {
		void onExpand(View handle, View content);

		void onCollapse(View handle, View content);
	}

	View handle, content;
	boolean expanded;
	OnExpandListener listener;

	public ExpandablePanel(Context context) {
		super(context);
	}

	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnExpandListener(OnExpandListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are taken by position: with fewer than two, content is null and the next line
		// throws.
		handle = getChildAt(0);
		content = getChildAt(1);
		// Hidden after inflation, which overrides any visibility set in XML; expanded starts false
		// to match.
		content.setVisibility(View.GONE);
		handle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				expanded = !expanded;
				// GONE, not INVISIBLE, so a collapsed panel takes no space.
				content.setVisibility(expanded ? View.VISIBLE : View.GONE);
				if (listener != null) {
					if (expanded)
						listener.onExpand(handle, content);
					else
						listener.onCollapse(handle, content);
				}
			}
		});
	}
}
