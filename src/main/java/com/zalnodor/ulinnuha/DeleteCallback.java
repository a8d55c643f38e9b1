/*
 * Is created by AudioCacheService and called by FileDeleteTask on the UI thread.
 */
package com.zalnodor.ulinnuha;

/**
 * Result of a FileDeleteTask: resets the cache entry and broadcasts DELETED, or an error message.
 */
final class DeleteCallback
{
	final AudioCacheService service;
	final String fileUrl;
	final String filePath;

	DeleteCallback(AudioCacheService aService, String aFileUrl, String aFilePath)
	{
		this.service = aService;
		this.fileUrl = aFileUrl;
		this.filePath = aFilePath;
	}

	final void onDeleted(boolean deleted)
	{
		if (deleted)
		{
			// The entry is marked not cached and READY before the DELETED broadcast goes out, so
			// receivers see it already reset.
			this.service.setCached(this.fileUrl, false);
			this.service.setStatus(this.fileUrl, DownloadStatus.READY);
			this.service.broadcastDeleted(this.fileUrl, this.filePath);
		}
		else
		{
			// A failed delete leaves the entry as it was and reports only the path.
			this.service.broadcastErrorMessage(this.filePath, "Could not delete " + this.filePath);
		}
	}
}
