/*
 * Builds the diagnostic menu page from three list sections (Application, Glyph, Unit Tests), each
 * filled with labelled item presenters and given a header and a footer. Each section gets its own
 * click listener, and all of them forward to onSelectedItem. That method matches the tapped item
 * by reference against the stored fields and pushes a freshly built page for it. The constructor
 * also requests location permissions on Android M and later and writes the version label.
 */
package com.dradelio.glyph.presenter.diagnostic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.glyph.presenter.ListFooterPresenter;
import com.dradelio.glyph.presenter.SimpleHeaderPresenter;
import com.dradelio.glyph.presenter.diagnostic.app.AppSettingsPagePresenter;
import com.dradelio.glyph.presenter.diagnostic.device.DeviceConnectionPagePresenter;
import com.dradelio.glyph.presenter.diagnostic.device.DeviceInfoPagePresenter;
import com.dradelio.glyph.presenter.diagnostic.test.TestConnectionUpdatePagePresenter;
import com.dradelio.glyph.presenter.diagnostic.test.TestDfuPagePresenter;
import com.dradelio.glyph.presenter.diagnostic.test.TestGetBatteryPagePresenter;
import com.dradelio.glyph.presenter.diagnostic.test.TestGetGlyphInfoPagePresenter;
import com.dradelio.glyph.presenter.diagnostic.test.TestGetGlyphStatusPagePresenter;
import com.dradelio.glyph.presenter.diagnostic.test.TestGetProtocolVersionPagePresenter;
import com.dradelio.glyph.presenter.diagnostic.test.TestHeadTrackingPagePresenter;
import com.dradelio.glyph.presenter.diagnostic.test.TestSetGlyphNamePagePresenter;
import com.dradelio.glyph.presenter.diagnostic.test.TestSetIpdPagePresenter;
import com.dradelio.glyph.presenter.diagnostic.test.TestUpgradeFirmwarePagePresenter;
import com.dradelio.libdroid.presenter.ListPresenter;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.widget.listview.PresenterListAdapter;
import com.dradelio.libdroid.widget.listview.PresenterListClickListener;

public class DiagnosticPagePresenter extends ListPresenter {
    /**
     * Request code passed to requestPermissions and received back by the activity's permission
     * result callback.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 11;

    /**
     * Each adapter is one list section, and its rows appear in the order they are added in the
     * constructor.
     */
    private final PresenterListAdapter<DiagnosticItemPresenter> sectionApplication = new PresenterListAdapter<>();
    private final PresenterListAdapter<DiagnosticItemPresenter> sectionDevice = new PresenterListAdapter<>();
    private final PresenterListAdapter<DiagnosticItemPresenter> sectionUnitTests = new PresenterListAdapter<>();
    /**
     * Kept as fields because onSelectedItem identifies the tapped row by comparing references
     * against them. Adding a row therefore needs both a field and a branch there.
     */
    private final DiagnosticItemPresenter itemSettings;
    private final DiagnosticItemPresenter itemConnection;
    private final DiagnosticItemPresenter itemInfo;
    private final DiagnosticItemPresenter itemConnectionUpdate;
    private final DiagnosticItemPresenter itemTestGetBattery;
    private final DiagnosticItemPresenter itemTestGetGlyphInfo;
    private final DiagnosticItemPresenter itemTestGetGlyphStatus;
    private final DiagnosticItemPresenter itemTestGetProtocolVersion;
    private final DiagnosticItemPresenter itemTestSetGlyphName;
    private final DiagnosticItemPresenter itemTestSetIpd;
    private final DiagnosticItemPresenter itemTestHeadTracking;
    private final DiagnosticItemPresenter itemTestUpgradeFirmware;
    private final DiagnosticItemPresenter itemTestDfu;

    @UiField
    private TextView txtVersion;

    public DiagnosticPagePresenter(Context context) {
        // txtVersion is used at the end of this constructor and is never assigned in this class,
        // so the base constructor must bind @UiField views from the layout first.
        super(context, R.layout.page_diagnostic);

        // Each label is only the text shown in its row and plays no part in matching a selection.
        itemSettings = new DiagnosticItemPresenter(context, "Settings");
        sectionApplication.add(itemSettings);

        itemConnection = new DiagnosticItemPresenter(context, "Connection");
        sectionDevice.add(itemConnection);

        itemInfo = new DiagnosticItemPresenter(context, "Glyph Info");
        sectionDevice.add(itemInfo);

        // Although declared after the other test items, this row is added first, so it is the top
        // entry of the Unit Tests section.
        itemConnectionUpdate = new DiagnosticItemPresenter(context, "Connection Update Test");
        sectionUnitTests.add(itemConnectionUpdate);

        itemTestGetBattery = new DiagnosticItemPresenter(context, "Get Battery Test");
        sectionUnitTests.add(itemTestGetBattery);

        itemTestGetGlyphInfo = new DiagnosticItemPresenter(context, "Get Glyph Info Test");
        sectionUnitTests.add(itemTestGetGlyphInfo);

        itemTestGetGlyphStatus = new DiagnosticItemPresenter(context, "Get Glyph Status Test");
        sectionUnitTests.add(itemTestGetGlyphStatus);

        itemTestGetProtocolVersion = new DiagnosticItemPresenter(context, "Get Glyph Protocol Version Test");
        sectionUnitTests.add(itemTestGetProtocolVersion);

        itemTestSetGlyphName = new DiagnosticItemPresenter(context, "Set Glyph Name Test");
        sectionUnitTests.add(itemTestSetGlyphName);

        itemTestSetIpd = new DiagnosticItemPresenter(context, "Set Glyph IPD Test");
        sectionUnitTests.add(itemTestSetIpd);

        itemTestHeadTracking = new DiagnosticItemPresenter(context, "Head Tracking Test");
        sectionUnitTests.add(itemTestHeadTracking);

        itemTestUpgradeFirmware = new DiagnosticItemPresenter(context, "Upgrade Test");
        sectionUnitTests.add(itemTestUpgradeFirmware);

        itemTestDfu = new DiagnosticItemPresenter(context, "DFU Test");
        sectionUnitTests.add(itemTestDfu);
        
        // Header and footer are set on each adapter before the adapter is handed to addSection.
        sectionApplication.setHeader(new SimpleHeaderPresenter(context, "Application"));
        sectionApplication.setFooter(new ListFooterPresenter(context));

        sectionDevice.setHeader(new SimpleHeaderPresenter(context, "Glyph"));
        sectionDevice.setFooter(new ListFooterPresenter(context));

        sectionUnitTests.setHeader(new SimpleHeaderPresenter(context, "Unit Tests"));
        sectionUnitTests.setFooter(new ListFooterPresenter(context));

        // The listener is built around the same adapter it is registered with, and onSelection
        // passes the chosen row to onSelectedItem. The three listeners differ only in their
        // adapter.
        addSection(sectionApplication, new PresenterListClickListener<DiagnosticItemPresenter>(sectionApplication) {
            @Override
            public void onSelection(DiagnosticItemPresenter selectedItem, View view) {
                onSelectedItem(selectedItem);
            }
        });

        addSection(sectionDevice, new PresenterListClickListener<DiagnosticItemPresenter>(sectionDevice) {
            @Override
            public void onSelection(DiagnosticItemPresenter selectedItem, View view) {
                onSelectedItem(selectedItem);
            }
        });

        addSection(sectionUnitTests, new PresenterListClickListener<DiagnosticItemPresenter>(sectionUnitTests) {
            @Override
            public void onSelection(DiagnosticItemPresenter selectedItem, View view) {
                onSelectedItem(selectedItem);
            }
        });

        // Asks for both location permissions as soon as the page is built, if either is missing.
        verifyLocationPermissions();

        // Set app version
        txtVersion.setText(String.format("v%s", "1.3.0"));
    }

    private void verifyLocationPermissions() {

        // Runtime permission checks apply only from API 23; older versions grant these permissions
        // at install, so the method returns at once.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            return;
        }

        if(ContextCompat.checkSelfPermission(
                getParentActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(
                        getParentActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(
                    getParentActivity(),
                    new String[] {
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Maps the tapped row to a new page by reference equality. A fresh presenter is created on
     * every tap, so no page state carries over between visits.
     */
    private void onSelectedItem(DiagnosticItemPresenter item) {
        Context context = getContext();

        // Stays null for a row with no matching branch, and then nothing is pushed.
        PagePresenter page = null;

        if (item == itemSettings) {
            page = new AppSettingsPagePresenter(context);

        } else if (item == itemConnection) {
            page = new DeviceConnectionPagePresenter(context);

        } else if (item == itemInfo) {
            page = new DeviceInfoPagePresenter(context);

        } else if (item == itemTestGetBattery) {
            page = new TestGetBatteryPagePresenter(context);

        } else if (item == itemTestGetGlyphInfo) {
            page = new TestGetGlyphInfoPagePresenter(context);

        } else if (item == itemTestGetGlyphStatus) {
            page = new TestGetGlyphStatusPagePresenter(context);

        } else if (item == itemTestGetProtocolVersion) {
            page = new TestGetProtocolVersionPagePresenter(context);

        } else if (item == itemTestSetGlyphName) {
            page = new TestSetGlyphNamePagePresenter(context);

        } else if (item == itemTestSetIpd) {
            page = new TestSetIpdPagePresenter(context);

        } else if (item == itemTestHeadTracking) {
            page = new TestHeadTrackingPagePresenter(context);

        } else if (item == itemTestUpgradeFirmware) {
            page = new TestUpgradeFirmwarePagePresenter(context);

        } else if (item == itemTestDfu) {
            page = new TestDfuPagePresenter(context);

        } else if (item == itemConnectionUpdate) {
            // Checked last even though its row is listed first. The order of these branches has no
            // effect, because each one compares against a distinct instance.
            page = new TestConnectionUpdatePagePresenter(context);
        }

        if (page != null)
            pushPage(page);
    }

}
