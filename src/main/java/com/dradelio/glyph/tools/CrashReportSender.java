/*
 * Sends crash reports as a form POST to the "crashreport/send" service, under the same host and
 * version prefix that RequestFactory uses. The mapping renames each listed report field to the
 * form key the server reads. Any exception from the send is logged at debug level and not
 * rethrown.
 */
package com.dradelio.glyph.tools;

import android.content.Context;
import android.util.Log;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.core.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.HttpSender;
import org.acra.sender.ReportSenderException;

/**
 * Sender that posts crash reports to the API host.
 */
public class CrashReportSender extends HttpSender
{
	private static final String TAG = "CrashReportSender";

	public CrashReportSender() 
	{
		// The URL is built when the sender is constructed, so the app context must already be
		// available from AppContextHolder at that point.
		super(Method.POST, Type.FORM, AppContextHolder.getAppContext().getString(R.string.apiHost) + 
			AppContextHolder.getAppContext().getString(R.string.apiHostVersion) + "crashreport/send", getMapping());
	}
	
	public static Map<ReportField, String> getMapping()
	{
		// Keys are report fields and values are the form parameter names sent to the server; for
		// example, STACK_TRACE is posted as stackTrace.
		Map<ReportField, String> mapping = new HashMap<ReportField, String>();
		
		mapping.put(ReportField.APP_VERSION_CODE, "versionCode");
		mapping.put(ReportField.APP_VERSION_NAME, "versionName");
		mapping.put(ReportField.ANDROID_VERSION, "androidVersion");		
		mapping.put(ReportField.PHONE_MODEL, "phoneModel");
		mapping.put(ReportField.CUSTOM_DATA, "customData");
		mapping.put(ReportField.STACK_TRACE, "stackTrace");
		mapping.put(ReportField.USER_COMMENT, "userComment");
		
		return mapping;
	}

	@Override
	public void send(Context context, CrashReportData report) throws ReportSenderException 
	{		
		try
		{
			super.send(context, report);
		}
		catch (Exception ex)
		{			
			Log.d(TAG, "Exception caught when sending crash report", ex);
		}
	}
}
