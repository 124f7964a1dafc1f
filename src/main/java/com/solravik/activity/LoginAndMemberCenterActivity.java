/*
 * Screen that shows either a login form or the member center, chosen from AppPrefs.hasLogined on
 * every onResume. Login runs on a plain thread: loginRunnable stores the reply in the response
 * field and posts a message to handler, which parses it on the main thread, persists it through
 * saveLogin and switches to the center view. The center view reads the stored user JSON for card
 * and mobile, shows the cached balances, then starts AccountTask to refetch them. onClick sends
 * each entry to its screen, passing along card, balances or mobile.
 */
package com.solravik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.model.ApiConfig;
import com.solravik.activity.model.LocationResult;
import com.solravik.net.UserMemberNet;
import com.solravik.prefs.ThirdPartyAccount;
import com.solravik.prefs.UserAccount;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.DialogUtil;
import com.solravik.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * “我的”：没登录时是登录页（另有注册、找回密码、非会员查订单），登录后是会员中心：
 * 卡号、手机、资金/分红/红包余额（每次回到本页都向服务器重取），以及各会员页面的入口。
 */
public class LoginAndMemberCenterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * This path is appended to ApiConfig.baseUrl.
	 */
	private static final String ACCOUNT_PATH = "users.asmx/GetUserAccount";

	private View loginLayout, centerLayout;
	private EditText accountInput, pwdInput;
	private TextView cardText, mobileText, fundsText, bonusText, redPacketText;

	/**
	 * login() sets account and pwd before it starts the worker thread. The worker stores response
	 * before it sends message 3, and the handler reads response only after that message arrives.
	 */
	private String account = "";
	private String pwd = "";
	private String response = null;

	private String userData = "";
	private String restCard = "";
	private String mobile = "";
	/**
	 * The balances show "0" until an AccountTask succeeds, and afterwards keep the last values
	 * fetched.
	 */
	private String funds = "0";
	private String bonus = "0";
	private String redPacket = "0";

	/**
	 * 2：没有网络；3：登录回复到了
	 */
	private Handler handler = new Handler() {
		// The loading indicator that login() showed is hidden for either outcome.
		public void handleMessage(Message msg) {
			hideLoading2();
			if (msg.what == 2) {
				DialogUtil.showDialog(LoginAndMemberCenterActivity.this, getString(R.string.tips),
						getString(R.string.network_error), R.drawable.infoicon);
			} else if (msg.what == 3) {
				onLoginReply();
			}
		}
	};

	private Runnable loginRunnable = new Runnable() {
		public void run() {
			// The connectivity check also runs on the worker thread, before the request is made.
			if (NetworkUtil.isNetworkDisconnected(LoginAndMemberCenterActivity.this)) {
				handler.sendEmptyMessage(2);
			} else {
				response = UserMemberNet.getInstance().login(account, pwd);
				handler.sendEmptyMessage(3);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_center);
		// Registering with AppManager lets AppExitHelper.exitApp close this screen through
		// finishAllActivities.
		AppManager.getInstance().addActivity(this);

		View back = findViewById(R.id.img_member_back);
		// 作为首页的“我的”标签时没有返回
		back.setVisibility(getParent() == null ? View.VISIBLE : View.GONE);
		back.setOnClickListener(this);

		loginLayout = findViewById(R.id.line_member_login);
		centerLayout = findViewById(R.id.line_member_center);
		accountInput = (EditText) findViewById(R.id.et_member_account);
		pwdInput = (EditText) findViewById(R.id.et_member_pwd);
		cardText = (TextView) findViewById(R.id.tv_member_card);
		mobileText = (TextView) findViewById(R.id.tv_member_mobile);
		fundsText = (TextView) findViewById(R.id.tv_member_funds);
		bonusText = (TextView) findViewById(R.id.tv_member_bonus);
		redPacketText = (TextView) findViewById(R.id.tv_member_red_packet);

		// All of these views share this activity as their listener, and onClick tells them apart
		// by view id.
		int[] clickIds = { R.id.btn_member_login, R.id.tv_member_register, R.id.tv_member_get_pwd,
				R.id.tv_member_order_query, R.id.tv_member_funds, R.id.tv_member_bonus, R.id.tv_member_red_packet,
				R.id.tv_member_money, R.id.tv_member_yhq, R.id.tv_member_coupon, R.id.tv_member_collection,
				R.id.tv_member_task, R.id.tv_member_more, R.id.tv_member_set };
		for (int id : clickIds) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The login flag is checked on every resume, so the screen follows the stored state
		// whenever it comes back to the front.
		if (AppPrefs.hasLogined(this)) {
			showMemberCenter();
		} else {
			centerLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			// 和订房前登录一样，预先填上次登录（或刚注册）的手机
			accountInput.setText(App.memberMobile);
		}
	}

	private void login() {
		// Input is trimmed, so whitespace alone counts as empty and shows a toast without sending
		// a request.
		account = accountInput.getText().toString().trim();
		pwd = pwdInput.getText().toString().trim();
		if (account.equals("")) {
			DialogUtil.showToast(getString(R.string.phone_number_is_invalid));
		} else if (pwd.equals("")) {
			DialogUtil.showToast(getString(R.string.pwd_is_null));
		} else {
			// The loading indicator appears before the thread starts. The handler hides it for
			// both message types.
			showLoading2();
			new Thread(loginRunnable).start();
		}
	}

	/**
	 * 回复是 JSON 数组，只看第一个对象：Result 为 true 即登录成功，记下账号和会员资料；
	 * 否则（含空回复、解析出错）提示登录失败。
	 */
	private void onLoginReply() {
		try {
			JSONObject data = new JSONArray(response).getJSONObject(0);
			// Only a true Result returns early. A false Result, a missing key or a parse failure
			// all fall through to the failure dialog.
			if (data.getBoolean("Result")) {
				saveLogin(this, data);
				// The password field is cleared once login succeeds.
				pwdInput.setText("");
				showMemberCenter();
				return;
			}
		} catch (Exception e) {
			logInfo("login", e.toString());
		}
		DialogUtil.showDialog(this, getString(R.string.tips), getString(R.string.login_fail), R.drawable.infoicon);
	}

	/**
	 * 和订房前登录一样存 UserAccount，另外写下其他页面读的登录状态、会员资料和 token。
	 */
	static void saveLogin(Context context, JSONObject data) throws JSONException {
		// Restcard, Mobile and Pwd are read with getString, so a missing key throws JSONException
		// to the caller. The App fields are filled before the UserAccount is built from them.
		App.memberLoggedIn = true;
		App.restCard = data.getString("Restcard");
		App.memberMobile = data.getString("Mobile");
		App.memberPassword = data.getString("Pwd");
		UserAccount userAccount = new UserAccount(App.memberPassword, App.memberMobile, App.memberLoggedIn,
				App.restCard);
		UserAccount.saveAccount(userAccount);
		App.appConfig = userAccount;
		AppPrefs.setHasLogined(context, true);
		AppPrefs.saveUserData(context, data.toString());
		// optString yields an empty string when UserToken is absent, so this key is optional,
		// unlike the ones above.
		AppPrefs.saveUserToken(context, data.optString("UserToken"));
	}

	private void showMemberCenter() {
		loginLayout.setVisibility(View.GONE);
		centerLayout.setVisibility(View.VISIBLE);
		// This is the JSON that saveLogin stored. If it fails to parse, restCard and mobile keep
		// their previous values, which start as "".
		userData = AppPrefs.getUserData(this);
		try {
			JSONObject json = new JSONObject(userData);
			restCard = json.getString("Restcard");
			mobile = json.getString("Mobile");
		} catch (Exception e) {
			logInfo("userData", e.toString());
		}
		cardText.setText(getString(R.string.member_card, restCard));
		mobileText.setText(getString(R.string.member_mobile, mobile));
		// Cached balances are shown at once and replaced when AccountTask finishes.
		showBalances();
		// A new task is created on every call, because an AsyncTask instance can run only once.
		new AccountTask().execute(restCard);
	}

	private void showBalances() {
		fundsText.setText(getString(R.string.member_funds, funds));
		bonusText.setText(getString(R.string.member_bonus, bonus));
		redPacketText.setText(getString(R.string.member_red_packet, redPacket));
	}

	/**
	 * 取会员账户：第一个对象里的 Funds、Bonus、RedPacket 为三项余额（整数）。
	 */
	private class AccountTask extends AsyncTask<String, Void, LocationResult> {

		@Override
		protected LocationResult doInBackground(String... params) {
			// The sign is the MD5 of card + timestamp + a fixed suffix. The timestamp is the
			// current time in milliseconds as decimal text, and it is also sent on its own.
			String timeStamp = System.currentTimeMillis() + "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("restcard", params[0]);
			map.put("timeStamp", timeStamp);
			map.put("sign", AppPrefs.md5(params[0] + timeStamp + "YOUR_SIGN_SALT"));
			return requestData(ApiConfig.baseUrl + ACCOUNT_PATH, map);
		}

		@Override
		protected void onPostExecute(LocationResult result) {
			// An empty reply leaves the balances unchanged. If one key is missing, for example
			// Bonus, funds is already updated, but showBalances is skipped until the next refresh.
			String reply = parseResult(result);
			try {
				if (!reply.equals("")) {
					JSONObject json = new JSONArray(reply).getJSONObject(0);
					funds = json.getString("Funds");
					bonus = json.getString("Bonus");
					redPacket = json.getString("RedPacket");
					showBalances();
				}
			} catch (Exception e) {
				logInfo("account", e.toString());
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// intent stays null for back and login, so only the navigation branches start an activity.
		Intent intent = null;
		if (id == R.id.img_member_back) {
			finish();
		} else if (id == R.id.btn_member_login) {
			login();
		} else if (id == R.id.tv_member_register) {
			intent = new Intent(this, RegisterActivity.class);
		} else if (id == R.id.tv_member_get_pwd) {
			intent = new Intent(this, GetPwdActivity.class);
		} else if (id == R.id.tv_member_order_query) {
			intent = new Intent(this, NonMemberOrderInquiresActivity.class);
		} else if (id == R.id.tv_member_funds) {
			intent = new Intent(this, UserFundsActivity.class);
			intent.putExtra("restCard", restCard);
			intent.putExtra("funds", funds);
		} else if (id == R.id.tv_member_bonus) {
			intent = new Intent(this, UserBonusActivity.class);
			intent.putExtra("restCard", restCard);
			intent.putExtra("bonus", bonus);
		} else if (id == R.id.tv_member_red_packet) {
			intent = new Intent(this, UserRedPacketActivity.class);
			intent.putExtra("restCard", restCard);
			intent.putExtra("redPacket", redPacket);
		} else if (id == R.id.tv_member_money) {
			intent = new Intent(this, MoneyActivity.class);
			intent.putExtra("funds", funds);
			intent.putExtra("bonus", bonus);
			intent.putExtra("restCard", restCard);
			intent.putExtra("userPhone", mobile);
		} else if (id == R.id.tv_member_yhq) {
			intent = new Intent(this, UserYhqActivity.class);
		} else if (id == R.id.tv_member_coupon) {
			intent = new Intent(this, UserCouponActivity.class);
			intent.putExtra("restCard", restCard);
		} else if (id == R.id.tv_member_collection) {
			intent = new Intent(this, UserCollectionActivity.class);
			intent.putExtra("restCard", restCard);
		} else if (id == R.id.tv_member_task) {
			intent = new Intent(this, UserTaskActivity.class);
		} else if (id == R.id.tv_member_more) {
			intent = new Intent(this, UserThirdDingActivity.class);
		} else if (id == R.id.tv_member_set) {
			intent = new Intent(this, UserSetActivity.class);
			// Passes the raw stored user JSON to the settings screen.
			intent.putExtra("data", userData);
			// 第三方登录过才有这两项；设置页退出时据此清掉第三方登录记录
			ThirdPartyAccount third = ThirdPartyAccount.loadThirdParty();
			if (third != null && third.openId != null) {
				intent.putExtra("tc_wb_openId", third.openId);
			}
			if (third != null && third.account != null) {
				intent.putExtra("third_login_account", third.account);
			}
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
}
