/*
 * A Glide module that changes a single builder option and registers nothing else.
 */
package com.mivorio.dev230101.app214426;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

/** configures Glide image loading class */
public class GlideConfiguration implements GlideModule
{
	/**
	 * Glide creates modules by reflection, so a public no-argument constructor must stay.
	 */
	public GlideConfiguration()
	{
	}

	/**
	 * Glide calls this once while building its instance, before any image is decoded.
	 */
	@Override
	public final void applyOptions(final Context context, final GlideBuilder builder)
	{
		builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);		// decode bitmaps as ARGB_8888
	}

	/** registers no components */
	@Override
	public final void registerComponents(final Context context, final Glide glide)
	{
	}
}
