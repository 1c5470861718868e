package com.dradelio.glyph;

import android.app.Application;

import com.dradelio.glyph.tools.CrashReportSender;
import com.dradelio.libdroid.core.AppContextHolder;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

/**
 * The app's start: gives the libraries their context, hands crash reports to CrashReportSender
 * and binds the glyph monitor service.
 */
@ReportsCrashes(customReportContent = {ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
        ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA,
        ReportField.STACK_TRACE, ReportField.USER_COMMENT})
public class GlyphApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, because Settings and the libraries read the app context through
        // AppContextHolder.
        AppContextHolder.setAppContext(this);

        ACRA.init(this);
        // ACRA.init must run before getErrorReporter is used.
        ACRA.getErrorReporter().setReportSender(new CrashReportSender());

        // Bound to the application context, so the binding is not tied to any activity.
        ServicesHolder.bindGlyphMonitor(this);
    }
}
