/*
 * Is installed as the listener of a loaded map, so that its changes reach AudioCacheService.
 */
package com.zalnodor.ulinnuha;

/**
 * Status listener of a cache map that arrived by a load; it reaches the service through the
 * loader receiver.
 */
final class LoadCallback implements AudioCacheListener
{
	final AudioCacheService.AudioCacheLoaderReceiver receiver;

	LoadCallback(AudioCacheService.AudioCacheLoaderReceiver aReceiver)
	{
		this.receiver = aReceiver;
	}

	@Override
	public final void onStatusChange(String fileUrl, DownloadStatus status)
	{
		// A new ServiceCacheCallback for the receiver's service is made for every change and is
		// handed the URL and the status unchanged.
		new ServiceCacheCallback(this.receiver.service).onStatusChange(fileUrl, status);
	}
}
