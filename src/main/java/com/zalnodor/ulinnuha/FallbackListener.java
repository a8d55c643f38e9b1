/*
 * Lets a failing banner network pass control to the next one in order, and lets that order be
 * restarted.
 */
package com.zalnodor.ulinnuha;

import android.app.Activity;
import android.view.View;

/**
 * Told by a banner network that failed, so the next network in the fallback order is tried.
 */
interface FallbackListener
{
	void resetFallbackIndex();

	void getNextFallbackNetwork(Activity activity, View currentNetworkView);
}
