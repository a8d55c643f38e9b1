package com.zalnodor.ulinnuha;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver replies, matched on savingFileName. Every outcome, including cancel and
 * error, clears the save state and then loads the file playAudio left waiting. A switch therefore
 * goes ahead even when the save did not succeed.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.zalnodor.ulinnuha.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String cacheFileName = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FILENAME");
            if (cacheFileName == null || !cacheFileName.equals(service.savingFileName)) {
                return;
            }

            service.broadcastSaved(cacheFileName);
            // The save state is cleared before the waiting load, so saveCache accepts the same
            // file name again afterwards.
            service.saving = false;
            service.savingFileName = "";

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
