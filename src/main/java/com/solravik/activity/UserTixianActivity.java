/*
 * Shows a withdrawal form: on creation it loads the account balances and a bank list for the card
 * passed in the Intent, then lets the user request an SMS code and submit a bank withdrawal. Each
 * network call runs on a new Thread through a Runnable that stores the raw response in a field and
 * posts a code to handler (6 for no network, 7, 8 or 9 for a finished call), which dismisses the
 * loading dialog and parses the stored response. showLoading must run before every request because
 * it clears cancelled and creates httpApi. Closing the loading dialog sets cancelled, and handler
 * then drops results. A static Timer posts ticks to countdownHandler to keep the code button
 * disabled for about a minute after a code is sent.
 */
package com.solravik.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.activity.base.BaseActivity;
import com.solravik.net.UserMemberNet;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.DialogUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户提现
 */
public class UserTixianActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "UserTixianActivity";
	private Intent intent;
	private TextView tvMoney;// 账户余额
	private TextView tvUsableMoney;// 可用金额
	private TextView tvBankName;// 银行名称
	private ImageView ivBankIcon;// 银行下拉图标
	private EditText etBranch;// 开户支行名称
	private EditText etHolderName;// 开户人姓名
	private EditText etAccountNumber;// 银行帐号
	private EditText etAmount;// 提现金额
	private EditText etRemark;// 备注
	private EditText etVerifyCode;// 验证码
	private Button btnGetCode;// 获取验证码
	private Button btnSubmit;// 提交
	private JSONArray bankList;// 银行列表
	private UserMemberNet httpApi;
	/**
	 * Set when the loading dialog is closed or cancelled and cleared by showLoading; while it is
	 * true, handler ignores every message.
	 */
	private boolean cancelled = false;// 用户是否中途终止
	/**
	 * Stays true until the first non-null response is handled. While true, a failure uses
	 * showDialogFinish and closing the loading dialog finishes the activity; afterwards, failures
	 * only show a dialog and the screen stays open.
	 */
	private boolean showErrorOnFail = true;// 首次加载尚未成功
	/** 显示用户加载 */
	private ScaledDialog loadingDialog;
	/**
	 * Written by loadInfoTask on its worker thread and read by handler for code 7. A null value is
	 * reported as a network error.
	 */
	private String cardInfoResponse = "";
	private String restCard = "";// 会员卡号
	private String userPhone = "";// 注册手机号码
	private String sendCodeResponse = "";
	private String amount = "";
	private String bAmount = "";// 账户余额
	private String yxAmount = "";// 可用余额
	private String submitResponse = "";
	/**
	 * Incremented once in initView; nothing else in this class reads it.
	 */
	private int loadCount = 0;// 加载计数
	/** 倒数计时器 */
	public static Timer countdownTimer = new Timer();
	/**
	 * Number shown on the code button; each tick decrements it, and resetCountdown and onDestroy
	 * put it back to 60.
	 */
	public static int countdownSeconds = 60;// 倒计时秒数
	/**
	 * Created as a field of the activity, so it handles messages on the main thread, where
	 * touching views and showing dialogs is allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (cancelled)
				return;
			switch (msg.what) {
			// Sent by any of the three tasks when NetworkUtil reports no connection, before any
			// request is made.
			case 6:// 网络错误
				if (cancelled)
					return;
				dismissLoading();
				if (showErrorOnFail) {
					DialogUtil.showDialogFinish(UserTixianActivity.this, getString(R.string.tips),
							getString(R.string.network_error), R.drawable.infoicon);
				} else {
					DialogUtil.showDialog(UserTixianActivity.this, getString(R.string.tips),
							getString(R.string.network_error), R.drawable.infoicon);
					break;
				}
				break;
			case 7:// 获取提现信息
				if (cancelled)
					return;
				dismissLoading();
				if (cardInfoResponse == null) {
					if (showErrorOnFail) {
						DialogUtil.showDialogFinish(UserTixianActivity.this, getString(R.string.tips),
								getString(R.string.network_error), R.drawable.infoicon);
					} else {
						DialogUtil.showDialog(UserTixianActivity.this, getString(R.string.tips),
								getString(R.string.network_error), R.drawable.infoicon);
						break;
					}
				} else {
					// The first usable response switches the screen to the mode where later
					// failures no longer close it.
					if (showErrorOnFail)
						showErrorOnFail = false;
					DebugLog2.logDebug(TAG, cardInfoResponse);
					showBalance(cardInfoResponse);
				}
				break;
			case 8:// 请求验证码
				if (cancelled)
					return;
				dismissLoading();
				if (sendCodeResponse == null) {
					if (showErrorOnFail) {
						DialogUtil.showDialogFinish(UserTixianActivity.this, getString(R.string.tips),
								getString(R.string.network_error), R.drawable.infoicon);
					} else {
						DialogUtil.showDialog(UserTixianActivity.this, getString(R.string.tips),
								getString(R.string.network_error), R.drawable.infoicon);
						break;
					}
				} else {
					if (showErrorOnFail)
						showErrorOnFail = false;
					DebugLog2.logDebug(TAG, sendCodeResponse);
					handleSendCodeResult(sendCodeResponse);
				}
				break;
			case 9:// 提交银行提现申请
				if (cancelled)
					return;
				dismissLoading();
				if (submitResponse == null) {
					if (showErrorOnFail) {
						DialogUtil.showDialogFinish(UserTixianActivity.this, getString(R.string.tips),
								getString(R.string.network_error), R.drawable.infoicon);
					} else {
						DialogUtil.showDialog(UserTixianActivity.this, getString(R.string.tips),
								getString(R.string.network_error), R.drawable.infoicon);
						break;
					}
				} else {
					if (showErrorOnFail)
						showErrorOnFail = false;
					DebugLog2.logDebug(TAG, submitResponse);
					handleSubmitResult(submitResponse);
				}
				break;
			}
		}
	};

	/**
	 * 提现信息
	 */
	private Runnable loadInfoTask = new Runnable() {
		@Override
		public void run() {
			try {
				if (NetworkUtil.isNetworkDisconnected(UserTixianActivity.this)) {
					handler.sendEmptyMessage(6);
				} else {
					// An exception from this call is only logged and no message is posted, so the
					// loading dialog stays open until the user closes it.
					cardInfoResponse = httpApi.getUserPrize(restCard);
					handler.sendEmptyMessage(7);
				}
			} catch (Exception e) {
				DebugLog2.logDebug(TAG, e.toString());
			}
		}
	};

	/**
	 * 请求短信验证码
	 */
	private Runnable sendCodeTask = new Runnable() {
		@Override
		public void run() {
			try {
				if (NetworkUtil.isNetworkDisconnected(UserTixianActivity.this)) {
					handler.sendEmptyMessage(6);
				} else {
					sendCodeResponse = httpApi.getMobileCode(userPhone);
					handler.sendEmptyMessage(8);
				}
			} catch (Exception e) {
				DebugLog2.logDebug(TAG, e.toString());
			}
		}
	};

	/**
	 * 处理提现信息
	 */
	private void showBalance(String param) {
		try {
			// The response holds two JSON arrays written back to back, for example
			// [{"Result":true,...}][{"BankName":"A"},...]. Splitting on "][" yields "[{...}" and
			// "{...}]", and the brackets added below restore both arrays. If the separator is
			// missing, data[1] throws in the success branch, and the exception is caught and
			// logged.
			String[] data = param.split("\\]\\[");
			JSONArray jArr;
			jArr = new JSONArray(data[0] + "]");
			JSONObject jO = jArr.getJSONObject(0);
			boolean isSucceed = jO.getBoolean("Result");
			if (isSucceed) {
				bankList = new JSONArray("[" + data[1]);
				bAmount = jO.getString("Bamount");
				yxAmount = jO.getString("YXAmount");
				// Bamount fills the balance line and YXAmount fills the usable line;
				// submitWithdraw later parses yxAmount as a number.
				tvMoney.setText("￥" + bAmount);
				tvUsableMoney.setText("￥" + yxAmount);
				setupBankPicker(bankList);
			} else {
				Toast.makeText(this, jO.getString("ErrorMsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			DebugLog2.logDebug(TAG, e.toString());
		}
	}

	/**
	 * 处理短信验证码请求结果
	 */
	private void handleSendCodeResult(String param) {
		try {
			JSONArray jArr;
			jArr = new JSONArray(param);
			JSONObject jO = jArr.getJSONObject(0);
			boolean isSucceed = jO.getBoolean("Result");
			if (isSucceed) {
				// The server's ErrorMsg text is joined with the local success text. The countdown
				// starts only when the server reports success, not when the button is tapped.
				Toast.makeText(this,
						jO.getString("ErrorMsg") + getString(R.string.MSG_code_send_succ),
						Toast.LENGTH_LONG).show();
				startCountdown();
			} else {
				Toast.makeText(this, jO.getString("ErrorMsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			DebugLog2.logDebug(TAG, e.toString());
		}
	}

	/**
	 * 处理提交结果
	 */
	private void handleSubmitResult(String param) {
		try {
			JSONArray jArr;
			jArr = new JSONArray(param);
			JSONObject jO = jArr.getJSONObject(0);
			boolean isSucceed = jO.getBoolean("Result");
			if (isSucceed) {
				// On success, a dialog that cannot be cancelled shows the server message, and its
				// OK button closes the screen.
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getString(R.string.tips));
				alert.setMessage(jO.getString("ErrorMsg"));
				alert.setCancelable(false);
				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserTixianActivity.this.finish();
					}
				});
				alert.show();
			} else {
				Toast.makeText(this, jO.getString("ErrorMsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			DebugLog2.logDebug(TAG, e.toString());
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 头部控件
		View v = findViewById(R.id.ind_head);
		TextView tvHead = (TextView) v.findViewById(R.id.tv_head_title);
		tvHead.setText("提现");
		ImageView backImg = (ImageView) v.findViewById(R.id.img_head_back);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserTixianActivity.this.finish();
			}
		});
		backImg.setVisibility(View.VISIBLE);
		// 获取前页传参
		intent = getIntent();
		// Both extras are null if the caller did not set them. restCard goes to getUserPrize and
		// requestBankWithdrawal, and userPhone goes to getMobileCode.
		restCard = intent.getStringExtra("restCard");
		userPhone = intent.getStringExtra("userPhone");
		// 获取控件
		tvMoney = (TextView) findViewById(R.id.tv_tixian_money);
		tvUsableMoney = (TextView) findViewById(R.id.tv_tixian_usemoney);
		tvBankName = (TextView) findViewById(R.id.tv_tixian_yinghang);
		ivBankIcon = (ImageView) findViewById(R.id.img_tixian_yinghang);
		etBranch = (EditText) findViewById(R.id.et_tixian_fenhang);
		etHolderName = (EditText) findViewById(R.id.et_tixian_xingming);
		etAccountNumber = (EditText) findViewById(R.id.et_tixian_zhanghao);
		etAmount = (EditText) findViewById(R.id.et_tixian_jiner);
		etRemark = (EditText) findViewById(R.id.et_tixian_beizhu);
		etVerifyCode = (EditText) findViewById(R.id.et_tixian_yanzheng);
		btnGetCode = (Button) findViewById(R.id.btn_tixian_huoqu);
		btnSubmit = (Button) findViewById(R.id.btn_tixian_tijiao);
		// Must come before the thread starts, because showLoading creates httpApi, which
		// loadInfoTask uses.
		showLoading();// 显示加载框
		new Thread(loadInfoTask).start();// 启动线程获取提现信息
		loadCount++;
		// 注册
		btnGetCode.setOnClickListener(UserTixianActivity.this);
		btnSubmit.setOnClickListener(UserTixianActivity.this);
	}

	/**
	 * 显示加载框
	 */
	private void showLoading() {
		// Cleared so that a cancel from an earlier dialog does not suppress the result of this
		// request.
		cancelled = false;
		if (httpApi == null)
			httpApi = UserMemberNet.getInstance();
		// A new dialog is built on each call, and dismissLoading drops the reference afterwards.
		loadingDialog = new ScaledDialog(UserTixianActivity.this,
				R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
		// 加载提示文字
		TextView tipsText = (TextView) loadingDialog.findViewById(R.id.load_info_text);
		tipsText.setText(StringUtil.getLoadingTips(UserTixianActivity.this));
		// 关闭按钮
		ImageView closeIcon = (ImageView) loadingDialog
				.findViewById(R.id.close_dialog_icon);
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
				cancelled = true;
				if (showErrorOnFail)
					UserTixianActivity.this.finish();
			}
		});
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				cancelled = true;
				if (showErrorOnFail)
					UserTixianActivity.this.finish();
			}
		});
		loadingDialog.show();
	}

	/**
	 * 关闭加载框
	 */
	private void dismissLoading() {
		try {
			// The null check lets handler call this for any message, even after an earlier message
			// already closed the dialog.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			DebugLog2.logDebug(TAG, e.toString());
		}
	}

	/**
	 * 提交提现申请
	 */
	private Runnable submitTask = new Runnable() {
		@Override
		public void run() {
			try {
				if (NetworkUtil.isNetworkDisconnected(UserTixianActivity.this)) {
					handler.sendEmptyMessage(6);
				} else {
					// The form values are read at the moment the worker thread runs, not when the
					// submit button was tapped.
					String bankname = tvBankName.getText().toString();
					String fenhang = etBranch.getText().toString();
					String zhanghao = etAccountNumber.getText().toString();
					String xingming = etHolderName.getText().toString();
					String jiner = etAmount.getText().toString();
					String beizhu = etRemark.getText().toString();
					submitResponse = httpApi.requestBankWithdrawal(restCard, bankname,
							fenhang, zhanghao, xingming, jiner, beizhu, etVerifyCode.getText().toString());
					handler.sendEmptyMessage(9);
				}
			} catch (Exception e) {
				DebugLog2.logDebug(TAG, e.toString());
			}
		}
	};

	/**
	 * 设置银行选择列表
	 */
	public void setupBankPicker(JSONArray param) {
		try {
			List<String> bankname = new ArrayList<String>();
			// Collects each entry's BankName in list order; an empty list gives an empty chooser.
			for (int i = 0; i < param.length(); i++) {
				bankname.add(param.getJSONObject(i).getString("BankName"));
			}
			final CharSequence[] items = bankname.toArray(new CharSequence[bankname
					.size()]);
			// The text and the icon open the same chooser, and the chosen name becomes the
			// bankname that submitTask sends.
			tvBankName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(UserTixianActivity.this).setItems(items,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									tvBankName.setText("" + items[item]);
								}
							}).show();
				}
			});
			ivBankIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(UserTixianActivity.this).setItems(items,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									tvBankName.setText("" + items[item]);
								}
							}).show();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 重置控件状态和数值
	 */
	public void resetCountdown() {
		// 设置按钮可用
		btnGetCode.setEnabled(true);
		btnGetCode.setText(getString(R.string.user_tixian_huoqu));
		// 重置数值
		countdownSeconds = 60;
	}

	/**
	 * 开始倒数计时
	 */
	public void startCountdown() {
		// Cancelling the previous timer first prevents two timers from ticking at once, which
		// would halve the countdown. The first time, this cancels the unscheduled Timer created
		// with the field.
		if (countdownTimer != null)
			stopCountdown();
		countdownTimer = new Timer();
		// With a zero delay, the first tick shows 60 at once, and later ticks follow every 1000
		// ms.
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				countdownHandler.sendEmptyMessage(291);
			}
		}, 0L, 1000L);
	}

	/**
	 * 停止倒数计时
	 */
	public void stopCountdown() {
		// Cancelling does not remove ticks already queued on countdownHandler; onDestroy removes
		// those separately.
		countdownTimer.cancel();
	}

	/**
	 * 倒数计时Handler
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Ticks show 60, 59, ..., 0. After showing 0 the value becomes -1, which stops the
			// timer and re-enables the button at 60, so about 61 ticks run in total.
			case 291:
				// 显示倒数秒数
				btnGetCode.setText(getString(R.string.user_tixian_huoqu) + "("
						+ countdownSeconds + ")");
				// 设置按钮不可用
				btnGetCode.setEnabled(false);
				// 减一
				countdownSeconds--;
				if (countdownSeconds < 0) {
					countdownSeconds = 0;
					stopCountdown();
					resetCountdown();// 重置控件状态和数值
				}
				break;
			}
		}
	};

	/**
	 * 提交
	 */
	private void submitWithdraw() {
		try {
			int jiner = 0;
			// The amount is parsed as an int, so "150.5" throws NumberFormatException and ends in
			// the generic toast below. An empty yxAmount, meaning the info was never loaded, also
			// throws at Float.parseFloat and ends there.
			String str6 = etAmount.getText().toString().trim();
			if (!str6.equals(""))
				jiner = Integer.parseInt(str6);
			String msg = "";
			// Checks run in order and the first failing one picks the message. A usable balance
			// under 100 blocks the request whatever the fields hold.
			if (Float.parseFloat(yxAmount) < 100) {
				msg = getString(R.string.user_tixian_err_one);
			} else if (tvBankName.getText().toString().equals("")) {
				msg = getString(R.string.user_tixian_err_two);
			} else if (etBranch.getText().toString().equals("")) {
				msg = getString(R.string.user_tixian_err_three);
			} else if (etHolderName.getText().toString().equals("")) {
				msg = getString(R.string.user_tixian_err_four);
			} else if (etAccountNumber.getText().toString().equals("")) {
				msg = getString(R.string.user_tixian_err_five);
			} else if (etAmount.getText().toString().equals("")) {
				msg = getString(R.string.user_tixian_err_six);
			} else if (jiner < 100) {
				msg = "请输入大于100元金额";
			} else if (etVerifyCode.getText().toString().equals("")) {
				msg = getString(R.string.user_tixian_err_seven);
			} else {
				// Returning here skips the error toast that follows the chain.
				showLoading();// 显示加载框
				new Thread(submitTask).start();// 启动线程
				return;
			}
			DialogUtil.showToast(msg);// 提示错误
		} catch (Exception e) {
			DebugLog2.logDebug(TAG, e.toString());
			DialogUtil.showToast("数据有误，请检查金额后重试");
		}
	}

	/** 事件响应 */
	@Override
	public void onClick(View v) {
		// The code request goes out directly, and the countdown waits for the server's answer in
		// handleSendCodeResult.
		switch (v.getId()) {
		case R.id.btn_tixian_huoqu:
			showLoading();// 显示加载框
			new Thread(sendCodeTask).start();// 启动线程
			break;
		case R.id.btn_tixian_tijiao:
			submitWithdraw();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 主体
		setContentView(R.layout.user_tixian);
		DebugLog2.logDebug(TAG, "onCreate");
		AppManager.getInstance().addActivity(this);
		initView();
	}

	@Override
	public void onDestroy() {
		// Stops the shared static timer so it no longer posts ticks to this instance's
		// countdownHandler.
		stopCountdown();
		countdownHandler.removeMessages(291);
		// Resets the static count so the next instance of this screen starts from 60.
		countdownSeconds = 60;
		super.onDestroy();
	}
}
