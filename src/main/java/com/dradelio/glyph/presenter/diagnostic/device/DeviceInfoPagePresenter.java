/*
 * Read-only page that shows the connection state of the current Glyph as plain text. The text is
 * built once in the constructor from GlyphFacade.getConnectedGlyph.
 */
package com.dradelio.glyph.presenter.diagnostic.device;

import android.content.Context;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.model.Glyph;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.tools.StringUtils;
import com.dradelio.libdroid.trait.HasTitle;

public class DeviceInfoPagePresenter extends PagePresenter implements HasTitle {
    public static final String TITLE = "Glyph Info";
    
    @UiField
    private TextView txtInfo;

    public DeviceInfoPagePresenter(Context context) {
        super(context, R.layout.page_device_info);
        refreshInfo();
    }

    // =========================================================================
    // INTERFACE HasTitle
    // =========================================================================

    @Override
    public String getTitle() {
        return TITLE;
    }

    /**
     * Builds one line per fact. With no Glyph, only "Status: Disconnected" appears. With one,
     * Name, Address and Mocked lines follow, each ending in a newline.
     */
    private void refreshInfo() {
        Glyph glyph = GlyphFacade.getConnectedGlyph();
        
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("Status: %s\n", (glyph == null ? "Disconnected" : "Connected")));
        
        if (glyph != null) {
            sb.append(String.format("Name: %s\n", StringUtils.emptyIfNull(glyph.getName())));
            sb.append(String.format("Address: %s\n", StringUtils.emptyIfNull(glyph.getAddress())));
            // A Glyph without an underlying device object is reported as mocked, like the one
            // created by name alone on the connection page.
            sb.append(String.format("Mocked: %s\n", (glyph.getDevice() == null ? "Yes" : "No")));
        }
        
        txtInfo.setText(sb.toString());
    }
}
