package com.mivorio.dev230101.app214426;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** RecyclerView that drops its adapter and recycles its views whenever it is detached from the window */
public class DetachingRecyclerView extends RecyclerView
{
	@SuppressWarnings("unused")
	public DetachingRecyclerView(final Context context)
	{
		super(context);
	}

	@SuppressWarnings("unused")
	public DetachingRecyclerView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Every detach drops the adapter, so a view reattached later stays empty until an adapter is
	 * set again.
	 */
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		swapAdapter(null, true);		// removeAndRecycleViews should force objects attached to the views to detach (i.e., each recycled view will detach)
										// this helps ensure that no objects leak the views (or create potentially recyclable views)
	}
}
