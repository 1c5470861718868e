/*
 * Main screen: a dashboard page under a custom action bar with a settings item, plus background
 * reconnection to the last connected glyph while the screen is visible. onResume schedules
 * discovery one second later if no glyph is connected and a last device MAC is stored. When that
 * MAC is found, onDeviceFound stops discovery and connects one second later. Discovery restarts
 * after a connect attempt that leaves the glyph disconnected, after a discovery run that ends
 * without a Bluetooth problem while nothing is connecting, and on GLYPH_DISCONNECTED. onPause
 * unregisters events, stops discovery and drops pending posts.
 */
package com.dradelio.glyph.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.dradelio.glyph.R;
import com.dradelio.glyph.Settings;
import com.dradelio.glyph.device.DeviceEnumerator;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.event.GlyphEventNames;
import com.dradelio.glyph.model.Glyph;
import com.dradelio.glyph.presenter.dashboard.DashboardPagePresenter;
import com.dradelio.libdroid.activity.ActionBarNavigationActivity;
import com.dradelio.libdroid.event.Event;
import com.dradelio.libdroid.event.EventBus;
import com.dradelio.libdroid.event.EventHandler;
import com.dradelio.libdroid.tools.DpVisitor;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DashboardActivity extends ActionBarNavigationActivity implements DeviceEnumerator.Delegate, EventHandler {

    /**
     * Reports found devices and the end of discovery back through the Delegate callbacks below.
     */
    private final DeviceEnumerator deviceEnumerator = new DeviceEnumerator(this);
    /**
     * All delayed posts go through this one handler, so onPause can cancel them with a single
     * call.
     */
    private final Handler handler = new Handler();


    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, DashboardActivity.class));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_container);
        getSupportActionBar().setCustomView(R.layout.actionbar_dashboard);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        addPage(new DashboardPagePresenter(this));
        centerActionBarLogo();
    }


    @Override
    protected boolean canGoBackAtIndex(int index) {
        // Returns false for every page index.
        return false;
    }


    @Override
    public void addMenuOptions(Menu menu) {
        // Item id 1 is the id onOptionsItemSelected matches to open settings.
        menu.add(Menu.NONE, 1, 0, getString(R.string.activity_settings)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = false;
        if (menuItem.getItemId() == 1) {
            onSettingsClicked();
            result = true;
        }
        return result;
    }


    private void centerActionBarLogo() {
        final View view = findViewById(R.id.imgActionBarLogo);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The logo is centered in the bar, then shifted right by a 42dp left margin converted to
        // pixels.
        lp.setMargins(DpVisitor.toPixels(42f), 0, 0, 0);
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
    }


    private void onSettingsClicked() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        // try to reconnect to the last device after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Does nothing when a glyph is connected or the stored MAC is empty.
                if (!GlyphFacade.isConnected() && !Settings.getLastConnectedDeviceMAC().isEmpty()) {
                    startDiscovery();
                }
            }
        }, 1000);
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_DISCONNECTED, this);
        super.onResume();
    }

    private void stopDiscovery() {
        deviceEnumerator.stopDiscovery();
    }

    private void startDiscovery() {
        // Checked again here because discovery can also be started from later callbacks, after a
        // connection may have formed.
        if (!GlyphFacade.isConnected())
            deviceEnumerator.startDiscovery();
    }

    @Override
    protected void onPause() {
        EventBus.unregisterEventHandler(this);
        stopDiscovery();
        // Drops a pending reconnect or connect; onResume posts the reconnect again.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDeviceFound(final Glyph glyph) {
        // Only the remembered address is acted on; other glyphs are ignored and discovery keeps
        // running.
        if (glyph.getDevice().getAddress().equals(Settings.getLastConnectedDeviceMAC())) {
            stopDiscovery();
            // Connects one second after discovery stops; the completion callback restarts
            // discovery if the attempt did not end connected.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GlyphFacade.connect(glyph, new Runnable() {
                        @Override
                        public void run() {
                            if (!GlyphFacade.isConnected())
                                startDiscovery();
                        }
                    });
                }
            }, 1000);
        }
    }

    @Override
    public void onDiscoveryCompleted(DeviceEnumerator.Status status) {
        // Bluetooth missing, off or failed statuses stop the retry loop, since a new scan cannot
        // succeed then. Any other status restarts discovery unless a connection is under way.
        if (status != DeviceEnumerator.Status.BluetoothDiscoveryFailed &&
                status != DeviceEnumerator.Status.BluetoothIsMissing &&
                status != DeviceEnumerator.Status.BluetoothIsOff &&
                !GlyphFacade.isConnectedOrConnecting()
        ) {
            startDiscovery();
        }
    }

    @Override
    public void handle(Event e) {
        // Only GLYPH_DISCONNECTED is registered in onResume; the name is still checked before
        // acting.
        if (e.is(GlyphEventNames.GLYPH_DISCONNECTED))
            startDiscovery();
    }
}
