/*
 * Runs the player screen. onCreate registers for the playlist manager's broadcasts and then asks
 * it to LOAD the saved playlist. A NOT_LOADED answer makes the screen build a playlist and ask for
 * an EXPAND; a LOADED or EXPANDED answer fills the list and binds both services once. Taps and the
 * play button drive the bound AudioService, and a long press fetches a track's information for
 * dialog 2. While the screen lives, two runnables posted on views keep it current: progressUpdater
 * on the progress bar and blinkLoop on the time text. onDestroy removes both and releases what the
 * screen holds.
 */
package com.zalnodor.ulinnuha;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

/**
 * The player screen: lists the playlist that the playlist manager loads or expands, plays the
 * chosen track through AudioService, keeps the audio cache through AudioCacheService and shows a
 * track's information in dialog 2.
 */
public class Audio63028 extends ListActivity implements TrackMetadataListener
{
	static final String PLAYLIST_FILE = "Audio63028_playlist.dat";
	/**
	 * Static, so the selection is shared by every instance of the screen and outlives one instance
	 * in the same process.
	 */
	private static int selectedIndex;

	/**
	 * The view that blinkLoop hides and shows; onCreate points it at the time text.
	 */
	View blinkView;
	boolean blinkVisible;
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	AudioService audioService;
	boolean audioServiceBound;
	ProgressBar progressBar;
	/**
	 * Posted on the progress bar by startProgressUpdates and removed in onDestroy, so it never
	 * runs for a destroyed screen.
	 */
	final ProgressUpdater progressUpdater = new ProgressUpdater(this);
	Playlist playlist;
	boolean autoPlay;
	String metadataTitle = "";
	String metadataDetails = "";
	String metadataAlbum = "";
	String metadataArtist = "";
	String metadataYear = "";
	String metadataDescription = "";
	boolean metadataLoaded;
	/**
	 * Held so that onDestroy can cancel a metadata read still running; dismissLoading clears it
	 * once an answer arrives.
	 */
	AsyncLoader metadataLoader;

	private TextView timeText;
	private TextView nowPlaying;
	private Button playPause;
	private PlaylistAdapter adapter;
	private AudioServiceConnection audioConnection;
	private CacheServiceConnection cacheConnection;
	private AudioItem infoItem;
	private String infoText = "";
	private final BlinkRunnable blinkRunnable = new BlinkRunnable(this);

	/**
	 * Blinks the time text every 500 ms while the player is paused.
	 */
	private final Runnable blinkLoop = new Runnable()
	{
		@Override
		public void run()
		{
			// The loop reposts itself only while the service reports Paused. Any other state ends
			// it with the text left visible, so a blink never leaves the time hidden.
			if (audioService != null && audioService.getState() == PlayerState.Paused)
			{
				blinkRunnable.run();
				blinkView.postDelayed(this, 500);
			}
			else blinkView.setVisibility(View.VISIBLE);
		}
	};

	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// The filter admits three actions. NOT_LOADED leads to building a playlist, while
			// LOADED and EXPANDED both mean the manager now holds a playlist to show.
			if (action.endsWith(".PLAYLIST_NOT_LOADED")) expandPlaylist();
			else onPlaylistReady();
		}
	};

	static int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * Keeps the selection inside the current playlist.
	 */
	static void checkState()
	{
		Playlist current = Audio63028_PlaylistManager.getCurrentPlaylist();
		// Resets to the first track when the index is negative, past the end, or when no playlist
		// is loaded; for example, index 7 with a five-track playlist becomes 0.
		if (selectedIndex < 0 || current == null || selectedIndex >= current.size()) selectedIndex = 0;
	}

	static String formatDuration(int milliseconds)
	{
		// Minutes, then seconds padded to two digits: 125000 ms gives 125000/60000 = 2 and
		// 125000/1000 % 60 = 5, so "2:05". A position of -1 truncates to "0:00".
		return String.format(Locale.US, "%d:%02d", milliseconds / 60000, milliseconds / 1000 % 60);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio63028);
		this.progressBar = findViewById(R.id.progress);
		this.timeText = findViewById(R.id.time);
		this.blinkView = this.timeText;
		this.nowPlaying = findViewById(R.id.now_playing);
		this.playPause = findViewById(R.id.play_pause);
		this.playPause.setOnClickListener(view -> togglePlayback());
		this.autoPlay = getResources().getBoolean(R.bool.auto_play);
		this.adapter = new PlaylistAdapter(this);
		setListAdapter(this.adapter);
		getListView().setOnItemLongClickListener((parent, view, position, id) -> {
			showInfo(position);
			return true;
		});

		IntentFilter filter = new IntentFilter("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.broadcast.PLAYLIST_LOADED");
		filter.addAction("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		filter.addAction("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The receiver is registered before the LOAD starts, so the manager's answer cannot arrive
		// while no one is listening.
		registerReceiver(this.playlistReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		startService(new Intent("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.action.LOAD", null, this, Audio63028_PlaylistManager.class)
			.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.FILENAME", PLAYLIST_FILE));
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(this.playlistReceiver);
		this.progressBar.removeCallbacks(this.progressUpdater);
		this.blinkView.removeCallbacks(this.blinkLoop);
		// Cancelling here stops a pending tag or stream read from calling back into a destroyed
		// screen.
		if (this.metadataLoader != null) this.metadataLoader.cancel(true);
		// onPlaylistReady binds both services together, so a non-null audio connection means both
		// must be unbound.
		if (this.audioConnection != null)
		{
			unbindService(this.audioConnection);
			unbindService(this.cacheConnection);
		}
		super.onDestroy();
	}

	/**
	 * Sets a base playlist as current and has the manager expand it from the screen's arrays and
	 * save it.
	 */
	private void expandPlaylist()
	{
		// The built playlist becomes current at once, and the EXPAND request then fills it from
		// the four resource arrays. The request also asks the manager to save the result under
		// PLAYLIST_FILE, the same name that onCreate's LOAD reads.
		Audio63028_PlaylistManager.setCurrentPlaylist(new PlaylistExpander("Audio63028", getString(R.string.app_name)).build());
		startService(new Intent("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.action.EXPAND", null, this, Audio63028_PlaylistManager.class)
			.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.FILES_RES_ID", R.array.audio63028_files)
			.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.TITLES_RES_ID", R.array.audio63028_titles)
			.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.audio63028_descriptions)
			.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.audio63028_track_types)
			.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.FILENAME", PLAYLIST_FILE)
			.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true));
	}

	/**
	 * Takes the manager's playlist and binds the services once it is there.
	 */
	private void onPlaylistReady()
	{
		this.playlist = Audio63028_PlaylistManager.getCurrentPlaylist();
		this.adapter.setPlaylist(this.playlist);
		// The manager may answer more than once. The adapter is refreshed on every answer, but the
		// services are bound only on the first.
		if (this.audioConnection == null)
		{
			this.audioConnection = new AudioServiceConnection(this);
			bindService(new Intent(this, AudioService.class), this.audioConnection, BIND_AUTO_CREATE);
			this.cacheConnection = new CacheServiceConnection(this);
			bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		// The selection is stored even before the audio service is bound, so the title is still
		// shown.
		selectedIndex = position;
		if (this.audioService != null)
		{
			this.audioService.selectTrack(position);
			startPlayback();
			startProgressUpdates();
		}
		updateNowPlaying();
	}

	private void togglePlayback()
	{
		if (this.audioService == null) return;
		if (this.audioService.isPlaying())
		{
			// Pausing starts the blinking of the time text through showPausedState.
			this.audioService.pause();
			updatePlayerControls();
			showPausedState();
		}
		else
		{
			startPlayback();
			startProgressUpdates();
		}
	}

	void clearCacheState()
	{
		this.cacheService = null;
	}

	void setCurrentDurationText(String text)
	{
		this.timeText.setText(text);
	}

	void updatePlayerControls()
	{
		boolean playing = this.audioService != null && this.audioService.isPlaying();
		this.playPause.setText(playing ? R.string.pause : R.string.play);
		// The bar's range follows the loaded track; with nothing loaded the service reports 0.
		if (this.audioService != null) this.progressBar.setMax(this.audioService.getDuration());
	}

	void showPausedState()
	{
		// Any blink loop already posted is removed first, so only one loop runs at a time.
		this.blinkView.removeCallbacks(this.blinkLoop);
		this.blinkVisible = false;
		this.blinkView.post(this.blinkLoop);
	}

	void startPlayback()
	{
		if (this.audioService != null) this.audioService.play();
		// Playback stops the blinking and forces the time text visible in case a blink left it
		// hidden.
		this.blinkView.removeCallbacks(this.blinkLoop);
		this.blinkView.setVisibility(View.VISIBLE);
		updatePlayerControls();
	}

	void startProgressUpdates()
	{
		// Removing before posting keeps a single updater chain, however often playback is
		// restarted.
		this.progressBar.removeCallbacks(this.progressUpdater);
		this.progressBar.post(this.progressUpdater);
	}

	/**
	 * Shows the selected track's title and fades it in a moment later.
	 */
	void updateNowPlaying()
	{
		// The index guard covers a playlist that changed size since the selection was made.
		if (this.playlist == null || selectedIndex >= this.playlist.size()) return;
		this.nowPlaying.setText(this.playlist.getTracks().get(selectedIndex).getTitle());
		// The fade-in starts 300 ms after the text changes, run by an AnimationStarter posted on
		// the same view.
		this.nowPlaying.postDelayed(new AnimationStarter(this.nowPlaying, AnimationUtils.loadAnimation(this, android.R.anim.fade_in)), 300);
	}

	/**
	 * The info action of a row: an asset's tags are read from the file, a stream's figures are
	 * fetched from its server while dialog 3 shows.
	 */
	private void showInfo(int position)
	{
		this.infoItem = this.playlist.getTracks().get(position);
		this.metadataLoaded = false;
		// A stream's figures come from its server, so progress dialog 3 shows while
		// StreamMetadataTask runs and reports through a MetadataUpdateListener for this item. An
		// asset is opened from the app's assets instead and read by MetadataRetrieverTask.
		if (this.infoItem.isStream())
		{
			showDialog(3);
			StreamMetadataTask task = new StreamMetadataTask(new MetadataUpdateListener(this, this.infoItem));
			this.metadataLoader = task;
			task.execute(this.infoItem.getFile());
			return;
		}
		try
		{
			MetadataRetrieverTask task = new MetadataRetrieverTask(this);
			this.metadataLoader = task;
			// The cast hands the descriptor array over as the argument list itself rather than as
			// one element of it.
			task.execute((Object[]) new AssetFileDescriptor[] {getAssets().openFd(this.infoItem.getFile())});
		}
		catch (IOException e)
		{
			// An asset that cannot be opened still gets its dialog, built from empty tags, so the
			// title falls back to the playlist's.
			onTrackMetadata(TrackMetadata.empty());
		}
	}

	@Override
	public void onTrackMetadata(TrackMetadata metadata)
	{
		dismissLoading();
		// An empty tag title falls back to the playlist title, while the other tags are kept as
		// read, empty or not.
		this.metadataTitle = metadata.title.length() > 0 ? metadata.title : this.infoItem.getTitle();
		this.metadataArtist = metadata.artist;
		this.metadataAlbum = metadata.album;
		this.metadataYear = metadata.year;
		this.metadataDetails = "";
		this.metadataDescription = this.infoItem.getDescription();
		updateMetadataDisplay();
		this.metadataLoaded = true;
		// The message must be built before showDialog, because onPrepareDialog copies infoText
		// into dialog 2 as it is shown.
		prepareInfoDialog();
		showDialog(2);
	}

	void dismissLoading()
	{
		this.metadataLoader = null;
	}

	/**
	 * Shows the fetched title in the now-playing text when the information is the selected
	 * track's.
	 */
	void updateMetadataDisplay()
	{
		// Compares by identity, so only the very AudioItem that is selected updates the
		// now-playing text.
		if (this.playlist != null && selectedIndex < this.playlist.size() && this.playlist.getTracks().get(selectedIndex) == this.infoItem)
		{
			this.nowPlaying.setText(this.metadataTitle);
		}
	}

	/**
	 * Puts the tags, the details and the description, one a line, into dialog 2's message.
	 */
	void prepareInfoDialog()
	{
		StringBuilder text = new StringBuilder();
		for (String line : new String[] {this.metadataArtist, this.metadataAlbum, this.metadataYear, this.metadataDetails, this.metadataDescription})
		{
			// Empty or null values are skipped, and lines are joined by newlines. For example,
			// artist "A", album "" and year "1999" give "A\n1999".
			if (line != null && line.length() > 0) text.append(text.length() > 0 ? "\n" : "").append(line);
		}
		this.infoText = text.toString();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialog 2 is created blank once; onPrepareDialog fills in the title and message each time
		// it is shown.
		if (id == 2) return new AlertDialog.Builder(this).setTitle("").setMessage("").setPositiveButton(android.R.string.ok, null).create();
		if (id == 3)
		{
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.loading));
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		if (id == 2)
		{
			// Fills dialog 2 with the title and message of the latest metadata answer.
			dialog.setTitle(this.metadataTitle);
			((AlertDialog) dialog).setMessage(this.infoText);
		}
	}
}
