/*
 * Runs one HTTP request off the main thread. The first argument is resolved against the absolute
 * path /7.html, and the whole body is read into memory and parsed. onPostExecute then hands the
 * result to the listener on the main thread. Any failure, a malformed page included, yields the
 * empty instance.
 */
package com.zalnodor.ulinnuha;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the status page (/7.html) of the server of a stream URL in the background and passes
 * the figures, or StreamMetadata.empty() when the server can't be read, to the listener.
 */
final class StreamMetadataTask extends AsyncTask<String, Void, StreamMetadata> implements AsyncLoader
{
	private final StreamMetadataListener listener;

	StreamMetadataTask(StreamMetadataListener aListener)
	{
		this.listener = aListener;
	}

	@Override
	protected final StreamMetadata doInBackground(String... streamUrls)
	{
		try
		{
			// Example: a stream URL with host h, port 8000 and path /live resolves to host h, port
			// 8000 and path /7.html, since the absolute path replaces the stream's path.
			HttpURLConnection connection = (HttpURLConnection) new URL(new URL(streamUrls[0]), "/7.html").openConnection();
			// Status pages answer browsers only.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			// Five-second limits on connecting and on each read keep a silent server from holding
			// the task indefinitely.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try (InputStream in = connection.getInputStream())
			{
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) != -1; ) page.write(buffer, 0, n);
				return StreamMetadata.parse(page.toString("UTF-8"));
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (Exception e)
		{
			return StreamMetadata.empty();
		}
	}

	@Override
	protected final void onPostExecute(StreamMetadata metadata)
	{
		this.listener.onMetadataReceived(metadata);
	}
}
