/*
 * Shows a WebView page whose URL comes from the launch extras, with one of two header layouts. The
 * portal URL gets a visible title bar, a status-bar spacer and double-back-to-exit; any other URL
 * hides the header and uses a custom back row. initHead must run before initWebView, because it
 * reads the extras and creates webView and chromeClient, which initWebView then configures;
 * onCreate keeps that order. The web client tracks pageLoading to drive the progress bar and to
 * decide which clicked links it intercepts for dialing, WeChat pay, tenpay and portal pages.
 */
package com.solravik.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.device.AppExitHelper;
import com.solravik.activity.device.StatusBarUtil;
import com.solravik.util.AppPrefs;
import com.solravik.util.StatusBarHelper;
import com.solravik.util.DebugLog2;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebviewNiceActivity extends BaseActivity{
	
	private String logTag = WebviewNiceActivity.class.getSimpleName();
	private WebView webView;
    private WebChromeClient chromeClient;
    private ProgressBar progressBar;//页面加载进度条
    
    private Intent launchIntent;
    private View headView;
    
    private IWXAPI wxApi;
    
    private int thumbSize = 150;
    private String pendingTitle = "";
    private String pendingText = "";
    private String pendingFrom = "";
    private String inviteId = "";
    private String pendingLink = "";
    private String pendingImage = "";
    
    private Boolean pendingShare = false;
    
    private String webUrl = "";
    private String pageTitle = "";
    /**
     * Starts true and is reset by onPageStarted and onPageFinished. While it is true,
     * shouldOverrideUrlLoading lets the WebView load every URL itself.
     */
    private boolean pageLoading = true;
    

	private void initWeChatApi(){
		//  初始化微信分享
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
	}

	public class NiceShareJsBridge{
	}
	
	private void callInviteShareCallback(){
		//  回调到网页端
		String strUrlCallBack = "javascript:InviteShare_CallBack(" + inviteId + ")";
		WebviewNiceActivity.this.webView.loadUrl(strUrlCallBack);
	}
    
    public void loadPage(WebView wbview, String strUrl){
    	
    	//4.4.3 与 4.4.4 上改用脚本跳转加载，其余版本带 Referer 直接加载
    	String sysVerStr = android.os.Build.VERSION.RELEASE;
    	// As in the other activity, 4.4.3 and 4.4.4 navigate through a script page, and other
    	// releases load the URL directly with a Referer header.
    	if(!"4.4.3".equals(sysVerStr) && !"4.4.4".equals(sysVerStr)){
    		Map<String, String> extraHeaders = new HashMap<String, String>();
        	extraHeaders.put("Referer", "http://m.hotels.example/");
        	wbview.loadUrl(strUrl, extraHeaders);
    	}else{
    		wbview.loadDataWithBaseURL("http://m.hotels.example/", "<script>window.location.href=" + JSONObject.quote(strUrl) + ";</script>", "text/html","utf-8", null); 
    	}
    }
    
    public void initHead(){
		launchIntent = getIntent();
		if (launchIntent.getExtras() != null) {
			// When extras exist, webUrl takes whatever they hold under "webUrl"; without extras it
			// stays empty.
			webUrl = launchIntent.getExtras().getString("webUrl");
			DebugLog2.logDebug(logTag + "-strUrl", webUrl);
		}
		
		headView = findViewById(R.id.ind_head);
		// An exact string match, so the portal URL with any added path or query gets the other
		// layout.
		if (webUrl.equals("http://m.portal.example/")) {
			
			headView.setVisibility(View.VISIBLE);
		
			TextView tv_center_title = (TextView) headView.findViewById(R.id.tv_head_title);
			tv_center_title.setText("栖云");
		
			ImageView iv_back = (ImageView) headView.findViewById(R.id.img_head_back);
			iv_back.setVisibility(View.GONE);
			
			//设置statusbar的高度
			View v_status_bar_fix = headView.findViewById(R.id.v_status_bar_fix);
			// Sizes the spacer view to the status bar height so the title bar sits below it.
			int statusbarHeight = StatusBarHelper.getStatusBarHeight(WebviewNiceActivity.this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusbarHeight);
			v_status_bar_fix.setLayoutParams(layoutParams);
		}else {
			//状态栏文字颜色
			StatusBarUtil.setStatusTextColor(false, this);
			// 状态栏颜色设置
			StatusBarHelper.create(this).setStatusBarColor2(getResources().getColor(R.color.black_bg_one)).apply();
			
			//隐藏页头，自定义返回
			headView.setVisibility(View.GONE);
			LinearLayout line_wbv_back = (LinearLayout) findViewById(R.id.line_wbv_back);
			line_wbv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
		
		webView = (WebView) this.findViewById(R.id.wbview_index_main);
    	progressBar = (ProgressBar) findViewById(R.id.pb_loading);
    	chromeClient = new WebChromeClient() {
    		//进度条加载
    		@Override
    		public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                
                // WebView reports progress from 0 to 100, which the bar shows directly.
                progressBar.setProgress(newProgress);
    		}
    		
    		@Override
    		public void onReceivedTitle(WebView view, String title) {
    			super.onReceivedTitle(view, title);
    			if (title != null) {
    				// A null title keeps the previous value.
    				pageTitle = title;
    			} 
    		}
    	};
    }
	
	@SuppressLint({ "NewApi", "JavascriptInterface" })
	public void initWebView(){
		// Needs webView, which initHead assigns.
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
		webView.setWebChromeClient(chromeClient);
		
		// These calls come after the earlier zoom and layout settings and replace them, since the
		// last call wins.
		webSettings.setSupportZoom(false); // 5.设置缩放功能close
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		
		// Download links are handed to whichever app takes ACTION_VIEW for the URL.
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				WebviewNiceActivity.this.startActivity(intent);
				
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				pageLoading = false;
				//加载完成后，进度条消失
    			if(progressBar != null && progressBar.getVisibility() == View.VISIBLE){
					progressBar.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
    			super.onPageStarted(view, url, favicon);
    			
    			pageLoading = true;
    			
    			//开始加载后，进度条出现
    			if(progressBar != null && progressBar.getVisibility() == View.GONE){
					progressBar.setVisibility(View.VISIBLE);
				}
    		}
			
			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				handler.cancel(); 
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugLog2.logDebug(logTag + "_wbv_client", url);
				
				// Redirects during a load go straight to the WebView without the checks below.
				if(pageLoading){
					return false;
				}
				
				// The number is the text after the first colon, so "tel:10086" dials 10086.
				// Without the CALL_PHONE permission the method returns false and the WebView
				// handles the URL itself.
				if (url.contains("tel:")){
					Uri uri = Uri.parse("tel:"+ url.substring(url.indexOf(":")+1));
					Intent intent = new Intent(Intent.ACTION_CALL,uri);
					
					if (ActivityCompat.checkSelfPermission(WebviewNiceActivity.this,Manifest.permission.CALL_PHONE)
							!= PackageManager.PERMISSION_GRANTED) {//未授予拨号权限
						return false;
					}else {
						WebviewNiceActivity.this.startActivity(intent);
					}
					
					return true;
				}
				
				else if(url.startsWith("weixin://wap/pay?")){
					pendingShare = false;
					Intent localIntent = new Intent();
					localIntent.setAction(Intent.ACTION_VIEW);
					localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					localIntent.setData(Uri.parse(url));
					try {
						startActivity(localIntent);
						WebviewNiceActivity.this.finish();
					} catch (ActivityNotFoundException e) {
						DebugLog2.logDebug(logTag + "_wbv_client", "no activity for " + url);
					}
					return true;
				} 
				
				else if(url.indexOf("wx.tenpay.com") > 0){
					Intent intent = new Intent(WebviewNiceActivity.this, WebviewNiceActivity.class);
					Bundle extras = new Bundle();
					extras.putString("webUrl", url);
					extras.putString("title", "邀请好友");
					extras.putString("from", "webtop");
					intent.putExtras(extras);
					startActivity(intent);
					
					return true;
				}
				//门户地址在新页面中打开
				else if(url.indexOf("http://m.portal.example/") >= 0){
					
					Intent intent = new Intent(WebviewNiceActivity.this, WebviewNiceActivity.class);
					Bundle bdl = new Bundle();
					bdl.putString("webUrl", url);
					intent.putExtras(bdl);
					WebviewNiceActivity.this.startActivity(intent);
					return true;
				}
				
				
				else{
					// All other links load in this same view, and the method reports them as
					// handled.
					view.loadUrl(url);
				}
				return true;
			}
		});
		
		// With no URL given, the view stays blank.
		if (!webUrl.equals("")) {
			loadPage(webView, webUrl);
		}
		
		webSettings.setDefaultTextEncodingName("utf-8");
		
		//分享到微信
		webView.addJavascriptInterface(new NiceShareJsBridge(), "shareWeChat");
	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle b = data != null ? data.getExtras() : null;
		if (b == null) {
			return;
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long lastBackPressTime = 0;
	@Override
	public void onBackPressed() {
		if (webUrl.equals("http://m.portal.example/")) {
			// Two presses within 2000 ms exit the app. For example, presses at t and t+1500 exit,
			// while a press at t+2500 shows the toast again and resets the time.
			if (System.currentTimeMillis() - lastBackPressTime > 2000){
				showToast("再按一次退出蓝橙订酒店");
				lastBackPressTime = System.currentTimeMillis();
				
				logInfo("backPress", lastBackPressTime + "");
			} else {
				AppExitHelper.exitApp(WebviewNiceActivity.this);
			}
		}else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//  1.初始化对应布局文件
		setContentView(R.layout.webview_nice);
		
		DebugLog2.logDebug(logTag, "start");
        
		//  3.初始化页头
		initHead();
		
		//  4.初始化WebView
		initWebView();
		
		//  5.初始化微信分享
		initWeChatApi();
	}

	@Override
	public void onResume(){
		super.onResume();
		
		// Same check as in the other activity: the callback runs only while a share is pending and
		// the stored value is "0", and the flag is then cleared.
		if (pendingShare == true) {
			if(AppPrefs.getCallWxBack(this).equals("0")){
				callInviteShareCallback();//回调Html5
			}
			pendingShare = false;
		}
	}
	
}
