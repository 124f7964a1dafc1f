/*
 * Base activity that gives subclasses a loading dialog, toast and log helpers, requests through
 * ApiConfig with a shared response parser, and Glide image loading. onCreate runs the initLayout
 * hook first, then stores the context, builds the loading dialog and sets the status bar text
 * color. While resumed, it listens for the "ExitApp" broadcast so that it can finish itself, and
 * it reports resume and pause to JPushInterface and MobclickAgent. onDestroy releases the dialog
 * and the receiver.
 */
package com.solravik.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.solravik.activity.R;
import com.solravik.activity.device.StatusBarUtil;
import com.solravik.activity.model.ApiConfig;
import com.solravik.activity.model.LocationResult;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.DebugLog2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {

    private String logTag = "BaseActivity";

    public ScaledDialog loadingDialog2;

    public Context activityContext;

    private boolean exitReceiverRegistered = false;

    /**
     * Finishes this activity whenever an "ExitApp" broadcast arrives. It is registered in
     * onResume.
     */
    BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initLayout runs before activityContext and loadingDialog2 are assigned, so an override
        // cannot use either of them yet.
        initLayout();

        this.activityContext = this;

        // 加载自定义loading样式
        this.loadingDialog2 = new ScaledDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);

        // 设置顶部状态栏字色
        StatusBarUtil.setStatusTextColor(true, this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is cancelled and dismissed, then the field is cleared so that later
        // showLoading2 or hideLoading2 calls do nothing.
        if (loadingDialog2 != null) {
            loadingDialog2.cancel();
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }

        // The flag makes sure unregisterReceiver is called only after onResume has registered the
        // receiver.
        if (exitReceiverRegistered) {
            unregisterReceiver(exitReceiver);
            exitReceiverRegistered = false;
        }
    }

    /**
     * 布局控件初始化
     */
    protected void initLayout() {
    }

    /**
     * 数据初始化
     */
    public void onInit() {
    }

    /**
     * 请求数据
     */
    public LocationResult requestData(String requestName, Map<String, String> params) {
        // Any exception from building or sending the request is caught and passed to
        // DebugLog2.logDebug, and the method returns null. The URL is logged only after a request
        // has returned.
        try {
            ApiConfig api = new ApiConfig();
            LocationResult result = api.request(requestName, params);
            DebugLog2.logDebug(this.getClass().getSimpleName() + "_url", api.buildUrl(requestName, params));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog2.logDebug(this.getClass().getSimpleName() + "_GetHttpData", e.toString());
        }
        return null;
    }

    /**
     * 解析结果
     */
    public String parseResult(LocationResult result) {
        // Turns a response into body text or shows a toast. Status 0 shows request_outtime and
        // status 500 shows host_error. Status 200 with a non-empty body is URL-decoded and
        // stripped of the XML wrapper strings. Any other status shows "code-request_error". Every
        // case except a decoded body returns "", including a null result.
        String msg = "";
        if (result != null) {
            if (result.statusCode == 0) {
                msg = getString(R.string.request_outtime);
                showToast(msg);
            } else if (result.statusCode == 500) {
                msg = getString(R.string.host_error);
                showToast(msg);
            } else {
                boolean isSuccess = result.statusCode == 200;
                if (isSuccess) {
                    if (!result.body.equals("")) {
                        msg = result.body;
                        if (!msg.equals("")) {
                            String content = "";
                            try {
                                // URLDecoder also turns '+' into a space. If the charset lookup
                                // fails, content stays "", which would then be returned.
                                content = URLDecoder.decode(msg, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            content = content.replace("<string xmlns=\"http://tempuri.org/\">", "");
                            content = content.replace("<string xmlns=\"http://jf.hotelapp.example/\">", "");
                            content = content.replace("</string>", "");
                            content = content.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");

                            logInfo("baseCheckResult", content);

                            return content;
                        }
                    }
                } else {
                    DebugLog2.logDebug("baseCheckResult", result.exception.toString() + "," + result.statusCode);
                    msg = result.statusCode + "-" + getString(R.string.request_error);
                    showToast(msg);
                }

            }

        }
        return "";
    }


    /**
     * 跳转另一个Activity
     */
    public void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        this.startActivity(intent);
    }

    /**
     * 向下旋转箭头（还原）
     */
    public void rotateDown(ImageView image) {
        // Rotation is absolute, so repeated calls do not add up: rotateUp always ends at 180
        // degrees and rotateDown always ends at 0.
        image.animate().rotation(0);
    }

    /**
     * 向上旋转箭头，旋转180度
     */
    public void rotateUp(ImageView image) {
        image.animate().rotation(180);
    }

    /**
     * 加载图片
     */
    public void loadImage(String url, ImageView image) {
        // Glide first shows a copy at 30% of the full size, then swaps in the full image.
        Glide.with(this)
                .load(url)
                .thumbnail(0.3f)
                .into(image);
    }

    /**
     * f is the thumbnail size multiplier, as with the 0.3 in loadImage. The image is
     * center-cropped to fill the view.
     */
    public void loadImageScaled(String url, ImageView image, float f) {
        Glide.with(this)
                .load(url)
                .centerCrop()
                .thumbnail(f)
                .into(image);
    }

    protected void logInfo(String tag, String info) {
        DebugLog2.logDebug(this.getClass().getSimpleName() + "_" + tag, info);
    }

    protected void logWarning(String tag, String info) {
        DebugLog2.logError(this.getClass().getSimpleName() + "_" + tag, info);
    }

    public String getStringById(int id) {
        return this.getResources().getString(id);
    }

    public void showLoading2() {

        if (loadingDialog2 != null) {

            // The dialog's close icon is hidden before each show, so the loading dialog cannot be
            // closed from that icon.
            ImageView iv_close = (ImageView) loadingDialog2.findViewById(R.id.close_dialog_icon);
            iv_close.setVisibility(View.GONE);
            loadingDialog2.show();
        }
    }

    public void hideLoading2() {

        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onPause() {
        super.onPause();

        JPushInterface.onPause(this);

        com.umeng.analytics.MobclickAgent.onPause(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExitApp");
        // Registration happens on every resume. The flag tells onDestroy that there is a receiver
        // to unregister.
        registerReceiver(exitReceiver, intentFilter);
        exitReceiverRegistered = true;

        JPushInterface.onResume(this);

        com.umeng.analytics.MobclickAgent.onResume(this);

    }
}
