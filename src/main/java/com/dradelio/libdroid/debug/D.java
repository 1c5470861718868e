/*
 * Debug-only assertions. Each ASSERT overload logs through Log.wtf and throws an AssertionError
 * only while CoreSettings debug is on; otherwise it does nothing. The log tag comes from the
 * shared app Context when one is set.
 */
package com.dradelio.libdroid.debug;

import android.content.Context;
import android.util.Log;

import com.dradelio.libdroid.core.AppContextHolder;
import com.dradelio.libdroid.core.CoreSettings;
import com.dradelio.libdroid.tools.StringUtils;

public final class D {

	/**
	 * Fails when the condition is false.
	 */
	public static void ASSERT(boolean assertion) {
		if (debug() && !assertion) {
			Log.wtf(getTag(), "Assertion Failure!");
			throw new AssertionError(new RuntimeException(
					"Assertion Failure!"));
		}
	}

	/**
	 * Fails when an exception is given; null means no failure.
	 */
	public static void ASSERT(Exception ex) {
		if (debug() && ex != null) {
			Log.wtf(getTag(), "Assertion Failure!", ex);
			throw new AssertionError(ex);
		}
	}

	/**
	 * Fails when the message is non-empty; null or empty means no failure.
	 */
	public static void ASSERT(String message) {
		if (debug() && !StringUtils.isEmpty(message)) {
			Log.wtf(getTag(), "Assertion Failure! " + message);
			throw new AssertionError(new RuntimeException(message));
		}
	}

	/**
	 * The message alone decides: with an empty message the exception is ignored, and with a
	 * non-empty message ex is wrapped as given.
	 */
	public static void ASSERT(String message, Exception ex) {
		if (debug() && !StringUtils.isEmpty(message)) {
			Log.wtf(getTag(), "Assertion Failure! " + message, ex);
			throw new AssertionError(ex);
		}
	}

	public static boolean debug() {
		return CoreSettings.debug();
	}

	/**
	 * Uses the application label plus "Debug", or plain "Debug" before any Context is set.
	 */
	private static String getTag() {
		Context context = AppContextHolder.getAppContext();
		return context != null ? context.getApplicationInfo().name + "Debug"
				: "Debug";
	}
}
