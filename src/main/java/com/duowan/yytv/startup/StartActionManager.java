/*
 * Runs the startup sequence and tells listeners how it went. A lazily created singleton fills a
 * step-keyed table with the three actions and registers itself as a listener. start runs setup,
 * then activation, and checks SmallInitializer's failure flag after each. On failure it notifies
 * listeners and stops. Otherwise it reports completion to listeners and then requests a plugin
 * update.
 */
package com.duowan.yytv.startup;

import android.util.Log;
import android.util.SparseArray;

import com.duowan.yytv.plugin.SmallInitializer;

import java.util.ArrayList;
import java.util.List;

public class StartActionManager implements StartActionListener {
	public static final String TAG = "StartActionManager";

	/**
	 * volatile for the double-checked locking in getInstance, so other threads see a fully built
	 * instance.
	 */
	private static volatile StartActionManager instance = null;

	/**
	 * Static table keyed by StartStep values, filled once by the singleton's constructor.
	 */
	private static volatile SparseArray<StartAction> startActions = new SparseArray<StartAction>();

	private volatile List<StartActionListener> listeners = null;

	private StartActionManager() {
		initStartActions();
	}

	public static StartActionManager getInstance() {
		if (instance == null) {
			synchronized (StartActionManager.class) {
				if (instance == null) {
					instance = new StartActionManager();
				}
			}
		}
		return instance;
	}

	private void initStartActions() {
		// Fills the table only while it is empty, so each action and this listener are registered
		// once.
		if (startActions.size() <= 0) {
			startActions.clear();
			
			Log.i(TAG, "[initStartUpStepPool]");
			
			startActions.put(StartStep.STEP_SETUP, new StartActionGroup.SmallInitializerSetupAction());
			startActions.put(StartStep.STEP_ACTIVE_PLUGIN, new StartActionGroup.SmallInitializerActivePluginAction());
			startActions.put(StartStep.STEP_REQUEST_UPDATE, new StartActionGroup.SmallInitializerRequestUpdateAction());
			
			// Registering itself here makes listeners non-null before runStartSteps loops over it
			// in the failure branches.
			addListener(this);
		}
	}

	public void start() {
		runStartSteps();
	}

	/**
	 * Watch start action <b>NOTE:</b> remember to REMOVE the listener or else
	 * memory leak!
	 */
	public void addListener(StartActionListener listener) {
		// The list is created on first use and accepts duplicates, so a listener added twice is
		// notified twice.
		if (listeners == null) {
			listeners = new ArrayList<StartActionListener>();
		}
		listeners.add(listener);
		Log.d(TAG, "[setListener] actionSetHashCode=" + listeners.hashCode() + ", actionHashCode=" + listener.hashCode());
	}

	/**
	 * Disable the listener from StartActionManager, use it carefully
	 */
	public void removeListener(StartActionListener listener) {
		if (listeners != null) {
			// List.remove drops only the first occurrence; a listener added twice stays registered
			// once.
			listeners.remove(listener);
		}
	}

	private void runStartSteps() {
		Log.i(TAG, "run Started!");
		
		Log.i(TAG, "MSG_STEP_SMALL_INIT_SETUPSMALL");
		startActions.get(StartStep.STEP_SETUP).run();
		// After a setup failure, activation and the update request are skipped and only
		// onInstallFailed is sent.
		if (SmallInitializer.isSetupFailed()) {
			Log.e(TAG, "small setup failed, stop starting up");
			for (StartActionListener listener : listeners) {
				if (listener != null) {
					listener.onInstallFailed();
				}
			}
			return;
		}
		
		Log.i(TAG, "MSG_STEP_SMALL_INIT_ACTIVEPLUGIN");
		startActions.get(StartStep.STEP_ACTIVE_PLUGIN).run();
		// Activation failure uses the same shared flag; onActiveFailed is sent and the update
		// request is skipped.
		if (SmallInitializer.isSetupFailed()) {
			Log.e(TAG, "small active failed, stop starting up");
			for (StartActionListener listener : listeners) {
				if (listener != null) {
					listener.onActiveFailed();
				}
			}
			return;
		}
		
		Log.i(TAG, "[mStartActionListeners] = " + listeners);
		if (listeners != null) {
			Log.i(TAG, "[mStartActionListeners] mStartActionListeners.size = " + listeners.size());
		}
		
		if (listeners != null) {
			for (StartActionListener listener : listeners) {
				if (listener != null) {
					listener.onActionsFinished();
					Log.i(TAG, "onActionsFinished!");
				}
			}
		}
		
		// The update request runs only after listeners have been told startup finished.
		startActions.get(StartStep.STEP_REQUEST_UPDATE).run();
		Log.i(TAG, "run Finished!");
	}

	@Override
	public void onInstallFailed() {
		Log.i(TAG, "[onSmallInstallFailed]");
	}

	@Override
	public void onActiveFailed() {
		Log.i(TAG, "[onSmallActiveFailed]");
	}

	@Override
	public void onActionsFinished() {
		Log.i(TAG, "[onActionsFinished]");
	}
}
