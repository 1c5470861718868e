/*
 * Drives the app in diagnostic mode under Robolectric, from its launch screen through the
 * diagnostic list and each page it opens, against the mocked device. Every lookup goes by tag and
 * only searches the page in front of the pageContainer ViewAnimator, so a page must be opened (row
 * tap plus slide) before its views can be read or clicked. After each tap, back press or request,
 * the helpers idle the app so slides, looper callbacks and the mocked device's delayed answers
 * run. State carries across the calls of a test through the static Settings and GlyphFacade, which
 * the asserts read directly.
 */
package com.dradelio.glyph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dradelio.glyph.activity.DashboardActivity;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.model.type.ApplicationMode;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.List;

/**
 * Diagnostic mode from the app's start: the diagnostic list, app settings, connection, device
 * info and the device test pages, with the app's mocked device.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticTest {

    /**
     * Each label must match both a row's text in the list and the action bar title of the page it
     * opens.
     */
    private static final String[] ROWS = {"Settings", "Connection", "Glyph Info",
            "Connection Update Test", "Get Battery Test", "Get Glyph Info Test",
            "Get Glyph Status Test", "Get Glyph Protocol Version Test", "Set Glyph Name Test",
            "Set Glyph IPD Test", "Head Tracking Test", "Upgrade Test", "DFU Test"};

    @Before
    public void diagnosticMode() {
        // Runs before each test, so AppHost.start lands on the diagnostic list unless a test
        // changes the mode first.
        Settings.setApplicationMode(ApplicationMode.Diagnostic);
    }

    @Test
    public void listOpensEachPageAndShowsTheAppVersion() {
        Activity screen = AppHost.start();
        // The version text shows only on the list, so its presence means the list is in front and
        // its absence means a page is.
        assertTrue(AppHost.visibleTexts(screen).contains("v1.3.0"));

        for (String row : ROWS) {
            open(screen, row);
            assertEquals(row, ((AppCompatActivity) screen).getSupportActionBar().getTitle());
            assertFalse(AppHost.visibleTexts(screen).contains("v1.3.0"));

            // Back returns to the list; the slide wait lets the list become the current view again
            // before the version text is checked.
            screen.onBackPressed();
            slide();
            assertTrue(AppHost.visibleTexts(screen).contains("v1.3.0"));
        }
    }

    @Test
    public void appSettingsAreKeptAndTheModeDecidesWhatTheSplashOpens() {
        Activity screen = AppHost.start();
        open(screen, "Settings");

        // After one tap each, the asserts below expect the mocked device on and filtering off.
        click(screen, "lytMockedDevice");
        click(screen, "lytDeviceFiltering");
        click(screen, "lytSelectAppMode");
        // The user picks Consumer in the spinner's list.
        ((Spinner) view(screen, "spnSelectAppMode")).setSelection(ApplicationMode.Consumer.ordinal());
        // The spinner reports a selection through the looper, so idling lets its listener store
        // the mode before the asserts.
        AppHost.idle();

        assertTrue(Settings.isMockedDeviceEnabled());
        assertFalse(Settings.isDeviceFilteringEnabled());
        assertEquals(ApplicationMode.Consumer, Settings.getApplicationMode());
        // A fresh start after the change opens the dashboard, showing the stored mode picks the
        // launch screen.
        assertEquals(DashboardActivity.class, AppHost.start().getClass());
    }

    @Test
    public void connectionPageConnectsTheMockedDeviceAndDisconnectsIt() {
        // Enabled before start, so the connection page's scan can find the mocked device.
        Settings.setMockedDeviceEnabled(true);
        Activity screen = AppHost.start();
        open(screen, "Connection");
        // Paused before its scan starts, the page scans only once it resumes.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        AppHost.idle(Duration.ofSeconds(2));
        // Two seconds paused bring no scan result.
        assertFalse(AppHost.visibleTexts(screen).contains("[] Mocked Glyph"));
        instrumentation.callActivityOnResume(screen);
        AppHost.idle(Duration.ofSeconds(1));
        // Within a second of resuming, the scan lists the mocked device.
        assertTrue(AppHost.visibleTexts(screen).contains("[] Mocked Glyph"));

        // Tapping the scanned row connects and shows a progress dialog until the connection
        // completes within the next two seconds.
        clickRow(screen, "[] Mocked Glyph");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppHost.idle(Duration.ofSeconds(2));
        assertFalse(progress.isShowing());
        assertTrue(GlyphFacade.isConnected());
        List<String> texts = AppHost.visibleTexts(screen);
        // Once connected, the device's row follows the "Connected Glyph" header.
        assertEquals("[] Mocked Glyph", texts.get(texts.indexOf("Connected Glyph") + 1));

        // Tapping the connected row again disconnects and moves the device back to the scanned
        // rows.
        clickRow(screen, "[] Mocked Glyph");
        assertFalse(GlyphFacade.isConnected());
        texts = AppHost.visibleTexts(screen);
        assertFalse(texts.contains("Connected Glyph"));
        assertTrue(texts.contains("[] Mocked Glyph"));
    }

    @Test
    public void glyphInfoShowsTheConnectedDevice() {
        Activity screen = AppHost.start();
        // Connected before the page opens, so the page reads a connected device; the mocked device
        // has an empty address.
        AppHost.connectMockedGlyph();
        open(screen, "Glyph Info");

        assertEquals("Status: Connected\nName: Mocked Glyph\nAddress: \nMocked: Yes\n",
                text(screen, "txtInfo"));
    }

    @Test
    public void requestPagesPrintTheDeviceAnswers() {
        Activity screen = AppHost.start();
        AppHost.connectMockedGlyph();

        open(screen, "Connection Update Test");
        // A minimum of 40000 against a maximum of 12 fails the input check: a toast, and nothing
        // is sent.
        type(screen, "txtMinInterval", "40000");
        type(screen, "txtMaxInterval", "12");
        type(screen, "txtSlaveLatency", "0");
        type(screen, "txtSupervisionTimeout", "400");
        click(screen, "btnSendRequest");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please check your input"));
        assertEquals("", text(screen, "txtOutput"));
        // With a minimum of 6 the same form passes and the request reaches the mocked bridge,
        // which answers NotImplemented.
        type(screen, "txtMinInterval", "6");
        click(screen, "btnSendRequest");
        assertEquals("Response: NotImplemented\nMessage: Request not implemented on MockedGlyphBridge\n"
                + "Name: Mocked Glyph\n", text(screen, "txtOutput"));

        // The mocked battery level varies, so only its digits are matched.
        assertTrue(send(screen, "Get Battery Test").matches(
                "Response: Success\nMessage: \nBattery Percentage: \\d+\n"));
        assertEquals("Response: Success\nMessage: \nFirmware Version: 1.0\nHardware Version: 2.0\n"
                + "Serial Number: 000000ffffff\n", send(screen, "Get Glyph Info Test"));
        assertTrue(send(screen, "Get Glyph Status Test").matches(
                "Response: Success\nMessage: \nBattery Percentage: \\d+\nHDMI Connected: Yes\n"));
        assertEquals("Response: Success\nMessage: \nProtocol Version: 1\n",
                send(screen, "Get Glyph Protocol Version Test"));

        // send leaves the last request page in front, so back goes to the list before the name
        // page is opened.
        screen.onBackPressed();
        slide();
        open(screen, "Set Glyph Name Test");
        type(screen, "txtInput", "Renamed");
        click(screen, "btnSendRequest");
        assertEquals("Response: Success\nMessage: \nName: Renamed\n", text(screen, "txtOutput"));
        // The new name is also stored on the connected device.
        assertEquals("Renamed", GlyphFacade.getConnectedGlyph().getName());
    }

    @Test
    public void headTrackingAndUpgradePagesListTheNotifications() {
        Activity screen = AppHost.start();
        AppHost.connectMockedGlyph();

        open(screen, "Head Tracking Test");
        type(screen, "numInput", "0");
        click(screen, "btnStartRequest");
        // A frequency of 0 is outside 1 to 1000, so nothing starts.
        assertEquals("Notification frequency needs to be between 1 and 1000", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, "txtOutput"));
        type(screen, "numInput", "5");
        // A direct click, without the helper's 100 ms idle, keeps the wait at exactly one second.
        view(screen, "btnStartRequest").performClick();
        // At 5 Hz, four notifications follow the start answer within a second.
        AppHost.idle(Duration.ofSeconds(1));
        click(screen, "btnStopRequest");
        String output = text(screen, "txtOutput");
        assertTrue(output.startsWith("Request: Start Head Tracking\nResponse: Success\nFrequency: 5 Hz\n"));
        assertTrue(output.contains("Notification: 4\n"));
        assertFalse(output.contains("Notification: 5\n"));
        // (?s) lets . span the newlines around the stop answer.
        assertTrue(output.matches("(?s).*Request: Stop Head Tracking\nResponse: Success\nMessage: \n"
                + "Duration: \\d+ ms\nTotal received: 4\n.*"));

        screen.onBackPressed();
        slide();
        open(screen, "Upgrade Test");
        // "[built-in]" is the label of the default firmware file, which the output below names as
        // 4096 bytes.
        assertTrue(AppHost.visibleTexts(screen).contains("[built-in]"));
        view(screen, "btnStartRequest").performClick();
        AppHost.idle(Duration.ofSeconds(1));
        click(screen, "btnStopRequest");
        output = text(screen, "txtOutput");
        assertTrue(output.startsWith("Request: Start Firmware Upgrade\nFile: firmwares/default.bin \n"
                + "Size: 4096 bytes\nResponse: Success\n"));
        assertTrue(output.contains("Notification: Ongoing"));
        assertTrue(output.endsWith("Request: Stop Firmware Upgrade\nResponse: Success\nMessage: \n\n"));
        // Gives the stopped run a second before the next start.
        AppHost.idle(Duration.ofSeconds(1));

        // A full run of the mocked device takes at most 12 s; only then does finalize succeed.
        view(screen, "btnStartRequest").performClick();
        // Thirteen seconds cover the longest 12 s run of the mocked device.
        AppHost.idle(Duration.ofSeconds(13));
        assertTrue(text(screen, "txtOutput").contains("Notification: Completed"));
        click(screen, "btnFinalizeRequest");
        assertTrue(text(screen, "txtOutput").endsWith(
                "Request: Finalize Firmware Upgrade\nResponse: Success\nMessage: \n\n"));
    }

    @Test
    public void disconnectingStopsTheMockedDevicesHeadTrackingAndUpgrade() {
        AppHost.start();
        AppHost.connectMockedGlyph();
        // Started through the facade with null callbacks: no page is involved, only the
        // simulators' logs.
        GlyphFacade.headTrackingStartTask(5, null);
        GlyphFacade.upgradeFirmwareStartTask(new ByteArrayInputStream(new byte[4096]), 4096, null);
        AppHost.idle(Duration.ofSeconds(1));

        GlyphFacade.disconnect();
        // The log count at disconnect; it must not grow over the next 13 s, the longest upgrade
        // run.
        int sent = simulatorLogs();
        AppHost.idle(Duration.ofSeconds(13));
        assertEquals(sent, simulatorLogs());

        // Disconnected before the start answers arrive, the device starts nothing.
        AppHost.connectMockedGlyph();
        GlyphFacade.headTrackingStartTask(5, null);
        GlyphFacade.upgradeFirmwareStartTask(new ByteArrayInputStream(new byte[4096]), 4096, null);
        // Disconnected before either start answer arrives, so the total stays at the count from
        // the first round.
        GlyphFacade.disconnect();
        AppHost.idle(Duration.ofSeconds(13));
        assertEquals(sent, simulatorLogs());
    }

    /** How many notifications the mocked device's simulators have sent, as they log each. */
    private static int simulatorLogs() {
        // Both simulators log once per notification, so the sum counts every notification sent so
        // far.
        return ShadowLog.getLogsForTag("MockedTrackingSimulator").size()
                + ShadowLog.getLogsForTag("MockedUpgradeSimulator").size();
    }

    @Test
    public void dfuPageUpdatesWithTheBundledFirmwareAndStops() {
        Activity screen = AppHost.start();
        AppHost.connectMockedGlyph();
        open(screen, "DFU Test");
        // The page needs a moment to list the bundled firmware file and check whether an update is
        // available.
        AppHost.idle(Duration.ofMillis(100));
        assertTrue(AppHost.visibleTexts(screen).contains("[product_ota-duffman-1-g0c06905.bin]"));
        assertEquals("Update is available: true\n", text(screen, "txtOutput"));

        view(screen, "btnStartRequest").performClick();
        AppHost.idle(Duration.ofSeconds(1));
        // A percentage of at least 1 shows the update is under way.
        assertTrue(text(screen, "txtState").matches("Updating - [1-9]\\d*%"));
        // Paused and resumed mid-update, the page keeps the running update for Stop.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        AppHost.idle(Duration.ofMillis(100));
        // Stop ends the running update, which the page reports as Failed.
        click(screen, "btnStopRequest");
        assertEquals("Failed", text(screen, "txtState"));
        assertEquals("Update is available: true\nState: Starting\nState: Updating\nState: Failed\n",
                text(screen, "txtOutput"));

        // Start follows the connection.
        GlyphFacade.disconnect();
        // Disconnecting disables Start; reconnecting enables it again.
        assertFalse(view(screen, "btnStartRequest").isEnabled());
        AppHost.connectMockedGlyph();
        assertTrue(view(screen, "btnStartRequest").isEnabled());
    }

    // The pages slide in for 250 ms; the page shows its title once the slide ends.
    private static void slide() {
        // 300 ms covers the 250 ms slide with room to spare.
        AppHost.idle(Duration.ofMillis(300));
    }

    /**
     * Taps the row, then waits for its page to slide in so lookups find that page.
     */
    private static void open(Activity screen, String row) {
        clickRow(screen, row);
        slide();
    }

    /** Opens a request page, sends its request and returns the printed answer. */
    private static String send(Activity screen, String row) {
        screen.onBackPressed();
        slide();
        open(screen, row);
        click(screen, "btnSendRequest");
        return text(screen, "txtOutput");
    }

    /** Taps the row of the shown list whose label has this text. */
    private static void clickRow(Activity screen, String text) {
        // The list of the page in front; only that page's list is searched.
        ListView list = (ListView) page(screen).findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built fresh from the adapter to read its label; disabled rows, such
            // as section headers, are skipped.
            View row = adapter.getView(i, null, list);
            if (adapter.isEnabled(i) && text.equals(label(row))) {
                // performItemClick calls the list's item-click listener as a tap would.
                list.performItemClick(row, i, adapter.getItemId(i));
                AppHost.idle();
                return;
            }
        }
        // Fails the test when no enabled row has this label.
        throw new AssertionError("No row " + text);
    }

    private static String label(View row) {
        // Rows label themselves with either tag, txtText taking priority; a row with neither
        // yields null and never matches.
        View label = row.findViewWithTag("txtText") != null ? row.findViewWithTag("txtText")
                : row.findViewWithTag("txtName");
        return label == null ? null : ((TextView) label).getText().toString();
    }

    private static View page(Activity screen) {
        // The ViewAnimator's current child is the page in front.
        return ((ViewAnimator) screen.findViewById(R.id.pageContainer)).getCurrentView();
    }

    private static View view(Activity screen, String tag) {
        // Limited to the page in front, so tags repeated on pages behind are never found.
        return page(screen).findViewWithTag(tag);
    }

    private static void click(Activity screen, String tag) {
        view(screen, tag).performClick();
        // Lets the click's immediate effects, such as toasts and quick answers, run before the
        // caller reads the page.
        AppHost.idle(Duration.ofMillis(100));
    }

    /**
     * Only sets the text; nothing is sent until a button is clicked.
     */
    private static void type(Activity screen, String tag, String text) {
        ((TextView) view(screen, tag)).setText(text);
    }

    private static String text(Activity screen, String tag) {
        return ((TextView) view(screen, tag)).getText().toString();
    }
}
