/*
 * Robolectric tests of AudioCacheService with a local HttpServer on a free port. Each test calls
 * the service directly or sends it intents named with the P prefix, then checks broadcasts and
 * queued service starts through the application's shadow. Helper services such as AudioCacheSaver,
 * AudioCacheLoader and FileDownloader are not run automatically: the test takes each queued intent
 * with next and runs it itself, which keeps the order of steps visible. tearDown stops the server
 * and empties the cache directory.
 */
package com.zalnodor.ulinnuha;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
	/**
	 * Prefix shared by every action, extra and broadcast name used here.
	 */
	private static final String P = "com.zalnodor.ulinnuha.";
	/**
	 * Every test serves this same body, so the refused cases differ from the good one only in
	 * content type or status code.
	 */
	private static final byte[] BODY = "ID3 mpeg audio bytes".getBytes();

	private Application app;
	private ServiceController<AudioCacheService> controller;
	private AudioCacheService service;
	private HttpServer server;
	private int starts;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildService(AudioCacheService.class).create();
		service = controller.get();
	}

	@After
	public void tearDown()
	{
		if (server != null)
		{
			server.stop(0);
		}
		// Downloads leave files in the cache directory, so they are removed to keep later tests
		// from finding earlier results.
		File[] files = new File(new AudioCacheMap().getCacheDirectory()).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			files[i].delete();
		}
	}

	private String serve(String type, int code, int slowChunks) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the same answer, so the /a.mp3 in the returned URL is only a name.
		server.createContext("/", exchange ->
		{
			exchange.getResponseHeaders().set("Content-Type", type);
			// A length of 0 makes HttpServer send chunked with no fixed length, so slow mode can
			// keep streaming. Otherwise the exact body length is declared.
			exchange.sendResponseHeaders(code, slowChunks > 0 ? 0 : BODY.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(BODY);
				// Example: 100 chunks of 4096 bytes, 30 ms apart, take about three seconds, long
				// enough for the cancel test to act mid-download.
				for (int i = 0; i < slowChunks; i++)
				{
					out.write(new byte[4096]);
					out.flush();
					Thread.sleep(30);
				}
			}
			catch (IOException | InterruptedException e)
			{
				exchange.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/a.mp3";
	}

	private void start(String action, String uri)
	{
		Intent intent = new Intent(P + "AudioCache.action." + action);
		intent.putExtra(P + "extra.FROM_URI", uri);
		// withIntent replaces the controller's intent before each start, and ++starts gives every
		// call a new start id.
		controller.withIntent(intent).startCommand(0, ++starts);
	}

	private List<Intent> sent(String action)
	{
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> (P + action).equals(i.getAction())).collect(Collectors.toList());
	}

	private Intent await(String action) throws InterruptedException
	{
		// Polls up to 500 times 10 ms apart, about five seconds, for background work to broadcast,
		// then idles once more and returns the latest matching intent.
		for (int i = 0; i < 500 && sent(action).isEmpty(); i++)
		{
			Thread.sleep(10);
			ServiceDriver.idle();
		}
		ServiceDriver.idle();
		List<Intent> got = sent(action);
		assertFalse(action, got.isEmpty());
		return got.get(got.size() - 1);
	}

	private Intent next(Class<?> cls)
	{
		Intent intent = shadowOf(app).getNextStartedService();
		// Consumes the next queued service start and fails unless it targets the given class.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** playAudio loads the first file, and switches files by saving the current one before loading the waiting one. */
	@Test
	public void playAudioLoadsThenSavesBeforeSwitching() throws Exception
	{
		service.playAudio("a.dat");
		ServiceDriver.settle();
		assertEquals("a.dat", service.currentFileName);
		assertEquals("a.dat", await("AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
		service.playAudio("b.dat");
		// The peek after this shows the load of b.dat is not queued while the save of a.dat is
		// pending.
		Intent save = next(AudioCacheSaver.class);
		assertEquals("a.dat", save.getStringExtra(P + "extra.FILENAME"));
		assertNull(shadowOf(app).peekNextStartedService());
		ServiceDriver.run(AudioCacheSaver.class, save);
		assertEquals("a.dat", await("AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));
		// The loader is queued only after the save broadcast; running it makes b.dat current.
		ServiceDriver.run(AudioCacheLoader.class, next(AudioCacheLoader.class));
		assertEquals("b.dat", service.currentFileName);
		assertTrue(app.getFileStreamPath("a.dat").exists());
	}

	/** START starts nothing; SAVE_CACHE and LOAD_CACHE use the default file, and the loaded map keeps the saved entries and still reports status changes. */
	@Test
	public void saveAndLoadCacheKeepEntries() throws Exception
	{
		start("START", null);
		assertNull(shadowOf(app).peekNextStartedService());
		String url = "http://127.0.0.1/k.mp3";
		service.setFilePath(url, "/saved");
		service.setCached(url, true);
		start("SAVE_CACHE", null);
		ServiceDriver.settle();
		assertEquals("com.zalnodor.ulinnuha_cache.dat", await("AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));
		// Changing the path after the save lets the load be checked for bringing back /saved.
		service.setFilePath(url, "/changed");
		start("LOAD_CACHE", null);
		ServiceDriver.settle();
		assertEquals("com.zalnodor.ulinnuha_cache.dat", service.currentFileName);
		assertEquals("/saved", service.getFilePath(url));
		assertTrue(service.hasCachedFile(url));
		// A status change after loading must still broadcast, so the loaded map has to report to
		// the service.
		service.setStatus(url, DownloadStatus.QUEUED);
		assertEquals("QUEUED", await("AudioCache.broadcast.STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));
	}

	/** DOWNLOAD stores the served file and reports it; a second request finds it cached, and a missing file downloads again. */
	@Test
	public void downloadStoresFileAndCachesIt() throws Exception
	{
		String url = serve("audio/mpeg", 200, 0);
		Intent intent = new Intent(P + "AudioCache.action.DOWNLOAD");
		intent.putExtra(P + "extra.FROM_URI", url);
		intent.putExtra(P + "extra.AUTOPLAY", true);
		controller.withIntent(intent).startCommand(0, 1);
		ServiceDriver.settle();
		File file = new File(service.getFilePath(url));
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
		assertTrue(service.hasCachedFile(url));
		assertEquals(DownloadStatus.DOWNLOADED, service.getStatus(url));
		Intent done = await("AudioCache.broadcast.DOWNLOADED");
		assertEquals(file.getPath(), done.getStringExtra(P + "extra.TO_PATH"));
		assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
		// Status broadcasts must be exactly QUEUED, DOWNLOADING, DOWNLOADED, in that order, with
		// none repeated or missing.
		assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), sent("AudioCache.broadcast.STATUS_CHANGE").stream().map(i -> i.getStringExtra(P + "extra.STATUS")).collect(Collectors.toList()));
		assertTrue(service.requestDownload(url, false, false));
		assertEquals(file.getPath(), await("AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
		assertNull(shadowOf(app).peekNextStartedService());
		// The entry still says cached after the file is deleted; the next request must download
		// again rather than trust it.
		file.delete();
		assertTrue(service.requestDownload(url, false, false));
		ServiceDriver.settle();
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
	}

	/** cancelDownload stops a running download: the same downloader takes the cancel, and the entry ends CANCELLED without a file. */
	@Test
	public void cancelDownloadStopsRunningDownload() throws Exception
	{
		String url = serve("audio/mpeg", 200, 100);
		assertTrue(service.requestDownload(url, false, false));
		// The first queued FileDownloader start runs on a service built by hand, so the download
		// lives in that instance.
		ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, next(FileDownloader.class)).create().startCommand(0, 1);
		await("AudioCache.broadcast.DOWNLOADING");
		service.cancelDownload(url);
		// cancelDownload queues a second start of the downloader. Delivering it to the same
		// controller is how the running download receives the cancel.
		downloader.withIntent(next(FileDownloader.class)).startCommand(0, 2);
		await("FileDownloader.broadcast.CANCELLED");
		assertEquals(DownloadStatus.CANCELLED, service.getStatus(url));
		assertFalse(new File(service.getFilePath(url)).exists());
	}

	/** DELETE removes the cached file in the background, resets the entry and broadcasts DELETED. */
	@Test
	public void deleteRemovesCachedFile() throws Exception
	{
		String url = "http://127.0.0.1/d.mp3";
		// getTempPath supplies the file's location, and its parent directory may not exist yet,
		// hence mkdirs.
		File file = new File(service.getTempPath(url));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), BODY);
		service.setFilePath(url, file.getPath());
		service.setCached(url, true);
		start("DELETE", url);
		assertEquals(file.getPath(), await("AudioCache.broadcast.DELETED").getStringExtra(P + "extra.TO_PATH"));
		assertFalse(file.exists());
		assertFalse(service.hasCachedFile(url));
	}

	/** An HTML answer and an HTTP 404 end in ERROR without a file, and without a network requests are refused. */
	@Test
	public void refusedDownloads() throws Exception
	{
		String url = serve("text/html", 200, 0);
		assertTrue(service.requestDownload(url, false, false));
		ServiceDriver.settle();
		assertEquals(DownloadStatus.ERROR, service.getStatus(url));
		await("AudioCache.broadcast.ERROR");
		assertFalse(new File(service.getFilePath(url)).exists());
		// The first server is stopped before a second one, on a new port, serves the 404.
		server.stop(0);
		url = serve("audio/mpeg", 404, 0);
		assertTrue(service.requestDownload(url, false, false));
		ServiceDriver.settle();
		assertEquals(DownloadStatus.ERROR, service.getStatus(url));
		// Removes the active network from the shadow connectivity service. The request is then
		// expected to be refused with no service start.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(service.requestDownload(url, false, false));
		assertNull(shadowOf(app).peekNextStartedService());
	}
}
