/*
 * Settings screen with a custom action bar whose title follows the current page. onCreate opens
 * the register-glyph page when the toregister extra is true, otherwise the main settings page.
 * Each page change sets the title from a HasTitle page, or falls back to the settings title.
 */
package com.dradelio.glyph.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.glyph.presenter.settings.SettingsPagePresenter;
import com.dradelio.glyph.presenter.settings.register.RegisterGlyphPagePresenter;
import com.dradelio.libdroid.activity.ActionBarNavigationActivity;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.trait.HasTitle;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends ActionBarNavigationActivity {

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // A missing extra counts as false, so the main settings page is shown.
        boolean register = getIntent().getBooleanExtra("toregister", false);

        if (register)
            addPage(new RegisterGlyphPagePresenter(this));
        else
            addPage(new SettingsPagePresenter(this));

        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setElevation(0);
    }

    private void setActionBarTitle() {
        // Looks up the title view inside the custom action bar layout set in onCreate.
        final TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.actionBarTitle);
        if (getCurrentPresenter() instanceof HasTitle) {
            HasTitle page = (HasTitle) getCurrentPresenter();
            txtTitle.setText(page.getTitle());
        } else {
            txtTitle.setText(R.string.settings_title);
        }

    }

    @Override
    public void onPageChanged(int pageNumber, PagePresenter pagePresenter) {
        // Base page handling runs first, then the title is set from the current presenter.
        super.onPageChanged(pageNumber, pagePresenter);
        setActionBarTitle();
    }


    @Override
    protected boolean canGoBackAtIndex(int index) {
        // Back is allowed from every page index.
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
