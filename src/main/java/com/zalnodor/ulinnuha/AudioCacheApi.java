/*
 * Keeps per-URL entries of name, path, cached flag, status and progress, in an interface that
 * AudioCacheMap implements. Setters create an entry on first use; status changes reach the one
 * listener that setListener installs.
 */
package com.zalnodor.ulinnuha;

/**
 * The audio cache: one entry per file URL, under one cache directory.
 */
interface AudioCacheApi
{
	void setStatus(String fileUrl, DownloadStatus status);

	void setFilePath(String fileUrl, String filePath);

	void setCached(String fileUrl, boolean cached);

	boolean contains(String fileUrl);

	void setProgress(String fileUrl, int progress);

	void setProgressAndStatus(String fileUrl, int progress, DownloadStatus status);

	String getFileName(String fileUrl);

	boolean hasCachedFile(String fileUrl);

	String getTempPath(String fileUrl);

	DownloadStatus getStatus(String fileUrl);

	CacheItem getItem(String fileUrl);

	String getFilePath(String fileUrl);

	String getCacheDirectory();

	void setListener(AudioCacheListener listener);
}
