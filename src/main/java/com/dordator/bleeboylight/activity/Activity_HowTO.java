/*
 * Builds a swipeable four-page how-to guide. The first three pages each show one image, picked by
 * whether the device locale's country code is "CN". The fourth page carries a start_use button
 * that closes the activity. Inflated pages are collected in order into a list handed to
 * ViewPagerAdapter, and a CirclePageIndicator bound to the same pager shows the current page.
 */
package com.dordator.bleeboylight.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.adapter.ViewPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class Activity_HowTO extends FragmentActivity {
	private ImageView ivEboyGuidOne = null;
	private ImageView ivEboyGuidTwo = null;
	private ImageView ivEboyGuidThree = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_how_to);

		// From API 19 the status and navigation bars are made translucent, so the guide layout
		// draws behind them.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}


		List<View> list = new ArrayList<>();

		// Pages are inflated without a parent; the pager attaches them itself when it shows each
		// page.
		View v1 = getLayoutInflater().inflate(R.layout.guide1, null);
		ivEboyGuidOne = (ImageView) v1.findViewById(R.id.imageView);

		// The country code must equal "CN" exactly; every other country, including an empty code,
		// gets the eboy_guid drawables.
		if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
			ivEboyGuidOne.setImageResource(R.drawable.guid1);
		} else {
			ivEboyGuidOne.setImageResource(R.drawable.eboy_guid_one);
		}
		list.add(v1);

		View v2 = getLayoutInflater().inflate(R.layout.guide2, null);
		ivEboyGuidTwo = (ImageView)v2.findViewById(R.id.imageView);
		if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
			ivEboyGuidTwo.setImageResource(R.drawable.guid2);
		} else {
			ivEboyGuidTwo.setImageResource(R.drawable.eboy_guid_two);
		}
		list.add(v2);

		View v3 = getLayoutInflater().inflate(R.layout.guide3, null);
		ivEboyGuidThree = (ImageView)v3.findViewById(R.id.imageView);
		if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
			ivEboyGuidThree.setImageResource(R.drawable.guid3);
		} else {
			ivEboyGuidThree.setImageResource(R.drawable.eboy_guid_three);
		}
		list.add(v3);

		View v4 = getLayoutInflater().inflate(R.layout.guide4, null);
		// Only the last page has a button; the earlier pages are left by swiping.
		v4.findViewById(R.id.start_use).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Closing only ends this activity; the guide keeps no state of its own.
				finish();
			}
		});

		list.add(v4);

		final ViewPager viewPager = (ViewPager) findViewById(R.id.page_how_to);
		viewPager.setAdapter(new ViewPagerAdapter(list));

		CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// This runs after setAdapter, so the pager already holds its four pages when the indicator
		// reads it.
		circlePageIndicator.setViewPager(viewPager);

	}

}
