/*
 * Builds one page of a slide-by-slide About screen, chosen by an int argument under the slide
 * index key. Slides 1 and 5 insert the partner name from the user session, falling back to "Ingo"
 * when it is empty. Every slide gets the branded content background colour. Arguments must be set
 * before the view is created, since getArguments() is read without a null check.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.util.ColorUtils;

public class AboutFragment extends Fragment
{
	public AboutFragment() {
		
		

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;
		// Index 2 loads the slide-four layout and index 3 the slide-three layout, so the index
		// order differs from the layout names.
		switch(getArguments().getInt("com.tordaria.ingosdk.android.extraabout_slide_index"))
		{
			case 0:
				view = inflater.inflate(R.layout.fragment_about_slide_one, container, false);
				break;
			case 1:
				view = inflater.inflate(R.layout.fragment_about_slide_two, container, false);

				// The layout text holds a literal %1$s placeholder, which is replaced by plain
				// substitution rather than formatting. For example, a text "Use %1$s" becomes "Use
				// Ingo" when the partner name is empty.
				String partnerName = TextUtils.isEmpty(InstanceManager.getUserSession().getPartnerName()) ? "Ingo" : InstanceManager.getUserSession().getPartnerName();

				//substitute the partner name into the texts from the layout
				String about_name_needed_1 = ((TextView) view.findViewById(R.id.fragment_about_name_needed_1)).getText().toString().replace("%1$s",partnerName);
				((TextView) view.findViewById(R.id.fragment_about_name_needed_1)).setText(about_name_needed_1);
				String about_name_needed_2 = ((TextView) view.findViewById(R.id.fragment_about_name_needed_2)).getText().toString().replace("%1$s",partnerName);
				((TextView) view.findViewById(R.id.fragment_about_name_needed_2)).setText(about_name_needed_2);
				break;
			case 2:
				view = inflater.inflate(R.layout.fragment_about_slide_four, container, false);
				break;
			case 3:
				view = inflater.inflate(R.layout.fragment_about_slide_three, container, false);
				break;
			case 4:
				view = inflater.inflate(R.layout.fragment_about_slide_five, container, false);
				break;
			case 5:
				view = inflater.inflate(R.layout.fragment_about_slide_six, container, false);
				
				// Unlike slide 1, this slide formats a string resource with the name. It also
				// fills the customer service phone and email from resources.
				String about_name = TextUtils.isEmpty(InstanceManager.getUserSession().getPartnerName()) ? "Ingo" : InstanceManager.getUserSession().getPartnerName();
				((TextView) view.findViewById(R.id.fragment_about_name_needed_3)).setText(String.format(getString(R.string.fragment_about_6_subheader), about_name));

				((TextView) view.findViewById(R.id.fragment_about_partner_phone)).setText(getString(R.string.ingo_customer_service_number));
				((TextView) view.findViewById(R.id.fragment_about_partner_email)).setText(getString(R.string.ingo_customer_service_email));
				break;
			default:
		}
		
		// Runs for every slide, so each inflated layout needs a view with the fragment_about_root
		// id.
		view.findViewById(R.id.fragment_about_root).setBackgroundColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getContentBackgroundColor()));
		
		return view;
	}
}
