/*
 * Builds the app's four-tab bottom bar, with each tab hosting its own activity: hotel search, the
 * user's orders, a web page and the member centre. initTabs reads an optional access_token from
 * the launch intent. When the token is present, it is passed to the member-centre tab and that tab
 * opens first. The screen also publishes the application context and the tab-bar layout through
 * static fields, and onDestroy clears the layout field only if it still points at this instance's
 * view.
 */
package com.solravik.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.analytics.agent.StatisticsAgent;
import com.solravik.activity.device.StatusBarUtil;
import com.solravik.util.AnimationHelper;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.DebugLog2;
import com.solravik.util.StatusBarHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SolravikHomeActivity extends TabActivity {
	private TabHost tabHost;
	public TabWidget tabWidget;
	private TextView homeTabLabel, orderTabLabel, mineTabLabel, findTabLabel;
	private AnimationHelper sessionHelper;
	private Intent launchIntent;
	/**
	 * These are static so other screens can reach them without a reference to this activity; both
	 * are set in initTabs.
	 */
	public static Context appContext;
	public static LinearLayout tabBarLayout;
	private String restCard = "", accessToken = "";

	/** 初始化底部TAB标签 */
	private void initTabs() {
		this.launchIntent = this.getIntent();

		if (this.launchIntent != null
				&& this.launchIntent.hasExtra("access_token"))
		{
			accessToken = this.launchIntent.getStringExtra("access_token");
		}

		appContext = this.getApplicationContext();
		tabBarLayout = (LinearLayout) this.findViewById(R.id.line_tabs_home);
		this.tabHost = this.getTabHost();
		tabWidget = this.tabHost.getTabWidget();
		sessionHelper = new AnimationHelper();

		/** 首页 */
		View _homeView = getLayoutInflater().inflate(R.layout.navi_home_item, null);
		// The home tab reuses the launch intent itself, pointed at HotelInquiresActivity, so every
		// launch extra, including access_token, reaches that screen.
		Intent _homeIntent = this.getIntent();
		_homeIntent.setClass(this, HotelInquiresActivity.class);
		if (_homeIntent.getExtras() != null) {
			_homeIntent.putExtras(_homeIntent.getExtras());
		}
		this.homeTabLabel = (TextView) _homeView
				.findViewById(R.id.tv_navi_item);
		this.homeTabLabel.setText("首页");
		Drawable _homeDrawable = this.getResources().getDrawable(
				R.drawable.xml_check_navi_index);
		this.homeTabLabel.setCompoundDrawablesWithIntrinsicBounds(null,
				_homeDrawable, null, null);
		TabHost.TabSpec _homeSpec = tabHost
				.newTabSpec("1")
				.setIndicator(_homeView)
				.setContent(_homeIntent);
		this.tabHost.addTab(_homeSpec);

		/** 订单 */
		View _orderView = getLayoutInflater().inflate(R.layout.navi_home_item, null);
		this.orderTabLabel = (TextView) _orderView
				.findViewById(R.id.tv_navi_item);
		this.orderTabLabel.setText("订单");
		Drawable _orderDrawable = this.getResources().getDrawable(
				R.drawable.xml_check_navi_order);
		this.orderTabLabel.setCompoundDrawablesWithIntrinsicBounds(null,
				_orderDrawable, null, null);
		Boolean _logined = AppPrefs.hasLogined(this);
		Intent _orderIntent = new Intent();

		// If the saved user JSON cannot be parsed or lacks Restcard, the catch skips putExtras.
		// The tab then still opens UserOrdersActivity, but with no extras.
		try {
			_orderIntent = new Intent(this, UserOrdersActivity.class);
			Bundle _orderExtras = new Bundle();
			if (_logined) {
				String _restcard = AppPrefs.getUserData(this);
				JSONObject _obj = new JSONObject(_restcard);
				restCard = _obj.getString("Restcard");
				_orderExtras.putString("restCard", restCard);
			}
			_orderIntent.putExtras(_orderExtras);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		TabHost.TabSpec _orderSpec = tabHost.newTabSpec("2")
				.setIndicator(_orderView).setContent(_orderIntent);
		this.tabHost.addTab(_orderSpec);

		/** 发现 */
		View _findView = getLayoutInflater().inflate(R.layout.navi_home_item, null);
		this.findTabLabel = (TextView) _findView
				.findViewById(R.id.tv_navi_item);
		this.findTabLabel.setText("悦居");
		Drawable _findDrawable = this.getResources().getDrawable(
				R.drawable.xml_check_navi_xs);
		this.findTabLabel.setCompoundDrawablesWithIntrinsicBounds(null,
				_findDrawable, null, null);
		Intent _findIntent = new Intent(this, WebviewNiceActivity.class);
		String _xs = "http://m.portal.example/";
		_findIntent.putExtra("webUrl", _xs);
		TabHost.TabSpec _findSpec = tabHost.newTabSpec("3")
				.setIndicator(_findView).setContent(_findIntent);
		this.tabHost.addTab(_findSpec);

		/** 我的 */
		View _mineView = getLayoutInflater().inflate(R.layout.navi_home_item, null);
		this.mineTabLabel = (TextView) _mineView
				.findViewById(R.id.tv_navi_item);
		this.mineTabLabel.setText("我的");
		Drawable _mineDrawable = this.getResources().getDrawable(
				R.drawable.xml_check_navi_mine);
		this.mineTabLabel.setCompoundDrawablesWithIntrinsicBounds(null,
				_mineDrawable, null, null);
		Intent _mineIntent = new Intent(this, LoginAndMemberCenterActivity.class);
		if (!accessToken.equals("")) {
			_mineIntent.putExtra("access_token", accessToken);
		}
		TabHost.TabSpec _mineSpec = tabHost.newTabSpec("4")
				.setIndicator(_mineView).setContent(_mineIntent);
		this.tabHost.addTab(_mineSpec);

		/** 带 access_token 时默认选中“我的” */
		int _currentTab = 0;
		if (accessToken.equals("")) {
			_currentTab = 0;
		} else {
			_currentTab = 3;
		}
		this.tabHost.setCurrentTab(_currentTab);

		/** tab 跳转 */
		this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Tags are only the strings "1" to "4" given to newTabSpec above. Each case
				// selects again the tab that has just become current.
				switch (Integer.parseInt(tabId)) {
				case 1:
					tabHost.setCurrentTabByTag("1");
					break;
				case 2:
					tabHost.setCurrentTabByTag("2");
					break;
				case 3:
					tabHost.setCurrentTabByTag("3");
					break;
				case 4:
					tabHost.setCurrentTabByTag("4");
					break;
				}
			}
		});
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden bar also gives up its layout space.
	 */
	public void setTabWidgetVisible(boolean visible) {
		if (visible) {
			tabWidget.setVisibility(TabWidget.VISIBLE);
		} else {
			tabWidget.setVisibility(TabWidget.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solravik_home);
		DebugLog2.logDebug("SolravikHomeActivity", "onCreate");
		AppManager.getInstance().addActivity(this);

		StatusBarUtil.setStatusTextColor(true, this);// 状态栏黑色文字
		StatusBarHelper.create(this).apply();

		this.initTabs();
	}

	@Override
	protected void onDestroy() {
		// The check compares by reference, so if a newer instance has already replaced the static
		// layout, that instance keeps it. Only this instance's own view is cleared.
		if (tabBarLayout == this.findViewById(R.id.line_tabs_home)) {
			tabBarLayout = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the StatisticsAgent.onResume call in onResume, so the agent gets one call at
		// each end of the period this screen is in the foreground.
		StatisticsAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);
	}
}
