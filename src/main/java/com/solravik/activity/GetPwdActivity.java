/*
 * Lets a user request a new password for a mobile number, limited by a per-day count kept in
 * LoginLimitStore. initViews computes canSend through updateSendButton(true). A click checks
 * canSend and the number, asks for confirmation, and then requestNewPwd shows a loading dialog and
 * runs requestTask on a new thread. The thread stores the reply in response and posts message 2,
 * or message 1 when offline or when the reply is null. The handler shows the matching dialog and,
 * on success, calls updateSendButton(false) to spend one request, while cancelled, set by closing
 * the loading dialog, makes it drop later messages.
 */
package com.solravik.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solravik.activity.base.BaseActivity;
import com.solravik.net.UserMemberNet;
import com.solravik.prefs.LoginLimitStore;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码，用户输入手机号，点击提交，发送新密码到手机上
 * 
 */
public class GetPwdActivity extends BaseActivity {
	private Button submitButton;
	private TextView phoneText;
	private ScaledDialog loadingDialog;
	private String response;
	private String phone;
	private UserMemberNet apiClient;
	private boolean cancelled = false;
	/**
	 * Gates the submit click; when false a click does nothing, and the greyed background set by
	 * updateSendButton is the only sign.
	 */
	private boolean canSend = true;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (cancelled) {
				return;
			}

			switch (msg.what) {
			case 1:
				DialogUtil.showDialog(GetPwdActivity.this,
						getString(R.string.tips),
						getString(R.string.network_error), R.drawable.infoicon);
				break;
			case 2:
				try {
					JSONArray ja = new JSONArray(response);
					// Only the first element of the reply array is read; an empty array throws and
					// ends in the network error dialog.
					JSONObject jobj = ja.getJSONObject(0);
					boolean result = jobj.getBoolean("Result");
					// ErrorCode is read before Result is checked, so a reply without it fails as a
					// JSON error even when Result is true.
					String errorCode = jobj.getString("ErrorCode");
					if (result) {
						// A success spends one request from today's count and may disable the
						// button for the rest of the day.
						canSend = updateSendButton(false);
						DialogUtil.showDialog(GetPwdActivity.this,
								getString(R.string.tips),
								getString(R.string.request_has_been_sent),
								R.drawable.infoicon);
					} else {
						if (errorCode.equals("0011")) {
							DialogUtil.showDialog(GetPwdActivity.this,
									getString(R.string.tips),
									getString(R.string.phone_type_is_error),
									R.drawable.infoicon);
						} else if (errorCode.equals("0022")) {
							DialogUtil.showDialog(GetPwdActivity.this,
									getString(R.string.tips),
									getString(R.string.phone_is_not_register),
									R.drawable.infoicon);
						} else {
							DialogUtil
									.showDialog(
											GetPwdActivity.this,
											getString(R.string.tips),
											getString(R.string.mobile_phone_number_may_have_multiple_records),
											R.drawable.infoicon);
						}

					}
				} catch (JSONException e) {
					DialogUtil.showDialog(GetPwdActivity.this,
							getString(R.string.tips),
							getString(R.string.network_error),
							R.drawable.infoicon);
					DebugLog2.logDebug("GetPwdActivity", e.getMessage());
				}

				break;
			// Unknown message codes return before dismissLoading and leave the dialog as it is.
			default:
				return;
			}

			// Reached only for messages 1 and 2; when cancelled, the handler has already returned
			// above, and the dialog was dismissed by its close icon or its cancel.
			dismissLoading();
		}
	};

	private Runnable requestTask = new Runnable() {
		@Override
		public void run() {
			// The client is fetched on the first request and reused afterwards.
			if (apiClient == null) {
				apiClient = UserMemberNet.getInstance();
			}
			if (NetworkUtil.isNetworkDisconnected(GetPwdActivity.this)) {
				handler.sendEmptyMessage(1);
			} else {
				response = apiClient.retrievePassword(phone);
				DebugLog2.logTransition("GetPwdActivity", response);
				if (response != null) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}
	};

	private boolean updateSendButton(boolean firstTime) {
		// A stored start time at least one whole day old restores the count to 3 and enables
		// sending without spending a request.
		if (getElapsedDays() >= 1) {
			LoginLimitStore.setPwdNums(3);
			LoginLimitStore.setTime(LoginLimitStore.getTodayStart());

			DebugLog2.logTransition("GetPwdActivity",
					getString(R.string.regain_get_pwd_limits));
			 submitButton
			.setBackgroundResource(R.drawable.xml_select_index_btn);
			return true;
		} else {
			// 更新时间，隔天后可恢复找回密码次数
			LoginLimitStore.setTime(LoginLimitStore.getTodayStart());
			int nums = LoginLimitStore.getPwdNums();
			DebugLog2.logTransition("GetPwdActivity", nums + "");
			// Starting from a count of 3, the first success leaves 2 and the second leaves 1, and
			// both return true; the third finds 1, which is not above 1, so it returns false
			// without decrementing and the button turns grey. A later visit on the same day also
			// finds 1 and starts disabled.
			if (nums > 1) {
				if (!firstTime) {// 首次进入页面时不做减1操作
					LoginLimitStore.setPwdNums(nums - 1);
				}
				submitButton
				.setBackgroundResource(R.drawable.xml_select_index_btn);
				return true;
			} else {
				submitButton
						.setBackgroundResource(R.drawable.xml_yuanjiao_trans_c20);
				return false;
			}
		}

	}

	private void initViews() {
		View headerView = findViewById(R.id.ind_head);
		TextView headTitle = (TextView) headerView
				.findViewById(R.id.tv_head_title);
		headTitle.setText("找回密码");
		ImageView backButton = (ImageView) headerView
				.findViewById(R.id.img_head_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backButton.setVisibility(View.VISIBLE);
		submitButton = (Button) findViewById(R.id.get_back_pwd_btn);
		phoneText = (TextView) findViewById(R.id.get_pwd_phone);
		// Passing true shows the current state without spending a request.
		canSend = updateSendButton(true);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (canSend == false) {
					return;
				}

				phone = phoneText.getText().toString().trim();
				// An empty or non-mobile number shows a toast and moves focus back to the field
				// instead of sending.
				if (phone.equals("") || !StringUtil.isMobileNumber(phone)) {
					DialogUtil
							.showToast(getString(R.string.please_input_your_phone_number));
					phoneText.requestFocus();
					phoneText.requestFocusFromTouch();
					return;
				}
				// The confirmation cannot be dismissed with back; only OK starts the request, and
				// cancel just closes it.
				new AlertDialog.Builder(GetPwdActivity.this)
						.setTitle(getString(R.string.tips))
						.setMessage(
								getString(R.string.send_new_pwd_to_the_user))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										requestNewPwd();

									}
								})
						.setNegativeButton(getString(R.string.cancel), null)
						.setCancelable(false).show();

			}
		});
	}

	private void requestNewPwd() {
		cancelled = false;
		// A new dialog with new listeners is built for every request, and dismissLoading nulls the
		// field afterwards.
		loadingDialog = new ScaledDialog(GetPwdActivity.this,
				R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
		TextView textView = (TextView) loadingDialog
				.findViewById(R.id.load_info_text);
		textView.setText(StringUtil.getLoadingTips(GetPwdActivity.this));
		ImageView imageView = (ImageView) loadingDialog
				.findViewById(R.id.close_dialog_icon);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The close icon dismisses the dialog and marks cancelled but keeps the activity
				// open, so the user can send again.
				loadingDialog.dismiss();
				handler.removeCallbacks(requestTask);
				cancelled = true;

			}
		});
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				handler.removeCallbacks(requestTask);
				cancelled = true;
			}
		});

		loadingDialog.show();
		Thread thread = new Thread(requestTask);
		thread.start();
	}

	private void dismissLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}

		} catch (Exception ignored) {
			DebugLog2.logDebug("GetPwdActivity", ignored.getMessage());
		}
	}

	public long getElapsedDays() {
		try {
			// The stored time must match this pattern exactly; a parse failure or a null string
			// lands in the catch and returns 0, which updateSendButton treats as the same day.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date nowTime = new Date();
			DebugLog2.logTransition("GetPwdActivity",
					"now time:" + format.format(nowTime));

			Date morningTime = format.parse(LoginLimitStore.getTime2());
			DebugLog2.logTransition("GetPwdActivity",
					"morning time:" + format.format(morningTime));

			long difference = nowTime.getTime() - morningTime.getTime();
			// Whole days come from integer division of milliseconds by 86,400,000, so 30 hours
			// gives 1 and 23 hours gives 0.
			return difference / (60 * 60 * 1000 * 24);
		} catch (Exception e) {
			DebugLog2.logDebug("GetPwdActivity", e.getMessage());
		}
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		DebugLog2.logDebug("GetPwdActivity", "onCreate");
		setContentView(R.layout.get_password);

		initViews();
	}
}
