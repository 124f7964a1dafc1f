/*
 * Shows a hotel's name, address, traffic directions and description, passed in the launching
 * intent's extras, under a header whose back icon finishes the screen. onCreate must set the
 * hotel_info layout before initViews, which looks up every view in it.
 */
package com.solravik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravik.activity.base.BaseActivity;
import com.solravik.util.AppManager;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DebugLog2;

public class HotelInfoActivity extends BaseActivity {

	private Intent intent;
	private Bundle extras;
	
	private TextView hotelNameText;
	private TextView trafficText;
	private TextView introText;
	private LinearLayout infoLayout;

	private void initViews() {
		
		View view = findViewById(R.id.ind_head);
		TextView title = (TextView)view.findViewById(R.id.tv_head_title);
		title.setText("酒店介绍");
		ImageView backIcon = (ImageView)view.findViewById(R.id.img_head_back);
		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.infoLayout = (LinearLayout) findViewById(R.id.hotel_info_layout);
		this.infoLayout.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));
		this.hotelNameText = (TextView) findViewById(R.id.hotel_name);
		this.trafficText = (TextView) findViewById(R.id.hotel_traffic_tv);
		this.introText = (TextView) findViewById(R.id.hotel_introduction_tv);
		TextView tvHotelAddress = (TextView)findViewById(R.id.tv_hotel_address);

		this.intent = this.getIntent();
		this.extras = intent.getExtras();
		// Each text comes straight from the extras keys hotelName, jiaotong, hotelDesc and
		// address; a missing key makes Bundle.getString return null.
		hotelNameText.setText(extras.getString("hotelName"));
		this.trafficText.setText(extras.getString("jiaotong"));
		this.introText.setText(extras.getString("hotelDesc"));
		tvHotelAddress.setText(extras.getString("address"));
	}


	public void onCreate(Bundle savedInstanceState) {
		// The title bar is removed before the content is set, as requestWindowFeature requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_info);
		DebugLog2.logDebug("HotelInfoActivity", "onCreate");
		AppManager.getInstance().addActivity(this);
		initViews();
	}
}
