package com.mivorio.dev230101.app214426;

/** The cancellable task of one load or save of the audio cache; cancelled from the main thread. */
public class DownloadCallback implements CancellableTask
{
	private volatile boolean cancelled;

	@Override
	public void cancel()
	{
		cancelled = true;
	}

	@Override
	public boolean isCancelled()
	{
		return cancelled;
	}
}
