/*
 * Lets the user post a share to a remote service through the Tencent SDK and keeps the login
 * across launches. onCreate calls init, which restores the saved session or starts a login. The
 * button calls share, which checks the session, builds the request bundle and sends it
 * asynchronously with a ShareListener. Each listener callback closes the progress dialog, and each
 * one except an unreadable response posts a code from 0 to 4 to messageHandler. That handler shows
 * a toast on the main thread and, for codes 1 and 2, starts a fresh login. onActivityResult must
 * keep forwarding to the SDK, or login results never reach BaseUiListener.
 */
package com.solravik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.StatisticsAgent;
import com.solravik.App;
import com.solravik.prefs.QqAuthInfo;
import com.solravik.util.AppManager;
import com.solravik.util.DateUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentStoryActivity extends Activity implements OnClickListener {
	
	private Dialog progressDialog;
	private Handler handler;
	private int step = 1;
	private Tencent tencent;
	private TextView storyButton;
	private EditText commentEdit;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * even when SDK callbacks arrive on another thread. Codes 1 and 2 toast and then log in again,
	 * codes 0, 3 and 4 only toast, and any other code is ignored.
	 */
	private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
        	String error = null;
            switch (msg.what) {
            case 0:
            	error = getString(R.string.story_success);
            	break;
            case 1:
            	error = getString(R.string.story_revoked);
            	DialogUtil.showToast(error);
            	login();
            	return;
            
            case 2:
            	error = getString(R.string.story_invalid);
            	DialogUtil.showToast(error);
            	login();
            	return;
            case 3:
            	error = getString(R.string.story_fail);
            	break;
            case 4:
            	error = getString(R.string.story_fail_unknown);
            	break;
            default:
            	return;
            }
            DialogUtil.showToast(error);
        }
    };


	private void init() {
		commentEdit = (EditText) findViewById(R.id.tencent_story_txt);
		storyButton = (TextView) findViewById(R.id.tencent_story_btn);
		storyButton.setOnClickListener(this);
		
		tencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", getApplicationContext());
		
		handler = new Handler();
		progressDialog = new ProgressDialog(this);
		
		QqAuthInfo authInfo = QqAuthInfo.loadQqAuth();
		if (authInfo != null) {
			String openId = authInfo.openId;
			String expires_in = authInfo.expiresIn;
			String accesstToken = authInfo.accessToken;
			// The saved expiry is an absolute time in milliseconds; this turns it into whole
			// seconds remaining, e.g. 90,500 ms ahead gives 90, while anything less than one
			// second ahead gives 0 and counts as expired.
			long expiresInInt = (Long.parseLong(expires_in) - System.currentTimeMillis()) / 1000;
			if (expiresInInt <= 0) {
				// Sent as a message, so the toast and the new login run only after onCreate has
				// returned.
				messageHandler.sendEmptyMessage(2);
			} else {
				DebugLog2.logTransition("TencentStoryActivity", openId+"=>"+expires_in+"=>"+expiresInInt);
				tencent.setOpenId(openId);
				// The SDK takes the remaining lifetime as a string of seconds, which is the value
				// computed above.
				tencent.setAccessToken(accesstToken, "" +expiresInInt);
				
			}
			
		} else {
			login();
		}
	}
	
	/**
	 * Posted to the handler created in init on the main thread, and it dismisses only when the
	 * dialog is showing, so several callbacks for one request do no harm.
	 */
	private void dismissProgress(final String tag, String msg) {
		// dismiss on the thread that owns the dialog
		handler.post(new Runnable() {
            
            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
	}
	
	/**
	 * The login result comes back through onActivityResult, and the handleResult override stores
	 * the new session so that the next init can restore it.
	 */
	final void login() {
        tencent.login(this, "all", new BaseUiListener() {

			@Override
			protected void handleResult(JSONObject response) {
				try {
					DebugLog2.logTransition("TencentStoryActivity", "openid:" + response.optString("openid"));
					final String openId = response.getString("openid");
					final String expire = response.getString("expires_in");
					// Converts the relative lifetime in seconds into the absolute millisecond
					// expiry that init expects, e.g. "3600" becomes now plus 3,600,000.
					final String expiresIn = (System.currentTimeMillis()+Long.parseLong(expire)*1000)+"";
					final String accessToken = response.getString("access_token");
					QqAuthInfo qqAuthInfo = new QqAuthInfo(openId, accessToken, expiresIn);
					QqAuthInfo.saveQqAuth(qqAuthInfo);
				} catch (Exception e) {
					DebugLog2.logTransition("TencentStoryActivity", e.getMessage());
				}
			}
						
        });
    }
	
	private boolean checkAuth() {
		// The session is ready only when it is valid and has a known open id; otherwise the user
		// is told, a login starts, and share sends nothing until the button is tapped again.
		boolean ready = tencent.isSessionValid() && tencent.getOpenId() != null;
    	if (!ready) {
    		Toast.makeText(this, getString(R.string.story_revoked), Toast.LENGTH_SHORT).show();
    		login();
    	}
    	return ready;
	}

    private void share() {    	
    	if (checkAuth()) {    		
    		final Bundle bundle = new Bundle();   
            bundle.putString("title", getString(R.string.app_name));
            String partnerUrl = App.partnerUrl;
            String remoteKey = "";
            if (App.restCard != null) {
            	remoteKey = App.restCard;
            }
            // cid is always appended. It is empty when App.restCard is null.
            partnerUrl += "&cid="+remoteKey;
            bundle.putString("url", partnerUrl);
            String message = commentEdit.getText().toString();
            // Input that is only whitespace counts as empty, so the default text plus the current
            // date and time is posted instead.
            if (!message.trim().equals("")) {
            	bundle.putString("comment", message);
            } else {
            	bundle.putString("comment", (getString(R.string.story_default))+DateUtil.currentDateTime());
            }            
            bundle.putString("summary", getString(R.string.story_summary));
            bundle.putString("images", "http://cdn.example/tencent_weibo.jpg");
            bundle.putString("type", "4");
            bundle.putString("playurl", "");
    		
            // The listener callbacks close the progress dialog shown next, so it stays up until
            // the request ends one way or another.
            tencent.requestAsync("share/add_share", bundle, "POST",  new ShareListener(), null);
         
    		progressDialog.show();
    		
    	}
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands login results back to the SDK, which then calls the IUiListener that was passed to
        // login.
        tencent.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onClick(View v) {
		int vID = v.getId();
		// Only the share button is handled; clicks from any other view are ignored.
		if (vID == R.id.tencent_story_btn) {
			share();
			return;
		} else {
			return;
		}		
	}
	
	/**
	 * Login listener: cancel and error only close the progress dialog, and a completed login goes
	 * to handleResult, which subclasses override and which does nothing in this base version.
	 */
	class BaseUiListener implements IUiListener {
		
		@Override
		public void onCancel() {			
			dismissProgress("onCancel", "");
		}		
		
		@Override
		public void onError(UiError error) {			
			dismissProgress("onError:", "code:" + error.errorCode + ", msg:"
					+ error.errorMessage + ", detail:"
					+ error.errorDetail);
		}		
		
		@Override
		public void onComplete(JSONObject response) {			
			handleResult(response);
		}
		
		protected void handleResult(JSONObject response){
			
		}
	}
	
	/**
	 * Maps each SDK request outcome to a messageHandler code: a missing network becomes 3, every
	 * other exception becomes 4, and a completed response gets a code read from its ret field.
	 */
	private class ShareListener implements IRequestListener {

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {			
			messageHandler.sendEmptyMessage(4);
			dismissProgress("IRequestListener.HttpStatusException:", e.getMessage());
		}

		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException e,
				Object state) {
			messageHandler.sendEmptyMessage(3);
			dismissProgress("IRequestListener.onNetworkUnavailableException:", e.getMessage());
		}

		@Override
		public void onIOException(IOException e, Object state) {	
			messageHandler.sendEmptyMessage(4);
			dismissProgress("IRequestListener.onIOException:", e.getMessage());
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			
			messageHandler.sendEmptyMessage(4);
			dismissProgress("IRequestListener.onUnknowException:", e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			
			messageHandler.sendEmptyMessage(4);
			dismissProgress("IRequestListener.onMalformedURLException", e.toString());
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			messageHandler.sendEmptyMessage(4);
			dismissProgress("IRequestListener.SocketTimeoutException:", e.getMessage());
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			messageHandler.sendEmptyMessage(4);
			dismissProgress("IRequestListener.onConnectTimeoutException:", e.getMessage());
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			messageHandler.sendEmptyMessage(4);
			dismissProgress("IRequestListener.onJSONException:", e.getMessage());
		}

		@Override
		public void onComplete(JSONObject response, Object arg1) {
			// Closes the dialog before the response is parsed, so the dialog is closed even if
			// parsing fails below.
			dismissProgress("IRequestListener.onComplete:", response.toString());
			handleResponse(response,arg1);
		}
		
		protected void handleResponse(JSONObject response, Object state) {			
			DebugLog2.logTransition("TencentStoryActivity", response.toString());
			try {
				// A ret of 0 posts success, 100030 posts code 1, and 100014, 100015 and 100016
				// each post code 2; any other value posts code 3. A missing or non-integer ret is
				// caught and logged, so no toast appears.
				int ret = response.getInt("ret");
				if (ret == 0) {
					messageHandler.sendEmptyMessage(0);
				} else if (ret == 100030) {
					messageHandler.sendEmptyMessage(1);
				} else if (ret == 100014) {
					messageHandler.sendEmptyMessage(2);
				} else if (ret == 100015) {
					messageHandler.sendEmptyMessage(2);
				} else if (ret == 100016) {
					messageHandler.sendEmptyMessage(2);
				} else {
					messageHandler.sendEmptyMessage(3);
				}
				
			} catch (Exception e) {
				DebugLog2.logDebug("TencentStoryActivity", "BaseApiListener doComplete error:" + e.getMessage());
			}
		}		
		
	}
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_story);
		
		DebugLog2.logDebug("TencentStoryActivity","onCreate");
        
		// 注册Activity
		AppManager.getInstance().addActivity(this);
		// init runs after setContentView because it looks up views in that layout.
		init();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);
	}
	
}
