package com.tordaria.ingosdk.android.ui.fragment;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.GetImageBytesAsyncTask;
import com.tordaria.ingosdk.android.http.json.model.Card;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.util.FilesUtil;

/**
 * One page of the card pager: the card's art, nickname and last digits, and an edit action when
 * editing is enabled. The card and the edit flag come in the arguments.
 */
public class CardFragment extends Fragment {

	/**
	 * Inflates the page's layout.
	 *
	 * @param inflater the inflater
	 * @param container the parent, or null
	 * @param savedInstanceState the saved state, or null
	 * @return the page's view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_card, container, false);
	}

	/**
	 * Shows the card and wires the edit action to the holding activity.
	 *
	 * @param view the page's view
	 * @param savedInstanceState the saved state, or null
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The card argument must be set; there is no fallback for a page without one.
		final Card card = (Card) getArguments().getSerializable("com.tordaria.ingosdk.android.extra.card");
		((TextView) view.findViewById(R.id.fragment_card_nickname)).setText(card.cardNickname);
		((TextView) view.findViewById(R.id.fragment_card_last_four)).setText(String.format(getString(R.string.fragment_card_last_four), card.lastFourDigits));
		showCardArt((ImageView) view.findViewById(R.id.fragment_card_art), card);

		View edit = view.findViewById(R.id.fragment_card_edit);
		// Editing is off unless the argument is true. The edit view is then GONE, so it takes no
		// space in the layout.
		if (getArguments().getBoolean("com.tordaria.ingosdk.android.extra.editEnabled", false)) {
			// The holding activity must implement CardFragmentInterface; the cast happens only
			// when edit is clicked.
			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CardFragmentInterface) getActivity()).editCardClicked(card);
				}
			});
		} else {
			edit.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the cached art of the card; otherwise the issuer's default picture while the art
	 * downloads, which it keeps when there is no art.
	 *
	 * @param art the image view
	 * @param card the card
	 */
	private void showCardArt(final ImageView art, Card card) {
		if (FilesUtil.isCardArtCached(getActivity(), card.hashId)) {
			byte[] cardArtBytes = FilesUtil.loadCardArt(getActivity(), card.hashId);
			// Cached art is decoded on the main thread, and no download is started.
			art.setImageBitmap(BitmapFactory.decodeByteArray(cardArtBytes, 0, cardArtBytes.length));
			return;
		}
		// Issuer type 1 shows the Visa default, 2 the Mastercard default, and any other value the
		// generic card.
		art.setImageResource(card.issuerType == 1 ? R.drawable.default_visa : card.issuerType == 2 ? R.drawable.default_mastercard : R.drawable.default_card);
		GetImageBytesAsyncTask.GetImageBytesCallback callback = new GetImageBytesAsyncTask.GetImageBytesCallback(getActivity()) {
			@Override
			public void onImageResult(GetImageBytesAsyncTask.GetImageBytesResult result) {
				// A null or zero-length image keeps the default picture.
				if (result.image != null && result.image.length > 0) {
					art.setImageBitmap(BitmapFactory.decodeByteArray(result.image, 0, result.image.length));
				}
			}

			// A failed download is silent and the default picture stays.
			@Override
			protected void onFailure(MobileStatusResponse errorResponse) {
			}
		};
		GetImageBytesAsyncTask.GetImageBytesInfo info = new GetImageBytesAsyncTask.GetImageBytesInfo();
		info.hashId = card.hashId;
		info.isTransactionImage = false;
		// The thread pool lets several pages download at once instead of queuing on AsyncTask's
		// serial executor.
		new GetImageBytesAsyncTask(callback, info, false, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Implemented by the activities that show card pages.
	 */
	public interface CardFragmentInterface {
		/**
		 * The customer asked to edit a card.
		 *
		 * @param card the card
		 */
		void editCardClicked(Card card);
	}
}
