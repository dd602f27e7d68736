package com.mivorio.dev230101.app214426;

import android.content.Context;
import android.content.res.Configuration;

/** Screen size queries */
public final class ScreenUtils
{
	private ScreenUtils()
	{
	}

	/** @return whether the screen is large or bigger */
	public static boolean isLargeScreen(final Context context)
	{
		final int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** @return the display's width in pixels */
	public static int getScreenWidth(final Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
