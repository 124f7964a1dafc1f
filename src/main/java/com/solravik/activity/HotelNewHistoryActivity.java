/*
 * Opens a screen with no title bar, using the about layout, and registers it with AppManager;
 * initViews has an empty body.
 */
package com.solravik.activity;

import android.os.Bundle;
import android.view.Window;

import com.solravik.activity.base.BaseActivity;
import com.solravik.util.AppManager;

public class HotelNewHistoryActivity extends BaseActivity {

	private void initViews() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		AppManager.getInstance().addActivity(this);
		initViews();
	}
}
