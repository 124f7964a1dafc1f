/*
 * Shows the account settings screen, where a logged-in user can open the profile editor, open the
 * user-service and privacy pages, and log out. onCreate sets the layout and then calls initView
 * once, which wires every click handler. Before wiring them, initView copies share data, an openId
 * and a third-party account from the launching intent into fields that the edit and logout
 * handlers read later. Logging out clears the login state in App, AppPrefs and the stored
 * accounts, then returns RESULT_OK to the caller.
 */
package com.solravik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.App;
import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.config.ServiceUrls;
import com.solravik.activity.device.AppExitHelper;
import com.solravik.prefs.ThirdPartyAccount;
import com.solravik.prefs.UserAccount;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.DebugLog;

public class UserSetActivity extends BaseActivity {
	private Intent intent;
	private Bundle extras;
	/**
	 * These three default to "" so the edit handler and the logout check still have a value when
	 * the launching intent lacks the key.
	 */
	private String shareData = "";
	private String openId = "";
	private String thirdLoginAccount = "";

	private void initView() {
		// 返回主页
		View view = this.findViewById(R.id.ind_head);
		TextView text_title = (TextView) view.findViewById(R.id.tv_head_title);
		text_title.setText("设置");
		ImageView imgDigwash = (ImageView) view.findViewById(R.id.img_head_back);
		imgDigwash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserSetActivity.this.finish();
			}
		});
		imgDigwash.setVisibility(View.VISIBLE);

		// finish() only schedules closing, so the rest of initView still runs and wires the views
		// before the screen goes away.
		if (!AppPrefs.hasLogined(UserSetActivity.this)) {
			Toast.makeText(UserSetActivity.this, this.getString(R.string.mine_hasnot_login), Toast.LENGTH_SHORT).show();
			finish();
		}
		intent = this.getIntent();
		if (intent != null) {
			Bundle kwargs = intent.getExtras();
			// Each key is read only when present, so a missing extra keeps the "" default instead
			// of becoming null.
			if (kwargs.containsKey("data")) {
				shareData = kwargs.getString("data");
			}
			if (kwargs.containsKey("tc_wb_openId")) {
				openId = kwargs.getString("tc_wb_openId");
			}
			if (kwargs.containsKey("third_login_account")) {
				thirdLoginAccount = kwargs.getString("third_login_account");
			}
		}
		// 修改
		((LinearLayout) this.findViewById(R.id.line_set_xiugai)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(UserSetActivity.this, UpdateUserInfoActivity.class);
				extras = new Bundle();
				// Forwards the same "data" value under the same key it arrived with.
				extras.putString("data", shareData);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
		((LinearLayout) this.findViewById(R.id.line_set_agm)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppExitHelper.openUrl(UserSetActivity.this, ServiceUrls.userServiceUrl);
			}
		});
		// 隐私协议
		((LinearLayout) this.findViewById(R.id.line_set_privacy)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppExitHelper.openUrl(UserSetActivity.this, ServiceUrls.privacyPolicyUrl);
			}
		});

		// 退出登录
		((Button) this.findViewById(R.id.btn_set_out)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UserSetActivity.this);
				builder.setTitle(UserSetActivity.this.getString(R.string.tips));
				builder.setMessage(UserSetActivity.this.getString(R.string.sure_to_logout));
				// The ok label sits on the negative button and cancel on the positive one, so the
				// logout work runs from the negative slot.
				builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The in-memory flags are cleared first, so the UserAccount saved below is
						// built with memberLoggedIn already false; App.appConfig is then reloaded
						// so later screens read the emptied account.
						App.memberLoggedIn = false;
						App.restCard = "";
						AppPrefs.setHasLogined(UserSetActivity.this, false);
						AppPrefs.saveUserToken(UserSetActivity.this, "");
						UserAccount.saveAccount(new UserAccount("", "", App.memberLoggedIn, ""));
						App.appConfig = UserAccount.loadAccount();
						// True when at least one of openId and thirdLoginAccount is non-empty; for
						// example openId "" and account "abc" saves a record carrying "abc" with
						// the logged-out flag.
						if (!(openId.equals("") && thirdLoginAccount.equals(""))) {
							ThirdPartyAccount dataStore = new ThirdPartyAccount("", openId, thirdLoginAccount,
									App.memberLoggedIn);
							ThirdPartyAccount.saveThirdParty(dataStore);
							App.dataStore = dataStore;
						}
						// 返回
						Intent iReturn = new Intent();
						setResult(Activity.RESULT_OK, iReturn);
						finish();
					}
				}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content, or Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_set);
		// Registers this screen with the AppManager singleton.
		AppManager.getInstance().addActivity(this);
		DebugLog.logDebug("UserSetActivity->", "onCreate");
		initView();
	}
}
