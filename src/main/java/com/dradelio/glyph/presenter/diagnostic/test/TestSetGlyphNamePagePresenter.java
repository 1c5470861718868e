/*
 * Runs a one-shot diagnostic page that sends the text in txtInput to the device as its new name
 * and shows the result. A click on btnSendRequest hides the keyboard and calls
 * GlyphFacade.setGlyphName. Each callback path then replaces txtOutput's text with the response
 * status and message. When a device is connected, it also shows the name GlyphFacade reports for
 * that device.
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
import com.dradelio.libglyph.model.response.SetGlyphNameResponse;

public class TestSetGlyphNamePagePresenter
        extends PagePresenter
        implements HasTitle,
        View.OnClickListener
{
    public static final String TITLE = "Set Glyph Name Test";

    /**
     * Bound views; the constructor attaches the click listener to btnSendRequest right after super
     * returns.
     */
    @UiField private Button btnSendRequest;
    @UiField private TextView txtInput;
    @UiField private TextView txtOutput;

    public TestSetGlyphNamePagePresenter(Context context)
    {
        super(context, R.layout.page_test_setglyphname);
        btnSendRequest.setOnClickListener(this);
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
        hideKeyboard(getView());
    }

    @Override
    public void onClick(View view)
    {
        // Identity check against the one button this page listens to. The input text is read at
        // click time and may be empty.
        if (view == btnSendRequest) {
            hideKeyboard(getView());
            GlyphFacade.setGlyphName(txtInput.getText().toString(), new GlyphResponseCallback<SetGlyphNameResponse>()
            {
                @Override
                protected void onResponse(SetGlyphNameResponse response)
                {
                    final StringBuilder sb = new StringBuilder();
                    sb.append(String.format("Response: %s\n", response != null ? response.getStatus().toString() : "None"));
                    sb.append(String.format("Message: %s\n", StringUtils.emptyIfNull(response != null ? response.getMessage() : "")));
                    // Reads the connected device's name after the response arrives, so the output
                    // shows whatever name the facade holds at that moment.
                    if (GlyphFacade.getConnectedGlyph() != null) {
                        sb.append(String.format("Name: %s\n", StringUtils.emptyIfNull(GlyphFacade.getConnectedGlyph().getName())));
                    }
                    // setText replaces the earlier output, so only the latest result stays on
                    // screen.
                    txtOutput.setText(sb.toString());
                }

                @Override
                protected void onEmptyResponse(EmptyGlyphResponse response)
                {
                    final StringBuilder sb = new StringBuilder();
                    sb.append(String.format("Response: %s\n", response != null ? response.getStatus().toString() : "None"));
                    sb.append(String.format("Message: %s\n", StringUtils.emptyIfNull(response.getMessage())));
                    if (GlyphFacade.getConnectedGlyph() != null) {
                        sb.append(String.format("Name: %s\n", StringUtils.emptyIfNull(GlyphFacade.getConnectedGlyph().getName())));
                    }
                    txtOutput.setText(sb.toString());
                }
            });
        }
    }
}
