package com.zalnodor.ulinnuha;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader replies. A reply counts only if its FILENAME equals loadingFileName, so
 * stale or repeated replies are dropped. Each accepted reply ends the load.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.zalnodor.ulinnuha.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String cacheFileName = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FILENAME");
            if (cacheFileName == null || !cacheFileName.equals(service.loadingFileName)) {
                return;
            }

            service.currentFileName = cacheFileName;
            // The loaded map replaces the whole cache, so the listener is set again on the new map
            // below.
            service.cache = (AudioCacheMap)intent.getParcelableExtra("com.zalnodor.ulinnuha.extra.AUDIO_CACHE");
            if (service.currentFileName.equals(service.pendingFileName)) {
                service.pendingFileName = "";
            }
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

            service.broadcastError();
            service.loading = false;
            service.loadingFileName = "";
        }
    }

}
