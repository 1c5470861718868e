/*
 * Drives a diagnostic page that starts and stops a streaming head-tracking session on the
 * connected device and logs every step to a scrolling text view. onStartClicked validates a
 * frequency typed into numInput, resets notificationCount and startTime, and asks GlyphFacade to
 * start tracking. onStopClicked later reads those same two fields to report how long the session
 * ran and how many notifications arrived. While the page is resumed, handle receives connection
 * and notification events from the EventBus, and onNotification counts and prints each
 * HeadTrackingNotification. Every output path ends in appendOutput, which appends the text and
 * queues a scroll to the bottom.
 */
package com.dradelio.glyph.presenter.diagnostic.test;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dradelio.libglyph.model.notification.HeadTrackingNotification;
import com.dradelio.libglyph.model.response.EmptyGlyphResponse;
import com.dradelio.libglyph.model.response.HeadTrackingStartResponse;
import com.dradelio.libglyph.model.response.HeadTrackingStopResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;

public class TestHeadTrackingPagePresenter
        extends PagePresenter
        implements HasTitle,
        View.OnClickListener,
        EventHandler
{
    /**
     * Page heading returned by getTitle.
     */
    public static final String TITLE = "Head Tracking Test";

    /**
     * The constructor sets click listeners on btnStartRequest and btnStopRequest right after super
     * returns, so these annotated fields must already be bound to their views by then.
     */
    @UiField private Button btnStartRequest;
    @UiField private Button btnStopRequest;
    @UiField private TextView txtOutput;
    @UiField private ScrollView scrOutput;
    @UiField private EditText numInput;

    /**
     * Bound to the looper of the thread that builds the presenter; appendOutput posts the scroll
     * through it, so the scroll runs later rather than inside the append call.
     */
    private final Handler handler = new Handler();
    /**
     * Scrolls the output to its end. It does nothing if the scroll view is not bound and swallows
     * any exception, so a failed scroll never interrupts logging.
     */
    private final Runnable scrollDownTask = new Runnable() {
        @Override
        public void run() {
            if (scrOutput != null) {
                try {
                    scrOutput.fullScroll(View.FOCUS_DOWN);
                }
                catch (Exception e) {
                    // Do nothing.
                }
            }
        }
    };

    /**
     * Set in onStartClicked just before the start request is sent. Both stop callbacks subtract it
     * from the time the stop response arrives.
     */
    private long startTime;
    /**
     * Reset to zero on each start and incremented once per head-tracking notification. The stop
     * report prints the final value as the session total.
     */
    private int notificationCount = 0;

    public TestHeadTrackingPagePresenter(Context context)
    {
        super(context, R.layout.page_test_headtracking);
        btnStartRequest.setOnClickListener(this);
        btnStopRequest.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Listens for the three connection states and for device notifications only while the page
        // is visible. onPause removes this handler from all of them in a single call.
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_CONNECTED, this);
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_CONNECTING, this);
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_DISCONNECTED, this);
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_NOTIFICATION, this);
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
    public void aboutToLeave()
    {
        super.aboutToLeave();
        // Closes any open soft keyboard so it does not stay on screen over the next page.
        hideKeyboard(getView());
    }

    @Override
    public void onClick(View v)
    {
        // Identity comparison against the bound buttons. Each branch hides the keyboard first,
        // because numInput may still have focus.
        if (v == btnStartRequest) {
            hideKeyboard(getView());
            onStartClicked();
        }
        else if (v == btnStopRequest) {
            hideKeyboard(getView());
            onStopClicked();
        }
    }

    @Override
    public void handle(Event event)
    {
        // Dispatches on the event name. Only GLYPH_NOTIFICATION events are cast to
        // GlyphNotificationEvent to reach the payload; the other three just log a status line.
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

    private void onStartClicked()
    {
        // Starts at 0, so an empty or non-numeric entry swallowed by the catch below fails the
        // range check and shows the toast.
        int input = 0;

        // Check and parse the frequency.
        try {
            input = Integer.parseInt(numInput.getText().toString());
        }
        catch (Exception e) {
            // Do nothing.
        }
        // Accepts 1 to 1000 inclusive. For example, "60" passes, while "0", "1500" or "abc" (left
        // at 0) are rejected, and no request is sent.
        if (input <= 0 || input > 1000) {
            Toast.makeText(getContext(), "Notification frequency needs to be between 1 and 1000", Toast.LENGTH_LONG).show();
            return;
        }

        // Final copy captured by the response callback so it can print the requested rate.
        final int frequency = input;
        // The count and the clock are reset before the request goes out, not when the response
        // arrives. Notifications received in between therefore count toward this session.
        notificationCount = 0;
        startTime = System.currentTimeMillis();
        // Each callback path builds a multi-line report and appends it. onResponse handles the
        // typed start response, and onEmptyResponse handles the empty-response type.
        GlyphFacade.headTrackingStartTask(frequency, new GlyphResponseCallback<HeadTrackingStartResponse>()
        {
            @Override
            protected void onResponse(HeadTrackingStartResponse response)
            {
                final StringBuilder sb = new StringBuilder();
                sb.append("Request: Start Head Tracking\n");
                sb.append(String.format("Response: %s\n", response != null ? response.getStatus().toString() : "None"));
                // The frequency line is shown only when a device is connected, a response exists
                // and its status is Success.
                if (GlyphFacade.getConnectedGlyph() != null && response != null && response.getStatus() == GlyphResponseStatus.Success) {
                    sb.append(String.format("Frequency: %d Hz\n", frequency));
                }
                appendOutput(sb.toString());
            }

            @Override
            protected void onEmptyResponse(EmptyGlyphResponse response)
            {
                final StringBuilder sb = new StringBuilder();
                sb.append("Request: Start Head Tracking\n");
                sb.append(String.format("Response: %s\n", response != null ? response.getStatus().toString() : "None"));
                if (response != null) {
                    sb.append(String.format("Message: %s\n", StringUtils.emptyIfNull(response.getMessage())));
                }
                appendOutput(sb.toString());
            }
        });
    }

    private void onStopClicked()
    {
        GlyphFacade.headTrackingStopTask(new GlyphResponseCallback<HeadTrackingStopResponse>()
        {
            @Override
            protected void onResponse(HeadTrackingStopResponse response)
            {
                final StringBuilder sb = new StringBuilder();
                // Duration runs from the start click to the arrival of the stop response, so it
                // includes the stop round trip. For example, a start at 1000 ms and a stop
                // response at 6500 ms report 5500 ms.
                final long endTime = System.currentTimeMillis();
                final long duration = endTime - startTime;
                sb.append("Request: Stop Head Tracking\n");
                sb.append(String.format("Response: %s\n", response != null ? response.getStatus().toString() : "None"));
                sb.append(String.format("Message: %s\n", StringUtils.emptyIfNull(response != null ? response.getMessage() : "")));
                sb.append(String.format("Duration: %d ms\n", duration));
                sb.append(String.format("Total received: %d\n", notificationCount));
                appendOutput(sb.toString());
            }

            @Override
            protected void onEmptyResponse(EmptyGlyphResponse response)
            {
                final StringBuilder sb = new StringBuilder();
                final long endTime = System.currentTimeMillis();
                final long duration = endTime - startTime;
                sb.append("Request: Stop Head Tracking\n");
                sb.append(String.format("Response: %s\n", response != null ? response.getStatus().toString() : "None"));
                sb.append(String.format("Message: %s\n", StringUtils.emptyIfNull(response.getMessage())));
                sb.append(String.format("Duration: %d ms\n", duration));
                sb.append(String.format("Total received: %d\n", notificationCount));
                appendOutput(sb.toString());
            }
        });
    }

    /**
     * Also called directly from handle. Anything other than a non-null HeadTrackingNotification is
     * ignored and does not change the count.
     */
    public void onNotification(AbstractGlyphNotification notification)
    {
        // Only head tracking notifications are handled here.
        if (notification == null || !(notification instanceof HeadTrackingNotification)) {
            return;
        }

        HeadTrackingNotification headTracking = (HeadTrackingNotification)notification;

        final StringBuilder sb = new StringBuilder();
        // Incremented before formatting, so the first notification of a session prints as 1.
        this.notificationCount++;
        sb.append(String.format("Notification: %d\n", this.notificationCount));
        sb.append(String.format("Time since start: %d\n", headTracking.getTimeSinceStart()));
        // The %d specifiers mean these getters must return integral values; a floating-point value
        // would make String.format throw.
        sb.append(String.format("Quaternions: [%d,%d,%d,%d]\n", headTracking.getE0(), headTracking.getE1(), headTracking.getE2(), headTracking.getE3()));
        appendOutput(sb.toString());
    }

    /**
     * Most reports already end in a newline, so the extra newline here leaves a blank line between
     * entries.
     */
    private void appendOutput(String content)
    {
        txtOutput.append(content);
        txtOutput.append("\n");
        handler.post(scrollDownTask);
    }
}
