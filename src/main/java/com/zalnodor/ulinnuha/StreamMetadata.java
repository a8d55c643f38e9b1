/*
 * An immutable reading of one status page: six integers in a fixed order and a trailing title.
 * Instances come only from parse or the shared empty instance.
 */
package com.zalnodor.ulinnuha;

/**
 * A stream server's figures as its status page gives them:
 * currentlisteners,serverstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle.
 */
final class StreamMetadata
{
	/**
	 * All figures are zero and the title is empty. StreamMetadataTask hands this out instead of
	 * null when a page can't be read.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(new int[6], "");

	private final int[] figures;
	private final String streamTitle;

	private StreamMetadata(int[] aFigures, String aStreamTitle)
	{
		this.figures = aFigures;
		this.streamTitle = aStreamTitle;
	}

	static StreamMetadata empty()
	{
		return EMPTY;
	}

	/**
	 * Parses a status page; its tags are dropped and the title keeps any commas. Throws
	 * NumberFormatException or IllegalArgumentException for a page of another form.
	 */
	static StreamMetadata parse(String page)
	{
		// Example: "<body>3,1,5,32,2,128,Artist, Song</body>" loses its tags and splits into seven
		// parts. The limit of seven leaves the last part as "Artist, Song", untrimmed.
		String[] parts = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (parts.length < 7) throw new IllegalArgumentException("Not a status page: " + page);
		int[] figures = new int[6];
		for (int i = 0; i < 6; i++) figures[i] = Integer.parseInt(parts[i].trim());
		return new StreamMetadata(figures, parts[6]);
	}

	final int getCurrentListeners()
	{
		return this.figures[0];
	}

	final int getServerStatus()
	{
		return this.figures[1];
	}

	final int getPeakListeners()
	{
		return this.figures[2];
	}

	final int getMaxListeners()
	{
		return this.figures[3];
	}

	final int getUniqueListeners()
	{
		return this.figures[4];
	}

	final int getBitrate()
	{
		return this.figures[5];
	}

	final String getStreamTitle()
	{
		return this.streamTitle;
	}
}
