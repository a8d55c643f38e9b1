/*
 * The one hook through which a cache entry's status changes are reported.
 */
package com.zalnodor.ulinnuha;

/**
 * Told of each status change of a cache entry.
 */
interface AudioCacheListener
{
	void onStatusChange(String fileUrl, DownloadStatus status);
}
