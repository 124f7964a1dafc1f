/*
 * Shows the result screen after a WeChat payment returns to the app. onCreate inflates the
 * reservation layout, passes the launching intent to the WeChat SDK, which reports back through
 * onResp, and then wires up the views. onNewIntent repeats that hand-off when a running instance
 * receives another intent. onResp only rewrites the two result text views, choosing the text by
 * whether the response is a successful pay response. Both the back-home button and the hardware
 * back key lead to goHome, which opens the home screen with default city extras and closes the
 * activities AppManager tracks.
 */
package com.solravik.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solravik.App;
import com.solravik.activity.SolravikHomeActivity;
import com.solravik.activity.R;
import com.solravik.util.AppManager;
import com.solravik.util.BitmapUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI wxApi;
	/**
	 * Holds the launching intent once initViews runs, and is replaced by the home-screen intent
	 * inside goHome.
	 */
	private Intent intent;
	private LinearLayout hotelLayout;
	private LinearLayout topLayout;
	private LinearLayout midLayout;
	private TextView successTitle;
	private TextView successText;
	private Button backButton;
	private Button shareButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout is set before the SDK hand-off so the views looked up in showPaySuccess and
        // showPayFailure already exist when onResp runs.
        setContentView(R.layout.hotel_reservation);
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
        
        // initViews finds the same two text views again but never sets their text, so a result
        // already written by onResp is kept.
        initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		// Success needs both a pay-type response and ERR_OK; any other response type or error
		// code, such as a cancelled payment, gets the failure text.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK){//支付成功
			showPaySuccess();
		}else{
			showPayFailure();
		}
	}
	
	/**
	 * 显示支付结果
	 */
	private void showPayFailure(){
		successTitle = (TextView)findViewById(R.id.hotel_reservation_success);
		successText = (TextView)findViewById(R.id.hotel_reservation_succ);
		successTitle.setText(getString(R.string.weixin_reservation_fail));
		successText.setText(getString(R.string.weixin_reservation_ff));
	}
	
	private void showPaySuccess() {
    	
		// Records an analytics event before the success text is shown; the failure path records
		// none.
		MobclickAgent.onEvent(this, "WeixinPaySuccess");
    	
    	successTitle = (TextView)findViewById(R.id.hotel_reservation_success);
    	successText = (TextView)findViewById(R.id.hotel_reservation_succ);
    	successTitle.setText(getString(R.string.weixin_reservation_success));
		successText.setText(getString(R.string.send_sms_to_user));
    }
	
private void initViews() {
		
		View head = findViewById(R.id.ind_head);
		TextView title = (TextView) head.findViewById(R.id.tv_head_title);
		title.setText("支付结果");
		ImageView back = (ImageView) head.findViewById(R.id.img_head_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The header back image is hidden, so leaving this screen goes through the back-home
		// button or the back key, both of which call goHome.
		back.setVisibility(View.GONE);
		
		hotelLayout = (LinearLayout)findViewById(R.id.hotel_reservation_layout);
		topLayout = (LinearLayout)findViewById(R.id.line_reserve_top);
		midLayout = (LinearLayout)findViewById(R.id.line_reserve_mid);
		// Only the result title and text block stay visible; the top and middle reservation
		// sections are hidden.
		topLayout.setVisibility(View.GONE);
		midLayout.setVisibility(View.GONE);
		
		hotelLayout.setBackgroundDrawable(BitmapUtil
				.createTiledBackground(this));
		
		successTitle = (TextView)findViewById(R.id.hotel_reservation_success);
    	successText = (TextView)findViewById(R.id.hotel_reservation_succ);

        backButton = (Button)findViewById(R.id.back_home_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 返回首页
				goHome();
				
			}
		});
        
		shareButton = (Button) findViewById(R.id.btn_order_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share button only logs an analytics event here.
				MobclickAgent.onEvent(WXPayEntryActivity.this, "ShareNew");
			}
		});

		intent = getIntent();
	}

	/**
	 * 返回首页
	 */
	private void goHome() {

		// 跳转到主页
		intent = new Intent(WXPayEntryActivity.this, SolravikHomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("hotelName", "");
		// On first run the city name is empty; otherwise the R.string.beijing text is sent, with
		// city and province ids both "1".
		bundle.putString("cityName", App.isFirstRun ? ""
				: getString(R.string.beijing));
		bundle.putString("cityId", "1");
		bundle.putString("provinceId", "1");
		intent.putExtras(bundle);
		startActivity(intent);
		// After finishing itself, the screen asks AppManager to close every activity it tracks, so
		// the earlier screens behind the new home screen are closed too.
		finish();
		AppManager.getInstance().finishAllActivities();
	}
	
	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回首页
			goHome();
			// Returning true consumes the back key so the default finish does not run; any other
			// key goes to the superclass.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see this intent, and handleIntent passes the new
		// payment result to onResp on the existing instance.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
}
