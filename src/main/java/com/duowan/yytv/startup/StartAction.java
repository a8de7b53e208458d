/*
 * Base class for startup steps run as Runnables. run executes the subclass's work once and skips
 * later calls unless shouldRerun returns true.
 */
package com.duowan.yytv.startup;

import android.util.Log;

public abstract class StartAction implements Runnable {
	private static final String TAG = "AbsStartAction";
	private boolean completed;

	@Override
	public final void run() {
		if (!completed || shouldRerun()) {
			// Cleared before execute, so an exception thrown by execute leaves the action
			// incomplete and able to run again.
			completed = false;
			String name = getActionName();
			Log.d(TAG, ":run AbsStartAction start : " + name);
			execute();
			Log.d(TAG, ":run AbsStartAction finish : " + name);
			completed = true;
		}
	}

	/**
	 * If return true, run will run even if completed is true.
	 */
	protected boolean shouldRerun() {
		return false;
	}

	public abstract void execute();

	public abstract String getActionName();

	public abstract int getStep();
}
