/*
 * Has constants that AudioCacheMap's entries start at, with NONE as the default.
 */
package com.zalnodor.ulinnuha;

/**
 * Download state of one cache entry; broadcasts carry it by name.
 */
enum DownloadStatus
{
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY
}
