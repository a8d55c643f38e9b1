/*
 * Runs on the worker thread and always broadcasts one reply, named SAVED or ERROR and carrying the
 * file name.
 */
package com.zalnodor.ulinnuha;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap it is given to the named app file and answers SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService
{
	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fileName = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.zalnodor.ulinnuha.extra.AUDIO_CACHE");
		String result = "SAVED";
		// MODE_PRIVATE replaces whatever the file held before.
		try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE))))
		{
			cache.write(dos);
		}
		catch (IOException | RuntimeException e)
		{
			result = "ERROR";
		}
		Intent reply = new Intent("com.zalnodor.ulinnuha.AudioCacheSaver.broadcast." + result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.zalnodor.ulinnuha.extra.FILENAME", fileName);
		sendBroadcast(reply);
	}
}
