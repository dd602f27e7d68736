/*
 * Checks which link each store build opens for four store pages. opened() reads started intents
 * back newest first. With activity checking on, install() decides which link schemes can open.
 * Each test sets the static store field, and it is reset after every test.
 */
package com.mivorio.dev230101.app214426;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketLinkTest
{
	private final Application context = RuntimeEnvironment.getApplication();

	@After
	public void restoreStore()
	{
		// store is static, so without this reset one test's build would carry into the next.
		MarketLinkLauncher.store = MarketLinkLauncher.GOOGLE_PLAY;
	}

	/** @return the link of the view started last, taken from the started ones, or null */
	private String opened()
	{
		// Each call removes the newest started intent, and returns null once none are left.
		final Intent intent = shadowOf(context).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	/** installs an app that views the links of the schemes */
	private void install(final String name, final String... schemes)
	{
		final ComponentName app = new ComponentName(name, name + ".View");
		final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (final String scheme : schemes)
			filter.addDataScheme(scheme);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	/** opens the four store pages: the last comes first from opened() */
	private void openEach()
	{
		new Market228669().runIntent(context);
		new Market228670().runIntent(context);
		new Market228671().runIntent(context);
		new Market228672().runIntent(context);
	}

	@Test
	public void playBuildOpensStoreOrWebOrToast() throws Exception
	{
		final int[] sublinks = { R.string.Market228672_sublink, R.string.Market228671_sublink, R.string.Market228670_sublink, R.string.Market228669_sublink };
		// With checking on, startActivity throws when no installed activity matches. openLink
		// answers that case with the toast.
		shadowOf(context).checkActivities(true);
		new Market228669().runIntent(context);
		assertNull(opened());
		assertEquals(context.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());

		// Only http and https can open now, so each page falls back to its web link. The sublinks
		// array lists the pages in reverse because opened() returns the newest first.
		install("browser", "http", "https");
		openEach();
		for (final int sublink : sublinks)
		{
			final String link = opened();
			assertTrue(link, link.matches("https?://play\\.google\\.com/store/.*") && link.endsWith(context.getString(sublink)));
		}

		// The market link is tried first and now opens, so the web link goes unused.
		install("store", "market");
		openEach();
		for (final int sublink : sublinks)
			assertEquals("market://" + context.getString(sublink), opened());
	}

	@Test
	public void amazonBuildOpensAppstoreOrToast()
	{
		MarketLinkLauncher.store = MarketLinkLauncher.AMAZON;
		new Market228669().runIntent(context);
		assertEquals("amzn://apps/android?p=com.mivorio.dev230101.app214426", opened());
		new Market228671().runIntent(context);
		assertEquals("amzn://apps/android?s=mivorio", opened());
		// This page starts nothing in this build and shows the toast instead.
		new Market228670().runIntent(context);
		assertNull(opened());
		assertEquals(context.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alternateStoreBuildOpensItsLinkOrNothing()
	{
		MarketLinkLauncher.store = MarketLinkLauncher.ALTERNATE_STORE;
		// Only the first page opens a link here. The second starts nothing and, unlike the other
		// builds, shows no toast.
		new Market228669().runIntent(context);
		assertEquals("samsungapps://ProductDetail/com.mivorio.dev230101.app214426", opened());
		new Market228671().runIntent(context);
		assertNull(opened());
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
