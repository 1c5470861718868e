/*
 * Runs a diagnostic page that pushes a firmware image to the connected device and lets the user
 * stop or finalize the transfer, logging each step. On each resume it rebuilds the spinner: entry
 * 0 is a bundled asset image, and each later entry maps to a file in a folder on external storage,
 * kept in the firmwares list in the same order. onStartClicked opens the chosen source as a
 * stream, measures its size and hands both to GlyphFacade. Stop and finalize are separate requests
 * that keep no local state. Connection events and UpgradeFirmwareNotification progress reach the
 * text view through appendOutput, which also queues a scroll to the bottom.
 */
package com.dradelio.glyph.presenter.diagnostic.test;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.device.GlyphResponseCallback;
import com.dradelio.glyph.event.GlyphEventNames;
import com.dradelio.glyph.event.GlyphNotificationEvent;
import com.dradelio.libdroid.event.Event;
import com.dradelio.libdroid.event.EventBus;
import com.dradelio.libdroid.event.EventHandler;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.tools.StringUtils;
import com.dradelio.libdroid.trait.HasTitle;
import com.dradelio.libglyph.model.notification.AbstractGlyphNotification;
import com.dradelio.libglyph.model.notification.UpgradeFirmwareNotification;
import com.dradelio.libglyph.model.response.EmptyGlyphResponse;
import com.dradelio.libglyph.model.response.UpgradeFirmwareFinalizeResponse;
import com.dradelio.libglyph.model.response.UpgradeFirmwareStartResponse;
import com.dradelio.libglyph.model.response.UpgradeFirmwareStopResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestUpgradeFirmwarePagePresenter
        extends PagePresenter
        implements HasTitle,
        View.OnClickListener,
        EventHandler
{
    public static final String TITLE = "Upgrade Test";

    /**
     * Request code sent with the storage permission request so its result can be matched to this
     * request.
     */
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 42;
    /**
     * Asset file name, read from the "firmwares" asset folder when spinner position 0 is selected.
     */
    private static final String FIRMWARE_DEFAULT = "default.bin";
    /**
     * Position 0 is reserved for the built-in image, so every file in firmwares appears one
     * position later in the spinner.
     */
    private static final int SPINNER_DEFAULT_FW_INDEX = 0;

    // UI
    @UiField private Button btnStartRequest;
    @UiField private Button btnStopRequest;
    @UiField private Button btnFinalizeRequest;
    @UiField private TextView txtOutput;
    @UiField private ScrollView scrOutput;
    @UiField private Spinner firmwareSpinner;

    /**
     * Posts the scroll task on the looper of the thread that built the presenter, so the scroll
     * runs after the current append call returns.
     */
    private final Handler handler = new Handler();
    /**
     * Refilled by populateFirmwareSpinner on every resume. Element i matches spinner position i +
     * 1, and onStartClicked relies on that offset.
     */
    private final ArrayList<File> firmwares = new ArrayList<>();
    /**
     * Scrolls the output to its end. It does nothing if the scroll view is not bound and ignores
     * any exception raised by the scroll.
     */
    private final Runnable scrollDownTask = new Runnable() {
        @Override
        public void run() {
            if (scrOutput != null) {
                try {
                    scrOutput.fullScroll(View.FOCUS_DOWN);
                } catch (Exception e) {
                    // Do nothing.
                }
            }
        }
    };

    public TestUpgradeFirmwarePagePresenter(Context context)
    {
        super(context, R.layout.page_test_upgradefirmware);
        btnStartRequest.setOnClickListener(this);
        btnStopRequest.setOnClickListener(this);
        btnFinalizeRequest.setOnClickListener(this);
        // Asks for storage access as soon as the page is built, so the external firmware folder
        // can be listed by the time onResume fills the spinner.
        verifyPermissions();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Listens for connection changes and device notifications only while visible. onPause
        // removes this handler from all four event names together.
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_CONNECTED, this);
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_CONNECTING, this);
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_DISCONNECTED, this);
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_NOTIFICATION, this);

        // Look in the firmware directory for any firmware files.
        populateFirmwareSpinner();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        EventBus.unregisterEventHandler(this);
    }

    @Override
    public String getTitle()
    {
        return TITLE;
    }

    @Override
    public void onClick(View v)
    {
        // Identity comparison against the three bound buttons; each button maps to exactly one
        // request.
        if (v == btnStartRequest) {
            onStartClicked();
        }
        else if (v == btnStopRequest) {
            onStopClicked();
        }
        else if (v == btnFinalizeRequest) {
            onFinalizeClicked();
        }
    }

    @Override
    public void handle(Event event)
    {
        // Only GLYPH_NOTIFICATION events are cast to GlyphNotificationEvent to reach their
        // payload; the other three names just log a status line.
        if (event.is(GlyphEventNames.GLYPH_CONNECTED)) {
            appendOutput("Connected to the Glyph");
        }
        else if (event.is(GlyphEventNames.GLYPH_CONNECTING)) {
            appendOutput("Connecting to the Glyph");
        }
        else if (event.is(GlyphEventNames.GLYPH_DISCONNECTED)) {
            appendOutput("Disconnected from the Glyph");
        }
        else if (event.is(GlyphEventNames.GLYPH_NOTIFICATION)) {
            onNotification(((GlyphNotificationEvent)event).getNotification());
        }
    }

    private void verifyPermissions()
    {
        // Runtime permission checks apply only from API 23 (M). Below that, no check is made here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(getParentActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            // The request is only issued, not awaited. If access is still missing when the folder
            // is listed, a null listFiles result simply leaves only the built-in entry.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getParentActivity(),
                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);
            }
        }
    }

    private void onStartClicked()
    {
        // These start empty so that any failure before assignment falls through to the size and
        // stream check below.
        InputStream is = null;
        int size = 0;
        String path = "";
        try {
            int selectedIndex = firmwareSpinner.getSelectedItemPosition();
            // Position 0 opens the bundled asset, and its size comes from the asset descriptor's
            // length.
            if (selectedIndex == SPINNER_DEFAULT_FW_INDEX) {
                path = "firmwares" + "/" + FIRMWARE_DEFAULT;
                AssetFileDescriptor fd = getContext().getResources().getAssets().openFd(path);
                size = (int) fd.getLength();
                is = fd.createInputStream();
            }
            else if (selectedIndex <= firmwares.size()) {
                // Undoes the one-position offset from the built-in entry. For example, spinner
                // position 2 reads firmwares.get(1), the second listed file.
                File file = firmwares.get(selectedIndex - 1);
                path = file.getPath();
                is = new FileInputStream(path);
                // The size is taken from the file itself after the stream opens. A zero-length
                // file leaves size at 0 and is rejected below.
                size = (int) file.length();
            }
        } catch (Exception e) {
            // Any open or lookup error is both logged and shown on the page. The message includes
            // the path if it was set before the failure.
            Log.d("Upgrade Test", String.format("Error opening file: %s\n", path), e);
            appendOutput(String.format("Error opening file: %s\n", path));
        }

        // Continues only with an open stream and a positive byte count. For example, an empty file
        // (size 0) stops here after its stream is closed.
        if (size <= 0 || is == null) {
            // An empty file's stream goes to no request, so it is closed here.
            try { if (is != null) is.close(); } catch (Exception e) { }
            return;
        }
        // Built once and captured by both callbacks, so each report names the source file and its
        // size.
        final String log = String.format("File: %s \nSize: %d bytes\n", path, size);

        // The stream and its size go to the facade together, and this method does not close the
        // stream after handing it over. Each callback path logs the request, the file line, the
        // status and the message.
        GlyphFacade.upgradeFirmwareStartTask(is, size, new GlyphResponseCallback<UpgradeFirmwareStartResponse>()
        {
            @Override
            protected void onResponse(UpgradeFirmwareStartResponse response)
            {
                final StringBuilder sb = new StringBuilder();
                sb.append(String.format("Request: Start Firmware Upgrade\n"));
                sb.append(log);
                sb.append(String.format("Response: %s\n", response != null ? response.getStatus().toString() : "None"));
                sb.append(String.format("Message: %s\n", StringUtils.emptyIfNull(response != null ? response.getMessage() : "")));
                appendOutput(sb.toString());
            }

            @Override
            protected void onEmptyResponse(EmptyGlyphResponse response)
            {
                final StringBuilder sb = new StringBuilder();
                sb.append(String.format("Request: Start Firmware Upgrade\n"));
                sb.append(log);
                sb.append(String.format("Response: %s\n", response != null ? response.getStatus().toString() : "None"));
                sb.append(String.format("Message: %s\n", StringUtils.emptyIfNull(response.getMessage())));
                appendOutput(sb.toString());
            }
        });
    }

    private void onStopClicked()
    {
        // Sends a stop request with no parameters and logs its status and message through either
        // callback path.
        GlyphFacade.upgradeFirmwareStopTask(new GlyphResponseCallback<UpgradeFirmwareStopResponse>()
        {
            @Override
            protected void onResponse(UpgradeFirmwareStopResponse response)
            {
                final StringBuilder sb = new StringBuilder();
                sb.append("Request: Stop Firmware Upgrade\n");
                sb.append(String.format("Response: %s\n", response != null ? response.getStatus().toString() : "None"));
                sb.append(String.format("Message: %s\n", StringUtils.emptyIfNull(response != null ? response.getMessage() : "")));
                appendOutput(sb.toString());
            }

            @Override
            protected void onEmptyResponse(EmptyGlyphResponse response)
            {
                final StringBuilder sb = new StringBuilder();
                sb.append("Request: Stop Firmware Upgrade\n");
                sb.append(String.format("Response: %s\n", response != null ? response.getStatus().toString() : "None"));
                sb.append(String.format("Message: %s\n", StringUtils.emptyIfNull(response.getMessage())));
                appendOutput(sb.toString());
            }
        });
    }

    private void onFinalizeClicked()
    {
        // Sends a finalize request with no parameters and logs its status and message the same way
        // stop does.
        GlyphFacade.upgradeFirmwareFinalizeTask(new GlyphResponseCallback<UpgradeFirmwareFinalizeResponse>()
        {
            @Override
            protected void onResponse(UpgradeFirmwareFinalizeResponse response)
            {
                final StringBuilder sb = new StringBuilder();
                sb.append("Request: Finalize Firmware Upgrade\n");
                sb.append(String.format("Response: %s\n", response != null ? response.getStatus().toString() : "None"));
                sb.append(String.format("Message: %s\n", StringUtils.emptyIfNull(response != null ? response.getMessage() : "")));
                appendOutput(sb.toString());
            }

            @Override
            protected void onEmptyResponse(EmptyGlyphResponse response)
            {
                final StringBuilder sb = new StringBuilder();
                sb.append("Request: Finalize Firmware Upgrade\n");
                sb.append(String.format("Response: %s\n", response != null ? response.getStatus().toString() : "None"));
                sb.append(String.format("Message: %s\n", StringUtils.emptyIfNull(response.getMessage())));
                appendOutput(sb.toString());
            }
        });
    }

    /**
     * Also reached from handle. Any notification other than a non-null UpgradeFirmwareNotification
     * is ignored.
     */
    public void onNotification(AbstractGlyphNotification notification)
    {
        // Only firmware upgrade notifications are handled here.
        if (notification == null || !(notification instanceof UpgradeFirmwareNotification)) {
            return;
        }

        UpgradeFirmwareNotification upgrade = (UpgradeFirmwareNotification)notification;

        // One line per progress notification, showing its status and byte count.
        appendOutput(String.format("Notification: %s   Bytes: %d\n", upgrade.getStatus().toString(), upgrade.getBytes()));
    }

    /**
     * Most entries already end in a newline, so the extra newline here leaves a blank line between
     * them.
     */
    private void appendOutput(String content)
    {
        txtOutput.append(content);
        txtOutput.append("\n");
        handler.post(scrollDownTask);
    }

    private void populateFirmwareSpinner()
    {
        // Spinner labels are built fresh on each call and paired one-to-one with the firmwares
        // list.
        List<String> items = new ArrayList<>();
        File path = new File(Environment.getExternalStorageDirectory(), "avegant");
        // Cleared before reloading, so files removed while the page was paused drop out of both
        // the list and the spinner.
        firmwares.clear();
        if (path.exists() && path.isDirectory()) {
            // listFiles gives no guaranteed order and includes subdirectories. The spinner shows
            // entries in the order returned, and a null result leaves the list empty.
            File[] files = path.listFiles();
            if (files != null) {
                Collections.addAll(firmwares, files);
            }
        }

        // add default FW
        items.add("[built-in]");

        // Added after the built-in label, so label k + 1 names firmwares.get(k).
        for (File file: firmwares) {
            items.add(file.getName());
        }
        // Replacing the adapter resets the choices on each resume, so the selected position is not
        // carried over from the previous list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        firmwareSpinner.setAdapter(adapter);
    }
}
