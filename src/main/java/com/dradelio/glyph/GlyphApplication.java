package com.dradelio.glyph;

import android.app.Application;

import com.dradelio.glyph.tools.CrashReportSender;
import com.dradelio.libdroid.core.AppContextHolder;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The app's start: gives the libraries their context, hands crash reports to CrashReportSender
 * and binds the glyph monitor service.
 */
@ReportsCrashes
public class GlyphApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AppContextHolder.setAppContext(this);

        ACRA.init(this);
        ACRA.getErrorReporter().setReportSender(new CrashReportSender());

        ServicesHolder.bindGlyphMonitor(this);
    }
}
