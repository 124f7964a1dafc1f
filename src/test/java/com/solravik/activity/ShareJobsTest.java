/*
 * Covers the two more screens and the share routes they offer, starting from the tile index via
 * PushLinkJobsTest.openTileIndex or from the member tab after a login. WeChat shares are read back
 * as request bundles through WebPagesJobsTest.nextWeChatRequest, the system share sheet as a
 * chooser intent, and QQ shares as records the stub server keeps under "qqShares". setUp resets
 * the server, points the QQ open API at QQ_API through a system property, and clears the Tencent
 * login answer. Because sign-in and posting finish asynchronously, the QQ tests idle the main
 * looper or poll for a toast before they check saved auth or stored shares.
 */
package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.AppDriver;
import com.solravik.prefs.QqAuthInfo;
import com.solravik.stub.server.BackendServer;
import com.solravik.util.AppPrefs;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The more screens (tile index and member centre) and the share routes: WeChat, system sheet, QQ. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	/**
	 * Base URL handed to the app through the qq.openapi.url system property;
	 * qqShareRulesAndFailures swaps in an unreachable host to force a failed post.
	 */
	private static final String QQ_API = "http://graph.qq.com/";

	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	@Before
	public void setUp() {
		BackendServer.reset();
		System.setProperty("qq.openapi.url", QQ_API);
		// With no answer set, a QQ sign-in fails until a test supplies one, as
		// qqShareSignsInThenPostsTheStory relies on for its first click.
		Tencent.setLoginAnswer(null);
	}

	/**
	 * Reaches MoreActivity from the tile index's more tile.
	 */
	static MoreActivity openMore() {
		PushLinkJobsTest.openTileIndex().findViewById(R.id.line_new_index_more).performClick();
		return AppDriver.follow("the more tile opens the more screen");
	}

	/**
	 * Clicks the view and returns the intent it started, failing if none was started.
	 */
	private static Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		Intent i = AppDriver.nextStarted();
		assertNotNull("the entry opens nothing", i);
		return i;
	}

	/**
	 * Polls because the toast for a share's outcome comes only after the post has finished.
	 */
	private static void waitForToast(final String text) {
		AppDriver.waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Shares the stub server has recorded; an empty list means no post reached it.
	 */
	private static List<Map<String, Object>> qqShares() {
		return BackendServer.store().list("qqShares");
	}

	private static TencentStoryActivity openQqShare(MoreActivity more) {
		more.findViewById(R.id.solravik_share).performClick();
		TencentStoryActivity story = AppDriver.follow("the QQ share screen opens");
		// Idles the main looper so work posted while the screen opened, such as the check on a
		// kept sign-in and its toast, has run before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
		return story;
	}

	@Test
	public void moreEntriesOpenTheirPages() {
		MoreActivity more = openMore();
		// The about entry opens WebtopActivity with the app title and the about page loaded in its
		// WebView.
		Intent about = tap(more, R.id.about_solravik);
		assertEquals("http://m.app.example/about/about.html", about.getStringExtra("webUrl"));
		WebtopActivity aboutPage = AppDriver.start(about);
		assertEquals("蓝橙", ((TextView) aboutPage.findViewById(R.id.tv_head_title)).getText().toString());
		assertEquals("http://m.app.example/about/about.html",
				shadowOf((WebView) aboutPage.findViewById(R.id.wbview_index_main)).getLastLoadedUrl());

		Intent recommend = tap(more, R.id.solravik_recommend);
		assertEquals(WebviewNiceActivity.class.getName(), recommend.getComponent().getClassName());
		assertEquals(App.recommendUrl, recommend.getStringExtra("webUrl"));

		Intent notice = tap(more, R.id.solravik_notice);
		assertNotNull(((NoticeActivity) AppDriver.start(notice)).findViewById(R.id.notice_layout));

		assertEquals(TencentStoryActivity.class.getName(), tap(more, R.id.solravik_share).getComponent().getClassName());
		// The back image finishes the more screen.
		more.findViewById(R.id.img_back).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void appLinkGoesToWeChatFriendsOrMomentsAndToTheShareSheet() throws Exception {
		final MoreActivity more = openMore();
		final String shareInfo = (String) BackendServer.store().config().get("shareinfo");
		// The share texts are built from shareinfo stored in AppPrefs, so the test waits until the
		// fetched config has saved it.
		AppDriver.waitUntil("the share text comes with the configuration", new Callable<Boolean>() {
			public Boolean call() {
				return shareInfo.equals(AppPrefs.getShareInfo(more));
			}
		});
		more.findViewById(R.id.solravik_share_to_friends).performClick();
		// The friends entry records call type "3" and opens a dialog with WeChat targets.
		assertEquals("3", AppPrefs.getCallWxType(more));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_dlg_wx).performClick();
		// Without WeChat installed, picking a target sends nothing and starts nothing.
		assertNull("no WeChat app, nothing sent", AppDriver.nextStarted());

		WebPagesJobsTest.installWeChat();
		// The target index equals the request's scene: tv_dlg_wx sends scene 0 and tv_dlg_pyq
		// scene 1, both with the partner link carrying cid=App.restCard and the text "shareinfo
		// story_info".
		int[] targets = { R.id.tv_dlg_wx, R.id.tv_dlg_pyq };
		for (int scene = 0; scene < 2; scene++) {
			dialog.findViewById(targets[scene]).performClick();
			Bundle req = WebPagesJobsTest.nextWeChatRequest();
			assertEquals(App.partnerUrl + "&cid=" + App.restCard, req.getString("_wxwebpageobject_webpageUrl"));
			assertEquals(scene, req.getInt("_wxapi_sendmessagetowx_req_scene"));
			assertEquals(shareInfo + " " + more.getString(R.string.story_info), req.getString("_wxobject_description"));
		}
		dialog.findViewById(R.id.tv_dlg_cancel).performClick();
		assertFalse(dialog.isShowing());

		// The others entry opens a chooser wrapping ACTION_SEND with the default story text.
		Intent chooser = tap(more, R.id.solravik_share_others);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(more.getString(R.string.story_default), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void memberMoreScreenSharesTheAppLinkThroughShareContent() throws Exception {
		// Tab 3 of home is the member screen; logging in there reveals the member centre.
		final LoginAndMemberCenterActivity mine = (LoginAndMemberCenterActivity) AppDriver.tab(AppDriver.home(), 3);
		((EditText) mine.findViewById(R.id.et_member_account)).setText("13800138000");
		((EditText) mine.findViewById(R.id.et_member_pwd)).setText("abcd1234");
		mine.findViewById(R.id.btn_member_login).performClick();
		AppDriver.waitUntil("the member centre opens", () -> mine.findViewById(R.id.line_member_center).isShown());
		// Drains intents started during login so the next tap is checked against its own intent
		// only.
		while (AppDriver.nextStarted() != null) {
		}
		mine.findViewById(R.id.tv_member_more).performClick();
		UserThirdDingActivity more = AppDriver.follow("the member's more screen opens");
		// The member's more screen uses a different about page from the tile index's.
		assertEquals("http://m.hotelapp.example/about/about.html", tap(more, R.id.about_solravik).getStringExtra("webUrl"));

		WebPagesJobsTest.installWeChat();
		// Here the link carries cid=800001 instead of App.restCard.
		String link = App.partnerUrl + "&cid=800001";
		String text = BackendServer.store().config().get("shareinfo") + " " + more.getString(R.string.story_info);
		more.findViewById(R.id.solravik_share_to_friends).performClick();
		// Item 0 of the list dialog sends to WeChat at scene 0; item 2 opens the chooser with the
		// text and link joined by a space.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		Bundle req = WebPagesJobsTest.nextWeChatRequest();
		assertEquals(link, req.getString("_wxwebpageobject_webpageUrl"));
		assertEquals(text, req.getString("_wxobject_description"));
		assertEquals(0, req.getInt("_wxapi_sendmessagetowx_req_scene"));

		more.findViewById(R.id.solravik_share_to_friends).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		Intent sheet = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
		assertEquals(text + " " + link, ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void qqShareSignsInThenPostsTheStory() throws Exception {
		TencentStoryActivity story = openQqShare(openMore());
		story.findViewById(R.id.tencent_story_btn).performClick();
		// With no login answer the first click toasts story_revoked and saves no auth.
		assertEquals(story.getString(R.string.story_revoked), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(QqAuthInfo.loadQqAuth());

		// A login answer makes the next click sign in and save the openid.
		Tencent.setLoginAnswer(new JSONObject("{\"openid\":\"QQ0001\",\"access_token\":\"T0001\",\"expires_in\":\"7776000\"}"));
		story.findViewById(R.id.tencent_story_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("QQ0001", QqAuthInfo.loadQqAuth().openId);
		((EditText) story.findViewById(R.id.tencent_story_txt)).setText("这家酒店不错");
		// Once signed in, the click posts the typed comment.
		story.findViewById(R.id.tencent_story_btn).performClick();
		waitForToast(story.getString(R.string.story_success));

		// The stub stores the post with the openid, comment, partner link and app name as title.
		Map<String, Object> shared = qqShares().get(0);
		assertEquals("QQ0001", shared.get("openid"));
		assertEquals("这家酒店不错", shared.get("comment"));
		assertEquals(App.partnerUrl + "&cid=" + App.restCard, shared.get("url"));
		assertEquals(story.getString(R.string.app_name), shared.get("title"));
	}

	@Test
	public void qqShareRulesAndFailures() throws Exception {
		// a sign-in kept from before has run out: the screen says so and signs in again
		QqAuthInfo.saveQqAuth(new QqAuthInfo("QQ0001", "T0000", String.valueOf(System.currentTimeMillis() - 1000)));
		Tencent.setLoginAnswer(new JSONObject("{\"openid\":\"QQ0001\",\"access_token\":\"T0001\",\"expires_in\":\"7776000\"}"));
		TencentStoryActivity story = openQqShare(openMore());
		// On opening, the screen reports the expired sign-in and signs in again, replacing token
		// T0000 with T0001.
		assertEquals(story.getString(R.string.story_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals("T0001", QqAuthInfo.loadQqAuth().accessToken);

		// Posting with an empty text field stores a comment beginning with story_default.
		story.findViewById(R.id.tencent_story_btn).performClick();
		waitForToast(story.getString(R.string.story_success));
		assertTrue("an empty comment becomes the default story",
				((String) qqShares().get(0).get("comment")).startsWith(story.getString(R.string.story_default)));

		// With the API host unreachable the post fails with story_fail and the stored list stays
		// at one share.
		System.setProperty("qq.openapi.url", "http://graph.qq.invalid/");
		story.findViewById(R.id.tencent_story_btn).performClick();
		waitForToast(story.getString(R.string.story_fail));
		assertEquals(1, qqShares().size());
	}
}
