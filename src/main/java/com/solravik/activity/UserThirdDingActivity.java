/*
 * Shows the "more" menu: about, recommend and notice rows, plus three share rows. One onClick
 * handles every row by dispatching on the view id. Most rows open another activity, with or
 * without a URL extra; each share row first logs a StatisticsAgent event. shareStory builds a
 * ShareSDK share from the stored share text, App's logo, partner and download URLs, and the user's
 * card number.
 */
package com.solravik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;

import com.analytics.agent.StatisticsAgent;
import com.solravik.App;
import com.solravik.activity.share.ShareContent;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DebugLog2;

public class UserThirdDingActivity extends Activity implements View.OnClickListener {

	private LinearLayout moreLayout;
	/**
	 * All six rows are registered to this activity's onClick.
	 */
	private RelativeLayout aboutSolravik, solravikRecommend, solravikNotice, solravikShare, solravikShareOthers, solravikShareToFriends;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		DebugLog2.logDebug("UserThirdDingActivity", "onCreate");
		AppManager.getInstance().addActivity(this);
		initViews();
	}

	private void initViews() {
		moreLayout = (LinearLayout) findViewById(R.id.more_layout);
		// The tiled background is built anew by BitmapUtil each time the screen is created.
		moreLayout.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));
		aboutSolravik = (RelativeLayout) findViewById(R.id.about_solravik);
		aboutSolravik.setOnClickListener(this);
		solravikRecommend = (RelativeLayout) findViewById(R.id.solravik_recommend);
		solravikRecommend.setOnClickListener(this);
		solravikNotice = (RelativeLayout) findViewById(R.id.solravik_notice);
		solravikNotice.setOnClickListener(this);
		solravikShare = (RelativeLayout) findViewById(R.id.solravik_share);
		solravikShare.setOnClickListener(this);
		solravikShareOthers = (RelativeLayout) findViewById(R.id.solravik_share_others);
		solravikShareOthers.setOnClickListener(this);
		solravikShareToFriends = (RelativeLayout) findViewById(R.id.solravik_share_to_friends);
		solravikShareToFriends.setOnClickListener(this);
		((ImageView) findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserThirdDingActivity.this.finish();
			}
		});
	}

	private void shareStory() {
		String stroyStr = AppPrefs.getShareInfo(this);
		String commoninfo = this.getString(R.string.story_info);
		String logoUrl = App.logoUrl;

		// The stored share text and the story_info string are joined with one space; for example
		// "Nice stay" becomes "Nice stay " followed by story_info.
		stroyStr = stroyStr + " " + commoninfo;
		String cId = "";
		// A null card leaves cid empty; for example, restCard "8801" yields partnerUrl +
		// "&cid=8801".
		if (App.restCard != null) {
			cId = App.restCard;
		}
		String url = App.partnerUrl + "&cid=" + cId;

		// ShareSDK is initialised on every share, before the content is built.
		ShareSDK.initSDK(this);
		ShareContent shareContent = new ShareContent();
		shareContent.setText(stroyStr);
		shareContent.setUrl(url);
		shareContent.setImageUrl(logoUrl);
		shareContent.setTitle(getString(R.string.app_name));
		// The title and site both link to App.apkDownloadUrl, while url carries the partner link
		// with the card number.
		shareContent.setTitleUrl(App.apkDownloadUrl);
		shareContent.setSite(getString(R.string.app_name));
		shareContent.setSiteUrl(App.apkDownloadUrl);
		shareContent.show(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.about_solravik) {
			// The about row opens a fixed page in WebtopActivity, while recommend opens
			// App.recommendUrl in WebviewNiceActivity.
			intent = new Intent(this, WebtopActivity.class);
			intent.putExtra("webUrl", "http://m.hotelapp.example/about/about.html");
			startActivity(intent);
		} else if (id == R.id.solravik_recommend) {
			intent = new Intent(this, WebviewNiceActivity.class);
			intent.putExtra("webUrl", App.recommendUrl);
			startActivity(intent);
		} else if (id == R.id.solravik_notice) {
			intent = new Intent(this, NoticeActivity.class);
			startActivity(intent);
		} else if (id == R.id.solravik_share) {
			// The analytics event is logged before the next screen starts, so it counts taps even
			// if that screen fails to open.
			StatisticsAgent.onEvent(this, "ShareByQQ");
			intent = new Intent(this, TencentStoryActivity.class);
			startActivity(intent);
		} else if (id == R.id.solravik_share_others) {
			StatisticsAgent.onEvent(this, "ShareByOthers");
			// This local intent shadows the field, which this branch leaves untouched; the chooser
			// lists the apps that accept a text/plain send.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.story_default));
			startActivity(Intent.createChooser(intent, this.getString(R.string.story_rightnow)));
		} else if (id == R.id.solravik_share_to_friends) {

			StatisticsAgent.onEvent(this, "ShareNew");
			shareStory();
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
		StatisticsAgent.onPause(UserThirdDingActivity.this);
	}
}
