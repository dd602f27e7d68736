package com.mivorio.dev230101.app214426;

/** A task that another thread may cancel while it runs. */
public interface CancellableTask
{
	/** asks the task to stop */
	void cancel();

	/** @return whether cancel() has been called */
	boolean isCancelled();
}
