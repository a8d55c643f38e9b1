/*
 * Collects six tags through chained setters, each starting as an empty string, and build passes
 * the current values to a new TrackMetadata. Because every setter goes through orEmpty, no field
 * of a built object is null. A builder can be reused; each build takes the values set so far.
 */
package com.zalnodor.ulinnuha;

/**
 * Builds a TrackMetadata; a tag set to null stays empty.
 */
final class TrackMetadataBuilder
{
	private String title = "";
	private String artist = "";
	private String album = "";
	private String year = "";
	private String duration = "";
	private String genre = "";

	private static String orEmpty(String value)
	{
		return value != null ? value : "";
	}

	final TrackMetadataBuilder setTitle(String value)
	{
		this.title = orEmpty(value);
		return this;
	}

	final TrackMetadataBuilder setArtist(String value)
	{
		this.artist = orEmpty(value);
		return this;
	}

	final TrackMetadataBuilder setAlbum(String value)
	{
		this.album = orEmpty(value);
		return this;
	}

	final TrackMetadataBuilder setYear(String value)
	{
		this.year = orEmpty(value);
		return this;
	}

	final TrackMetadataBuilder setDuration(String value)
	{
		this.duration = orEmpty(value);
		return this;
	}

	final TrackMetadataBuilder setGenre(String value)
	{
		this.genre = orEmpty(value);
		return this;
	}

	final TrackMetadata build()
	{
		return new TrackMetadata(this.title, this.artist, this.album, this.year, this.duration, this.genre);
	}
}
