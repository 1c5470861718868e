/*
 * Shows a swipeable overlay of help pages followed by a page listing available glyphs, to guide
 * connecting a glyph. When no glyph is connected, onCreate puts a turn-on-glyph page first, then
 * an enable-Bluetooth page if Bluetooth is off, then the list page, and shows page dots in
 * frmPaginator. onPageChanged redraws the dots on help pages and hides them on the list page. A
 * right-to-left fling moves forward, the reverse moves back except from the list page, and
 * onInfoClicked puts the help pages in front of the list page on demand.
 */
package com.dradelio.glyph.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dradelio.glyph.R;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.presenter.PaginatorPresenter;
import com.dradelio.glyph.presenter.connectionoverlay.ConnectionOverlayAvailableGlyphsPagePresenter;
import com.dradelio.libdroid.activity.NavigationActivity;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.widget.listener.OnPageChangedListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ConnectionOverlayActivity extends NavigationActivity implements GestureDetector.OnGestureListener, View.OnClickListener, OnPageChangedListener, ConnectionOverlayAvailableGlyphsPagePresenter.Delegate {

    /**
     * Kept so onInfoClicked can move it behind the help pages and onStop can release its receiver.
     */
    private ConnectionOverlayAvailableGlyphsPagePresenter connectionPage;
    private FrameLayout frmPaginator;
    private Button btnCloseEnableBluetooth;
    private Button btnCloseTurnOnGlyph;
    private GestureDetector gestureDetector;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_container_dialog_dots);

        gestureDetector = new GestureDetector(this, this);
        frmPaginator = (FrameLayout) findViewById(R.id.frm_paginator_overlay);
        setOnPageChangedListener(this);

        // When a glyph is already connected, only the list page is added and the dots stay hidden.
        if(!GlyphFacade.isConnected()) {
            frmPaginator.setVisibility(View.VISIBLE);
            addPage(new PagePresenter(this, R.layout.page_connection_overlay_turn_on_glyph));

            if(!isBTEnabled()) {
                addPage(new PagePresenter(this, R.layout.page_connection_overlay_enable_bluetooth));
                // The button is looked up only after its page is added, so this relies on that
                // page's layout being in the view hierarchy by then.
                btnCloseEnableBluetooth = (Button) findViewById(R.id.btnCloseEnableBluetooth);
                btnCloseEnableBluetooth.setOnClickListener(this);
            }
            btnCloseTurnOnGlyph = (Button) findViewById(R.id.btnCloseTurnOnGlyph);
            // Both close buttons share onClick, so either one finishes the overlay.
            btnCloseTurnOnGlyph.setOnClickListener(this);

        } else {
            frmPaginator.setVisibility(View.GONE);
        }

        connectionPage = new ConnectionOverlayAvailableGlyphsPagePresenter(this, this);
        addPage(connectionPage);
    }


    public static void show(Activity activity) {
        Intent intent = new Intent(activity, ConnectionOverlayActivity.class);
        activity.startActivity(intent);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The callbacks here all return false, so the detector reports the event unhandled and
        // super.onTouchEvent also runs.
        return (this.gestureDetector.onTouchEvent(event) || super.onTouchEvent(event));
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent, float v, float v2) {
        if(firstEvent != null && secondEvent != null) {
            if(firstEvent.getRawX() > secondEvent.getRawX()) {
                showNextPage();
            } else {
                if(!(getCurrentPresenter() instanceof ConnectionOverlayAvailableGlyphsPagePresenter))
                    showPreviousPage();
            }
        }
        return false;
    }

    @Override
    public void showNextPage() {
        // Stops a leftward fling on the last page from calling the base advance.
        if(!isLastPage())
            super.showNextPage();
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // On the list page, back closes the overlay; on a help page, base navigation handles it.
        if(getCurrentPresenter() instanceof ConnectionOverlayAvailableGlyphsPagePresenter) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Releases the list page's receiver each time the activity stops.
        connectionPage.unregisterReceiver();
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its custom fonts apply to views inflated
        // here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onPageChanged(int index, PagePresenter presenter) {
        if(presenter instanceof ConnectionOverlayAvailableGlyphsPagePresenter) {
            frmPaginator.setVisibility(View.GONE);
        } else {
            frmPaginator.setVisibility(View.VISIBLE);
            frmPaginator.removeAllViews();
            // The dots show a 1-based position out of the help page count. For example, index 0
            // with Bluetooth off draws position 1 of 2.
            frmPaginator.addView(new PaginatorPresenter(this, index + 1, getMaxHelpPagesCount()).getView());

        }
    }


    @Override
    public void onInfoClicked() {
        // Index 1 exists only when help pages sit in front of the list page (on its own the list
        // page is index 0), so this just jumps back to the first help page.
        if(getPage(1) != null) {
            showPage(0);
        } else {
            addPage(new PagePresenter(this, R.layout.page_connection_overlay_turn_on_glyph));
            if(!isBTEnabled()) {
                addPage(new PagePresenter(this, R.layout.page_connection_overlay_enable_bluetooth));
                btnCloseEnableBluetooth = (Button) findViewById(R.id.btnCloseEnableBluetooth);
                btnCloseEnableBluetooth.setOnClickListener(this);
            }

            // Removing and then re-adding the list page puts it last, after the new help pages,
            // while page 0, the turn-on page, is shown.
            removePage(connectionPage);
            showPage(0);
            addPage(connectionPage);

            btnCloseTurnOnGlyph = (Button) findViewById(R.id.btnCloseTurnOnGlyph);
            btnCloseTurnOnGlyph.setOnClickListener(this);
        }
    }

    private int getMaxHelpPagesCount() {
        // Help page count for the dots: 2 with Bluetooth off (turn-on plus enable-Bluetooth
        // pages), else 1, read from the Bluetooth state at call time.
        return !isBTEnabled()? 2 : 1;
    }


    private boolean isBTEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter yields null and counts as disabled.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }
}
