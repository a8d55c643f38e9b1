/*
 * Drives the playlist manager service by sending it explicit intents for SAVE, LOAD, EXPAND and
 * CANCEL, then checks the broadcasts it sends back and the current playlist it leaves behind. Each
 * intent goes through send, which clears the recorded broadcasts, runs the service with
 * ServiceDriver until it stops, and turns every broadcast into one short line. The current
 * playlist is static and is shared by all calls, so each test sets it before a step and reads it
 * afterwards. The status the manager writes to shared preferences is read back through readStatus
 * and its helpers.
 */
package com.zalnodor.ulinnuha;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.zalnodor.ulinnuha.Audio63028_PlaylistManager.*;
import static com.zalnodor.ulinnuha.PlaylistStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
	/**
	 * Prefix of both the action names the service accepts and those it broadcasts; broadcasts
	 * strips it to compare only the last part.
	 */
	private static final String A = "com.zalnodor.ulinnuha.Audio63028.PlaylistManager.";
	/**
	 * Prefix of every extra key the intents carry and the broadcasts return. It is a separate
	 * string from A, so both must match what the service reads.
	 */
	private static final String X = "com.zalnodor.ulinnuha.PlaylistManager.extra.";
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent intent(String action, String file)
	{
		// The intent names the service class, so Robolectric records it as a start of that
		// service. A null file adds no FILENAME extra, which is how the nameless error paths are
		// reached.
		Intent i = new Intent(A + "action." + action, null, app, Audio63028_PlaylistManager.class);
		return file == null ? i : i.putExtra(X + "FILENAME", file);
	}

	private Intent expand(String file)
	{
		// Passes the ids of four parallel string resource arrays along with the save flag; the
		// file name is where the expanded playlist is then saved.
		return intent("EXPAND", file).putExtra(X + "FILES_RES_ID", R.array.audio63028_files)
			.putExtra(X + "TITLES_RES_ID", R.array.audio63028_titles)
			.putExtra(X + "DESCRIPTIONS_RES_ID", R.array.audio63028_descriptions)
			.putExtra(X + "TRACK_TYPES_RES_ID", R.array.audio63028_track_types)
			.putExtra(X + "SAVE_AFTER_EXPANDING", true);
	}

	private List<String> send(Intent intent) throws Exception
	{
		// Clearing first makes the returned list hold only what this one intent caused.
		shadowOf(app).clearBroadcastIntents();
		ServiceDriver.run(Audio63028_PlaylistManager.class, intent);
		return broadcasts();
	}

	private List<String> broadcasts()
	{
		List<String> out = new ArrayList<>();
		for (Intent b : shadowOf(app).getBroadcastIntents())
		{
			// Drops prefix A and the ten characters after it, leaving the bare action name the
			// expectations use, such as PLAYLIST_SAVED.
			String s = b.getAction().substring(A.length() + 10);
			// The extras are appended in a fixed order, so "PLAYLIST_NOT_LOADED STALE old" reads
			// as action, status and file name, and "ERROR CANCELLED_EXPANDING id" reads as status
			// and playlist id.
			for (String k : new String[] {"STATUS", "FILENAME", "PLAYLIST_ID"})
			{
				if (b.hasExtra(X + k)) s += " " + b.getStringExtra(X + k);
			}
			out.add(s);
		}
		return out;
	}

	private static Playlist playlist()
	{
		// Two tracks of different types and three distinct mode values, so a lost track or swapped
		// modes shows up in dump.
		return new PlaylistExpander("id", "Title").setPlayMode(1).setRepeatMode(2).setShuffleMode(3)
			.setTrackInfo(new String[] {"a.mp3", "http://h/s"}, new String[] {"A", "S"}, new String[] {"d", "e"}, new String[] {"asset", "stream"}).build();
	}

	private static String dump(Playlist p)
	{
		// The three modes are joined with no separator, so modes 1, 2 and 3 give "123".
		String s = p.getId() + "," + p.getTitle() + "," + p.getPlayMode() + p.getRepeatMode() + p.getShuffleMode();
		for (AudioItem t : p.getTracks()) s += ";" + t.getFile() + "," + t.getTitle() + "," + t.getDescription() + "," + t.getTrackType();
		return s;
	}

	/** SAVE writes the current playlist and LOAD of that file restores every field of it. */
	@Test
	public void saveThenLoadRestoresPlaylist() throws Exception
	{
		Playlist saved = playlist();
		setCurrentPlaylist(saved);
		assertEquals(List.of("PLAYLIST_SAVED p"), send(intent("SAVE", "p")));
		// Clearing before LOAD proves that the compared playlist came from the file.
		setCurrentPlaylist(null);
		assertEquals(List.of("PLAYLIST_LOADED p"), send(intent("LOAD", "p")));
		assertEquals(dump(saved), dump(getCurrentPlaylist()));
		assertEquals(FRESH, readStatus(app));
	}

	/** A stale, missing or damaged file or no name leaves the current playlist; max age 0 skips the age check. */
	@Test
	public void loadFailuresReportStatus() throws Exception
	{
		Playlist base = playlist();
		setCurrentPlaylist(base);
		send(intent("SAVE", "old"));
		// Sleeps 30 ms so that the file is older than the 10 ms maximum age given to the next
		// LOAD.
		Thread.sleep(30);
		assertEquals(List.of("PLAYLIST_NOT_LOADED STALE old"), send(intent("LOAD", "old").putExtra(X + "MAX_AGE_MILLISECS", 10L)));
		assertEquals(List.of("PLAYLIST_NOT_LOADED NOT_FOUND none"), send(intent("LOAD", "none")));
		// Writes three bytes that are not a saved playlist, so the file exists but cannot be read.
		OutputStream out = app.openFileOutput("bad", 0);
		out.write(new byte[] {1, 2, 3});
		out.close();
		assertEquals(List.of("PLAYLIST_NOT_LOADED ERROR_LOADING bad"), send(intent("LOAD", "bad")));
		assertEquals(List.of("ERROR ERROR_LOADING"), send(intent("LOAD", null)));
		// assertSame shows that none of the four failures replaced the playlist object.
		assertSame(base, getCurrentPlaylist());
		assertEquals(List.of("PLAYLIST_LOADED old"), send(intent("LOAD", "old").putExtra(X + "MAX_AGE_MILLISECS", 0L)));
	}

	/** EXPAND fills the tracks from the arrays, keeps the modes and saves; without a playlist it fails. */
	@Test
	public void expandBuildsFromArraysAndSaves() throws Exception
	{
		// The base playlist has modes but no tracks, so every track in the result comes from the
		// arrays.
		setCurrentPlaylist(new PlaylistExpander("base", "Base").setPlayMode(1).setRepeatMode(2).setShuffleMode(3).build());
		// The expanded broadcast comes first and carries the playlist id; the saved broadcast
		// follows it with the file name.
		assertEquals(List.of("PLAYLIST_EXPANDED base", "PLAYLIST_SAVED e"), send(expand("e")));
		Resources r = app.getResources();
		String[] f = r.getStringArray(R.array.audio63028_files), t = r.getStringArray(R.array.audio63028_titles);
		String[] d = r.getStringArray(R.array.audio63028_descriptions), y = r.getStringArray(R.array.audio63028_track_types);
		String expected = "base,Base,123";
		// Indexes all four arrays by the length of the files array, so the arrays must be the same
		// length.
		for (int i = 0; i < f.length; i++) expected += ";" + f[i] + "," + t[i] + "," + d[i] + "," + y[i];
		assertEquals(expected, dump(getCurrentPlaylist()));
		setCurrentPlaylist(null);
		assertEquals(List.of("PLAYLIST_LOADED e"), send(intent("LOAD", "e")));
		assertEquals(expected, dump(getCurrentPlaylist()));
		setCurrentPlaylist(null);
		// The same intent as before, but with no current playlist, fails, and the playlist is left
		// null.
		assertEquals(List.of("ERROR ERROR_EXPANDING"), send(expand("e")));
		assertNull(getCurrentPlaylist());
	}

	/** SAVE without a file name or without a current playlist reports ERROR_SAVING and writes nothing. */
	@Test
	public void saveWithoutNameOrPlaylistFails() throws Exception
	{
		setCurrentPlaylist(playlist());
		// With no name, the error carries no file name; with no playlist, the error still names
		// the file.
		assertEquals(List.of("ERROR ERROR_SAVING"), send(intent("SAVE", null)));
		setCurrentPlaylist(null);
		assertEquals(List.of("ERROR ERROR_SAVING s"), send(intent("SAVE", "s")));
		assertFalse(app.getFileStreamPath("s").exists());
	}

	/** After a CANCEL an instance reports LOAD and EXPAND as cancelled, once each, and keeps the playlist. */
	@Test
	public void cancelMakesLaterJobsReportCancelled() throws Exception
	{
		Playlist base = playlist();
		setCurrentPlaylist(base);
		send(intent("SAVE", "c"));
		shadowOf(app).clearBroadcastIntents();
		// Built directly instead of through send, so that one service instance handles all four
		// commands in order, with start ids 1 to 4.
		ServiceController<Audio63028_PlaylistManager> c = Robolectric.buildService(Audio63028_PlaylistManager.class).create();
		c.withIntent(intent("CANCEL", null)).startCommand(0, 1);
		c.withIntent(intent("LOAD", "c")).startCommand(0, 2);
		c.withIntent(expand("c")).startCommand(0, 3);
		c.withIntent(intent("LOAD", null)).startCommand(0, 4);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The worker handles the commands off this thread, so this polls up to 1000 times 10 ms
		// until the last broadcast has the ERROR_LOADING status that only the fourth command
		// yields.
		for (int i = 0; i < 1000 && (sent.isEmpty() || !"ERROR_LOADING".equals(sent.get(sent.size() - 1).getStringExtra(X + "STATUS"))); i++) Thread.sleep(10);
		// The first LOAD and EXPAND are reported as cancelled, the expand one with the current
		// playlist's id, while the later nameless LOAD gets the ordinary error, so the cancel acts
		// on one job of each kind.
		assertEquals(List.of("ERROR CANCELLED_LOADING c", "ERROR CANCELLED_EXPANDING id", "ERROR ERROR_LOADING"), broadcasts());
		assertSame(base, getCurrentPlaylist());
	}

	/** The status helpers read the status the manager writes and group the running ones. */
	@Test
	public void statusHelpersReadWrittenStatus() throws Exception
	{
		assertEquals(UNKNOWN, readStatus(app));
		send(intent("LOAD", "none"));
		assertEquals(NOT_FOUND, readStatus(app));
		// The preferences file name is A without its trailing dot, and the status is stored under
		// STATUS as the enum name.
		SharedPreferences prefs = app.getSharedPreferences(A.substring(0, A.length() - 1), 0);
		for (PlaylistStatus s : PlaylistStatus.values())
		{
			// commit writes synchronously, so readStatus sees each value at once.
			prefs.edit().putString("STATUS", s.name()).commit();
			assertEquals(s, readStatus(app));
			assertEquals(s == EXPANDING, isExpanding(app));
			assertEquals(s == LOADING || s == EXPANDING, isLoadingOrExpanding(app));
			assertEquals(s == SAVING || s == EXPANDING, isSavingOrExpanding(app));
		}
	}
}
