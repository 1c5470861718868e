/*
 * Shows each dialog of the library over the dashboard and answers it through its own buttons. It
 * checks what reaches the callback: Yes and No for the confirmation, the edited text for the input
 * and password dialogs, and the picked date for the date picker. Cancel passes nothing on. Each
 * dialog is reached through shown(), and click() closes it and clears Robolectric's record of
 * dialogs. That order keeps each shown() from returning a dialog that was already dismissed.
 */
package com.dradelio.libdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dradelio.glyph.AppHost;
import com.dradelio.libdroid.dialog.ConfirmationDialog;
import com.dradelio.libdroid.dialog.DatePickerDialog;
import com.dradelio.libdroid.dialog.InputDialog;
import com.dradelio.libdroid.dialog.InputPasswordDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The dialogs show their question over the app's screen and answer their callback. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void dialogsHandTheAnswerOrTheCancelToTheCallback() {
        Activity screen = AppHost.start();
        final List<String> answers = new ArrayList<>();

        // Confirmation: title, text and the default Yes/No buttons; it cannot be cancelled.
        ConfirmationDialog.Callback confirmation = new ConfirmationDialog.Callback() {
            public void onYes() { answers.add("yes"); }
            public void onNo() { answers.add("no"); }
        };
        ConfirmationDialog.show(screen, "Forget device", "Are you sure?", confirmation);
        AlertDialog dialog = shown();
        assertEquals("Forget device", shadowOf(dialog).getTitle().toString());
        assertEquals("Are you sure?", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The confirmation cannot be cancelled, so only its two buttons can end it.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // It is shown again because the click closed the first one; the second answer is No.
        ConfirmationDialog.show(screen, "Forget device", "Are you sure?", confirmation);
        click(shown(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[yes, no]", answers.toString());
        answers.clear();

        // Text input: pre-filled, OK hands the edited text on, Cancel hands nothing on.
        InputDialog input = new InputDialog(screen);
        input.setTitle("Name");
        input.setInput("Glyph");
        input.setCallback(new InputDialog.Callback() {
            public void onInputChanged(String text) { answers.add(text); }
        });
        input.show();
        dialog = shown();
        EditText edit = (EditText) dialog.findViewById(android.R.id.content).findViewWithTag("edtInput");
        assertEquals("Glyph", edit.getText().toString());
        edit.setText("Glyph 2");
        // OK passes the edited text to onInputChanged.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        input.show();
        dialog = shown();
        ((EditText) dialog.findViewById(android.R.id.content).findViewWithTag("edtInput")).setText("dropped");
        // Cancel drops the edit. getInput still returns the text from the last OK, so the
        // cancelled text replaced nothing.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[Glyph 2]", answers.toString());
        assertEquals("Glyph 2", input.getInput());
        answers.clear();

        // Password input: a password field, OK hands the password on.
        InputPasswordDialog.show(screen, "Password", "", new InputPasswordDialog.Callback() {
            public void onInputChanged(String text) { answers.add(text); }
        });
        dialog = shown();
        edit = (EditText) dialog.findViewById(android.R.id.content).findViewWithTag("edtInput");
        // Both the text class and the password variation are set, so the field masks what is
        // typed.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
        edit.setText("s3cret");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[s3cret]", answers.toString());

        // Date: the picker shows the given date, OK hands the picked one on, Cancel nothing.
        final List<Date> dates = new ArrayList<>();
        Calendar given = Calendar.getInstance();
        given.set(2024, Calendar.MARCH, 5);
        DatePickerDialog datePicker = new DatePickerDialog(screen);
        datePicker.setDate(given.getTime());
        datePicker.setCallback(new DatePickerDialog.Callback() {
            public void onDateChanged(Date date) { dates.add(date); }
        });
        datePicker.show();
        dialog = shown();
        DatePicker picker = (DatePicker) dialog.findViewById(android.R.id.content).findViewWithTag("dtpDate");
        assertEquals(2024, picker.getYear());
        assertEquals(Calendar.MARCH, picker.getMonth());
        assertEquals(5, picker.getDayOfMonth());
        // A new date is picked before OK, so the callback must receive the picked date, not the
        // date given to the dialog.
        picker.updateDate(2025, Calendar.JULY, 20);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, dates.size());
        Calendar picked = Calendar.getInstance();
        picked.setTime(dates.get(0));
        assertEquals(2025, picked.get(Calendar.YEAR));
        assertEquals(Calendar.JULY, picked.get(Calendar.MONTH));
        assertEquals(20, picked.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
        click(shown(), DialogInterface.BUTTON_NEGATIVE);
        // Cancel after showing the dialog again adds no date, and the list stays at the one from
        // OK.
        assertEquals(1, dates.size());
    }

    private static AlertDialog shown() {
        // Idling first lets a queued show run. The latest alert dialog must then be showing.
        AppHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppHost.idle();
        assertFalse(dialog.isShowing());
        // Clearing the record means the next shown() cannot return this dismissed dialog.
        ShadowAlertDialog.reset();
    }
}
