/*
 * Opens the Audio63028 activity with real bound services and checks the info dialog that a long
 * press on a list item shows. For an asset, the tags come from Robolectric's metadata retriever
 * shadow. For a stream, they come from a status page fetched from a local HTTP server. info waits
 * on the activity's metadataLoaded flag, running the main looper as it waits, and then returns
 * dialog 2.
 */
package com.zalnodor.ulinnuha;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
	private Audio63028 audio;

	@Before
	public void setUp() throws Exception
	{
		ServiceDriver.bindRealServices();
		// The current playlist is static, so it is cleared to keep an earlier test's playlist out
		// of the activity.
		Audio63028_PlaylistManager.setCurrentPlaylist(null);
		Audio63028.checkState();
		this.audio = Robolectric.buildActivity(Audio63028.class).setup().get();
		ServiceDriver.settle();
	}

	private void press(int position)
	{
		ListView list = this.audio.getListView();
		// Calls the long-click listener directly with no view and with the position used as the
		// id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	private AlertDialog info() throws Exception
	{
		// Polls up to 500 times 10 ms, idling the main looper each time so that results posted by
		// the worker can run.
		for (int n = 0; n < 500 && !this.audio.metadataLoaded; n++)
		{
			Thread.sleep(10);
			ServiceDriver.idle();
		}
		assertTrue(this.audio.metadataLoaded);
		AlertDialog dialog = (AlertDialog) shadowOf(this.audio).getDialogById(2);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** An asset's tags fill dialog 2: title, then artist, album, year and description. */
	@Test
	public void assetTags() throws Exception
	{
		long offset;
		// The asset's start offset is the key the retriever shadow will see for this file.
		try (AssetFileDescriptor afd = this.audio.getAssets().openFd("silence.mp3"))
		{
			offset = afd.getStartOffset();
		}
		// The transform maps a descriptor and its offset to "asset@" plus the offset, so the tags
		// added below match the asset the activity opens.
		DataSource.setFileDescriptorTransform((fd, start) -> "asset@" + start);
		String[] tags = {"Quiet", "Nobody", "Nothing", "2001"};
		int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR};
		for (int i = 0; i < 4; i++) ShadowMediaMetadataRetriever.addMetadata("asset@" + offset, keys[i], tags[i]);
		press(0);
		AlertDialog dialog = info();
		DataSource.reset();
		assertEquals("Quiet", shadowOf(dialog).getTitle().toString());
		// The artist, album and year tags are joined by newlines and followed by the track's
		// description.
		assertEquals("Nobody\nNothing\n2001\nA short silent track of the app", shadowOf(dialog).getMessage().toString());
	}

	/** A stream's status page fills dialog 2 after dialog 3; a failed fetch leaves just the item. */
	@Test
	public void streamStatus() throws Exception
	{
		// Port 0 takes any free port on the loopback address, and the page is served only at
		// /7.html. The stream URL points to /stream on the same host, so the activity is expected
		// to fetch /7.html for it.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			// As the expected text shows, the fields map as: 12 current listeners, 1 for server
			// online, 30 peak, 100 max, 9 unique and 128 kbps. The song keeps its own comma, so
			// everything after the sixth comma is the song.
			byte[] page = "<html><body>12,1,30,100,9,128,Artist - Song, with comma</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		String[] files = {"silence.mp3", "http://127.0.0.1:" + server.getAddress().getPort() + "/stream"};
		// Replaces the activity's playlist directly: item 1 is the stream.
		this.audio.playlist = new PlaylistExpander("Audio63028", "Ulinnuha").setTrackInfo(files, new String[] {"Silence", "Live"}, new String[] {"", "Here"}, new String[] {"asset", "stream"}).build();
		AlertDialog dialog;
		try
		{
			press(1);
			Dialog loading = shadowOf(this.audio).getDialogById(3);
			// Dialog 3 is the progress dialog that is shown while the page is fetched.
			assertTrue(loading instanceof ProgressDialog && loading.isShowing());
			dialog = info();
		}
		finally
		{
			// Stopping the server in finally also makes the second press below fail its fetch.
			server.stop(0);
		}
		String n = System.lineSeparator();
		assertNull(shadowOf(this.audio).getDialogById(3));
		assertEquals("Live" + n + n + "Artist - Song, with comma", shadowOf(dialog).getTitle().toString());
		// The status lines use the platform line separator, but a plain newline goes before the
		// description.
		assertEquals("Server online" + n + "12 current (9 unique) listeners" + n + "30 peak listeners" + n + "100 max listeners" + n + "128 kbps\nHere", shadowOf(dialog).getMessage().toString());
		// Removing dialog 2 makes the next press build it again instead of reusing it.
		this.audio.removeDialog(2);
		press(1);
		dialog = info();
		// With the server gone, only the item's title and description remain.
		assertEquals("Live", shadowOf(dialog).getTitle().toString());
		assertEquals("Here", shadowOf(dialog).getMessage().toString());
	}
}
