package com.dradelio.glyph.presenter.connectionoverlay;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradelio.glyph.R;
import com.dradelio.glyph.Settings;
import com.dradelio.glyph.activity.SettingsActivity;
import com.dradelio.glyph.device.DeviceEnumerator;
import com.dradelio.glyph.device.DeviceEnumerator.Status;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.event.GlyphEventNames;
import com.dradelio.glyph.model.Glyph;
import com.dradelio.glyph.presenter.connectionoverlay.ConnectionOverlayGlyphPresenter.State;
import com.dradelio.libdroid.event.Event;
import com.dradelio.libdroid.event.EventBus;
import com.dradelio.libdroid.event.EventHandler;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Connection overlay, for listing and connecting to nearby devices.
 * 
 *
 */
public class ConnectionOverlayAvailableGlyphsPagePresenter extends PagePresenter implements DeviceEnumerator.Delegate, ConnectionOverlayGlyphPresenter.Delegate, View.OnClickListener, EventHandler {

	private static final int ONE_SECOND = 1000;

	/**
	 * Handler is made on the constructing thread, so delayed runnables run back on the UI thread
	 * that built the views.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * devicesDiscovered is what the list shows; devicesDiscoveredOnCurrentScan collects only the
	 * current scan and replaces it when the scan completes, so devices that vanish drop out after
	 * one full scan.
	 */
	private final TreeSet<Glyph> devicesDiscovered = new TreeSet<Glyph>();
	private final TreeSet<Glyph> devicesDiscoveredOnCurrentScan = new TreeSet<Glyph>();
	private final DeviceEnumerator deviceEnumerator = new DeviceEnumerator(this);
	private ProgressDialog dlgProgress;
	
    /**
     * Starts true; set false when Bluetooth is reported off so the receiver only restarts
     * discovery on a real off-to-on change.
     */
    private boolean bluetoothEnabled = true;
    private BroadcastReceiver bluetoothReceiver;
    
    /**
     * Presenters currently in lytGlyphs; refresh rebuilds this list and refreshStates only updates
     * the entries in it.
     */
    private List<ConnectionOverlayGlyphPresenter> presenters = new ArrayList<ConnectionOverlayGlyphPresenter>();

	private Delegate delegate;

	/**
	 * Posted one second after resume and removed on pause, so a page paused within that second
	 * starts no discovery until it resumes.
	 */
	private final Runnable startDiscovering = new Runnable() { @Override public void run() {
		// The connection may have changed during the delay, so it is checked when the runnable
		// runs rather than when it is posted.
		if(!GlyphFacade.isConnected())
        	startDiscovery();
        else	
        	refresh();
	}};

    @UiField private TextView txtBottom;
    @UiField private ImageView imgInfo;
	@UiField private LinearLayout lytGlyphs;
	@UiField private Button btnClose;
	@UiField private FrameLayout frmClose;
	@UiField private TextView txtRegister;

	/**
	 * Constructor.
	 * @param context Android context.
	 * @param delegate Callback for when an action has been performed in this popup.
	 */
	public ConnectionOverlayAvailableGlyphsPagePresenter(Context context, Delegate delegate) {
		super(context, R.layout.page_connection_overlay_available_glyphs);
		
		this.delegate = delegate;
		
		this.frmClose.setOnClickListener(this);
		this.btnClose.setOnClickListener(this);
		this.txtRegister.setOnClickListener(this);
		this.imgInfo.setOnClickListener(this);

        // The receiver is registered on the parent activity here and must be unregistered in
        // aboutToLeave to avoid leaking it.
        initBluetoothReceiver();
        
        // First, refresh our UI in case we already have a
        // device connected when we get here...
        refresh();
        
		// Register for Glyph disconnects...
        EventBus.registerEventHandler(GlyphEventNames.GLYPH_DISCONNECTED, this);        
	}

	@Override
	public void onResume() {		
		// Need to wait a bit before starting discovery and allow view to
		// show up first...
		handler.postDelayed(startDiscovering, ONE_SECOND);
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		handler.removeCallbacks(startDiscovering);
		stopDiscovery();

		super.onPause();
	}

	private void stopDiscovery() {
		deviceEnumerator.stopDiscovery();
	}
	
	@Override
	public void aboutToLeave() {
        // Receiver and event bus registrations from the constructor are released here;
        // unregisterReceiver is safe to call twice because it nulls the field.
        unregisterReceiver();
        
		// Unhook from Glyph disconnects...
        EventBus.unregisterEventHandler(this);        
        
		super.aboutToLeave();
	}
	
	@Override
	public void onDeviceFound(Glyph device) {
		// Every report joins the current scan set, so a listed device stays listed when the scan
		// ends; only a device not listed yet rebuilds the list.
		devicesDiscoveredOnCurrentScan.add(device);
		if(devicesDiscovered.contains(device) == false) {
			devicesDiscovered.add(device);
			
			refresh();
		}
	}

	@Override
	public void onShow() {		
		super.onShow();
	}	
	
	@Override
	public void onDiscoveryCompleted(Status status) {
		// On any error status discovery is not restarted, so scanning stops until Bluetooth comes
		// back on or the page resumes.
		if(status == Status.BluetoothDiscoveryFailed) {
			Toast.makeText(getContext(), R.string.connectionOverlay_errBLERequired, Toast.LENGTH_LONG).show();
			
		} else if(status == Status.BluetoothIsMissing) {
			Toast.makeText(getContext(), R.string.connectionOverlay_errNoBt, Toast.LENGTH_LONG).show();
			
		} else if(status == Status.BluetoothIsOff) {
			bluetoothEnabled = false;
			Toast.makeText(getContext(), R.string.connectionOverlay_errBtOff, Toast.LENGTH_LONG).show();
			
		} else {
			// Swap sets, clear current discovered devices:
			devicesDiscovered.clear();
			// Adding only the current scan's devices removes devices not seen on this scan.
			devicesDiscovered.addAll(devicesDiscoveredOnCurrentScan);

			// Refresh UI to reflect current devices list: 
			refresh();
			
			// Kick-off another discovery to always refresh list:
			startDiscovery();
		}
	}

	private void refresh() {
		Context context = getContext();

		Glyph dev = GlyphFacade.getConnectedGlyph();

        // The list is rebuilt from scratch each time, so click state held in old presenters is
        // discarded.
        lytGlyphs.removeAllViews();
        presenters.clear();
        
        // First handle connected Glyph, if there is one:
		if(dev != null) {
			ConnectionOverlayGlyphPresenter presenter = new ConnectionOverlayGlyphPresenter(context, dev, this);
			
			presenter.setState(State.Connected);
			
			lytGlyphs.addView(presenter.getView());
			presenters.add(presenter);
			
			txtBottom.setText(R.string.connectionOverlay_tapToDisconnect);
            imgInfo.setVisibility(View.INVISIBLE);

		} else if(devicesDiscovered.size() == 0) {
			txtBottom.setText(R.string.connectionOverlay_noDeviceFound);
            imgInfo.setVisibility(View.VISIBLE);

        } else {
			txtBottom.setText(R.string.connectionOverlay_tapToConnect);
            imgInfo.setVisibility(View.INVISIBLE);
        }
        
        // Next handle the other non-connected devices:
		for(Glyph device : devicesDiscovered) {
			// Ignore our connected Glyph:
			if(device == dev)
				continue;

			ConnectionOverlayGlyphPresenter presenter = new ConnectionOverlayGlyphPresenter(context, device, this);

			// If we have a Glyph... disable all others:
			if(dev == null)
				presenter.setState(State.Connectable);
			else
				presenter.setState(State.Disabled);
			
			lytGlyphs.addView(presenter.getView());
			presenters.add(presenter);
		}
	}

	private void startDiscovery() {		
		// No scan runs while a Glyph is connected, which also stops the rescan loop in
		// onDiscoveryCompleted.
		if(!GlyphFacade.isConnected()) {
			devicesDiscoveredOnCurrentScan.clear();
			deviceEnumerator.startDiscovery();

			// May choose to add mocked device for debug:
			if(Settings.isMockedDeviceEnabled()) {
				// The mocked device is reported on every scan start but only listed once, since
				// onDeviceFound does not list known devices again.
				onDeviceFound(new Glyph("Mocked Glyph"));
			}
		}
	}

	private void refreshStates() {
		Glyph dev = GlyphFacade.getConnectedGlyph();
		
		for(ConnectionOverlayGlyphPresenter presenter : presenters) {
			// equals with a null dev yields false, so with nothing connected every presenter falls
			// to the else branch.
			if(presenter.getGlyph().equals(dev)) {
	            presenter.setState(State.Connected);

			} else {
				if(dev == null)
		            presenter.setState(State.Connectable);
				else
		            presenter.setState(State.Disabled);
			}
		}

		// Unlike refresh, this keeps existing presenters and only updates their states and the
		// bottom text.
		if(presenters.size() == 0 && dev == null) {
			txtBottom.setText(R.string.connectionOverlay_noDeviceFound);
            imgInfo.setVisibility(View.VISIBLE);

		} else if(dev != null) {
			txtBottom.setText(R.string.connectionOverlay_tapToDisconnect);
            imgInfo.setVisibility(View.INVISIBLE);

        } else {
			txtBottom.setText(R.string.connectionOverlay_tapToConnect);
            imgInfo.setVisibility(View.INVISIBLE);
        }
	}

	@Override
	public void onDeviceClicked(final ConnectionOverlayGlyphPresenter presenter) {
		Glyph dev = GlyphFacade.getConnectedGlyph();

		// Connect only works on connectable and connected devices...
		if(presenter.getState() != State.Connectable && presenter.getState() != State.Connected)
			return;
		
		final Glyph glyph = presenter.getGlyph();
		
		if(dev == null) {
			// Stop discovery:
			stopDiscovery();
			
			// Change to 'connecting' state:
			presenter.setState(State.Connecting);

			// Disable all other presenters:
			for(ConnectionOverlayGlyphPresenter p : presenters) {
				if(!p.getGlyph().equals(presenter.getGlyph()))
					p.setState(State.Disabled);
			}
						
			// Connect:
			handler.postDelayed(new Runnable() { @Override public void run() { 
	            // The callback checks isConnected itself, so a failed connection returns to
	            // scanning.
	            GlyphFacade.connect(glyph, new Runnable() { @Override public void run() {
	
	    			if(!GlyphFacade.isConnected()) {
	                	startDiscovery();
	                } else {
	        			refreshStates();
	        		}
	            }});
			}}, ONE_SECOND);

		} else {
			
			// Disconnect:
			if(dev.getName().equals(glyph.getName())) {
				GlyphFacade.disconnect();
	
			    // Clearing the stored address keeps the app from treating this device as the last
			    // one connected.
			    Settings.setLastConnectedDeviceMAC(null);

            	// Update presenter state:
				presenter.setState(State.Connecting);

				// Restart listing devices only once we're safely disconnected:
				handler.postDelayed(new Runnable() { @Override public void run() {
					// Delayed by a second so discovery starts after the disconnect has taken
					// effect; startDiscovery does nothing while still connected.
					startDiscovery();
					refresh();
				}}, ONE_SECOND);
			}
		}       
	}
	
	public void initBluetoothReceiver() {
		this.bluetoothReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            
	            final String action = intent.getAction();
	            
	            // Bluetooth adapter state change, detect when BT is turned
	            // on/off to re-scan for Glyph or go into a standby state:
	            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
	                // Defaults to BluetoothAdapter.ERROR when the extra is missing, which matches
	                // neither branch.
	                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR);
	                
	                // Going from OFF to ON (12), start discovery:
	                if(state == BluetoothAdapter.STATE_ON && bluetoothEnabled == false) {
	                	bluetoothEnabled = true;
	                	startDiscovery();
	         
	                // Going from something else to OFF (10), simply flush what's
	                // currently in the UI and disconnect Glyph:
	                } else if(state == BluetoothAdapter.STATE_OFF) {
	                	devicesDiscovered.clear();
	                	devicesDiscoveredOnCurrentScan.clear();
	                	bluetoothEnabled = false;
	                	GlyphFacade.disconnect();
	                	
	                	// Only views are removed; presenters keeps its stale entries until the
	                	// next refresh.
	                	lytGlyphs.removeAllViews();
	                }
	            }	            
	        }
	    };
	    
	    getParentActivity().registerReceiver(
	    		bluetoothReceiver, 
	    		new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}
	
	public void unregisterReceiver() {
		if(this.bluetoothReceiver != null) {
			getParentActivity().unregisterReceiver(bluetoothReceiver);
		
			this.bluetoothReceiver = null;
		}
	}

	@Override
	public void onClick(View v) {
		if(v == this.frmClose || v == this.btnClose)
			onCloseClicked();
		else if(v == this.txtRegister)
			onRegisterClicked();
        else if(v == this.imgInfo)
            onInfoClicked();
    }

	private void onCloseClicked() {
		finishParentActivity();
	}

    private void onInfoClicked() {
        if (delegate != null)
            delegate.onInfoClicked();
    }

	private void onRegisterClicked() {
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        // The extra asks SettingsActivity to open on registration.
        intent.putExtra("toregister", true);
        startActivity(intent);
    }

	@Override
	public void handle(Event ev) {
		if(ev.is(GlyphEventNames.GLYPH_DISCONNECTED)) {			
			// Glyph disconnected, clear list and restart discovery
			// to find available devices again:
			devicesDiscovered.clear();
			startDiscovery();
			refresh();
		}
	}

	/**
	 * Delegate interface. Allows for callbacks to occur in the parent
	 * activity.
	 * 
	 *
	 */
	public interface Delegate {
		void onInfoClicked();
	}
}
