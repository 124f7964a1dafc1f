/*
 * Runs a "more" menu screen whose rows open other activities or share the app. onClick dispatches
 * on the clicked view id: two rows open web pages, one opens a notice screen, one opens a separate
 * share activity, one hands plain text to the system share chooser, and one opens a bottom dialog.
 * That dialog sends a webpage message through the WX SDK client created in onCreate, to either a
 * single chat or the timeline, linking to App.partnerUrl plus the App.restCard value. Statistics
 * events are reported on some taps and on every pause and resume.
 */
package com.solravik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.StatisticsAgent;
import com.solravik.App;
import com.solravik.util.AppPrefs;
import com.solravik.util.AppManager;
import com.solravik.util.BitmapUtil;
import com.solravik.util.BitmapUtil2;
import com.solravik.util.DebugLog2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MoreActivity extends Activity implements OnClickListener {
    private LinearLayout moreLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout recommendLayout;
    private RelativeLayout noticeLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout shareOthersLayout;
    private RelativeLayout shareFriendsLayout;
    private Intent intent;

    private IWXAPI wxApi;
    private final int thumbSize = 150;
    private String shareTag = "";
    private String requestType = "send_req";

    /**
     * Builds a per-request id by appending the current milliseconds to the type, for example
     * "webpage" at 1000 ms gives "webpage1000"; null gives just "1000". Two requests in the same
     * millisecond get the same id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }


    /**
     * Every row uses this activity as its listener, so all row taps are routed through onClick by
     * view id; only the back image has its own listener.
     */
    private void initViews() {
        moreLayout = (LinearLayout) findViewById(R.id.more_layout);
        moreLayout.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));

        aboutLayout = (RelativeLayout) findViewById(R.id.about_solravik);
        aboutLayout.setOnClickListener(this);
        recommendLayout = (RelativeLayout) findViewById(R.id.solravik_recommend);
        recommendLayout.setOnClickListener(this);
        noticeLayout = (RelativeLayout) findViewById(R.id.solravik_notice);
        noticeLayout.setOnClickListener(this);
        shareLayout = (RelativeLayout) findViewById(R.id.solravik_share);
        shareLayout.setOnClickListener(this);
        shareOthersLayout = (RelativeLayout) findViewById(R.id.solravik_share_others);
        shareOthersLayout.setOnClickListener(this);
        shareFriendsLayout = (RelativeLayout) findViewById(R.id.solravik_share_to_friends);
        shareFriendsLayout.setOnClickListener(this);
        ImageView backBtn = (ImageView) findViewById(R.id.img_back);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * wxSceneFlag 0 targets a single chat and 1 the timeline; any other value leaves req.scene
     * unset. Any exception while building or sending is shown as a toast with its text and logged.
     */
    private void shareWebpage(int wxSceneFlag) {
        try {
            // A null restCard becomes empty, so the link then ends in "&cid=" with no value.
            String partnerId = App.restCard == null ? "" : App.restCard;
            // The id is joined with "&", so it is appended as one more query parameter to
            // App.partnerUrl.
            String url = App.partnerUrl + "&cid=" + partnerId;
            String message = AppPrefs.getShareInfo(this) + " " + this.getString(R.string.story_info);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = getString(R.string.app_name);
            msg.description = message;
            // The thumbnail is the app logo decoded from resources and converted to bytes for the
            // message.
            byte[] thumb = BitmapUtil2.bmpToByteArray(
                    BitmapFactory.decodeResource(getResources(), R.drawable.solravik_logo), true);
            msg.thumbData = thumb;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;

            // 表示发送给朋友圈  WXSceneTimeline
            // 表示发送给好友  WXSceneSession
            if (wxSceneFlag == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (wxSceneFlag == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            // Uses the client created in onCreate; calling this before initWxApi would hit a null
            // wxApi.
            this.wxApi.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            DebugLog2.logDebug("MoreActivity", e.toString());
        }
    }


    //初始化 to Wx sdk
    private void initWxApi() {
        // The same app id goes to both the factory and registerApp; onCreate calls this once,
        // after initViews, so wxApi is ready before any share row can be tapped.
        wxApi = WXAPIFactory.createWXAPI(MoreActivity.this,
                "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Stores call type "3" in AppPrefs, then builds a full-width dialog anchored to the bottom of
     * the screen with its own animation.
     */
    private void showShareDialog() {
        AppPrefs.saveCallWxType(MoreActivity.this, "3");
        final Dialog dialog = new Dialog(MoreActivity.this, R.style.bottom_dialog); //对话框风格样式（底部显示）
        // 创建一个新的Dialog
        LinearLayout layout = (LinearLayout) LayoutInflater.from(MoreActivity.this).inflate(R.layout.dialog_share_wx, null);  // 指定自定义Dialog布局
        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.dialogbotstyle);    //添加动画

        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;//设置x坐标
        params.y = -20;//设置y坐标

        params.width = getResources().getDisplayMetrics().widthPixels;//设置dialog宽度为屏幕宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layout.measure(0, 0);

        //测试透明值
        params.alpha = 9.0f;//设置透明度

        window.setAttributes(params);  //将属性设置给窗体

        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dlg_title);
        final TextView tvTextshare = (TextView) layout.findViewById(R.id.tv_dlg_wx);
        final TextView tvImgshare = (TextView) layout.findViewById(R.id.tv_dlg_pyq);
        final TextView tvPyq = (TextView) layout.findViewById(R.id.tv_dlg_pyq_left);
        TextView tvCancel = (TextView) layout.findViewById(R.id.tv_dlg_cancel);
        tvCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Shares to a single chat; the dialog stays open afterwards because only the cancel text
        // dismisses it.
        tvTextshare.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                shareWebpage(0);
            }
        });


        // Shares to the timeline, with the dialog likewise left open.
        tvImgshare.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                shareWebpage(1);

            }
        });

        dialog.show();//显示对话框


    }


    @Override
    public void onClick(View v) {
        // Ids with no case here are ignored.
        switch (v.getId()) {
            case R.id.about_solravik:
                intent = new Intent(this, WebtopActivity.class);
                intent.putExtra("webUrl", "http://m.app.example/about/about.html");
                startActivity(intent);
                break;
            case R.id.solravik_recommend:
                intent = new Intent(this, WebviewNiceActivity.class);
                intent.putExtra("webUrl", App.recommendUrl);
                startActivity(intent);
                break;
            case R.id.solravik_share:
                // Reports the event before opening TencentStoryActivity, which handles that share
                // itself.
                StatisticsAgent.onEvent(this, "ShareByQQ");
                intent = new Intent(this, TencentStoryActivity.class);
                startActivity(intent);
                break;
            case R.id.solravik_share_others:
                StatisticsAgent.onEvent(this, "ShareByOthers");
                // Plain text through the system chooser: subject is the app name and body a fixed
                // string resource, with no partner link added.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.story_default));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.story_rightnow)));

                break;
            case R.id.solravik_share_to_friends:
                // Reports the event, then lets the dialog choose the WX share target.
                StatisticsAgent.onEvent(this, "ShareNew");
                showShareDialog();
                break;

            case R.id.solravik_notice:
                intent = new Intent(this, NoticeActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        DebugLog2.logDebug("MoreActivity", "onCreate");
        AppManager.getInstance().addActivity(this);
        initViews();

        initWxApi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call below so the statistics agent sees each visible period of
        // this screen.
        StatisticsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
    }
}
