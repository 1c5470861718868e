/*
 * List row that holds one Glyph and shows its address and name; the connection page reads the
 * Glyph back through getGlyph when the row is tapped.
 */
package com.dradelio.glyph.presenter.diagnostic.device;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.glyph.model.Glyph;
import com.dradelio.libdroid.presenter.ItemPresenter;
import com.dradelio.libdroid.tools.StringUtils;

public class GlyphItemPresenter extends ItemPresenter {
    private final Glyph glyph;

    public GlyphItemPresenter(Context context, Glyph glyph) {
        super(context, R.layout.list_glyph_item);

        this.glyph = glyph;
    }

    public Glyph getGlyph() {
        return glyph;
    }

    @Override
    protected void initView(View view) {
        // The label is found by its tag rather than an id. Address A and name N show as "[A] N",
        // each passed through StringUtils.emptyIfNull first.
        TextView label = (TextView)(view.findViewWithTag("txtName"));
        label.setText(String.format("[%s] %s", StringUtils.emptyIfNull(glyph.getAddress()), StringUtils.emptyIfNull(glyph.getName())));
    }
}
