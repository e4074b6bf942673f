package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK 3.x AppEventsLogger (see README): no events are sent anywhere.
 */
public class AppEventsLogger {

	/**
	 * Does nothing, unlike the SDK, which logs an app activation event.
	 */
	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
