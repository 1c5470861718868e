/*
 * Shows a single manual registration overlay page, started through show, with Calligraphy wrapping
 * the base context so its custom fonts apply to the page's views.
 */
package com.dradelio.glyph.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradelio.glyph.R;
import com.dradelio.glyph.presenter.settings.ManualRegistrationOverlayPagePresenter;
import com.dradelio.libdroid.activity.NavigationActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ManualRegistrationOverlayActivity extends NavigationActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_container);
        // The only page, so base navigation has nothing else to move to.
        addPage(new ManualRegistrationOverlayPagePresenter(this));
    }

    public static void show(Activity activity) {
        Intent intent = new Intent(activity, ManualRegistrationOverlayActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
