/*
 * Holds at most one MediaPlayer, made lazily by prepare() and released in onDestroy. selectTrack
 * resets it and loads a track synchronously. play and pause move the state between Stopped,
 * Playing and Paused, and only when a track is loaded. The loaded flag guards every query, so
 * callers get -1 or 0 instead of touching a player that holds no prepared track.
 */
package com.zalnodor.ulinnuha;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Bound service that plays the tracks of its playlist with a MediaPlayer: an asset track through
 * its AssetFileDescriptor, a stream from its URL.
 */
public class AudioService extends Service
{
	private MediaPlayer player;
	private Playlist playlist;
	private PlayerState state = PlayerState.Stopped;
	/**
	 * True only after a track's data source has been set and prepared; every reset clears it.
	 */
	private boolean loaded;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Clients reach the service through a ServiceBinder that holds this instance.
		return new ServiceBinder<>(this);
	}

	@Override
	public void onDestroy()
	{
		if (this.player != null) this.player.release();
		this.player = null;
		super.onDestroy();
	}

	final Playlist getPlaylist()
	{
		return this.playlist;
	}

	final void setPlaylist(Playlist aPlaylist)
	{
		this.playlist = aPlaylist;
	}

	/**
	 * Makes the player ready for a track; a new player starts Stopped with nothing loaded.
	 */
	final void prepare()
	{
		if (this.player == null)
		{
			this.player = new MediaPlayer();
			this.loaded = false;
			this.state = PlayerState.Stopped;
		}
	}

	/**
	 * Loads track index of the playlist; playback stops. Nothing is loaded for an index out of
	 * range or a track that cannot be read.
	 */
	final void selectTrack(int index)
	{
		prepare();
		// The player is reset and marked Stopped before the range check, so an invalid index still
		// leaves it stopped and empty.
		this.player.reset();
		this.loaded = false;
		this.state = PlayerState.Stopped;
		if (this.playlist == null || index < 0 || index >= this.playlist.size()) return;
		AudioItem item = this.playlist.getTracks().get(index);
		try
		{
			if (item.isStream())
			{
				this.player.setDataSource(item.getFile());
			}
			else
			{
				// The asset descriptor is closed once setDataSource has taken its file range.
				try (AssetFileDescriptor afd = getAssets().openFd(item.getFile()))
				{
					this.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				}
			}
			// prepare() blocks until the source is ready; for a stream this includes the network
			// wait.
			this.player.prepare();
			this.loaded = true;
		}
		catch (IOException | RuntimeException e)
		{
			e.printStackTrace();
			// After a failure the player is reset again and loaded stays false, so play() does
			// nothing.
			this.player.reset();
		}
	}

	final void play()
	{
		if (this.loaded)
		{
			this.player.start();
			this.state = PlayerState.Playing;
		}
	}

	final void pause()
	{
		// Pausing is ignored unless the player is Playing, which keeps a Stopped state from
		// turning into Paused.
		if (this.state == PlayerState.Playing)
		{
			this.player.pause();
			this.state = PlayerState.Paused;
		}
	}

	final boolean isPlaying()
	{
		// With nothing loaded, the short circuit never touches the player, which may still be
		// null.
		return this.loaded && this.player.isPlaying();
	}

	final PlayerState getState()
	{
		return this.state;
	}

	/**
	 * Position in milliseconds, or -1 with nothing loaded.
	 */
	final int getCurrentPosition()
	{
		return this.loaded ? this.player.getCurrentPosition() : -1;
	}

	final int getDuration()
	{
		// Returns 0 rather than -1 so that a progress bar given this as its maximum stays empty.
		return this.loaded ? this.player.getDuration() : 0;
	}
}
