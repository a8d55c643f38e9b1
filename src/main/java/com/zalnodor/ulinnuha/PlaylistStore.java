/*
 * A mutable record that is both the in-memory playlist data and its file format. load reads fields
 * in a fixed order, and write emits the same order, so the two must change together. The volatile
 * state lets another thread cancel a load. After a cancel, the track list holds only the tracks
 * read so far.
 */
package com.zalnodor.ulinnuha;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a playlist as an app file, headed by the time it was written.
 */
final class PlaylistStore
{
	volatile TaskState state = TaskState.PENDING;
	long timestamp;
	String id = "";
	String title = "";
	int playMode;
	int repeatMode;
	int shuffleMode;
	final List<AudioItem> tracks = new ArrayList<>();

	PlaylistStore()
	{
	}

	PlaylistStore(Playlist playlist)
	{
		this.id = playlist.getId();
		this.title = playlist.getTitle();
		this.playMode = playlist.getPlayMode();
		this.repeatMode = playlist.getRepeatMode();
		this.shuffleMode = playlist.getShuffleMode();
		this.tracks.addAll(playlist.getTracks());
	}

	final boolean isCancelled()
	{
		return this.state == TaskState.CANCELLED;
	}

	/**
	 * Reads the named app file; a missing file throws FileNotFoundException and a damaged one
	 * IOException. A cancel between tracks stops the read.
	 */
	final void load(Context context, String fileName) throws IOException
	{
		this.state = TaskState.RUNNING;
		try (DataInputStream dis = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName))))
		{
			// Layout: a long timestamp, id, title, three mode ints and a track count, then four
			// UTF strings per track (file, title, description, type).
			this.timestamp = dis.readLong();
			this.id = dis.readUTF();
			this.title = dis.readUTF();
			this.playMode = dis.readInt();
			this.repeatMode = dis.readInt();
			this.shuffleMode = dis.readInt();
			int count = dis.readInt();
			this.tracks.clear();
			// A count larger than the tracks actually present ends in EOFException, which is an
			// IOException, so the catch marks ERROR.
			for (int i = 0; i < count && !isCancelled(); i++)
			{
				this.tracks.add(new AudioItem(dis.readUTF(), dis.readUTF(), dis.readUTF(), dis.readUTF()));
			}
			// A cancelled read keeps CANCELLED instead of being marked DONE.
			if (!isCancelled()) this.state = TaskState.DONE;
		}
		catch (IOException e)
		{
			this.state = TaskState.ERROR;
			throw e;
		}
	}

	final void write(DataOutputStream dos) throws IOException
	{
		// The timestamp is set at each write, not kept from a load, so every save records its own
		// time.
		this.timestamp = System.currentTimeMillis();
		dos.writeLong(this.timestamp);
		dos.writeUTF(this.id);
		dos.writeUTF(this.title);
		dos.writeInt(this.playMode);
		dos.writeInt(this.repeatMode);
		dos.writeInt(this.shuffleMode);
		dos.writeInt(this.tracks.size());
		for (AudioItem track : this.tracks)
		{
			dos.writeUTF(track.getFile());
			dos.writeUTF(track.getTitle());
			dos.writeUTF(track.getDescription());
			dos.writeUTF(track.getTrackType());
		}
	}
}
