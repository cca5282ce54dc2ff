package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.json.model.Card;
import com.tordaria.ingosdk.android.listener.PreventOnLongClickListener;
import com.tordaria.ingosdk.android.util.ViewUtils;

/**
 * Edit-card form: a new nickname and expiration date, or delete. The hosting activity does the
 * update and the delete through EditCardInterface and closes the dialog when they succeed.
 */
public class EditCardDialogFragment extends BooleanDialogFragment
{
	/**
	 * Argument key of the card.
	 */
	private static final String ARG_CARD = "com.tordaria.ingosdk.android.extra.card";

	/**
	 * The holding activity, which edits or deletes the card.
	 */
	private EditCardInterface callback;

	/**
	 * Takes the holding activity as the one that edits the card.
	 *
	 * @param activity the holding activity
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// An activity that does not implement EditCardInterface fails here, when the dialog
			// attaches, rather than later on the first tap of save or delete.
			callback = (EditCardInterface) activity;
		}
		catch(ClassCastException e)
		{
			throw new RuntimeException("Holding Activity Must Implement Edit Card Dialog Fragment Interface");
		}
	}

	/**
	 * Inflates the form.
	 *
	 * @param inflater the inflater
	 * @param container the parent, or null
	 * @param savedInstanceState the saved state, or null
	 * @return the form's view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_edit_card, container, false);
	}

	/**
	 * Fills the form from the card and wires its actions; the expiration is picked, not typed.
	 *
	 * @param view the form's view
	 * @param savedInstanceState the saved state, or null
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// newInstance is what puts the card into the arguments; the same card object is handed to
		// both callbacks.
		final Card card = (Card) getArguments().getSerializable(ARG_CARD);
		final EditText nickname = (EditText) view.findViewById(R.id.dialog_edit_card_nickname);
		final EditText expiration = (EditText) view.findViewById(R.id.dialog_edit_card_expiration);
		// Filled only on first creation, because after recreation the fields restore the
		// customer's own text and filling them again would overwrite it.
		if(savedInstanceState == null)
		{
			nickname.setText(card.cardNickname);
			String expirationMonthYear = card.expirationMonthYear;
			// stored as MMYY, shown as MM/YY like the date picker writes it
			expiration.setText(expirationMonthYear != null && expirationMonthYear.length() == 4 ? expirationMonthYear.substring(0, 2) + "/" + expirationMonthYear.substring(2) : expirationMonthYear);
		}
		expiration.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The picker is handed the expiration field, so the picked month and year land in
				// it.
				CardExpirationDatePickerDialogFragment.createCardExpirationDatePickerDialogFragment(expiration, null).show(getParentFragmentManager(), "CardExpirationDatePickerDialogFragment");
			}
		});
		// The long press is consumed, which goes with the expiration being picked rather than
		// typed.
		expiration.setOnLongClickListener(new PreventOnLongClickListener());

		view.findViewById(R.id.dialog_edit_card_submit).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog stays open here. The activity closes it once the update succeeds.
				// Expiration comes before nickname, and both are trimmed.
				callback.editCard(EditCardDialogFragment.this, card, ViewUtils.getTrimmedString(expiration), ViewUtils.getTrimmedString(nickname));
			}
		});
		view.findViewById(R.id.dialog_edit_card_delete).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// There is no confirmation step in this form, and it stays open until the activity
				// closes it.
				callback.deleteCard(EditCardDialogFragment.this, card);
			}
		});
		view.findViewById(R.id.dialog_edit_card_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	/**
	 * Creates the form for a card; back and outside touches do not close it.
	 *
	 * @param card the card to edit
	 * @return the form
	 */
	public static EditCardDialogFragment newInstance(Card card)
	{
		EditCardDialogFragment dialog = new EditCardDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_CARD, card);
		dialog.setArguments(args);
		// Back and outside touches do nothing, so the form closes only through cancel or the
		// activity's dismiss.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Implemented by the activity that edits and deletes cards.
	 */
	public interface EditCardInterface
	{
		/**
		 * The customer asked to delete the card.
		 *
		 * @param dialog this form
		 * @param card the card
		 */
		void deleteCard(EditCardDialogFragment dialog, Card card);

		/**
		 * The customer saved the form.
		 *
		 * @param dialog this form
		 * @param card the card
		 * @param expiration the expiration as MM/YY, or empty
		 * @param cardNickname the nickname
		 */
		void editCard(EditCardDialogFragment dialog, Card card, String expiration, String cardNickname);
	}
}
