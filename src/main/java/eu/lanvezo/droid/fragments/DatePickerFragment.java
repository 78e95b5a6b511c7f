package eu.lanvezo.droid.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

/**
 * Scelta di una data (argomenti "Year", "Month" da 0, "Day"); la data scelta va all'activity,
 * che implementa OnDateSetListener e vuole il mese da 1 (ProfileActivity.onDateSet).
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new DatePickerDialog(getActivity(), this, args.getInt("Year"), args.getInt("Month"), args.getInt("Day"));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		((DatePickerDialog.OnDateSetListener) getActivity()).onDateSet(view, year, month + 1, day);
	}
}
