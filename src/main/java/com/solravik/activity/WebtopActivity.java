/*
 * Hosts one WebView page with a title bar and back button, loads the URL passed in the launch
 * extras, and lets page script ask for a WeChat share through the shareWeChat bridge.
 * ShareJsBridge.postMessage fills the share fields and calls shareToWeChat, which sets
 * pendingShare. When the activity next resumes, onResume checks the stored WeChat callback value
 * and may call the page's InviteShare_CallBack with the share id. Long-pressing an image shows a
 * popup, and SaveImageTask then downloads that image into the external Download folder off the
 * main thread. The web client sends WeChat pay links to an outside app and tenpay links to a new
 * instance of this activity.
 */
package com.solravik.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.activity.base.BaseActivity;
import com.solravik.util.AppPrefs;
import com.solravik.util.LongClickPopup;
import com.solravik.util.DebugLog2;
import com.solravik.util.BitmapUtil2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebtopActivity extends BaseActivity{
	
	private String logTag = WebtopActivity.class.getSimpleName();
	private WebView webView;
	
	private GestureDetector gestureDetector;// 用户手势识别
	//记录用户长按屏幕的位置
	private int pressX;
	/**
	 * Read by the long-click handler to place the popup; only the gesture listener's onLongPress
	 * writes it.
	 */
	private int pressY;
	/**
	 * Set by the long-click handler when an image is pressed, then read by SaveImageTask on its
	 * worker thread.
	 */
	private String imageUrl = "";
	
	private IWXAPI wxApi;
	private String fromSource = "";
	
	/**
	 * Joins the type tag and the current millisecond count, for example "webpage" plus the millis,
	 * so requests sent at different moments get different transaction ids; a null tag gives the
	 * bare millis.
	 */
	private String buildTransaction(String stype) {
		
		if (stype == null) {
			return String.valueOf(System.currentTimeMillis());
		}
		return stype + String.valueOf(System.currentTimeMillis());
	}
    
    private int thumbSize = 150;
    private String shareTitle = "";
    private String shareDesc = "";
    private String shareLink = "";
    private String shareOpId = "";
    
    private String optype = "";
    private String opto = "";
    /**
     * Set true by shareToWeChat and cleared by onResume and by the pay-link branch, so only the
     * first resume after a share runs the callback check.
     */
    public Boolean pendingShare = false;
    
    private void initPlaceholder(){
    }
    
    
    /**
     * Builds a webpage message from the share fields that postMessage filled; ftype 0 maps to
     * scene 0 (chat) and 1 to scene 1 (moments) in the SDK's numbering. Any exception is shown as
     * a toast and logged, and nothing is sent.
     */
    private void shareToWeChat(int ftype) {
    	try {
    		AppPrefs.saveCallWxType(WebtopActivity.this, "1");
    		// Set before sendReq so that the resume that follows the return from WeChat triggers
    		// the callback check in onResume.
    		this.pendingShare = true;
    		
    		String url = shareLink;
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareDesc;
            
            Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.solravik_logo_class);
            byte[] thumbData = BitmapUtil2.bmpToByteArray(thumbBmp, true);
            msg.thumbData = thumbData;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            if(ftype==0){
            	req.scene = 0;
            } else if(ftype==1){
            	req.scene = 1;
            }
            
            wxApi.sendReq(req);
    	} catch (Exception e) {
    		Toast.makeText(WebtopActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
    		DebugLog2.logDebug(logTag, e.toString());
    	}
    }
	
	private void initWeChatApi(){
		//  初始化微信分享
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
	}
	
	private void callInviteShareCallback(){
		//  回调到网页端
		String strUrlCallBack = "javascript:InviteShare_CallBack(" + toJsArgument(shareOpId) + ")";
		WebtopActivity.this.webView.loadUrl(strUrlCallBack);
	}
	
	/**
	 * Keeps values that BigDecimal can parse and quotes the rest: "42" stays 42, while abc becomes
	 * "abc" with escaping. A null or empty value gives an empty string, which makes the callback
	 * run with no argument.
	 */
	private String toJsArgument(String value) {
		if (value == null || value.length() == 0) {
			return "";
		}
		try {
			new BigDecimal(value);
			return value;
		} catch (NumberFormatException e) {
			return JSONObject.quote(value);
		}
	}
    
    /**
     * Loads strUrl into the given WebView, choosing the load method by the Android release string.
     */
    @SuppressLint("NewApi")
    public void loadPage(WebView wbview, String strUrl){
    	
    	//4.4.3 与 4.4.4 上改用脚本跳转加载，其余版本带 Referer 直接加载
    	String sysVerStr = android.os.Build.VERSION.RELEASE;
    	// Every release except 4.4.3 and 4.4.4 loads the URL directly with a Referer header; those
    	// two releases get a page whose script navigates to the URL instead.
    	if(!"4.4.3".equals(sysVerStr) && !"4.4.4".equals(sysVerStr)){
    		Map<String, String> extraHeaders = new HashMap<String, String>();
        	extraHeaders.put("Referer", "http://m.hotels.example/");
        	wbview.loadUrl(strUrl, extraHeaders);
    	}else{
    		// quote turns the URL into a JavaScript string literal, so quote characters in the URL
    		// cannot end the string. The base URL gives the script page that origin.
    		wbview.loadDataWithBaseURL("http://m.hotels.example/", "<script>window.location.href=" + JSONObject.quote(strUrl) + ";</script>", "text/html","utf-8", null); 
    	}
    }
	
	@SuppressLint({ "NewApi", "JavascriptInterface" })
	public void initWebView(){
		
		// Only long presses are handled, and they only record the touch point.
		this.gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {//创建手势识别对象
			@Override
			public void onLongPress(MotionEvent e) {//当长按触摸屏的时候被调用
				pressX = (int) e.getX();
				pressY = (int) e.getY();
			}
		});
		
		webView = (WebView) this.findViewById(R.id.wbview_index_main);
		WebSettings webSettings = webView.getSettings();
		
		webSettings.setAllowFileAccess(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		webSettings.setAppCachePath(this.getDir("appcache", 0).getPath());
		webSettings.setDatabasePath(this.getDir("databases", 0).getPath());
		webSettings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webView.setWebChromeClient(new WebChromeClient());
		
		webView.setWebViewClient(new WebViewClient() {
			
			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Any SSL error cancels the load, so such pages are never shown.
				handler.cancel(); 
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugLog2.logDebug(logTag, url);
				// The pay link is handed to an outside app. This activity finishes only if that
				// start succeeds, and pendingShare is cleared so a later resume skips the share
				// callback.
				if(url.startsWith("weixin://wap/pay?")){
					pendingShare = false;
					Intent localIntent = new Intent();
					localIntent.setAction(Intent.ACTION_VIEW);
					localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					localIntent.setData(Uri.parse(url));
					try {
						startActivity(localIntent);
						WebtopActivity.this.finish();
					} catch (ActivityNotFoundException e) {
						DebugLog2.logDebug(logTag, "no activity for " + url);
					}
					return true;
				}else if(url.indexOf("wx.tenpay.com")>0){
					Intent intent = new Intent(WebtopActivity.this, WebtopActivity.class);
					Bundle extras = new Bundle();
					extras.putString("webUrl", url);
					extras.putString("title", "邀请好友");
					extras.putString("from", "webtop");
					intent.putExtras(extras);
					startActivity(intent);
					
					return true;
				}else{
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});
		webSettings.setDefaultTextEncodingName("utf-8");
		
		// Page script reaches the bridge as window.shareWeChat.
		webView.addJavascriptInterface(new ShareJsBridge(), "shareWeChat");
		
		//2.读取传入参数
		String strUrl = "";
		String strTitle = "蓝橙";
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			Bundle b = intent.getExtras();
			
			if (b.containsKey("webUrl")) {
				strUrl = b.getString("webUrl");
				DebugLog2.logDebug(logTag + "-strUrl", strUrl);
				if (!strUrl.equals("")) {
					// Invite pages store call type "10" before loading; indexOf > 0 means the
					// marker must come after the start of the URL.
					if(strUrl.indexOf("InviteShare_promoter")>0 || strUrl.indexOf("InviteShare_index")>0){
						AppPrefs.saveCallWxType(WebtopActivity.this, "10");
					}
					
					loadPage(webView, strUrl);
				}
			}
			
			if (b.containsKey("title")) {
				strTitle = b.getString("title");
			}
			
			if (b.containsKey("from")) {
				this.fromSource = b.getString("from");
			}
		}
		
		//3.设置页头
		final View ind_head = findViewById(R.id.ind_head);
		TextView tv_head_title = (TextView) ind_head.findViewById(R.id.tv_head_title);
		tv_head_title.setText(strTitle);
		
		ImageView img_back = (ImageView) ind_head.findViewById(R.id.img_head_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fromSource.equals("index");
				finish();
			}
		});
		
		img_back.setVisibility(View.VISIBLE);
		
		/* 判断图片是否需要保存 */
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			

			@Override
			public boolean onLongClick(View v) {
				final LongClickPopup popup;
				WebView webview = (WebView) v;
				WebView.HitTestResult hitTestResult = webview.getHitTestResult();
				// Returning false on a missing or unknown hit leaves the long press to the default
				// handling.
				if (hitTestResult == null) {
					return false;
				}
				int type = hitTestResult.getType();
				if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
					return false;
				}
				// The popup is built for every known hit type, but it is shown only for images, at
				// the recorded press point moved down 10.
				popup = new LongClickPopup(WebtopActivity.this, 5, 360, 135);
				if (type == WebView.HitTestResult.IMAGE_TYPE) {
					imageUrl = hitTestResult.getExtra();
					DebugLog2.logDebug(logTag + "x:y ", "" + pressX + ":" + pressY);
					popup.showAtLocation(v, Gravity.CENTER, pressX, pressY+10);
				}
				
				popup.findView(R.id.item_longclicked_viewImage).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
					}
				});
				
				popup.findView(R.id.item_longclicked_saveImage).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
						// The empty array is ignored; the task reads the imageUrl field instead.
						new SaveImageTask().execute(new String[0]);
					}
				});
					
				return true;
			}
			
		});

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle b = data != null ? data.getExtras() : null;
		if (b == null) {
			return;
		}
	}

	
	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_top);
		
		DebugLog2.logDebug(logTag, "start");
		
		initPlaceholder();
        
		initWebView();
		
		//  2.初始化微信分享
		initWeChatApi();
	}

	@Override
	public void onResume(){
		super.onResume();
		
		// Runs the callback only when a share is pending and the stored WeChat callback value is
		// "0"; the flag is cleared either way.
		if (this.pendingShare == true) {
			if(AppPrefs.getCallWxBack(this).equals("0")){
				callInviteShareCallback();//回调Html5
			}
			this.pendingShare = false;
		}
	}

	
	/**
	 * doInBackground runs the download on a worker thread, and onPostExecute shows its message on
	 * the UI thread.
	 */
	private class SaveImageTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return saveImageInBackground((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showSaveResult((String) result);
		}

		protected String saveImageInBackground(String... params) {
			String result = "保存失败！";
			try {
				DebugLog2.logDebug(logTag + "_imgurl", imageUrl);
				String root = Environment.getExternalStorageDirectory().toString();
				File dirs=new File(root+"/Download");
				if(!dirs.exists()){
					dirs.mkdirs();
				}
				String temp = "";
				// Chooses the extension in order: "wx_fmt=png" gives .png, and a URL such as a.jpg
				// gives .jpg through the fourth test. Otherwise the text after the last dot is
				// used, so pic.webp gives .webp. If there is no dot, substring(-1) throws and the
				// outer catch reports failure.
				if (imageUrl.indexOf("wx_fmt=jpeg")>0) {
					temp = ".jpg";
				} else if (imageUrl.indexOf("wx_fmt=gif")>0) {
					temp = ".gif";
				} else if (imageUrl.indexOf("wx_fmt=png")>0) {
					temp = ".png";
				} else if (imageUrl.indexOf("jpg")>0) {
					temp = ".jpg";
				} else {
					int posFirst = imageUrl.lastIndexOf(".");
					temp = imageUrl.substring(posFirst);
				}
				// Names the file from the current millis plus the chosen extension, so saves made
				// at different moments get different names.
				File file = new File(root + "/Download/" + new Date().getTime() + temp);
				InputStream in = null;
				FileOutputStream fos = null;
				HttpURLConnection urlconn = null;
				try {
					URL url = new URL(imageUrl);
					urlconn = (HttpURLConnection) url
							.openConnection();
					urlconn.setRequestMethod("GET");
					// Only a 20-second connect timeout is set; reads use the connection's default
					// timeout.
					urlconn.setConnectTimeout(20 * 1000);
					
					int responseCode = urlconn.getResponseCode();
					// Any status other than 200 is thrown and reaches the outer catch, so the
					// message shows "HTTP" and the code.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						in = urlconn.getInputStream();
					} else {
						throw new IOException("HTTP " + responseCode);
					}
					
					byte[] buf = new byte[4096];
					fos = new FileOutputStream(file);
					while (true) {
						int numRead = in.read(buf);
						if (numRead == -1) {
							break;
						} else {
							fos.write(buf, 0, numRead);
						}
					}
					fos.close();
				} finally {
					if (fos != null) {
						try { fos.close(); } catch (IOException ignored) { }
					}
					if (in != null) {
						try { in.close(); } catch (IOException ignored) { }
					}
					if (urlconn != null) {
						urlconn.disconnect();
					}
				}
				result = "图片已保存至：/Download 文件夹";
				DebugLog2.logDebug(logTag + "_保存成功！", "图片已保存至：/Download 文件夹");
			} catch (Exception e) {
				result = "保存失败！" + e.getLocalizedMessage();
				DebugLog2.logDebug(logTag + "_保存失败！", result);
			}

			return result;
		}

		
		protected void showSaveResult(String result) {
			Toast.makeText(WebtopActivity.this, result, Toast.LENGTH_LONG).show();
		}
	}
	
       
	/**
	 * Each instance is created once in initWebView, so the constructor log runs when the bridge is
	 * registered, not when script calls it.
	 */
	public class ShareJsBridge {
		
		public ShareJsBridge(){
			DebugLog2.logDebug(logTag + "_AndroidtoJs:", "JS调用了Android的AndroidtoJs方法");
		}

		/**
		 * WebView calls this on its own background thread, not the UI thread. The JSON must hold
		 * all six keys, because getString throws on a missing one; that is logged and nothing is
		 * shared. opto "1" shares to chat, "2" to moments, and any other value only stores the
		 * fields.
		 */
		@JavascriptInterface
		@SuppressLint("JavascriptInterface")
		public void postMessage(String jsonMess){
			DebugLog2.logDebug(logTag + "_AndroidtoJs:", jsonMess);
			
			try {
				JSONObject json = new JSONObject(jsonMess);
				
				optype = json.getString("optype");
				opto = json.getString("opto");
				shareTitle = json.getString("stitle");
				shareDesc = json.getString("scontent");
				shareLink = json.getString("slink");
				shareOpId = json.getString("opid");
				
				//分享到微信通用
				if(opto.equals("1")){//分享给朋友
					shareToWeChat(0);
				}else if(opto.equals("2")){//分享到朋友圈
					shareToWeChat(1);
				}
				
			} catch (Exception e) {
				DebugLog2.logDebug(logTag + "_AndroidtoJs:", e.toString());
			}
		}
	}  
	
}
