/*
 * Keeps each page at or right of the centre fixed by cancelling the pager's offset, while pages to
 * the left scroll away normally.
 */
package com.iu.utils;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

public class StackTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {

		view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
	}

}
