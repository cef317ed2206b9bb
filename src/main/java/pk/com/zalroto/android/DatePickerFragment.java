/*
 * Seeds a date dialog with the current date. When a date is set, the listener writes it into that
 * same Calendar and passes it, with the dialog, to the host activity. The host must implement
 * OnDatePickerListener, or the cast throws ClassCastException.
 */
package pk.com.zalroto.android;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;

/**
 * Date picker opened on today. The date set is handed to the activity's onDateSelected.
 */
public class DatePickerFragment extends DialogFragment {

	public interface OnDatePickerListener {
		public void onDateSelected(DatePickerDialog dialog, Calendar selectedDate);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar calendar = Calendar.getInstance();
		final DatePickerDialog dialog = new DatePickerDialog(getActivity(),
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setOnDateSetListener(new android.app.DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Hour, minute and second stay those of the moment the dialog was created;
				// monthOfYear is zero-based, as Calendar expects.
				calendar.set(year, monthOfYear, dayOfMonth);
				((OnDatePickerListener) getActivity()).onDateSelected(dialog, calendar);
			}
		});
		return dialog;
	}
}
