package com.mivorio.dev230101.app214426;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Store links for the store this build is for. */
public final class MarketLinkLauncher
{
	static final String GOOGLE_PLAY = "Google Play";
	static final String AMAZON = "Amazon";
	static final String ALTERNATE_STORE = "alternate store";

	/** the store this build is for */
	static String store = GOOGLE_PLAY;

	private MarketLinkLauncher()
	{
	}

	public static boolean isAmazonBuild()
	{
		return AMAZON.equals(store);
	}

	public static boolean isAlternateStoreBuild()
	{
		return ALTERNATE_STORE.equals(store);
	}

	/** @return the Amazon Appstore form of a Play sublink, or "" when it has none */
	public static String toAmazonSublink(final String sublink)
	{
		if (sublink.startsWith("details?id="))
			return "android?p=" + sublink.substring("details?id=".length());
		if (sublink.startsWith("search?q="))
			return "android?s=" + sublink.substring("search?q=".length());
		return "";
	}

	/** @return the alternate store's link to the app a Play sublink names, or "" when it names none */
	public static String getAlternateStoreLink(final Context context, final String sublink)
	{
		if (!sublink.startsWith("details?id="))
			return "";
		return context.getString(R.string.alternate_store_link, sublink.substring("details?id=".length()));
	}

	/** opens appLink, or webLink when no app handles it, or shows a toast when neither opens */
	public static void openLink(final Context context, final String appLink, final String webLink)
	{
		for (final String link : new String[] { appLink, webLink })
		{
			try
			{
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return;
			}
			catch (ActivityNotFoundException e)
			{
				// try the next link
			}
		}
		Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
	}
}
