/*
 * Loads icons from a typed array resource on a background worker and reports them through
 * callbacks. Requests join a shared pending list that IconLoadWorker drains. Results are cached in
 * the given DrawableCache and posted through a Handler made in the constructor. The context and
 * the typed array are held weakly, so reloadIcons can rebuild the array after it has been
 * collected.
 */
package com.zalnodor.ulinnuha;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader
{
	final DrawableCache cache;
	final ArrayList<IconRequest> pending;
	final Handler handler;
	final IconLoadWorker worker;
	WeakReference<Context> contextRef;
	WeakReference<TypedArray> iconArrayRef;
	private int iconArrayId;
	Thread workerThread;

	IconLoader(DrawableCache cache, Context context)
	{
		// new Handler() binds to the constructing thread's Looper, so callbacks run on that
		// thread, and the constructor must run on a thread that has a Looper.
		this.handler = new Handler();
		this.worker = new IconLoadWorker(this);
		this.workerThread = new Thread(this.worker);
		this.cache = cache;
		this.pending = new ArrayList<>();
		this.iconArrayId = R.array.activity_000_icons;
		this.contextRef = new WeakReference<>(context);
		Resources resources = context.getResources();
		if (resources != null)
		{
			this.iconArrayRef = new WeakReference<>(resources.obtainTypedArray(R.array.activity_000_icons));
		}
	}

	/**
	 * Queues a request for icon iconId and starts the worker thread, a new one once the last has
	 * run; a running worker takes the request in its drain loop.
	 */
	public final void loadIcon(int iconId, DrawableCallback callback)
	{
		IconRequest request = new IconRequest(this);
		request.iconId = iconId;
		request.callback = callback;
		this.pending.add(request);
		if (this.workerThread.getState() != Thread.State.NEW) this.workerThread = new Thread(this.worker);
		this.workerThread.start();
	}

	/**
	 * Recycles the current typed array if it is still reachable; the reference itself is kept, and
	 * reloadIcons replaces it.
	 */
	public final void recycleIcons()
	{
		if (this.iconArrayRef != null)
		{
			TypedArray iconArray = this.iconArrayRef.get();
			if (iconArray != null) iconArray.recycle();
		}
	}

	public final void reloadIcons(Resources resources)
	{
		this.recycleIcons();
		if (resources != null)
		{
			this.iconArrayRef = new WeakReference<>(resources.obtainTypedArray(this.iconArrayId));
		}
	}
}
