/*
 * Shows the user's check-in page: a date header, total days, current and next city, a seven-day
 * row of steps and a city picture, and lets the user check in. Every server call goes through
 * LoadTask. It shows the shared loading dialog and calls requestServer on a background thread.
 * Back on the main thread, it records which action answered in currentRequest and passes the text
 * to handleResponse. handleResponse strips the web-service wrapper and routes the JSON to
 * showSignInInfo or handleSignInResult. A successful check-in opens one of two full-screen popups
 * over a mask layer, and closing either popup hides the mask and reloads the info.
 */
package com.solravik.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.device.AppExitHelper;
import com.solravik.net.HttpManager;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.DebugLog2;
import com.solravik.util.StatusBarHelper;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class UserDakaActivity extends BaseActivity {

	private ImageView mapImageView;

	/**
	 * Rebuilt by showSuccessPopup for each type 1 check-in result; the caller's showAtLocation and
	 * the popup's own button both read this field, so it must be assigned first.
	 */
	public PopupWindow successPopup;

	/**
	 * Rebuilt by showCityPopup for each type 2 check-in result; like successPopup it must be
	 * assigned before handleSignInResult shows it.
	 */
	public PopupWindow cityPopup;

	private String logTag = UserDakaActivity.class.getSimpleName();

	/**
	 * Set in LoadTask.onPostExecute just before handleResponse, so each response is parsed by the
	 * action of the task that fetched it; an empty value matches neither action and the response
	 * is ignored.
	 */
	private String currentRequest = "";

	/**
	 * Appended to HttpManager.baseUrl to form the request URL, and compared with currentRequest to
	 * choose the response handler.
	 */
	private String signInAction = "UserSingIn";

	private String infoAction = "GetUserSignInInfo";

	/**
	 * Card value from the launching Intent's extras; it stays empty when the extra is absent, is
	 * sent with every request and is passed on to the city list screen.
	 */
	private String restCard = "";

	private ScaledDialog loadingDialog;// loading提示框

	private LinearLayout daysLayout;

	/**
	 * URL of the city picture on screen; seeded from AppPrefs in initViews so a picture shows
	 * before the first response, and compared with each new NowSignInCityPic to skip reloading an
	 * unchanged image.
	 */
	private String cityPic = "";

	// 三行变量
	private TextView totalDaysText, currentCityText, nextCityText;

	private ImageView cityImageView;

	/**
	 * Builds but does not show the city-lit popup: title from the response message, the city name
	 * and the count from SingInCityCount. The picture is cityPic, the one already on the page, not
	 * a field of the check-in response. The caller shows it and raises the mask.
	 */
	private void showCityPopup(String pmsg, int jizuo, String shi) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View cdView = inflater.inflate(R.layout.user_daka_pop_city, null);
		TextView titleText = (TextView) cdView
				.findViewById(R.id.tv_daka_pop_city_title);
		TextView shiText = (TextView) cdView
				.findViewById(R.id.tv_daka_pop_benzhan);
		TextView jiText = (TextView) cdView
				.findViewById(R.id.tv_daka_pop_jizuo);
		ImageView shiImageView = (ImageView) cdView
				.findViewById(R.id.img_daka_pop_city);
		Button sureButton = (Button) cdView
				.findViewById(R.id.btn_daka_pop_sure);

		if (!cityPic.equals(""))
			loadImage(cityPic, shiImageView);

		titleText.setText(pmsg);
		shiText.setText(shi);
		jiText.setText(jizuo + "");
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cityPopup.dismiss();
				// Dismissing fires the dismiss listener, which lowers the mask; the info reload
				// then refreshes the counters changed by the check-in.
				new LoadTask().execute(infoAction);
			}

		});
		cityPopup = new PopupWindow(cdView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		cityPopup.setOutsideTouchable(true);
		// The background drawable together with outside-touchable lets a touch outside the content
		// close the popup, which also runs the dismiss listener.
		cityPopup.setBackgroundDrawable(new BitmapDrawable());
		cityPopup.setFocusable(true);
		cityPopup.update();
		cityPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				setMaskVisibility(View.GONE);
			}
		});
	}

	/**
	 * @Title: showSignInInfo
	 * @Description: 显示打卡信息页面
	 */
	private void showSignInInfo(JSONObject json) {
		// A missing key makes the org.json getter throw; the catch only logs, so values set before
		// the failing key stay updated and the rest keep their old content.
		try {
			int totalDay = json.getInt("TotalSignInDays"), lightDay = json
					.getInt("PeriodSignInDays");

			// 刷新三行内容
			totalDaysText.setText(totalDay + "");
			currentCityText.setText(json.getString("NowSignInCityName"));
			nextCityText.setText("下一站：" + json.getString("NextSignInCityName"));

			String pic = json.getString("NowSignInCityPic");

			// Example: cityPic holds a URL a and the response sends a, so nothing reloads; if it
			// sends b, b is loaded, saved for the next launch and kept in cityPic. An empty value
			// never replaces the current picture.
			if (!pic.equals("") && !pic.equals(cityPic)) {
				loadImage(pic, cityImageView);
				AppPrefs.saveDakaPicUrl(this, pic);
				cityPic = pic;
			}

			// 每次刷新清空一次
			daysLayout.removeAllViews();

			// Cell i stands for day i+1; days below PeriodSignInDays get the highlighted step and
			// yellow connector, the rest gray. With PeriodSignInDays 3, days 1 to 3 are lit and 4
			// to 7 gray; 0 lights none, 7 or more lights all.
			for (int i = 0; i < 7; i++) {
				View _view = getLayoutInflater().inflate(
						R.layout.user_daka_day, null);
				TextView dayNumText = (TextView) _view
						.findViewById(R.id.tv_daka_day_num);
				ImageView jiaoImageView = (ImageView) _view
						.findViewById(R.id.img_daka_day_jiaoyin);
				LinearLayout lineLayout = (LinearLayout) _view
						.findViewById(R.id.line_daka_day_line);
				dayNumText.setText("第" + (i + 1) + "天");
				// The connector after the seventh day is hidden since no cell follows it.
				if (i == 6)
					lineLayout.setVisibility(View.GONE);
				else
					lineLayout.setVisibility(View.VISIBLE);

				int color = 0;

				if (i < lightDay) {
					jiaoImageView.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_clock_step_highlight));
					color = getResources().getColor(R.color.yellow_xs);
				} else {
					jiaoImageView.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_clock_step));
					color = getResources().getColor(R.color.gray_text_color);
				}

				lineLayout.setBackgroundColor(color);

				// Equal weights share daysLayout's space evenly among the seven cells.
				_view.setLayoutParams(new LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

				daysLayout.addView(_view);
			}

		} catch (Exception e) {
			DebugLog2.logDebug(logTag, e.toString());
		}
	}

	/**
	 * Handles a successful check-in by SignInSuccessType: 2 shows the city popup, 1 shows the
	 * success popup, and any other value only toasts RespMsg and returns before the mask is
	 * raised. The info reload happens later, when the user closes a popup.
	 */
	private void handleSignInResult(JSONObject json) {
		try {
			json.getBoolean("IsUserLevelUp");
			String pmsg = json.getString("RespMsg"), shi = json
					.getString("NowSignInCityName");
			int jizuo = json.getInt("SingInCityCount");
			int type = json.getInt("SignInSuccessType");

			if (type == 2) {
				// 点亮城市
				showCityPopup(pmsg, jizuo, shi);
				// showCityPopup must run first because it assigns the cityPopup shown here,
				// centered over line_daka's window.
				cityPopup.showAtLocation((View) findViewById(R.id.line_daka),
						Gravity.CENTER, 20, 20);
			} else if (type == 1) {
				// 显示胶印成功面板
				showSuccessPopup(pmsg);
				successPopup.showAtLocation((View) findViewById(R.id.line_daka),
						Gravity.CENTER, 20, 20);
			} else {
				Toast.makeText(this, json.getString("RespMsg"), Toast.LENGTH_LONG)
						.show();
				return;
			}

			// 显示遮罩层
			setMaskVisibility(View.VISIBLE);

		} catch (Exception e) {
			DebugLog2.logDebug(logTag, e.toString());
		}
	}

	/**
	 * @Title: setMaskVisibility
	 * @Description: 设置遮罩层
	 * @param showStatus
	 */
	private void setMaskVisibility(int showStatus) {
		LinearLayout line_trans = (LinearLayout) findViewById(R.id.line_bg_trans);
		line_trans.setVisibility(showStatus);
	}

	/**
	 * Same construction as showCityPopup but with only the message text; built here and shown by
	 * the caller.
	 */
	private void showSuccessPopup(String get) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View pvView = inflater.inflate(R.layout.user_daka_pop_success, null);

		TextView getText = (TextView) pvView
				.findViewById(R.id.tv_daka_pop_get);
		Button yesButton = (Button) pvView
				.findViewById(R.id.btn_daka_pop_yes);

		getText.setText(get);

		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				successPopup.dismiss();
				new LoadTask().execute(infoAction);
			}

		});

		successPopup = new PopupWindow(pvView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		successPopup.setOutsideTouchable(true);
		successPopup.setBackgroundDrawable(new BitmapDrawable());
		successPopup.setFocusable(true);
		successPopup.update();
		successPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				setMaskVisibility(View.GONE);
			}
		});
	}

	/**
	 * @Title: initViews
	 * @Description: 页面数据初始化
	 */
	private void initViews() {
		ImageView hBackImage = (ImageView) findViewById(R.id.img_back);
		hBackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// restCard keeps its empty default when there is no extras bundle or no restCard key.
		Intent comIntent = getIntent();
		if (comIntent != null) {
			Bundle bundle = comIntent.getExtras();
			if (null != bundle) {
				if (bundle.containsKey("restCard"))
					restCard = bundle.getString("restCard");
			}
		}

		Button dakaButton = (Button) findViewById(R.id.btn_daka);
		dakaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打卡
				new LoadTask().execute(signInAction);
			}
		});

		// Opens the city list and passes restCard on, so that screen signs its request with the
		// same card.
		ImageView _mapImageView = (ImageView) findViewById(R.id.img_daka_map);
		_mapImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent d_intent = new Intent(UserDakaActivity.this,
						UserDakaCityActivity.class);
				d_intent.putExtra("restCard", restCard);
				startActivity(d_intent);
			}
		});

		totalDaysText = (TextView) findViewById(R.id.tv_daka_tianshu);
		currentCityText = (TextView) findViewById(R.id.tv_daka_benzhan);
		nextCityText = (TextView) findViewById(R.id.tv_daka_xiazhan);
		daysLayout = (LinearLayout) findViewById(R.id.line_daka_days);

		mapImageView = (ImageView) findViewById(R.id.img_daka_map);

		cityImageView = (ImageView) findViewById(R.id.img_city);

		cityPic = AppPrefs.getDakaPicUrl(this);

		if (!cityPic.equals("")) {
			loadImage(cityPic, cityImageView);
		}

		TextView dtext = (TextView) findViewById(R.id.tv_daka_day), mtext = (TextView) findViewById(R.id.tv_daka_month), ytext = (TextView) findViewById(R.id.tv_daka_year);

		Date date = new Date();
		// Formats use the default locale, so the month abbreviation follows the device language.
		SimpleDateFormat sfd = new SimpleDateFormat("dd"), sfm = new SimpleDateFormat(
				"MMM"), sfy = new SimpleDateFormat("yyyy");

		dtext.setText(sfd.format(date));
		mtext.setText(sfm.format(date));
		ytext.setText(sfy.format(date));

		// 异步更新数据
		new LoadTask().execute(infoAction);
	}

	/**
	 * A new instance is created for each request, since an AsyncTask can be executed only once.
	 */
	public class LoadTask extends AsyncTask<String, String, String> {

		/**
		 * Stored in doInBackground so onPostExecute can tag the response with the action that
		 * produced it.
		 */
		private String action = "";

		@Override
		protected String doInBackground(String... arg0) {
			action = arg0[0];
			return requestServer(arg0[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != loadingDialog) {
				loadingDialog.dismiss();
			}
			// null or the hosterror marker from requestServer means the request failed;
			// currentRequest is left unchanged and nothing is parsed.
			if (result == null || result.equals("hosterror")) {
				Toast.makeText(UserDakaActivity.this,
						getString(R.string.result_error), Toast.LENGTH_LONG)
						.show();
				return;
			}
			currentRequest = action;
			handleResponse(result);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showLoading();

			super.onPreExecute();
		}

	}

	/**
	 * Runs on the main thread. The body is URL-decoded as UTF-8, then the XML declaration and the
	 * string element of either namespace are removed, leaving bare JSON. RespCode 0 means success
	 * and any other code shows RespMsg. Decode or parse failures are logged and shown as the
	 * generic error toast.
	 */
	public void handleResponse(String result) {
		try {

			// 去掉 WebService 返回的 XML 外壳，只留 JSON
			String tempres = URLDecoder.decode(result, "UTF-8")
					.replace("<string xmlns=\"http://tempuri.org/\">", "")
					.replace("<string xmlns=\"http://jf.solravik.com/\">", "")
					.replace("</string>", "")
					.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");

			if (currentRequest.equals(infoAction)) {
				// 信息请求
				JSONObject json = new JSONObject(tempres);
				if (json.getString("RespCode").equals("0")) {
					// 更新页面
					showSignInInfo(json);
				} else {
					// 显示错误
					Toast.makeText(this, json.getString("RespMsg"),
							Toast.LENGTH_LONG).show();
				}
			} else if (currentRequest.equals(signInAction)) {
				// 打卡
				JSONObject json = new JSONObject(tempres);

				if (json.getString("RespCode").equals("0"))
					handleSignInResult(json);
				else {
					// 显示错误
					Toast.makeText(this, json.getString("RespMsg"),
							Toast.LENGTH_LONG).show();
				}
			}

		} catch (Exception e) {
			DebugLog2.logDebug(logTag + "_afterData", e.toString());
			Toast.makeText(this, getString(R.string.result_error),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs on the background thread from doInBackground. Starts from HttpManager.init's parameter
	 * map and adds restcard and sign, the AppPrefs.md5 result of restCard followed by a fixed
	 * suffix. Any exception from the post becomes the hosterror marker that onPostExecute checks,
	 * and the URL and result logs are then skipped.
	 */
	public String requestServer(String action) {
		Map<String, String> postParam = HttpManager.init(this);

		String tmp = AppPrefs.md5(restCard + "YOUR_SIGN_SALT");

		postParam.put("restcard", restCard);
		postParam.put("sign", tmp);

		String result;
		try {
			result = HttpManager.post(HttpManager.baseUrl + action, postParam);
			DebugLog2.logDebug(
					logTag + "_url",
					HttpManager.appendQuery(HttpManager.baseUrl + action,
							postParam));
			DebugLog2.logDebug(logTag + "_result", result);
		} catch (Exception e) {
			result = "hosterror";
			DebugLog2.logDebug(logTag + "_http", e.toString());
		}
		return result;
	}

	/**
	 * Creates the dialog once and reuses it for every request; LoadTask.onPostExecute dismisses
	 * it.
	 */
	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new ScaledDialog(this,
					R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
		}
		loadingDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_daka);
		DebugLog2.logDebug(logTag, "onCreate");
		AppManager.getInstance().addActivity(this);
		StatusBarHelper.create(this).apply();
		// Runs last because it looks up views inflated by setContentView and starts the first
		// request.
		initViews();
	}

}
