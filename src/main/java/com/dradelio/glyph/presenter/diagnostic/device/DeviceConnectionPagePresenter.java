/*
 * Bluetooth device picker that keeps scanning and lists the connected Glyph above the Glyphs found
 * nearby. DeviceEnumerator reports each device through onDeviceFound and the end of a scan through
 * onDiscoveryCompleted. On a successful scan it restarts discovery straight away, so scanning
 * loops until the page pauses or a connection is made. Every change to the two device sets or to
 * the connection ends in refresh, which rebuilds both list sections from scratch. A Handler on the
 * creating thread runs the one-second delayed start, the header animation and the connection
 * attempt.
 */
package com.dradelio.glyph.presenter.diagnostic.device;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.dradelio.glyph.R;
import com.dradelio.glyph.Settings;
import com.dradelio.glyph.device.DeviceEnumerator;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.model.Glyph;
import com.dradelio.glyph.presenter.ListFooterPresenter;
import com.dradelio.glyph.presenter.SimpleHeaderPresenter;
import com.dradelio.libdroid.presenter.ListPresenter;
import com.dradelio.libdroid.trait.HasTitle;
import com.dradelio.libdroid.widget.listview.PresenterListAdapter;
import com.dradelio.libdroid.widget.listview.PresenterListClickListener;

import java.util.TreeSet;

public class DeviceConnectionPagePresenter extends ListPresenter implements HasTitle, DeviceEnumerator.Delegate {
    public static final String TITLE = "Connection";
    
    private ProgressDialog dlgProgress;

    private final Handler handler = new Handler();
    /**
     * Devices shown as discovered: the finds of the last completed scan plus those of the scan in
     * progress. Being a TreeSet, it sorts and deduplicates by Glyph's compareTo.
     */
    private final TreeSet<Glyph> devicesDiscovered = new TreeSet<Glyph>();
    /**
     * Finds of the current scan only. On completion it replaces devicesDiscovered, so a device
     * missed by the latest scan drops off the list. Example: scan one finds A and B; during scan
     * two only B has been seen, so A and B are shown, then after scan two only B.
     */
    private final TreeSet<Glyph> devicesDiscoveredOnCurrentScan = new TreeSet<Glyph>();

    private final DeviceEnumerator deviceEnumerator = new DeviceEnumerator(this);
    
    private final PresenterListAdapter<GlyphItemPresenter> sectionConnected = new PresenterListAdapter<GlyphItemPresenter>();
    private final PresenterListAdapter<GlyphItemPresenter> sectionDiscovered = new PresenterListAdapter<GlyphItemPresenter>();

    private final SimpleHeaderPresenter headerDiscovering;

    /**
     * Self-reposting ticker that animates the section header once per second. It keeps running
     * until onPause removes it.
     */
    private final Runnable animationDiscovering = new Runnable() {
        // Dot count for the next frame. Starting at 3, the frames show three dots, then none, one,
        // two, three, and so on, because ++n past 3 wraps to 0.
        int n = 3;

        @Override
        public void run() {
            if (deviceEnumerator.isDiscovering()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Discovering");
                for (int i = 0; i < n; i++) {
                    sb.append('.');
                }

                if (++n > 3) {
                    n = 0;
                }

                headerDiscovering.setText(sb.toString());
                // The discovered section stays visible while scanning even with no rows, so the
                // animated header can be seen.
                sectionDiscovered.setHideWhenEmpty(false);
            } else {
                headerDiscovering.setText("Discovered Devices");

                sectionDiscovered.setHideWhenEmpty(true);
            }

            handler.postDelayed(animationDiscovering, 1000);
        }
    };

    /**
     * Posted one second after resume and removed on pause, so a page paused within that second
     * starts neither discovery nor the animation until it resumes.
     */
    private final Runnable startDiscovering = new Runnable() {
        // When a Glyph is already connected, scanning is not started, but the ticker still runs
        // and shows the idle header text.
        @Override
        public void run() {
            if (!GlyphFacade.isConnected()) {
                startDiscovery();
            }

            animationDiscovering.run();
        }
    };

    public DeviceConnectionPagePresenter(Context context) {
        super(context, R.layout.page_device_connection);

        sectionConnected.setHeader(new SimpleHeaderPresenter(context, "Connected Glyph"));
        sectionConnected.setFooter(new ListFooterPresenter(context));
        sectionConnected.setHideWhenEmpty(true);

        headerDiscovering = new SimpleHeaderPresenter(context);
        sectionDiscovered.setHeader(headerDiscovering);
        sectionDiscovered.setFooter(new ListFooterPresenter(context));
        sectionDiscovered.setHideWhenEmpty(true);

        // Tapping the connected row disconnects, whereas tapping a discovered row connects to that
        // Glyph.
        addSection(sectionConnected, new PresenterListClickListener<GlyphItemPresenter>(sectionConnected) {
            @Override
            public void onSelection(GlyphItemPresenter item, View view) {
                disconnect();
            }
        });

        addSection(sectionDiscovered, new PresenterListClickListener<GlyphItemPresenter>(sectionDiscovered) {
            @Override
            public void onSelection(GlyphItemPresenter item, View view) {
                connect(item.getGlyph());
            }
        });

        // Fills the sections once at construction, before any scan has run.
        refresh();
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public void onDeviceFound(Glyph glyph) {
        devicesDiscovered.add(glyph);
        // Added to both sets, so the device shows at once and also survives the swap when the
        // current scan completes.
        devicesDiscoveredOnCurrentScan.add(glyph);

        refresh();
    }

    @Override
    public void onDiscoveryCompleted(DeviceEnumerator.Status status) {
        // The three failure statuses only show a message and do not restart scanning. Every other
        // status swaps in the current scan's finds and starts the next scan.
        if (status == DeviceEnumerator.Status.BluetoothDiscoveryFailed) {
            Toast.makeText(getContext(), "Unable to start scanning. A device with Bluetooth LE is required.", Toast.LENGTH_LONG).show();
        } else if (status == DeviceEnumerator.Status.BluetoothIsMissing) {
            Toast.makeText(getContext(), "This device does not feature a Bluetooth adapter", Toast.LENGTH_LONG).show();
        } else if (status == DeviceEnumerator.Status.BluetoothIsOff) {
            Toast.makeText(getContext(), "You need to enable Bluetooth in order to start scanning.", Toast.LENGTH_LONG).show();
        } else {
            devicesDiscovered.clear();
            devicesDiscovered.addAll(devicesDiscoveredOnCurrentScan);

            refresh();
            startDiscovery();
        }
    }

    @Override
    public void onResume() {
        // Rebuilds the list first, since the connection may have changed while the page was
        // paused.
        refresh();

        // Discovery and the animation start one second after resume.
        handler.postDelayed(startDiscovering, 1000);

        super.onResume();
    }

    @Override
    public void onPause() {
        // Removes both runnables and stops the enumerator, so neither the ticker nor the scan loop
        // keeps running in the background.
        handler.removeCallbacks(startDiscovering);
        handler.removeCallbacks(animationDiscovering);
        stopDiscovery();

        super.onPause();
    }

    private void startDiscovery() {
        // Clearing the current set before each scan is what lets the completion swap drop devices
        // that were not seen again.
        devicesDiscoveredOnCurrentScan.clear();

        deviceEnumerator.startDiscovery();

        if (Settings.isMockedDeviceEnabled()) {
            // The mock Glyph is reported synchronously through the normal callback, so it lands in
            // both sets and triggers a refresh like a real find.
            onDeviceFound(new Glyph("Mocked Glyph"));
        }
    }

    private void stopDiscovery() {
        deviceEnumerator.stopDiscovery();
    }

    /**
     * Rebuilds both sections from the current connection and devicesDiscovered.
     */
    private void refresh() {
        Context context = getContext();
        Glyph glyphConnected = GlyphFacade.getConnectedGlyph();

        sectionConnected.clear();
        sectionDiscovered.clear();

        if (glyphConnected != null) {
            sectionConnected.add(new GlyphItemPresenter(context, glyphConnected));
        }

        for (Glyph glyph : devicesDiscovered) {
            // The connected Glyph is excluded by equals, so it appears only in the connected
            // section.
            if (glyphConnected == null || !glyphConnected.equals(glyph)) {
                sectionDiscovered.add(new GlyphItemPresenter(context, glyph));
            }
        }
    }
    
    /**
     * Stops scanning before connecting, then waits one second before calling GlyphFacade.connect.
     * The completion callback closes the progress dialog, then restarts scanning on failure or
     * refreshes on success. After a successful connection, scanning stays stopped.
     */
    private void connect(final Glyph glyph) {
        showProgress("Connecting to the Glyph...");
        stopDiscovery();
        
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GlyphFacade.connect(glyph, new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        
                        if (!GlyphFacade.isConnected()) {
                            startDiscovery();
                        } else {
                            refresh();
                        }
                    }
                });
            }
        }, 1000);
    }
    
    /**
     * After disconnecting, refresh moves the Glyph back under discovered devices if it is still in
     * devicesDiscovered, and a new scan begins.
     */
    private void disconnect() {
        GlyphFacade.disconnect();
        refresh();
        startDiscovery();
    }
    
    private void showProgress(String message) {
        try {
            // Closes any earlier dialog first, so dlgProgress only ever refers to the latest one.
            // If showing fails, the field is left null.
            dismissProgress();
            dlgProgress = ProgressDialog.show(getContext(), "", message, true);
        } catch (Exception ex) {
        }
    }
    
    private void dismissProgress() {
        if (dlgProgress != null) {
            try {
                dlgProgress.dismiss();
            } catch (Exception ex) {}
        }
        
        // The field is cleared even when dismiss throws, so a later call will not try to dismiss
        // the same dialog again.
        dlgProgress = null;
    }
}
