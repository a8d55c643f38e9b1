/*
 * Binds Audio63028 to the playback service and syncs their playlists once the connection is made.
 * On connect it stores the service, marks it bound, and refreshes the controls and state. It then
 * adopts the service's matching playlist or hands its own playlist to an empty service, prepares
 * it and selects the index from Audio63028.getSelectedIndex(). Autoplay and the now-playing update
 * follow.
 */
package com.zalnodor.ulinnuha;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
	final Audio63028 audio;

	AudioServiceConnection(Audio63028 anAudio)
	{
		this.audio = anAudio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
	{
		this.audio.audioService = (AudioService) (((ServiceBinder) iBinder).getService());
		this.audio.audioServiceBound = true;
		this.audio.updatePlayerControls();
		Audio63028.checkState();
		if (this.audio.audioService.getState() == PlayerState.Paused)
		{
			this.audio.showPausedState();
		}

		if (this.audio.playlist != null && this.audio.audioService != null)
		{
			Playlist mediaPlaylist = this.audio.audioService.getPlaylist();
			if (mediaPlaylist != null && mediaPlaylist.size() != 0)
			{
				// A non-empty service playlist that does not match is left as it is, and no track
				// is selected.
				if (this.audio.playlist.matches(mediaPlaylist))
				{
					// The service's playlist object replaces the local one, so Audio63028 and the
					// service now hold the same instance.
					this.audio.playlist = mediaPlaylist;
					this.audio.audioService.prepare();
					this.audio.audioService.selectTrack(Audio63028.getSelectedIndex());
					PlaylistAdapter listAdapter = (PlaylistAdapter) this.audio.getListAdapter();
					if (listAdapter != null)
					{
						listAdapter.setPlaylist(mediaPlaylist);
					}
				}
			}
			else
			{
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.prepare();
				this.audio.audioService.selectTrack(Audio63028.getSelectedIndex());
			}
			if (this.audio.autoPlay)
			{
				this.audio.startPlayback();
				this.audio.startProgressUpdates();
			}
		}
		this.audio.updateNowPlaying();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		this.audio.audioServiceBound = false;
	}
}
