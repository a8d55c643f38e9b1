/*
 * A one-method callback whose single argument carries all six tags at once.
 */
package com.zalnodor.ulinnuha;

/**
 * Receives the tags read from a track.
 */
interface TrackMetadataListener
{
	void onTrackMetadata(TrackMetadata metadata);
}
