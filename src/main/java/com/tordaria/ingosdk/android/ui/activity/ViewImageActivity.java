/*
 * Shows a zoomable, full-screen image decoded from the bytes the launching intent carries, and
 * closes straight away when no bytes were passed.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.ui.view.TouchImageView;

/**
 * This activity shows an image
 */
public class ViewImageActivity extends AbstractIngoActivity
{
	TouchImageView imageView;
	
	@Override
	public void initOnCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.activity_view_image);
	
		byte[] checkData = getIntent().getByteArrayExtra("com.tordaria.ingosdk.android.extra.transaction.data");
		
		getSupportActionBar().hide();
		// A missing extra ends the activity instead of leaving an empty viewer open.
		if(checkData != null)
		{
			// BitmapFactory returns null for bytes it cannot decode, which leaves the view blank.
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(checkData, 0, checkData.length));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void gatherViews() 
	{
		imageView = (TouchImageView) findViewById(R.id.activity_view_image);
	}
}
