/*
 * Checks custom widgets inside a fully set-up Activity: the column grid's span count on large and
 * normal screens, a recycler view that gives up its adapter when detached, and the checkbox
 * preference's wrapping title. attach() makes a view the content at 1800 by 600 pixels. The tests
 * idle the main looper so the layout pass runs before they assert.
 */
package com.mivorio.dev230101.app214426;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** attaches the view, 1800 pixels wide, to the shown activity; it is laid out once the main looper idles */
	private <T extends RecyclerView> T attach(final T recyclerView)
	{
		activity.setContentView(recyclerView, new ViewGroup.LayoutParams(1800, 600));
		return recyclerView;
	}

	private ColumnGridLayoutManager attachGrid()
	{
		// 3 is the span count the grid starts with, and the one it keeps on a normal screen.
		final ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
		attach(new RecyclerView(activity)).setLayoutManager(manager);
		return manager;
	}

	@Test
	@Config(qualifiers = "w1200dp-h1920dp-large-mdpi")
	public void largeScreenPicksSpanCountOnceLaidOut()
	{
		// Before the first layout the grid still has its default of 3. The count of 5 appears only
		// once it is laid out on this large, 1200dp-wide mdpi screen.
		final ColumnGridLayoutManager manager = attachGrid();
		assertEquals(3, manager.getSpanCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, manager.getSpanCount());

		// attached again, it counts from the default once more
		final RecyclerView recyclerView = manager.recyclerViewRef.get();
		((ViewGroup) recyclerView.getParent()).removeView(recyclerView);
		// The same view, taken back from the manager's recyclerViewRef, is laid out again after
		// removal and reaches 5 once more.
		attach(recyclerView);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, manager.getSpanCount());
	}

	@Test
	public void normalScreenKeepsDefaultSpanCount()
	{
		final ColumnGridLayoutManager manager = attachGrid();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, manager.getSpanCount());
	}

	@Test
	public void detachingRecyclerViewDropsAdapterAndViews()
	{
		final DetachingRecyclerView recyclerView = attach(new DetachingRecyclerView(activity));
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>()
		{
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
			{
				return new RecyclerView.ViewHolder(new TextView(parent.getContext()))
				{
				};
			}

			@Override
			public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
			{
			}

			@Override
			public int getItemCount()
			{
				return 2;
			}
		});
		// Idling lays the list out, binding both items into two child views.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, recyclerView.getChildCount());

		((ViewGroup) recyclerView.getParent()).removeView(recyclerView);
		// Removing the view from its parent, with no other call, leaves it with no adapter and no
		// children.
		assertNull(recyclerView.getAdapter());
		assertEquals(0, recyclerView.getChildCount());
	}

	@Test
	public void checkboxPreferenceTitleWraps()
	{
		// The support library's preference theme overlay gives the preference layouts the styles
		// they resolve when inflated.
		final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.support.v7.preference.R.style.PreferenceThemeOverlay);
		final PreferenceScreen screen = new PreferenceManager(context).createPreferenceScreen(context);
		final CustomCheckboxPreference preference = new CustomCheckboxPreference(context);
		preference.setTitle("A title too long for one line");
		screen.addPreference(preference);
		final PreferenceGroupAdapter adapter = new PreferenceGroupAdapter(screen);
		// The holder is created and bound as a list would do for position 0, so the title checked
		// is the one the preference's own layout inflates and binds.
		final PreferenceViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(0));
		adapter.onBindViewHolder(holder, 0);
		assertFalse(((TextView) holder.findViewById(android.R.id.title)).isSingleLine());
	}
}
