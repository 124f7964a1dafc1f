/*
 * Splash screen that shows the welcome layout, starts the location client and push service, and
 * after 2000 ms opens NewIndexActivity and finishes itself. onCreate takes the location client
 * from the App object, sets its options, then starts it, and posts the delayed jump message.
 * onDestroy drops that pending message and stops the client. Analytics and push are paused and
 * resumed with the activity lifecycle. The back key is consumed for as long as the screen is
 * shown.
 */
package com.solravik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.solravik.App;
import com.solravik.util.AppManager;
import com.solravik.util.DebugLog2;

public class WelcomeActivity extends Activity {

    private LocationClient locationClient;

    /**
     * Only a message with what == 1 opens the index screen; any other value is passed on to the
     * base handler and does nothing here.
     */
    Handler jumpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                openIndexActivity();
            }
            super.handleMessage(msg);
        }
    };

    // 消息处理.
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }
    };

    private void scheduleJump() {
        // The message id 1 must match both the check in jumpHandler and removeMessages(1) in
        // onDestroy, or the jump cannot be cancelled.
        jumpHandler.sendEmptyMessageDelayed(1, 2000);
    }

    private void openIndexActivity() {
        Intent intent = new Intent(WelcomeActivity.this, NewIndexActivity.class);
        startActivity(intent);
        App.overrideActivityTransition(WelcomeActivity.this, R.anim.zoomin, R.anim.zoomout);
        // Finishing the splash means pressing back on the index screen does not return here.
        finish();
    }

    private void startLocation() {
        // The client comes from the App object, not from this activity; it is configured and
        // started here and stopped in onDestroy.
        locationClient = ((App) getApplication()).locationClient;
        configureLocation();
        // start() runs after setLocOption, so the first request already uses these options.
        locationClient.start();
    }

    private void configureLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);
        option.setEnableSimulateGps(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        locationClient.setLocOption(option);
    }

    private void initPush() {
        JPushInterface.setDebugMode(App.debugLogging);
        JPushInterface.init(WelcomeActivity.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);

        DebugLog2.logDebug("WelcomeActivity->", "onCreate");

        // 添加到管理器
        AppManager.getInstance().addActivity(this);

        startLocation();
        // 消息推送
        initPush();

        scheduleJump();

    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a jump still pending when the activity goes away before 2000 ms, so the index
        // screen is not opened from a destroyed activity.
        jumpHandler.removeMessages(1);
        // locationClient is set in onCreate via startLocation, so this relies on onCreate having
        // run.
        locationClient.stop();
    }

    /**
     * 监听Keyevent键盘事件, 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the user cannot leave before the timed
            // jump.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);

        JPushInterface.onPause(WelcomeActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        JPushInterface.onResume(WelcomeActivity.this);
    }

}
