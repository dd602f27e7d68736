/*
 * Adds no state of its own: the four constructors only forward to CheckBoxPreference, and the one
 * change in behaviour is applied each time a row view is bound, so recycled rows get it again.
 */
package com.mivorio.dev230101.app214426;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

/** CheckBoxPreference whose title wraps over several lines instead of being kept to a single line. */
public class CustomCheckboxPreference extends CheckBoxPreference
{
	public CustomCheckboxPreference(final Context context)
	{
		super(context);
	}

	public CustomCheckboxPreference(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomCheckboxPreference(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * The four-argument CheckBoxPreference constructor exists only from API 21, so callers must
	 * guard this one by version.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CustomCheckboxPreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/** let the title wrap onto several lines */
	@Override
	public final void onBindViewHolder(final PreferenceViewHolder holder)
	{
		// The base binding runs first so the title text is in place before its line mode is
		// changed.
		super.onBindViewHolder(holder);

		// The lookup gives null when the bound layout has no view with the title id, and then the
		// row is left as the base class made it.
		final TextView titleView = (TextView)holder.findViewById(android.R.id.title);
		if (titleView != null)
			titleView.setSingleLine(false);
	}
}
