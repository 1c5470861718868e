/*
 * Robolectric tests that drive the app from its launcher through the dashboard and the connection
 * overlay while playing the host's part with shadows. The shadows grant location, switch the
 * Bluetooth adapter on, feed LE scan results and GATT connections, and advance the main looper's
 * clock. Each test starts through AppHost.start, so the splash picks the first screen. The checks
 * then look only at what a user would meet: shown texts, started intents, toasts, dialogs and the
 * ongoing notification. The private helpers find views by tag, turn overlay pages with synthetic
 * swipes and build adverts that carry the glyph service UUID, which device filtering requires by
 * default.
 */
package com.dradelio.glyph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dradelio.glyph.activity.ConnectionOverlayActivity;
import com.dradelio.glyph.activity.FirmwareUpdateActivity;
import com.dradelio.glyph.activity.SettingsActivity;
import com.dradelio.glyph.activity.TutorialActivity;
import com.dradelio.glyph.device.GlyphFacade;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The glyph service's 128-bit UUID as 32 hex digits, most significant first; glyphAdvert
     * writes it into an advert in reverse byte order.
     */
    private static final String SERVICE_UUID = "cd5d0ba07c1611e5a8370800200c9a66";

    @Test
    public void connectsTheMockedGlyphFromTheOverlayAndDisconnects() {
        // Set before the app starts, so the scan list offers the mocked glyph; this test never
        // switches the adapter on.
        Settings.setMockedDeviceEnabled(true);
        // Without this grant the headset tile shows a dialog instead of opening the overlay.
        grantLocation();
        Activity dashboard = AppHost.start();

        Activity overlay = openScanList(dashboard);
        // Paused before its scan starts, the list scans only once it resumes.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(overlay);
        AppHost.idle(Duration.ofSeconds(2));
        // Two idle seconds would have been enough for a running scan to list the mocked glyph, so
        // its absence shows that no scan ran while paused.
        assertFalse(AppHost.visibleTexts(overlay).contains("Mocked Glyph"));
        instrumentation.callActivityOnResume(overlay);
        AppHost.idle(Duration.ofSeconds(1));
        View row = row(overlay, "Mocked Glyph");
        row.performClick();
        // The blink indicator shows while the click's connection is in progress.
        assertTrue(row.findViewWithTag("imgBlink").isShown());
        // Three seconds let the connection finish and the dashboard receive the device info it
        // asks for after connecting.
        AppHost.idle(Duration.ofSeconds(3));

        assertFalse(row(overlay, "Mocked Glyph").findViewWithTag("imgBlink").isShown());
        assertTrue(AppHost.visibleTexts(overlay).contains(overlay.getString(R.string.connectionOverlay_tapToDisconnect)));
        List<String> texts = AppHost.visibleTexts(dashboard);
        assertTrue(texts.contains("Mocked Glyph"));
        // A text such as "85%" shows that the battery level reached the dashboard; the message
        // lists every visible text if none matches.
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.matches("\\d+%")));

        // The row is looked up again because the list may have rebuilt its rows; a click on the
        // connected row disconnects it.
        row(overlay, "Mocked Glyph").performClick();
        AppHost.idle(Duration.ofSeconds(2));

        assertNull(GlyphFacade.getConnectedGlyph());
        assertTrue(AppHost.visibleTexts(dashboard).contains(dashboard.getString(R.string.dashboard_hintConnect)));
    }

    @Test
    public void dashboardTilesOpenTheirScreensAndTheNotificationOpensTheOverlay() {
        Activity dashboard = AppHost.start();
        // Empties the queue of started intents, so each nextStarted below returns exactly the
        // intent its click caused.
        drainStarted();

        // Without the location permission the headset tile explains instead of opening the overlay.
        click(dashboard, "frmHeadset");
        assertNull(nextStarted());
        assertEquals(dashboard.getString(R.string.dashboard_errPermissionsDenied),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(dashboard, "frmTutorial");
        assertEquals(TutorialActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Selects the options menu item whose id is 1, which opens the settings.
        shadowOf(dashboard).clickMenuItem(1);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The mocked device runs firmware 1.0, older than the bundled one: the banner offers the update.
        assertFalse(dashboard.getWindow().getDecorView().findViewWithTag("imgBanner").isShown());
        AppHost.connectMockedGlyph();
        // The extra second lets the dashboard compare the reported firmware version and show the
        // banner before it is clicked.
        AppHost.idle(Duration.ofSeconds(1));
        click(dashboard, "imgBanner");
        assertEquals(FirmwareUpdateActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The ongoing notification opens the overlay right on the connected device, without help pages.
        NotificationManager notifications =
                (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // PendingIntent.send throws a checked exception, which is rethrown as an assertion
            // failure so the test fails with its cause.
            shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The notification's intent is queued like any started activity, so openStarted opens the
        // overlay it names.
        Activity overlay = AppHost.openStarted();
        assertEquals(ConnectionOverlayActivity.class, overlay.getClass());
        AppHost.idle(Duration.ofSeconds(1));
        // A hidden paginator and a single page show that the overlay opened directly on the scan
        // list.
        assertEquals(View.GONE, overlay.findViewById(R.id.frm_paginator_overlay).getVisibility());
        assertEquals(1, ((ViewAnimator) overlay.findViewById(R.id.pageContainer)).getChildCount());
        row(overlay, "Mocked Glyph");
        assertTrue(AppHost.visibleTexts(overlay).contains(overlay.getString(R.string.connectionOverlay_tapToDisconnect)));
    }

    @Test
    public void overlayHelpPagesLeadToTheScanListAndItsLinksCloseOrRegister() {
        // The host's Bluetooth adapter is off, so both help pages show before the scan list.
        grantLocation();
        Activity dashboard = AppHost.start();
        click(dashboard, "frmHeadset");
        Activity overlay = AppHost.openStarted();
        assertTrue(AppHost.visibleTexts(overlay).contains("Turn your Glyph on to connect to it."));
        // One dot per help page, with the first page's dot active.
        int[] firstPageDots = dots(overlay);
        assertEquals(2, firstPageDots.length);
        assertNotEquals(firstPageDots[0], firstPageDots[1]);
        assertEquals(R.drawable.ic_dot_active, firstPageDots[0]);

        swipe(overlay);
        assertTrue(AppHost.visibleTexts(overlay).contains("Turn Bluetooth on to find your Glyph."));
        int[] secondPageDots = dots(overlay);
        // After the swipe the two dots have swapped drawables, so the active one is now second.
        assertEquals(firstPageDots[1], secondPageDots[0]);
        assertEquals(firstPageDots[0], secondPageDots[1]);

        // The scan with Bluetooth off finds nothing: it says so, and the info icon goes back to help.
        swipe(overlay);
        AppHost.idle(Duration.ofSeconds(1));
        // The third page is the scan list, which hides the paginator.
        assertEquals(View.GONE, overlay.findViewById(R.id.frm_paginator_overlay).getVisibility());
        assertEquals(overlay.getString(R.string.connectionOverlay_errBtOff), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.visibleTexts(overlay).contains(overlay.getString(R.string.connectionOverlay_noDeviceFound)));
        click(overlay, "imgInfo");
        // The info icon's page change is posted, so the looper runs before the texts are read.
        AppHost.idle();
        assertTrue(AppHost.visibleTexts(overlay).contains("Turn your Glyph on to connect to it."));

        // The close button on the turn-on page finishes the whole overlay.
        overlay.findViewById(R.id.btnCloseTurnOnGlyph).performClick();
        assertTrue(overlay.isFinishing());

        // A fresh overlay is opened for each link because every link finishes the one it is in.
        overlay = openScanList(dashboard);
        click(overlay, "txtRegister");
        Intent register = nextStarted();
        assertEquals(SettingsActivity.class.getName(), register.getComponent().getClassName());
        // The register link opens the settings with the toregister flag set.
        assertTrue(register.getBooleanExtra("toregister", false));
        click(overlay, "btnClose");
        assertTrue(overlay.isFinishing());

        overlay = openScanList(dashboard);
        click(overlay, "frmClose");
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void scanListShowsGlyphsOfTheLastScanAndKeepsThoseSeenAgain() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter on, the scan list can run real LE scans that report() feeds.
        shadowOf(adapter).setEnabled(true);
        grantLocation();
        Activity dashboard = AppHost.start();
        Activity overlay = openScanList(dashboard);
        // The first second lets the scan list start its first scan.
        AppHost.idle(Duration.ofSeconds(1));

        // A scan that finds nothing says so and scans again.
        AppHost.idle(Duration.ofSeconds(5));
        assertTrue(AppHost.visibleTexts(overlay).contains(overlay.getString(R.string.connectionOverlay_noDeviceFound)));

        // Only adverts of the glyph service are listed.
        report(adapter, "00:11:22:33:44:01", "Glyph A", glyphAdvert());
        report(adapter, "00:11:22:33:44:02", "Glyph B", glyphAdvert());
        // This advert lacks the glyph service UUID bytes, so filtering, on by default, leaves it
        // out.
        report(adapter, "00:11:22:33:44:03", "Speaker", new byte[] {2, 1, 6});
        // Five seconds end the scan that received the three reports, and the list then shows what
        // that scan found.
        AppHost.idle(Duration.ofSeconds(5));
        List<String> texts = AppHost.visibleTexts(overlay);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Glyph A", "Glyph B",
                overlay.getString(R.string.connectionOverlay_tapToConnect))));
        assertFalse(texts.contains("Speaker"));

        // The next scan sees Glyph A again but not Glyph B: A stays listed, B leaves.
        report(adapter, "00:11:22:33:44:01", "Glyph A", glyphAdvert());
        // This scan received only Glyph A, so when it ends the list keeps Glyph A and drops Glyph
        // B.
        AppHost.idle(Duration.ofSeconds(5));
        assertTrue(AppHost.visibleTexts(overlay).contains("Glyph A"));
        assertFalse(AppHost.visibleTexts(overlay).contains("Glyph B"));
    }

    @Test
    public void dashboardReconnectsToTheLastDeviceAndEndsALinkWithoutTheGlyphService() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The saved address makes the dashboard scan for that one device to reconnect.
        Settings.setLastConnectedDeviceMAC("00:11:22:33:44:01");
        AppHost.start();
        AppHost.idle(Duration.ofSeconds(1));

        report(adapter, "00:11:22:33:44:02", "Glyph B", glyphAdvert());
        AppHost.idle(Duration.ofSeconds(1));
        // An advert from any other address starts no connection.
        assertFalse(GlyphFacade.isConnectedOrConnecting());

        report(adapter, "00:11:22:33:44:01", "Glyph A", glyphAdvert());
        AppHost.idle(Duration.ofSeconds(1));
        // The saved address seen in a scan starts a connection to it.
        assertTrue(GlyphFacade.isConnecting());

        // The link comes up, but the device offers only a battery service.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice("00:11:22:33:44:01")).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        // Reports the link as up, so the app discovers services, finds no glyph service and gives
        // the link up.
        shadowOf(gatt).notifyConnection("00:11:22:33:44:01");
        AppHost.idle();
        assertFalse(GlyphFacade.isConnectedOrConnecting());
        // The app closed the GATT as well as disconnecting, so no link to the device is left open.
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void hiddenDashboardNeitherScansNorConnectsUntilItResumes() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Settings.setLastConnectedDeviceMAC("00:11:22:33:44:01");
        Activity dashboard = AppHost.start();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();

        // Left at once, before its reconnect scan starts.
        instrumentation.callActivityOnPause(dashboard);
        AppHost.idle(Duration.ofSeconds(2));
        // No LE scan callback is registered, so the paused dashboard started no scan.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // Left while the connect to the saved device waits.
        instrumentation.callActivityOnResume(dashboard);
        AppHost.idle(Duration.ofSeconds(1));
        // The saved device is seen and the connection is pending when the dashboard is paused.
        report(adapter, "00:11:22:33:44:01", "Glyph A", glyphAdvert());
        instrumentation.callActivityOnPause(dashboard);
        AppHost.idle(Duration.ofSeconds(2));
        // The pause dropped the pending connection even after two seconds passed.
        assertFalse(GlyphFacade.isConnectedOrConnecting());

        instrumentation.callActivityOnResume(dashboard);
        AppHost.idle(Duration.ofSeconds(1));
        // After resuming, the saved device must be seen again before a connection starts.
        report(adapter, "00:11:22:33:44:01", "Glyph A", glyphAdvert());
        AppHost.idle(Duration.ofSeconds(1));
        assertTrue(GlyphFacade.isConnecting());
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static Intent nextStarted() {
        // Each call removes the intent it returns from the shadow's queue and returns null once
        // the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void drainStarted() {
        // The empty body is intended: each call in the condition consumes one intent.
        while (nextStarted() != null) {
        }
    }

    private static void click(Activity activity, String tag) {
        // Fails with a NullPointerException if no view in the window carries the tag.
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    /** A right-to-left swipe across the screen, as the user turns a page. */
    private static void swipe(Activity activity) {
        // The finger moves 200 pixels leftwards, from x 300 to x 100 at y 200, within 20 ms.
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 100, 200, 0));
        // The second of idling lets the page change animation finish.
        AppHost.idle(Duration.ofSeconds(1));
    }

    /** Opens the overlay from the headset tile and turns its pages to the scan list. */
    private static Activity openScanList(Activity dashboard) {
        click(dashboard, "frmHeadset");
        Activity overlay = AppHost.openStarted();
        ViewAnimator pages = (ViewAnimator) overlay.findViewById(R.id.pageContainer);
        // Relies on each swipe turning one page. With two help pages and the list it swipes twice;
        // with only the list it does not swipe.
        while (pages.getDisplayedChild() < pages.getChildCount() - 1) {
            swipe(overlay);
        }
        return overlay;
    }

    /** The drawables of the paginator's dots, in order. */
    private static int[] dots(Activity overlay) {
        ViewGroup content = (ViewGroup) overlay.getWindow().getDecorView().findViewWithTag("lytContent");
        // Reads every second child as a dot; with four children the dots are read at indexes 0 and
        // 2.
        int[] dots = new int[content.getChildCount() / 2];
        for (int i = 0; i < dots.length; i++) {
            // The resource the dot's drawable was made from, which the tests compare with
            // R.drawable.ic_dot_active.
            dots[i] = shadowOf(((ImageView) content.getChildAt(2 * i)).getDrawable()).getCreatedFromResId();
        }
        return dots;
    }

    /** The scan list's row that shows the given name. */
    private static View row(Activity overlay, String name) {
        ViewGroup rows = (ViewGroup) overlay.getWindow().getDecorView().findViewWithTag("lytGlyphs");
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewWithTag("txtName")).getText().toString().equals(name)) {
                // The row's clickable frame, which the clicks and the blink indicator lookups go
                // through.
                return row.findViewWithTag("frmParent");
            }
        }
        // The failure message lists every visible text to show what the list held instead.
        throw new AssertionError("no row " + name + " in " + AppHost.visibleTexts(overlay));
    }

    /** What the host's Bluetooth does when a running LE scan receives an advert. */
    private static void report(BluetoothAdapter adapter, String address, String name, byte[] advert) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // Named on the shadow so that the app reads this name from the device it receives.
        shadowOf(device).setName(name);
        // Expects exactly one registered LE scan callback, so a scan must be running; -60 is the
        // reported signal strength.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, advert);
        // Runs the work the app posted in response to the report.
        AppHost.idle();
    }

    /** An advert that lists the glyph service: its 128-bit UUID, least significant byte first. */
    private static byte[] glyphAdvert() {
        byte[] advert = new byte[18];
        // The length of what follows: one type byte and the 16 UUID bytes.
        advert[0] = 17;
        advert[1] = 0x07;
        for (int i = 0; i < 16; i++) {
            // Reads the hex string from its end, two digits at a time: i = 0 takes "66", the last
            // pair, and i = 15 takes "cd", the first pair.
            advert[2 + i] = (byte) Integer.parseInt(SERVICE_UUID.substring(30 - 2 * i, 32 - 2 * i), 16);
        }
        return advert;
    }
}
