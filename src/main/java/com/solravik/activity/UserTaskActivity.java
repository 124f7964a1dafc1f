/*
 * Shows the task screen, with check-in, invite-friends and review tasks plus reward amounts
 * fetched from the user account endpoint. initView sets up the header and buttons, caches the card
 * number from App.appConfig, and starts a LoadTask. The task calls onInit on the UI thread to show
 * a loader, runs requestData off it, then hides the loader and passes parseResult's text to
 * showPoints. The requestPath field is shared between the load started in initView and showPoints,
 * which uses it to decide whether to parse the reply.
 */
package com.solravik.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.activity.device.AppExitHelper;
import com.solravik.activity.model.ApiConfig;
import com.solravik.activity.model.LocationResult;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserTaskActivity extends com.solravik.activity.base.BaseActivity {


    /**
     * Every button handler overwrites these shared fields with a fresh intent and bundle on each
     * click.
     */
    private Intent intent;
    private Bundle extras;
    private TextView inviteText, commentText;
    private String requestPath = "";

    /**
     * Serves both as the path appended to ApiConfig.baseUrl and as the tag compared against
     * requestPath and paths[0].
     */
    private String userAccountPath = "users.asmx/GetUserAccount";
    private String restCard = "";

    private void initView() {
        // 返回主页
        View view = this.findViewById(R.id.ind_head);
        TextView text_title = (TextView) view.findViewById(R.id.tv_head_title);
        text_title.setText("芒果任务");
        ImageView imgDigwash = (ImageView) view.findViewById(R.id.img_head_back);
        imgDigwash.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserTaskActivity.this.finish();
            }
        });
        inviteText = (TextView) findViewById(R.id.tv_task_invite);
        commentText = (TextView) findViewById(R.id.tv_task_comment);

        // Read once during view setup; all three buttons use this copy, so a card number changed
        // later in App.appConfig is not seen until the screen is rebuilt.
        restCard = App.appConfig.restCard;


        // 签到
        ((Button) this.findViewById(R.id.btn_task_checkin)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intent = new Intent(UserTaskActivity.this, UserDakaActivity.class);
                extras = new Bundle();
                extras.putString("restCard", restCard);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        // 邀请好友
        ((Button) this.findViewById(R.id.btn_task_invite)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intent = new Intent(UserTaskActivity.this, WebtopActivity.class);
                extras = new Bundle();
                // "0" stands in when no card is stored. For example, restCard "" gives restcard=0
                // with the sign taken over "0", while restCard "8801" gives restcard=8801 with the
                // sign over "8801".
                String str = "0";
                if (!restCard.equals("")) {
                    str = restCard;
                }
                // The sign is the md5 of the same value sent as restcard joined to a fixed suffix,
                // lowercased, so the two query parts always change together.
                String url = "http://m.hotelapp.example/activity/InviteShare_promoter/?restcard=" + str + "&sign="
                        + AppPrefs.md5(str + "YOUR_SIGN_KEY").toLowerCase()
                        + "&dev=android";
                logInfo("url", url);
                extras.putString("webUrl", url);
                extras.putString("from", "user");
                extras.putString("title", "邀请好友");
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        // 评价
        ((Button) this.findViewById(R.id.btn_task_comment)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intent = new Intent(UserTaskActivity.this, UserOrdersActivity.class);
                extras = new Bundle();
                extras.putString("restCard", restCard);
                // Passes the card and a "task" origin marker for the orders screen to read.
                extras.putString("from", "task");
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
        // requestPath also marks which endpoint was requested. showPoints parses the reply only when
        // it equals userAccountPath.
        requestPath = userAccountPath;
        LoadTask load = new LoadTask();
        String[] requestPaths = {requestPath};
        load.execute(requestPaths);
    }

    /**
     * Builds the full URL from paths[0]. Only the user account path gets restcard, timeStamp and
     * sign parameters; any other path is sent with an empty map. The actual call goes to the
     * two-argument requestData overload of the base class. It runs on the AsyncTask worker thread.
     */
    public LocationResult requestData(String[] paths) {
        // api接口
        String path = ApiConfig.baseUrl + paths[0];
        String restCard = "";
        String timeStamp = "";
        String sign = "";
        Map<String, String> requestParams = new HashMap<String, String>();
        if (paths[0].equals(userAccountPath)) {
            restCard = App.appConfig.restCard;
            String userToken = AppPrefs.getUserToken(this);
            // The timestamp is milliseconds as a decimal string and goes into the md5 as restCard
            // + timeStamp + salt, so the sign differs on every request.
            timeStamp = System.currentTimeMillis() + "";
            sign = AppPrefs.md5(restCard + timeStamp + "YOUR_SIGN_SALT");
            requestParams.put("restcard", restCard);
            requestParams.put("timeStamp", timeStamp);
            requestParams.put("sign", sign);
        }
        return requestData(path, requestParams);
    }

    public void showPoints(String result) {
        try {
            // An empty reply is skipped. Malformed JSON, an empty array or a missing key throws,
            // and the exception is caught and logged, leaving both labels with their layout text.
            if (requestPath.equals(userAccountPath) && !result.equals("")) {
                JSONArray jsonarr = new JSONArray(result);
                JSONObject jsobj = jsonarr.getJSONObject(0);
                // For example, a first element {"InviteReg_Point":5,"Comment_Max_Point":20} sets
                // the labels to "奖励:5芒果" and "最多可奖励:20青芒果".
                int InviteReg_Point = jsobj.getInt("InviteReg_Point");
                int Comment_Max_Point = jsobj.getInt("Comment_Max_Point");
                inviteText.setText("奖励:" + InviteReg_Point + "芒果");
                commentText.setText("最多可奖励:" + Comment_Max_Point + "青芒果");
            }
        } catch (Exception ex) {
            logInfo("AfterData", ex.toString());
        }
    }

    @Override
    public void onInit() {
        showLoading2();
    }

    private class LoadTask extends AsyncTask<String, Integer, LocationResult> {
        @Override
        protected LocationResult doInBackground(String... params) {
            // Runs off the UI thread, so nothing reached from here may touch views.
            return UserTaskActivity.this.requestData(params);
        }

        @Override
        protected void onPreExecute() {
            // Called on the UI thread before the background work starts, which puts the loader on
            // screen first.
            UserTaskActivity.this.onInit();
        }

        @Override
        protected void onPostExecute(LocationResult result) {
            // The loader is hidden before parsing, so it disappears even when showPoints hits an
            // exception.
            UserTaskActivity.this.hideLoading2();
            UserTaskActivity.this.showPoints(UserTaskActivity.this.parseResult(result));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, as the window feature must precede
        // content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_task);
        AppManager.getInstance().addActivity(this);
        initView();
    }


}
