/*
 * Forwards each cache status change first as a broadcast, then to the service's listener field
 * when it is set. The field is read at each call, so a listener set or cleared later takes effect
 * on the next change.
 */
package com.zalnodor.ulinnuha;

/**
 * Hands the cache's status changes to AudioCacheService, which broadcasts them and tells its own
 * listener.
 */
final class ServiceCacheCallback implements AudioCacheListener
{
	final AudioCacheService service;

	ServiceCacheCallback(AudioCacheService aService)
	{
		this.service = aService;
	}

	@Override
	public final void onStatusChange(String fileUrl, DownloadStatus status)
	{
		this.service.broadcastStatusChange(fileUrl, status);
		if (this.service.listener != null) this.service.listener.onStatusChange(fileUrl, status);
	}
}
