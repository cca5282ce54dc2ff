/*
 * Shows the session's cards as swipeable CardFragment pages with a dot indicator and a caption.
 * Each constructor inflates the card_picker layout and then calls init. init finds the inflated
 * views and builds a CardFragmentStatePagerAdapter over the UserSession's MobileCardResponse. It
 * also links page changes to the indicator, colors the indicator from IngoBranding, and switches
 * between the limit caption and the no-cards text. refresh runs init again and returns the pager
 * to the page it was on, and getCurrentCard reads the card on the current page through the
 * adapter.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.json.model.Card;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.fragment.CardFragment;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.rd.PageIndicatorView;

public class CardPagerView extends LinearLayout {

	ViewPager pager;
	PageIndicatorView indicator;
	IngoTextView limit;
	/**
	 * Field initializers run right after the super constructor and before the constructor body, so
	 * this value is already set when init builds the adapter whose fragments read it.
	 */
	public boolean editEnabled = InstanceManager.getBuildConfigs().isCardCrudEnabled();
	
	public CardPagerView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.card_picker, this);
		init();
	}

	public CardPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.card_picker, this);
		init();
	}

	public CardPagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.card_picker, this);
		init();
	}
	
	public CardPagerView(Context context, FragmentManager manager) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.card_picker, this);
		init(manager);
	}

	/**
	 * Needs the view's context to be an AbstractIngoActivity; any other context makes the cast
	 * throw ClassCastException.
	 */
	public void init(){
		init(((AbstractIngoActivity)getContext()).getSupportFragmentManager());
	}
	
	public void init(FragmentManager manager){
		
		limit = (IngoTextView)findViewById(R.id.view_card_picker_limit);
		indicator = (PageIndicatorView)findViewById(R.id.view_card_picker_indicator);
		pager = (ViewPager)findViewById(R.id.view_card_picker_pager);

		UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
		
		// Without a session the pager gets no adapter, so both card-count blocks below are skipped
		// and the layout's own visibilities stay as inflated.
		if (userSession != null){
			MobileCardResponse response = userSession.getMobileCardResponse(); 
			pager.setAdapter(new CardFragmentStatePagerAdapter(manager, response, editEnabled));
			// refresh runs init again: the last run's listeners go (the indicator adds its own again)
			pager.clearOnPageChangeListeners();
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					indicator.onPageSelected(position);
					setRemainingTransactionLimitText();
				}
				
				@Override
				public void onPageScrolled(int position, float offset, int offsetPixels) {}
				
				@Override
				public void onPageScrollStateChanged(int scrollState) {}
			});
			indicator.setViewPager(pager);
		}
		
		IngoBranding branding = IngoBranding.getInstance();
		if (branding != null){
			indicator.setSelectedColor(ColorUtils.convertStringColorToInt(branding.getHeaderColor()));
			indicator.setUnselectedColor(ColorUtils.convertStringColorToInt(branding.getHeaderColor()));
		}
		
		// Besides each page selection, the limit view is updated once more 200 ms after init, on
		// the UI thread.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setRemainingTransactionLimitText();
			}
		}, 200);
		
		if (this.pager.getAdapter() != null && this.pager.getAdapter().getCount() > 0){
			findViewById(R.id.view_card_picker_no_cards_text).setVisibility(View.GONE);
			findViewById(R.id.view_card_picker_text).setVisibility(View.VISIBLE);
		}
		
		// The caption uses the FUNDING_DESTINATION_NAME override when it is non-empty, otherwise
		// the default string resource; the result fills the transaction-limit format string.
		IngoBuildConfigs ingoBuildConfigs = InstanceManager.getBuildConfigs();
		String destinationName = null;
		if(ingoBuildConfigs != null){
			destinationName = ingoBuildConfigs.getOverrideString("FUNDING_DESTINATION_NAME");
			if(destinationName == null || TextUtils.isEmpty(destinationName)){
				destinationName = getContext().getString(R.string.default_funding_destination_name);
			}
		}
        ((TextView)findViewById(R.id.view_card_picker_text)).setText(String.format(getContext().getString(R.string.card_layout_ingo_transaction_limit), destinationName));
        
		// With zero cards the caption is hidden but keeps its space (INVISIBLE) and the no-cards
		// text shows; in any SDK mode other than 0 that text becomes the manage-cards message.
		if (this.pager.getAdapter() != null && this.pager.getAdapter().getCount() == 0){
			findViewById(R.id.view_card_picker_text).setVisibility(View.INVISIBLE);
			findViewById(R.id.view_card_picker_no_cards_text).setVisibility(View.VISIBLE);
			if  (IngoBranding.getInstance().getSdkMode() != 0) {
				((TextView) findViewById(R.id.view_card_picker_no_cards_text)).setText(getContext().getString(R.string.manage_cards_no_cards));
			}
		}
	}
	
	/**
	 * Does nothing when there are no cards; otherwise the limit view is hidden.
	 */
	private void setRemainingTransactionLimitText(){
		if (this.pager.getAdapter() != null && this.pager.getAdapter().getCount() > 0){
			Card card = ((CardFragmentStatePagerAdapter)this.pager.getAdapter()).getCard(this.pager.getCurrentItem());
			limit.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Precondition: the pager has an adapter with at least one card; with no session the adapter
	 * is null, and with an empty card list the get throws IndexOutOfBoundsException.
	 */
	public Card getCurrentCard(){
		return ((CardFragmentStatePagerAdapter)this.pager.getAdapter()).getCard(this.pager.getCurrentItem());
	}
	
	public void refresh(){
		// The index is read before init replaces the adapter; ViewPager clamps the restored index,
		// so with 5 cards before and 3 after, item 4 becomes item 2.
		int lastSelectedIndex = pager.getCurrentItem();
		
		init();

		pager.setCurrentItem(lastSelectedIndex);
	}
	
	/**
	 * Inner (non-static) class, so getItem passes the enclosing view's editEnabled field to each
	 * fragment.
	 */
	public class CardFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

		private MobileCardResponse cardResponse;
		
		public CardFragmentStatePagerAdapter(FragmentManager fm, MobileCardResponse response, boolean editEnabled) {
			super(fm);
			this.cardResponse = response;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a new CardFragment carrying its card and the edit flag in its
			// arguments; the pager asks only for positions below getCount, which is 0 when the
			// response or its list is null.
			if (cardResponse == null || cardResponse.cards == null){ 
				throw new RuntimeException("Cannot Get Non-Existant Item");
			}
			Bundle args = new Bundle();
			args.putSerializable("com.tordaria.ingosdk.android.extra.card", cardResponse.cards.get(position));
			args.putBoolean("com.tordaria.ingosdk.android.extra.editEnabled", editEnabled);
			Fragment fragment = new CardFragment();
			fragment.setArguments(args);
			return fragment;
		}
		
		public Card getCard(int position){
			if (cardResponse == null || cardResponse.cards == null){
				throw new RuntimeException("Cannot Get Non-Existant Item");
			} else {
				return cardResponse.cards.get(position);
			}
		}

		@Override
		public int getCount() {
			return (cardResponse != null && cardResponse.cards != null) ? cardResponse.cards.size() : 0;
		}
		
	}

}
