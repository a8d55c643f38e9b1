/*
 * Callback that puts a loaded drawable into an ImageView only while the view's tag still equals
 * the expected integer, so a view reused for another icon keeps its newer image.
 */
package com.zalnodor.ulinnuha;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableCallback
{
	private final SoftReference<ImageView> viewRef;
	private final int expectedTag;

	public ImageViewTarget(ImageView view, int expectedTag)
	{
		this.viewRef = new SoftReference<>(view);
		this.expectedTag = expectedTag;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable)
	{
		ImageView view = this.viewRef.get();
		if (view != null)
		{
			Object tag = view.getTag();
			if (tag instanceof Integer)
			{
				int viewTag = (int) tag;
				if (viewTag == this.expectedTag)
				{
					// Clearing the tag makes any later delivery for this view fail the tag check.
					view.setTag(null);
					view.setImageDrawable(drawable);
				}
			}
		}
	}
}
