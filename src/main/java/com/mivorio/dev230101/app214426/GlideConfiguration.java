package com.mivorio.dev230101.app214426;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/** configures Glide image loading class */
public class GlideConfiguration implements a
{
	public GlideConfiguration()
	{
	}

	@Override
	public final void a(final f_2 builder)
	{
		builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;		// decode bitmaps as ARGB_8888
	}
}
