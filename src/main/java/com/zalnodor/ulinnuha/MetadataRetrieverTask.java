/*
 * AsyncTask that reads tag metadata from an asset file descriptor off the UI thread and hands a
 * TrackMetadata to a listener. doInBackground passes the descriptors to retrieveMetadata, which
 * opens a MediaMetadataRetriever on the descriptor's byte range and builds the result.
 * onPostExecute then delivers it on the UI thread unless the task was cancelled. Failures yield
 * TrackMetadata.empty() instead of an exception.
 */
package com.zalnodor.ulinnuha;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataRetrieverTask extends AsyncTask implements AsyncLoader
{
    private TrackMetadataListener listener;

    public MetadataRetrieverTask(TrackMetadataListener aCallback)
    {
        this.listener = aCallback;
    }

    private static TrackMetadata retrieveMetadata(AssetFileDescriptor... descriptors)
    {
        // Only the first descriptor is read; if it is null, the empty metadata is returned at
        // once.
        if (descriptors[0] != null)
        {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try
            {
                AssetFileDescriptor fileDescriptor = descriptors[0];
                // The start offset and length limit the read to this asset's slice of the
                // underlying file.
                mediaMetadataRetriever.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                String artistString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                // Without an artist tag the album artist is used instead; the result can still be
                // null.
                if (artistString == null)
                {
                    artistString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }
                return new TrackMetadataBuilder()
                    .setTitle(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artistString)
                    .setAlbum(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
            }
			catch (RuntimeException e)
            {
				// A runtime failure, such as an unreadable source, is printed, and the method
				// falls through to the empty result.
				e.printStackTrace();
            }
            finally
            {
                // Runs on success and failure alike, releasing the retriever.
                // Since API 29 release() declares IOException.
                try { mediaMetadataRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        return TrackMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] descriptors)
    {
        return retrieveMetadata((AssetFileDescriptor[]) descriptors);
    }

    @Override
    protected final void onCancelled()
    {
        // Once cancelled, the listener is dropped so the result cannot reach it.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object data)
    {
        TrackMetadata metadata = (TrackMetadata) data;
        if (!isCancelled() && this.listener != null) this.listener.onTrackMetadata(metadata);
    }
}
