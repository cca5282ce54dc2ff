/*
 * Hosts the card list screen and handles every card action that its card fragment and the add and
 * edit dialogs report back. Each action builds a request object and runs it through the base
 * activity's async task helpers. On success, the callbacks dismiss the dialog, show a toast and
 * fetch the registered cards again. That refetch stores the response in the shared UserSession and
 * then refreshes the card pager view. An edit can send an expiration update followed by a nickname
 * update, and the add menu item only appears when card CRUD is enabled in the build configs.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.GetRegisteredCardsAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.LocationRequiredApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.Card;
import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.request.DeleteCardRequest;
import com.tordaria.ingosdk.android.http.json.request.GetRegisteredCardsRequest;
import com.tordaria.ingosdk.android.http.json.request.IsBinAllowedRequest;
import com.tordaria.ingosdk.android.http.json.request.IsCardAllowedRequest;
import com.tordaria.ingosdk.android.http.json.request.RegisterCardRequest;
import com.tordaria.ingosdk.android.http.json.request.UpdateCardExpirationRequest;
import com.tordaria.ingosdk.android.http.json.request.UpdateCardNicknameRequest;
import com.tordaria.ingosdk.android.http.json.response.BooleanResponse;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.ui.fragment.AddCardDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.CardFragment;
import com.tordaria.ingosdk.android.ui.fragment.EditCardDialogFragment;
import com.tordaria.ingosdk.android.ui.view.CardPagerView;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.ViewUtils;

/**
 * Displays a list of cards
 */
public class CardsActivity extends AbstractIngoActivity implements CardFragment.CardFragmentInterface, EditCardDialogFragment.EditCardInterface, AddCardDialogFragment.AddCardInterface {
	// Separate fragment tags for the add and edit card dialogs.
	private static String REQUEST_ADD_CARD = "add_card";
	private static String REQUEST_EDIT_CARD = "edit_card";
	
	/**
	 * Found in gatherViews and filled with the partner logo in applyBranding, so gatherViews must
	 * run before applyBranding.
	 */
	ImageView logo;
	/**
	 * Screen root view; applyBranding paints its background and addCard uses it to hide the soft
	 * keyboard.
	 */
	View root;
	
	//-------------------------------------------------------------------------
	//-- Implementations of the interfaces
	//-------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void deleteCard( EditCardDialogFragment fragment, Card card ) {
		// Set up the dialog asking them to verify deleting the card
		ShowAlertDialog.showAlertDialog(this, CardsActivity.class, R.string.dialog_confirm_delete_title, 
				String.format(getString(R.string.dialog_confirm_delete_message), "\"" + card.cardNickname + "\""), 
				R.string.dialog_yes_action, new ConfirmDeleteCardOnClickListener(fragment, card), 
				R.string.dialog_no_action, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void isBinAllowed( String binNumber ) {
		// Only a false value produces feedback, the server's errorMessage in an attention dialog;
		// a true value shows nothing. The cast assumes the API returns a BooleanResponse for this
		// request.
		BaseApiCallAsyncTaskCallback asyncTaskCallback = new BaseApiCallAsyncTaskCallback(this) {
			@Override
			public void onSuccess( MobileStatusResponse mobileStatusResponse ) {
				BooleanResponse isBinAllowedResponse = (BooleanResponse)mobileStatusResponse;
				if( !isBinAllowedResponse.value ) {
					// Show error
					ShowAttentionDialog.showAttentionDialog(CardsActivity.this, CardsActivity.class, mobileStatusResponse.errorMessage, 
							CardsActivity.this.getString(R.string.dialog_attention_dismiss_action), null, null, null);
				}
			}
		};
		
		// Create the request
		IsBinAllowedRequest request = new IsBinAllowedRequest();
		// The BIN check runs with its progress message turned off.
		request.showProgressMessage = false;
		request.binNumber = binNumber;
		
		// Runs through the base activity's generic request path, unlike isCardAllowed, which
		// builds its own task with an explicit endpoint.
		this.executeApiCallAsyncTask( asyncTaskCallback, request );
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void isCardAllowed( String cardNumber ) {
		BaseApiCallAsyncTaskCallback asyncTaskCallback = new BaseApiCallAsyncTaskCallback(this) {
			@Override
			public void onSuccess( MobileStatusResponse mobileStatusResponse ) {
				// Same handling as the BIN check: a false value shows the server's errorMessage
				// and a true value is silent.
				BooleanResponse isBinAllowedResponse = (BooleanResponse)mobileStatusResponse;
				if( !isBinAllowedResponse.value ) {
					// Show error
					ShowAttentionDialog.showAttentionDialog(CardsActivity.this, CardsActivity.class, mobileStatusResponse.errorMessage, 
							CardsActivity.this.getString(R.string.dialog_attention_dismiss_action), null, null, null);
				}
			}
		};
		
		// Create the request
		IsCardAllowedRequest request = new IsCardAllowedRequest();
		request.showProgressMessage = false;
		request.cardNumber = cardNumber;
		
		// The endpoint is joined by plain string concatenation, so any separator must already be
		// at the end of the configured REST URL.
		String restUrl = InstanceManager.getBuildConfigs().getRestURL();
		CustomApiCallAsyncTask asyncTask = new CustomApiCallAsyncTask(asyncTaskCallback, request, restUrl + "Cards/IsCardAllowed", true);

		this.executeAsyncTask( asyncTaskCallback, asyncTask, request );
	}
	
	/**
	 * Shared success handler for every refetch after an add, delete or edit; it is the only place
	 * that updates the session's card list.
	 */
	private final class GetRegisteredCardsIngoAsyncTaskCallback extends BaseApiCallAsyncTaskCallback {
		public GetRegisteredCardsIngoAsyncTaskCallback() {
			super(CardsActivity.this);
		}

		@Override
		public void onSuccess( MobileStatusResponse mobileStatusResponse ) {
			MobileCardResponse mobileCardResponse = (MobileCardResponse)mobileStatusResponse;
			UserSession userSession = InstanceManager.getInstance().retrieveInstance( UserSession.class );
			// The session is updated before the pager refresh in updateCardsList is triggered.
			userSession.setMobileCardResponse( mobileCardResponse );
			
			updateCardsList();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addCard(final AddCardDialogFragment dialog, final String nickname, final String expiration, final String zip, final String nameOnCard, final String cardNumber) {
		RegisterCardRequest request = new RegisterCardRequest();
		request.cardNickname = nickname;
		// Removes every slash from the entered expiration, so "12/27" is sent as "1227".
		request.expirationMonthYear = expiration.replace("/", "");
		request.zip = zip;
		request.nameOnCard = nameOnCard;
		request.cardNumber = cardNumber;
		
		// Gather the address information if it's available
		UserSession userSession = InstanceManager.getInstance().retrieveInstance( UserSession.class );
		// Address fields are copied only when both the session and its customer exist; otherwise
		// they stay unset on the request.
		if(userSession!=null&&userSession.getCustomer()!=null) {
			Customer customer = userSession.getCustomer();
			request.city = customer.city;
			request.state = customer.state;
			request.addressLine1 = customer.addressLine1;
			request.addressLine2 = customer.addressLine2;
		}
		
		// Uses the location-required callback type; its retry hook calls addCard again with the
		// same arguments, which rebuilds the request and rereads the session.
		LocationRequiredApiCallAsyncTaskCallback asyncTaskCallback = new LocationRequiredApiCallAsyncTaskCallback(this) {
			@Override
			public void onSuccess( MobileStatusResponse mobileStatusResponse ) {
				// Close the dialog
				dialog.dismiss();
				
				// Shown after the dialog is dismissed and before the refetch, so the toast appears
				// while the list is still the old one.
				Toast.makeText(CardsActivity.this, R.string.add_card_successful_toast, Toast.LENGTH_SHORT).show();
				
				// Refetches the registered cards so the new card shows up in the pager.
				GetRegisteredCardsRequest request = new GetRegisteredCardsRequest();
				GetRegisteredCardsIngoAsyncTaskCallback asyncTaskCallback = new GetRegisteredCardsIngoAsyncTaskCallback();
				executeAsyncTask( asyncTaskCallback, new GetRegisteredCardsAsyncTask(asyncTaskCallback, request) );				
			}

			@Override
			protected void onLocationErrorRetry() {
				addCard(dialog, nickname, expiration, zip, nameOnCard, cardNumber);
			}
		};
		
		// Hides the keyboard before the request starts.
		ViewUtils.hideKeyboardForView(root);
		
		// Execute the async task
		this.executeAsyncTask( asyncTaskCallback, new LocationRequiredApiCallAsyncTask(asyncTaskCallback, request) );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void editCard( final EditCardDialogFragment fragment, final Card card, String expiration, String cardNickname ) {
		// A null expiration is treated as empty so the comparisons below never dereference null;
		// "03/26" becomes "0326".
		if(expiration!=null) {
			expiration = expiration.replace("/", "");
		} else {
			expiration = "";
		}
		
		// Figure out which things changed...
		UpdateCardExpirationRequest expirationRequest = null;
		// There are two ways the expiration counts as changed. Either the card had none and a
		// non-empty value was entered, or the card had one and the entered value differs. Clearing
		// an existing expiration to empty sends an empty value; if both are empty, no request is
		// made. For example, a stored "0326" with an entered "03/27" becomes "0327", so a request
		// is built.
		if(TextUtils.isEmpty(card.expirationMonthYear)&&!TextUtils.isEmpty(expiration)) {
			expirationRequest = new UpdateCardExpirationRequest();
			expirationRequest.cardId = card.cardId;
			expirationRequest.expirationMonthYear = expiration;
		} else if(!TextUtils.isEmpty(card.expirationMonthYear)&&!card.expirationMonthYear.equals(expiration)) {
			expirationRequest = new UpdateCardExpirationRequest();
			expirationRequest.cardId = card.cardId;
			expirationRequest.expirationMonthYear = expiration;
		}
		
		UpdateCardNicknameRequest nicknameRequest = null;
		// card.cardNickname is dereferenced here, so it must be non-null; an entered nickname of
		// null counts as a change.
		if(!card.cardNickname.equals(cardNickname)) {
			nicknameRequest = new UpdateCardNicknameRequest();
			nicknameRequest.cardId = card.cardId;
			nicknameRequest.cardNickname = cardNickname;
		}
		
		// The expiration update goes first and carries the optional nickname request, which its
		// callback sends next. If only the nickname changed, it is sent alone. If nothing changed,
		// the dialog closes without any network call.
		if(expirationRequest!=null) {
			executeApiCallAsyncTask( new ExpirationCallback(fragment, nicknameRequest), expirationRequest );
		} else if(nicknameRequest!=null) {
			executeApiCallAsyncTask( new NicknameCallback(fragment), nicknameRequest );
		} else {
			fragment.dismiss();
		}		
	}
	
	/**
	 * Handles the positive button of the delete confirmation; the negative button has no listener
	 * and only closes the alert.
	 */
	private final class ConfirmDeleteCardOnClickListener implements DialogInterface.OnClickListener {
		private final Card card;
		private EditCardDialogFragment editDialog;
		
		public ConfirmDeleteCardOnClickListener(EditCardDialogFragment dialogFragment, Card card) {
			this.card = card;
			this.editDialog = dialogFragment;
		}

		@Override
		public void onClick( DialogInterface dialog, int which ) {
			DeleteCardRequest request = new DeleteCardRequest();
			request.cardId = card.cardId;

			// Dismiss the edit card dialog before deleting
			editDialog.dismiss();
			
			executeApiCallAsyncTask( new DeleteCardIngoAsyncTaskCallback(), request );
		}
	}
	
	/**
	 * On a successful delete, shows a toast and refetches the card list.
	 */
	private final class DeleteCardIngoAsyncTaskCallback extends BaseApiCallAsyncTaskCallback {
		public DeleteCardIngoAsyncTaskCallback() {
			super(CardsActivity.this);
		}

		@Override
		public void onSuccess( MobileStatusResponse mobileStatusResponse ) {
			Toast.makeText(CardsActivity.this, getString(R.string.manage_cards_card_removed_toast), Toast.LENGTH_SHORT).show();
			
			GetRegisteredCardsRequest request = new GetRegisteredCardsRequest();
			GetRegisteredCardsIngoAsyncTaskCallback asyncTaskCallback = new GetRegisteredCardsIngoAsyncTaskCallback();
			executeAsyncTask( asyncTaskCallback, new GetRegisteredCardsAsyncTask(asyncTaskCallback, request) );
		}
	}		
	
	/**
	 * Chains the nickname update after the expiration update. The nickname request is only sent
	 * from onSuccess, so it is not sent after a failed expiration update.
	 */
	private final class ExpirationCallback extends BaseApiCallAsyncTaskCallback {
		private EditCardDialogFragment fragment;
		private UpdateCardNicknameRequest nicknameRequest;
		public ExpirationCallback(EditCardDialogFragment fragment, UpdateCardNicknameRequest nicknameRequest) {
			super(CardsActivity.this);
			this.fragment = fragment;
			this.nicknameRequest = nicknameRequest;
		}
		
		@Override
		protected void onSuccess( MobileStatusResponse mobileStatusResponse ) {
			// When a nickname change is pending, NicknameCallback does the dismiss, toast and
			// refetch instead, so they happen once at the end of the chain.
			if(nicknameRequest!=null) {
				executeApiCallAsyncTask( new NicknameCallback(fragment), nicknameRequest );
			} else {
				fragment.dismiss();
				Toast.makeText(CardsActivity.this, getString(R.string.dialog_edit_card_successful_toast), Toast.LENGTH_SHORT).show();
				
				GetRegisteredCardsRequest request = new GetRegisteredCardsRequest();
				GetRegisteredCardsIngoAsyncTaskCallback asyncTaskCallback = new GetRegisteredCardsIngoAsyncTaskCallback();
				executeAsyncTask( asyncTaskCallback, new GetRegisteredCardsAsyncTask(asyncTaskCallback, request) );
			}
		}	
	}
	
	/**
	 * Final step of an edit: closes the dialog, shows a toast and refetches the card list.
	 */
	private final class NicknameCallback extends BaseApiCallAsyncTaskCallback {
		private EditCardDialogFragment fragment;
		
		public NicknameCallback(EditCardDialogFragment fragment) {
			super(CardsActivity.this);
			this.fragment = fragment;
		}
		
		@Override
		protected void onSuccess( MobileStatusResponse mobileStatusResponse ) {			
			fragment.dismiss();
			Toast.makeText(CardsActivity.this, getString(R.string.dialog_edit_card_successful_toast), Toast.LENGTH_SHORT).show();
			
			GetRegisteredCardsRequest request = new GetRegisteredCardsRequest();
			GetRegisteredCardsIngoAsyncTaskCallback asyncTaskCallback = new GetRegisteredCardsIngoAsyncTaskCallback();
			executeAsyncTask( asyncTaskCallback, new GetRegisteredCardsAsyncTask(asyncTaskCallback, request) );
		}	
	}
	
	//-------------------------------------------------------------------------
	//-- Other Methods
	//-------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The add card menu is inflated only when card CRUD is enabled; both branches still defer
		// to the base class for its result.
		if(InstanceManager.getBuildConfigs().isCardCrudEnabled()) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.activity_cards_menu, menu);
			
			// The icon is wrapped so DrawableCompat can tint it with the branding's navigation
			// indicator colour, parsed with Color.parseColor; the wrapped drawable is then set
			// back on the item.
			Drawable drawable = DrawableCompat.wrap(menu.findItem( R.id.action_add_card).getIcon());
            DrawableCompat.setTint(drawable, Color.parseColor(IngoBranding.getInstance().getNavigationHomeAsUpIndicatorColor()));
			menu.findItem( R.id.action_add_card).setIcon(drawable);
			
			return super.onCreateOptionsMenu(menu);
		}else{
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // get the click item id
        int id = item.getItemId();

        // The add card item opens the add dialog and consumes the event; any other item goes to
        // the base class.
        if( id == R.id.action_add_card ) {
			showAddCardDialog();
			return true;
        }

		return super.onOptionsItemSelected( item );
	}

	@Override
	public void editCardClicked( Card card ) {
		// Called by the card fragment when the user taps edit on a card.
		showEditCardDialog( card );
	}

	/**
	 * Shows the edit dialog for the given card under the edit tag.
	 */
	public void showEditCardDialog( final Card card ) {
		EditCardDialogFragment newFragment = EditCardDialogFragment.newInstance( card );
        newFragment.show( this.getSupportFragmentManager(), REQUEST_EDIT_CARD );
	}

	/**
	 * Shows an empty add dialog under the add tag.
	 */
	public void showAddCardDialog() {
		AddCardDialogFragment newFragment = AddCardDialogFragment.newInstance();
        newFragment.show( this.getSupportFragmentManager(), REQUEST_ADD_CARD );
	}

	@Override
	protected void gatherViews() {
		// Both views come from the activity_cards layout, so setContentView in initOnCreate must
		// already have run.
		logo = (ImageView)findViewById( R.id.activity_cards_logo );
		root = findViewById( R.id.activity_cards_root );
	}

	@Override
	protected void applyBranding() {
		super.applyBranding();
		
		IngoBranding ingoBranding = IngoBranding.getInstance();
		
		// Logo
		try {
			// The logo is looked up by drawable name in the app package. getIdentifier returns 0
			// for an unknown name, so getDrawable throws NotFoundException, which is logged and
			// leaves the logo unchanged.
			Drawable drawable = getResources().getDrawable( getResources().getIdentifier( ingoBranding.getPartnerLogo(), "drawable", getApplicationContext().getPackageName() ) );
			logo.setImageDrawable( drawable );
		} catch( Resources.NotFoundException e ) {
			logger.error("Could not find partner logo", e);
		}
		
		// Root Background
		root.setBackgroundColor( ColorUtils.convertStringColorToInt( ingoBranding.getContentBackgroundColor() ) );
		// The solid colour is set first, and a background image, if found, replaces it. Any
		// exception here, not only NotFoundException, is logged and leaves the colour in place.
		try {
			Drawable drawable = getResources().getDrawable( getResources().getIdentifier( ingoBranding.getContentBackgroundImage(), "drawable", getApplicationContext().getPackageName() ) );
			root.setBackgroundDrawable(drawable);
		} catch( Exception e ) {
			logger.error("Could not find partner background", e);
		}
	}

	@Override
	protected void initOnCreate( Bundle bundle ) {
		setContentView( R.layout.activity_cards );
		
		ViewPager viewPager = (ViewPager)findViewById( R.id.view_card_picker_pager );
		
		// The title comes from the override string if it is non-empty, otherwise from the screen
		// title in AppPrefs, otherwise from the default activity_cards_title string.
		String title = InstanceManager.getBuildConfigs().getOverrideString("SCREEN_TITLE_ACCOUNTS");
		if(title==null||TextUtils.isEmpty(title)) {
			AppPrefs appPrefs = AppPrefs.getInstance();
			title = appPrefs.getScreenTitle(this);
		}
		
		this.setActionBarTitle(TextUtils.isEmpty(title)?this.getString(R.string.activity_cards_title):title);
	}

	private void updateCardsList() {
		// The pager is looked up on every call, so it depends on the layout set in initOnCreate.
		CardPagerView cardPagerView = (CardPagerView)findViewById( R.id.activity_cards_card_pager );
		cardPagerView.refresh();
	}
}
