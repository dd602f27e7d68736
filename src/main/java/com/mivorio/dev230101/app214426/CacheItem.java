package com.mivorio.dev230101.app214426;

/** One entry of the audio cache map: where the audio is and whether it can be played. */
public class CacheItem
{
	/** download state of an item */
	public enum DownloadStatus
	{
		NOT_DOWNLOADED,
		DOWNLOADED
	}

	public String path = "";
	public boolean available;
	public DownloadStatus downloadStatus = DownloadStatus.NOT_DOWNLOADED;
}
