/*
 * Settings page that shows the app's stored options and writes every change straight back to
 * Settings. The constructor inflates the layout and then calls setupUI. setupUI first loads each
 * control from Settings, then attaches listeners that save each change, then makes each
 * surrounding row clickable. A tap on a row goes through onClick to the matching private handler,
 * which forwards the tap to the row's own control so the same listener does the saving.
 */
package com.dradelio.glyph.presenter.diagnostic.app;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.dradelio.glyph.R;
import com.dradelio.glyph.Settings;
import com.dradelio.glyph.model.type.ApplicationMode;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.trait.HasTitle;

public class AppSettingsPagePresenter extends PagePresenter implements HasTitle, View.OnClickListener {
    public static final String TITLE = "Settings";
    
    /**
     * Each row layout acts as a larger tap target for the control it contains; onClick tells the
     * rows apart by reference.
     */
    @UiField
    private RelativeLayout lytMockedDevice, lytDeviceFiltering, lytSelectAppMode;
    
    @UiField
    private Switch swMockedDevice, swDeviceFiltering;
    
    @UiField
    private Spinner spnSelectAppMode;

    public AppSettingsPagePresenter(Context context) {
        super(context, R.layout.page_app_settings);
        setupUI();
    }

    // =========================================================================
    // INTERNAL
    // =========================================================================

    private void setupUI() {
        // Initialize values from settings.
        swMockedDevice.setChecked(Settings.isMockedDeviceEnabled());
        // The values are set before any listener is attached, so loading the saved state does not
        // trigger a write back to Settings.
        swDeviceFiltering.setChecked(Settings.isDeviceFilteringEnabled());
        // The spinner position is the enum ordinal, so the spinner's entries must be listed in the
        // same order as the ApplicationMode constants.
        spnSelectAppMode.setSelection(Settings.getApplicationMode().ordinal());
        
        // Setup controls.
        swMockedDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the switch state rather than the isChecked argument; both hold the new
                // value, which is what gets saved.
                Settings.setMockedDeviceEnabled(swMockedDevice.isChecked());
            }
        });
        swDeviceFiltering.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setDeviceFilteringEnabled(swDeviceFiltering.isChecked());
            }
        });
        spnSelectAppMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the position back through the declaration order, so position 1 saves
                // values()[1]; a spinner with more entries than constants would throw
                // ArrayIndexOutOfBoundsException here.
                Settings.setApplicationMode(ApplicationMode.values()[position]);
            }

            // Nothing is saved when the selection clears, so the previously stored mode stays in
            // force.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        // Setup events.
        lytDeviceFiltering.setOnClickListener(this);
        lytMockedDevice.setOnClickListener(this);
        lytSelectAppMode.setOnClickListener(this);
    }

    // =========================================================================
    // INTERFACE HasTitle
    // =========================================================================

    @Override
    public String getTitle() {
        return TITLE;
    }

    // =========================================================================
    // INTERFACE OnClickListener
    // =========================================================================
    
    @Override
    public void onClick(View v) {
        // Views are matched by identity against the row layouts; a click from any other view is
        // ignored.
        if (v == lytDeviceFiltering) {
            onDeviceFilteringRowClicked();
        } else if (v == lytMockedDevice) {
            onEnableMockedDeviceRowClicked();
        } else if (v == lytSelectAppMode) {
            onSelectAppModeRowClicked();
        }
    }
    
    private void onDeviceFilteringRowClicked() {
        // performClick on a Switch toggles it and fires the change listener, so tapping the row
        // persists the new value just like tapping the switch.
        swDeviceFiltering.performClick();
    }
    
    private void onEnableMockedDeviceRowClicked() {
        swMockedDevice.performClick();
    }
    
    private void onSelectAppModeRowClicked() {
        // On a Spinner this opens the choice list; the setting is saved only when the user picks
        // an item.
        spnSelectAppMode.performClick();
    }
}
