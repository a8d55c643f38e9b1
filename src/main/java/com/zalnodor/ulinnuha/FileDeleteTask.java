/*
 * Hands its Boolean result straight to a DeleteCallback.
 */
package com.zalnodor.ulinnuha;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file in the background and tells the callback on the UI thread.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	private final DeleteCallback callback;

	FileDeleteTask(DeleteCallback aCallback)
	{
		this.callback = aCallback;
	}

	@Override
	protected final Boolean doInBackground(String... paths)
	{
		// Only the first path is used. The result is false when the file does not exist or cannot
		// be removed.
		return new File(paths[0]).delete();
	}

	@Override
	protected final void onPostExecute(Boolean deleted)
	{
		this.callback.onDeleted(deleted);
	}
}
