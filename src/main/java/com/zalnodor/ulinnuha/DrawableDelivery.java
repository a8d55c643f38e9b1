/*
 * Hands a freshly loaded drawable to the request's callback when run on the loader's handler; a
 * request without a callback is dropped silently.
 */
package com.zalnodor.ulinnuha;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable
{
	final Drawable drawable;
	final IconLoadWorker worker;
	final IconRequest request;

	DrawableDelivery(IconLoadWorker aWorker, IconRequest aRequest, Drawable aDrawable)
	{
		this.worker = aWorker;
		this.request = aRequest;
		this.drawable = aDrawable;
	}

	@Override
	public final void run()
	{
		if (this.request.callback != null)
		{
			this.request.callback.onDrawableLoaded(this.drawable);
		}
	}
}
