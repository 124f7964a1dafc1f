/*
 * Robolectric tests for the two web screens, driven through each WebView's client, JavaScript
 * bridge and long-click listener. A WeChat package is installed by reflection, and the requests
 * the WeChat SDK starts are read back so that shares and pay links can be checked without a real
 * WeChat. The invite page is reached through the home banner ad whose link matches the second
 * configured homeAds entry. The helpers are static and package-private, so other test classes in
 * the package can call them.
 */
package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solravik.AppDriver;
import com.solravik.stub.server.BackendServer;
import com.solravik.stub.server.Store;
import com.solravik.util.AppPrefs;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.util.concurrent.Callable;

/** The two web screens: the portal tab (WebviewNiceActivity) and the invite page (WebtopActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobsTest {

	@BeforeClass
	public static void startServer() {
		BackendServer.ensureStarted();
	}

	/** A WeChat app on the device, with the signature the WeChat SDK checks. */
	static void installWeChat() throws Exception {
		// The SDK's private signature constant is read by reflection, so the fake package carries
		// exactly the signature value the SDK holds.
		java.lang.reflect.Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
				.getDeclaredField("WX_APP_SIGNATURE");
		sig.setAccessible(true);
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// The field is static, so get(null) reads it without an instance.
		wx.signatures = new Signature[] { new Signature((String) sig.get(null)) };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
	}

	/** The next request the WeChat SDK handed to the WeChat app (its extras), or fails. */
	static Bundle nextWeChatRequest() {
		// Assumes the WeChat request is the next activity started; a null means the SDK sent
		// nothing.
		Intent i = AppDriver.nextStarted();
		assertNotNull("nothing sent to WeChat", i);
		assertEquals("com.tencent.mm", i.getComponent().getPackageName());
		// The extras use the SDK's own bundle keys, such as _wxobject_title and
		// _wxapi_sendmessagetowx_req_scene.
		return i.getExtras();
	}

	private static WebView web(Activity a) {
		// Both activities use the id wbview_index_main for their WebView, so one helper serves
		// both screens.
		return (WebView) a.findViewById(R.id.wbview_index_main);
	}

	@Test
	public void portalTabLoadsItsPageAndExitsOnSecondBack() {
		SolravikHomeActivity home = AppDriver.home();
		// Tab index 2 is the portal tab.
		WebviewNiceActivity portal = (WebviewNiceActivity) AppDriver.tab(home, 2);

		assertEquals("http://m.portal.example/", shadowOf(web(portal)).getLastLoadedUrl());
		// The portal page is loaded with an extra Referer header, checked through the shadow's
		// last headers.
		assertEquals("http://m.hotels.example/", shadowOf(web(portal)).getLastAdditionalHttpHeaders().get("Referer"));
		View head = portal.findViewById(R.id.ind_head);
		assertEquals(View.VISIBLE, head.getVisibility());
		assertEquals("栖云", ((TextView) head.findViewById(R.id.tv_head_title)).getText().toString());

		// The first back only shows the toast; the second must finish the home activity, not just
		// the portal tab.
		portal.onBackPressed();
		assertEquals("再按一次退出蓝橙订酒店", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		portal.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void linksOnAWebPageAreHandledByKind() {
		WebviewNiceActivity portal = (WebviewNiceActivity) AppDriver.tab(AppDriver.home(), 2);
		WebView web = web(portal);
		WebViewClient client = shadowOf(web).getWebViewClient();
		Application app = RuntimeEnvironment.getApplication();

		// Between onPageStarted and onPageFinished the client returns false for every link, even
		// tel:, so the page handles it.
		client.onPageStarted(web, "http://m.portal.example/", null);
		assertFalse("links are left to the page while it loads", client.shouldOverrideUrlLoading(web, "tel:4008001234"));
		client.onPageFinished(web, "http://m.portal.example/");

		// With CALL_PHONE denied, a tel: link is not taken and starts nothing; once it is granted,
		// the link starts ACTION_CALL with the same URI.
		shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
		assertFalse(client.shouldOverrideUrlLoading(web, "tel:4008001234"));
		assertEquals(null, AppDriver.nextStarted());
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4008001234"));
		Intent call = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());

		// A link on the portal's own host opens a new WebviewNiceActivity with the URL in webUrl;
		// that inner screen hides the header, and its back button finishes it.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://m.portal.example/hotel/list.html"));
		Intent portalPage = AppDriver.nextStarted();
		assertEquals(WebviewNiceActivity.class.getName(), portalPage.getComponent().getClassName());
		assertEquals("http://m.portal.example/hotel/list.html", portalPage.getStringExtra("webUrl"));
		WebviewNiceActivity inner = AppDriver.start(portalPage);
		assertEquals(View.GONE, inner.findViewById(R.id.ind_head).getVisibility());
		inner.findViewById(R.id.line_wbv_back).performClick();
		assertTrue(inner.isFinishing());

		// A tenpay checkout link opens a WebviewNiceActivity marked from=webtop and titled 邀请好友,
		// rather than loading in place.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1"));
		Intent tenpay = AppDriver.nextStarted();
		assertEquals(WebviewNiceActivity.class.getName(), tenpay.getComponent().getClassName());
		assertEquals("webtop", tenpay.getStringExtra("from"));
		assertEquals("邀请好友", tenpay.getStringExtra("title"));

		// A link to another http host loads in the same WebView and starts no activity.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://m.hotelbooking.example/act/summer.html"));
		assertEquals("http://m.hotelbooking.example/act/summer.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(null, AppDriver.nextStarted());

		// checkActivities(true) makes Robolectric throw when no activity resolves an intent; the
		// client must still return true and keep the page open.
		shadowOf(app).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
		assertFalse("without WeChat the pay link leaves the page open", portal.isFinishing());
		shadowOf(app).checkActivities(false);
		assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
		Intent pay = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		assertEquals("weixin://wap/pay?prepayid=wx1", pay.getDataString());
		assertTrue(portal.isFinishing());
	}

	/** Taps the home banner's invite ad (the second home ad) and returns the page it opens. */
	static WebtopActivity openInvite(HotelInquiresActivity inquires) {
		// The second homeAds entry (index 1) gives the invite link; the banner child whose tag_f
		// tag equals it is the ad to tap.
		String invite = Store.str(Store.maps(BackendServer.store().config().get("homeAds")).get(1), "link");
		ViewGroup ads = (ViewGroup) inquires.findViewById(R.id.lvp_ad);
		View inviteAd = null;
		// The loop keeps the last child whose tag matches, and relies on the banner holding at
		// least one.
		for (int i = 0; i < ads.getChildCount(); i++) {
			if (invite.equals(ads.getChildAt(i).getTag(R.id.tag_f))) {
				inviteAd = ads.getChildAt(i);
			}
		}
		inviteAd.performClick();
		return AppDriver.follow("the invite page opens");
	}

	@Test
	public void invitePageSharesThroughItsBridgeAndSavesALongPressedImage() throws Exception {
		String invite = Store.str(Store.maps(BackendServer.store().config().get("homeAds")).get(1), "link");
		WebtopActivity page = openInvite((HotelInquiresActivity) AppDriver.tabActivity(AppDriver.home()));
		WebView web = web(page);

		assertEquals("邀请好友", ((TextView) page.findViewById(R.id.tv_head_title)).getText().toString());
		// The invite URL is loaded with restcard=0 and a sign parameter appended.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(invite + "?restcard=0&sign="));
		// The stored WeChat call type is "10" once the page opens and must become "1" after a
		// share.
		assertEquals("10", AppPrefs.getCallWxType(page));

		installWeChat();
		((WebtopActivity.ShareJsBridge) shadowOf(web).getJavascriptInterface("shareWeChat")).postMessage(
				"{\"optype\":\"share\",\"opto\":\"2\",\"stitle\":\"邀请有礼\",\"scontent\":\"注册送券\","
						+ "\"slink\":\"http://m.hotelapp.example/activity/InviteShare_index/?opid=7\",\"opid\":\"7\"}");
		// Here opto "2" must map to scene 1, the WeChat SDK's timeline scene.
		Bundle req = nextWeChatRequest();
		assertEquals("http://m.hotelapp.example/activity/InviteShare_index/?opid=7", req.getString("_wxwebpageobject_webpageUrl"));
		assertEquals("邀请有礼", req.getString("_wxobject_title"));
		assertEquals(1, req.getInt("_wxapi_sendmessagetowx_req_scene"));
		assertEquals("1", AppPrefs.getCallWxType(page));

		// The long-press listener reads the hit test result, so an image result must be set first
		// for the save popup to appear.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
				"http://a.hotelbooking.example/ad/home2.png"));
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.item_longclicked_saveImage).performClick();
		// The save finishes later, so the test waits for the toast before listing the files.
		AppDriver.waitUntil("the image is saved", new Callable<Boolean>() {
			public Boolean call() {
				return "图片已保存至：/Download 文件夹".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
		// Exactly one file is expected, because the test starts with an empty Download folder.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Unlike the portal, the invite page leaves this http link to the WebView and returns
		// false.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://m.hotelapp.example/activity/rule.html"));
		assertTrue(client.shouldOverrideUrlLoading(web, "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx2"));
		Intent tenpay = AppDriver.nextStarted();
		// From the invite page, the tenpay link opens another WebtopActivity marked from=webtop.
		assertEquals(WebtopActivity.class.getName(), tenpay.getComponent().getClassName());
		assertEquals("webtop", tenpay.getStringExtra("from"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx2"));
		assertFalse("without a WeChat pay screen the link leaves the page open", page.isFinishing());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx2"));
		assertEquals("weixin://wap/pay?prepayid=wx2", AppDriver.nextStarted().getDataString());
		assertTrue(page.isFinishing());
	}

	@Test
	public void inviteSharedToWeChatCallsThePageBackAndACancelledShareDoesNot() throws Exception {
		SolravikHomeActivity home = AppDriver.home();
		OrderJobsTest.logIn(home);
		WebtopActivity page = openInvite((HotelInquiresActivity) AppDriver.tab(home, 0));
		WebView web = web(page);
		installWeChat();
		// -2 is the SDK's user-cancel code and 0 is success. Cancel runs first because the last
		// loaded URL would still hold the callback from an earlier success.
		for (int errCode : new int[] { -2, 0 }) {
			((WebtopActivity.ShareJsBridge) shadowOf(web).getJavascriptInterface("shareWeChat")).postMessage(
					"{\"optype\":\"share\",\"opto\":\"1\",\"stitle\":\"邀请有礼\",\"scontent\":\"注册送券\","
							+ "\"slink\":\"http://m.hotelapp.example/activity/InviteShare_index/?opid=7\",\"opid\":\"7\"}");
			nextWeChatRequest();
			// The page is paused before the response arrives and resumed after it, as when the
			// user comes back from WeChat.
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = errCode;
			Bundle b = new Bundle();
			resp.toBundle(b);
			b.putString("wx_token_key", "com.tencent.mm.openapi.token");
			MMessageActV2.Args args = new MMessageActV2.Args();
			args.targetPkgName = page.getPackageName();
			args.bundle = b;
			args.content = "";
			assertTrue(MMessageActV2.send(page, args));
			// send starts the app's receiving activity, which must handle the response and finish
			// itself.
			assertTrue(AppDriver.start(AppDriver.nextStarted()).isFinishing());
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
			// The callback argument 7 is the opid from the share message, and it is loaded only
			// when errCode is 0.
			assertEquals(errCode == 0, "javascript:InviteShare_CallBack(7)".equals(shadowOf(web).getLastLoadedUrl()));
		}
	}
}
