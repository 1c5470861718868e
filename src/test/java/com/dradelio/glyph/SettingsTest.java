/*
 * Drives the Settings screen under Robolectric through its own views, starting from the dashboard
 * each time, while a local ApiServer that is started before and stopped after every test collects
 * crash reports and is expected to answer the registration requests. The helpers find the shown
 * page as the current child of the pageContainer ViewAnimator, tap list rows by their text, and
 * wait for background work by idling the main looper and polling. The device tests call
 * connectMockedGlyph before opening Settings, so its device rows have a device behind them.
 */
package com.dradelio.glyph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dradelio.glyph.activity.FirmwareUpdateActivity;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.device.GlyphResponseCallback;
import com.dradelio.glyph.tools.CrashReportSender;
import com.dradelio.libglyph.model.response.GetBatteryResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import server.ApiServer;

/** Settings: its list and pages, device info and rename, registration, and crash reports. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A new server is made for each test on the fixed ApiServer.DEFAULT_PORT, so each test's
     * server must be stopped before the next one can bind that port.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(ApiServer.DEFAULT_PORT);
        server.start();
    }

    @After
    public void stopServer() {
        // Runs after each test, whether it passes or fails, which frees the port for the next
        // test.
        server.stop();
    }

    @Test
    public void settingsListOpensHelpTermsAndPrivacyAndTogglesTheVersion() throws Exception {
        // openSettings reaches Settings the way a user does, through the dashboard's action bar
        // item.
        Activity settings = openSettings(AppHost.start());

        // The row reads the wall clock: taps 300 ms apart are two single taps, the next one at once
        // makes a double tap.
        String shortVersion = settings.getString(R.string.settings_appVersion, "1.3.0");
        clickRow(settings, shortVersion);
        Thread.sleep(300);
        clickRow(settings, shortVersion);
        // Two single taps change nothing, so the row still shows the short version.
        assertTrue(AppHost.visibleTexts(settings).contains(shortVersion));
        clickRow(settings, shortVersion);
        // The second and third taps count as a double tap, which switches the row to the full
        // version string.
        assertTrue(AppHost.visibleTexts(settings).contains(settings.getString(R.string.settings_appVersion, "1.3.0.014")));

        clickRow(settings, settings.getString(R.string.settings_help));
        assertTrue(AppHost.visibleTexts(settings).contains(settings.getString(R.string.settings_helpGoto)));
        // The help page's link starts an ACTION_VIEW intent. Robolectric records the intent
        // instead of opening a browser, so getNextStartedActivity hands it back here.
        currentPage(settings).findViewWithTag("txtlink").performClick();
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(settings.getString(R.string.helpURL), browser.getDataString());
        // Back returns to the settings list, so the next clickRow finds its rows on the current
        // page.
        settings.onBackPressed();

        clickRow(settings, settings.getString(R.string.settings_termsConditions));
        // The legal pages load bundled raw resources into the page's WebView. The shadow records
        // only the last URL that was loaded.
        assertEquals("file:///android_res/raw/terms_conditions.html", loadedUrl(settings));
        settings.onBackPressed();

        clickRow(settings, settings.getString(R.string.settings_privacyPolicy));
        assertEquals("file:///android_res/raw/privacy_policy.html", loadedUrl(settings));
    }

    @Test
    public void deviceInfoShowsTheDeviceOpensTheUpdateAndRenamesIt() {
        Activity dashboard = AppHost.start();
        AppHost.connectMockedGlyph();
        Activity settings = openSettings(dashboard);

        clickRow(settings, settings.getString(R.string.settings_deviceInfo));
        // A second of idle lets the page's pending work finish before its texts are read.
        AppHost.idle(Duration.ofSeconds(1));
        String update = settings.getString(R.string.settings_firmwareUpdateAvailable);
        // The page shows the device's values and, because an update is offered, an extra row for
        // it. Tapping that row starts FirmwareUpdateActivity.
        assertTrue(AppHost.visibleTexts(settings).containsAll(Arrays.asList("000000ffffff", "1.0", update)));
        clickRow(settings, update);
        assertEquals(FirmwareUpdateActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        ((TextView) currentPage(settings).findViewWithTag("edtGlyphName")).setText("Ann's Glyph");
        // Only leaving the page by Back applies the name typed into the field; the dashboard shows
        // it after a second of idle.
        settings.onBackPressed();
        AppHost.idle(Duration.ofSeconds(1));

        assertTrue(AppHost.visibleTexts(dashboard).contains("Ann's Glyph"));

        // A rename that ignores its result, and a request sent in the same pass.
        final List<GetBatteryResponse> battery = new ArrayList<>();
        // Passing a null callback checks that a rename still goes through when nobody waits for
        // its result.
        GlyphFacade.setGlyphName("Ben's Glyph", null);
        GlyphFacade.getBattery(new GlyphResponseCallback<GetBatteryResponse>() {
            @Override
            protected void onResponse(GetBatteryResponse response) {
                battery.add(response);
            }
        });
        // Both requests are sent in the same pass. The new name and the successful battery answer
        // together show that the rename without a callback neither got lost nor blocked the
        // request after it.
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals("Ben's Glyph", GlyphFacade.getConnectedGlyph().getName());
        assertEquals(GlyphResponseStatus.Success, battery.get(0).getStatus());
    }

    @Test
    public void registrationAssignsTheSerialToTheEmail() throws Exception {
        Activity dashboard = AppHost.start();
        AppHost.connectMockedGlyph();
        Activity settings = openSettings(dashboard);
        clickRow(settings, settings.getString(R.string.settings_register));
        View page = currentPage(settings);
        TextView email = (TextView) page.findViewWithTag("edtEmail");
        TextView serial = (TextView) page.findViewWithTag("edtSerial");
        View register = page.findViewWithTag("txtRegister");

        // The serial field starts out holding the connected device's serial.
        assertEquals("000000ffffff", serial.getText().toString());
        email.setText("ann@example");
        // Register stays disabled for the incomplete address, and again when the address is
        // complete but the serial is empty.
        assertFalse(register.isEnabled());
        email.setText("ann@example.com");
        serial.setText("");
        assertFalse(register.isEnabled());
        serial.setText("000000ffffff");
        // With both fields filled, the click sends the registration. Its answer arrives through
        // background work, hence awaitDialogMessage.
        register.performClick();

        // The answer dialog replaces the progress dialog, the thank-you text is shown, and the
        // address is kept in Settings.
        assertEquals(settings.getString(R.string.settings_thankYouRegister2), awaitDialogMessage());
        assertTrue(page.findViewWithTag("txtThankYou").isShown());
        assertEquals("ann@example.com", Settings.getUserEmail());

        // The info overlay must close both from its button and from its frame. Each pass opens it
        // again, because the overlay from the pass before is already finishing.
        for (String closer : new String[] {"btnClose", "frmClose"}) {
            page.findViewWithTag("imgInfo").performClick();
            Activity overlay = AppHost.openStarted();
            overlay.findViewById(R.id.pageContainer).findViewWithTag(closer).performClick();
            assertTrue(overlay.isFinishing());
        }
    }

    @Test
    public void registrationFromTheOverlayShowsTheServersRefusal() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity dashboard = AppHost.start();
        AppHost.connectMockedGlyph();
        // The dashboard's headset frame opens an overlay. The overlay's Register link opens
        // Settings directly on its registration page, so the current page is that page without any
        // clickRow.
        dashboard.findViewById(R.id.pageContainer).findViewWithTag("frmHeadset").performClick();
        Activity overlay = AppHost.openStarted();
        overlay.findViewById(R.id.pageContainer).findViewWithTag("txtRegister").performClick();
        Activity settings = AppHost.openStarted();
        View page = currentPage(settings);

        ((TextView) page.findViewWithTag("edtEmail")).setText("bob@example.com");
        ((TextView) page.findViewWithTag("edtSerial")).setText("12-34");
        page.findViewWithTag("txtRegister").performClick();

        // The dialog shows the refusal text, and the thank-you text stays hidden.
        assertEquals("The serial number is not valid.", awaitDialogMessage());
        assertFalse(page.findViewWithTag("txtThankYou").isShown());
    }

    @Test
    public void crashReportGoesThroughAcraWithTheMappedFieldsOnly() throws Exception {
        // ACRA is set up once per JVM and sends from its own thread, so wait for this test's report.
        String message = "crash report " + System.nanoTime();
        // A silent exception sends a report without ending the test. The unique message lets the
        // loop pick out this test's report from any report sent earlier in the same JVM.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException(message));

        Map<String, String> report = null;
        // Polls every 100 ms for at most ten seconds. String.valueOf turns a report that has no
        // stackTrace into "null", so such a report is skipped instead of throwing.
        for (long deadline = System.currentTimeMillis() + 10000; report == null; Thread.sleep(100)) {
            assertTrue("No crash report reached the server", System.currentTimeMillis() < deadline);
            for (Map<String, String> received : new ArrayList<>(server.getCrashReports())) {
                if (String.valueOf(received.get("stackTrace")).contains(message)) {
                    report = received;
                }
            }
        }
        // The report holds exactly the field names that are values in CrashReportSender's mapping,
        // no more and no fewer.
        assertEquals(new HashSet<>(CrashReportSender.getMapping().values()), report.keySet());
        assertEquals("1.0", report.get("versionName"));
    }

    /** Opens Settings from the dashboard's action bar item, as a user taps it. */
    private static Activity openSettings(Activity dashboard) {
        // Searches the whole decor view, because the action bar item lies outside the content
        // view. If nothing matches, get(0) throws.
        ArrayList<View> found = new ArrayList<>();
        dashboard.getWindow().getDecorView().findViewsWithText(found,
                dashboard.getString(R.string.activity_settings), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Tapping the item starts Settings, and openStarted returns that started activity.
        return AppHost.openStarted();
    }

    private static View currentPage(Activity activity) {
        // Pages are the children of the ViewAnimator, and only its current child is on screen.
        return ((ViewAnimator) activity.findViewById(R.id.pageContainer)).getCurrentView();
    }

    /** Taps the row of the shown page's list that shows the text. */
    private static void clickRow(Activity activity, String text) {
        // populateItems makes the shadow ListView create its row views, which a ListView that was
        // never laid out has not done yet.
        ListView list = (ListView) currentPage(activity).findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        ArrayList<View> found = new ArrayList<>();
        // Only rows that exist as children are searched. The child index i also serves as the list
        // position, which holds while the first child is position 0. A match anywhere inside a row
        // selects that whole row.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                // Idling lets the page switch that the click starts take place before the caller
                // looks at the new page.
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    private static String loadedUrl(Activity activity) {
        return shadowOf((WebView) currentPage(activity).findViewWithTag("webView")).getLastLoadedUrl();
    }

    /**
     * Lets the requests' background work finish and returns the message of the dialog that the
     * page then shows instead of its progress dialog.
     */
    private static String awaitDialogMessage() throws InterruptedException {
        // At most 200 rounds, 50 ms apart, about ten seconds in all. Progress dialogs and dialogs
        // that are no longer showing are passed over, so only the page's answer dialog ends the
        // wait.
        for (int i = 0; i < 200; i++) {
            AppHost.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No answer from the server");
    }
}
