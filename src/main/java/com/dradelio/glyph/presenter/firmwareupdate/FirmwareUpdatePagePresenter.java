/*
 * Runs the firmware update page. The constructor asks for storage read permission on Android 6.0
 * and later, builds a FirmwareUpdateController with this page as its delegate, shows the
 * controller's firmware version, and keeps the update button disabled until a battery reading
 * comes back. A tap either reports low battery or asks the controller to check for an update, and
 * an available update is started at once. The controller's state and progress callbacks then drive
 * the spinner, checkmark, percentage text and this page's own delegate. While the page is shown,
 * connection events are fired again as reconnection events.
 */
package com.dradelio.glyph.presenter.firmwareupdate;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.glyph.device.FirmwareUpdateController;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.device.GlyphResponseCallback;
import com.dradelio.glyph.event.GlyphEventNames;
import com.dradelio.libdroid.event.Event;
import com.dradelio.libdroid.event.EventBus;
import com.dradelio.libdroid.event.EventHandler;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libglyph.model.response.GetBatteryResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;

/**
 * The page that allows the user to check for and perform firmware updates.
 */
public class FirmwareUpdatePagePresenter extends PagePresenter implements FirmwareUpdateController.Delegate, EventHandler {

    /**
     * The check is inclusive: a level of 30 counts as low battery, while 31 goes on to the update
     * check.
     */
    private static final int MIN_BATTERY_LEVEL_THRESHOLD = 30;
    /**
     * Identifies this request when the activity receives the result of the permission request.
     */
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 42;

    //
    // Delegate protocol
    //

    public interface Delegate {

        /**
         * Called after the page has cleared its progress views, whether the tap check or the
         * controller reported the low battery.
         */
        public void onLowBattery();
        /**
         * Called after the page has cleared its progress views when the controller reports the
         * Failed state.
         */
        public void onUpdateFailed();
    }

    //
    // Private data members.
    //


    private Delegate delegate;

    @UiField
    private ImageView imgProgress;

    @UiField
    private TextView txtBottom;

    @UiField
    private TextView txtProgress;

    @UiField
    private TextView txtUpdate;

    @UiField
    private TextView txtVersion;


    /**
     * Stays 0 if the battery query fails, so any tap is then treated as low battery.
     */
    private int currentBatteryLevel = 0;

    private FirmwareUpdateController controller;

    //
    // Construction.
    //

    /**
     * Creates a new {@code FirmwareUpdatePagePresenter} with the specified
     * context.
     *
     * @param context                   The {@code Context} to use.
     * @param delegate                  The {@code Delegate} to use.
     */
    public FirmwareUpdatePagePresenter(Context context, Delegate delegate) {

        // The @UiField views are used right after this call, so they must be bound by the time the
        // base constructor returns.
        super(context, R.layout.page_firmware_upgrade);

        this.delegate = delegate;

        verifyPermissions();

        // Must come before getVersion() below, which reads the firmware specs through this
        // controller.
        controller = new FirmwareUpdateController(this, true);

        txtVersion.setText(getVersion());
        txtBottom.setText("");
        txtUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentBatteryLevel <= MIN_BATTERY_LEVEL_THRESHOLD) {
                    onLowBattery();
                } else {
                    controller.checkForUpdate();
                }
            }
        });
        // Stays disabled until the battery callback enables it, so a tap never compares against
        // the starting level of 0 before a reading has had a chance to arrive.
        txtUpdate.setEnabled(false);

        refreshBatteryStatus();
    }

    /**
     * Runtime permission checks apply only from API 23. Earlier versions grant the permission at
     * install time, so nothing is done there.
     */
    private void verifyPermissions() {
        // Check if we have read permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = ContextCompat.checkSelfPermission(getParentActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readPermission != PackageManager.PERMISSION_GRANTED) {

                //request for the required permission
                ActivityCompat.requestPermissions(getParentActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);

            }
        }
    }


    //
    // PagePresenter overrides
    //

    @Override
    public void aboutToEnter() {

        // Registers only for GLYPH_CONNECTED, which is why handle() does not check the event name.
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_CONNECTED, this);
    }

    @Override
    public void aboutToLeave() {
        // Removes this handler from every event it was registered for.
        EventBus.unregisterEventHandler(this);
    }

    //
    // Helpers.
    //

    private String getVersion() {
        return controller.getFirmwareSpecs().getVersion().toString();
    }

    /**
     * setFillAfter keeps the spinner at its final rotation when the animation ends.
     */
    private void onUpdateStarted() {

        Animation anim = AnimationUtils.loadAnimation(this.getParentActivity(), R.anim.rotation);
        anim.setFillAfter(true);
        txtBottom.setText(R.string.firmwareupdate_inProgress);
        imgProgress.setVisibility(View.VISIBLE);
        imgProgress.setImageResource(R.drawable.ic_firmware_update_spinner);
        imgProgress.startAnimation(anim);
    }

    /**
     * Hides the percentage and fires GLYPH_FIRMWARE_UPDATED so other listeners learn of the new
     * firmware.
     */
    private void onUpdateCompleted() {

        txtBottom.setText(R.string.firmwareupdate_thanksForUpdating);
        imgProgress.setVisibility(View.VISIBLE);
        imgProgress.clearAnimation();
        imgProgress.setImageResource(R.drawable.ic_firmware_update_checkmark);
        txtProgress.setVisibility(View.INVISIBLE);
        EventBus.fire(GlyphEventNames.GLYPH_FIRMWARE_UPDATED);
    }

    private void onLowBattery() {

        imgProgress.clearAnimation();
        imgProgress.setVisibility(View.INVISIBLE);
        txtBottom.setText("");
        txtProgress.setVisibility(View.INVISIBLE);

        if (this.delegate != null) {
            delegate.onLowBattery();
        }
    }

    /**
     * Resets the same views as onLowBattery before it tells the delegate.
     */
    private void onUpdateFailed() {
        imgProgress.clearAnimation();
        imgProgress.setVisibility(View.INVISIBLE);
        txtBottom.setText("");
        txtProgress.setVisibility(View.INVISIBLE);

        if (this.delegate != null) {
            delegate.onUpdateFailed();
        }
    }

    /**
     * Skips the battery threshold check that the update button applies.
     */
    public void retry() {

        controller.checkForUpdate();
    }

    //
    // FirmwareUpdateController.Delegate overrides
    //

    @Override
    public void onUpdateIsAvailable(boolean isAvailable) {
        // When no update is available, nothing happens and the page shows no message.
        if (isAvailable) {
            controller.start();
        }
    }

    @Override
    public void onUpdateChangedState(FirmwareUpdateController.UpdateState state) {

        // Any state other than these four is only logged.
        if (state == FirmwareUpdateController.UpdateState.Updating) {
            onUpdateStarted();
        } else if (state == FirmwareUpdateController.UpdateState.Failed) {
            onUpdateFailed();
        } else if (state == FirmwareUpdateController.UpdateState.Completed) {
            onUpdateCompleted();
        } else if (state == FirmwareUpdateController.UpdateState.FailedLowBattery) {
            onLowBattery();
        }
        Log.d("FirmwareUpdate", "state: " + state.toString());
    }

    @Override
    public void onUpdateProgress(int percentage) {

        // Made visible on each call because the completion and failure paths hide it. For example,
        // 42 is shown as "42%".
        txtProgress.setVisibility(View.VISIBLE);
        txtProgress.setText(Integer.toString(percentage) + "%");

    }

    //
    // EventHandler overrides
    //

    @Override
    public void handle(Event event) {
        // Ignores the event's contents and fires a reconnection event each time a connection is
        // reported while the page is shown.
        EventBus.fire(GlyphEventNames.GLYPH_FIRMWARE_RECONNECTION);
    }

    private void refreshBatteryStatus() {
        GlyphFacade.getBattery(new GlyphResponseCallback<GetBatteryResponse>() {
            @Override
            protected void onResponse(GetBatteryResponse response) {
                // A failed or null reply leaves the level unchanged, yet the button is still
                // enabled, so taps then fall into the low-battery path.
                if (response != null && response.getStatus() == GlyphResponseStatus.Success) {
                    currentBatteryLevel = response.getPercentage();
                }
                txtUpdate.setEnabled(true);
            }
        });
    }
}
