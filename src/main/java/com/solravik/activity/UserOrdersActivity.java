/*
 * Shows the logged-in user's orders as one OrderFragment page per order status, in a ViewPager
 * linked to a TabLayout under a custom header. initView checks the login flag in AppPrefs, reads
 * Restcard from the stored user JSON and builds the pages from two resource arrays matched by
 * index. When the user is not logged in, it shows only an empty layout. onResume calls
 * checkLoginOnResume, which reruns initView whenever the stored Restcard differs from the one in
 * use. An optional "from" extra changes behavior: "task" shows the back button, hides the
 * status-bar spacer and opens the fifth page, while no extra makes back a double-press exit.
 */
package com.solravik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.App;
import com.solravik.activity.adapter.TabAdapter;
import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.device.AppExitHelper;
import com.solravik.activity.fragment.OrderFragment;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.DebugLog2;
import com.solravik.util.StatusBarHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单Tab
 * */
public class UserOrdersActivity extends BaseActivity {
    private Intent intent;
    private ViewPager vp;
    private TabLayout tab;

    /**
     * Stays "" until initView reads it from the stored user data. checkLoginOnResume compares
     * against it, so an empty value makes the first logged-in resume rebuild the pages.
     */
    private String restCard = "";

    private String logTag = "UserOrdersActivity";
    private String[] tabTitles;
    /**
     * Must have at least as many entries as tabTitles, because the fragment loop indexes it by tab
     * position.
     */
    private int[] tabStatusValues;//订单状态，和订单列表项目对应
    private int selectedIdx = 0;//默认选中项
    private String selectedTitle = "";//初始选中项的标题
    /**
     * Stays "" unless the intent carries a "from" extra. onBackPressed and the initial page choice
     * both branch on it.
     */
    private String from = "";

    private ArrayList<Fragment> fragments;

    private TabAdapter pagerAdapter;

    private long lastBackPressTime = 0;

    /**
     * 初始化控件事件
     */
    private void initView() {

        View v = findViewById(R.id.ind_head);
        //head
        TextView title = (TextView)v.findViewById(R.id.tv_head_title);
        title.setText("订单");
        ImageView back = (ImageView)v.findViewById(R.id.img_head_back);
        back.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View statusBg = v.findViewById(R.id.v_status_bar_fix);
        statusBg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                StatusBarHelper.getStatusBarHeight(this)));

        //判断是否登录
        LinearLayout null_layout = (LinearLayout)findViewById(R.id.line_user_order_null);
        // When not logged in, setup stops here: restCard and from keep their earlier values and no
        // pages or adapter are created.
        if (AppPrefs.hasLogined(this)==false) {
            Toast.makeText(this, getString(R.string.mine_hasnot_login), Toast.LENGTH_SHORT).show();
            null_layout.setVisibility(View.VISIBLE);
            return;
        }
        null_layout.setVisibility(View.GONE);
        //接收上一页面传过来的值
        intent = getIntent();

        //取用户的基本信息
        String user_info = AppPrefs.getUserData(this);
        try {
            JSONObject json = new JSONObject(user_info);
            // A missing key or unparsable user data is only logged, and restCard keeps its
            // previous value (initially "").
            restCard = json.getString("Restcard");
        } catch (JSONException ex) {
            logWarning("init", ex.toString());
        }
        if (intent.hasExtra("from")) {
            from = intent.getStringExtra("from");
            if (from.equals("task")) {
                statusBg.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
            }
        }
        DebugLog2.logDebug(logTag + "-init", restCard);

        vp = (ViewPager)findViewById(R.id.vp_order);
        tab = (TabLayout)findViewById(R.id.tabl_order);

        // One page per title. Title i, status value i and fragment index i all describe the same
        // tab.
        tabTitles = getResources().getStringArray(R.array.arr_order_status_name);
        tabStatusValues = getResources().getIntArray(R.array.arr_order_status_value);

        fragments = new ArrayList<>();
        for (int i=0; i < tabTitles.length; i++) {
            OrderFragment fragment = OrderFragment.newInstance(i, tabStatusValues[i], restCard);
            fragments.add(fragment);
        }

        // A limit equal to the page count keeps every OrderFragment attached once created, instead
        // of dropping pages that are out of view.
        vp.setOffscreenPageLimit(tabTitles.length);
        pagerAdapter = new TabAdapter(getSupportFragmentManager(), fragments, tabTitles);
        vp.setAdapter(pagerAdapter);
        tab.setupWithViewPager(vp);

        if (from.equals("task")) {
            // Arriving from "task" opens the fifth page instead of the first.
            vp.setCurrentItem(4);
        }
    }

    /**
     * Reruns initView, which creates new fragments and a new adapter, only when the stored
     * Restcard differs from restCard. Starting logged out and then logging in turns "" into the
     * new card and builds the pages. An unchanged card or a JSON error leaves the page as it is.
     */
    private void checkLoginOnResume() {
        LinearLayout null_layout = (LinearLayout)findViewById(R.id.line_user_order_null);
        if (AppPrefs.hasLogined(this)==false) {
            Toast.makeText(this, getString(R.string.mine_hasnot_login), Toast.LENGTH_SHORT).show();
            null_layout.setVisibility(View.VISIBLE);
        } else {
            null_layout.setVisibility(View.GONE);
            //取用户的基本信息
            logInfo("resumeCheck", "restcard:" + restCard);
            String user_info = AppPrefs.getUserData(this);
            try {
                JSONObject json = new JSONObject(user_info);
                String newRestcard = json.getString("Restcard");
                logInfo("resumeCheck", "newRestcard:" + newRestcard);
                if (!restCard.equals(newRestcard)) {
                    restCard = newRestcard;
                    initView();
                }
            } catch (JSONException ex) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no "from" this is the top-level page. Back presses at 10000 ms and 11500 ms differ
        // by 1500, which exits the app. lastBackPressTime starts at 0, so the first press always
        // shows the toast.
        if (from.equals("")) {
            //两次返回间隔在2秒内则退出应用
            long currentTime = System.currentTimeMillis();
            // Only a gap above 2000 ms shows the toast, so presses exactly 2000 ms apart exit. The
            // time is recorded only on the toast branch.
            if (currentTime-lastBackPressTime > 2000) {
                showToast("再按一次退出蓝橙订酒店");
                lastBackPressTime = System.currentTimeMillis();
                logInfo("backPress", lastBackPressTime+"");
            } else {
                AppExitHelper.exitApp(this);
            }
        } else {
            // With a "from" extra, back just closes this page, as a normal activity would.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_orders);
        DebugLog2.logDebug(logTag, "onCreate");

        AppManager.getInstance().addActivity(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check also runs on the first resume after onCreate, when the card normally matches
        // and nothing is rebuilt.
        logInfo("onResume", "1");
        App.openHomeActivity(this);

        //登录用户变化时重建页面
        checkLoginOnResume();
    }
}
