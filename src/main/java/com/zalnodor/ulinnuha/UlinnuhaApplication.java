/*
 * Runs once per process before any activity. onCreate stores the application context for network
 * checks and registers this object for activity lifecycle events, each forwarded to a static
 * AdFallbackManager hook. The created, stopped and destroyed hooks receive no activity, and saved
 * instance state is ignored.
 */
package com.zalnodor.ulinnuha;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hands NetworkChecker the app context and passes every activity's lifecycle to
 * AdFallbackManager's hooks.
 */
public class UlinnuhaApplication extends Application implements Application.ActivityLifecycleCallbacks
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The application context outlives every activity, so holding it in a static field keeps
		// no finished activity alive.
		NetworkChecker.setContext(this);
		registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		AdFallbackManager.onActivityCreated();
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		AdFallbackManager.onActivityStarted(activity);
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		AdFallbackManager.onActivityResumed(activity);
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		AdFallbackManager.onActivityPaused(activity);
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		AdFallbackManager.onActivityStopped();
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
		AdFallbackManager.onActivityDestroyed();
	}
}
