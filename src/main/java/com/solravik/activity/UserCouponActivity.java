/*
 * Lets the user enter a coupon code and claim it for the card passed in as "restCard". A click on
 * activate trims the code and, if it is not empty, shows a non-cancelable loading dialog and runs
 * requestTask on a new thread. That thread posts message 1 to the main-thread handler when a reply
 * arrives, or message 2 when there is no network or no reply. The handler dismisses the dialog and
 * shows the outcome. After a successful claim, activated stays true, and RESULT_OK is set on
 * leaving by the back arrow, the back key or destruction.
 */
package com.solravik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.activity.base.BaseActivity;
import com.solravik.net.UserMemberNet;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DialogUtil;
import com.solravik.util.NetworkUtil;
import com.solravik.util.AppManager;
import com.solravik.util.StringUtil;
import com.solravik.util.DebugLog2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserCouponActivity
 */
public class UserCouponActivity extends BaseActivity implements OnClickListener {
	
	private LinearLayout couponLayout;
	private EditText couponInput;
	private Button activateButton;
	private ScaledDialog loadingDialog;
	
	/**
	 * Written on the main thread in onClick before the worker starts, then read by requestTask.
	 */
	private String couponCode = "";
	/**
	 * Written by the worker thread, and read by the handler only after message 1.
	 */
	private String response = null;
	private String restCard = "";
	private Intent intent;
	private boolean activated = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_coupon);
		DebugLog2.logDebug("UserCouponActivity", "onCreate");
		AppManager.getInstance().addActivity(this);
		
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activated) {
			setResult(RESULT_OK);
		}
		// Drops pending messages so no dialog is shown for a request that finishes after teardown.
		handler.removeCallbacksAndMessages(null);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && activated) {
			// RESULT_OK is set before the super call finishes the activity.
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		App.openHomeActivity(this);
	}
	
	private void initViews() {
		
		intent = getIntent();
		restCard = intent.getStringExtra("restCard");
		
		couponLayout = (LinearLayout) findViewById(R.id.coupons_layout);
		couponLayout.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));
		
		couponInput = (EditText) findViewById(R.id.coupons_activation_num);
		activateButton = (Button) findViewById(R.id.coupons_activation_btn);
		activateButton.setOnClickListener(this);
		
		ImageView back = (ImageView) findViewById(R.id.img_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (activated) {
					setResult(RESULT_OK);
				}
				UserCouponActivity.this.finish();
			}
		});
		
	}
	
	/**
	 * 开始激活
	 */
	private void startActivation() {
		// The dialog is built on first use; dismissLoading nulls it, so every activation builds a
		// fresh one.
		if (loadingDialog == null) {
			loadingDialog = new ScaledDialog(this, R.layout.solravik_loading_dialog,
					R.style.FullHeightDialog);
			TextView tvInfo = (TextView) loadingDialog.findViewById(R.id.load_info_text);
			tvInfo.setText(StringUtil.getLoadingTips(this));

			ImageView closeIcon = (ImageView) loadingDialog
					.findViewById(R.id.close_dialog_icon);
			closeIcon.setVisibility(View.GONE);

			// The user cannot dismiss the dialog while the request runs; only the handler closes
			// it.
			loadingDialog.setCancelable(false);
		}
		
		loadingDialog.show();
		new Thread(requestTask).start();
	}
	
	/**
	 * 关闭“loading...”对话框
	 */
	void dismissLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			DebugLog2.logDebug("UserCouponActivity", e.getMessage());
		}
	}
	
	private Runnable requestTask = new Runnable() {
		
		@Override
		public void run() {
			UserMemberNet uMemberNet = UserMemberNet.getInstance();
			// With no network the server is never called, and message 2 shows the network-error
			// dialog.
			if (NetworkUtil.isNetworkDisconnected(UserCouponActivity.this)) {// 判断网络
				handler.sendEmptyMessage(2);
				return;
			}
			
			response = uMemberNet.claimCouponBonus(restCard, couponCode);
			// A null reply is reported the same way as a lost network.
			if (response != null) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	};
	
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity is destroyed are ignored.
			if (isDestroyed()) {
				return;
			}
			switch (msg.what) {
				case 1:
					dismissLoading();
					
					try {
						// The reply is a JSON array whose first object holds a boolean Result,
						// plus ErrorMsg on failure.
						JSONArray jsonarray = new JSONArray(response);
						JSONObject obj = jsonarray.getJSONObject(0);
						boolean ret = obj.getBoolean("Result");
						
						if (ret == true) {// 优惠券认领成功
							
							if(!activated){
								activated = true;
							}
											
							DialogUtil.showDialog(UserCouponActivity.this,
									getString(R.string.tips),
									getString(R.string.coupons_activation_success),
									R.drawable.infoicon);
							
						} else {// 优惠券认领失败
							DialogUtil.showDialog(UserCouponActivity.this,
									getString(R.string.tips), obj.getString("ErrorMsg"),
									R.drawable.infoicon);
						}
					} catch (JSONException e) {
						// A reply that does not parse is shown as a network error.
						DialogUtil.showDialog(UserCouponActivity.this,
								getString(R.string.tips),
								getString(R.string.network_error), R.drawable.infoicon);
						DebugLog2.logDebug("UserCouponActivity", e.getMessage());
					}
					break;
				case 2:
					dismissLoading();
					DialogUtil.showDialog(UserCouponActivity.this,
							getString(R.string.tips),
							getString(R.string.network_error), R.drawable.infoicon);
					break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.coupons_activation_btn:
				
				couponCode = couponInput.getText().toString().trim();
				
				// A code that is blank after trimming only shows a toast, and no request is sent.
				if (couponCode.equals("")) {
					DialogUtil.showToast(getString(R.string.coupons_is_null));
				} else {
					startActivation();
				}
				break;
		}
		
	}
	
}
