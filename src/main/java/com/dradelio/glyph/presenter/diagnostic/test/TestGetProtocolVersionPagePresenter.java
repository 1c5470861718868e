/*
 * Provides a diagnostic page that requests the connected Glyph's protocol version through
 * GlyphFacade when the send button is clicked and shows the reply in an output text view. A typed
 * reply is rendered as status and message, with the version number added on success. An empty
 * reply shows only status and message.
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
import com.dradelio.libglyph.model.response.GetProtocolVersionResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;

public class TestGetProtocolVersionPagePresenter extends PagePresenter
		implements HasTitle, View.OnClickListener {

	public static final String TITLE = "Get Glyph Protocol Version Test";

	@UiField private Button		btnSendRequest;
	@UiField private TextView	txtOutput;

	//----------------------------------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------------------------------
	public TestGetProtocolVersionPagePresenter(Context context) {
		super(context, R.layout.page_test_getprotocolversion);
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
			// Each click sends a new request, and the next reply replaces the output text.
			GlyphFacade.getProtocolVersion(new GlyphResponseCallback<GetProtocolVersionResponse>() {
				@Override
				protected void onResponse(GetProtocolVersionResponse response) {
					final String fmtMessage     = "Message: %s\n";
					final String fmtResponse    = "Response: %s\n";
					final String fmtProtocolVersion = "Protocol Version: %d\n";

					// A null response is shown as status "None" with an empty message instead of
					// failing.
					String responseStatus       = (response != null) ? response.getStatus().toString() : "None";
					String message 				= StringUtils.emptyIfNull((response != null) ? response.getMessage() : "");

					StringBuilder sb = new StringBuilder();

					sb.append(String.format(fmtResponse, responseStatus));
					sb.append(String.format(fmtMessage, message));

					// The version line needs a Success reply, for example "Response: Success",
					// "Message: " and then "Protocol Version: 2"; any other status stops after the
					// message line.
					if (response != null && response.getStatus() == GlyphResponseStatus.Success) {
						sb.append(String.format(fmtProtocolVersion, response.getProtocolVersion()));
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
					sb.append(String.format(fmtMessage, message));

					// Overwrites any earlier result, including a previously shown version.
					txtOutput.setText(sb.toString());

				}
			});
		}
	}
}
