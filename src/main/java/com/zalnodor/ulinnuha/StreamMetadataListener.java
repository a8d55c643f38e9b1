/*
 * A single-method callback, called from StreamMetadataTask on the main thread.
 */
package com.zalnodor.ulinnuha;

/**
 * Receives a stream server's figures, or StreamMetadata.empty() when they could not be read.
 */
interface StreamMetadataListener
{
	void onMetadataReceived(StreamMetadata metadata);
}
