/*
 * Builds a device info list for the connected glyph, with an editable name field, an info section
 * and an update section. The sections are filled by asynchronous requests while a progress dialog
 * is shown. A successful info reply adds the serial, the firmware version, and either an
 * update-available row or a no-update row, and then requests build info. The dialog closes when
 * the build info reply arrives, or right away on an empty info reply. A quick second tap on the
 * firmware row swaps it between version and build info, tapping an update row opens the update
 * activity, and leaving the page sends a changed name to the device.
 */
package com.dradelio.glyph.presenter.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dradelio.glyph.R;
import com.dradelio.glyph.activity.FirmwareUpdateActivity;
import com.dradelio.glyph.device.FirmwareUpdateController;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.device.GlyphResponseCallback;
import com.dradelio.glyph.event.GlyphEventNames;
import com.dradelio.glyph.model.Glyph;
import com.dradelio.libdroid.event.EventBus;
import com.dradelio.libdroid.presenter.ListPresenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.tools.StringUtils;
import com.dradelio.libdroid.trait.HasTitle;
import com.dradelio.libdroid.widget.listview.PresenterListAdapter;
import com.dradelio.libdroid.widget.listview.PresenterListClickListener;
import com.dradelio.libglyph.model.response.EmptyGlyphResponse;
import com.dradelio.libglyph.model.response.GetBuildInformationResponse;
import com.dradelio.libglyph.model.response.GetGlyphInfoResponse;
import com.dradelio.libglyph.model.response.SetGlyphNameResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;

public class GlyphInfoPagePresenter extends ListPresenter implements HasTitle {

	/**
	 * Taps closer together than this many milliseconds count as a double tap. Taps at 1000 and
	 * 1150 toggle the row, while taps at 1000 and 1300 do not.
	 */
	private static final int DOUBLE_TAP_TIMEOUT = 200;
	private static final String TAG = "GlyphInfoPagePresenter";

	@UiField
	private EditText edtGlyphName;

	/**
	 * Starts at 0, so the first tap is compared with the epoch and never toggles.
	 */
	private long lastClickTime;

	private final PresenterListAdapter<SettingsValueItemPresenter> sectionInfo = new PresenterListAdapter<SettingsValueItemPresenter>();
	private final PresenterListAdapter<SettingsValueItemPresenter> sectionUpdate = new PresenterListAdapter<SettingsValueItemPresenter>();

	/**
	 * Stays empty unless the build info request succeeds, and while it is empty, taps on the
	 * firmware row are ignored.
	 */
	private String buildInfo = "";
	/**
	 * Stays null unless the info request succeeds, so the build info callback and the tap handler
	 * must allow for null.
	 */
	private SettingsFwVersionItemPresenter fwVersionItemPresenter = null;

	/**
	 * Null when no glyph is connected. In that case the name field keeps its layout state and no
	 * name is ever sent.
	 */
	final Glyph glyph;

	final ProgressDialog progress;

	private void getBuildInfo() {

		GlyphFacade.getBuildInformation(new GlyphResponseCallback<GetBuildInformationResponse>() {

			@Override
			protected void onResponse(GetBuildInformationResponse response) {

				if (response != null && response.getStatus() == GlyphResponseStatus.Success) {
					buildInfo = response.getBuildInfo();
					// The firmware item only exists if the glyph info request succeeded.
					if (fwVersionItemPresenter != null) {
						fwVersionItemPresenter.setTextRightBuildInfo(buildInfo);
					}
				}

				// Dismissed whether or not build info arrived. This is the only dismissal on the
				// non-empty reply path.
				progress.dismiss();
			}
		});
	}

	//
	// Construction.
	//

	public GlyphInfoPagePresenter(Context context) {

		super(context, R.layout.page_settings_glyphinfo);

		glyph = GlyphFacade.getConnectedGlyph();

		if (glyph != null) {
			edtGlyphName.setText(StringUtils.emptyIfNull(glyph.getName()));
			edtGlyphName.setEnabled(true);
		}

		// An indeterminate dialog. It closes only in the build info callback or in
		// onEmptyResponse.
		progress = ProgressDialog.show(
						getContext(), null,
			getString(R.string.settings_retrievingInfo), true
		);

		GlyphFacade.getGlyphInfo(new GlyphResponseCallback<GetGlyphInfoResponse>() {

			@Override
			protected void onResponse(GetGlyphInfoResponse response) {

				// On a null or failed reply, no rows are added, but build info is still requested
				// so that the dialog gets dismissed.
				if (response != null && response.getStatus() == GlyphResponseStatus.Success) {

					sectionInfo.add(new SettingsValueItemPresenter(
										context, getString(R.string.settings_glyphSerial), response.getSerialNumber()
					));

					// Assigning the field inside the add call keeps a reference that the tap
					// handler compares by identity and that the build info callback updates.
					sectionInfo.add(fwVersionItemPresenter =
										new SettingsFwVersionItemPresenter(
											context,
											response.getFirmwareVersion().toString(),
					""
										)
					);

					if (FirmwareUpdateController.isUpdateAvailable(response.getFirmwareVersion())) {

						sectionUpdate.add(new SettingsValueItemPresenter(
												context,
												getString(R.string.settings_firmwareUpdateAvailable),
							FirmwareUpdateController.
								getLatestAvailableVersion().toString()
						)
						);

					} else {

						// The no-update row goes in the info section, so in that case the update
						// section stays empty and offers nothing to tap.
						sectionInfo.add(new SettingsValueItemPresenter(
											context,
											getString(R.string.settings_noFirmwareUpdateAvailable),
							""
											)
						);
					}
				}

				// Runs after the firmware row exists, so a successful build info reply can be
				// attached to that row.
				getBuildInfo();
			}

			// Adds placeholder rows with blank values and does not request build info. The
			// firmware row here is a plain value item, so it never toggles.
			@Override
			protected void onEmptyResponse(EmptyGlyphResponse response) {

				sectionInfo.add(new SettingsValueItemPresenter(
									context, getString(R.string.settings_glyphSerial), ""
				));
				sectionInfo.add(new SettingsValueItemPresenter(
									context, getString(R.string.settings_currentFirmware), ""
				));
				sectionInfo.add(new SettingsValueItemPresenter(
									context, getString(R.string.settings_noFirmwareUpdateAvailable), ""
								)
				);

				progress.dismiss();
			}
		});

		addSection(sectionInfo, new PresenterListClickListener<SettingsValueItemPresenter>(sectionInfo) {

			@Override
			public void onSelection(
				SettingsValueItemPresenter selectedItem, View view) {

				// Compares by reference, so only the row created in the success path reacts, and
				// only once build info is known.
				if ((selectedItem == fwVersionItemPresenter)
					&& !StringUtils.isEmpty(buildInfo)) {

					long curTime = System.currentTimeMillis();

					if ((curTime - lastClickTime) <= DOUBLE_TAP_TIMEOUT) {

						fwVersionItemPresenter.toggle();

						// Redraws the section so that initView renders the row in its new mode.
						sectionInfo.refresh();

					}

					// Updated on every tap. Taps at 0, 150 and 300 therefore toggle twice, because
					// each tap is measured from the one before it.
					lastClickTime = curTime;
				}
			}

		});

		addSection(sectionUpdate, new PresenterListClickListener<SettingsValueItemPresenter>(sectionUpdate) {

			@Override
			public void onSelection(SettingsValueItemPresenter selectedItem, View view) {

				// Any row in the update section opens the update activity. That section holds at
				// most the one update-available row.
				onUpdateClicked();
			}
		});

	}

	@Override
	public String getTitle() {
		return getString(R.string.settings_deviceInfo);
	}

	@Override
	public void aboutToLeave() {

		// The name is checked before the base class handles leaving the page.
		checkForNameChange();

		super.aboutToLeave();
	}

	private void checkForNameChange() {

		if (glyph != null) {

			String enteredName = edtGlyphName.getText().toString();
			// Accepts only non-empty names made entirely of printable ASCII, space through tilde.
			// "Glyph 2" is sent, while a name with an accented letter or a newline is silently
			// dropped.
			if ((!enteredName.isEmpty()) && (enteredName.matches("[ -~]+"))) {

				// A null stored name is treated as empty, so any valid entered name then counts as
				// a change.
				if (!enteredName.equals(StringUtils.emptyIfNull(glyph.getName()))) {

					GlyphFacade.setGlyphName(enteredName,
										new GlyphResponseCallback<SetGlyphNameResponse>() {

						@Override
						protected void onResponse(SetGlyphNameResponse response) {

							// GLYPH_NAME_UPDATED is fired only on success. A failed rename gives
							// no feedback.
							if (response != null && response.getStatus() == GlyphResponseStatus.Success) {
								EventBus.fire(GlyphEventNames.GLYPH_NAME_UPDATED);
							}

						}
					});
				}
			}
		}
	}

	private void onUpdateClicked() {

		Intent intent = new Intent(getContext(), FirmwareUpdateActivity.class);
		startActivity(intent);
	}
}
