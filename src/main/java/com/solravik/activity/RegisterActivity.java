/*
 * Runs the phone-number registration screen: it validates the phone and the password typed twice,
 * then sends them to the member service on a background thread while a loading dialog is shown.
 * The thread stores the raw reply in a field and signals the main-thread handler with message 1 (a
 * reply arrived) or 2 (no network or no reply). The handler parses the reply and shows success,
 * already-registered or failure dialogs. A shared cancelled flag lets closing or cancelling the
 * dialog make the handler ignore a result that arrives later.
 */
package com.solravik.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.solravik.util.AppManager;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	
	private UserMemberNet userService;
	/**
	 * Written by the worker thread before it sends message 1, and read by the handler only for
	 * that message.
	 */
	private String responseJson;
	/**
	 * Captured on submit; the worker sends phone and password to the service, and on success or
	 * code "0022" the handler stores phone in App.memberMobile.
	 */
	private String phone = "";
	private String password = "";
	/**
	 * Set when the user closes or cancels the loading dialog, and cleared at the start of each
	 * attempt.
	 */
	private boolean cancelled = false;
	
	private EditText phoneInput;
	private EditText pwdInput;
	private EditText pwdAgainInput;
	
	private LinearLayout registerLayout;
	private TextView phoneLabel; 
	private TextView pwdLabel;
	private TextView pwdAgainLabel;
	
	private Button registerButton;
	/**
	 * Created lazily; dismissLoading nulls it, so each registration attempt builds a fresh dialog.
	 */
	private ScaledDialog loadingDialog;

	private void initViews() {

		// 标题
		View title_head = findViewById(R.id.ind_head);
		TextView tv_head_title = (TextView) title_head
				.findViewById(R.id.tv_head_title);
		tv_head_title.setText("注册");
		
		// 左上角返回按钮的处理
		ImageView img_head_back = (ImageView) title_head
				.findViewById(R.id.img_head_back);
		img_head_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		img_head_back.setVisibility(View.VISIBLE);
		
		// Must run before the label texts are set, because it is what assigns phoneLabel, pwdLabel
		// and pwdAgainLabel.
		bindViews();
		phoneLabel.setText(getString(R.string.register_phone));
		pwdLabel.setText(getString(R.string.register_pwd));
		pwdAgainLabel.setText(getString(R.string.register_pwd_again));
	}

	private void bindViews() {
		
		registerLayout = (LinearLayout) findViewById(R.id.register_layout);
		registerLayout.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));
		
		phoneLabel = (TextView) findViewById(R.id.register_user_phone); 
		pwdLabel = (TextView) findViewById(R.id.register_pwd);
		pwdAgainLabel = (TextView) findViewById(R.id.register_pwd_again);
		
		phoneInput = (EditText) findViewById(R.id.register_phone_et);
		pwdInput = (EditText) findViewById(R.id.register_pwd_et);
		pwdAgainInput = (EditText) findViewById(R.id.register_pwd_again_et);
		
		registerButton = (Button) findViewById(R.id.sure_register);
		registerButton.setOnClickListener(new SubmitClickListener());
	}

	class SubmitClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			
			// Inputs are trimmed, so a password of only spaces counts as empty.
			phone = phoneInput.getText().toString().trim();
			password = pwdInput.getText().toString().trim();
			String pwdAgain = pwdAgainInput.getText().toString().trim();

			// Checks run in order and stop at the first failure with a toast; for example, a valid
			// phone with password "abc" passes the empty check but fails the length check, since 3
			// < 4.
			if (!StringUtil.isMobileNumber(phone)) {
				DialogUtil.showToast(getString(R.string.please_input_your_phone_number));
				return;
			}

			if (password.equals("")) {
				DialogUtil.showToast(getString(R.string.please_input_register_pwd));
				return;
			}

			if (password.length() < 4) {
				DialogUtil.showToast(getString(R.string.pwd_is_short));
				return;
			}
			
			if (pwdAgain.equals("")) {
				DialogUtil.showToast(getString(R.string.please_input_register_pwd_again));
				return;
			}

			// The comparison is exact and case-sensitive after trimming.
			if (!pwdAgain.equals(password)) {
				DialogUtil.showToast(getString(R.string.input_register_pwd_again_error));
				return;
			}
			startRegister();
		}
	}

	private void startRegister() {
		if (loadingDialog == null) {
			loadingDialog = new ScaledDialog(this,
					R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			TextView loadInfoText = (TextView) loadingDialog
					.findViewById(R.id.load_info_text);
			loadInfoText.setText(StringUtil.getLoadingTips(this));
			
			ImageView closeDialogIcon = (ImageView) loadingDialog
					.findViewById(R.id.close_dialog_icon);
			// Closing the dialog and cancelling it (for example with Back) do the same thing.
			closeDialogIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelled = true;
					handler.removeCallbacks(registerTask);
					dismissLoading();
				}
			});
			
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancelled = true;
					handler.removeCallbacks(registerTask);
					dismissLoading();
				}
			});
		}
		// Reset so that the new attempt's result is not ignored because of an earlier cancel.
		cancelled = false;
		loadingDialog.show();
		// The network call runs on a new thread; the result comes back through handler messages.
		new Thread(registerTask).start();
    }

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the activity, so
	 * handleMessage can update the UI.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (cancelled) {
				return;
			}
			switch (msg.what) {
			case 1:
				dismissLoading();
				try {
					// The reply must be a JSON array whose first object has "Result" and
					// "ErrorCode". Any other shape throws JSONException and is reported as a
					// network error.
					JSONArray array = new JSONArray(responseJson);
					JSONObject object = array.getJSONObject(0);
					boolean result = object.getBoolean("Result");
					String errorCode = object.getString("ErrorCode");
					
					if (result) {
						
						App.memberMobile = phone;
						
						AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
						builder.setTitle(getString(R.string.tips));
						builder.setMessage(getString(R.string.register_success));
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
						builder.show();
					}else{
						// Error code "0022" is handled like success: the phone is stored and the
						// activity finishes after the already-registered message.
						if (errorCode.equals("0022")) {
							
							App.memberMobile = phone;
							
							AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
							builder.setTitle(getString(R.string.tips));
							builder.setMessage(getString(R.string.phone_is_registered));
							builder.setCancelable(false);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
							builder.show();
						} else {
							DialogUtil.showDialog(RegisterActivity.this, getString(R.string.tips), getString(R.string.register_fail), R.drawable.infoicon);
						}
					}
				} catch (JSONException e) {
					DialogUtil.showDialog(RegisterActivity.this,
							getString(R.string.tips),
							getString(R.string.network_error),
							R.drawable.infoicon);
					DebugLog2.logDebug("RegisterActivity", e.getMessage());
				}
				break;
			// Sent by the worker when the device reports no network or the service returns null.
			case 2:
				dismissLoading();
				DialogUtil.showDialog(RegisterActivity.this,getString(R.string.tips), getString(R.string.network_error),
						R.drawable.infoicon);
				break;
			}
		}
	};
	
	private Runnable registerTask = new Runnable() {
		public void run() {
			// The service instance is fetched on first use and reused on later attempts.
			if (userService == null) {
				userService = UserMemberNet.getInstance();
			}
			if (!NetworkUtil.isNetworkDisconnected(RegisterActivity.this)) {
				responseJson = userService.addUser(phone, password);
				if (responseJson != null) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		DebugLog2.logDebug("RegisterActivity", "onCreate");
		
		// Registers this activity with the shared AppManager instance.
		AppManager.getInstance().addActivity(this);
		initViews();
	}

	void dismissLoading() {
		// Exceptions from dismiss are caught and logged, so a failed dismiss does not crash the
		// caller.
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				// Nulling the field makes later calls do nothing and makes startRegister build a
				// new dialog.
				loadingDialog = null;
			}
		} catch (Exception e) {
			DebugLog2.logDebug("RegisterActivity", e.getMessage());
		}
	}
}
