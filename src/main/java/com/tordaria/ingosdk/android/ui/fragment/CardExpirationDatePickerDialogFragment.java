package com.tordaria.ingosdk.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.ViewUtils;

import java.lang.reflect.Field;
import java.util.Calendar;

public final class CardExpirationDatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
	private static final Logger logger = new Logger(CardExpirationDatePickerDialogFragment.class);

	/**
	 * Argument key of the output view's id, by which a picker the system recreated finds the view again.
	 */
	private static final String ARG_OUTPUT_VIEW_ID = "com.tordaria.ingosdk.android.extra.outputViewId";

	private TextView outputTextView;

	private TextView nextFocusTextView;

	public static CardExpirationDatePickerDialogFragment createCardExpirationDatePickerDialogFragment(TextView outputTextView, TextView nextFocusTextView)
	{
		CardExpirationDatePickerDialogFragment dialogFragment = new CardExpirationDatePickerDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_OUTPUT_VIEW_ID, outputTextView.getId());
		dialogFragment.setArguments(args);
		dialogFragment.setOutputTextView(outputTextView);
		dialogFragment.setNextFocusTextView(nextFocusTextView);

		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// The picker opens two years ahead of today as a likely expiry date.
		DatePickerDialog cardExpirationDatePicker = new DatePickerDialog(getActivity(), this, year + 2, month, day);

		// retrieve the datepicker from the dialog and hide its day field
		try
		{
			DatePicker datePicker = retrieveDatePickerFromDatePickerDialog(cardExpirationDatePicker);

			for (Field f : datePicker.getClass().getDeclaredFields())
			{
				// The day field is hidden through private DatePicker fields. The names differ
				// across platform versions, and a name that is absent is just skipped.
				if (f.getName().equals("mDaySpinner") || f.getName().equals("mDayPicker"))
				{
					f.setAccessible(true);
					Object dayPicker = f.get(datePicker);
					((View) dayPicker).setVisibility(View.GONE);
				}
			}
		}
		catch(Exception ex)
		{
			// If reflection fails, the picker still works but shows the day field.
			logger.error(ex.toString(), ex);
		}

		return cardExpirationDatePicker;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day)
	{
		String expirationDate = "";
		String yearString = String.valueOf(year);
		// The picker's months are 0-based. For example, 0 becomes "01".
		month = month + 1;

		String monthString = String.valueOf(month);

		if (month < 10)
			monthString = "0" + String.valueOf(month);

		expirationDate = monthString + "/" + yearString;

		// we only want yy instead of yyyy for the card expiration
		expirationDate = expirationDate.replace("/20", "/");

		// A picker the system recreated (e.g. on rotation) finds the field again in the recreated form that holds it
		for (Fragment fragment : getParentFragmentManager().getFragments())
			if (outputTextView == null && fragment.getView() != null)
				outputTextView = (TextView) fragment.getView().findViewById(getArguments().getInt(ARG_OUTPUT_VIEW_ID));

		outputTextView.setText(expirationDate);

		// now that the date picker is finished, give focus to the next text view
		if (nextFocusTextView != null)
			ViewUtils.requestFocusForView(nextFocusTextView);
	}

	@SuppressLint("NewApi")
	private DatePicker retrieveDatePickerFromDatePickerDialog(DatePickerDialog datePickerDialog)
	{
		return datePickerDialog.getDatePicker();
	}

	private void setOutputTextView(TextView outputTextView)
	{
		this.outputTextView = outputTextView;
	}

	public void setNextFocusTextView(TextView nextFocusTextView)
	{
		this.nextFocusTextView = nextFocusTextView;
	}
}
