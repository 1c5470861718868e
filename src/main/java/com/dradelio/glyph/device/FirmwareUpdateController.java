/*
 * Runs one firmware upgrade of the connected Glyph through GlyphFacade and reports availability,
 * state and progress to a Delegate. start() measures the image, registers for connection and
 * notification events, and sends the start task. Ongoing notifications report progress; a
 * Completed notification triggers finalize, a disconnect and a reconnect loop. The next
 * GLYPH_CONNECTED waits 1.5 s and queries device info to settle on Completed or Failed. Terminal
 * states unregister the handler. When analytics is on, attempt, failure and success events carry
 * the from and to versions.
 */
package com.dradelio.glyph.device;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dradelio.glyph.Settings;
import com.dradelio.glyph.event.AvegantAnalyticsEventNames;
import com.dradelio.glyph.event.AvegantAnalyticsEventProperties;
import com.dradelio.glyph.event.GlyphEventNames;
import com.dradelio.glyph.event.GlyphNotificationEvent;
import com.dradelio.glyph.model.Glyph;
import com.dradelio.glyph.tools.AvegantAnalyticsUtils;
import com.dradelio.libdroid.event.Event;
import com.dradelio.libdroid.event.EventBus;
import com.dradelio.libdroid.event.EventHandler;
import com.dradelio.libglyph.model.Version;
import com.dradelio.libglyph.model.notification.AbstractGlyphNotification;
import com.dradelio.libglyph.model.notification.UpgradeFirmwareNotification;
import com.dradelio.libglyph.model.response.GetGlyphInfoResponse;
import com.dradelio.libglyph.model.response.UpgradeFirmwareFinalizeResponse;
import com.dradelio.libglyph.model.response.UpgradeFirmwareStartResponse;
import com.dradelio.libglyph.model.response.UpgradeFirmwareStopResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;

public class FirmwareUpdateController implements EventHandler {
	
	//
	// Interfaces
	//
	
	public interface Delegate {
		
		void onUpdateIsAvailable(boolean isAvailable);
		
		void onUpdateChangedState(UpdateState state);
		
		void onUpdateProgress(int progress);
		
	}
	
	//
	// Fields
	//
	
	private static final String TAG = "FirmwareUpdateContr.";
	
	private final Handler handler = new Handler();
	
	private final Delegate delegate;
	private final FirmwareSpecs firmwareSpecs;
	
	/**
	 * Only start() leaves OnHold and nothing returns to it, so once an update has begun, this
	 * instance cannot start another.
	 */
	private UpdateState state = UpdateState.OnHold;
	
	/**
	 * Image byte count taken at start; the divisor for progress percentages.
	 */
	private int size;
	/**
	 * Last percentage sent to the delegate, so repeated notifications with the same integer
	 * percent are not reported twice.
	 */
	private int lastProgress;
	/**
	 * The device connected when the update started; reconnect targets it and the Rebooting check
	 * compares against it.
	 */
	private Glyph glyph;
	
	// For analytics //
	private final boolean isAnalyticsOn;
	private final Bundle properties = new Bundle();
	private String lastFailureMessage = null;
	/**
	 * Keeps failure analytics to one event per attempt; only the attempt event clears it.
	 */
	private boolean isUpdateFailedAlready = false;
	/**
	 * Reported as the "from" version. It starts from the stored last-connected version and is
	 * replaced when checkForUpdate finds an update.
	 */
	private Version connectedGlyphFwVersion;
	
	public FirmwareUpdateController(final Delegate delegate, final boolean isAnalyticsOn) {
		
		this(delegate, AssetsFirmwareSpecs.Default, isAnalyticsOn);
		
	}
	
	public FirmwareUpdateController(final Delegate delegate, final FirmwareSpecs firmwareSpecs) {
		
		this(delegate, firmwareSpecs, false);
		
	}
	
	public FirmwareUpdateController(final Delegate delegate,
			final FirmwareSpecs firmwareSpecs, final boolean isAnalyticsOn) {
		
		this.delegate = delegate;
		this.firmwareSpecs = firmwareSpecs;
		this.isAnalyticsOn = isAnalyticsOn;
		this.connectedGlyphFwVersion = Settings.getLastConnectedDeviceVersion();
		
	}
	
	//
	// Static
	//
	
	public static Version getLatestAvailableVersion() {
		
		return AssetsFirmwareSpecs.Default.getVersion();
		
	}
	
	public static boolean isUpdateAvailable(final Version runningVersion) {
		
		return isUpdateAvailable(runningVersion, AssetsFirmwareSpecs.Default);
		
	}
	
	public static boolean isUpdateAvailable(final Version runningVersion,
			final FirmwareSpecs candidate) {
		
		boolean result = false;
		
		if (runningVersion != null && candidate != null && candidate.getVersion() != null) {
			
			// Only a strictly newer candidate counts: running 1.16 against candidate 1.16 compares
			// to 0 and gives false. Any null input also gives false.
			final int comparison = candidate.getVersion().compareTo(runningVersion);
			
			result = (comparison > 0);
			
		}
		
		return result;
		
	}
	
	//
	// Methods
	//
	
	public FirmwareSpecs getFirmwareSpecs() {
		
		return this.firmwareSpecs;
		
	}
	
	public UpdateState getState() {
		
		return this.state;
		
	}
	
	private void setState(UpdateState state) {
		
		// The delegate hears only real changes, but the unregistering and analytics below run on
		// every call, including repeats of the same state.
		if (this.state != state) {
			
			this.state = state;
			
			if (delegate != null) {
				delegate.onUpdateChangedState(state);
			}
			
		}
		
		if (state == UpdateState.Failed
				|| state == UpdateState.Completed
				|| state == UpdateState.FailedLowBattery) {
			// Undoes the registrations made in start(), so later device events no longer reach
			// this controller.
			EventBus.unregisterEventHandler(this);
		}
		
		if ((state == UpdateState.Failed || state == UpdateState.FailedLowBattery)
				&& !isUpdateFailedAlready) {
			sendAnalyticsFwUpdateFailure();
		}
		if (state == UpdateState.Completed) {
			sendAnalyticsFwUpdateComplete();
		}
		
	}
	
	public void checkForUpdate() {
		
		// While disconnected, the delegate is told false at once and no device query is made.
		if (GlyphFacade.isConnected()) {
			
			GlyphFacade.getGlyphInfo(new GlyphResponseCallback<GetGlyphInfoResponse>() {
				
				@Override
				protected void onResponse(final GetGlyphInfoResponse response) {
					
					final boolean isAvailable = (response != null
							&& isUpdateAvailable(response.getFirmwareVersion(), firmwareSpecs));
					
					if (isAvailable) {
						connectedGlyphFwVersion = response.getFirmwareVersion();
					}
					
					if (delegate != null) {
						delegate.onUpdateIsAvailable(isAvailable);
					}
					
				}
				
			});
			
		} else if (delegate != null) {
			delegate.onUpdateIsAvailable(false);
		}
		
	}
	
	public void start() {
		
		// Ignored unless still OnHold and connected.
		if (state == UpdateState.OnHold && GlyphFacade.isConnected()) {
			
			size = firmwareSpecs.getSize();
			
			// On a zero or negative size the state stays OnHold, so start can be called again.
			if (size <= 0) {
				
				Log.d(TAG, "Could not start firmware update, file is empty.");
				
			} else {
				
				setState(UpdateState.Starting);
				
				// Registered here and unregistered only when setState reaches a terminal state.
				EventBus.registerEventHandler(GlyphEventNames.GLYPH_CONNECTED, this);
				EventBus.registerEventHandler(GlyphEventNames.GLYPH_CONNECTING, this);
				EventBus.registerEventHandler(GlyphEventNames.GLYPH_DISCONNECTED, this);
				EventBus.registerEventHandler(GlyphEventNames.GLYPH_NOTIFICATION, this);
				
				glyph = GlyphFacade.getConnectedGlyph();
				
				// The attempt event also resets the failure flag, so this attempt can log its own
				// failure.
				sendAnalyticsFwUpdateAttempt();
				lastFailureMessage = null;
				
				GlyphFacade.upgradeFirmwareStartTask(
						firmwareSpecs.open(), size,
						new GlyphResponseCallback<UpgradeFirmwareStartResponse>() {
					
					@Override
					protected void onResponse(final UpgradeFirmwareStartResponse response) {
						
						// LowBattery maps to FailedLowBattery and Success to Updating. Any other
						// status, or a null response, maps to Failed, keeping the device's message
						// when there is one.
						if (response != null
								&& response.getStatus() == GlyphResponseStatus.LowBattery) {
							
							Log.d(TAG, "Low battery");

							lastFailureMessage = "low battery";
							setState(UpdateState.FailedLowBattery);
							
						} else if (response != null && response.getStatus() == GlyphResponseStatus.Success) {
							
							setState(UpdateState.Updating);
							
						} else {
							
							Log.d(TAG, "Unable to start firmware update.");
							
							if (response != null) {
								lastFailureMessage = response.getMessage();
							}
							
							setState(UpdateState.Failed);
							
						}
						
					}
					
				});
				
			}
			
		}
		
	}
	
	public void stop() {
		
		// Acts only while Updating and connected; whatever the device replies, the update ends as
		// Failed, with the reply's message as the reason.
		if (state == UpdateState.Updating && GlyphFacade.isConnected()) {
			
			GlyphFacade.upgradeFirmwareStopTask(
					new GlyphResponseCallback<UpgradeFirmwareStopResponse>() {
				
				@Override
				protected void onResponse(final UpgradeFirmwareStopResponse response) {

					if (response != null) {
						lastFailureMessage = response.getMessage();
					}
					setState(UpdateState.Failed);
					
				}
				
			});
			
		}
		
	}
	
	@Override
	public void handle(final Event event) {
		
		if (event.is(GlyphEventNames.GLYPH_CONNECTED)) {
			
			// A connection matters only while Rebooting; in any other state it is ignored.
			if (state == UpdateState.Rebooting) {
				
				// If a different device connected, it is dropped and the reconnect loop to the
				// original resumes, while the state still moves to Completing.
				if (!glyph.equals(GlyphFacade.getConnectedGlyph())) {
					GlyphFacade.disconnect();
					reconnect();
				}
				
				setState(UpdateState.Completing);
				
				// After 1500 ms, a successful info reply completes the update; anything else fails
				// it.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						GlyphFacade.getGlyphInfo(new GlyphResponseCallback<GetGlyphInfoResponse>() {
							
							@Override
							protected void onResponse(final GetGlyphInfoResponse response) {
								
								if (response != null && response.getStatus() == GlyphResponseStatus.Success) {
									setState(UpdateState.Completed);
								} else {
									if (response != null) {
										lastFailureMessage = response.getMessage();
									}
									setState(UpdateState.Failed);
								}
								
							}
							
						});
					}
					
				}, 1500);
				
			}
			
		} else if (event.is(GlyphEventNames.GLYPH_CONNECTING)) {
			
			// Nothing to do while connecting
			
		} else if (event.is(GlyphEventNames.GLYPH_DISCONNECTED)) {
			
			// Disconnects are expected while Rebooting, since finalize disconnects on purpose. Any
			// other disconnect, including one during Starting or Completing, fails the update.
			if (state != UpdateState.Rebooting) {
				setState(UpdateState.Failed);
			}
			
		} else if (event.is(GlyphEventNames.GLYPH_NOTIFICATION)) {
			
			final AbstractGlyphNotification notification =
					((GlyphNotificationEvent) event).getNotification();
			
			if (notification != null && notification instanceof UpgradeFirmwareNotification) {
				
				final UpgradeFirmwareNotification upgradeNotification =
						(UpgradeFirmwareNotification) notification;
				
				switch (upgradeNotification.getStatus()) {
					case Completed:
						
						GlyphFacade.upgradeFirmwareFinalizeTask(
								new GlyphResponseCallback<UpgradeFirmwareFinalizeResponse>() {
							
							@Override
							protected void onResponse(final UpgradeFirmwareFinalizeResponse response) {
								
								if (response != null && response.getStatus() == GlyphResponseStatus.Success) {
									// Rebooting is set before disconnecting, so the resulting
									// GLYPH_DISCONNECTED event is not treated as a failure.
									setState(UpdateState.Rebooting);
									GlyphFacade.disconnect();
									reconnect();
								} else {
									if (response != null) {
										lastFailureMessage = response.getMessage();
									}
									setState(UpdateState.Failed);
								}
								
							}
							
						});
						
						break;
						
					case Failed:
					case TimedOut:
					case Canceled:
						
						setState(UpdateState.Failed);
						
						break;
						
					case Ongoing:
						
						// Each Ongoing notification reasserts Updating; the delegate hears it only
						// on the first change.
						setState(UpdateState.Updating);
						
						if (delegate != null) {
							// Percent of bytes sent, e.g. 51200 of 204800 gives 25; reported only
							// when the integer value changes.
							final int progress = (upgradeNotification.getBytes() * 100) / size;
							if (progress != lastProgress) {
								lastProgress = progress;
								delegate.onUpdateProgress(progress);
							}
						}
						
						break;
					
					default:
						
						break;
						
				}
				
			}
			
		}
		
	}
	
	private void reconnect()
	{
		// Tries to connect to the stored glyph after 5 s; the completion callback schedules
		// another attempt whenever the connection is not up, so retries continue with no limit.
		handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				GlyphFacade.connect(glyph, new Runnable()
				{
					@Override
					public void run()
					{
						if (!GlyphFacade.isConnected())
						{
							reconnect();
						}
					}
				});
			}
		}, 5000);
	}
	
	//
	// Enumerations
	//
	
	public enum UpdateState {
		
		OnHold,
		Starting,
		Updating,
		Rebooting,
		Completing,
		Completed,
		Failed,
		FailedLowBattery,
		
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////  ANALYTICS  ///////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////
	
	private void sendAnalyticsFwUpdateAttempt() {
		
		// All analytics methods do nothing when analytics is off, which also leaves the failure
		// flag untouched.
		if (isAnalyticsOn) {
			setAnalyticsDefaultProperties();
			
			AvegantAnalyticsUtils.logEvent(AvegantAnalyticsEventNames.FW_UPDATE_ATTEMPT, properties);
			
			isUpdateFailedAlready = false;
		}
		
	}
	
	private void sendAnalyticsFwUpdateFailure() {
		
		if (isAnalyticsOn) {
			
			setAnalyticsDefaultProperties();
			
			if (lastFailureMessage != null) {
				properties.putString(AvegantAnalyticsEventProperties.FW_UPDATE_FAILURE_MESSAGE, lastFailureMessage);
			}
			
			AvegantAnalyticsUtils.logEvent(AvegantAnalyticsEventNames.FW_UPDATE_FAILURE, properties);
			
			// Cleared so a later failure event does not reuse this message.
			lastFailureMessage = null;
			isUpdateFailedAlready = true;
		}
		
	}
	
	private void sendAnalyticsFwUpdateComplete() {
		
		if (isAnalyticsOn) {
			setAnalyticsDefaultProperties();
			
			AvegantAnalyticsUtils.logEvent(AvegantAnalyticsEventNames.FW_UPDATE_SUCCESS, properties);
		}
		
	}
	
	private void setAnalyticsDefaultProperties() {
		
		// Cleared first so a failure message from an earlier event does not carry over.
		properties.clear();
		
		properties.putString(AvegantAnalyticsEventProperties.FW_UPDATE_FROM_VERSION, connectedGlyphFwVersion.toString());
		// The "to" version always comes from the Default asset, whichever FirmwareSpecs this
		// controller was given.
		properties.putString(AvegantAnalyticsEventProperties.FW_UPDATE_TO_VERSION, AssetsFirmwareSpecs.Default.getVersion().toString());
		
	}

}
