/*
 * Shows a date picker in an AlertDialog. The dialog starts from the stored Calendar. OK writes the
 * chosen date back into that Calendar and reports it to the Callback; Cancel changes nothing. A
 * SettingsCallback can adjust the DatePicker just before the dialog appears.
 */
package com.dradelio.libdroid.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;

import com.dradelio.libdroid.R;
import com.dradelio.libdroid.presenter.Presenter;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

/**
 * {@link DatePickerDialog} provides a variety of date picker dialog methods
 * for app.
 * 
 */
public class DatePickerDialog {
	private final Context context;
	private Callback callback;
	private SettingsCallback settingsCallback;
	private String title = "";
	/**
	 * Starts at the current date and time. Only year, month and day are ever replaced, so the time
	 * of day set here or through setDate is kept.
	 */
	private Calendar calendar = Calendar.getInstance();

	public DatePickerDialog(Context context) {
		this.context = context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getDate() {
		return calendar.getTime();
	}

	/**
	 * Null is ignored, so the previous date stays.
	 */
	public void setDate(Date date) {
		if (date != null) {
			calendar.setTime(date);
		}
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public SettingsCallback getSettingsCallback() {
		return settingsCallback;
	}

	public void setSettingsCallback(SettingsCallback settingsCallback) {
		this.settingsCallback = settingsCallback;
	}

	public void show() {
		// The picker is found in the inflated layout by its tag, not by an id.
		final Presenter presenter = new Presenter(context, R.layout.dlg_datepicker);
		final DatePicker dtpDate = (DatePicker) presenter.findViewWithTag("dtpDate");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// setCalendarViewShown is called by reflection to show only the spinners. It is skipped
		// below HONEYCOMB, and any failure is ignored, leaving the picker's default look.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Method method = dtpDate.getClass().getMethod(
						"setCalendarViewShown", boolean.class);
				method.invoke(dtpDate, false);
			} catch (Exception e) {
				// ignore
			}
		}

		if (calendar != null) {
			// Calendar.MONTH and DatePicker both use zero-based months, so the values pass through
			// unchanged.
			dtpDate.updateDate(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		}

		builder.setTitle(title);
		builder.setView(presenter.getView());
		builder.setPositiveButton(R.string.btnOk,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only the date fields are replaced. For example, a stored 10:30 on March
						// 5 with March 7 picked yields 10:30 on March 7.
						calendar.set(Calendar.YEAR, dtpDate.getYear());
						calendar.set(Calendar.MONTH, dtpDate.getMonth());
						calendar.set(Calendar.DAY_OF_MONTH, dtpDate.getDayOfMonth());

						if (callback != null) {
							callback.onDateChanged(calendar.getTime());
						}
					}
				});

		// Cancel just closes the dialog; the Calendar and callback are untouched.
		builder.setNegativeButton(R.string.btnCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		// Runs after the picker is set to the stored date, so anything it changes takes precedence
		// over those defaults.
		if (settingsCallback != null) {
			settingsCallback.aboutToShow(dtpDate);
		}

		builder.show();
	}

	/**
	 * Passing a null date leaves the picker at the current date.
	 */
	public static void show(Context context, String title, Date date,
			Callback callback) {

		DatePickerDialog dlg = new DatePickerDialog(context);
		dlg.setTitle(title);
		dlg.setDate(date);
		dlg.setCallback(callback);
		dlg.show();
	}

	public interface SettingsCallback {
		void aboutToShow(DatePicker datePicker);
	}

	public interface Callback {
		void onDateChanged(Date date);
	}
}
