/*
 * Keeps one static flag shared by every caller.
 */
package com.zalnodor.ulinnuha;

import android.app.Activity;

/**
 * Lets one launch through after each reset, so a launch is not started twice.
 */
final class LaunchGate
{
	private static boolean open = true;

	static void reset()
	{
		open = true;
	}

	static void launch(Activity activity, IntentStarter starter)
	{
		// The flag is closed before the starter is posted, so a second launch before the next
		// reset is dropped.
		if (open)
		{
			open = false;
			activity.runOnUiThread(starter);
		}
	}
}
