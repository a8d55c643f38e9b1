/*
 * Background drain loop for the icon loader's pending queue. Each request is served from the cache
 * when possible. Otherwise its drawable is read from the loader's typed icon array, cached, and
 * posted back through the loader's handler.
 */
package com.zalnodor.ulinnuha;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadWorker implements Runnable
{
	final IconLoader loader;

	IconLoadWorker(IconLoader aLoader)
	{
		this.loader = aLoader;
	}

	@Override
	public final void run()
	{
		// Locking on the worker lets only one thread drain at a time; a thread started while
		// another is draining waits, then drains whatever remains.
		synchronized (this)
		{
			Context context;
			TypedArray iconArray;
			IconRequest request;
			while (this.loader.pending.size() > 0)
			{
				request = this.loader.pending.remove(0);
				if (request != null)
				{
					// A cached key whose get returns null, as LruDrawableCache does without a
					// context, falls through to a fresh load from the array.
					if (this.loader.cache.contains(request.iconId))
					{
						Drawable drawable = this.loader.cache.get(request.iconId);
						if (drawable != null)
						{
							this.loader.handler.post(new CachedDrawableDelivery(this, request));
							continue;
						}
					}
					context = null;
					if (this.loader.contextRef != null)
					{
						context = this.loader.contextRef.get();
					}
					iconArray = null;
					if (this.loader.iconArrayRef != null)
					{
						iconArray = this.loader.iconArrayRef.get();
					}
					// If the weakly held array was collected, it is obtained again from the
					// context's resources; with no context the request is dropped.
					if (iconArray == null && context != null)
					{
						this.loader.reloadIcons(context.getResources());
						iconArray = null;
						if (this.loader.iconArrayRef != null)
						{
							iconArray = this.loader.iconArrayRef.get();
						}
					}
					if (context != null && iconArray != null && request != null)
					{
						// Ids must lie in 0..16777214 and inside the array; out-of-range ids and
						// missing resources end the request with no callback.
						if (request.iconId >= 0 && request.iconId < 16777215)
						{
							if (request.iconId < iconArray.length())
							{
								try
								{
									Drawable drawable = iconArray.getDrawable(request.iconId);
									if (drawable != null)
									{
										this.loader.cache.put(request.iconId, drawable);
										this.loader.handler.post(new DrawableDelivery(this, request, drawable));
									}
								}
								catch (Resources.NotFoundException notFoundException)
								{
								}
							}
						}
					}
				}
			}
		}
	}
}
