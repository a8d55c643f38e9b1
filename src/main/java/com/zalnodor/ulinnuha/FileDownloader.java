/*
 * Handles one download at a time on the IntentService worker thread. A CANCEL intent is seen in
 * onStartCommand on the main thread, which records its URI in cancelledUri while a download may be
 * running. The copy loop checks that field after every read. A target that already exists is
 * reported DOWNLOADED without a fetch unless OVERWRITE is set. Any result other than DOWNLOADED
 * deletes the target file, and every reply echoes FROM_URI, TO_PATH and AUTOPLAY.
 */
package com.zalnodor.ulinnuha;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches FROM_URI over HTTP into TO_PATH and answers DOWNLOADING, then DOWNLOADED, CANCELLED or
 * ERROR with an ERROR_MESSAGE. A response of an unacceptable MIME type is refused. The CANCEL
 * action is taken in onStartCommand, so it reaches a download that is running.
 */
public class FileDownloader extends IntentService
{
	/**
	 * Written on the main thread and read on the worker thread, hence volatile.
	 */
	private volatile String cancelledUri;

	public FileDownloader()
	{
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && "com.zalnodor.ulinnuha.FileDownloader.action.CANCEL".equals(intent.getAction()))
		{
			this.cancelledUri = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FROM_URI");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// CANCEL intents are also queued for the worker but have already done their work in
		// onStartCommand, so they are skipped here.
		if (intent == null || "com.zalnodor.ulinnuha.FileDownloader.action.CANCEL".equals(intent.getAction()))
		{
			return;
		}
		String fromUri = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.zalnodor.ulinnuha.extra.TO_PATH");
		// Cleared at the start so that an earlier cancel of the same URI does not stop this new
		// download.
		this.cancelledUri = null;
		File file = new File(toPath);
		String result = "DOWNLOADED";
		String errorMessage = null;
		// An existing file counts as already downloaded unless the request asks to overwrite it.
		if (!file.exists() || intent.getBooleanExtra("com.zalnodor.ulinnuha.extra.OVERWRITE", false))
		{
			try
			{
				result = download(intent, fromUri, toPath, file);
			}
			catch (IOException | RuntimeException e)
			{
				result = "ERROR";
				errorMessage = e.toString();
			}
			// A partial or failed file is removed on CANCELLED or ERROR, even when it existed
			// before and OVERWRITE was set.
			if (!result.equals("DOWNLOADED")) file.delete();
		}
		Intent reply = reply(result, fromUri, toPath);
		if (errorMessage != null) reply.putExtra("com.zalnodor.ulinnuha.extra.ERROR_MESSAGE", errorMessage);
		reply.putExtra("com.zalnodor.ulinnuha.extra.AUTOPLAY", intent.getBooleanExtra("com.zalnodor.ulinnuha.extra.AUTOPLAY", false));
		sendBroadcast(reply);
	}

	private String download(Intent intent, String fromUri, String toPath, File file) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
		try
		{
			String accept = intent.getStringExtra("com.zalnodor.ulinnuha.extra.ACCEPT_HEADER");
			if (accept != null) connection.setRequestProperty("Accept", accept);
			// Reading the response code makes the connection, and any code of 400 or more becomes
			// an ERROR whose message names the code.
			if (connection.getResponseCode() >= 400)
			{
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + fromUri);
			}
			// Parameters are stripped, so "audio/mpeg; charset=x" is checked as "audio/mpeg". A
			// missing content type becomes "", which is refused only when the list holds "".
			String type = connection.getContentType() == null ? "" : connection.getContentType().split(";")[0].trim();
			ArrayList<String> refused = intent.getStringArrayListExtra("com.zalnodor.ulinnuha.extra.UNACCEPTABLE_MIME_TYPES");
			if (refused != null && refused.contains(type))
			{
				throw new IOException("Unacceptable MIME type " + type + " for " + fromUri);
			}
			// DOWNLOADING is sent only after the status code and the type have passed.
			sendBroadcast(reply("DOWNLOADING", fromUri, toPath));
			file.getParentFile().mkdirs();
			byte[] buffer = new byte[8192];
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
			{
				for (int n; (n = in.read(buffer)) != -1; )
				{
					// The cancel is checked once per read of up to 8192 bytes. Returning here
					// still closes both streams, and the finally block disconnects.
					if (fromUri.equals(this.cancelledUri)) return "CANCELLED";
					out.write(buffer, 0, n);
				}
			}
			return "DOWNLOADED";
		}
		finally
		{
			connection.disconnect();
		}
	}

	/**
	 * Every broadcast shares this shape, with the result as the last part of the action.
	 */
	private static Intent reply(String result, String fromUri, String toPath)
	{
		Intent reply = new Intent("com.zalnodor.ulinnuha.FileDownloader.broadcast." + result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.zalnodor.ulinnuha.extra.FROM_URI", fromUri);
		reply.putExtra("com.zalnodor.ulinnuha.extra.TO_PATH", toPath);
		return reply;
	}
}
