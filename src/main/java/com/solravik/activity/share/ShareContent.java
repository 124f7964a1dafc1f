/*
 * Setters collect the share fields, and show opens a list dialog whose choice picks the target.
 * Choices 0 and 1 send a webpage message through the WeChat SDK, to a chat or to Moments, with a
 * thumbnail built from the packaged logo drawable. Choice 2 opens the system share chooser with
 * plain text. The title, text and link are each taken from the first non-null field in a fallback
 * chain, so any mix of setters works.
 */
package com.solravik.activity.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.solravik.activity.R;
import com.solravik.util.BitmapUtil2;
import com.solravik.util.DebugLog2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;


/**
 * 分享内容：先设好标题、文字和链接，show 弹出选项，分享到微信好友、朋友圈（网页消息，缩略图为应用图标），
 * 或交给系统分享（标题加文字和链接）。
 */
public class ShareContent {

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String imageUrl;
	private String site;
	private String siteUrl;
	private String contentTitle;
	private String appUrl;
	private String description;
	private String pageUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** 图片地址（应用图标）；微信缩略图用的是包里同一个图标 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	private String shareTitle() {
		// Falls back from title to contentTitle to site; the result is null when none of them is
		// set.
		return title != null ? title : (contentTitle != null ? contentTitle : site);
	}

	private String shareText() {
		return text != null ? text : description;
	}

	/**
	 * Link priority is url, then pageUrl, titleUrl, siteUrl and finally appUrl.
	 */
	private String shareLink() {
		if (url != null) {
			return url;
		}
		if (pageUrl != null) {
			return pageUrl;
		}
		return titleUrl != null ? titleUrl : (siteUrl != null ? siteUrl : appUrl);
	}

	public void show(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.story_rightnow)
				.setItems(R.array.share_content_targets, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 2 goes to the system share, 0 to a WeChat chat, and any other
						// index to Moments, so the order of the array resource must match.
						if (which == 2) {
							shareBySystem(context);
						} else {
							shareToWeixin(context, which == 0 ? SendMessageToWX.Req.WXSceneSession
									: SendMessageToWX.Req.WXSceneTimeline);
						}
					}
				}).show();
	}

	private void shareToWeixin(Context context, int scene) {
		try {
			// Any exception here, including one from decoding the thumbnail, is logged and the
			// share is dropped without telling the user.
			IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
			api.registerApp(WX_APP_ID);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareLink();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareTitle();
			msg.description = shareText();
			// The bitmap is decoded fresh for each share and recycled once compressed, because the
			// recycle flag is true.
			msg.thumbData = BitmapUtil2.bmpToByteArray(
					BitmapFactory.decodeResource(context.getResources(), R.drawable.solravik_logo), true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time makes the transaction string distinct for shares sent in different
			// milliseconds.
			req.transaction = "webpage" + System.currentTimeMillis();
			req.message = msg;
			req.scene = scene;
			api.sendReq(req);
		} catch (Exception e) {
			DebugLog2.logDebug("ShareContent", e.toString());
		}
	}

	private void shareBySystem(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle());
		// Without text the body is the link alone; otherwise it is the text, a space, and the
		// link.
		String body = shareText() == null ? shareLink() : shareText() + " " + shareLink();
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.story_rightnow)));
	}
}
