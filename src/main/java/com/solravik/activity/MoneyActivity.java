/*
 * Shows the user's wallet balance and cashback amount, fetched from a member web service on a
 * background thread. initViews reads the card and phone from the launching intent, opens a loading
 * dialog through showLoading and starts loadRunnable. loadRunnable stores the raw reply in
 * responseData and posts message 6 (no network) or 7 (reply or failure) to the handler. The
 * handler closes the dialog and passes the reply to showBalance, which fills the two amount views.
 * The cancelled flag, set by closing or cancelling the dialog, makes the handler drop messages,
 * and responseCount lets onResume refetch once a reply has been handled.
 */
package com.solravik.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.activity.base.BaseActivity;
import com.solravik.net.UserMemberNet;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.DebugLog;
import com.solravik.util.DebugLog2;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyActivity extends BaseActivity {
    private Intent intent;
    private Bundle extras;
    private TextView tv_money_yue;
    private TextView tv_money_fanxian;//返现金额
    private String funds="";
    private String bonus="";
    private String restCard="";
    private String userPhone="";
    private ScaledDialog loadingDialog;
    private UserMemberNet apiClient;
    /**
     * Set by the dialog's close icon or cancel; while true the handler ignores every message, and
     * only showLoading resets it.
     */
    private boolean cancelled = false;
    /**
     * Stays true until a non-null reply reaches the handler; while true, closing or cancelling the
     * loading dialog also finishes the activity, so leaving before any balance appears exits the
     * screen.
     */
    private boolean firstLoad = true;
    /**
     * Written on the background thread and read on the main thread after message 7; null marks a
     * request that threw.
     */
    private String responseData = "";
    private String textA = "";
    private String textB = "";
    private String textC = "";
    private String textD = "";
    private String textE = "";
    private String textF = "";
    /**
     * Counts message 7 deliveries that got past the cancelled check; onResume refetches only when
     * it is above zero, so the onResume right after onCreate does not start a second request.
     */
    private int responseCount = 0;
    private JSONArray accountArray;


    /**
     * Created with the looper of the thread building the activity, the main thread, so views and
     * the dialog are only touched here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (cancelled) {
                return;
            }

            switch (msg.what) {
                // No network: the dialog closes, but responseCount is not raised, so onResume will
                // not retry.
                case 6:
                    if (!cancelled)
                    {
                        dismissLoading();
                    }
                    break;
                case 7:
                    // Counted even when the reply is null, so a failed first load still enables
                    // refetching on resume.
                    responseCount++;
                    if (!cancelled)
                    {
                        dismissLoading();
                        // A null reply means the request threw; the dialog is closed and the views
                        // keep their previous text.
                        if (responseData == null)
                            break;
                        else {
                            // Once cleared, dismissing a later dialog no longer finishes the
                            // activity.
                            if (firstLoad) {
                                firstLoad=false;
                            }
                            DebugLog2.logDebug("MoneyActivity->", responseData);
                            showBalance(responseData);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs off the main thread, so it only stores the response and posts a message. If the request
     * throws, responseData is cleared and message 7 is still sent, so the loading dialog closes.
     */
    private Runnable loadRunnable=new Runnable() {
        @Override
        public void run() {
            try {
                // Checked before calling the service so the user gets the dialog closed instead of
                // waiting on a request that cannot succeed.
                if (NetworkUtil.isNetworkDisconnected(MoneyActivity.this)) {
                    handler.sendEmptyMessage(6);
                    return;
                }
                // Blocking call; restCard is passed as read from the launching intent, or empty if
                // that extra was absent.
                responseData= apiClient.getUserPrize(restCard);
                handler.sendEmptyMessage(7);
            } catch (Exception e) {
                DebugLog2.logDebug("MoneyActivity->", e.toString());
                responseData = null;
                handler.sendEmptyMessage(7);
            }
        }
    };

    /**
     * Expects the reply as two JSON arrays written back to back. Splitting on "][" and restoring
     * the lost brackets yields two parseable arrays: "[{"Result":true}][{"a":1}]" splits into
     * "[{"Result":true}" and "{"a":1}]", rebuilt as "[{"Result":true}]" and "[{"a":1}]". The first
     * object's Result chooses between showing Bamount and YXAmount or toasting ErrorMsg; any parse
     * error, including a reply without "][", is only logged.
     */
    private void showBalance(String str)
    {
        try {
            String[]dataArray=str.split("\\]\\[");
            JSONArray modelArray = new JSONArray(dataArray[0]+"]");
            JSONObject model = modelArray.getJSONObject(0);
            if(model.getBoolean("Result"))
            {
                accountArray = new JSONArray("["+dataArray[1]);
                textD = model.getString("Bamount");
                textE = model.getString("YXAmount");
                tv_money_yue.setText(textD);
                tv_money_fanxian.setText(textE);
            }
            else {
                Toast.makeText(MoneyActivity.this, model.getString("ErrorMsg"),Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            DebugLog2.logDebug("MoneyActivity->", e.toString());
        }
    }



	/**
	 * Wires the header back button and withdraw button, copies up to four extras into fields, then
	 * shows the dialog and starts the first fetch.
	 */
	private void initViews()
	{
        View top= findViewById(R.id.ind_head);
        ((TextView) top.findViewById(R.id.tv_head_title)).setText("我的钱包");
        ImageView tv_head_back= (ImageView) top.findViewById(R.id.img_head_back);
        tv_head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_head_back.setVisibility(View.VISIBLE);
        tv_money_yue = (TextView) findViewById(R.id.tv_money_yue);
        tv_money_fanxian = (TextView) findViewById(R.id.tv_money_fanxian);
        intent=getIntent();
        if(intent!=null)
        {
            Bundle bundle = intent.getExtras();
            // Each extra is copied only when present; otherwise the field keeps its empty default.
            if (bundle.containsKey("funds")) {
                funds = bundle.getString("funds");
            }
            if (bundle.containsKey("bonus")) {
                bonus = bundle.getString("bonus");
            }
            if (bundle.containsKey("restCard")) {
                restCard = bundle.getString("restCard");
            }
            if (bundle.containsKey("userPhone")) {
                userPhone = bundle.getString("userPhone");
            }
        }
        ((TextView) findViewById(R.id.tv_money_tixian)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the intent field, so it no longer refers to the launching intent after
                // this tap.
                intent = new Intent(MoneyActivity.this, UserTixianActivity.class);
                extras = new Bundle();
                extras.putString("restCard", restCard);
                extras.putString("userPhone", userPhone);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });


        // showLoading also obtains apiClient, which loadRunnable calls, so it must run before the
        // thread starts.
        showLoading();

        new Thread(loadRunnable).start();
	}


    /**
     * Resets cancelled, fetches the shared UserMemberNet instance on first use and builds a new
     * dialog on every call.
     */
    private void showLoading() {
        cancelled = false;
        if (apiClient == null)
        {
            apiClient = UserMemberNet.getInstance();
        }

        loadingDialog = new ScaledDialog(this, R.layout.solravik_loading_dialog,R.style.FullHeightDialog);
        final TextView loadInfo = (TextView) loadingDialog.findViewById(R.id.load_info_text);
        loadInfo.setText(StringUtil.getLoadingTips(this));

        ImageView loadCloseButton = (ImageView)loadingDialog.findViewById(R.id.close_dialog_icon);
        loadCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so this handler sets cancelled and
                // finishes the activity itself.
                loadingDialog.dismiss();
                cancelled = true;
                if (firstLoad) {
                    finish();
                }
            }
        });

        // Lets the back key cancel the dialog, which reaches the cancel listener below with the
        // same effect as the close icon.
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
                if (firstLoad) {
                    finish();
                }
            }
        });
        loadingDialog.show();
    }

    /**
     * Nulling the field makes a second dismiss a no-op; any exception from dismiss is only logged.
     */
    private void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            DebugLog2.logDebug("MoneyActivity->", e.toString());
        }
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money);
		AppManager.getInstance().addActivity(this);
		DebugLog.logDebug("MoneyActivity->", "onCreate");
		initViews();
	}



    @Override
    public void onResume() {//重新获取数据
        super.onResume();
        // Refetches without showLoading, so no dialog appears and cancelled keeps whatever value
        // it had.
        if (responseCount > 0) {
            DebugLog2.logDebug("MoneyActivity->_onResume_i", responseCount + "");
            new Thread(loadRunnable).start();
        }
    }
}
