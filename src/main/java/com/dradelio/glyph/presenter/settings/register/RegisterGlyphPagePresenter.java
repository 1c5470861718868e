/*
 * A registration page collects an email and a serial, prefilled from stored settings, and enables
 * the register button only while both are valid. Edits to either field go through edtwatcher to
 * refreshRegisterButton. A register tap chains two server calls: the email is registered first,
 * then the serial is assigned to that email. On success the entered values are logged, saved back
 * to settings, a thank-you line is revealed and a dialog is shown. Any failure shows the
 * response's error text or a fixed message.
 */
package com.dradelio.glyph.presenter.settings.register;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.glyph.Settings;
import com.dradelio.glyph.activity.ManualRegistrationOverlayActivity;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.event.AvegantAnalyticsEventNames;
import com.dradelio.glyph.event.AvegantAnalyticsEventProperties;
import com.dradelio.glyph.model.response.AbstractServerResponse;
import com.dradelio.glyph.model.response.EmptyResponse;
import com.dradelio.glyph.serverfacade.GlyphServerFacade;
import com.dradelio.glyph.serverfacade.UserAccountFacade;
import com.dradelio.glyph.tools.AvegantAnalyticsUtils;
import com.dradelio.libdroid.network.OperationCallback;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.tools.StringUtils;
import com.dradelio.libdroid.trait.HasTitle;

public class RegisterGlyphPagePresenter
	extends PagePresenter
	implements HasTitle, View.OnClickListener
{
	/**
	 * The UiField views are used right after super returns, so they must already be set by then.
	 */
	@UiField
	private TextView txtRegister;
	@UiField
	private TextView txtEmail;
	@UiField
	private TextView txtSerial;
	@UiField
	private EditText edtEmail;
	@UiField
	private EditText edtSerial;
	@UiField
	private TextView txtAutoAcquired;
	@UiField
	private TextView txtThankYou;
	@UiField
	private LinearLayout lytAutoAcquired;
	@UiField
	private ImageView imgInfo;
	@UiField
	private View autoAcquiredSpacer;
	@UiField
	private View thankYouSpacer;

	public RegisterGlyphPagePresenter(Context context)
	{
		super(context, R.layout.page_settings_register_glyph);

		this.txtRegister.setOnClickListener(this);
		this.imgInfo.setOnClickListener(this);
		// One watcher serves both fields, so editing either re-evaluates the button. It is a field
		// initializer, so it is already non-null when the constructor body runs.
		this.edtEmail.addTextChangedListener(this.edtwatcher);
		this.edtSerial.addTextChangedListener(this.edtwatcher);

		// setupUI ends with an explicit button refresh. That covers the case where setting the
		// prefilled text leaves a field unchanged and the watcher does not fire.
		this.setupUI();
	}

	private void setupUI()
	{
		String serial = Settings.getLastConnectedDeviceSerial();
		
		this.edtEmail.setText(Settings.getUserEmail());

		// The stored serial goes into the field only while a device is connected. The
		// auto-acquired note and its spacer show only when that serial is also non-empty, and stay
		// GONE otherwise.
		if (GlyphFacade.isConnected())
		{
			this.edtSerial.setText(serial);
			if (StringUtils.isEmpty(serial))
			{
				this.lytAutoAcquired.setVisibility(View.GONE);
				this.autoAcquiredSpacer.setVisibility(View.GONE);
			}
			else
			{
				this.lytAutoAcquired.setVisibility(View.VISIBLE);
				this.autoAcquiredSpacer.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			this.lytAutoAcquired.setVisibility(View.GONE);
			this.autoAcquiredSpacer.setVisibility(View.GONE);
		}
		
		this.refreshRegisterButton();
	}

	@Override
	public String getTitle()
	{
		return getString(R.string.settings_register);
	}

	@Override
	public void onClick(View view)
	{
		if (view == this.txtRegister)
		{
			// The button is disabled while input is invalid, but validation runs again here and
			// shows an error for the first failing field.
			if (this.validateRegistration())
			{
				this.register(this.edtEmail.getText().toString(), this.edtSerial.getText().toString());
			}
		}
		else if (view == this.imgInfo)
		{
			this.onInfoClicked();
		}
	}
	
	private boolean validateRegistration()
	{
		boolean valid = false;

		// Email is checked first, so when both fields are bad only the email error is shown.
		if (!Patterns.EMAIL_ADDRESS.matcher(this.edtEmail.getText().toString()).matches())
		{
			this.showError(R.string.settings_enterValidEmail);
		}
		else if (StringUtils.isEmpty(this.edtSerial.getText().toString()))
		{
			this.showError(R.string.settings_enterValidSerial);
		}
		else
		{
			valid = true;
		}
		
		return valid;
	}
	
	/**
	 * Applies the same two rules as validateRegistration without showing errors, so it can run on
	 * every keystroke.
	 */
	private boolean isInputValid()
	{
		return Patterns.EMAIL_ADDRESS.matcher(this.edtEmail.getText().toString()).matches() &&
				!StringUtils.isEmpty(this.edtSerial.getText().toString());
	}
	
	private void refreshRegisterButton()
	{
		this.txtRegister.setEnabled(this.isInputValid());
	}
	
	private void register(final String email, final String serial)
	{
		// The serial is sent only after the account call returns an ok response. A null or not-ok
		// response from either call goes to onRegisterGlyphFail and ends the chain.
		UserAccountFacade.register(email, new OperationCallback<EmptyResponse>(this.getContext())
				{
					@Override
					protected void onResponse(EmptyResponse response)
					{
						if ((response == null) || !response.isOk())
						{
							RegisterGlyphPagePresenter.this.onRegisterGlyphFail(response);
							return;
						}
						GlyphServerFacade.assign(email, serial, new OperationCallback<EmptyResponse>(RegisterGlyphPagePresenter.this.getContext())
								{
									@Override
									protected void onResponse(EmptyResponse response)
									{
										if ((response != null) && response.isOk())
										{
											RegisterGlyphPagePresenter.this.onRegisterGlyphSuccess();
										}
										else
										{
											RegisterGlyphPagePresenter.this.onRegisterGlyphFail(response);
										}
									}
								});
					}
				});
	}

	/**
	 * Reads the fields again instead of using the values passed to register, so edits made while
	 * the calls were running are what gets logged and saved.
	 */
	private void onRegisterGlyphSuccess()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		Bundle properties = new Bundle();
		String email = this.edtEmail.getText().toString();
		String serial = this.edtSerial.getText().toString();

		properties.putString(AvegantAnalyticsEventProperties.DEVICE_REGISTRATION_EMAIL, email);
		properties.putString(AvegantAnalyticsEventProperties.DEVICE_REGISTRATION_SERIAL, serial);
		AvegantAnalyticsUtils.logEvent(AvegantAnalyticsEventNames.DEVICE_REGISTRATION, properties);

		Settings.setUserEmail(email);
		Settings.setLastConnectedDeviceSerial(serial);
		
		this.txtThankYou.setVisibility(View.VISIBLE);
		this.thankYouSpacer.setVisibility(View.VISIBLE);
		
		builder.setTitle(R.string.settings_registered);
		builder.setMessage(R.string.settings_thankYouRegister2);
		builder.setPositiveButton(R.string.btnOk, null);
		builder.show();
	}

	/**
	 * Without a response object there is no server error text, so a fixed string resource is shown
	 * instead.
	 */
	private void onRegisterGlyphFail(AbstractServerResponse response)
	{
		if (response != null)
		{
			this.showError(response.getError());
		}
		else
		{
			this.showError(R.string.settings_couldNotComplete);
		}
	}
	
	private void onInfoClicked()
	{
		ManualRegistrationOverlayActivity.show(this.getParentActivity());
	}
	
	/**
	 * Only onTextChanged does anything. The other two methods exist because TextWatcher declares
	 * them.
	 */
	private TextWatcher edtwatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
		{
		}
		
		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count)
		{
			RegisterGlyphPagePresenter.this.refreshRegisterButton();
		}
		
		@Override
		public void afterTextChanged(Editable editable)
		{
		}
	};
}
