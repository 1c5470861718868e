/*
 * Shows a help message and opens the URL held in the helpURL string resource with an ACTION_VIEW
 * intent when the link text is tapped.
 */
package com.dradelio.glyph.presenter.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.trait.HasTitle;

public class HelpPagePresenter extends PagePresenter implements HasTitle ,View.OnClickListener {

    //
    // Private data members.
    //

    @UiField
    private TextView txtHelp;

    @UiField
    private TextView txtlink;

    //
    // Construction.
    //

    public HelpPagePresenter(Context context) {

        super(context, R.layout.page_settings_help);

        txtHelp.setText(getString(R.string.settings_helpGoto));

        // Only txtlink uses this presenter as its click listener, so onClick does not need to
        // check which view was tapped.
        txtlink.setOnClickListener(this);
    }


    //
    // HasTitle overrides
    //

    @Override
    public String getTitle() {
        return getString(R.string.settings_help);
    }

    @Override
    public void onClick(View view) {

        // ACTION_VIEW on the parsed URI lets the system pick an app that can show it, usually a
        // browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.helpURL)));
        startActivity(browserIntent);

    }
}
