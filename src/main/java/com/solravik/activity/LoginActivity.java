/*
 * Logs a member in with an account and password before the hotel order screen, or lets the user
 * continue as a non-member. A login tap validates input, shows a loading dialog and starts a
 * worker thread running loginRunnable, which stores the server reply in response and posts a
 * message code to handler. On the main thread handler parses the reply, stores the account in App
 * fields and preferences, and opens HotelOrderActivity with the extras this screen received. The
 * cancelled flag, set when the dialog is closed, makes handler ignore a reply that arrives later.
 */
package com.solravik.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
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

import com.analytics.agent.StatisticsAgent;
import com.solravik.App;
import com.solravik.net.UserMemberNet;
import com.solravik.prefs.UserAccount;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DialogUtil;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;
import com.solravik.util.DebugLog2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener {

	private LinearLayout rootLayout;

	private EditText accountInput, pwdInput;
	private Button loginButton, nonMemberOrderButton;
	private ScaledDialog loadingDialog;
	private Intent intent;
	private Bundle extras;

	/**
	 * Copied from the inputs on the main thread just before the worker starts, then read by
	 * loginRunnable.
	 */
	private String account = "";
	private String pwd = "";
	private boolean isFirst = true;
	private boolean cancelled = false;
	/**
	 * Written by the worker thread and read by handler on code 3; null and empty both count as a
	 * failed login.
	 */
	private String response = null;

	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static LoginActivity instance = null;

	/**
	 * Codes: 1 dismisses the dialog only, 2 means no network, 3 means a reply arrived; every code
	 * dismisses the loading dialog first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!cancelled) {
				switch (msg.what) {
				case 1:
					dismissLoadingDialog();
					break;
				case 2:
					dismissLoadingDialog();
					DialogUtil.showDialog(LoginActivity.this,
							getString(R.string.tips),
							getString(R.string.network_error),
							R.drawable.infoicon);
					break;
				case 3:
					dismissLoadingDialog();
					// 响应中含有密码, 不写入日志
					DebugLog2.logTransition("LoginActivity",
							"login response received");
					if (response != null && !response.equals("")) {
						try {
							JSONArray datas = new JSONArray(response);
							// Only the first object of the array is read; its boolean Result
							// decides success, and the other keys are read only on success, so a
							// missing key there lands in the failure dialog below.
							JSONObject data = datas.getJSONObject(0);
							App.memberLoggedIn = data.getBoolean("Result");
							if (App.memberLoggedIn) {
								App.restCard = data.getString("Restcard");
								App.memberMobile = data.getString("Mobile");
								App.memberPassword = data.getString("Pwd");
								UserAccount userAccount = new UserAccount(
										App.memberPassword,
										App.memberMobile,
										App.memberLoggedIn,
										App.restCard);

								// The account is persisted, kept as App.appConfig and flagged as
								// logged in before the order screen is started.
								UserAccount.saveAccount(userAccount);
								App.appConfig = userAccount;
								AppPrefs.setHasLogined(LoginActivity.this, true);
								intent = new Intent(LoginActivity.this,
										HotelOrderActivity.class);
								// Forwards the extras this screen received so booking data reaches
								// HotelOrderActivity unchanged.
								intent.putExtras(extras);
								startActivity(intent);
								finish();
							} else {
								DialogUtil.showDialog(LoginActivity.this,
										getString(R.string.tips),
										getString(R.string.login_to_order_fail),
										R.drawable.infoicon);
							}
						} catch (JSONException e) {
							DialogUtil.showDialog(LoginActivity.this,
									getString(R.string.tips),
									getString(R.string.login_to_order_fail),
									R.drawable.infoicon);
							DebugLog2.logDebug("LoginActivity",
									e.getMessage());
						}
					} else {
						DialogUtil
								.showDialog(LoginActivity.this,
										getString(R.string.tips),
										getString(R.string.login_to_order_fail),
										R.drawable.infoicon);
					}
				}
			}
		}
	};

	/**
	 * Prefills the account field from App.memberMobile, which a successful login sets.
	 */
	private void initViews() {
		intent = getIntent();
		extras = intent.getExtras();

		rootLayout = (LinearLayout) findViewById(R.id.user_login_layout);
		rootLayout.setBackgroundDrawable(BitmapUtil
				.createTiledBackground(this));

		accountInput = (EditText) findViewById(R.id.user_login_account);
		pwdInput = (EditText) findViewById(R.id.user_login_pwd);
		loginButton = (Button) findViewById(R.id.user_login_btn);
		nonMemberOrderButton = (Button) findViewById(R.id.user_login_non_member_order_btn);
		loginButton.setOnClickListener(this);
		nonMemberOrderButton.setOnClickListener(this);

		accountInput.setText(App.memberMobile);
	}

	private void showLoadingDialog() {
		// The dialog and its listeners are built once and reused while the reference is kept;
		// dismissLoadingDialog clears it, so the next call builds a fresh one.
		if (loadingDialog == null) {
			loadingDialog = new ScaledDialog(this,
					R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			TextView txtLoadScreenTips = (TextView) loadingDialog
					.findViewById(R.id.load_info_text);
			txtLoadScreenTips.setText(StringUtil.getLoadingTips(this));
			ImageView btnClose = (ImageView) loadingDialog
					.findViewById(R.id.close_dialog_icon);

			btnClose.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Closing the dialog marks the attempt cancelled so handler discards the
					// reply; the next login tap clears the flag.
					cancelled = true;
					handler.removeCallbacks(loginRunnable);
					dismissLoadingDialog();
				}
			});

			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancelled = true;
					handler.removeCallbacks(loginRunnable);
					dismissLoadingDialog();
				}
			});

			loadingDialog.setOnDismissListener(new OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
				}
			});
		}
		loadingDialog.show();
	}

	void dismissLoadingDialog() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			DebugLog2.logDebug("LoginActivity", e.getMessage());
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_login_non_member_order_btn:
			intent = new Intent(LoginActivity.this, HotelOrderActivity.class);
			// Continuing as a non-member clears memberLoggedIn before opening the order screen
			// with the same extras.
			App.memberLoggedIn = false;
			intent.putExtras(extras);
			startActivity(intent);
			finish();

			break;
		case R.id.user_login_btn:
			account = accountInput.getText().toString().trim();
			pwd = pwdInput.getText().toString().trim();

			// Input is trimmed first, so a field of only spaces is rejected with a toast before
			// any network work.
			if (account.equals("")) {
				DialogUtil.showToast(getString(R.string.phone_number_is_invalid));
			} else if (pwd.equals("")) {
				DialogUtil.showToast(getString(R.string.pwd_is_null));
			} else {
				showLoadingDialog();
				// Cleared for each new attempt so its reply is handled even if an earlier attempt
				// was cancelled.
				cancelled = false;
				Thread dataThread = new Thread(this.loginRunnable);
				dataThread.start();
			}

			break;
		}
	}

	/**
	 * Runs on a worker thread; it only sets response and posts a code, leaving all view work to
	 * handler.
	 */
	private Runnable loginRunnable = new Runnable() {
		public void run() {
			if (NetworkUtil.isNetworkDisconnected(LoginActivity.this)) {
				handler.sendEmptyMessage(2);
			} else {
				response = UserMemberNet.getInstance().login(account, pwd);
				handler.sendEmptyMessage(3);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		DebugLog2.logDebug("LoginActivity", "onCreate");
		// 注册到APP管理器
		AppManager.getInstance().addActivity(this);
		instance = this;
		initViews();

	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);

	}

}
