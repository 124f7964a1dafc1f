/*
 * Receives WeChat SDK callbacks. onCreate hands the launching intent to the SDK with this activity
 * as the handler and then finishes right away. onResp stores the response's error code as a string
 * in AppPrefs, for a screen to read when it comes back.
 */
package com.solravik.activity.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.solravik.util.AppPrefs;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI wxApi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
        finish();
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		//分享结果，"0" 为成功，页面返回时读取
		AppPrefs.saveCallWxBack(this, String.valueOf(resp.errCode));
	}
}
