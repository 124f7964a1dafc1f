/*
 * Static notice page: it sets a tiled background on the layout and reports pause and resume to
 * Umeng analytics.
 */
package com.solravik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.solravik.util.AppManager;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DebugLog2;

public class NoticeActivity extends Activity {

    // layout
    private LinearLayout noticeLayout;

    /**
     * 初始化组件
     */
    private void initViews() {
        // Called from onCreate after setContentView, which the lookup needs.
        noticeLayout = (LinearLayout) findViewById(R.id.notice_layout);
        noticeLayout.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice);
        DebugLog2.logDebug("NoticeActivity", "onCreate");
        // 将当前Activity加入管理列表
        AppManager.getInstance().addActivity(this);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计
        MobclickAgent.onResume(this);
    }

}
