/*
 * Logs analytics events through Firebase Analytics and adds the device's Android ID and the OS
 * language to every event bundle. The Firebase instance and the ID are fetched on first use and
 * cached in static fields. Chinese locales get a script tag instead of plain "zh", chosen by the
 * default locale's English display name. "Chinese (Taiwan)" gives "zh-Hant" and "Chinese (China)"
 * gives "zh-Hans". Any other Chinese locale stays "zh".
 */
package com.dradelio.glyph.tools;

import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dradelio.glyph.event.AvegantAnalyticsEventProperties;
import com.dradelio.libdroid.core.AppContextHolder;

import java.util.Locale;

public class AvegantAnalyticsUtils
{
	private static FirebaseAnalytics firebaseAnalytics;
	private static String deviceToken;

	private static String TRADITIONAL_CHINESE = "zh-Hant";
	private static String SIMPLIFIED_CHINESE = "zh-Hans";

	public static void logEvent(String eventName, Bundle bundle)
	{
		if (bundle == null)
		{
			// A null bundle is replaced so the two added properties have a place to go. A bundle
			// passed in by the caller is changed in place.
			bundle = new Bundle();
		}

		// Check whether the language is chinese
		String osLanguageString = Locale.getDefault().getLanguage();
		if (osLanguageString.equals("zh"))
		{
			if (Locale.getDefault().getDisplayName(Locale.ENGLISH).equals("Chinese (Taiwan)"))
			{
				osLanguageString = TRADITIONAL_CHINESE;
			}
			else if (Locale.getDefault().getDisplayName(Locale.ENGLISH).equals("Chinese (China)"))
			{
				osLanguageString = SIMPLIFIED_CHINESE;
			}
		}

		// Log the event
		bundle.putString(AvegantAnalyticsEventProperties.DEVICE_TOKEN, getDeviceToken());
		bundle.putString(AvegantAnalyticsEventProperties.OS_LANGUAGE, osLanguageString);
		getAnalyticsInstance().logEvent(eventName, bundle);
	}

	private static FirebaseAnalytics getAnalyticsInstance()
	{
		if (firebaseAnalytics == null)
		{
			firebaseAnalytics = FirebaseAnalytics.getInstance(AppContextHolder.getAppContext());
		}

		return firebaseAnalytics;
	}

	private static String getDeviceToken()
	{
		if (deviceToken == null)
		{
			deviceToken = Settings.Secure.getString(AppContextHolder.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return deviceToken;
	}
}
