/*
 * Turns stream metadata for one audio item into display text on Audio63028. It dismisses the
 * loading UI and builds a title and a multi-line status block. It clears album, artist and year,
 * takes the description from the item, refreshes the display and opens the info dialog.
 */
package com.zalnodor.ulinnuha;

final class MetadataUpdateListener implements StreamMetadataListener
{
	final Audio63028 audio;
    final AudioItem item;

	MetadataUpdateListener(Audio63028 anAudio, AudioItem anItem)
	{
		this.audio = anAudio;
        this.item = anItem;
	}

    @Override
    public final void onMetadataReceived(StreamMetadata metadata)
    {
        this.audio.removeDialog(3);
        this.audio.dismissLoading();
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");

            // With a stream title the text is the item title, a blank line, then the stream title;
            // for example, "Radio" and "Song" give Radio, an empty line, then Song.
            if (metadata.getStreamTitle().length() > 0) this.audio.metadataTitle = this.item.getTitle() + lineSeparator + lineSeparator + metadata.getStreamTitle();
            else this.audio.metadataTitle = this.item.getTitle();

            // Five lines: online when the server status is non-zero and offline otherwise, then
            // current and unique listeners, peak, maximum and bitrate, each from a string
            // resource.
            this.audio.metadataDetails =
                (metadata.getServerStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)) +
                lineSeparator +
                    this.audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) +
                lineSeparator +
                    this.audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) +
                lineSeparator +
                    this.audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) +
                lineSeparator +
                    this.audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        else
        {
            // Null or empty metadata leaves only the item title and no details.
            this.audio.metadataTitle = this.item.getTitle();
            this.audio.metadataDetails = "";
        }
        this.audio.metadataAlbum = "";
        this.audio.metadataArtist = "";
        this.audio.metadataYear = "";
        this.audio.metadataDescription = this.item.getDescription();

        this.audio.updateMetadataDisplay();

        this.audio.metadataLoaded = true;
        this.audio.prepareInfoDialog();
        this.audio.showDialog(2);
    }
}
