/*
 * Shows the member's profile from the JSON string passed in the launching intent under "data", and
 * lets the user change gender, email and password before sending the change to the server. On
 * submit, onClick checks the passwords and then calls showLoading, which opens a non-cancellable
 * dialog and starts updateRunnable on a new thread. The worker calls modifyUser with the current
 * field values and posts message 1 (reply received) or 2 (no network or no reply) to handler,
 * which closes the dialog and reports the outcome. On success the saved login record is rewritten
 * with the submitted values.
 */
package com.solravik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravik.activity.base.BaseActivity;
import com.solravik.net.UserMemberNet;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 完善个人信息 */
public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds "F" or "M"; set from the loaded data and from the radio taps, then sent by the worker
	 * thread and saved on success.
	 */
	private String gender="F";//性别
	/**
	 * Email and both passwords are read, trimmed, from the edit fields only when the update button
	 * is pressed, so the request and the saved record use the values as of that press.
	 */
	private String email="";//邮箱
	private String password="";//密码
	private String passwordAgain="";//重复密码
	/**
	 * Raw JSON from the intent; it is parsed here for display and parsed again on success as the
	 * base of the saved login record.
	 */
	private String userData="";// 用户信息
	
	private Button updateButton;//完善按钮
	private TextView restCardText, mobileText;//会员卡号、手机号
	private EditText emailEdit, passwordEdit, passwordAgainEdit;//邮箱、密码、重复密码
	private ImageView femaleRadio, manRadio;//女性、男性
	private Intent intent;
	private Bundle bundle;
	private LinearLayout layout;
	/**
	 * Card number and mobile come only from the loaded data and are sent back unchanged to
	 * modifyUser.
	 */
	private String restCard = "";
	private String mobile = "";
	/**
	 * Written by the worker thread before it posts message 1; the handler reads it only after that
	 * message.
	 */
	private String responseData = null;
	/**
	 * Built lazily by showLoading and set back to null by dismissLoading, so each submit creates a
	 * fresh dialog.
	 */
	private ScaledDialog loadingDialog=null;
	
	/**
	 * showUserData:填充用户数据
	 * @param jsonStr
	 * void
	 */
	private void showUserData(String jsonStr){
		// A missing key or bad JSON ends the parse at that key and is only logged; views filled
		// before it keep their values, later ones stay as the layout left them.
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			restCard = jsonObj.getString("Restcard");
			restCardText.setText(restCard);
			mobile = jsonObj.getString("Mobile");
			mobileText.setText(mobile);
			gender = jsonObj.getString("Male");
			// Any value other than "F", for example "M" or "", selects the male radio and stores
			// "M".
			if (gender.equals("F")) {
				gender = "F";
				femaleRadio.setImageResource(R.drawable.action_radio_checked);
				manRadio.setImageResource(R.drawable.action_radio_normal);
			} else {
				gender = "M";
				femaleRadio.setImageResource(R.drawable.action_radio_normal);
				manRadio.setImageResource(R.drawable.action_radio_checked);
			}
			//显示邮箱以及密码信息
			String mail = jsonObj.getString("Email");
			// A JSON null reads back from getString as the text "null", which is shown as an empty
			// field.
			emailEdit.setText(mail.equals("null") ? "" : mail);
			// Both password fields start with the stored password, so a submit without edits
			// passes the match check.
			passwordEdit.setText(jsonObj.getString("Pwd"));
			passwordAgainEdit.setText(jsonObj.getString("Pwd"));
		} catch (Exception e) {
			DebugLog2.logDebug("UpdateUserInfoActivity", "setData " + e.getMessage());
		}
	}
	
	/** 初始化标题栏，及其它元素*/
	private void initViews(){
		View titleView = findViewById(R.id.ind_head);
		TextView textView=(TextView)titleView.findViewById(R.id.tv_head_title);
		textView.setText("密码修改");
		//获取返回按钮，并绑定点击事件
		ImageView backImage=(ImageView)titleView.findViewById(R.id.img_head_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backImage.setVisibility(View.VISIBLE);
		
		//获取intent，以及数据信息
		intent = this.getIntent();
		bundle = intent.getExtras();
		// The intent must carry extras holding "data"; the Bundle is read without a null check.
		userData = bundle.getString("data");
		
		layout = (LinearLayout)findViewById(R.id.update_userinfo_layout);
		layout.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));
		
		updateButton = (Button) findViewById(R.id.sure_to_update);
		updateButton.setOnClickListener(this);
		// These views must be bound before showUserData runs at the end of this method, because it
		// writes into them directly.
		restCardText = (TextView) findViewById(R.id.update_user_restcard_tv);
		mobileText = (TextView) findViewById(R.id.update_user_mobile_tv);
		emailEdit = (EditText) findViewById(R.id.update_user_mail_et);
		passwordEdit = (EditText) findViewById(R.id.update_user_password_et);
		passwordAgainEdit = (EditText) findViewById(R.id.update_user_password_again_et);
		femaleRadio = (ImageView) findViewById(R.id.update_female_radio);
		femaleRadio.setOnClickListener(this);
		manRadio = (ImageView) findViewById(R.id.update_man_radio);
		manRadio.setOnClickListener(this);
		
		//显示用户数据
		showUserData(userData);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; 1 means the server replied, 2 means no network or no reply.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case 1:{
					//隐藏对话框
					dismissLoading();
					try {
						// The reply must be a JSON array whose first object has a boolean "Result"
						// and, on failure, "ErrorMsg"; anything else lands in the network error
						// dialog.
						JSONArray jsonArray = new JSONArray(responseData);
						JSONObject resultObj = jsonArray.getJSONObject(0);
						if(resultObj.getBoolean("Result")){
							// The saved record is the original user data with "Male", "Email" and
							// "Pwd" replaced by the submitted values.
							LoginAndMemberCenterActivity.saveLogin(UpdateUserInfoActivity.this,
									new JSONObject(userData).put("Male", gender).put("Email", email).put("Pwd", password));
							DialogUtil.showDialog(UpdateUserInfoActivity.this, getString(R.string.tips),
									getString(R.string.update_user_info_ok), R.drawable.infoicon);
						}else{
							DialogUtil.showDialog(UpdateUserInfoActivity.this, getString(R.string.tips), 
									getString(R.string.update_user_info_fail)+resultObj.getString("ErrorMsg"), R.drawable.infoicon);
						}
					} catch (JSONException e) {
						DialogUtil.showDialog(UpdateUserInfoActivity.this, getString(R.string.tips), 
								getString(R.string.network_error), R.drawable.infoicon);
						DebugLog2.logDebug("UpdateUserInfoActivity", e.getMessage());
					}
				}
				break;	
				case 2:{
					//隐藏对话框
					dismissLoading();
					DialogUtil.showDialog(UpdateUserInfoActivity.this, getString(R.string.tips), 
							getString(R.string.network_error), R.drawable.infoicon);
				}
				break;
			}
		}
	};
	
	/**
	 * Runs off the main thread and only leaves the reply in responseData and posts a code, so all
	 * UI work stays in the handler.
	 */
	private Runnable updateRunnable = new Runnable() {
		public void run() {
			UserMemberNet userMemberNet = UserMemberNet.getInstance();
			if (!NetworkUtil.isNetworkDisconnected(UpdateUserInfoActivity.this)) {
				responseData = userMemberNet.modifyUser(restCard, mobile, gender, email, password);
				if (responseData != null) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	};
	
	/**
	 * Each call both shows the dialog and starts a new request thread; the dialog cannot be
	 * cancelled, so it stays until the handler dismisses it.
	 */
	private void showLoading(){
		if (loadingDialog==null) {
			loadingDialog = new ScaledDialog(this, R.layout.solravik_loading_dialog,
					R.style.FullHeightDialog);
			TextView textView = (TextView) loadingDialog.findViewById(R.id.load_info_text);
			textView.setText(StringUtil.getLoadingTips(UpdateUserInfoActivity.this));
			ImageView closeView = (ImageView) loadingDialog.findViewById(R.id.close_dialog_icon);
			closeView.setVisibility(View.GONE);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
		new Thread(updateRunnable).start();
	}
	
	/** 隐藏加载提示框*/
	void dismissLoading(){
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			DebugLog2.logDebug("UpdateUserInfoActivity", e.getMessage());
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sure_to_update:{
				email = emailEdit.getText().toString().trim();
				password = passwordEdit.getText().toString().trim();
				passwordAgain = passwordAgainEdit.getText().toString().trim();
				//更新用户信息
				if(password.length()<4){
					DialogUtil.showToast(getString(R.string.pwd_is_short));
				}else if(!passwordAgain.equals(password)){
					DialogUtil.showToast(getString(R.string.input_register_pwd_again_error));
				}else{
					//显示对话框，提交更新信息
					showLoading();
				}
			}
			break;
			// The radio taps change only the local gender and icons; nothing is sent until the
			// update button is pressed.
			case R.id.update_female_radio:{
				gender = "F";
				femaleRadio.setImageResource(R.drawable.action_radio_checked);
				manRadio.setImageResource(R.drawable.action_radio_normal);
			}
			break;
			case R.id.update_man_radio:{
				gender = "M";
				femaleRadio.setImageResource(R.drawable.action_radio_normal);
				manRadio.setImageResource(R.drawable.action_radio_checked);
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView; the visible title comes from the
		// ind_head layout set up in initViews.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.update_user_info);
		DebugLog2.logDebug("UpdateUserInfoActivity", "onCreate");
		AppManager.getInstance().addActivity(this);
		initViews();
	}
}
