/*
 * Shows an empty nearby-hotels screen: it sets the recycle_normal layout, registers with
 * AppManager, and gives the header the title "附近酒店" and a back arrow that finishes the activity.
 */
package com.solravik.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solravik.activity.base.BaseActivity;
import com.solravik.util.AppManager;

/**
 * 附近酒店
 */
public class HotelNewNearbyActivity extends BaseActivity {
	private String title = "";

	private void initHeader() {
		View header = findViewById(R.id.ind_head);
		TextView titleView = (TextView) header.findViewById(R.id.tv_head_title);
		titleView.setText("附近酒店");
		ImageView backView = (ImageView) header.findViewById(R.id.img_head_back);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycle_normal);
		AppManager.getInstance().addActivity(HotelNewNearbyActivity.this);
		initHeader();
	}
}
