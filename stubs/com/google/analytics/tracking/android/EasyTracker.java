/*
 * Stand-in for Google Analytics v3's EasyTracker, which no registry here serves. It keeps only the
 * calls the app makes and sends nothing: no network is held, so every screen runs as it would with
 * analytics switched off.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
