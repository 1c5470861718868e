/*
 * Hosts the firmware update page and keeps the device awake while the update runs. onCreate takes
 * a partial wake lock and sets keep-screen-on on the page view, and onStop releases the lock. The
 * page reports back through the Delegate callbacks. A failure or low battery closes this activity
 * and opens ErrorDialogActivity with matching text, and a failure also disconnects the glyph
 * monitor.
 */
package com.dradelio.glyph.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.dradelio.glyph.R;
import com.dradelio.glyph.ServicesHolder;
import com.dradelio.glyph.monitor.glyph.GlyphMonitor;
import com.dradelio.glyph.presenter.firmwareupdate.FirmwareUpdatePagePresenter;
import com.dradelio.libdroid.activity.ActionBarNavigationActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FirmwareUpdateActivity extends ActionBarNavigationActivity implements FirmwareUpdatePagePresenter.Delegate {

    /**
     * The request code onActivityResult matches; a RESULT_OK result for it makes the page retry
     * the update.
     */
    private static final int REQUEST_CODE_FAILURE_ACTIVITY = 1234;
    private FirmwareUpdatePagePresenter page;
    private PowerManager.WakeLock wakeLock;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmwareupdate);
        page = new FirmwareUpdatePagePresenter(this, this);
        addPage(page);
        getSupportActionBar().setElevation(0);

        acquireWakeLock();
        // The partial wake lock keeps the CPU running; this flag keeps the screen on while the
        // page view is shown.
        page.getView().setKeepScreenOn(true);
    }

    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeLock");
        wakeLock.acquire();
    }


    @Override
    protected void onStop() {
        // The isHeld check means a stop without a held lock never calls release.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onStop();
    }


    public static void show(Activity activity) {
        Intent intent = new Intent(activity, FirmwareUpdateActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected boolean canGoBackAtIndex(int index) {
        return true;
    }


    @Override
    public void onUpdateFailed() {
        // May be null, in which case the disconnect is skipped.
        final GlyphMonitor glyphMonitor = ServicesHolder.getGlyphMonitor();
        finish();
        ErrorDialogActivity.show(this, getString(R.string.firmwareupdate_failedTitle), getString(R.string.firmwareupdate_failedMessage));
        if (glyphMonitor != null) {
            glyphMonitor.disconnect();
        }
    }

    @Override
    public void onLowBattery() {
        finish();
        // The true flag makes ErrorDialogActivity show its low-battery page.
        ErrorDialogActivity.show(this, getString(R.string.firmwareupdate_failedLowBatteryTitle), getString(R.string.firmwareupdate_failedBattery), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FAILURE_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                page.retry();
            }
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
