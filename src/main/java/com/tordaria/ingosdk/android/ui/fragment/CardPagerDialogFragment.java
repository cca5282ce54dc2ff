package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.json.model.Card;
import com.tordaria.ingosdk.android.ui.view.CardPagerView;

/**
 * Lets the customer choose the card a deposit goes to, from a pager of the session's cards.
 */
public class CardPagerDialogFragment extends DialogFragment {

	/**
	 * The holding activity, which receives the chosen card.
	 */
	private CardPagerDialogFragmentInterface callback;

	/**
	 * Takes the holding activity as the receiver of the chosen card.
	 *
	 * @param activity the holding activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Failing at attach surfaces a wrong holding activity at once, rather than at the
			// first choice.
			callback = (CardPagerDialogFragmentInterface) activity;
		} catch (ClassCastException e) {
			throw new RuntimeException("Holding Activity Must Implement Card Pager Dialog Fragment Interface");
		}
	}

	/**
	 * Inflates the dialog and puts the card pager in it; the pager's pages belong to this dialog.
	 *
	 * @param inflater the inflater
	 * @param container the parent, or null
	 * @param savedInstanceState the saved state, or null
	 * @return the dialog's view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_card_pager, container, false);
		// The child fragment manager makes the card pages belong to this dialog, so they go away
		// with it rather than staying in the activity's manager.
		final CardPagerView cardPager = new CardPagerView(getActivity(), getChildFragmentManager());
		((ViewGroup) view.findViewById(R.id.dialog_card_pager_container)).addView(cardPager);

		view.findViewById(R.id.dialog_card_pager_choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whichever page is showing is the choice. It is reported before the dialog
				// closes.
				callback.onCardChosen(cardPager.getCurrentCard());
				dismiss();
			}
		});
		view.findViewById(R.id.dialog_card_pager_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reports nothing to the activity.
				dismiss();
			}
		});
		return view;
	}

	/**
	 * Creates the dialog.
	 *
	 * @return the dialog
	 */
	public static CardPagerDialogFragment newInstance() {
		return new CardPagerDialogFragment();
	}

	/**
	 * Implemented by the activities that let the customer choose a card.
	 */
	public interface CardPagerDialogFragmentInterface {
		/**
		 * The customer chose a card.
		 *
		 * @param card the card
		 */
		void onCardChosen(Card card);
	}
}
