/*
 * Delivers a cached icon to its callback when run on the loader's handler. The cache is read again
 * at that point, so an entry evicted since queuing produces no callback.
 */
package com.zalnodor.ulinnuha;

import android.graphics.drawable.Drawable;

final class CachedDrawableDelivery implements Runnable
{
	final IconLoadWorker worker;
	final IconRequest request;

	CachedDrawableDelivery(IconLoadWorker aWorker, IconRequest aRequest)
	{
		this.worker = aWorker;
		this.request = aRequest;
	}

	@Override
	public final void run()
	{
		if (this.request.callback != null)
		{
			Drawable drawable = this.worker.loader.cache.get(this.request.iconId);
			if (drawable != null)
			{
				this.request.callback.onDrawableLoaded(drawable);
			}
		}
	}
}
