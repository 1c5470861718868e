/*
 * Drives the dashboard page, which shows whether a headset is connected, its name, its battery
 * level and a firmware-update banner, and sends taps to the tutorial, the connection overlay or
 * the firmware update screen. Glyph bus events received between aboutToEnter and aboutToLeave go
 * to handle, which stores device details in Settings and then calls refreshDashboard. That method
 * redraws from GlyphFacade's connected glyph and, when there is one, starts a delayed chain of
 * device queries: first glyph info, then battery, each updating views from its callback. Location
 * permission is requested at construction and checked again before connecting on Android M and
 * later.
 */
package com.dradelio.glyph.presenter.dashboard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.glyph.Settings;
import com.dradelio.glyph.activity.ConnectionOverlayActivity;
import com.dradelio.glyph.activity.FirmwareUpdateActivity;
import com.dradelio.glyph.activity.TutorialActivity;
import com.dradelio.glyph.device.FirmwareUpdateController;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.device.GlyphResponseCallback;
import com.dradelio.glyph.event.AvegantAnalyticsEventNames;
import com.dradelio.glyph.event.AvegantAnalyticsEventProperties;
import com.dradelio.glyph.event.GlyphEventNames;
import com.dradelio.glyph.model.Glyph;
import com.dradelio.glyph.tools.AvegantAnalyticsUtils;
import com.dradelio.libdroid.event.Event;
import com.dradelio.libdroid.event.EventBus;
import com.dradelio.libdroid.event.EventHandler;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.trait.HasTitle;
import com.dradelio.libglyph.model.response.GetBatteryResponse;
import com.dradelio.libglyph.model.response.GetGlyphInfoResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;

public class DashboardPagePresenter extends PagePresenter implements HasTitle, View.OnClickListener, EventHandler {

    /**
     * Request code handed to requestPermissions; the activity's permission result callback
     * receives this same value back.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 237;

    @UiField
    private LinearLayout lytMargin;

    @UiField
    private FrameLayout frmHeadset;

    @UiField
    private FrameLayout frmTutorial;

    @UiField
    private FrameLayout frmConnect;

    @UiField
    private TextView txtGlyphName;

    @UiField
    private LinearLayout lytBattery;

    @UiField
    private ImageView imgBanner;

    @UiField
    private ImageView imgBattery;

    @UiField
    private TextView txtBatteryPercentage;

    /**
     * Created on the thread that constructs the presenter and bound to that thread's Looper, so
     * the delayed runnable in refreshGlyphInfo runs on that thread.
     */
    private final Handler handler = new Handler();

    public DashboardPagePresenter(Context context) {
        // The @UiField views are used right after this call and are never assigned in this class,
        // so the base constructor must already have bound them from the layout before the listener
        // setup below.
        super(context, R.layout.page_dashboard);

        frmTutorial.setOnClickListener(this);
        frmHeadset.setOnClickListener(this);
        imgBanner.setOnClickListener(this);

        // Passing null draws the initial state without counting as a connection event, so no
        // connect-success analytics are logged on first display.
        refreshDashboard(null);

        verifyLocationPermissions();
    }

    @Override
    public String getTitle() {
        return "";
    }

    private void verifyLocationPermissions() {
        
        // Runtime permissions exist only from Android M (API 23); below that they are granted at
        // install, so nothing is asked.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            return;
        }

        // Requests both location permissions together if either one is missing.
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

    @Override
    public void onClick(View view) {
        // The connected glyph is read here only to gate the banner: with no glyph, a tap on
        // imgBanner does nothing.
        Glyph glyph = GlyphFacade.getConnectedGlyph();

        if (view == frmTutorial) {
            onTutorialClicked();
        } else if (view == frmHeadset) {
            onConnectClicked();
        } else if (view == imgBanner && glyph != null) {
            onNewFirmwareClicked();
        }
    }

    private void onTutorialClicked() {
        Intent intent = new Intent(getContext(), TutorialActivity.class);
        startActivity(intent);
    }

    /**
     * On Android M and later the overlay opens only when both location permissions are held. If
     * the system says a rationale should be shown for both, the request is made again. In every
     * other case, such as either rationale flag being false, an error message is shown instead.
     * Below M the overlay opens directly.
     */
    private void onConnectClicked() {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(getParentActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(getParentActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
                ConnectionOverlayActivity.show(getParentActivity());

            } else if (getParentAppCompatActivity().
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                       getParentAppCompatActivity().
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)){

                ActivityCompat.requestPermissions(
                        getParentActivity(),
                        new String[] {
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);

            } else {
                showError(R.string.dashboard_errPermissionsDenied);
            }
        }
        else {
            ConnectionOverlayActivity.show(getParentActivity());
        }
    }

    private void onNewFirmwareClicked() {
        Intent intent = new Intent(getContext(), FirmwareUpdateActivity.class);
        startActivity(intent);
    }

    @Override
    public void aboutToEnter() {
        // Handlers are registered before the base class's enter step. aboutToLeave removes every
        // registration of this presenter at once, so each visit registers afresh and the two
        // methods must stay paired.
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_CONNECTED, this);
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_DISCONNECTED, this);
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_CONNECTING, this);
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_FIRMWARE_UPDATED, this);
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_FIRMWARE_RECONNECTION, this);
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_NAME_UPDATED, this);
        super.aboutToEnter();
    }

    @Override
    public void aboutToLeave() {
        EventBus.unregisterEventHandler(this);
        super.aboutToLeave();
    }

    /**
     * Redraws from the currently connected glyph, not from the event. The event is used only to
     * tell refreshGlyphInfo whether this redraw follows GLYPH_CONNECTED.
     */
    private void refreshDashboard(Event event) {
        Glyph glyph = GlyphFacade.getConnectedGlyph();
        // With no glyph, the battery is hidden (INVISIBLE keeps its space in the layout), the
        // connect hint and the unconnected artwork are shown, and the update banner is removed
        // entirely.
        if (glyph == null) {
            lytBattery.setVisibility(View.INVISIBLE);
            txtGlyphName.setText(R.string.dashboard_hintConnect);
            frmHeadset.setBackgroundResource(R.drawable.dashboard_headset);
            imgBanner.setVisibility(View.GONE);
        } else {
            // This only schedules the query. The name, battery visibility and artwork below are
            // set at once, while the battery figures and the banner update later from callbacks.
            refreshGlyphInfo(event != null && event.is(GlyphEventNames.GLYPH_CONNECTED));
            txtGlyphName.setText(glyph.getName());
            lytBattery.setVisibility(View.VISIBLE);
            frmHeadset.setBackgroundResource(R.drawable.dashboard_headset_connected);
            // Remembers the address of the connected glyph on every redraw that finds one,
            // including each event-driven redraw.
            Settings.setLastConnectedDeviceMAC(glyph.getAddress());
        }
    }

    /**
     * Waits 500 ms, then asks the device for its info. The battery query is sent only from inside
     * the info callback, so in each chain it follows that chain's info response.
     */
    private void refreshGlyphInfo(final boolean isOnConnectionRefresh) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GlyphFacade.getGlyphInfo(new GlyphResponseCallback<GetGlyphInfoResponse>() {
                    @Override
                    protected void onResponse(GetGlyphInfoResponse response) {
                        // Stays null when the info request fails. In that case the connect-success
                        // event is still logged, but with a null device id.
                        String serialNumber = null;
                        if (response != null && response.getStatus() == GlyphResponseStatus.Success) {

                            Settings.setLastConnectedDeviceVersion(response.getFirmwareVersion());
                            Settings.setLastConnectedDeviceSerial(response.getSerialNumber());

                            serialNumber = response.getSerialNumber();

                            // The banner is shown only when FirmwareUpdateController reports an
                            // update for the reported version. On a failed response the banner
                            // keeps whatever visibility it already had.
                            if (FirmwareUpdateController.isUpdateAvailable(response.getFirmwareVersion()))
                            {
                                imgBanner.setVisibility(View.VISIBLE);
                                imgBanner.setEnabled(true);
                            } else {
                                imgBanner.setVisibility(View.GONE);
                            }
                        }

                        //Analytics: Track btle connect success
                        if (isOnConnectionRefresh)
                        {
                            // Logged only for the redraw triggered by GLYPH_CONNECTED, so name
                            // updates, firmware events and the initial draw are not counted as
                            // connections.
                            Bundle properties = new Bundle();
                            properties.putString(AvegantAnalyticsEventProperties.BT_DEVICE_ID, serialNumber);

                            AvegantAnalyticsUtils.logEvent(AvegantAnalyticsEventNames.BT_CONNECT_SUCCESS, properties);
                        }

                        // Runs whether or not the info request succeeded.
                        refreshBatteryStatus();
                    }
                });
            }
        }, 500);
    }

    private void refreshBatteryStatus() {
        GlyphFacade.getBattery(new GlyphResponseCallback<GetBatteryResponse>() {
            @Override
            protected void onResponse(GetBatteryResponse response) {
                if (response != null && response.getStatus() == GlyphResponseStatus.Success) {
                    // The raw percentage becomes the drawable level, so a response of 80 sets
                    // level 80, and the same 80 is formatted through dashboard_batteryPercentage
                    // for the text.
                    imgBattery.getDrawable().setLevel(response.getPercentage());
                    txtBatteryPercentage.setText(getString(R.string.dashboard_batteryPercentage,
                            response.getPercentage()));
                } else {
                    // A failed or null response resets the icon level to 0 and shows the bare text
                    // 0, without the percentage format.
                    imgBattery.getDrawable().setLevel(0);
                    txtBatteryPercentage.setText("0");
                }

            }
        });
    }

    @Override
    public void handle(Event event) {
        // Connect and rename events store the current glyph's name in Settings, and connecting
        // events log an analytics attempt with no properties. Disconnect and firmware events go
        // straight to the redraw.
        if (event.is(GlyphEventNames.GLYPH_CONNECTED) ||
                event.is(GlyphEventNames.GLYPH_NAME_UPDATED)) {
            Glyph glyph = GlyphFacade.getConnectedGlyph();
            if (glyph != null) {
                Settings.setLastConnectedDeviceName(glyph.getName());
            }

        } else if (event.is(GlyphEventNames.GLYPH_CONNECTING))
        {
            //Analytics: Track btle connect attempt
            AvegantAnalyticsUtils.logEvent(AvegantAnalyticsEventNames.BT_CONNECT_ATTEMPT, null);
        } else if (event.is(GlyphEventNames.GLYPH_CONNECTING)) {
            //Analytics: Track btle connect attempt.
            AvegantAnalyticsUtils.logEvent(AvegantAnalyticsEventNames.BT_CONNECT_ATTEMPT, null);
        }

        // Every registered event ends in a full redraw, which for a connected glyph also schedules
        // a new info and battery query.
        refreshDashboard(event);
    }

}
