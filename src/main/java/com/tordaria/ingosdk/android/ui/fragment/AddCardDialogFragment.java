/*
 * Collects new-card details in a non-cancelable dialog and hands them to the host activity, which
 * must implement AddCardInterface. The expiration field is filled only through a month/year
 * picker. The card number field reports each new eight-character prefix to the host as it is
 * typed. Submit validates the fields in a fixed order before calling addCard. Submit does not
 * dismiss the dialog itself; the host receives the fragment so it can dismiss it or keep it open.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dynatrace.android.callback.Callback;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.exception.FormInvalidException;
import com.tordaria.ingosdk.android.listener.DefaultTextWatcher;
import com.tordaria.ingosdk.android.listener.PreventOnLongClickListener;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.util.ViewUtils;

public class AddCardDialogFragment extends BooleanDialogFragment
{
    private AddCardInterface callback;

    private EditText nickname;
    private EditText cardNumber;
    private EditText zip;
    private EditText nameOnCard;
    private EditText expiration;
    
    public AddCardDialogFragment()
    {
    	
    }
    
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
        // A failed cast, from an activity that does not implement AddCardInterface, is rethrown as
        // a RuntimeException, so attaching to a wrong host fails at once.
        try
        {
        	callback = (AddCardInterface) activity;
        }
        catch(Exception e)
        {
            throw new RuntimeException("Holding Activity Must Implement Edit Card Dialog Fragment Interface");
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_add_card, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		nickname = (EditText) view.findViewById(R.id.dialog_add_card_nickname);
		cardNumber = (EditText) view.findViewById(R.id.dialog_add_card_number);
		zip = (EditText) view.findViewById(R.id.dialog_add_card_zip);
		nameOnCard = (EditText) view.findViewById(R.id.dialog_add_card_full_name);
		expiration = (EditText) view.findViewById(R.id.dialog_add_card_expiration);
		// Taps open the picker instead of typing; long clicks are blocked here and again by
		// PreventOnLongClickListener at the end of setup.
		expiration.setClickable(true);
		expiration.setLongClickable(false);
		expiration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Callback.onClick_enter(view);
				try {
					// The picker writes the chosen date back into this same field; passing null
					// means no field receives focus afterwards.
					CardExpirationDatePickerDialogFragment cardExpirationDatePickerDialogFragment = CardExpirationDatePickerDialogFragment.createCardExpirationDatePickerDialogFragment(expiration, null);
					cardExpirationDatePickerDialogFragment.show(((AbstractIngoActivity) getActivity()).getSupportFragmentManager(), "CardExpirationDatePickerDialogFragment");
				} finally {
					Callback.onClick_exit();
				}
			}
		});

		view.findViewById(R.id.dialog_add_card_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Callback.onClick_enter(v);
				try {
					dismiss();
				} finally {
					Callback.onClick_exit();
				}
			}
		});
		
		view.findViewById(R.id.dialog_add_card_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Callback.onClick_enter(v);
				try {
					// If validation fails, isFormValid has already shown an attention dialog and
					// nothing is sent to the host.
					if(isFormValid())
						callback.addCard(AddCardDialogFragment.this, getNickName(), getExpiration(), getZip(), getNameOnCard(), getCardNumber());
				} finally {
					Callback.onClick_exit();
				}
			}
		});

		cardNumber.addTextChangedListener(new DefaultTextWatcher()
		{
			// Holds the last prefix sent, so the host is asked once per distinct prefix.
			private String lastBinValidated;

			@Override
			public void afterTextChanged(Editable text)
			{
				String pan = cardNumber.getText().toString();
				// Typing 4111111 sends nothing. The eighth digit sends 41111111, and later digits
				// keep that prefix and send nothing. Deleting back to seven digits and retyping
				// the same digit also sends nothing, because lastBinValidated is unchanged.
				if (pan.length() >= 8)
				{
					String currentBin = pan.substring(0, 8);
					if (lastBinValidated == null || !currentBin.equals(lastBinValidated))
					{
						callback.isBinAllowed(currentBin);
						lastBinValidated = currentBin;
					}
				}
			}
		});

		expiration.setOnLongClickListener(new PreventOnLongClickListener());
	}
	
	public String getNickName()
	{
		return ViewUtils.getTrimmedString(nickname);
	}
	
	public String getExpiration()
	{
		return ViewUtils.getTrimmedString(expiration);
	}

	public String getZip() {
		return ViewUtils.getTrimmedString(zip);
	}

	public String getNameOnCard() {
		return ViewUtils.getTrimmedString(nameOnCard);
	}

	public String getCardNumber()
	{
		return ViewUtils.getTrimmedString(cardNumber);
	}

	public boolean isFormValid()
	{
		try
		{
			// Checks run in this order and stop at the first failure, whose message is thrown and
			// caught below. Only the lengths of the trimmed text are checked, so any 15-character
			// number or 5-character zip passes.
			if (getCardNumber().length() < 15)
			{
				throw new FormInvalidException(getString(R.string.form_validation_card_number_invalid));
			}
			else if(getNameOnCard().length() == 0)
			{
				throw new FormInvalidException(getString(R.string.form_validation_name_on_card_missing));
			}
			else if(getExpiration().length() == 0)
			{
				throw new FormInvalidException(getString(R.string.form_validation_card_expiration_missing));
			}
			else if(getZip().length() < 5)
			{
				throw new FormInvalidException(getString(R.string.form_validation_card_zip_missing));
			}
			else if(getNickName().length() == 0)
			{
				throw new FormInvalidException(getString(R.string.form_validation_card_nickname_missing));
			}
			else
				return true;
		}
		catch(FormInvalidException e)
		{
			// Reports the failure with only a dismiss action, requiring the current activity's own
			// class to be in the foreground.
			ShowAttentionDialog.showAttentionDialog(getActivity(), getActivity().getClass(), e.getMessage(), getString(R.string.dialog_attention_dismiss_action), null, null, null);
			
			return false;
		}
	}
	
	public static AddCardDialogFragment newInstance()
	{
		AddCardDialogFragment dialog = new AddCardDialogFragment();
		// Not cancelable, so the back key and outside taps do not close it.
		dialog.setCancelable(false);
		return dialog;
	}
	
	public interface AddCardInterface 
	{
		/**
		 * isBinAllowed receives the first eight characters of the card number; addCard receives
		 * this fragment with the trimmed field values.
		 */
		void isCardAllowed(String cardNumber);
		void isBinAllowed(String bin);
		void addCard(AddCardDialogFragment dialog, String nickname, String expiration, String zip, String nameOnCard, String cardNumber);
	}
}
