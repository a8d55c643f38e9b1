/*
 * Snapshots a PlaylistStore into a playlist object. The constructor copies the store's id, title
 * and three mode numbers, and builds a new list holding the same track objects, so a later clear
 * or refill of store.tracks leaves this playlist's order and size unchanged. matches compares only
 * the id and the file of each track, position by position.
 */
package com.zalnodor.ulinnuha;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist as loaded by PlaylistStore or built by PlaylistExpander.
 */
final class Playlist
{
	private final String id;
	private final String title;
	private final int playMode;
	private final int repeatMode;
	private final int shuffleMode;
	private final List<AudioItem> tracks;

	Playlist(PlaylistStore store, Context context)
	{
		this.id = store.id;
		this.title = store.title;
		this.playMode = store.playMode;
		this.repeatMode = store.repeatMode;
		this.shuffleMode = store.shuffleMode;
		this.tracks = new ArrayList<>(store.tracks);
	}

	final String getId()
	{
		return this.id;
	}

	final String getTitle()
	{
		return this.title;
	}

	final int getPlayMode()
	{
		return this.playMode;
	}

	final int getRepeatMode()
	{
		return this.repeatMode;
	}

	final int getShuffleMode()
	{
		return this.shuffleMode;
	}

	final List<AudioItem> getTracks()
	{
		return this.tracks;
	}

	final int size()
	{
		return this.tracks.size();
	}

	/**
	 * The same playlist: equal ids and the same files in the same order.
	 */
	final boolean matches(Playlist other)
	{
		// Size is checked first so the loop can index both lists safely. Titles, descriptions and
		// modes are never compared, so two playlists that differ only in those still match.
		if (other == null || !this.id.equals(other.id) || this.size() != other.size()) return false;
		for (int i = 0; i < this.size(); i++)
		{
			if (!this.tracks.get(i).getFile().equals(other.tracks.get(i).getFile())) return false;
		}
		return true;
	}
}
