/*
 * Builds a diagnostic page that sends four typed numbers to the connected Glyph as a connection
 * update request through GlyphFacade and writes the reply into an output text view. A click on the
 * send button hides the keyboard, parses the fields and issues the request with a callback. The
 * callback renders a full or an empty response as its status and message, plus the device name
 * while a Glyph is connected. Input that fails to parse is reported with a toast, and no request
 * is sent.
 */
package com.dradelio.glyph.presenter.diagnostic.test;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dradelio.glyph.R;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.device.GlyphResponseCallback;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.tools.StringUtils;
import com.dradelio.libdroid.trait.HasTitle;
import com.dradelio.libglyph.model.response.ConnectionUpdateResponse;
import com.dradelio.libglyph.model.response.EmptyGlyphResponse;

public class TestConnectionUpdatePagePresenter extends PagePresenter
		implements HasTitle, View.OnClickListener {

	public static final String TITLE = "Connection Update Test";

	/**
	 * Each of the four input fields feeds one short argument of the request, and txtOutput
	 * receives the formatted reply.
	 */
	@UiField private TextView	txtMinInterval;
    @UiField private TextView	txtMaxInterval;
    @UiField private TextView	txtSlaveLatency;
    @UiField private TextView	txtSupervisionTimeout;
    @UiField private Button		btnSendRequest;
	@UiField private TextView	txtOutput;

	//----------------------------------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------------------------------
	public TestConnectionUpdatePagePresenter(Context context) {
		super(context, R.layout.page_test_connection_update);
		// The button is used right after super, so the annotated views must already be bound when
		// the PagePresenter constructor returns.
		btnSendRequest.setOnClickListener(this);
	}

	//----------------------------------------------------------------------------------------------
	// HasTitle interface
	//----------------------------------------------------------------------------------------------
	@Override
	public String getTitle() {
		return TITLE;
	}

	//----------------------------------------------------------------------------------------------
	// PagePresenter methods
	//----------------------------------------------------------------------------------------------
	@Override
	public void aboutToLeave() {
		super.aboutToLeave();
		// Hides the soft keyboard on leaving, so a keyboard opened for the input fields does not
		// stay up over the next page.
		hideKeyboard(getView());
	}

	//----------------------------------------------------------------------------------------------
	// View.OnClickListener interface
	//----------------------------------------------------------------------------------------------
	@Override
	public void onClick(View view) {
		if (view == btnSendRequest) {
			// The keyboard is dismissed before parsing, whether or not the input then turns out to
			// be valid.
			hideKeyboard(getView());
			try {
				// Short.parseShort throws NumberFormatException for empty text, non-digits or
				// values outside -32768..32767; for example "40000" lands in the catch below and
				// nothing is sent, while a negative value such as "-5" parses and is passed on.
				short minInterval        = Short.parseShort(txtMinInterval.getText().toString());
				short maxInterval        = Short.parseShort(txtMaxInterval.getText().toString());
				short slaveLatency       = Short.parseShort(txtSlaveLatency.getText().toString());
				short supervisionTimeout = Short.parseShort(txtSupervisionTimeout.getText().toString());

				// The callback runs later with either a typed or an empty response, and both paths
				// overwrite txtOutput, so only the latest reply is shown.
				GlyphFacade.connectionUpdate(minInterval, maxInterval, slaveLatency, supervisionTimeout, new GlyphResponseCallback<ConnectionUpdateResponse>() {
					@Override
					protected void onResponse(ConnectionUpdateResponse response) {
						final String fmtMessage      = "Message: %s\n";
						final String fmtResponse     = "Response: %s\n";
						final String fmtDeviceName   = "Name: %s\n";

						// A null response is shown as status "None" with an empty message instead
						// of failing.
						final String responseStatus  = (response != null) ? response.getStatus().toString() : "None";

						final String deviceName      = (GlyphFacade.getConnectedGlyph() != null) ? GlyphFacade.getConnectedGlyph().getName() : "";
						final String emptyOnNullMessage = StringUtils.emptyIfNull((response != null) ? response.getMessage() : "");

						StringBuilder sb = new StringBuilder();

						sb.append(String.format(fmtResponse, responseStatus));
						sb.append(String.format(fmtMessage, emptyOnNullMessage));
						// The Name line appears only while a device is connected, and emptyIfNull
						// covers a connected device whose name is null.
						if(GlyphFacade.getConnectedGlyph() != null){
							sb.append(String.format(fmtDeviceName, StringUtils.emptyIfNull(deviceName)));
						}

						txtOutput.setText(sb.toString());
					}
					@Override
					protected void onEmptyResponse(EmptyGlyphResponse response) {
						final String fmtResponse     = "Response: %s\n";
						final String fmtMessage      = "Message: %s\n";
						final String fmtDeviceName   = "Name: %s\n";
						final String responseStatus  = (response != null) ? response.getStatus().toString()     : "None";

						final String deviceName      = (GlyphFacade.getConnectedGlyph() != null) ? GlyphFacade.getConnectedGlyph().getName() : "";
						final String emptyOnNullMessage = StringUtils.emptyIfNull((response != null) ? response.getMessage() : "");

						StringBuilder sb = new StringBuilder();

						sb.append(String.format(fmtResponse, responseStatus));
						sb.append(String.format(fmtMessage, emptyOnNullMessage));
						if(GlyphFacade.getConnectedGlyph() != null){
							sb.append(String.format(fmtDeviceName, StringUtils.emptyIfNull(deviceName)));
						}

						txtOutput.setText(sb.toString());
					}
				});
			} catch (Exception e) {
				Toast.makeText(getContext(),
						"Please check your input, input field values should not be empty and should not exceed 32767",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
