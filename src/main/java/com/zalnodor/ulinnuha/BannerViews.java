/*
 * Replaces a banner's view in place, keeping its position in the parent, its id and its layout
 * parameters.
 */
package com.zalnodor.ulinnuha;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Swaps a banner's view for a new one of another width.
 */
final class BannerViews
{
	/**
	 * Puts a new view of the given width in the old view's place in its parent and returns it, or
	 * returns null where the old view has no parent.
	 */
	static View replaceView(View oldView, int width)
	{
		ViewParent parent = oldView.getParent();
		// A view with no parent, or whose parent is not a ViewGroup, is left alone and null is
		// returned.
		if (!(parent instanceof ViewGroup)) return null;
		ViewGroup group = (ViewGroup) parent;
		int index = group.indexOfChild(oldView);
		ViewGroup.LayoutParams params = oldView.getLayoutParams();
		// The old view's layout parameters are changed and reused, so the new view keeps every
		// setting except the width.
		params.width = width;
		View newView = new FrameLayout(oldView.getContext());
		newView.setId(oldView.getId());
		// Removing the old view and adding the new one at the same index keeps the order of the
		// siblings.
		group.removeViewAt(index);
		group.addView(newView, index, params);
		return newView;
	}
}
