/*
 * Fills a PlaylistStore through chained setters. build then walks the file array and writes one
 * AudioItem per file into the store's track list. Titles, descriptions and types come from the
 * parallel arrays, or from the existing track where an array is shorter. Progress and cancellation
 * live in the store's volatile state, so cancel stops the loop between tracks, and build then
 * returns null.
 */
package com.zalnodor.ulinnuha;

import java.util.List;

/**
 * Builds the expanded playlist from a source playlist's tracks and modes and the track
 * information of the string arrays.
 */
final class PlaylistExpander
{
	private final PlaylistStore store = new PlaylistStore();
	private String[] files = new String[0];
	private String[] titles = new String[0];
	private String[] descriptions = new String[0];
	private String[] trackTypes = new String[0];

	PlaylistExpander(String id, String title)
	{
		this.store.id = id;
		this.store.title = title;
	}

	final PlaylistExpander setTracks(List<AudioItem> tracks)
	{
		// Copies the given tracks, so build's in-place replacements never touch the caller's list.
		this.store.tracks.clear();
		this.store.tracks.addAll(tracks);
		return this;
	}

	final PlaylistExpander setPlayMode(int playMode)
	{
		this.store.playMode = playMode;
		return this;
	}

	final PlaylistExpander setRepeatMode(int repeatMode)
	{
		this.store.repeatMode = repeatMode;
		return this;
	}

	final PlaylistExpander setShuffleMode(int shuffleMode)
	{
		this.store.shuffleMode = shuffleMode;
		return this;
	}

	final PlaylistExpander setTrackInfo(String[] aFiles, String[] aTitles, String[] aDescriptions, String[] aTrackTypes)
	{
		this.files = aFiles;
		this.titles = aTitles;
		this.descriptions = aDescriptions;
		this.trackTypes = aTrackTypes;
		return this;
	}

	/**
	 * Entry i of the track information gives track i its file, title, description and type,
	 * adding tracks where there are fewer. Returns null once cancelled.
	 */
	final Playlist build()
	{
		if (isCancelled()) return null;
		this.store.state = TaskState.RUNNING;
		List<AudioItem> tracks = this.store.tracks;
		for (int i = 0; i < this.files.length && !isCancelled(); i++)
		{
			// Example: with three existing tracks and five files, tracks 0 to 2 are replaced in
			// place, keeping old text where a short array runs out. Files 3 and 4 are appended
			// with this blank item's empty strings as fallbacks. Tracks past the last file stay as
			// they were.
			AudioItem old = i < tracks.size() ? tracks.get(i) : new AudioItem("", "", "", "");
			AudioItem item = new AudioItem(this.files[i],
				i < this.titles.length ? this.titles[i] : old.getTitle(),
				i < this.descriptions.length ? this.descriptions[i] : old.getDescription(),
				i < this.trackTypes.length ? this.trackTypes[i] : old.getTrackType());
			if (i < tracks.size()) tracks.set(i, item);
			else tracks.add(item);
		}
		if (isCancelled()) return null;
		this.store.state = TaskState.DONE;
		return new Playlist(this.store, null);
	}

	final boolean isPending()
	{
		return this.store.state == TaskState.PENDING;
	}

	final boolean isRunning()
	{
		return this.store.state == TaskState.RUNNING;
	}

	final boolean isCancelled()
	{
		return this.store.isCancelled();
	}

	final void cancel()
	{
		this.store.state = TaskState.CANCELLED;
	}
}
