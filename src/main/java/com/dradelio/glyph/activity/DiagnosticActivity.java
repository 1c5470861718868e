/*
 * Hosts diagnostic pages in an action-bar navigation container, starting from a single diagnostic
 * page.
 */
package com.dradelio.glyph.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradelio.glyph.R;
import com.dradelio.glyph.presenter.diagnostic.DiagnosticPagePresenter;
import com.dradelio.libdroid.activity.ActionBarNavigationActivity;

public class DiagnosticActivity extends ActionBarNavigationActivity {

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, DiagnosticActivity.class));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_container);
        addPage(new DiagnosticPagePresenter(this));
    }


    @Override
    protected boolean canGoBackAtIndex(int index) {
        // Back navigation is allowed only past the first page: index 0 gives false, and index 1 or
        // more gives true.
        boolean result = false;
        if (index > 0) {
            result = true;
        }
        return result;
    }
}
