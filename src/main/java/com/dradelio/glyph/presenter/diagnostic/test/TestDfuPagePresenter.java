/*
 * Runs firmware update tests from a diagnostic page. A spinner lists built-in asset firmwares
 * followed by files found on external storage. Selecting an entry creates a
 * FirmwareUpdateController for it and asks that controller to check for an update, and Start and
 * Stop then drive it. The controller reports back through the Delegate methods, which log to a
 * scrolling output view and store the latest state. updateUi derives button and spinner enablement
 * from that state, from the controller and from the connection status, and it runs again after
 * each selection, state change and connection event.
 */
package com.dradelio.glyph.presenter.diagnostic.test;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.glyph.device.AssetsFirmwareSpecs;
import com.dradelio.glyph.device.FileFirmwareSpecs;
import com.dradelio.glyph.device.FirmwareSpecs;
import com.dradelio.glyph.device.FirmwareUpdateController;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.event.GlyphEventNames;
import com.dradelio.libdroid.event.Event;
import com.dradelio.libdroid.event.EventBus;
import com.dradelio.libdroid.event.EventHandler;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.trait.HasTitle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestDfuPagePresenter extends PagePresenter
		implements HasTitle, View.OnClickListener, EventHandler, FirmwareUpdateController.Delegate {

	public static final String TITLE = "DFU Test";
	/**
	 * Identifies this page's storage permission request in the result that the activity receives.
	 */
	private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 42;

	@UiField private Spinner spnFirmwares;
	@UiField private TextView txtOutput;
	@UiField private TextView txtState;
	@UiField private ScrollView scrOutput;
	@UiField private Button btnStartRequest;
	@UiField private Button btnStopRequest;

	/**
	 * Built on the thread that constructs the presenter, so posted tasks run on that thread's
	 * looper.
	 */
	private final Handler handler = new Handler();
	/**
	 * Holds the files shown in the spinner after the asset entries, in the same order;
	 * onFirmwareSelected indexes into it, so it must be refilled together with the adapter.
	 */
	private final ArrayList<File> firmwares = new ArrayList<>();
	/**
	 * Null until a spinner entry is chosen, and null again when a position matches no entry.
	 */
	private FirmwareUpdateController controller;
	/**
	 * The last state reported by the controller; it starts as OnHold so that Start can be enabled
	 * before any update has run.
	 */
	private FirmwareUpdateController.UpdateState state = FirmwareUpdateController.UpdateState.OnHold;
	/**
	 * Posted from appendOutput rather than run inline, so the scroll happens after the current
	 * call, once the appended text is in place.
	 */
	private final Runnable scrollDownTask = new Runnable() {
		@Override
		public void run() {
			if (scrOutput != null) {
				try {
					scrOutput.fullScroll(View.FOCUS_DOWN);
				} catch (Exception ignored) {
				}
			}
		}
	};

	//----------------------------------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------------------------------
	public TestDfuPagePresenter(Context context) {
		super(context, R.layout.page_test_dfu);

		btnStartRequest.setOnClickListener(this);
		btnStopRequest.setOnClickListener(this);
		// Each selection, including the one a newly set adapter triggers, replaces the controller.
		spnFirmwares.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				onFirmwareSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Storage access is requested up front because the spinner lists files from external
		// storage.
		verifyPermissions();
	}

	//----------------------------------------------------------------------------------------------
	// PagePresenter methods
	//----------------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		// These registrations are removed in onPause, so connection events are logged only while
		// the page is showing.
		EventBus.registerEventHandler(GlyphEventNames.GLYPH_CONNECTED, this);
		EventBus.registerEventHandler(GlyphEventNames.GLYPH_CONNECTING, this);
		EventBus.registerEventHandler(GlyphEventNames.GLYPH_DISCONNECTED, this);

		// Rebuilt on each resume so files added while the page was away appear in the list; not
		// while the choice is locked, since a new adapter selects again and replaces the running
		// controller.
		if (spnFirmwares.isEnabled()) {
			populateFirmwareSpinner();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.unregisterEventHandler(this);
	}

	//----------------------------------------------------------------------------------------------
	// HasTitle interface
	//----------------------------------------------------------------------------------------------
	@Override
	public String getTitle() {
		return TITLE;
	}

	//----------------------------------------------------------------------------------------------
	// View.OnClickListener interface
	//----------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		if (v == btnStartRequest) {
			onStartClicked();
		} else if (v == btnStopRequest) {
			onStopClicked();
		}
	}

	//----------------------------------------------------------------------------------------------
	// EventHandler interface
	//----------------------------------------------------------------------------------------------
	@Override
	public void handle(Event event) {
		if (event.is(GlyphEventNames.GLYPH_CONNECTED)) {
			appendOutput("Connected to the Glyph");
		} else if (event.is(GlyphEventNames.GLYPH_CONNECTING)) {
			appendOutput("Connecting to the Glyph");
		} else if (event.is(GlyphEventNames.GLYPH_DISCONNECTED)) {
			appendOutput("Disconnected from the Glyph");
		}
		// Start and Stop need a connection, so their enablement follows each change.
		updateUi();
	}

	//----------------------------------------------------------------------------------------------
	// FirmwareUpdateController.Delegate interface
	//----------------------------------------------------------------------------------------------
	@Override
	public void onUpdateIsAvailable(boolean available) {
		// Logs the result of the controller's check, for example "Update is available: true".
		appendOutput(String.format("Update is available: %s", Boolean.toString(available)));
	}

	@Override
	public void onUpdateChangedState(FirmwareUpdateController.UpdateState state) {
		txtState.setText(String.format("%s", state.toString()));
		appendOutput(String.format("State: %s", state.toString()));
		// The state is stored before updateUi runs so that enablement reflects it; for example,
		// Updating enables Stop and locks the spinner.
		this.state = state;
		updateUi();
	}

	@Override
	public void onUpdateProgress(int percentage) {
		// Progress overwrites the state label with the Updating state's text followed by, for
		// example, " - 37%" (the "%%" prints a literal percent sign) and is not logged.
		txtState.setText(String.format("%s - %d%%", FirmwareUpdateController.UpdateState.Updating.toString(), percentage));
	}

	//----------------------------------------------------------------------------------------------
	// Internals
	//----------------------------------------------------------------------------------------------
	private void verifyPermissions() {
		// Runtime permission checks exist only from API 23 (M) on; on older versions nothing is
		// requested here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getParentActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getParentActivity(),
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);
			}
		}
	}

	private void onStartClicked() {
		if (controller != null) {
			if (state == FirmwareUpdateController.UpdateState.Completed || state == FirmwareUpdateController.UpdateState.Failed) {
				// After a Completed or Failed run, a new controller with the same firmware specs
				// replaces the old one before starting. From OnHold, the existing controller is
				// started as it is.
				controller = new FirmwareUpdateController(this, controller.getFirmwareSpecs());
			}
			controller.start();
		}
	}

	private void onStopClicked() {
		if (controller != null) {
			controller.stop();
		}
	}

	private void appendOutput(String text) {
		// Each entry gets its own line, and then a scroll to the bottom is queued so the newest
		// text stays visible.
		txtOutput.append(text);
		txtOutput.append("\n");
		handler.post(scrollDownTask);
	}

	private void populateFirmwareSpinner() {
		List<String> items = new ArrayList<>();

		// Looks in a fixed folder at the external storage root. If the folder is missing or
		// listFiles returns null, only the asset entries are listed.
		File firmwareFolder = new File(Environment.getExternalStorageDirectory(), "avegant");
		// The list is cleared before refilling, so its indices match the new adapter even when the
		// folder is gone.
		firmwares.clear();
		if (firmwareFolder.exists() && firmwareFolder.isDirectory()) {
			File[] files = firmwareFolder.listFiles();
			if (files != null) {
				// Every entry that listFiles returns is added, in the order listFiles gives, which
				// is not sorted.
				Collections.addAll(firmwares, files);
			}
		}

		// Asset entries come first and are bracketed to set them apart from file names;
		// onFirmwareSelected depends on this order.
		for (AssetsFirmwareSpecs specs : AssetsFirmwareSpecs.values()) {
			items.add(String.format("[%s]", specs.getName()));
		}
		for (File file : firmwares) {
			items.add(file.getName());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnFirmwares.setAdapter(adapter);
	}

	private void onFirmwareSelected(int position) {
		FirmwareSpecs specs = null;
		// Maps the spinner position back to a source. With, say, 3 asset entries, position 1 is
		// the second asset and position 4 becomes 4 - 3 = 1, which is firmwares.get(1).
		if (position < AssetsFirmwareSpecs.values().length) {
			specs = AssetsFirmwareSpecs.values()[position];
		} else {
			position -= AssetsFirmwareSpecs.values().length;
			if (position < firmwares.size()) {
				File file = firmwares.get(position);
				specs = new FileFirmwareSpecs(file);
			}
		}

		// A position that matches no entry clears the controller, which disables both Start and
		// Stop.
		if (specs == null) {
			controller = null;
		} else {
			controller = new FirmwareUpdateController(this, specs);
			// Each new controller checks for an update at once, and the result comes back through
			// onUpdateIsAvailable.
			controller.checkForUpdate();
		}

		updateUi();
	}

	private void updateUi() {
		boolean hasController = (controller != null);
		boolean isConnected = GlyphFacade.isConnected();
		// OnHold, Failed and Completed count as stopped. Any other state that is not Updating
		// disables Start, Stop and the spinner.
		boolean isStopped = (state == FirmwareUpdateController.UpdateState.OnHold || state == FirmwareUpdateController.UpdateState.Failed || state == FirmwareUpdateController.UpdateState.Completed);
		boolean isUpdating = (state == FirmwareUpdateController.UpdateState.Updating);

		// Start needs a connection, a chosen firmware and a stopped state, while Stop needs the
		// Updating state instead; because the two states exclude each other, at most one of the
		// buttons is enabled.
		btnStartRequest.setEnabled(isConnected && hasController && isStopped);
		btnStopRequest.setEnabled(isConnected && hasController && isUpdating);
		// The spinner stays locked during a run, so a new selection cannot replace the running
		// controller.
		spnFirmwares.setEnabled(isStopped);
	}
}
