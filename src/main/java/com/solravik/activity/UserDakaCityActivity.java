/*
 * Lists the cities of the user's check-in route and shows a popup for each city that has been lit.
 * initViews reads restCard from the Intent and starts CityLoadTask, whose background requestServer
 * call records the action in currentRequest and posts the signed request. handleResponse strips
 * the web-service wrapper and, for the city-list action, passes the JSON to renderCitys, which
 * adds one tappable item per city. Tapping a lit city builds the city popup and raises the mask
 * layer, and closing the popup lowers it.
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
import com.solravik.net.HttpManager;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.BamAutoLineView;
import com.solravik.util.DebugLog2;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDakaCityActivity extends BaseActivity {

	/**
	 * Rebuilt on every tap of a lit city; the tap handler shows it right after showCityPopup
	 * assigns it.
	 */
	public PopupWindow cityPopup;

	private String logTag = UserDakaCityActivity.class.getSimpleName();

	/**
	 * Written by requestServer on the background thread and read by handleResponse on the main
	 * thread after the task finishes.
	 */
	private String currentRequest = "";

	private String citysAction = "GetUserSignCitysList";

	private String restCard = "";

	private ScaledDialog loadingDialog;// loading提示框

	private TextView cityCountText;

	private BamAutoLineView cityLineView;

	/**
	 * Lit-city total from the last response; every popup shows this same total, not a per-city
	 * number.
	 */
	private int lightCityCount = 0;

	/**
	 * Same layout as the check-in screen's city popup, but the picture comes from the tapped city
	 * and the button only closes the popup, which lowers the mask through the dismiss listener.
	 */
	private void showCityPopup(String pmsg, int jizuo, String shi, String pic) {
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

		if (!pic.equals(""))
			loadImage(pic, shiImageView);

		titleText.setText(pmsg);
		shiText.setText(shi);
		jiText.setText(jizuo + "");
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cityPopup.dismiss();
			}

		});
		cityPopup = new PopupWindow(cdView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		cityPopup.setOutsideTouchable(true);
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
	 * @Title: renderCitys
	 * @Description: 城市列表填充
	 */
	private void renderCitys(JSONObject json) {
		try {
			// A missing key throws and is only logged; items added before the failure stay in
			// cityLineView.
			lightCityCount = json.getInt("LightCityCount");
			cityCountText.setText(lightCityCount + "");
			JSONArray citysArray = json.getJSONArray("SignInCitys");
			for (int i = 0; i < citysArray.length(); i++) {
				View _view = getLayoutInflater().inflate(
						R.layout.user_daka_citys_item, null);
				TextView nameText = (TextView) _view
						.findViewById(R.id.tv_daka_city_item);
				ImageView picImageView = (ImageView) _view
						.findViewById(R.id.img_daka_city_item);

				// Each element must carry cityName, CityIcon, CityPic and IsLight; the icon is
				// shown in the list and CityPic in the popup.
				String name = citysArray.getJSONObject(i).getString("cityName"), picUrl = citysArray
						.getJSONObject(i).getString("CityIcon"), normalPic = citysArray
						.getJSONObject(i).getString("CityPic"), isLight = citysArray
						.getJSONObject(i).getString("IsLight");

				nameText.setText(name);

				if (!picUrl.equals("")) {
					loadImage(picUrl, picImageView);
				}

				// The popup data is kept in four view tags, so the click handler reads title,
				// name, picture and lit state from the tapped view itself.
				picImageView.setTag(R.id.tag_f, "恭喜点亮【" + name + "】");
				picImageView.setTag(R.id.tag_ff, name);
				picImageView.setTag(R.id.tag_fff, normalPic);
				picImageView.setTag(R.id.tag_ffff, isLight);
				picImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String pmsg = v.getTag(R.id.tag_f).toString(), shi = v
								.getTag(R.id.tag_ff).toString(), normalPic = v
								.getTag(R.id.tag_fff).toString(), isLight = v
								.getTag(R.id.tag_ffff).toString();

						// IsLight is compared as text, so only the exact string false blocks the
						// popup; true or any other value, such as False, opens it.
						if (isLight.equals("false")) {
							Toast.makeText(UserDakaCityActivity.this,
									"不可查看，暂未点亮该城市", Toast.LENGTH_LONG).show();
						} else {
							// 弹窗内容，点亮以后按钮
							showCityPopup(pmsg, lightCityCount, shi, normalPic);
							cityPopup.showAtLocation(
									(View) findViewById(R.id.line_daka_citys),
									Gravity.CENTER, 20, 20);
							// 显示遮罩
							setMaskVisibility(View.VISIBLE);
						}
					}

				});
				// Items are appended in response order.
				cityLineView.addView(_view);
			}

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
	 * @Title: initViews
	 * @Description: 页面数据初始化
	 */
	private void initViews() {
		// The title and back button are looked up inside the ind_head view, so their ids must
		// exist in that layout.
		View hView = findViewById(R.id.ind_head);

		TextView hTitle = (TextView) hView.findViewById(R.id.tv_head_title);
		hTitle.setText(getString(R.string.user_daka_chengjiu));
		ImageView hBackImage = (ImageView) hView
				.findViewById(R.id.img_head_back);
		hBackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		hBackImage.setVisibility(View.VISIBLE);

		// restCard keeps its empty default when the extra is absent; the check-in screen supplies
		// it.
		Intent comIntent = getIntent();
		if (comIntent != null) {
			Bundle bundle = comIntent.getExtras();
			if (null != bundle) {
				if (bundle.containsKey("restCard"))
					restCard = bundle.getString("restCard");
			}
		}

		cityCountText = (TextView) findViewById(R.id.tv_daka_city_jizuo);

		cityLineView = (BamAutoLineView) findViewById(R.id.bam_daka_citys);

		// 异步更新数据
		new CityLoadTask().execute(citysAction);
	}

	/**
	 * Keeps no action of its own; routing relies on requestServer having set currentRequest.
	 */
	public class CityLoadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			return requestServer(arg0[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != loadingDialog) {
				loadingDialog.dismiss();
			}
			// null or the hosterror marker means the post failed; only a toast is shown and the
			// list stays empty.
			if (result == null || result.equals("hosterror")) {
				Toast.makeText(UserDakaCityActivity.this,
						getString(R.string.result_error), Toast.LENGTH_LONG)
						.show();
				return;
			}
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
	 * Same wrapper stripping as the check-in screen; only the city-list action is handled.
	 * RespCode 0 renders the list and other codes toast RespMsg, while decode or parse failures
	 * log and show the generic error.
	 */
	public void handleResponse(String result) {
		try {

			// 去掉 WebService 返回的 XML 外壳，只留 JSON
			String tempres = URLDecoder.decode(result, "UTF-8")
					.replace("<string xmlns=\"http://tempuri.org/\">", "")
					.replace("<string xmlns=\"http://jf.solravik.com/\">", "")
					.replace("</string>", "")
					.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");

			if (currentRequest.equals(citysAction)) {
				// 信息请求
				JSONObject json = new JSONObject(tempres);
				if (json.getString("RespCode").equals("0")) {
					// 更新页面
					renderCitys(json);
				} else {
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

	public String requestServer(String action) {
		// Set before the post, so currentRequest holds the action even when the request fails.
		currentRequest = action;

		Map<String, String> postParam = HttpManager.init(this);

		// The sign is AppPrefs.md5 of restCard followed by a fixed suffix; any exception below
		// becomes the hosterror marker.
		String tmp = AppPrefs.md5(restCard
				+ "YOUR_SIGN_SALT");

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
	 * Creates the dialog once and reuses it; CityLoadTask.onPostExecute dismisses it.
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
		setContentView(R.layout.user_daka_citys);
		DebugLog2.logDebug(logTag, "onCreate");
		AppManager.getInstance().addActivity(this);
		initViews();
	}

}
