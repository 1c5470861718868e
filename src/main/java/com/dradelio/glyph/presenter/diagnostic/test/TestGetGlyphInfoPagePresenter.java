/*
 * Provides a diagnostic page that requests the connected Glyph's device information through
 * GlyphFacade when the send button is clicked and shows the reply in an output text view. A typed
 * reply is rendered as its status and message, and on success also as its firmware version,
 * hardware version and serial number. An empty reply shows only status and message.
 */
package com.dradelio.glyph.presenter.diagnostic.test;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.device.GlyphResponseCallback;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.tools.StringUtils;
import com.dradelio.libdroid.trait.HasTitle;
import com.dradelio.libglyph.model.response.EmptyGlyphResponse;
import com.dradelio.libglyph.model.response.GetGlyphInfoResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;

public class TestGetGlyphInfoPagePresenter extends PagePresenter
		implements HasTitle, View.OnClickListener {

	public static final String TITLE = "Get Glyph Info Test";

	@UiField private Button		btnSendRequest;
	@UiField private TextView	txtOutput;

	//----------------------------------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------------------------------
	public TestGetGlyphInfoPagePresenter(Context context) {
		super(context, R.layout.page_test_getglyphinfo);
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
	// View.OnClickListener interface
	//----------------------------------------------------------------------------------------------
	@Override
	public void onClick(View view) {
		if (view == btnSendRequest) {
			// Each click sends a new request, and each reply replaces the whole output text.
			GlyphFacade.getGlyphInfo(new GlyphResponseCallback<GetGlyphInfoResponse>() {
				@Override
				protected void onResponse(GetGlyphInfoResponse response) {
					final String fmtMessage     = "Message: %s\n";
					final String fmtResponse    = "Response: %s\n";
					final String fmtSerialN  	= "Serial Number: %s\n";
					final String fmtFirmware 	= "Firmware Version: %s\n";
					final String fmtHardware 	= "Hardware Version: %s\n";

					// A null response gives status "None"; the message is computed but printed
					// only for a non-null response.
					String responseStatus       = (response != null) ? response.getStatus().toString() : "None";
					String message 				= StringUtils.emptyIfNull((response != null) ? response.getMessage() : "");

					StringBuilder sb = new StringBuilder();

					sb.append(String.format(fmtResponse, responseStatus));
					// With a null response the Message line is left out entirely, so the output
					// reads just "Response: None".
					if (response != null) {
						sb.append(String.format(fmtMessage, message));
					}

					// The version and serial lines need a Success reply. The two version objects
					// are printed through toString, and a null serial prints as empty.
					if (response != null && response.getStatus() == GlyphResponseStatus.Success) {
						sb.append(String.format(fmtFirmware, response.getFirmwareVersion().toString()));
						sb.append(String.format(fmtHardware, response.getHardwareVersion().toString()));
						sb.append(String.format(fmtSerialN, StringUtils.emptyIfNull(response.getSerialNumber())));
					}

					txtOutput.setText(sb.toString());
				}
				@Override
				protected void onEmptyResponse(EmptyGlyphResponse response) {
					final String fmtResponse     = "Response: %s\n";
					final String fmtMessage      = "Message: %s\n";
					final String responseStatus  = (response != null) ? response.getStatus().toString() : "None";
					final String message         = StringUtils.emptyIfNull((response != null) ? response.getMessage() : "");

					StringBuilder sb = new StringBuilder();

					sb.append(String.format(fmtResponse, responseStatus));
					if (response != null) {
						sb.append(String.format(fmtMessage, message));
					}

					// Overwrites any earlier result, including a previous full info listing.
					txtOutput.setText(sb.toString());

				}
			});
		}
	}
}
