/*
 * Receives a loaded icon drawable, posted through the icon loader's handler.
 */
package com.zalnodor.ulinnuha;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
	void onDrawableLoaded(Drawable drawable);
}
