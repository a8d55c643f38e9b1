/*
 * Runs on the IntentService worker thread and always broadcasts exactly one reply carrying the
 * requested file name.
 */
package com.zalnodor.ulinnuha;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an AudioCacheMap from the named app file and answers LOADED with it, or ERROR. A file
 * that does not exist yet loads as an empty cache, so that it can be saved under that name.
 */
public class AudioCacheLoader extends IntentService
{
	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fileName = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FILENAME");
		Intent reply = new Intent("com.zalnodor.ulinnuha.AudioCacheLoader.broadcast.LOADED");
		// Try-with-resources closes the stream whether reading succeeds or fails.
		try (DataInputStream dis = new DataInputStream(new BufferedInputStream(openFileInput(fileName))))
		{
			reply.putExtra("com.zalnodor.ulinnuha.extra.AUDIO_CACHE", AudioCacheMap.read(dis));
		}
		catch (FileNotFoundException e)
		{
			// A missing file is not an error: the reply stays LOADED and carries a new, empty map.
			reply.putExtra("com.zalnodor.ulinnuha.extra.AUDIO_CACHE", new AudioCacheMap());
		}
		catch (IOException e)
		{
			// Any other read failure switches the reply to ERROR, which carries no cache extra.
			reply.setAction("com.zalnodor.ulinnuha.AudioCacheLoader.broadcast.ERROR");
		}
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		// The file name is echoed so that a receiver can tell which load this answer belongs to.
		reply.putExtra("com.zalnodor.ulinnuha.extra.FILENAME", fileName);
		sendBroadcast(reply);
	}
}
