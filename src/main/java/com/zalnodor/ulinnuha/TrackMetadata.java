/*
 * A plain holder of six string tags in package-visible final fields. The shared empty instance
 * comes from a default builder, so every tag in it is an empty string, never null.
 */
package com.zalnodor.ulinnuha;

/**
 * Tags of a track; a tag the track lacks is empty.
 */
final class TrackMetadata
{
	private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	TrackMetadata(String aTitle, String aArtist, String aAlbum, String aYear, String aDuration, String aGenre)
	{
		this.title = aTitle;
		this.artist = aArtist;
		this.album = aAlbum;
		this.year = aYear;
		this.duration = aDuration;
		this.genre = aGenre;
	}

	static TrackMetadata empty()
	{
		return EMPTY;
	}
}
