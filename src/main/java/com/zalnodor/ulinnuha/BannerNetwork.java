/*
 * Each network reports failure to its fallbackListener so that the next network can be tried.
 */
package com.zalnodor.ulinnuha;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner ad network of the fallback order. Its lifecycle hooks do nothing unless a network
 * needs them.
 */
public abstract class BannerNetwork
{
	/**
	 * Told when this network fails, so that the next network in the order is tried.
	 */
	FallbackListener fallbackListener;
	boolean startUp;

	public abstract boolean showBanner(Activity activity, ViewGroup aContainer, BannerListener aBannerListener);

	protected abstract int getDefaultWidth();

	protected abstract int getDefaultHeight();

	protected abstract boolean isEnabled();

	public abstract boolean isReady(Activity activity);

	protected abstract boolean showAd(Activity activity, View rootView);

	/**
	 * The lifecycle hooks are empty by default; a subclass overrides only those it needs.
	 */
	public void onPause(Activity activity)
	{
	}

	public void onResume(Activity activity)
	{
	}

	public void onStart(Activity activity)
	{
	}
}
