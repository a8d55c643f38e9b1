/*
 * Keeps one application context in a static field and asks the system connectivity service through
 * it whether an active network is connected; until setContext has run, every check answers false.
 */
package com.zalnodor.ulinnuha;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether a network is connected, for the app context handed in when the app starts.
 */
final class NetworkChecker
{
	private static Context context;

	static void setContext(Context appContext)
	{
		context = appContext;
	}

	static boolean isNetworkAvailable()
	{
		if (context == null) return false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}
