/*
 * Lets a visitor without an account look up a hotel order by order number and mobile phone. The
 * submit button checks that the order number is not empty and the phone passes
 * StringUtil.isMobileNumber, then opens OrderDetailsActivity with both values; otherwise it shows
 * a toast naming the first field that failed.
 */
package com.solravik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravik.activity.base.BaseActivity;
import com.solravik.util.AppManager;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.StringUtil;

/**
 * 非会员订单查询
 */
public class NonMemberOrderInquiresActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root layout that gets the tiled background.
     */
    private LinearLayout layout;
    private EditText numberInput;
    private EditText phoneInput;
    private Button submitButton;

    /**
     * Trimmed copies of the two inputs, refreshed on each submit.
     */
    private String orderNum;
    private String phone;

    /**
     * Sets up the shared header and the form fields; onCreate calls it after setContentView, which
     * these lookups need.
     */
    private void initHeader() {
        View header = findViewById(R.id.ind_head);
        TextView title = (TextView) header.findViewById(R.id.tv_head_title);
        title.setText("酒店订单");
        ImageView backImg = (ImageView) header.findViewById(R.id.img_head_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NonMemberOrderInquiresActivity.this.finish();
            }
        });
        backImg.setVisibility(View.VISIBLE);

        layout = (LinearLayout) findViewById(R.id.non_member_order_layout);
        layout.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));
        numberInput = (EditText) findViewById(R.id.non_member_order_num);
        phoneInput = (EditText) findViewById(R.id.non_member_phone);
        submitButton = (Button) findViewById(R.id.non_member_order_inquires_btn);
        // The activity itself handles the submit click in onClick.
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.non_member_order_inquires_btn) {
            orderNum = numberInput.getText().toString().trim();
            phone = phoneInput.getText().toString().trim();
            // Starts with the order-number message: an empty order number shows it whatever the
            // phone holds, and a filled one with a bad phone switches it to the phone message.
            int alertId = R.string.input_order_num;
            if (!orderNum.equals("")) {
                // 验证手机
                if (StringUtil.isMobileNumber(phone)) {
                    Intent intent = new Intent(this, OrderDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // type 0 and the mobile and orderNum keys make up the lookup
                    // OrderDetailsActivity receives.
                    bundle.putInt("type", 0);
                    bundle.putString("mobile", phone);
                    bundle.putString("orderNum", orderNum);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Returns early so a valid submit shows no toast.
                    return;
                } else {
                    alertId = R.string.please_input_phone_number;
                }
            }
            DialogUtil.showToast(getString(alertId));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.non_member_order);
        DebugLog2.logDebug("NonMemberOrderInquiresActivity", "onCreate");
        // 将当前Activity加入管理列表
        AppManager.getInstance().addActivity(this);

        initHeader();
    }

}
