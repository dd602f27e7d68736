/*
 * Drives the audio cache updater service under Robolectric and checks what it broadcasts and what
 * it writes to the cache file. listen() builds the service and collects every SAVED, ERROR and
 * CANCELLED local broadcast in arrival order. Tests that pause the service looper step each
 * request through run(). The cancel tests leave that looper running and make the cache file a
 * named pipe, so the load or save blocks at a known point while cancel() is sent.
 */
package com.mivorio.dev230101.app214426;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheUpdaterTest
{
	private static final String PACKAGE = "com.mivorio.dev230101.app214426.";
	private static final String FILENAME = "audio_cache.map";

	private final Context context = RuntimeEnvironment.getApplication();
	private final File file = context.getFileStreamPath(FILENAME);
	private final List<Intent> broadcasts = new ArrayList<>();
	private ServiceController<AudioCacheUpdater> controller;
	private ShadowLooper requests;

	@Before
	public void listen()
	{
		final IntentFilter filter = new IntentFilter();
		for (final String result : new String[] { "SAVED", "ERROR", "CANCELLED" })
			filter.addAction(PACKAGE + "AudioCacheUpdater.broadcast." + result);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(final Context context, final Intent intent)
			{
				broadcasts.add(intent);
			}
		}, filter);
		controller = Robolectric.buildService(AudioCacheUpdater.class).create();
		// The service's own looper is read from its mServiceLooper field. Pausing it lets a test
		// call startCommand and inspect the service before the request is handled.
		requests = shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper"));
	}

	private static Intent request(final String key, final String path)
	{
		return new Intent(PACKAGE + "AudioCacheUpdater.action.SET_DOWNLOADED")
				.putExtra(PACKAGE + "extra.AUDIO_CACHE_FILENAME", FILENAME)
				.putExtra(PACKAGE + "extra.KEY", key)
				.putExtra(PACKAGE + "extra.PATH", path);
	}

	/** runs a request on the held service thread to its end, then delivers its broadcasts */
	private void run(final Intent intent)
	{
		controller.withIntent(intent).startCommand(0, 1);
		requests.idle();
		// Local broadcasts are posted to the main looper, so without this idle the list stays
		// empty.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertBroadcast(final int index, final String result, final String key)
	{
		assertEquals(PACKAGE + "AudioCacheUpdater.broadcast." + result, broadcasts.get(index).getAction());
		assertEquals(key, broadcasts.get(index).getStringExtra(PACKAGE + "extra.KEY"));
	}

	private String saved() throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), UTF_8);
	}

	@Test
	public void savesEachDownloadInTheForeground() throws Exception
	{
		// While paused, the looper holds the request, so the foreground notification can be
		// checked before the save runs and again after it ends.
		requests.pause();
		final ShadowService service = shadowOf(controller.get());
		controller.withIntent(request("one", "/audio/one.mp3")).startCommand(0, 1);
		final Notification saving = service.getLastForegroundNotification();
		assertEquals("audio_cache", saving.getChannelId());
		assertEquals("Saving", saving.extras.getString(Notification.EXTRA_TITLE));
		assertFalse(service.isForegroundStopped());
		requests.idle();
		assertTrue(service.isForegroundStopped());

		// The first request's SAVED broadcast is delivered only here, when run() idles the main
		// looper, so both broadcasts arrive together.
		run(request("two", "/audio/two.mp3"));
		assertEquals(2, broadcasts.size());
		assertBroadcast(0, "SAVED", "one");
		assertBroadcast(1, "SAVED", "two");
		assertEquals(FILENAME, broadcasts.get(1).getStringExtra(PACKAGE + "extra.AUDIO_CACHE_FILENAME"));
		// Each line has the tab-separated form that AudioCacheMap writes: key, path, availability,
		// status. 'one' comes first because the map's LinkedHashMap keeps keys in insertion order.
		assertEquals("one\t/audio/one.mp3\ttrue\tDOWNLOADED\ntwo\t/audio/two.mp3\ttrue\tDOWNLOADED\n", saved());
	}

	@Test
	public void reportsBadRequestsAndUnreadableFiles() throws Exception
	{
		requests.pause();
		run(request("", "/audio/one.mp3"));
		run(new Intent(PACKAGE + "AudioCacheUpdater.action.SET_DOWNLOADED"));
		assertEquals(2, broadcasts.size());
		assertBroadcast(1, "ERROR", null);
		assertFalse(file.exists());

		// A line without tabs splits into one field, not four, so loadFrom throws. The request
		// ends in ERROR and leaves the file as it was.
		Files.write(file.toPath(), "not a cache map\n".getBytes(UTF_8));
		run(request("one", "/audio/one.mp3"));
		assertEquals(3, broadcasts.size());
		assertBroadcast(2, "ERROR", "one");
		assertEquals("not a cache map\n", saved());
	}

	@Test
	public void cancelStopsARunningLoad() throws Exception
	{
		// a pipe as the cache file keeps the load running until CANCEL has been sent
		assertEquals(0, new ProcessBuilder("mkfifo", file.getPath()).start().waitFor());
		// The request is not paused, so the load runs on the service thread and blocks opening the
		// pipe until the test opens the writing end.
		controller.withIntent(request("two", "/audio/two.mp3")).startCommand(0, 1);
		try (OutputStream pipe = new FileOutputStream(file))	// opens once the load has opened the file
		{
			pipe.write("one\t/audio/one.mp3\ttrue\tDOWNLOADED\n".getBytes(UTF_8));
			pipe.flush();
			cancel();
			// loadFrom checks for cancellation only after a readLine returns, so this line is what
			// lets the loop notice CANCEL.
			pipe.write("three\t/audio/three.mp3\ttrue\tDOWNLOADED\n".getBytes(UTF_8));
			pipe.flush();
			// the pipe stays open: only a load that stops mid-way can answer now
			awaitCancelled();
		}
	}

	@Test
	public void cancelStopsARunningSave() throws Exception
	{
		assertEquals(0, new ProcessBuilder("mkfifo", file.getPath()).start().waitFor());
		controller.withIntent(request("two", "/audio/two.mp3")).startCommand(0, 1);
		// Closing this writer gives the load end of file, so the load finishes and the save then
		// opens the same pipe to write the huge line back. The path is 1 << 21 = 2,097,152 'a'
		// characters.
		try (OutputStream pipe = new FileOutputStream(file))
		{
			// more than a pipe holds, so the save stays in its write until the pipe is read
			pipe.write(("one\t/" + new String(new char[1 << 21]).replace('\0', 'a') + "\ttrue\tDOWNLOADED\n").getBytes(UTF_8));
		}
		try (InputStream pipe = new FileInputStream(file))	// opens once the save has opened the file
		{
			// CANCEL goes out while the save is blocked in its write. Draining the pipe to end of
			// file afterwards lets that write and the close complete.
			cancel();
			while (pipe.read(new byte[8192]) >= 0)
			{
			}
		}
		awaitCancelled();
	}

	/** cancels as the app does: CANCEL, then the service is destroyed on the main thread */
	private void cancel()
	{
		controller.withIntent(new Intent(PACKAGE + "AudioCacheUpdater.action.CANCEL")).startCommand(0, 2).destroy();
	}

	private void awaitCancelled() throws Exception
	{
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time so
		// a broadcast from the service thread is delivered.
		for (int wait = 0; wait < 500 && broadcasts.isEmpty(); ++wait)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, broadcasts.size());
		assertBroadcast(0, "CANCELLED", "two");
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		assertTrue(shadowOf(controller.get()).isForegroundStopped());
	}

	@Test
	public void cancelledSaveLeavesTheFile() throws Exception
	{
		Files.write(file.toPath(), "one\t/audio/one.mp3\ttrue\tDOWNLOADED\n".getBytes(UTF_8));
		final AudioCacheMap map = new AudioCacheMap();
		map.setPath("two", "/audio/two.mp3");
		final DownloadCallback task = new DownloadCallback();
		// With the task cancelled before saveTo, the save returns after appending the first entry
		// and before the file is opened. The old line stays and 'two' is never written.
		task.cancel();
		map.saveTo(context, FILENAME, task);
		assertEquals("one\t/audio/one.mp3\ttrue\tDOWNLOADED\n", saved());
	}
}
