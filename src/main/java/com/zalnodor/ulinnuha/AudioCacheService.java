/*
 * Runs an Android service that owns an audio cache map and hands each piece of work to a helper
 * service: saving the map to a file, loading it from one, and downloading audio. Commands arrive
 * as intents in onStartCommand or as direct calls from bound clients. Each helper reports back by
 * broadcast to one of three nested receivers registered in onCreate. The receivers update the
 * shared fields (cache, the saving and loading names, currentFileName, pendingFileName) and
 * re-broadcast results under AudioCache actions. Switching cache files is ordered: the current
 * file is saved first, and the pending one is loaded only after that save reports back.
 */
package com.zalnodor.ulinnuha;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioCacheApi by forwarding each call to the cache field, returning a neutral default
 * when cache is null, which it is after onDestroy.
 */
public class AudioCacheService
        extends Service
        implements AudioCacheApi {

    /**
     * Name of the cache file whose contents are in cache. It stays empty until a LOADED broadcast
     * for the file being loaded arrives, and onDestroy saves back to it.
     */
    String currentFileName = "";
    /**
     * File that playAudio wants next while the current one is being saved; the saver receiver
     * loads it once that save ends, whatever the outcome.
     */
    String pendingFileName = "";

    /**
     * Backing store for all AudioCacheApi calls; it is replaced by the map parceled in a LOADED
     * broadcast and set to null in onDestroy.
     */
    AudioCacheApi cache;
    AudioCacheListener listener;

    /**
     * True from saveCache until the saver reports SAVED, CANCELLED or ERROR for savingFileName;
     * the loading flag pairs with loadingFileName in the same way.
     */
    boolean saving;
    boolean loading;

    /**
     * Names of the save and the load in flight, empty when idle. The receivers drop any broadcast
     * whose FILENAME differs, so only the latest request of each kind is acted on.
     */
    String savingFileName;
    String loadingFileName;

    /**
     * Registered in onCreate and unregistered in onDestroy; null while not registered.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    public AudioCacheService() {
        cache = new AudioCacheMap();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again after all
        // clients have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // The constructor has already made a map, so this only replaces a null or the shared
        // EMPTY_CACHE instance.
        if (cache == null || cache == AudioCacheMap.EMPTY_CACHE) {
            cache = new AudioCacheMap();
        }
        // Cache changes are reported through ServiceCacheCallback; the loader receiver installs
        // its own callback when it swaps in a loaded map.
        cache.setListener(new ServiceCacheCallback(this));

        // Each receiver is created and registered only while its field is null, so a repeated
        // onCreate does not register it twice; onDestroy clears the fields again.
        if (downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.zalnodor.ulinnuha.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.zalnodor.ulinnuha.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.zalnodor.ulinnuha.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.zalnodor.ulinnuha.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory("android.intent.category.DEFAULT");
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, downloaderFilter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.zalnodor.ulinnuha.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.zalnodor.ulinnuha.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.zalnodor.ulinnuha.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory("android.intent.category.DEFAULT");
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverFilter);
                // Nothing can be in flight when the receiver is first registered, so the save
                // state starts idle; the load state below is reset the same way.
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.zalnodor.ulinnuha.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.zalnodor.ulinnuha.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.zalnodor.ulinnuha.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory("android.intent.category.DEFAULT");
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                loading = false;
                loadingFileName = "";
            }
        }

    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On API 33 and later, RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from
        // reaching these receivers; older versions only offer the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before cache is cleared below, because their handlers read
        // service.cache without a null check.
        if (downloaderReceiver != null) {
            this.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            this.unregisterReceiver(saverReceiver);
            saverReceiver = null;

            // Clearing savingFileName lets the saveCache call below go ahead even when the same
            // file was mid-save. With the saver receiver gone, the result of that final save is
            // not handled by this service.
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            this.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;

            loading = false;
            loadingFileName = "";
        }

        // Writes the loaded cache back to its file. An empty currentFileName, meaning nothing was
        // ever loaded, makes saveCache return without saving.
        saveCache(currentFileName);

        if (cache != null) {
            // The map is detached from its callback before the reference is dropped, so it no
            // longer reports to this service.
            cache.setListener(null);
        }
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START and SET_ITEM are accepted but do nothing, and unrecognised actions are ignored as
        // well.
        String action = intent.getAction();
        if (!action.equals("com.zalnodor.ulinnuha.AudioCache.action.START")) {
            if (action.equals("com.zalnodor.ulinnuha.AudioCache.action.SAVE_CACHE")) {
                String cacheFileName = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FILENAME");
                // A missing or empty FILENAME extra falls back to the default cache file name;
                // LOAD_CACHE below does the same.
                if (cacheFileName == null || cacheFileName.length() == 0) {
                    cacheFileName = "com.zalnodor.ulinnuha_cache.dat";
                }
                saveCache(cacheFileName);
            } else if (action.equals("com.zalnodor.ulinnuha.AudioCache.action.LOAD_CACHE")) {
                String cacheFileName = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FILENAME");
                if (cacheFileName == null || cacheFileName.length() == 0) {
                    cacheFileName = "com.zalnodor.ulinnuha_cache.dat";
                }
                loadCache(cacheFileName);
            } else if (action.equals("com.zalnodor.ulinnuha.AudioCache.action.SET_ITEM")) {
                // nothing to do for this action
            } else if (action.equals("com.zalnodor.ulinnuha.AudioCache.action.DOWNLOAD")) {
                String fromUri = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FROM_URI");
                // Both flags default to false when the extra is absent.
                boolean overwrite = intent.getBooleanExtra("com.zalnodor.ulinnuha.extra.OVERWRITE", false);
                boolean autoplay = intent.getBooleanExtra("com.zalnodor.ulinnuha.extra.AUTOPLAY", false);
                requestDownload(fromUri, overwrite, autoplay);
            } else if (action.equals("com.zalnodor.ulinnuha.AudioCache.action.DELETE")) {
                String fileUrl = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FROM_URI");
                deleteCachedFile(fileUrl);
            }

        }
        // With START_NOT_STICKY, the system does not restart the service for this command if the
        // process is killed.
        return START_NOT_STICKY;
    }

    private void saveCache(String cacheFileName) {
        // Skips an empty name, a destroyed cache, or a save of the same file that is already in
        // flight. A save of another file still starts and takes over savingFileName. For example,
        // saving a.dat and then b.dat leaves savingFileName as b.dat, so the receiver ignores the
        // SAVED broadcast for a.dat.
        if (cacheFileName == null || cacheFileName.length() <= 0 || cache == null || cacheFileName.equals(savingFileName)) {
            return;
        }
        Intent intent = new Intent(this, AudioCacheSaver.class);
        // The whole map travels in the intent, cast to AudioCacheMap, so cache must be of that
        // type; every assignment to cache in this class stores one.
        intent.putExtra("com.zalnodor.ulinnuha.extra.AUDIO_CACHE", (AudioCacheMap)cache);
        intent.putExtra("com.zalnodor.ulinnuha.extra.FILENAME", cacheFileName);

        saving = true;
        // The saver replies with a broadcast carrying this same FILENAME, which the saver receiver
        // compares with savingFileName.
        savingFileName = cacheFileName;
        this.startService(intent);
    }

    final private Handler handler = new Handler();

    final void loadCache(String cacheFileName) {
        // Same guards as saveCache, but checked against loadingFileName; a load of a different
        // file replaces the one in flight.
        if (cacheFileName == null || cacheFileName.length() <= 0 || cache == null || cacheFileName.equals(loadingFileName)) {
            return;
        }
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.zalnodor.ulinnuha.extra.FILENAME", cacheFileName);
        loading = true;
        loadingFileName = cacheFileName;
        this.startService(intent);
        // Starting a load of the pending file consumes it, so the saver receiver will not start
        // that load a second time.
        if (cacheFileName.equals(pendingFileName)) {
            pendingFileName = "";
        }
    }

    public final void playAudio(String cacheFileName) {
        if (cacheFileName == null || cacheFileName.length() <= 0) {
            return;
        }
        // With nothing loaded yet there is nothing to save, so the requested file is loaded
        // straight away.
        if (currentFileName == null || currentFileName.length() == 0) {
            loadCache(cacheFileName);
        } else if (!cacheFileName.equals(currentFileName)) {
            // the current cache is saved first; the pending one is loaded once saving ends
            pendingFileName = cacheFileName;
            // Example: with a.dat current, playAudio("b.dat") sets pendingFileName to b.dat and
            // saves a.dat. On the SAVED broadcast for a.dat, the saver receiver calls
            // loadCache("b.dat"), and the LOADED broadcast then makes b.dat current.
            saveCache(currentFileName);
        } else {
            // Asking for the file that is already loaded cancels any switch still waiting for a
            // save to finish.
            pendingFileName = "";
        }
    }

    /**
     * Returns false only for a null cache, an empty URI or, when a download is needed, no network.
     * True means either a download was started or an ALREADY_IN_CACHE broadcast was sent.
     */
    public final boolean requestDownload(String fromUri, boolean overwrite, boolean autoplay) {
        if (cache == null || fromUri == null || fromUri.length() <= 0) {
            return false;
        }

        // A download is needed when overwriting, or when the cache holds no file for this URI.
        if (overwrite || !cache.hasCachedFile(fromUri)) {
            if (!NetworkChecker.isNetworkAvailable()) {
                return false;
            }
            // Status becomes QUEUED now; the downloader's DOWNLOADING and DOWNLOADED broadcasts
            // move it on through the downloader receiver.
            cache.setStatus(fromUri, DownloadStatus.QUEUED);

            // The cache directory is created if missing. The item's path is then pointed at its
            // temp path, which is passed to the downloader as TO_PATH.
            File dir = new File(cache.getCacheDirectory());
            dir.mkdirs();
            String tmpPath = cache.getTempPath(fromUri);

            cache.setFilePath(fromUri, tmpPath);

            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.zalnodor.ulinnuha.extra.FROM_URI", fromUri);
            intent.putExtra("com.zalnodor.ulinnuha.extra.TO_PATH", cache.getFilePath(fromUri));
            intent.putExtra("com.zalnodor.ulinnuha.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.zalnodor.ulinnuha.extra.AUTOPLAY", autoplay);
            intent.putExtra("com.zalnodor.ulinnuha.extra.OVERWRITE", false);

            ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
            unacceptableMimeTypes.add("text/html");
            intent.putStringArrayListExtra("com.zalnodor.ulinnuha.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

            startService(intent);
        } else {
            String filePath = cache.getFilePath(fromUri);
            // The cache says the file is there, but the path must also exist on disk before the
            // item is reported READY.
            if (new File(filePath).exists()) {
                cache.setStatus(fromUri, DownloadStatus.READY);

                Intent intent = new Intent();
                intent.setAction("com.zalnodor.ulinnuha.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.zalnodor.ulinnuha.extra.FROM_URI", fromUri);
                intent.putExtra("com.zalnodor.ulinnuha.extra.TO_PATH", filePath);
                intent.putExtra("com.zalnodor.ulinnuha.extra.AUTOPLAY", autoplay);
                this.sendBroadcast(intent);
            } else {
                // A cached entry with no file on disk is downloaded again. Passing overwrite as
                // true sends the call into the download branch, so this recursion happens at most
                // once.
                return requestDownload(fromUri, true, autoplay);
            }
        }

        return true;
    }

    /**
     * Returns true whenever the URL is cached, whether or not a file was found to delete. Returns
     * false for a null cache, an empty URL, no network or an uncached URL.
     */
    public final boolean deleteCachedFile(String fileUrl) {
        if (cache == null || fileUrl == null || fileUrl.length() <= 0) {
            return false;
        }
        if (!NetworkChecker.isNetworkAvailable()) {
            return false;
        }
        if (cache.hasCachedFile(fileUrl)) {
            String filePath = cache.getFilePath(fileUrl);
            // A cached entry with no path is left unchanged.
            if (filePath == null || filePath.length() <= 0) {
                return true;
            }
            File file = new File(filePath);
            if (file.exists()) {
                // Deletion runs in a FileDeleteTask; DeleteCallback receives the URL and path so
                // it can report the result.
                FileDeleteTask task = new FileDeleteTask(
                        new DeleteCallback(this, fileUrl, filePath)
                );
                task.execute(filePath);
            } else {
                // The file is already gone, so only the entry is reset: marked not cached, with
                // status READY.
                cache.setCached(fileUrl, false);
                cache.setStatus(fileUrl, DownloadStatus.READY);
            }
            return true;
        }
        return false;
    }

    public final void cancelDownload(String fromUri) {
        if (cache == null || fromUri == null || fromUri.length() <= 0) {
            return;
        }

        DownloadStatus status = cache.getStatus(fromUri);

        // Only a DOWNLOADING item gets a cancel request; QUEUED and every other status are left
        // alone.
        if (status != DownloadStatus.QUEUED && status == DownloadStatus.DOWNLOADING) {
            // The cancel goes to FileDownloader as an explicit CANCEL intent; the downloader
            // receiver then handles a CANCELLED broadcast by setting the status.
            Intent intent = new Intent("com.zalnodor.ulinnuha.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.zalnodor.ulinnuha.extra.FROM_URI", fromUri);
            this.startService(intent);
        }
    }



    @Override
    public final void setStatus(String fileUrl, DownloadStatus status) {
        // This forwarder and those below do nothing, or return a default ("", false, NONE or an
        // empty CacheItem), when cache is null.
        if (cache != null) {
            cache.setStatus(fileUrl, status);
        }
    }

    @Override
    public final void setFilePath(String fileUrl, String filePath) {
        if (cache != null) {
            cache.setFilePath(fileUrl, filePath);
        }
    }

    @Override
    public final void setCached(String fileUrl, boolean cached) {
        if (cache != null) {
            cache.setCached(fileUrl, cached);
        }
    }

    @Override
    public final boolean contains(String fileUrl) {
        if (cache != null) {
            return cache.contains(fileUrl);
        }
        return false;
    }

    @Override
    public final void setProgress(String fileUrl, int progress) {
        if (cache != null) {
            cache.setProgress(fileUrl, progress);
        }
    }

    @Override
    public final void setProgressAndStatus(String fileUrl, int progress, DownloadStatus status) {
        if (cache != null) {
            cache.setProgressAndStatus(fileUrl, progress, status);
        }
    }

    @Override
    public final String getFileName(String fileUrl) {
        if (cache != null) {
            return cache.getFileName(fileUrl);
        }
        return "";
    }

    @Override
    public final boolean hasCachedFile(String fileUrl) {
        if (cache != null) {
            return cache.hasCachedFile(fileUrl);
        }
        return false;
    }

    @Override
    public final String getTempPath(String fileUrl) {
        if (cache != null) {
            return cache.getTempPath(fileUrl);
        }
        return "";
    }

    @Override
    public final DownloadStatus getStatus(String fileUrl) {
        if (cache != null) {
            return cache.getStatus(fileUrl);
        }
        return DownloadStatus.NONE;
    }

    @Override
    public final CacheItem getItem(String fileUrl) {
        if (cache != null) {
            return cache.getItem(fileUrl);
        }
        return CacheItem.empty();
    }

    @Override
    public final String getFilePath(String fileUrl) {
        if (cache != null) {
            return cache.getFilePath(fileUrl);
        }
        return "";
    }

    @Override
    public final String getCacheDirectory() {
        if (cache != null) {
            return cache.getCacheDirectory();
        }
        return "";
    }

    @Override
    public final void setListener(AudioCacheListener listener) {
        // The listener is kept on the service only; the cache map keeps reporting to the callback
        // set in onCreate or by the loader receiver.
        this.listener = listener;
    }



    /**
     * Registered in onCreate for the downloader's DOWNLOADED, DOWNLOADING, CANCELLED and ERROR
     * broadcasts, and nulled in onDestroy.
     */
    private FileDownloaderReceiver downloaderReceiver;

    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {

        // Results are re-sent as implicit broadcasts in CATEGORY_DEFAULT; the helpers below are
        // built the same way and differ only in action and extras.
        Intent intent = new Intent();
        intent.setAction("com.zalnodor.ulinnuha.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.zalnodor.ulinnuha.extra.FROM_URI", fromUri);
        intent.putExtra("com.zalnodor.ulinnuha.extra.TO_PATH", toPath);
        intent.putExtra("com.zalnodor.ulinnuha.extra.AUTOPLAY", autoplay);

        this.sendBroadcast(intent);

    }

    final void broadcastDeleted(String fileUrl, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.zalnodor.ulinnuha.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.zalnodor.ulinnuha.extra.FROM_URI", fileUrl);
        intent.putExtra("com.zalnodor.ulinnuha.extra.TO_PATH", filePath);

        this.sendBroadcast(intent);
    }

    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.zalnodor.ulinnuha.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The ERROR action is shared by broadcastError, broadcastErrorMessage and
        // broadcastFileError; this variant carries an empty FILE extra.
        intent.putExtra("com.zalnodor.ulinnuha.extra.FILE", "");

        this.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String file, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.zalnodor.ulinnuha.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.zalnodor.ulinnuha.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.zalnodor.ulinnuha.extra.FILE", file);

        this.sendBroadcast(intent);
    }

    final void broadcastStatusChange(String fromUri, DownloadStatus status) {
        Intent intent = new Intent();
        intent.setAction("com.zalnodor.ulinnuha.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status travels as the enum constant's name, a String, rather than as the enum
        // itself.
        intent.putExtra("com.zalnodor.ulinnuha.extra.STATUS", status.name());
        intent.putExtra("com.zalnodor.ulinnuha.extra.FILE", fromUri);

        this.sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.zalnodor.ulinnuha.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.zalnodor.ulinnuha.extra.FROM_URI", fromUri);
        intent.putExtra("com.zalnodor.ulinnuha.extra.TO_PATH", toPath);

        this.sendBroadcast(intent);
    }


    final void broadcastSaved(String savedFileName) {
        Intent intent = new Intent();
        intent.setAction("com.zalnodor.ulinnuha.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalnodor.ulinnuha.extra.FILENAME", savedFileName);
        this.sendBroadcast(intent);
    }

    final void broadcastLoaded(String loadedFileName) {
        Intent intent = new Intent();
        intent.setAction("com.zalnodor.ulinnuha.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalnodor.ulinnuha.extra.FILENAME", loadedFileName);
        this.sendBroadcast(intent);
    }

    final void broadcastCancelled(String cancelledFileName) {
        Intent intent = new Intent();
        intent.setAction("com.zalnodor.ulinnuha.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalnodor.ulinnuha.extra.FILENAME", cancelledFileName);
        this.sendBroadcast(intent);
    }

    final void broadcastFileError(String errorFile) {
        Intent intent = new Intent();
        intent.setAction("com.zalnodor.ulinnuha.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalnodor.ulinnuha.extra.FILE", errorFile);
        this.sendBroadcast(intent);
    }

    /**
     * Handles the loader's results for the load named by loadingFileName; each handled branch ends
     * by clearing the loading state.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zalnodor.ulinnuha.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FILENAME");
                // A broadcast for any other file, such as a load superseded by a later loadCache,
                // is dropped.
                if (cacheFileName == null || !cacheFileName.equals(service.loadingFileName)) {
                    return;
                }

                service.currentFileName = cacheFileName;
                // The loaded map replaces the service's cache outright. The LOADED broadcast must
                // carry the AUDIO_CACHE extra, because setListener is called on it next.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.zalnodor.ulinnuha.extra.AUDIO_CACHE");
                // Clears a pending switch that this load has already satisfied.
                if (service.currentFileName.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                // The new map reports to a LoadCallback built on this receiver, not to the
                // ServiceCacheCallback set in onCreate.
                service.cache.setListener(
                        new LoadCallback(this)
                );

                service.broadcastLoaded(cacheFileName);
                service.loading = false;
                service.loadingFileName = "";
            } else if ("com.zalnodor.ulinnuha.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FILENAME");
                if (cacheFileName == null || !cacheFileName.equals(service.loadingFileName)) {
                    return;
                }

                service.broadcastCancelled(cacheFileName);
                service.loading = false;
                service.loadingFileName = "";
            } else if ("com.zalnodor.ulinnuha.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FILENAME");
                if (cacheFileName == null || !cacheFileName.equals(service.loadingFileName)) {
                    return;
                }

                // The error broadcast does not name the file that failed to load.
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }

    }

    /**
     * Handles the saver's results. SAVED, CANCELLED and ERROR all end the save and then start the
     * load queued by playAudio, so a switch of cache files goes ahead even when the save fails.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zalnodor.ulinnuha.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FILENAME");
                // Only the save named by savingFileName is handled; results for an earlier,
                // replaced save are ignored.
                if (cacheFileName == null || !cacheFileName.equals(service.savingFileName)) {
                    return;
                }

                service.broadcastSaved(cacheFileName);
                service.saving = false;
                service.savingFileName = "";

                // loadCache clears pendingFileName itself when it starts that load; the assignment
                // after it also covers the case where loadCache returns early.
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            } else if ("com.zalnodor.ulinnuha.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FILENAME");
                if (cacheFileName == null || !cacheFileName.equals(service.savingFileName)) {
                    return;
                }

                service.broadcastCancelled(cacheFileName);
                service.saving = false;
                service.savingFileName = "";

                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            } else if ("com.zalnodor.ulinnuha.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FILENAME");
                if (cacheFileName == null || !cacheFileName.equals(service.savingFileName)) {
                    return;
                }

                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";

                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }

    }

    /**
     * Tracks FileDownloader progress in the cache and relays it. Broadcasts for URIs the cache
     * does not contain are ignored.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zalnodor.ulinnuha.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) {
                    return;
                }

                String toPath = intent.getStringExtra("com.zalnodor.ulinnuha.extra.TO_PATH");
                service.cache.setStatus(fromUri, DownloadStatus.DOWNLOADING);
                service.broadcastDownloading(fromUri, toPath);

            }
            if ("com.zalnodor.ulinnuha.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) {
                    return;
                }

                String toPath = intent.getStringExtra("com.zalnodor.ulinnuha.extra.TO_PATH");
                // The item is marked cached and DOWNLOADED; autoplay is read from the downloader's
                // broadcast and defaults to false.
                service.cache.setCached(fromUri, true);
                service.cache.setStatus(fromUri, DownloadStatus.DOWNLOADED);

                boolean autoplay = intent.getBooleanExtra("com.zalnodor.ulinnuha.extra.AUTOPLAY", false);

                service.broadcastDownloaded(fromUri, toPath, autoplay);

            } else if ("com.zalnodor.ulinnuha.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) {
                    return;
                }

                // A cancelled download only changes the status; no AudioCache broadcast is sent.
                service.cache.setStatus(fromUri, DownloadStatus.CANCELLED);

            } else if ("com.zalnodor.ulinnuha.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) {
                    return;
                }

                service.cache.setStatus(fromUri, DownloadStatus.ERROR);

                String errorMessage = intent.getStringExtra("com.zalnodor.ulinnuha.extra.ERROR_MESSAGE");
                // Without a message the plain error broadcast is sent. A message goes through
                // broadcastFileError, which places it in the FILE extra.
                if (errorMessage == null || errorMessage.length() <= 0) {
                    service.broadcastError();
                } else {
                    service.broadcastFileError(errorMessage);
                }

            }
        }

    }

}
