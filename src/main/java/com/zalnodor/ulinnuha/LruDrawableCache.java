/*
 * DrawableCache backed by Picasso's LruCache, storing bitmaps under the decimal string of the int
 * key. get wraps the bitmap in a new BitmapDrawable on each call and returns null once the context
 * is gone. put rasterizes non-bitmap drawables first.
 */
package com.zalnodor.ulinnuha;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache
{
	private final LruCache lruCache;
	private WeakReference<Context> contextRef;

	public LruDrawableCache(Context context)
	{
		this.lruCache = new LruCache(context);
		this.contextRef = new WeakReference<>(context);
	}

	@Override
	public final Drawable get(int key)
	{
		Bitmap bitmap = this.lruCache.get(Integer.toString(key));
		Resources resources = null;
		if (this.contextRef != null)
		{
			Context context = this.contextRef.get();
			if (context != null) resources = context.getResources();
		}
		return (bitmap != null && resources != null) ? new BitmapDrawable(resources,
			bitmap) : null;
	}

	@Override
	public final void put(int key, Drawable drawable)
	{
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable)
		{
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		else
		{
			// Drawables without a positive intrinsic size, such as one reporting -1 by -1, are
			// drawn into a 1 by 1 ARGB_8888 bitmap.
			int width = drawable.getIntrinsicWidth();
			if (width <= 0) width = 1;
			int height = drawable.getIntrinsicHeight();
			if (height <= 0) height = 1;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		if (bitmap != null)
		{
			this.lruCache.set(Integer.toString(key), bitmap);
		}
	}

	@Override
	public final boolean contains(int key)
	{
		// Checks only the bitmap, so contains can be true while get returns null for lack of a
		// context.
		return this.lruCache.get(Integer.toString(key)) != null;
	}
}
