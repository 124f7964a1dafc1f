/*
 * Debug output helpers: reportBug and logTransition write to standard output, while the other
 * three go to the Android log, logDebug at debug level and logException and logError at error
 * level.
 */
package com.solravik.util;

import android.util.Log;

import com.solravik.App;

/**
 * Every method here prints only while App.debugLogging is true. Otherwise the message is dropped
 * silently.
 */
public class DebugLog2 {

	public static void reportBug(String reason) {
		if (App.debugLogging) {
			System.out.println("bug description: " + reason);
		}
	}

	public static void logDebug(String tag, String message) {
		if (App.debugLogging) {
			Log.d(tag, message);
		}
	}

	public static void logException(String tag, String message, Exception e) {
		if (App.debugLogging) {
			Log.e(tag, message, e);
		}
	}

	public static void logError(String tag, String message) {
		if (App.debugLogging) {
			Log.e(tag, message);
		}
	}

	/**
	 * Prints both names joined by an arrow, so logTransition("A", "B") prints A->B.
	 */
	public static void logTransition(String from, String to) {
		if (App.debugLogging) {
			System.out.println(from + "->" + to);
		}
	}
}
