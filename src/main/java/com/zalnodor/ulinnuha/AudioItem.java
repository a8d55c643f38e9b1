/*
 * Holds one playlist track and is immutable once built.
 */
package com.zalnodor.ulinnuha;

/**
 * One track of a playlist: its file (an asset name or a URL), title, description and track type.
 */
final class AudioItem
{
	/**
	 * The only track type that isStream treats as a stream.
	 */
	static final String TYPE_STREAM = "stream";

	private final String file;
	private final String title;
	private final String description;
	private final String trackType;

	AudioItem(String aFile, String aTitle, String aDescription, String aTrackType)
	{
		this.file = aFile;
		this.title = aTitle;
		this.description = aDescription;
		this.trackType = aTrackType;
	}

	final String getFile()
	{
		return this.file;
	}

	final String getTitle()
	{
		return this.title;
	}

	final String getDescription()
	{
		return this.description;
	}

	final String getTrackType()
	{
		return this.trackType;
	}

	/**
	 * A stream is played from its URL; every other track is an asset of the app.
	 */
	final boolean isStream()
	{
		// Calling equals on the constant makes a null track type count as an asset and not throw.
		return TYPE_STREAM.equals(this.trackType);
	}
}
