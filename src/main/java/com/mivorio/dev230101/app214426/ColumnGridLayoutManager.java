package com.mivorio.dev230101.app214426;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Grid layout manager that, on large screens, picks the span count whose item width on the
 * recycler view best matches the item width the default span count gives on the full screen.
 */
public class ColumnGridLayoutManager extends GridLayoutManager
{
	/**
	 * A weak reference keeps the manager from holding a detached view alive. It is reset to empty
	 * on detach.
	 */
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
	/**
	 * The column count last asked for, by the constructor or setSpanCount, and the default for each
	 * recalculation. A calculated span count is set on the base class only, so it never feeds back.
	 */
	protected int columnCount;

	public ColumnGridLayoutManager(final Context context, final int columns)
	{
		super(context, columns);
	}

	/**
	 * Calculates the span count for the attached recycler view. If the view has not been laid out yet,
	 * the default is returned and the count is recalculated after layout.
	 */
	protected final int calculateSpanCount(final int defaultSpanCount)
	{
		final RecyclerView recyclerView = recyclerViewRef.get();
		if (recyclerView == null)
			return defaultSpanCount;

		// A width of 0 means the view is not laid out yet. The listener recalculates once layout
		// has happened.
		if (recyclerView.getWidth() == 0)
		{
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(recyclerView));
			return defaultSpanCount;
		}

		final Context context = recyclerView.getContext();

		final int spanCount;
		if (ScreenUtils.isLargeScreen(context))
		{
			final int spanLimit = 9;					// maximum number of span counts to try
			final int recyclerViewWidth = recyclerView.getWidth();	// the real usable width of the recyclerView
			int previousDeviation = Integer.MAX_VALUE;
			int bestSpanCount = defaultSpanCount;
			int bestDeviation = Integer.MAX_VALUE;
			final int screenWidth = ScreenUtils.getScreenWidth(context);
			// Example: screen 1200, default 3 gives 400. For a view 1800 wide, spans 3, 4, 5 and 6
			// give deviations 200, 50, 40 and 100, so 5 is chosen. defaultSpanCount must be
			// positive or this divides by zero.
			final int targetItemWidth = screenWidth / defaultSpanCount;	// item width the default span count gives on the full screen

			// Tries at most nine counts, from defaultSpanCount upward; fewer columns are never
			// chosen.
			for (int span = 0; span < spanLimit; ++span)
			{
				final int candidateSpanCount = defaultSpanCount + span;
				final int widthPerItemDeviation = Math.abs(recyclerViewWidth / candidateSpanCount - targetItemWidth);

				// we use the deviations of each spanCount between min and max span counts to find the spanCount that results in the lowest deviation
				if (widthPerItemDeviation < bestDeviation)
				{
					bestSpanCount = candidateSpanCount;
					bestDeviation = widthPerItemDeviation;
				}
				else if (widthPerItemDeviation > previousDeviation)
				{
					// Stops as soon as a deviation is larger than the one just before it.
					break; // increasing spans will never get us anywhere beyond this point
				}

				previousDeviation = widthPerItemDeviation;
			}

			spanCount = bestSpanCount;
		}
		else		// smallDevice column count
		{
			spanCount = defaultSpanCount;
		}

		return spanCount;
	}

	@Override
	public void onAttachedToWindow(final RecyclerView view)
	{
		super.onAttachedToWindow(view);
		recyclerViewRef = new WeakReference<>(view);
		// Recalculated on attach, because only now is the recycler view known.
		super.setSpanCount(calculateSpanCount(columnCount));
	}

	@Override
	public void onDetachedFromWindow(final RecyclerView view, final RecyclerView.Recycler recycler)
	{
		super.onDetachedFromWindow(view, recycler);
		recyclerViewRef = new WeakReference<>(null);
	}

	/** call our base setSpanCount and store column count */
	@Override
	public void setSpanCount(final int count)
	{
		super.setSpanCount(count);
		columnCount = count;
	}

	/** recalculates the span count once the recycler view has been laid out */
	protected final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
	{
		private RecyclerView recyclerView;
		public LayoutListener(RecyclerView recyclerView)
		{
			this.recyclerView = recyclerView;
		}

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public final void onGlobalLayout()
		{
			// The listener removes itself so it runs only once. Before Jelly Bean the removal
			// method had the older name.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			else
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

			ColumnGridLayoutManager.super.setSpanCount(calculateSpanCount(columnCount));
		}
	}
}
