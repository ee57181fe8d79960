/*
 * Activity base that keeps a list of ActivityLifecycleListener objects and calls each one after
 * the platform's onStart, onStop and onDestroy. Listeners are added once each and removed by
 * equality; the base listener methods do nothing, so a listener overrides only the events it
 * needs.
 */
package com.galtedor.photocutpasteplus.crop.cropthirdparty;

import android.app.Activity;

import java.util.ArrayList;

/**
 * An Activity that tells its registered listeners when it starts, stops and is destroyed.
 */
public class MonitoredActivity extends Activity {

	private final ArrayList<ActivityLifecycleListener> listeners = new ArrayList<ActivityLifecycleListener>();

	public static class ActivityLifecycleListener {
		public void onActivityStarted(MonitoredActivity activity) {
		}

		public void onActivityStopped(MonitoredActivity activity) {
		}

		public void onActivityDestroyed(MonitoredActivity activity) {
		}
	}

	public void addLifecycleListener(ActivityLifecycleListener listener) {
		// contains keeps a listener from being registered twice, so it hears each event once.
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void removeLifecycleListener(ActivityLifecycleListener listener) {
		listeners.remove(listener);
	}

	// Each loop walks a copy, since a listener may remove itself while being told.
	@Override
	protected void onStart() {
		// super runs first, so listeners see an activity that has already started.
		super.onStart();
		for (ActivityLifecycleListener listener : new ArrayList<ActivityLifecycleListener>(listeners)) {
			listener.onActivityStarted(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (ActivityLifecycleListener listener : new ArrayList<ActivityLifecycleListener>(listeners)) {
			listener.onActivityStopped(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (ActivityLifecycleListener listener : new ArrayList<ActivityLifecycleListener>(listeners)) {
			listener.onActivityDestroyed(this);
		}
	}
}
