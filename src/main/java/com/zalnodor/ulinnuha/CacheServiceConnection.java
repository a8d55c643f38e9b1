/*
 * Tracks the binding to the audio cache service. On connect it stores the service, marks it bound
 * and starts it playing the fixed cache file. On disconnect it clears the flag and the cache state
 * of Audio63028.
 */
package com.zalnodor.ulinnuha;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
	final Audio63028 audio;

	CacheServiceConnection(Audio63028 anAudio)
	{
		this.audio = anAudio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
	{
		this.audio.cacheService = (AudioCacheService) (((ServiceBinder) iBinder).getService());
		this.audio.cacheServiceBound = true;
		this.audio.cacheService.playAudio("Audio63028_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		this.audio.cacheServiceBound = false;
		this.audio.clearCacheState();
	}
}
