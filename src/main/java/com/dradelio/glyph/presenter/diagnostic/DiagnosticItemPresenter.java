/*
 * List row presenter that holds a fixed label and writes it into the TextView tagged txtText when
 * its list_diagnostic_item view is initialised; getText returns the same label.
 */
package com.dradelio.glyph.presenter.diagnostic;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.ItemPresenter;

public class DiagnosticItemPresenter extends ItemPresenter {

    private final String text;

    public DiagnosticItemPresenter(Context context, String text) {
        super(context, R.layout.list_diagnostic_item);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void initView(View view) {
        TextView txtText = (TextView) view.findViewWithTag("txtText");
        txtText.setText(text);
    }

}
