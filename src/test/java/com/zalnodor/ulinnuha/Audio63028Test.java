/*
 * Robolectric tests of the Audio63028 screen with services bound through ServiceDriver. Each test
 * builds the activity and settles pending work, then checks list rows, icon pixels, the saved
 * playlist file, play and pause, the blinking time label and progress against the main looper's
 * clock. setUp clears the current playlist so each test starts without one.
 */
package com.zalnodor.ulinnuha;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Audio63028Test
{
	private Application app;

	@Before
	public void setUp()
	{
		this.app = ServiceDriver.bindRealServices();
		// Clearing the static current playlist keeps one test's playlist from leaking into the
		// next.
		Audio63028_PlaylistManager.setCurrentPlaylist(null);
		Audio63028.checkState();
	}

	private static ActivityController<Audio63028> open() throws Exception
	{
		ActivityController<Audio63028> controller = Robolectric.buildActivity(Audio63028.class).setup();
		ServiceDriver.settle();
		return controller;
	}

	private static String text(Audio63028 audio, int id)
	{
		return ((TextView) audio.findViewById(id)).getText().toString();
	}

	private static void idleFor(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The screen expands, saves and lists the playlist with icons; a second start loads it. */
	@Test
	public void start() throws Exception
	{
		ActivityController<Audio63028> first = open();
		ListView list = first.get().getListView();
		// Expected ARGB centre pixel of each row's icon, in row order.
		int[] colors = {0xff1e5ac8, 0xffe67814};
		for (int i = 0; i < 2; i++)
		{
			View row = list.getChildAt(i);
			assertEquals(new String[] {"Silence", "Live stream"}[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
			ImageView icon = row.findViewById(R.id.icon);
			// Icons arrive in the background, so this polls up to 500 times 10 ms apart, about
			// five seconds, before the cast below would fail on a null drawable.
			for (int n = 0; n < 500 && icon.getDrawable() == null; n++)
			{
				Thread.sleep(10);
				ServiceDriver.idle();
			}
			Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
			assertEquals(colors[i], bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
		}
		assertEquals(2, list.getCount());
		// The expanded playlist must already be written to the app's files directory during the
		// first start.
		assertTrue(new File(this.app.getFilesDir(), Audio63028.PLAYLIST_FILE).exists());
		first.pause().stop().destroy();
		// The second activity is built after the first is destroyed, so its FRESH status and rows
		// come from what the first one left behind.
		Audio63028 second = open().get();
		assertEquals(PlaylistStatus.FRESH, Audio63028_PlaylistManager.readStatus(second));
		assertEquals(2, second.getListView().getCount());
	}

	/** A click on a row plays that track and the progress follows the player's clock. */
	@Test
	public void clickPlaysRow() throws Exception
	{
		Audio63028 audio = open().get();
		shadowOf(audio.getListView()).performItemClick(1);
		ServiceDriver.idle();
		assertEquals(1, Audio63028.getSelectedIndex());
		assertTrue(ServiceDriver.audioService.isPlaying());
		assertEquals("Live stream", text(audio, R.id.now_playing));
		// 2.5 seconds of looper time: progress divided by 1000 gives 2, and the label reads 0:02,
		// because partial seconds are dropped.
		idleFor(2500);
		assertEquals(60000, audio.progressBar.getMax());
		assertEquals(2, audio.progressBar.getProgress() / 1000);
		assertEquals("0:02", text(audio, R.id.time));
	}

	/** Nothing plays at start (autoPlay off); the button toggles; the time blinks only while paused. */
	@Test
	public void pauseBlinks() throws Exception
	{
		Audio63028 audio = open().get();
		TextView button = audio.findViewById(R.id.play_pause);
		View time = audio.findViewById(R.id.time);
		assertFalse(ServiceDriver.audioService.isPlaying());
		button.performClick();
		assertTrue(ServiceDriver.audioService.isPlaying());
		assertEquals("Pause", button.getText().toString());
		button.performClick();
		assertFalse(ServiceDriver.audioService.isPlaying());
		assertEquals("Play", button.getText().toString());
		// After the pause the label starts hidden, then flips every 500 ms of looper time: visible
		// at 500, hidden again at 1000.
		ServiceDriver.idle();
		assertEquals(View.INVISIBLE, time.getVisibility());
		idleFor(500);
		assertEquals(View.VISIBLE, time.getVisibility());
		idleFor(500);
		assertEquals(View.INVISIBLE, time.getVisibility());
		button.performClick();
		assertTrue(ServiceDriver.audioService.isPlaying());
		idleFor(1500);
		assertEquals(View.VISIBLE, time.getVisibility());
	}

	/** A matching service playlist is adopted, autoPlay plays, nothing loaded shows 0:00. */
	@Test
	public void connectionRules() throws Exception
	{
		String[] files = this.app.getResources().getStringArray(R.array.audio63028_files);
		// Using the file array for titles, descriptions and types too gives a playlist with id
		// Audio63028 whose tracks match the screen's own file list.
		Playlist held = new PlaylistExpander("Audio63028", "Ulinnuha").setTrackInfo(files, files, files, files).build();
		ServiceDriver.audioService.setPlaylist(held);
		Audio63028 audio = Robolectric.buildActivity(Audio63028.class).setup().get();
		// Set between setup and settle, so only work still pending at settle can see it.
		audio.autoPlay = true;
		ServiceDriver.settle();
		// assertSame shows the activity uses the service's own playlist object, not a rebuilt one.
		assertSame(held, audio.playlist);
		assertSame(held.getTracks().get(0), audio.getListAdapter().getItem(0));
		assertTrue(ServiceDriver.audioService.isPlaying());
		idleFor(3500);
		assertEquals("0:03", text(audio, R.id.time));
		// Index -1 selects no track, after which time and progress read zero.
		ServiceDriver.audioService.selectTrack(-1);
		idleFor(1000);
		assertEquals("0:00", text(audio, R.id.time));
		assertEquals(0, audio.progressBar.getProgress());
		// 605999 ms is 605 whole seconds, or 10 minutes and 5 seconds; the leftover 999 ms are
		// dropped, not rounded up.
		assertEquals("10:05", Audio63028.formatDuration(605999));
	}
}
