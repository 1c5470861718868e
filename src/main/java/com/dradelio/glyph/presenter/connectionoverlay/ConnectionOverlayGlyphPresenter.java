package com.dradelio.glyph.presenter.connectionoverlay;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.glyph.model.Glyph;
import com.dradelio.libdroid.presenter.Presenter;
import com.dradelio.libdroid.presenter.UiField;

/**
 * A list entry to display when a Glyph is nearby. Tapping on
 * this entry should allow for connection or disconnection (depending
 * on current state).
 * 
 *
 */
public class ConnectionOverlayGlyphPresenter extends Presenter implements View.OnClickListener {

	/**
	 * Drives the icon, text colour and blink shown in refresh; a null state, before setState is
	 * called, shows the layout defaults.
	 */
	public enum State {
		/**
		 * Connected state. This device is currently connected.
		 */
		Connected,
		
		/**
		 * Connectable state. This device can be connected to.
		 */
		Connectable,

		/**
		 * Disabled state. Blend out this device since there is
		 * probably something else connected.
		 */
		Disabled,
		
		/**
		 * Connecting state. Device is connecting, show blinking Bluetooth icon.
		 */
		Connecting
	};

    private State state;
	private Delegate delegate;
	private Glyph glyph;
	private CountDownTimer timer;
	
	@UiField private ImageView imgBlink;
	@UiField private ImageView imgGlyph;
	@UiField private TextView txtName;
	@UiField private FrameLayout frmParent;

	/**
	 * Constructor.
	 * @param context Android context.
	 * @param glyph Nearby Glyph to display.
	 * @param delegate Callback for when user interacts with presenter.
	 */
	public ConnectionOverlayGlyphPresenter(Context context, Glyph glyph, Delegate delegate) {
		super(context, R.layout.presenter_connection_overlay_glyph);
		
		this.delegate = delegate;
		this.glyph = glyph;

		this.txtName.setText(glyph.getName());
		this.frmParent.setOnClickListener(this);
		
		// State is still null here, so this call changes no views until setState is called.
		refresh();
	}

	@Override
	public void onClick(View v) {
		if(delegate != null)
			delegate.onDeviceClicked(this);
	}

	/**
	 * Set current state for this device.
	 * @param state ConnectionOverlayGlyph state.
	 */
	public void setState(State state) {
		this.state = state;
		
		refresh();
	}
	
	/**
	 * Get this device's current state.
	 * @return ConnectionOverlayGlyph state.
	 */
	public State getState() {
		return state;
	}
	
	/**
	 * Get this device.
	 * @return Nearby Glyph.
	 */
	public Glyph getGlyph() {
		return glyph;
	}

    public void refresh() {
		// A running blink is cleared first, since a parent still draws an animating child that is
		// GONE.
		imgBlink.clearAnimation();

		// Refresh views to reflect current state:
		if(state == State.Connected) {
			imgGlyph.setImageResource(R.drawable.glyph_connected);            
			txtName.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.dlg_text));
			imgBlink.setVisibility(View.GONE);

		} else if(state == State.Disabled) {
			imgGlyph.setImageResource(R.drawable.ic_available_glyphs_disabled);            
			txtName.setTextColor(ContextCompat.getColor(getContext(), R.color.dialogTextSemiTransparent));
			imgBlink.setVisibility(View.GONE);

		} else if(state == State.Connectable) {
			imgGlyph.setImageResource(R.drawable.glyph_connectable);            
			txtName.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.dlg_text));
			imgBlink.setVisibility(View.GONE);
			
		} else if(state == State.Connecting) {			
			// Animation is loaded anew on each call.
			final Animation fade = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_out);

			imgGlyph.setImageResource(R.drawable.ic_available_glyphs_connectable);            
			txtName.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.dlg_text));

			imgBlink.setVisibility(View.VISIBLE);
            imgBlink.setImageResource(R.drawable.ic_bluetooth_on);
			imgBlink.startAnimation(fade);
		}
    }

	/**
	 * Delegate interface. Allows for callbacks to occur in the parent
	 * activity.
	 * 
	 *
	 */
	public interface Delegate {
		void onDeviceClicked(ConnectionOverlayGlyphPresenter presenter);
	}
}
