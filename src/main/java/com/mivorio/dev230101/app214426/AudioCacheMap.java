package com.mivorio.dev230101.app214426;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Audio cache items by key. The map is kept in a file of the app's private files, one line an item:
 * key, path, availability and download status, separated by tabs.
 */
public class AudioCacheMap
{
	private final Map<String, CacheItem> items = new LinkedHashMap<>();

	/** @return the item under key, created when the key is new */
	private CacheItem item(final String key)
	{
		CacheItem item = items.get(key);
		if (item == null)
		{
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	/**
	 * Adds the items of the file to the map, stopping once the task is cancelled.
	 *
	 * @throws java.io.FileNotFoundException when there is no such file
	 * @throws IOException when the file can't be read
	 */
	public void loadFrom(final Context context, final String filename, final CancellableTask task) throws IOException
	{
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = reader.readLine()) != null && !task.isCancelled())
			{
				final String[] fields = line.split("\t", -1);
				if (fields.length != 4)
					throw new IOException("Bad audio cache line: " + line);

				final CacheItem item = item(fields[0]);
				item.path = fields[1];
				item.available = Boolean.parseBoolean(fields[2]);
				try
				{
					item.downloadStatus = CacheItem.DownloadStatus.valueOf(fields[3]);
				}
				catch (IllegalArgumentException e)
				{
					throw new IOException("Bad download status: " + fields[3], e);
				}
			}
		}
	}

	/** Writes the map to the file, unless the task is cancelled first: the file is then left as it was. */
	public void saveTo(final Context context, final String filename, final CancellableTask task) throws IOException
	{
		final StringBuilder text = new StringBuilder();
		for (final Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			final CacheItem item = entry.getValue();
			text.append(entry.getKey()).append('\t').append(item.path).append('\t').append(item.available).append('\t').append(item.downloadStatus).append('\n');
			if (task.isCancelled())
				return;
		}

		try (OutputStream output = context.openFileOutput(filename, Context.MODE_PRIVATE))
		{
			output.write(text.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	public void setPath(final String key, final String path)
	{
		item(key).path = path;
	}

	public void setAvailable(final String key, final boolean available)
	{
		item(key).available = available;
	}

	public void setDownloadStatus(final String key, final CacheItem.DownloadStatus status)
	{
		item(key).downloadStatus = status;
	}
}
