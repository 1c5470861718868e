package com.dradelio.glyph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradelio.glyph.activity.ErrorDialogActivity;
import com.dradelio.glyph.activity.FirmwareUpdateActivity;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.monitor.glyph.GlyphMonitor;
import com.dradelio.glyph.presenter.ErrorLowBatteryDialogPagePresenter;
import com.dradelio.libglyph.model.response.GetBatteryResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TreeSet;

/**
 * Firmware update from the dashboard's banner with the app's mocked device. The mocked device
 * answers a random battery level, so each test answers the update page's battery request itself.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @Test
    public void updatesTheDeviceWithTheBundledFirmware() {
        // 80% passes the update page's battery check. 30% is refused in the next test.
        Activity update = openUpdateFromBanner(80);
        View page = update.getWindow().getDecorView();
        TextView txtProgress = page.findViewWithTag("txtProgress");
        assertEquals("1.16", ((TextView) page.findViewWithTag("txtVersion")).getText().toString());

        page.findViewWithTag("txtUpdate").performClick();
        // The mocked device sends 20 to 30 notifications 200 to 400 ms apart: after 3 s it has
        // confirmed 7 to 14 of them, between 23% and 69% of the 4096 bytes.
        AppHost.idle(Duration.ofSeconds(3));
        String shown = txtProgress.getText().toString();
        assertTrue(shown, txtProgress.isShown() && shown.matches("\\d+%"));
        int percent = Integer.parseInt(shown.replace("%", ""));
        // The bounds 20% and 80% leave a margin around the 23% to 69% worked out above.
        assertTrue(shown, percent >= 20 && percent <= 80);

        // The rest of the transfer, the reboot (reconnecting after 5 s) and the check 1.5 s later.
        AppHost.idle(Duration.ofSeconds(20));
        assertTrue(GlyphFacade.isConnected());
        assertTrue(AppHost.visibleTexts(update).contains(update.getString(R.string.firmwareupdate_thanksForUpdating)));
        assertEquals(R.drawable.ic_firmware_update_checkmark,
                shadowOf(((ImageView) page.findViewWithTag("imgProgress")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refusesToUpdateAtThirtyPercentBattery() {
        Activity update = openUpdateFromBanner(30);
        update.getWindow().getDecorView().findViewWithTag("txtUpdate").performClick();
        // At 30% the page finishes and starts the error dialog instead of updating.
        assertTrue(update.isFinishing());

        ErrorDialogActivity dialog = (ErrorDialogActivity) AppHost.openStarted();
        assertTrue(dialog.getCurrentPresenter() instanceof ErrorLowBatteryDialogPagePresenter);
        assertTrue(AppHost.visibleTexts(dialog).contains(dialog.getString(R.string.firmwareupdate_failedLowBatteryTitle)));
        dialog.getWindow().getDecorView().findViewWithTag("btnClose").performClick();
        assertTrue(dialog.isFinishing());
    }

    private static Activity openUpdateFromBanner(int batteryPercentage) {
        Activity dashboard = AppHost.start();
        AppHost.connectMockedGlyph();
        // The dashboard asks for the device's version, which shows the banner, 500 ms after it
        // connects.
        AppHost.idle(Duration.ofSeconds(1));
        // Registered before the banner click, so the callback sees the update page's creation.
        answerBatteryOnCreate(batteryPercentage);
        dashboard.getWindow().getDecorView().findViewWithTag("imgBanner").performClick();
        Activity update = AppHost.openStarted();
        assertTrue(update.getWindow().getDecorView().findViewWithTag("txtUpdate").isEnabled());
        return update;
    }

    /**
     * Answers the battery request that the update page sends in onCreate, through GlyphMonitor as
     * the device would, as soon as onCreate returns: the mocked device's own random level comes
     * 10 to 50 ms later and is dropped as a late duplicate. The page's request is then the only
     * token the monitor has pending.
     */
    private static void answerBatteryOnCreate(final int percentage) {
        final Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                // Other activities are let through untouched.
                if (!(activity instanceof FirmwareUpdateActivity)) {
                    return;
                }
                // Unregistered at first use, so only one update page is answered.
                app.unregisterActivityLifecycleCallbacks(this);
                GlyphMonitor monitor = ServicesHolder.getGlyphMonitor();
                GetBatteryResponse response = new GetBatteryResponse();
                response.setPercentage(percentage);
                response.setStatus(GlyphResponseStatus.Success);
                try {
                    // Reads GlyphMonitor's private "tokens" set by name, so renaming that field
                    // breaks this test. last() is the largest token, and the class comment
                    // explains why that is the page's request.
                    Field tokens = GlyphMonitor.class.getDeclaredField("tokens");
                    tokens.setAccessible(true);
                    response.setAct(((TreeSet<Integer>) tokens.get(monitor)).last());
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                // Delivered as the device's answer with the page's token.
                monitor.onResponse(response);
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }
}
