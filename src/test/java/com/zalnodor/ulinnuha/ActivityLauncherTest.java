/*
 * Robolectric tests for launching screens and swapping banner views. They build a real Audio63028
 * activity, call ActivityLauncher, AdFallbackManager and BannerViews, and read started intents
 * back through the activity's shadow.
 */
package com.zalnodor.ulinnuha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest
{
	/**
	 * Launched by name as ActivityLauncherTest$Runner. Its static field lets the test read back
	 * which activity reached runIntent.
	 */
	public static class Runner
	{
		/**
		 * Static and never reset, so it keeps its value across instances and tests.
		 */
		static Activity ran;

		public void runIntent(Activity activity)
		{
			ran = activity;
		}
	}

	private static Activity activity()
	{
		return Robolectric.buildActivity(Audio63028.class).setup().get();
	}

	/** launchIntent starts the given intent. */
	@Test
	public void launchIntentStartsIt()
	{
		Activity activity = activity();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		ActivityLauncher.launchIntent(activity, intent);
		// assertSame proves the very intent object passed in was the one started.
		assertSame(intent, shadowOf(activity).getNextStartedActivity());
	}

	/** By name: an activity starts with CLEAR_TOP, another class gets runIntent, an unknown name starts nothing. */
	@Test
	public void launchByNameResolvesInPackage()
	{
		Activity activity = activity();
		ActivityLauncher.launchActivityByName(activity, "Audio63028", "id");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Audio63028.class.getName(), started.getComponent().getClassName());
		// Masking tests the CLEAR_TOP bit alone, so any other flags on the intent don't affect the
		// result.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityLauncher.launchActivityByName(activity, "ActivityLauncherTest$Runner", "id");
		assertSame(activity, Runner.ran);
		ActivityLauncher.launchActivityByName(activity, "NoSuchScreen", "id");
		// Null here shows that neither the Runner launch nor the unknown name queued an activity
		// start.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The lifecycle hooks and the fallback steps run without error and leave the view in place. */
	@Test
	public void fallbackHooksRun()
	{
		ActivityController<Audio63028> controller = Robolectric.buildActivity(Audio63028.class).setup();
		Activity activity = controller.get();
		FrameLayout parent = new FrameLayout(activity);
		View view = new View(activity);
		parent.addView(view);
		AdFallbackManager manager = new AdFallbackManager();
		manager.getNextFallbackNetwork(activity, view);
		manager.getNextFallbackNetwork(activity, null);
		manager.resetFallbackIndex();
		// The original view is still the first child, so the fallback calls left it in place.
		assertSame(view, parent.getChildAt(0));
		// Drives pause, resume, a second pause, stop and destroy so a hook runs for each step.
		controller.pause().resume().pause().stop().destroy();
	}

	/** replaceView puts a view of the width at the old index, and gives null without a parent. */
	@Test
	public void replaceViewSwapsInPlace()
	{
		Activity activity = activity();
		LinearLayout parent = new LinearLayout(activity);
		parent.addView(new View(activity));
		View old = new View(activity);
		old.setId(7);
		// The 10-by-20 params carry the height that replaceView must keep while it sets the width
		// to 320.
		parent.addView(old, new LinearLayout.LayoutParams(10, 20));
		parent.addView(new View(activity));
		View made = BannerViews.replaceView(old, 320);
		assertSame(made, parent.getChildAt(1));
		assertEquals(3, parent.getChildCount());
		assertNull(old.getParent());
		assertEquals(7, made.getId());
		ViewGroup.LayoutParams params = made.getLayoutParams();
		assertEquals(320, params.width);
		assertEquals(20, params.height);
		// A view with no parent can't be swapped, so null comes back.
		assertNull(BannerViews.replaceView(new View(activity), 320));
	}
}
