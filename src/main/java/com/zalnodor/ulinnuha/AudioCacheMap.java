/*
 * Holds one CacheItem per file URL and stores the cached files under one directory. Setters go
 * through entry(), which creates an item on first use, while the getters go through getItem(),
 * which never adds one and falls back to the shared empty item. Status changes reach the listener
 * only when the value really changes. The map is serialized as the directory string followed by
 * the Java-serialized HashMap, both for files and for parcels. The listener is never written, so a
 * map that is read or unparcelled has none until setListener is called.
 */
package com.zalnodor.ulinnuha;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * The cache as a map from file URL to CacheItem. Its directory lies in the app's temporary
 * directory, which Android points at the app's cache directory. It travels in intents as a
 * Parcelable and is stored in app files by AudioCacheSaver.
 */
final class AudioCacheMap implements AudioCacheApi, Parcelable
{
	static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();

	/**
	 * Fixed at construction, so a map read back from a file or a parcel keeps the directory it was
	 * saved with.
	 */
	private final String cacheDir;
	private final HashMap<String, CacheItem> items;
	private AudioCacheListener listener;

	AudioCacheMap()
	{
		this(new File(System.getProperty("java.io.tmpdir"), "audio_cache").getPath(), new HashMap<>());
	}

	private AudioCacheMap(String aCacheDir, HashMap<String, CacheItem> aItems)
	{
		this.cacheDir = aCacheDir;
		this.items = aItems;
	}

	/**
	 * The entry of a URL, made with its file name when it has none.
	 */
	private CacheItem entry(String fileUrl)
	{
		CacheItem item = this.items.get(fileUrl);
		if (item == null)
		{
			// Query and fragment are dropped, then everything up to the last slash: a URL ending
			// in /b.mp3?x=1 gives b.mp3. A URL ending in a slash gives "" and so "audio".
			String name = fileUrl.replaceAll("[?#].*$", "").replaceAll("^.*/", "");
			if (name.length() == 0) name = "audio";
			// The hex hash of the whole URL prefixes the name, so two URLs with the same last
			// segment still get different file names in most cases.
			item = new CacheItem(Integer.toHexString(fileUrl.hashCode()) + "_" + name, "");
			this.items.put(fileUrl, item);
		}
		return item;
	}

	@Override
	public final void setStatus(String fileUrl, DownloadStatus status)
	{
		CacheItem item = entry(fileUrl);
		// Setting the same status twice notifies the listener only once.
		if (item.status != status)
		{
			item.status = status;
			if (this.listener != null) this.listener.onStatusChange(fileUrl, status);
		}
	}

	@Override
	public final void setFilePath(String fileUrl, String filePath)
	{
		entry(fileUrl).filePath = filePath;
	}

	@Override
	public final void setCached(String fileUrl, boolean cached)
	{
		entry(fileUrl).cached = cached;
	}

	@Override
	public final boolean contains(String fileUrl)
	{
		return this.items.containsKey(fileUrl);
	}

	@Override
	public final void setProgress(String fileUrl, int progress)
	{
		entry(fileUrl).progress = progress;
	}

	@Override
	public final void setProgressAndStatus(String fileUrl, int progress, DownloadStatus status)
	{
		// The progress is stored before the status change is reported, so a listener that reads
		// the entry already sees the new progress.
		setProgress(fileUrl, progress);
		setStatus(fileUrl, status);
	}

	@Override
	public final String getFileName(String fileUrl)
	{
		// For an unknown URL, this and the other getters answer from the empty item and do not add
		// an entry.
		return getItem(fileUrl).fileName;
	}

	@Override
	public final boolean hasCachedFile(String fileUrl)
	{
		return getItem(fileUrl).cached;
	}

	@Override
	public final String getTempPath(String fileUrl)
	{
		// Unlike the plain getters, this one creates the entry, so asking for a temp path
		// registers the URL.
		return new File(this.cacheDir, entry(fileUrl).fileName).getPath();
	}

	@Override
	public final DownloadStatus getStatus(String fileUrl)
	{
		return getItem(fileUrl).status;
	}

	@Override
	public final CacheItem getItem(String fileUrl)
	{
		CacheItem item = this.items.get(fileUrl);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public final String getFilePath(String fileUrl)
	{
		return getItem(fileUrl).filePath;
	}

	@Override
	public final String getCacheDirectory()
	{
		return this.cacheDir;
	}

	@Override
	public final void setListener(AudioCacheListener aListener)
	{
		this.listener = aListener;
	}

	final void write(DataOutputStream dos) throws IOException
	{
		// write and read must keep the same order: the UTF directory first, then the serialized
		// map.
		dos.writeUTF(this.cacheDir);
		new ObjectOutputStream(dos).writeObject(this.items);
	}

	@SuppressWarnings("unchecked")
	static AudioCacheMap read(DataInputStream dis) throws IOException
	{
		String dir = dis.readUTF();
		try
		{
			return new AudioCacheMap(dir, (HashMap<String, CacheItem>) new ObjectInputStream(dis).readObject());
		}
		catch (ClassNotFoundException | ClassCastException e)
		{
			// A stream holding an unknown class or something other than a map is reported as an
			// ordinary read failure.
			throw new IOException(e);
		}
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.cacheDir);
		dest.writeSerializable(this.items);
	}

	@SuppressWarnings("unchecked")
	public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>()
	{
		@Override
		public AudioCacheMap createFromParcel(Parcel source)
		{
			return new AudioCacheMap(source.readString(), (HashMap<String, CacheItem>) source.readSerializable());
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};
}
