package com.zalnodor.ulinnuha;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates cache status from FileDownloader broadcasts and passes them on as AudioCache broadcasts.
 * Empty URIs and URIs not in the cache are ignored. cache is used without a null check because it
 * is set in onCreate before registration, and onDestroy unregisters this receiver before nulling
 * it.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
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
        // This starts a new if rather than an else-if. An action matches one string at most, so a
        // DOWNLOADING intent never enters the branches below.
        if ("com.zalnodor.ulinnuha.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) {
                return;
            }

            String toPath = intent.getStringExtra("com.zalnodor.ulinnuha.extra.TO_PATH");
            // Marking the entry cached is what lets requestDownload skip a new download later.
            service.cache.setCached(fromUri, true);
            service.cache.setStatus(fromUri, DownloadStatus.DOWNLOADED);

            boolean autoplay = intent.getBooleanExtra("com.zalnodor.ulinnuha.extra.AUTOPLAY", false);

            service.broadcastDownloaded(fromUri, toPath, autoplay);

        } else if ("com.zalnodor.ulinnuha.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) {
                return;
            }

            // A cancel only updates the status; no AudioCache broadcast is sent.
            service.cache.setStatus(fromUri, DownloadStatus.CANCELLED);

        } else if ("com.zalnodor.ulinnuha.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.zalnodor.ulinnuha.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) {
                return;
            }

            service.cache.setStatus(fromUri, DownloadStatus.ERROR);

            String errorMessage = intent.getStringExtra("com.zalnodor.ulinnuha.extra.ERROR_MESSAGE");
            // Without a message the generic error goes out; otherwise broadcastFileError carries
            // the message.
            if (errorMessage == null || errorMessage.length() <= 0) {
                service.broadcastError();
            } else {
                service.broadcastFileError(errorMessage);
            }

        }
    }

}
