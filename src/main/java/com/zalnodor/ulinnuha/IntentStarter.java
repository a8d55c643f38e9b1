/*
 * Is posted to the UI thread by LaunchGate.
 */
package com.zalnodor.ulinnuha;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an intent from an activity.
 */
final class IntentStarter implements Runnable
{
	private final Activity activity;
	private final Intent intent;

	IntentStarter(Activity aActivity, Intent aIntent)
	{
		this.activity = aActivity;
		this.intent = aIntent;
	}

	@Override
	public final void run()
	{
		// Uses the activity as the context for the start.
		this.activity.startActivity(this.intent);
	}
}
