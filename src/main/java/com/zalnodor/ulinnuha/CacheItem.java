/*
 * Is serialized whole inside AudioCacheMap's HashMap.
 */
package com.zalnodor.ulinnuha;

import java.io.Serializable;

/**
 * One cache entry: the file's name and path, whether it is cached, its status and progress.
 */
final class CacheItem implements Serializable
{
	/**
	 * Shared by every lookup of an unknown URL, with empty name and path and status NONE.
	 */
	private static final CacheItem EMPTY = new CacheItem("", "");

	String fileName;
	String filePath;
	boolean cached;
	/**
	 * A new entry starts at NONE and 0 progress, and is not cached.
	 */
	DownloadStatus status = DownloadStatus.NONE;
	int progress;

	CacheItem(String aFileName, String aFilePath)
	{
		this.fileName = aFileName;
		this.filePath = aFilePath;
	}

	static CacheItem empty()
	{
		return EMPTY;
	}
}
