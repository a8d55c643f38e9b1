package com.zalnodor.ulinnuha;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio63028_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and kept for the life of the process, so a playlist set by LOAD or
     * EXPAND stays readable after this service is destroyed. It is null until one of them
     * succeeds.
     */
    private static Playlist currentPlaylist;
    /**
     * The fields below are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore store;
    /**
     * Once a CANCEL sets this, it stays true for this instance, so later LOAD or EXPAND requests
     * handled by the same instance report a cancelled result.
     */
    private volatile boolean cancelled;

    /**
     * Constructor
     */
    public Audio63028_PlaylistManager() {
        super("Audio63028_PlaylistManager");
    }

    /**
     * Returns this instance's current {@link Playlist} object or {@code null} if
     * none is currently available.
     *
     * @return The current {@link Playlist} object or {@code null} if
     *         none is currently available.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads the given playlist and returns a corresponding {@link Playlist}
     * object if successful or {@code null} if any errors occurred. Also
     * will also fail (and return {@code null}) if the playlist is
     * older than {@code maxAgeMillisecs} in age.
     *
     * @param fileName The name of the file which to load the playlist
     *                 contents from.
     * @param maxAgeMillisecs Length of time in milliseconds since
     * creation of playlist during which the playlist is deemed
     * non-stale and will therefore be used.
     * 
     * @return The newly instantiated {@link Playlist} based on the
     * given loading parameters or {@code null} if an error occurs.
     */
    @SuppressWarnings("WeakerAccess")
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        
        // Each load replaces the store, so onDestroy and a CANCEL act only on the most recent load
        // or save.
        store = new PlaylistStore();
        if(store != null) {
            try {
                // The time is taken before reading the file, so the time spent loading does not
                // count toward the playlist's age.
                long now = System.currentTimeMillis();
                // Load playlist from file
                store.load(this, fileName);
                // If the store was cancelled or ended in ERROR, no status is written here and the
                // caller's LOADING status stays in place.
                if(!store.isCancelled()
                    && store.state != TaskState.ERROR) {
                    long age = now - store.timestamp;
                    // A max age of zero or less turns the age check off. A negative age (timestamp
                    // later than now) counts as stale. Example: with the 86400000 default, an age
                    // of 90000000 gives STALE.
                    if(maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        playlist = new Playlist(store, this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Mark stored playlist as stale
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch(FileNotFoundException e) {
                // This must stay ahead of the IOException catch, because FileNotFoundException is
                // a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads and returns the current status of any loader of the given context
     * wrapper.  Returns {@link PlaylistStatus#UNKNOWN #UNKNOWN} if the
     * status cannot be obtained.
     *
     * @param contextWrapper {@link ContextWrapper #ContextWrapper}
     *                       object from which this PlaylistManager instance
     *                       originally was (and should still be) started.
     *
     * @return The current status of any loader of the given context instance
     * or {@link PlaylistStatus#UNKNOWN #UNKNOWN} if the status cannot be
     * obtained.
     */
    @SuppressWarnings("WeakerAccess")
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // This preference file name and the "STATUS" key must match setStatus, since status is
        // shared between instances and callers only through these preferences.
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.zalnodor.ulinnuha.Audio63028.PlaylistManager",
                                                                            MODE_PRIVATE);
        if(sharedPrefs != null
            && sharedPrefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored string no longer names a
            // PlaylistStatus constant, for example after a constant is renamed.
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS",
                                                                  PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Sets this instance's current {@link Playlist} object to the given object.
     * 
     * @param playlist The new {@link Playlist} object to set as this
     *                 instance's current {@link Playlist} object.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the given playlist to the given file name and broadcasts
     * the outcome.
     * 
     * @param playlist The {@link Playlist} object to be saved as an app
     *                 file.
     *
     * @param fileName The name of the file which to save the playlist
     *                 contents to.
     */
    @SuppressWarnings("WeakerAccess")
    private void savePlaylist(Playlist playlist,
                              String fileName) {
        if(playlist == null
            || fileName == null
            || "".equals(fileName)) {
            // A null file name is passed on as null, so the error broadcast then carries no
            // FILENAME extra.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName,
                           null);
        } else {
            // SAVING is set before the store exists so that onDestroy, which checks this status,
            // leaves an in-progress write alone.
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistStore(playlist);
            if(store != null) {
                try {
                    // RUNNING is set before the file is opened, so a CANCEL that arrives during
                    // the write sees an active store.
                    store.state = TaskState.RUNNING;
                    DataOutputStream dos = null;

                    try {
                        // MODE_PRIVATE replaces any existing file with this name rather than
                        // appending to it.
                        dos = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName,
                                                                                           MODE_PRIVATE)));
                        store.write(dos);
                        dos.flush();
                        store.state = TaskState.DONE;
                    } catch(IOException e) {
                        // The state is marked ERROR, then the exception is rethrown so the outer
                        // catch reports ERROR_SAVING.
                        store.state = TaskState.ERROR;
                        throw e;
                    } finally {
                        // Close always releases the file. If it throws after a good write, the
                        // outer catch reports an error although the store state is already DONE;
                        // after a failed write it is dropped, so the write's own error is reported.
                        if(dos != null) {
                            try {
                                dos.close();
                            } catch(IOException closeError) {
                                if(store.state == TaskState.DONE) throw closeError;
                            }
                        }
                    }

                    // This is reached only when the write, flush and close all succeeded.
                    setStatus(PlaylistStatus.SAVED);

                    Intent localIntent = new Intent();
                    localIntent.setAction("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.FILENAME",
                                         fileName);
                    sendBroadcast(localIntent);
                } catch(IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName,
                                   null);
                }
            }
        }
    }

    /**
     * Helper method that writes the current PlaylistStatus value
     * to the instance shared value record.
     *
     * @param status {@link PlaylistStatus} value to be written to the
     *               instance shared value record.
     */
    private void setStatus(@SuppressWarnings("SameParameterValue") PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPrefs = getSharedPreferences("com.zalnodor.ulinnuha.Audio63028.PlaylistManager",
                                                             MODE_PRIVATE);
        if(sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();

            if(editor != null) {
                editor.putString("STATUS",
                                 status.name());
                // commit writes synchronously, so readStatus called from another thread sees the
                // new value as soon as this returns.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error event to any listeners with the given file name
     * and/or playlist ID values.
     *
     * @param fileName The name of the file which the PlaylistManager was
     *                 trying to access at the time the event occurred.
     *
     * @param playlistId The unique ID of the playlist which the PlaylistManager
     *                   was trying to generate or access at the time the event
     *                   occurred.
     */
    @SuppressWarnings("SameParameterValue")
    private void broadcastError(String fileName,
                                String playlistId) {
        Intent localIntent;
        localIntent = new Intent();
        localIntent.setAction("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so callers set the failure status before calling this
        // method.
        localIntent.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.STATUS",
                             status.name());
        if(fileName != null) {
            localIntent.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.FILENAME",
                                 fileName);
        }
        if(playlistId != null) {
            localIntent.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.PLAYLIST_ID",
                                 playlistId);
        }
        sendBroadcast(localIntent);
    }

    /**
     * Helper function that returns whether the status of any PlaylistManager
     * is to be considered {@link PlaylistStatus#EXPANDING #EXPANDING}.
     *
     * @param contextWrapper {@link ContextWrapper #ContextWrapper}
     *                       object from which this PlaylistManager instance
     *                       originally was (and should still be) started.
     *
     * @return A {@code boolean} indicating whether the status of any
     * PlaylistManager is to be considered
     * {@link PlaylistStatus#EXPANDING #EXPANDING}.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Helper function that returns whether the status of any PlaylistManager
     * is to be considered loading or expanding.
     *
     * @param contextWrapper {@link ContextWrapper #ContextWrapper}
     *                       object from which this PlaylistManager instance
     *                       originally was (and should still be) started.
     *
     * @return A {@code boolean} indicating whether the status of any
     * PlaylistManager is to be considered loading or expanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Helper function that returns whether the status of any PlaylistManager
     * is to be considered saving or expanding.
     *
     * @param contextWrapper {@link ContextWrapper #ContextWrapper}
     *                       object from which this PlaylistManager instance
     *                       originally was (and should still be) started.
     *
     * @return A {@code boolean} indicating whether the status of any
     * PlaylistManager is to be considered saving or expanding.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Initializes this instance after creation
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cleans up upon destruction
     */
    @Override
    public void onDestroy() {
        // While saving, the store is not marked cancelled, which lets a write that has begun
        // finish.
        if(status != PlaylistStatus.SAVING) {
            boolean notDone = false;

            if(store != null) {
                if(store.state == TaskState.PENDING) {
                    notDone = true;
                } else if(store.state == TaskState.RUNNING) {
                    notDone = true;
                }
            }

            if(notDone) {
                store.state = TaskState.CANCELLED;
            }
        }

        // The expander is cancelled whatever the status, including during a save that follows an
        // expansion.
        if(expander != null
            && (expander.isPending()
                    || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Executes any asynchronous task requests passed to this service.
     * 
     * @param intent Intent from which this service is being started. The
     *               intent action to be performed is read from this Intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();

            if("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.FILENAME");
                // The default max age is 24 h: 24 * 60 * 60 * 1000 = 86400000 ms.
                long maxAgeMillisecs = intent.getLongExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                           86400000L);

                if(fileName == null
                    || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName,
                                   null);
                } else {
                    Playlist playlist = loadPlaylist(fileName,
                                                     maxAgeMillisecs);
                    // Cancellation overrides the load result. Even a playlist that loaded is then
                    // discarded, and the current playlist is left unchanged.
                    if(cancelled
                        || (store != null
                            && store.isCancelled())
                        || (expander != null
                            && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName,
                                       null);
                    } else {
                        if(playlist == null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Receivers learn the reason from this status, for example STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            localIntent.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.STATUS",
                                                 status.name());
                            localIntent.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.FILENAME",
                                                 fileName);
                            sendBroadcast(localIntent);
                        } else {
                            if(playlist != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is set before broadcasting, so receivers that call
                                // getCurrentPlaylist see the new one.
                                Audio63028_PlaylistManager.setCurrentPlaylist(playlist);
                                localIntent.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.FILENAME",
                                                     fileName);
                                sendBroadcast(localIntent);
                            }
                        }
                    }
                }
            } else if("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                Playlist currentPlaylist = Audio63028_PlaylistManager.getCurrentPlaylist();
                if(currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,
                                   null);
                } else {
                    // The id of the source playlist is kept for error broadcasts, because no
                    // expanded playlist may exist when they are sent.
                    String playlistId = currentPlaylist.getId();
                    // All four resource ids default to 0. Resources.getStringArray throws
                    // NotFoundException for an id that does not exist, so senders must supply
                    // every one.
                    int payloadAyaNamesResId = intent.getIntExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.FILES_RES_ID",
                                                                  0);
                    int payloadAyaTitlesResId = intent.getIntExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.TITLES_RES_ID",
                                                                   0);
                    int payloadAyaDescriptionsResId = intent.getIntExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                                                         0);
                    int payloadTrackTypeNamesResId = intent.getIntExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                                                        0);
                    String fileName = intent.getStringExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpansion;
                    // An empty file name turns saving off. A null name with the save flag set
                    // still reaches savePlaylist, which reports ERROR_SAVING.
                    if("".equals(fileName)) {
                        saveAfterExpansion = false;
                    } else {
                        saveAfterExpansion = intent.getBooleanExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                                                    false);
                    }
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,
                                       currentPlaylist.getId());
                        return;
                    } else if(currentPlaylist != null) {
                        Resources resources = getResources();
                        if(resources != null) {
                            expander = new PlaylistExpander(currentPlaylist.getId(),
                                                            currentPlaylist.getTitle());
                            if(expander != null) {
                                String[] payloadRecitationNames = resources.getStringArray(payloadAyaNamesResId);
                                String[] payloadAyaTitles = resources.getStringArray(payloadAyaTitlesResId);
                                String[] payloadAyaDescriptions = resources.getStringArray(payloadAyaDescriptionsResId);
                                String[] payloadTrackTypeNames = resources.getStringArray(payloadTrackTypeNamesResId);

                                playlist = expander.setTracks(currentPlaylist.getTracks())
                                        .setPlayMode(currentPlaylist.getPlayMode())
                                        .setRepeatMode(currentPlaylist.getRepeatMode())
                                        .setShuffleMode(currentPlaylist.getShuffleMode())
                                        .setTrackInfo(payloadRecitationNames,
                                                      payloadAyaTitles,
                                                      payloadAyaDescriptions,
                                                      payloadTrackTypeNames)
                                        .build();
                            }
                        }
                    }
                    if(expander != null
                        && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,
                                       playlistId);
                    } else {
                        if(playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            if(playlist != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the current one before the
                                // broadcast, so receivers read the expanded version.
                                Audio63028_PlaylistManager.setCurrentPlaylist(playlist);
                                localIntent.putExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.PLAYLIST_ID",
                                                     playlist.getId());
                                sendBroadcast(localIntent);
                            }

                            // Saving runs after the EXPANDED broadcast. The status then moves from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            if(saveAfterExpansion) {
                                savePlaylist(playlist,
                                             fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null,
                                           playlistId);
                        }
                    }
                }
            } else if("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set here, ahead of savePlaylist's own update, so isSavingOrExpanding
                // is true even before the argument checks.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(Audio63028_PlaylistManager.getCurrentPlaylist(),
                             intent.getStringExtra("com.zalnodor.ulinnuha.PlaylistManager.extra.FILENAME"));
            } else if("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Allow the given service's {@link #onStartCommand #onStartCommand}
     * callback to send this service its cancellation command.
     * 
     * @param intent Intent from which this service is being started. The
     *               intent action to be performed is read from this Intent.
     * 
     * @return Returns the default service start command code from
     * {@link #onStartCommand #onStartCommand}
     */
    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        if(intent != null) {
            final String action = intent.getAction();

            // onStartCommand runs on the main thread before the intent is queued, so a CANCEL
            // takes effect at once instead of waiting behind the job that is running.
            if("com.zalnodor.ulinnuha.Audio63028.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if(store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if(expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which also cancels any pending or
                // running store and expander.
                stopSelf();
            }
        }

        // The superclass call queues every intent, CANCEL included, for onHandleIntent. Leaving it
        // out would stop all work from being delivered.
        return super.onStartCommand(intent,
                                    flags,
                                    startId);
    }
}
