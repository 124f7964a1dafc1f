/*
 * Shows the logged-in user's coupons split across three tabs by status. onCreate sets the layout,
 * registers the activity with AppManager and calls initViews. initViews wires the title bar and
 * tab radio buttons, finishes early if no login is stored, and otherwise starts LoadCouponsTask.
 * The task runs requestCoupons on a background thread, then onPostExecute either toasts an error
 * or passes the raw JSON string to showCoupons. showCoupons buckets coupons by their Status field
 * and gives each tab's ListView its own CouponAdapter; the adapters share the activity-level
 * inflater.
 */
package com.solravik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.App;
import com.solravik.activity.base.BaseActivity;
import com.solravik.net.HttpManager;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.DebugLog;
import com.solravik.util.DebugLog2;
import com.solravik.util.ImageLoadHelper;
import com.solravik.util.ImageSdLoader;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserYhqActivity extends BaseActivity {

    private Intent intent;// 请求的意图
    private ListView noUseList;// 未使用优惠券列表
    private ListView hadUseList;// 已使用优惠券列表
    private ListView unUseList;// 失效优惠券列表

    private RadioButton noUseRadio;// 未使用
    private RadioButton hadUseRadio;// 已使用
    private RadioButton unUseRadio;// 失效

    private LinearLayout noUseLayout;// 未使用
    private LinearLayout hadUseLayout;// 已使用
    private LinearLayout unUseLayout;// 失效

    /**
     * Set by the first CouponAdapter constructed and reused by every adapter's getView afterwards.
     */
    private LayoutInflater inflater;// 页面适配装载

    ImageLoadHelper cacheHelper = new ImageLoadHelper();
    ImageSdLoader dataHelper = new ImageSdLoader();

    /**
     * Holds the full array from the latest response; showCoupons resets it to an empty array
     * before checking RespCode.
     */
    private JSONArray coupons;

    /**
     * Fetches the coupon list off the UI thread and hands the raw response to showCoupons on the UI
     * thread.
     */
    private class LoadCouponsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // showLoading forwards to the inherited showLoading2; the matching hideLoading2 runs
            // first in onPostExecute, so the indicator is cleared on both success and error.
            showLoading();
        }

        @Override
        protected String doInBackground(String... params) {
            // requestCoupons does not let exceptions escape, turning them into the string
            // "hosterror", so execute is called with no arguments and params is ignored.
            return requestCoupons();
        }

        @Override
        protected void onPostExecute(String result) {
            hideLoading2();
            // "hosterror" marks a request that threw in requestCoupons, and an empty body is
            // treated the same. Any other body, including a server-side failure, goes to
            // showCoupons, which shows RespMsg itself.
            if (result.equals("hosterror")
                    || result.equals("")) {
                Toast.makeText(UserYhqActivity.this,
                        getString(R.string.result_error), Toast.LENGTH_LONG)
                        .show();
            } else {
                showCoupons(result);
            }
        }
    }

    /**
     * Must run after setContentView because every lookup uses the inflated user_yhq layout. It
     * starts the load only at the end, so the lists and radio buttons are assigned before
     * showCoupons can touch them.
     */
    private void initViews() {
        View view = findViewById(R.id.ind_money);
        ((TextView) view.findViewById(R.id.tv_head_title))
                .setText(getString(R.string.user_jifen_youhuiquan));

        //使用返回优化
        ImageView ivback = (ImageView) view.findViewById(R.id.img_head_back);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivback.setVisibility(View.VISIBLE);

        // 判断是否登录，没有登录就关闭页面
        if (!AppPrefs.hasLogined(this)) {
            // Login is checked after the header is set up but before any tab wiring or network
            // call. The early return starts no LoadCouponsTask and leaves the list and radio
            // fields null.
            Toast.makeText(this, getString(R.string.mine_hasnot_login),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rdgYhq);
        noUseRadio = (RadioButton) findViewById(R.id.rdi_nouse);
        hadUseRadio = (RadioButton) findViewById(R.id.rdi_haduse);
        unUseRadio = (RadioButton) findViewById(R.id.rdi_useness);

        noUseLayout = (LinearLayout) findViewById(R.id.line_nouse);
        hadUseLayout = (LinearLayout) findViewById(R.id.line_haduse);
        unUseLayout = (LinearLayout) findViewById(R.id.line_useness);

        // With the radio circles hidden the buttons act as tabs. The selected tab shows only
        // through the text color and layout visibility set in the listener below.
        noUseRadio.setButtonDrawable(android.R.color.transparent);
        hadUseRadio.setButtonDrawable(android.R.color.transparent);
        unUseRadio.setButtonDrawable(android.R.color.transparent);

        // These tags, not the view ids, drive the branch in onCheckedChanged. A button whose tag
        // is neither "nouse" nor "haduse" falls into the third, expired branch.
        noUseRadio.setTag("nouse");
        hadUseRadio.setTag("haduse");
        unUseRadio.setTag("useness");

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                if (rb.getTag().toString().equals("nouse")) {
                    // One layout is shown and the other two hidden, and the matching button gets
                    // the highlight color while the others turn gray. For example, tapping the
                    // used tab hides line_nouse and line_useness and shows line_haduse.
                    noUseLayout.setVisibility(View.VISIBLE);
                    hadUseLayout.setVisibility(View.GONE);
                    unUseLayout.setVisibility(View.GONE);

                    noUseRadio.setTextColor(getResources().getColor(R.color.yellow_xs));
                    hadUseRadio.setTextColor(getResources().getColor(R.color.gray_txt_xs));
                    unUseRadio.setTextColor(getResources().getColor(R.color.gray_txt_xs));
                } else if (rb.getTag().toString().equals("haduse")) {
                    noUseLayout.setVisibility(View.GONE);
                    hadUseLayout.setVisibility(View.VISIBLE);
                    unUseLayout.setVisibility(View.GONE);

                    noUseRadio.setTextColor(getResources().getColor(R.color.gray_txt_xs));
                    hadUseRadio.setTextColor(getResources().getColor(R.color.yellow_xs));
                    unUseRadio.setTextColor(getResources().getColor(R.color.gray_txt_xs));
                } else {
                    noUseLayout.setVisibility(View.GONE);
                    hadUseLayout.setVisibility(View.GONE);
                    unUseLayout.setVisibility(View.VISIBLE);

                    noUseRadio.setTextColor(getResources().getColor(R.color.gray_txt_xs));
                    hadUseRadio.setTextColor(getResources().getColor(R.color.gray_txt_xs));
                    unUseRadio.setTextColor(getResources().getColor(R.color.yellow_xs));
                }

                DebugLog2.logDebug(
                        "UserYhqActivity->-checkId",
                        checkedId + ",tag:" + rb.getTag() + ","
                                + rb.getText());
            }
        });

        noUseList = (ListView) findViewById(R.id.lv_nouse);
        hadUseList = (ListView) findViewById(R.id.lv_haduse);
        unUseList = (ListView) findViewById(R.id.lv_useness);

        intent = getIntent();
        if (intent != null) {
            intent.getExtras();
        }

        // Started once per onCreate, so a recreated activity fetches the list again.
        new LoadCouponsTask().execute();
    }

    /**
     * Runs on the AsyncTask worker thread, so it must not touch views. It posts restCard, the
     * stored user token and whatever HttpManager.init put in the map to baseUrl plus
     * GetUserCouponCode, and returns the response body.
     */
    private String requestCoupons() {
        String call = "GetUserCouponCode";// 获取优惠券的接口
        Map<String, String> params = HttpManager.init(this);
        String result;
        try {
            String restCard = App.appConfig.restCard;// 商家编号
            String userToken = AppPrefs.getUserToken(this);// 登录后的token

            params.put("restCard", restCard);
            params.put("userToken", userToken);
            // 只记录接口地址，不记录带token的参数
            DebugLog2.logDebug(
                    "UserYhqActivity->_url",
                    HttpManager.baseUrl + call);

            result = HttpManager.post(HttpManager.baseUrl + call, params);

            DebugLog2.logDebug("UserYhqActivity->_result", result);
        } catch (Exception e) {
            DebugLog2.logDebug("UserYhqActivity->_http", e.toString());
            // Any exception from building the params or the POST is logged and replaced by this
            // value, which onPostExecute checks for.
            result = "hosterror";
        }
        return result;
    }

    /**
     * Parses the response, splits the coupons into the three tabs and sets
     * their adapters. A toast appears when RespCode is not "0" or the response cannot be parsed.
     */
    public void showCoupons(String result) {
        try {
            DebugLog2.logDebug("UserYhqActivity->", "钱包1");
            // RespCode and RespMsg are both read with getString, so a response missing either key
            // throws JSONException and ends in the catch's generic error toast rather than in the
            // else branch.
            JSONObject rs = new JSONObject(result);
            String RespCode = rs.getString("RespCode");
            String RespMsg = rs.getString("RespMsg");

            // Cleared before the code check, so a failed response leaves coupons empty instead of
            // holding an earlier list.
            coupons = new JSONArray();
            DebugLog2.logDebug("UserYhqActivity->", "钱包2");
            if (RespCode.equals("0")) {
                // 成功
                coupons = rs.getJSONArray("UserCouponCodeModel");
                String count = "共" + coupons.length();
                DebugLog2.logDebug("UserYhqActivity->", count);

                JSONArray nouseLists = new JSONArray();// 没有使用
                JSONArray hadUseLists = new JSONArray();// 已经使用
                JSONArray unUseLists = new JSONArray();// 已失效

                // Each coupon goes into at most one bucket by integer Status: 0 not used, 1 used,
                // -1 expired. Any other status is skipped, so it appears in no tab and no tab
                // count. Example: statuses 0, 1, 0, 2 give tab counts 2, 1 and 0.
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject objT = coupons.getJSONObject(i);
                    if (objT.getInt("Status") == 0) {
                        // 没有使用
                        nouseLists.put(objT);
                        continue;
                    }
                    if (objT.getInt("Status") == 1) {
                        // 已经使用
                        hadUseLists.put(objT);
                        continue;
                    }
                    if (objT.getInt("Status") == -1) {
                        // 已失效
                        unUseLists.put(objT);
                        continue;
                    }
                }

                // Each label is rebuilt from the string resource plus the bucket size in
                // parentheses, for example "(2)", so repeated calls do not stack counts.
                noUseRadio.setText(getString(R.string.user_yhq_nouse) + "(" + nouseLists.length() + ")");
                hadUseRadio.setText(getString(R.string.user_yhq_haduse) + "(" + hadUseLists.length() + ")");
                unUseRadio.setText(getString(R.string.user_yhq_useness) + "(" + unUseLists.length() + ")");

                // setAdapter replaces whatever adapter the list had, so each response fully
                // redraws all three tabs.
                CouponAdapter noUseAdapter = new CouponAdapter(UserYhqActivity.this, nouseLists);
                noUseList.setAdapter(noUseAdapter);

                CouponAdapter hadUseAdapter = new CouponAdapter(UserYhqActivity.this, hadUseLists);
                hadUseList.setAdapter(hadUseAdapter);

                CouponAdapter unuseAdapter = new CouponAdapter(UserYhqActivity.this, unUseLists);
                unUseList.setAdapter(unuseAdapter);
            } else { // 失败

                Toast.makeText(UserYhqActivity.this, RespMsg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // A coupon without an integer Status throws inside the loop, so none of the tabs is
            // relabeled or refilled for that response.
            DebugLog2.logDebug("UserYhqActivity->_parse", e.toString());
            Toast.makeText(UserYhqActivity.this,
                    getString(R.string.result_error), Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void showLoading() {
        showLoading2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The framework requires requestWindowFeature before setContentView, which is why it comes
        // ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉系统标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_yhq);
        AppManager.getInstance().addActivity(this);

        DebugLog.logDebug("UserYhqActivity->", "onCreate");
        initViews();
    }

    /**
     * Adapter over a JSONArray of coupon objects; a list position is the array index, and
     * getItemId returns the position itself.
     */
    class CouponAdapter extends BaseAdapter {

        private Context context;

        private JSONArray data = null;

        public CouponAdapter(Context c, JSONArray list) {
            if (inflater == null) {
                inflater = LayoutInflater.from(c);
            }
            this.data = list;
            context = c;
        }

        @Override
        public int getCount() {
            // A null array shows an empty list instead of throwing.
            if (data == null) {
                return 0;
            }
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // JSONArray.get throws when no value exists at the index, and the adapter then
                // returns null.
                return data.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder = null;
            final View convertView;
            // A recycled view without a holder tag is inflated afresh, so only rows built here are
            // reused.
            if (view == null || view.getTag() == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.money_item, null);

                holder.amountText = (TextView) convertView.findViewById(R.id.tv_quan_jine);
                holder.limitText = (TextView) convertView.findViewById(R.id.tv_quan_manjian);
                holder.typeText = (TextView) convertView.findViewById(R.id.tv_quan_leixing);
                holder.dateText = (TextView) convertView.findViewById(R.id.tv_quan_riqi);
                holder.remarkText = (TextView) convertView.findViewById(R.id.tv_quan_shuoming);
                holder.couponLayout = (LinearLayout) convertView.findViewById(R.id.line_quan);
                holder.couponImage = (ImageView) convertView.findViewById(R.id.img_find_img);

                convertView.setTag(holder);
            } else {
                convertView = view;
                holder = (ViewHolder) view.getTag();
            }
            try {
                // The element is parsed again from its string form. If the element is not an
                // object, JSONException is thrown and the row keeps whatever text a recycled view
                // already had.
                JSONObject event = new JSONObject(data.get(position).toString());

                holder.amountText.setText("￥" + event.getString("CouponValue"));
                holder.typeText.setText(event.getString("ActTitle"));
                holder.dateText.setText("有效期至：" + event.getString("EDate"));

                // An empty Remark is replaced by a default usage note; a missing Remark key throws
                // instead.
                String reark = event.getString("Remark");
                if (reark.equals( "")) {
                    reark = "不可与其他优惠同用";
                }
                holder.remarkText.setText("使用说明：" + reark);

                // A positive UseLimit shows a minimum-spend line, so 50 gives "满￥50可用". Zero or a
                // negative value falls back to the CouponTypeRemark text.
                int useLimit = event.getInt("UseLimit");
                if (useLimit > 0) {
                    holder.limitText.setText("满￥" + useLimit + "可用");
                } else {
                    holder.limitText.setText(event.getString("CouponTypeRemark"));
                }

                String CouponCode = event.getString("CouponCode");
                // The coupon code is stored as the row layout's tag.
                holder.couponLayout.setTag(CouponCode);
                holder.couponLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                // Rows with Status 0 get one background and the green amount color. All other
                // statuses share the other background and the black amount color.
                if (event.getInt("Status") == 0) {
                    holder.couponImage.setImageDrawable(getDrawable(R.drawable.icon_coupon_back_used));
                    holder.amountText.setTextColor(getResources().getColor(R.color.green_little_index));
                } else {
                    holder.couponImage.setImageDrawable(getDrawable(R.drawable.icon_coupon_back_unuse));
                    holder.amountText.setTextColor(getResources().getColor(R.color.black_index_title));
                }

            } catch (JSONException e) {
                DebugLog2.logDebug("UserYhqActivity->", e.toString());
            } catch (OutOfMemoryError e) {
                DebugLog2.logDebug("UserYhqActivity->", e.toString());
            }
            // The row is returned even when binding stopped part-way, with only the fields set
            // before the exception.
            return convertView;
        }
    }

    /**
     * Caches the child views of one money_item row, so getView skips the findViewById calls when a
     * row is recycled.
     */
    class ViewHolder {
        LinearLayout couponLayout;// 优惠券
        TextView amountText; // 优惠券金额
        TextView limitText; // 优惠券满减
        TextView typeText; // 优惠券类型
        TextView dateText; // 优惠券日期
        TextView remarkText;// 优惠券说明

        ImageView couponImage;
    }
}
