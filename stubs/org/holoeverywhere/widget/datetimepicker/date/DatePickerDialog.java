/*
 * Stand-in for HoloEverywhere 2.x's date picker dialog, which no registry serves: Android's own
 * DatePickerDialog, opened on the given date.
 */
package org.holoeverywhere.widget.datetimepicker.date;

import android.content.Context;

public class DatePickerDialog extends android.app.DatePickerDialog {

	public DatePickerDialog(Context context, int year, int monthOfYear, int dayOfMonth) {
		super(context, null, year, monthOfYear, dayOfMonth);
	}
}
