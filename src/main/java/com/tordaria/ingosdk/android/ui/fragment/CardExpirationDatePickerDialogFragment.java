package com.tordaria.ingosdk.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.ViewUtils;

import java.lang.reflect.Field;
import java.util.Calendar;

public final class CardExpirationDatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
	private static final Logger logger = new Logger(CardExpirationDatePickerDialogFragment.class);

	private TextView outputTextView;

	private TextView nextFocusTextView;

	public static CardExpirationDatePickerDialogFragment createCardExpirationDatePickerDialogFragment(TextView outputTextView, TextView nextFocusTextView)
	{
		CardExpirationDatePickerDialogFragment dialogFragment = new CardExpirationDatePickerDialogFragment();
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
