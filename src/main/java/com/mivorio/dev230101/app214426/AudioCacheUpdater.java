package com.mivorio.dev230101.app214426;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that records a finished download in the audio cache map. It reports the result as
 * a local broadcast: SAVED, CANCELLED or ERROR.
 */
public class AudioCacheUpdater extends IntentService
{
	private static String notificationChannelId = "audio_cache";
	private static int notificationId = R.id.audio_cache_save_notification;

	private CancellableTask cacheTask;
	private boolean foregroundStarted;
	private LocalBroadcastManager localBroadcastManager;

	public AudioCacheUpdater()
	{
		super("AudioCacheUpdater");
	}

	/** broadcast a cancelled cache save*/
	private void broadcastCancelled(final Intent intent)
	{
		// The request's extras are copied onto the broadcast so receivers can tell which request
		// it answers.
		final Intent localIntent = new Intent();
		localIntent.setAction("com.mivorio.dev230101.app214426.AudioCacheUpdater.broadcast.CANCELLED");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (intent != null)
			localIntent.putExtras(intent.getExtras());

		localBroadcastManager.sendBroadcast(localIntent);
	}

	/** broadcast an error while saving audio cache*/
	private void broadcastError(final Intent intent)
	{
		final Intent localIntent = new Intent();
		localIntent.setAction("com.mivorio.dev230101.app214426.AudioCacheUpdater.broadcast.ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (intent != null)
			localIntent.putExtras(intent);	// copies no extras when the request has none

		localBroadcastManager.sendBroadcast(localIntent);
	}

	/** create notification channel if needed, and store objects */
	@Override
	public void onCreate()
	{
		super.onCreate();

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from Android O. The channel must exist before
		// onStartCommand posts the foreground notification on it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			final NotificationChannel channel = new NotificationChannel(notificationChannelId, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);

			notificationManager.createNotificationChannel(channel);
		}
	}

	/** clean up before destroying */
	@Override
	public void onDestroy()
	{
		// Cancelling here lets a load or save that is still running stop when the service is torn
		// down.
		if (cacheTask != null)
		{
			cacheTask.cancel();
			cacheTask = null;
		}

		if (foregroundStarted)
		{
			stopForeground(true);
			foregroundStarted = false;
		}

		super.onDestroy();
	}

	/**
	 * Handles commands sent to the cache updater; this method runs on a background thread
	 *
	 * @param intent The Intent for the request
	 */
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		// Missing extras and save failures are gathered into this flag and reported once at the
		// end. Load failures broadcast ERROR straight away instead.
		boolean errorOccurred = false;

		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev230101.app214426.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action))	// download completed
			{
				final String cacheFilename = intent.getStringExtra("com.mivorio.dev230101.app214426.extra.AUDIO_CACHE_FILENAME");
				// Filename, key and path must each be non-null and non-empty. Any missing one
				// sends a single ERROR and changes nothing.
				if (cacheFilename == null || cacheFilename.length() <= 0)
					errorOccurred = true;
				else
				{
					final String key = intent.getStringExtra("com.mivorio.dev230101.app214426.extra.KEY");
					if (key == null || key.length() <= 0)
						errorOccurred = true;
					else
					{
						final String path = intent.getStringExtra("com.mivorio.dev230101.app214426.extra.PATH");
						if (path == null || path.length() <= 0)
							errorOccurred = true;
						else
						{
							final AudioCacheMap audioCacheMap = new AudioCacheMap();

							// load the current cache map; a missing file leaves it empty
							boolean loaded = false;
							// The task is kept in a field so a CANCEL arriving through
							// onStartCommand on the main thread can cancel this load mid-way. This
							// thread keeps its own reference, as onDestroy clears the field.
							final CancellableTask loadTask = this.cacheTask = new DownloadCallback();
							try
							{
								audioCacheMap.loadFrom(this, cacheFilename, loadTask);
								if (loadTask.isCancelled())
									broadcastCancelled(intent);
								else
									loaded = true;
								this.cacheTask = null;
							}
							catch (FileNotFoundException e)
							{
								// No ERROR is sent here, so the first save creates the cache file
								// from an empty map.
								loaded = true;
							}
							catch (IOException e)
							{
								e.printStackTrace();
								broadcastError(intent);
								this.cacheTask = null;
							}

							// A cancelled or failed load leaves the cache file untouched.
							if (loaded)
							{
								// point the item at its downloaded file
								audioCacheMap.setPath(key, path);

								// mark the item as downloaded
								audioCacheMap.setAvailable(key, true);
								audioCacheMap.setDownloadStatus(key, CacheItem.DownloadStatus.DOWNLOADED);

								if (cacheFilename != null && cacheFilename.length() > 0)
								{
									// after pointing the map at the downloaded file, save the audio cache
									final CancellableTask saveTask = this.cacheTask = new DownloadCallback();
									try
									{
										audioCacheMap.saveTo(this, cacheFilename, saveTask);
										// A save cancelled mid-way is reported as CANCELLED, never
										// as SAVED.
										if (saveTask.isCancelled())
											broadcastCancelled(intent);
										else	// cancellation didn't occur during save
										{
											this.cacheTask = null;

											// success; put a new broadcast into the queue
											final Intent localIntent = new Intent();
											localIntent.setAction("com.mivorio.dev230101.app214426.AudioCacheUpdater.broadcast.SAVED");
											localIntent.addCategory(Intent.CATEGORY_DEFAULT);
											if (intent != null)
												localIntent.putExtras(intent.getExtras());

											localBroadcastManager.sendBroadcast(localIntent);
										}
									}
									catch (IOException e)
									{
										e.printStackTrace();
										errorOccurred = true;
									}
								}
								else
									errorOccurred = true;
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev230101.app214426.AudioCacheUpdater.action.CANCEL".equals(action))
			{
				// cancellation is handled in onStartCommand
			}
		}

		if (errorOccurred)
			broadcastError(intent);

		// The Saving notification is removed after each request, whatever the outcome.
		if (foregroundStarted)
		{
			stopForeground(true);
			foregroundStarted = false;
		}
	}

	/** start service with passthrough of intent and with 'Saving' notification */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (intent != null)
		{
			// Every non-null intent, CANCEL included, puts the service in the foreground with the
			// Saving notification first.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				final Notification notification = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
						.setContentTitle(getString(R.string.audio_notification_saving))
						.setContentText("")
						.setCategory(NotificationCompat.CATEGORY_SERVICE)
						.setSmallIcon(R.drawable.ic_save_white_24dp)
						.setShowWhen(false)
						.build();

				foregroundStarted = true;
				startForeground(notificationId, notification);
			}

			final String action = intent.getAction();
			// CANCEL is handled here, not in onHandleIntent, because queued intents wait until the
			// running one finishes. This method runs at once, on the main thread.
			if (action != null && action.equals("com.mivorio.dev230101.app214426.AudioCacheUpdater.action.CANCEL"))
			{
				if (this.cacheTask != null)
					this.cacheTask.cancel();

				stopForeground(true);
				foregroundStarted = false;

				stopSelf();
			}
		}

		// The base call queues the intent for onHandleIntent, so CANCEL reaches it as well, where
		// it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
