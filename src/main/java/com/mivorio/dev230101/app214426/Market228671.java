/*
 * Builds a store link from the Market228671_sublink string resource and passes an app-scheme link
 * with a web link to MarketLinkLauncher.openLink, choosing the format by which build check passes
 * first.
 */
package com.mivorio.dev230101.app214426;

import android.content.Context;
import android.widget.Toast;

public class Market228671
{
	public void runIntent(final Context context)
	{

		final String sublink = context
				.getApplicationContext()
				.getResources()
				.getString(R.string.Market228671_sublink);
		// The Amazon check comes first, so it wins if both build checks would pass.
		if (MarketLinkLauncher.isAmazonBuild())
		{
			final String id = MarketLinkLauncher.toAmazonSublink(sublink);
			if (id.length() > 0)
			{
				final String appstoreLink = "amzn://apps/" + id;
				final String webLink = "http://www.amazon.com/gp/mas/dl/" + id;
				MarketLinkLauncher.openLink(context, appstoreLink, webLink);
			}
			else
			{
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
		else if (MarketLinkLauncher.isAlternateStoreBuild())
		{
			final String alternateStoreLink = MarketLinkLauncher.getAlternateStoreLink(context, sublink);
			// A null or empty alternate link opens nothing and shows no message.
			if (alternateStoreLink != null && !alternateStoreLink.equals(""))
			{
				MarketLinkLauncher.openLink(context, alternateStoreLink, alternateStoreLink);
			}
		}
		else
		{
			final String marketLink = "market://" + sublink;
			String webLink = "http://play.google.com/store/";
			// A sublink starting with "details?" or "developer?" gets "apps/" after the http
			// prefix, "dev?" switches to the https prefix that already ends in "apps/", and any
			// other sublink is appended straight after "store/".
			if (sublink.startsWith("details?") || sublink.startsWith("developer?"))
				webLink += "apps/";
			else if (sublink.startsWith("dev?"))
				webLink = "https://play.google.com/store/apps/";
			webLink += sublink;
			MarketLinkLauncher.openLink(context, marketLink, webLink);
		}
	}
}
