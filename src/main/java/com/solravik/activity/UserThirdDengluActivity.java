/*
 * Runs the joint-login screen. A tap on the login button registers the user through UserMemberNet,
 * using the share id, agent id, user name and logo passed in the launching intent. The request
 * runs on a new worker thread (loginTask), which posts its outcome to handler; handler hides the
 * loading dialog and shows an error dialog on failure. requestSeq and cancelled are shared between
 * the click handler, the worker and handler, so that replies from an older or cancelled request
 * are dropped.
 */
package com.solravik.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.agent.StatisticsAgent;
import com.solravik.net.UserMemberNet;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联合登录页
 */
public class UserThirdDengluActivity extends Activity implements View.OnClickListener {

	private Button loginButton, thirdDingButton;

	/**
	 * Set by the dialog's close icon and by its cancel, and cleared on each new login tap.
	 */
	private boolean cancelled = false;
	/**
	 * volatile so the worker thread sees the value last written on the main thread; it goes up by
	 * one on each login tap.
	 */
	private volatile int requestSeq = 0;
	private UserMemberNet loginService;
	private String response;
	private JSONObject result;
	private ScaledDialog loadingDialog;
	private Intent intent;
	/**
	 * getStringExtra returns null for an absent extra, so these can become null despite the ""
	 * defaults.
	 */
	private String shareId = "", shareAgentId = "", userName = "", userLogo = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_third_denglu);
		DebugLog2.logDebug("UserThirdDengluActivity", "onCreate");
		AppManager.getInstance().addActivity(this);
		initViews();
	}

	private void initViews() {
		loginButton = (Button) findViewById(R.id.btn_third_denglu);
		loginButton.setOnClickListener(this);
		thirdDingButton = (Button) findViewById(R.id.btn_third_ding);
		thirdDingButton.setOnClickListener(this);
		intent = getIntent();
		shareId = intent.getStringExtra("shareId");
		shareAgentId = intent.getStringExtra("shareAgentId");
		userName = intent.getStringExtra("userName");
		userLogo = intent.getStringExtra("userLogo");

		((ImageView) findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserThirdDengluActivity.this.finish();
			}
		});
	}

	private void showLoading() {
		// The dialog is built lazily and rebuilt after each hideLoading, because hideLoading nulls
		// the field; its listeners are attached once per build.
		if (loadingDialog == null) {
			loadingDialog = new ScaledDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			TextView text = (TextView) loadingDialog.findViewById(R.id.load_info_text);
			text.setText(StringUtil.getLoadingTips(this));
			loadingDialog.findViewById(R.id.close_dialog_icon).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Setting cancelled makes handler ignore any reply that arrives after the user
					// closes the dialog.
					cancelled = true;
					handler.removeCallbacks(loginTask);
					hideLoading();
				}
			});
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelled = true;
					handler.removeCallbacks(loginTask);
					hideLoading();
				}
			});
		}
		loadingDialog.show();
	}

	/**
	 * If dismiss throws, the exception is logged and swallowed, and the field keeps the old
	 * dialog.
	 */
	void hideLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception ex) {
			DebugLog2.logDebug("UserThirdDengluActivity", ex.getMessage());
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the activity, the
	 * main thread, so handleMessage may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// For example, two taps raise requestSeq to 1 and then 2; the reply tagged 1 arrives
			// with 1 != 2 and is dropped.
			if (cancelled || msg.arg1 != requestSeq) {
				return;
			}
			switch (msg.what) {
			// what 1 carries the reply string. Its first array element's Result flag decides the
			// outcome: false shows login_fail, true shows nothing more here, and any parse failure
			// shows network_error.
			case 1:
				hideLoading();
				response = (String) msg.obj;
				try {
					DebugLog2.logDebug("UserThirdDengluActivity_mHandler", response + "");
					JSONArray json = new JSONArray(response);
					result = json.getJSONObject(0);
					boolean has = result.getBoolean("Result");
					if (!has) {
						DialogUtil.showDialog(UserThirdDengluActivity.this, getString(R.string.tips),
								getString(R.string.login_fail), R.drawable.infoicon);
					}
				} catch (Exception e) {
					DialogUtil.showDialog(UserThirdDengluActivity.this, getString(R.string.tips),
							getString(R.string.network_error), R.drawable.infoicon);
					DebugLog2.logDebug("UserThirdDengluActivity", e.getMessage());
				}
				break;
			// what 2 means either no network or a null reply from registerUser.
			case 2:
				hideLoading();
				DialogUtil.showDialog(UserThirdDengluActivity.this, getString(R.string.tips),
						getString(R.string.network_error), R.drawable.infoicon);
				break;
			}
		}
	};

	// 后台登录请求
	private Runnable loginTask = new Runnable() {

		@Override
		public void run() {
			// Taken at the start of the run, so the message carries the number of the tap that
			// started this request.
			final int seq = requestSeq;
			if (loginService == null) {
				loginService = UserMemberNet.getInstance();
			}
			// The network check and the blocking registerUser call both run on this worker thread.
			if (!NetworkUtil.isNetworkDisconnected(UserThirdDengluActivity.this)) {
				String reply = loginService.registerUser(shareId, shareAgentId, userName, userLogo);
				if (reply != null) {
					handler.obtainMessage(1, seq, 0, reply).sendToTarget();
				} else {
					handler.obtainMessage(2, seq, 0).sendToTarget();
				}
			} else {
				handler.obtainMessage(2, seq, 0).sendToTarget();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the login button's id has a case; clicks from any other view, thirdDingButton
		// included, do nothing here.
		switch (v.getId()) {
		case R.id.btn_third_denglu:
			// The flag and counter change before the thread starts, and Thread.start guarantees
			// the worker sees the new requestSeq.
			cancelled = false;
			requestSeq++;
			showLoading();
			new Thread(loginTask).start();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume and pause is reported to StatisticsAgent as a pair.
		StatisticsAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPause(UserThirdDengluActivity.this);
	}
}
