/*
 * Shows an error dialog built from a title, a message and a low-battery flag that show passes as
 * intent extras. onCreate reads them back and picks the low-battery page when the flag is set,
 * otherwise the plain error page.
 */
package com.dradelio.glyph.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradelio.glyph.R;
import com.dradelio.glyph.presenter.ErrorDialogPagePresenter;
import com.dradelio.glyph.presenter.ErrorLowBatteryDialogPagePresenter;
import com.dradelio.libdroid.activity.NavigationActivity;

public class ErrorDialogActivity extends NavigationActivity {

    private String title;
    private String message;
    private boolean isLowBattery;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_container_error);

        title = getIntent().getStringExtra("title");
        message = getIntent().getStringExtra("message");
        // A missing flag defaults to false; a missing title or message comes back null and is
        // passed on unchanged.
        isLowBattery = getIntent().getBooleanExtra("isLowBattery", false);

        if (isLowBattery)
            addPage(new ErrorLowBatteryDialogPagePresenter(this, title, message));
        else
            addPage(new ErrorDialogPagePresenter(this, title, message));
    }

    public static void show(Activity activity, String title, String message) {
        // Shorthand for an error that is not a low-battery error.
        show(activity, title, message, false);
    }

    public static void show(Activity activity, String title, String message, boolean isLowBattery) {
        Intent intent = new Intent(activity, ErrorDialogActivity.class);
        // These extra keys must match the ones read in onCreate.
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("isLowBattery", isLowBattery);
        activity.startActivity(intent);
    }
}
