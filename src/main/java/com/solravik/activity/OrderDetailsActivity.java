/*
 * Shows the details of one hotel order and lets the user share the app, book the same hotel again,
 * write a review or add the order to a phone wallet app as a ticket. The intent's "type" extra
 * picks where the order comes from. Type 0 fetches it over the network on a worker thread, using a
 * mobile number and an order number. Any other type parses an order JSON passed in the "data"
 * extra. Both paths end in fillOrderDetails, and the order text kept in orderData is parsed again
 * for the wallet ticket, the rebooking screen and the review screen. Worker threads report back
 * through the handler with message codes 1 to 4, and the shared cancelled flag makes the handler
 * drop results after a loading dialog is closed.
 */
package com.solravik.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.share.ShareContent;
import com.solravik.net.SamsungWalletClient;
import com.solravik.net.UserMemberNet;
import com.solravik.prefs.DataRecordB;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.DateUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StatusBarHelper;
import com.solravik.util.StringUtil;

import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the share, book-again and review buttons, which onClick
 * tells apart by view id.
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private Button shareButton;
    private LinearLayout detailLayout;
    private ScaledDialog loadingDialog;
    /**
     * Holds the raw network reply, a JSON array, right after a non-member load. Once the handler
     * accepts it, it holds the single order object as JSON text. For members it holds the order
     * passed in. The handler, initSamsungInfo and onClick all parse it.
     */
    private String orderData = "[]";
    private String mobile;
    /**
     * 0 means a non-member lookup; any other value is handled as a member order, and only 1 lets
     * the review button appear.
     */
    private int type;
    private Intent intent;
    private Bundle extras;

    //顶部信息
    private TextView orderNumText;
    private TextView orderStatusText;
    private TextView depositText;
    private TextView payAtHotelText;
    private TextView hotelNameText;
    private TextView hotelDateText;
    private TextView hotelRoomText;
    private TextView hotelAddressText;
    private TextView hotelPhoneText;
    private LinearLayout hotelPhoneLayout;
    private TextView checkInNameText;
    private TextView genderText;
    private TextView checkTimeText;
    private TextView checkPhoneText;
    private Button againButton;
    private String cityName;
    private String hotelName;
    private String provinceId;
    private String cityId;
    private View headView;
    private View statusBarView;
    private View headBgView;
    /**
     * Fallback header height in pixels, kept when measuring gives 0; it is the scroll distance at
     * which the header becomes fully opaque.
     */
    private int headHeight = 210;
    private Button commentsButton;
    /**
     * Shared by both loading flows. It is set when a loading dialog is closed or cancelled and
     * reset when a load starts; while it is true the handler ignores every message.
     */
    private boolean cancelled = false;
    /**
     * Rebuilt by initSamsungInfo on each tap of the add-ticket button; a failed build leaves it
     * null, which stops the request.
     */
    private DataRecordB samsungTicketInfo;
    private SamsungWalletClient dataManager;
    /**
     * Written by the ticket worker thread before it posts message 3, then parsed by the handler on
     * the main thread.
     */
    private String responseData;
    private ScaledDialog ticketDialog;
    private String hotelIdValue = "";
    private String orderId;
    private String ticketId;
    private String remarkText = "";
    private Button samsungButton;
    //显示型信息
    private TextView idateText;
    private TextView ddPriceText;
    private TextView nightsText;
    private TextView roomFeeText;
    private TextView insuranceText;
    private TextView cancelFeeText;
    private TextView otherFeeText;
    private TextView discountText;
    private TextView reductionText;
    private TextView couponText;
    private TextView roomCountText;
    private TextView moneyText;
    private TextView moneyDetailText;
    private LinearLayout moneyDetailBgLayout;

    private LinearLayout insuranceListLayout;
    private LinearLayout discountLayout;
    private LinearLayout insuranceLayout;
    private LinearLayout reductionLayout;
    private LinearLayout couponLayout;
    private LinearLayout moneyTopLayout;
    private int extraCount1 = 0;
    private int extraCount2 = 0;
    private int extraCount3 = 0;

    /**
     * Handler,异步加载数据
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!cancelled) {
                switch (msg.what) {
                    case 1:
                        //________________________加载完成________________________
                        dismissDialogs();
                        // A null orderData means the network call returned nothing and is reported
                        // as a network error. The order failures in codes 1 and 2 use
                        // DialogUtil.showDialogFinish, while the ticket failures in codes 3 and 4
                        // use showDialog.
                        if (orderData != null) {
                            try {
                                // The reply must be an array whose first object carries a boolean
                                // Result; a missing element or key, or malformed text, throws and
                                // lands in the catch below.
                                JSONArray jsonArray = new JSONArray(orderData);
                                JSONObject json1 = jsonArray.getJSONObject(0);
                                boolean orderState = json1.getBoolean("Result");
                                if (orderState) {//加载订单成功
                                    detailLayout.setVisibility(View.VISIBLE);
                                    // Storing the object text in place of the array puts orderData
                                    // in the same single-object form the member path receives,
                                    // which the later new JSONObject(orderData) calls rely on.
                                    orderData = json1.toString();
                                    fillOrderDetails(json1);
                                } else {
                                    detailLayout.setVisibility(View.GONE);
                                    DialogUtil.showDialogFinish(OrderDetailsActivity.this, getString(R.string.tips), getString(R.string.non_member_order_inquires_error), R.drawable.infoicon);
                                }
                            } catch (Exception e) {
                                detailLayout.setVisibility(View.GONE);
                                DialogUtil.showDialogFinish(OrderDetailsActivity.this, getString(R.string.tips), getString(R.string.non_member_order_inquires_error), R.drawable.infoicon);
                                DebugLog2.logDebug("OrderDetailsActivity", e.getMessage());
                            }
                        } else {
                            DialogUtil.showDialogFinish(OrderDetailsActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
                        }
                        break;
                    // Sent by loadRunnable when the device is offline, before any request is made.
                    case 2://连接错误
                        //________________________断开连接________________________
                        dismissDialogs();
                        DialogUtil.showDialogFinish(OrderDetailsActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
                        break;
                    case 3:
                        dismissDialogs();
                        try {
                            DebugLog2.logDebug("OrderDetailsActivity_mhandler", responseData);
                            JSONObject json3 = new JSONObject(responseData);
                            // Only a reply carrying ticketId counts as success. The id is saved
                            // under the order id, so the next visit to this order starts with the
                            // view-ticket button. Then the wallet's download screen opens and the
                            // button switches to view mode.
                            if (json3.has("ticketId")) {
                                String ticketId = json3.getString("ticketId");
                                AppPrefs.saveSamsungTicket(OrderDetailsActivity.this, orderId, ticketId);

                                DialogUtil.showDialog(OrderDetailsActivity.this, getString(R.string.tips), getString(R.string.samsung_add_success), R.drawable.infoicon);

                                openWalletTicket(ticketId);
                                bindViewTicket(ticketId);
                            } else {
                                DialogUtil.showDialog(OrderDetailsActivity.this, getString(R.string.tips), getString(R.string.samsung_add_failed), R.drawable.infoicon);
                            }
                        } catch (Exception e) {
                            DebugLog2.logDebug("OrderDetailsActivity", e.toString());
                            DialogUtil.showDialog(OrderDetailsActivity.this, getString(R.string.tips), getString(R.string.samsung_add_failed), R.drawable.infoicon);
                        }
                        break;
                    // A wallet failure leaves the order on screen and only shows a tip, unlike the
                    // order-load failures above.
                    case 4:
                        dismissDialogs();
                        DialogUtil.showDialog(OrderDetailsActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
                        break;
                }
            }
        }
    };

    /**
     * Opens the wallet app's ticket download screen for
     * the ticket just created. BOUNCE_ID is the current time in milliseconds, sent as a decimal
     * string.
     */
    private void openWalletTicket(String ticketId) {
        Intent intent = new Intent();
        // The explicit component sends the intent straight to the wallet's download activity. This
        // runs only after a ticket reply, and the add-ticket listener that leads here is set only
        // when initViews found the wallet package installed.
        intent.setComponent(new ComponentName("com.sec.android.wallet", "com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity"));
        intent.putExtra("TICKET_ID", ticketId);

        long bounceId = System.currentTimeMillis();
        intent.putExtra("BOUNCE_ID", bounceId + "");
        intent.putExtra("RESULT_ACTION", "com.sample.partners.action.DOWNLOAD_TICKET_RESULT");
        startActivity(intent);
    }

    /**
     * 填充每日的明细
     */
    private void fillMoneyDetails(JSONArray detailArray) {
        // Adds one row per element of the daily fee array, showing orderDate on the left and
        // detailDesc on the right. Any error, such as a missing key, is swallowed and keeps the
        // rows added so far.
        LinearLayout moneyLayout = (LinearLayout) findViewById(R.id.line_mingxi_money);
        try {
            // Clearing first makes a second fill replace the rows instead of appending to them.
            moneyLayout.removeAllViews();
            if (detailArray.length() > 0) {
                for (int i = 0; i < detailArray.length(); i++) {
                    View moneyView = getLayoutInflater().inflate(R.layout.order_money_item, null);
                    TextView moneyOneText = moneyView.findViewById(R.id.tv_ord_money_date);
                    TextView moneyTwoText = moneyView.findViewById(R.id.tv_ord_money_detail);
                    moneyOneText.setText(detailArray.getJSONObject(i).getString("orderDate"));
                    moneyTwoText.setText(detailArray.getJSONObject(i).getString("detailDesc"));
                    moneyLayout.addView(moneyView);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes one order object into the views and records the hotel, city and order ids and names
     * that rebooking and the wallet ticket use later. Keys read outside the inner try are
     * required: a missing one throws JSONException to the caller, leaving the views partly filled.
     */
    private void fillOrderDetails(JSONObject jsonDetail) throws JSONException {
        hotelIdValue = jsonDetail.getString("Hotelid");
        hotelName = jsonDetail.getString("HotelName");
        cityName = jsonDetail.getString("CityName");
        cityId = jsonDetail.getString("CityId");
        provinceId = jsonDetail.getString("ProvinceId");
        orderId = jsonDetail.getString("Orderid");
        orderNumText.setText(jsonDetail.getString("Orderid"));
        int statusInt = jsonDetail.getInt("Status");
        int statusPro = jsonDetail.getInt("ProcStatus");
        // Status and ProcStatus give the first label. For example, Status 1 with ProcStatus 4
        // shows confirmed and reveals the hotel phone row, and Status 1 with ProcStatus 3 shows
        // awaiting confirmation. Status 0 or 2 shows awaiting payment, and any other Status shows
        // cancelled.
        if (statusInt == 1) {
            if (statusPro == 1 || statusPro == 4 || statusPro == 5 ||
                    statusPro == 6 || statusPro == 36 || statusPro == 2) {
                orderStatusText.setText(getString(R.string.confirmed));
                hotelPhoneText.setText(jsonDetail.getString("HotelTel"));
                hotelPhoneLayout.setVisibility(View.VISIBLE);
            } else {
                orderStatusText.setText(getString(R.string.to_confirm));
            }
        } else if (statusInt == 0 || statusInt == 2) {
            orderStatusText.setText(getString(R.string.forpayment));
        } else {
            orderStatusText.setText(getString(R.string.cancelled));
        }

        // A matching OrderStatus overrides the label above with fixed Chinese text: 4 confirmed, 5
        // awaiting confirmation, 6 awaiting check-in, 7 awaiting review, 8 reviewed, -1 cancelled.
        // Any other value keeps the earlier label, so Status 0 with OrderStatus 6 ends as awaiting
        // check-in.
        int orderStatus = jsonDetail.getInt("OrderStatus");
        if (orderStatus == 4) {
            orderStatusText.setText("已确认");
        } else if (orderStatus == 5) {
            orderStatusText.setText("待确认");
        }

        if (orderStatus == 6) {
            orderStatusText.setText("待入住");
        } else if (orderStatus == 7) {
            orderStatusText.setText("待评价");
        } else if (orderStatus == 8) {
            orderStatusText.setText("已评价");
        } else if (orderStatus == -1) {
            orderStatusText.setText("已取消");
        }

        // org.json's getInt cuts off a decimal part, so a price of 199.5 shows as ￥199.
        depositText.setText("￥" + jsonDetail.getInt("Ysprice"));
        payAtHotelText.setText("￥" + jsonDetail.getInt("Ddprice"));
        hotelNameText.setText(jsonDetail.getString("HotelName"));
        hotelRoomText.setText(jsonDetail.getString("HotelRoom"));
        hotelAddressText.setText(jsonDetail.getString("HotelAddress"));
        checkInNameText.setText(jsonDetail.getString("Contactor"));
        String genderIs = jsonDetail.getString("Gender");
        // Only exactly "M" shows male; any other value shows female.
        genderText.setText(getString(genderIs.equals("M") ? R.string.man : R.string.female));
        // Lastarrtime is treated as an hour, so "18" is shown as "18:00".
        checkTimeText.setText(jsonDetail.getString("Lastarrtime") + ":00");
        checkPhoneText.setText(jsonDetail.getString("Mobile"));
        int canComm = jsonDetail.getInt("IsCanComment");

        // The review button shows only for member orders of type 1 that the server marks with
        // IsCanComment 1.
        if (type == 1 && canComm == 1) {
            commentsButton.setVisibility(View.VISIBLE);
        } else {
            commentsButton.setVisibility(View.GONE);
        }

        String startDateStr = jsonDetail.getString("Sdate1");
        String endDateStr = jsonDetail.getString("Edate1");
        Calendar startDate = DateUtil.parseIsoDate(startDateStr);
        Calendar endDate = DateUtil.parseIsoDate(endDateStr);
        // The night count comes from DateUtil.daysBetween. If it returns 3 and RoomCount is "2",
        // the summary ends in " , 共3晚×2间", which reads 3 nights × 2 rooms.
        int nights = DateUtil.daysBetween(startDate, endDate);
        String dateInfo = DateUtil.formatChineseDate(startDate) + " - " + DateUtil.formatChineseDate(endDate)
                + " , 共" + nights + "晚×" + jsonDetail.getString("RoomCount") + "间";
        hotelDateText.setText(dateInfo);

        TextView inDateText = (TextView) findViewById(R.id.tv_ord_ruzhu);
        TextView outDateText = (TextView) findViewById(R.id.tv_ord_lidian);
        TextView daySText = (TextView) findViewById(R.id.tv_ord_gong);
        inDateText.setText(DateUtil.formatChineseDate(startDate));
        outDateText.setText(DateUtil.formatChineseDate(endDate));
        daySText.setText(nights + "");
        TextView orderDayUnit = (TextView) findViewById(R.id.tv_ord_gong_dw);
        LinearLayout clockAlert = (LinearLayout) findViewById(R.id.line_order_clock_alert);

        // IsHourRoomOrder is optional; when it is absent the field keeps its value, false by
        // default, and the nightly layout is used.
        if (jsonDetail.has("IsHourRoomOrder")) {
            hourRoomOrder = jsonDetail.getBoolean("IsHourRoomOrder");
        }
        //hour_room
        if (hourRoomOrder) {
            // For hourly rooms the hour count replaces the night count in the summary and the fee
            // breakdown, and the time-window alert is shown. The alert text is filled in only when
            // HourRoom_Hours is positive; with 0 hours it keeps its layout text.
            int hours = jsonDetail.getInt("HourRoom_Hours");
            if (hours > 0) {
                String hourStartTime = jsonDetail.getString("HourRoom_STime");
                String hourEndTime = jsonDetail.getString("HourRoom_ETime");

                TextView clockText = (TextView) findViewById(R.id.tv_order_clock_alert);
                String alertString = String.format(getString(R.string.detail_clock_alert_done), hourStartTime + "-" + hourEndTime, hours + "");
                clockText.setText(alertString);
            }
            daySText.setText(hours + "");
            orderDayUnit.setText(getString(R.string.order_new_hour));
            nightsText.setText(hours + getString(R.string.order_mingxi_hour));
            clockAlert.setVisibility(View.VISIBLE);
        } else {
            orderDayUnit.setText(getString(R.string.order_new_wan));
            nightsText.setText(nights + getString(R.string.order_mingxi_wan));
            clockAlert.setVisibility(View.GONE);
        }

        idateText.setText(jsonDetail.getString("Idate"));

        ddPriceText.setText("￥" + jsonDetail.getInt("Ddprice"));
        // Everything in this try is optional display and any exception is swallowed, so a bad fee
        // field skips the rest of the block but the hotel image below still loads.
        try {
            // When nothing is due at the hotel the fee-details link is shown; otherwise it is
            // hidden.
            if (jsonDetail.getInt("Ddprice") == 0) {
                moneyDetailText.setVisibility(View.VISIBLE);
            } else {
                moneyDetailText.setVisibility(View.GONE);
            }

            //获取总房间数
            String roomCountString = jsonDetail.getString("RoomCount") + "间" + getString(R.string.order_mingxi_jian);
            roomCountText.setText(roomCountString);
            //获取房费总价（原始）
            if (jsonDetail.has("RoomYSTotalPrice")) {
                int fangfei = jsonDetail.getInt("RoomYSTotalPrice");
                roomFeeText.setText("￥" + fangfei);
            }
            //获取酒店优惠总价
            if (jsonDetail.has("YouhuiPrice")) {
                int youhui = jsonDetail.getInt("YouhuiPrice");
                discountText.setText("-￥" + youhui);
                if (youhui == 0) {
                    discountLayout.setVisibility(View.GONE);
                } else {
                    discountLayout.setVisibility(View.VISIBLE);
                }
            }
            //获取保险总金额
            if (jsonDetail.has("InsurancePrice")) {
                int baoxian = jsonDetail.getInt("InsurancePrice");
                insuranceText.setText("￥" + baoxian);
                if (baoxian == 0) {
                    insuranceLayout.setVisibility(View.GONE);
                } else {
                    insuranceLayout.setVisibility(View.VISIBLE);
                }
            }
            //_______________________获取每日费用明细_______________________
            if (jsonDetail.has("OrderDateDetail")) {
                JSONArray mingxiString = jsonDetail.getJSONArray("OrderDateDetail");
                fillMoneyDetails(mingxiString);
            }
            //获取保险明细
            if (jsonDetail.has("InsuranceDetail")) {
                JSONArray bxArray = jsonDetail.getJSONArray("InsuranceDetail");
                fillInsuranceDetails(bxArray);
            }
            //获取优惠明细
            if (jsonDetail.has("YouhuiDetail")) {
                JSONArray youhuiArray = jsonDetail.getJSONArray("YouhuiDetail");
                fillDiscountDetails(youhuiArray);
            }
        } catch (Exception e) {

        }

        ImageView hotelImg = (ImageView) findViewById(R.id.img_order_hotel);
        // HotelLogo is required, and a non-empty URL is loaded through the base class with a scale
        // of 0.2.
        String imgUrl = jsonDetail.getString("HotelLogo");
        if (!imgUrl.equals("")) {
            loadImageScaled(imgUrl, hotelImg, (float) 0.2);
        }
    }

    /**
     * Gives the wallet button its view-ticket look, and each tap opens the wallet's detail screen
     * for the given id with a fresh millisecond timestamp as BOUNCE_ID. It is called at startup
     * when a saved ticket exists and right after a new ticket is created.
     */
    private void bindViewTicket(final String ticketId) {
        samsungButton.setBackgroundResource(R.drawable.xml_btn_samsung_view);
        samsungButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.sec.android.wallet", "com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity"));
                intent.putExtra("TICKET_ID", ticketId);

                long bounceId = System.currentTimeMillis();
                intent.putExtra("BOUNCE_ID", bounceId + "");
                intent.putExtra("RESULT_ACTION", "com.sample.partners.action.VIEW_TICKET_RESULT");
                startActivity(intent);
            }
        });
    }

    /**
     * Uses the same row layout, clearing and swallowed errors as fillMoneyDetails, reading
     * insuranceName and insuranceDesc from each element.
     */
    private void fillInsuranceDetails(JSONArray bxArray) {
        LinearLayout layout_order_bx = (LinearLayout) findViewById(R.id.line_mingxi_bx);
        try {
            layout_order_bx.removeAllViews();
            if (bxArray.length() > 0) {
                for (int i = 0; i < bxArray.length(); i++) {
                    View insuranceView = getLayoutInflater().inflate(R.layout.order_money_item, null);
                    TextView xianjinText = insuranceView.findViewById(R.id.tv_ord_money_date);
                    TextView yuanText = insuranceView.findViewById(R.id.tv_ord_money_detail);
                    xianjinText.setText(bxArray.getJSONObject(i).getString("insuranceName"));
                    yuanText.setText(bxArray.getJSONObject(i).getString("insuranceDesc"));
                    layout_order_bx.addView(insuranceView);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the hotel's room list for booking again, passing the whole order JSON and the city
     * name in the extras. The hotel id comes from hotelID, but when both keys exist Hotelid wins
     * because it is read second. Failures are only logged.
     */
    private void openHotelDetails(JSONObject json) {
        intent = new Intent(this, HotelDetailsRoomsActivity.class);
        try {
            String originalHotelId = "";
            if (json.has("hotelID")) {
                originalHotelId = json.getString("hotelID");
            }
            if (json.has("Hotelid")) {
                originalHotelId = json.getString("Hotelid");
            }

            Bundle data = new Bundle();
            data.putString("hoteldata", json.toString());
            DebugLog2.logTransition("OrderDetailsActivity", cityName);
            data.putString("cityname", cityName);
            data.putString("hotelid", originalHotelId);

            intent.putExtras(data);
            startActivity(intent);
        } catch (Exception e) {
            DebugLog2.logDebug("OrderDetailsActivity_to_detail", e.toString());
        }
    }

    /**
     * 获取优惠明细
     */
    private void fillDiscountDetails(JSONArray youhuiArray) {
        // Reads youhuiName and youhuiDesc from each element into the shared row layout; clearing
        // and error handling match the other fill helpers.
        LinearLayout layout_order_youhui = (LinearLayout) findViewById(R.id.line_mingxi_yh);
        try {
            layout_order_youhui.removeAllViews();
            if (youhuiArray.length() > 0) {
                for (int i = 0; i < youhuiArray.length(); i++) {
                    View youhuiView = getLayoutInflater().inflate(R.layout.order_money_item, null);
                    TextView xianjinText = youhuiView.findViewById(R.id.tv_ord_money_date);
                    TextView yuanText = youhuiView.findViewById(R.id.tv_ord_money_detail);
                    xianjinText.setText(youhuiArray.getJSONObject(i).getString("youhuiName"));
                    yuanText.setText(youhuiArray.getJSONObject(i).getString("youhuiDesc"));
                    layout_order_youhui.addView(youhuiView);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set only by fillOrderDetails; true switches the stay display from nights to hours.
     */
    private boolean hourRoomOrder = false;

    /**
     * Binds views and listeners, then loads or fills the order, and sets up the wallet button
     * last. The wallet setup has to follow the order step because it looks up a saved ticket by
     * orderId. The non-member branch takes that id from the extras, and the member branch gets it
     * from fillOrderDetails.
     */
    private void initViews() {
        headView = findViewById(R.id.ind_head);
        TextView head_title = (TextView) headView.findViewById(R.id.tv_head_title);
        head_title.setText("订单详情");
        ImageView head_back = (ImageView) headView.findViewById(R.id.img_head_back);
        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The status-bar spacer is sized to the real status bar height so the header content sits
        // below it. The spacer and the header background both start fully transparent.
        statusBarView = headView.findViewById(R.id.v_status_bar_fix);
        headBgView = headView.findViewById(R.id.v_head_bg);
        statusBarView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                StatusBarHelper.getStatusBarHeight(OrderDetailsActivity.this)));

        statusBarView.setAlpha(0);
        headBgView.setAlpha(0);

        headView.setBackgroundColor(getResources().getColor(R.color.translucent_all));
        // Measuring with UNSPECIFIED specs gives the header's natural height before layout; a
        // result of 0 keeps the 210 default.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        headView.measure(w, h);
        if (headView.getMeasuredHeight() > 0) {
            headHeight = headView.getMeasuredHeight();
        }

        DebugLog2.logDebug("OrderDetailsActivity_vhead_height:", headHeight + "");


        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scroll_order);
        // View.setOnScrollChangeListener exists only from API 23, so older devices keep the
        // transparent header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The header fades in as the content scrolls. With headHeight 210, a scrollY
                    // of 105 gives alpha 0.5 on a translucent background; from a scrollY of 210
                    // on, alpha is at least 1 and the background turns white.
                    float alpha = 1.0f * scrollY / headHeight;
                    headBgView.setAlpha(alpha);
                    statusBarView.setAlpha(alpha);
                    if (alpha < 1.0F) {
                        headView.setBackgroundColor(getResources().getColor(R.color.translucent_all));
                    } else if (alpha >= 1.0F) {
                        headView.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }
            });
        }

        orderNumText = (TextView) findViewById(R.id.order_details_order_num);
        orderStatusText = (TextView) findViewById(R.id.order_details_order_status);
        depositText = (TextView) findViewById(R.id.order_details_order_deposit);
        payAtHotelText = (TextView) findViewById(R.id.order_details_order_pay_at_hotel);

        hotelNameText = (TextView) findViewById(R.id.order_details_hotel_name);
        hotelRoomText = (TextView) findViewById(R.id.order_details_hotel_room);
        hotelDateText = (TextView) findViewById(R.id.order_details_hotel_date);
        hotelAddressText = (TextView) findViewById(R.id.order_details_hotel_address);
        hotelPhoneText = (TextView) findViewById(R.id.order_details_hotel_contact_phone);
        hotelPhoneLayout = (LinearLayout) findViewById(R.id.order_details_hotel_contact_phone_layout);

        hotelPhoneLayout.setVisibility(View.GONE);

        checkInNameText = (TextView) findViewById(R.id.order_details_check_in_name);
        genderText = (TextView) findViewById(R.id.order_details_check_gender);
        checkTimeText = (TextView) findViewById(R.id.order_details_check_time);
        checkPhoneText = (TextView) findViewById(R.id.order_details_check_phone);
        againButton = (Button) findViewById(R.id.order_again_btn);
        againButton.setOnClickListener(this);
        commentsButton = (Button) findViewById(R.id.order_comments_btn);
        commentsButton.setOnClickListener(this);

        detailLayout = (LinearLayout) findViewById(R.id.line_order_detail_line);
        idateText = (TextView) findViewById(R.id.tv_ord_detail_idate);//入住日期

        ddPriceText = (TextView) findViewById(R.id.tv_ord_ddprice);
        nightsText = (TextView) findViewById(R.id.tv_mingxi_gong);//住几晚几间
        roomCountText = (TextView) findViewById(R.id.tv_mingxi_jian);//住几晚几间
        roomFeeText = (TextView) findViewById(R.id.tv_mingxi_fangfei);
        insuranceText = (TextView) findViewById(R.id.tv_mingxi_baoxian);
        cancelFeeText = (TextView) findViewById(R.id.tv_mingxi_qxx);
        otherFeeText = (TextView) findViewById(R.id.tv_mingxi_qtx);
        discountText = (TextView) findViewById(R.id.tv_mingxi_youhui);
        reductionText = (TextView) findViewById(R.id.tv_mingxi_lijian);
        couponText = (TextView) findViewById(R.id.tv_mingxi_yhq);
        moneyDetailBgLayout = (LinearLayout) findViewById(R.id.line_order_mx_bg);
        moneyTopLayout = (LinearLayout) findViewById(R.id.line_order_mx_top);

        moneyDetailText = (TextView) findViewById(R.id.tv_ord_detail_mx);
        moneyText = (TextView) findViewById(R.id.tv_ord_mx);

        insuranceListLayout = (LinearLayout) findViewById(R.id.line_mingxi_bx);
        discountLayout = (LinearLayout) findViewById(R.id.line_mingxi_youhui);
        insuranceLayout = (LinearLayout) findViewById(R.id.line_mingxi_baoxian);
        reductionLayout = (LinearLayout) findViewById(R.id.line_mingxi_lijian);
        couponLayout = (LinearLayout) findViewById(R.id.line_mingxi_yhq);
        // Both the details link and the amount text toggle the fee-breakdown overlay, and tapping
        // the overlay itself hides it.
        moneyDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moneyDetailBgLayout.getVisibility() == View.VISIBLE) {
                    moneyDetailBgLayout.setVisibility(View.GONE);
                } else {
                    moneyDetailBgLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        moneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moneyDetailBgLayout.getVisibility() == View.VISIBLE) {
                    moneyDetailBgLayout.setVisibility(View.GONE);
                } else {
                    moneyDetailBgLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        moneyDetailBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyDetailBgLayout.setVisibility(View.GONE);
            }
        });


        // Requires extras on the launching intent; a missing type key reads as 0, the non-member
        // path.
        intent = getIntent();
        extras = intent.getExtras();
        type = extras.getInt("type");
        if (type == 0) {//非会员
            mobile = extras.getString("mobile");
            orderId = extras.getString("orderNum");
            loadOrder();
        } else {//会员
            // For members the order arrives as a single JSON object, so the layout is shown at
            // once. A parse failure is only logged and leaves the layout visible but unfilled.
            try {
                detailLayout.setVisibility(View.VISIBLE);
                orderData = extras.getString("data");
                JSONObject json1 = new JSONObject(orderData);
                fillOrderDetails(json1);
            } catch (JSONException e) {
                DebugLog2.logDebug("OrderDetailsActivity", e.getMessage());
            }
        }

        shareButton = (Button) findViewById(R.id.btn_order_share);
        shareButton.setOnClickListener(this);
        samsungButton = (Button) findViewById(R.id.btn_samsung);
        samsungButton.setVisibility(View.GONE);
        DebugLog2.logDebug("OrderDetailsActivity", Build.MODEL);
        // The wallet button appears only on models AppPrefs accepts. With the wallet installed, it
        // either views a saved ticket or adds a new one. Without the wallet, it opens the wallet's
        // store page, through the installed store app when present and otherwise as a web page.
        if (AppPrefs.isSamsungModel(Build.MODEL)) {
            samsungButton.setVisibility(View.VISIBLE);
            if (AppPrefs.isPackageInstalled(this, "com.sec.android.wallet")) {
                ticketId = AppPrefs.getSamsungTicket(this, orderId);
                if (!ticketId.equals("")) {
                    bindViewTicket(ticketId);
                } else {
                    samsungButton.setBackgroundResource(R.drawable.xml_btn_sumsung_load);
                    samsungButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The ticket data is rebuilt from orderData on every tap. When
                            // building fails, initSamsungInfo has already shown the failure tip
                            // and no request is sent.
                            initSamsungInfo();
                            if (samsungTicketInfo != null) {
                                startSamsungRequest();
                            }
                        }
                    });
                }

            } else {
                samsungButton.setBackgroundResource(R.drawable.xml_btn_samsung_down);
                if (AppPrefs.isPackageInstalled(this, "com.sec.android.app.samsungapps")) {
                    samsungButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
                            startActivity(intent);
                        }
                    });
                } else {
                    samsungButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sec.android.wallet"));
                            startActivity(intent);
                        }
                    });
                }
            }
        }

    }

    /**
     * Shows a loading dialog and runs loadRunnable on a new thread. The dialog is built only when
     * the field is null, which is true again after each dismissDialogs. Closing or cancelling it
     * marks the load cancelled and finishes the screen.
     */
    private void loadOrder() {
        if (loadingDialog == null) {
            int layoutId = R.layout.solravik_loading_dialog;
            int styleId = R.style.FullHeightDialog;
            loadingDialog = new ScaledDialog(this, layoutId, styleId);
            ((TextView) loadingDialog.findViewById(R.id.load_info_text)).setText(StringUtil.getLoadingTips(this));
            ((ImageView) loadingDialog.findViewById(R.id.close_dialog_icon)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelled = true;
                    handler.removeCallbacks(loadRunnable);
                    dismissDialogs();
                    finish();
                }
            });
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    handler.removeCallbacks(loadRunnable);
                    dismissDialogs();
                    finish();
                }
            });
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
        // Cleared on the main thread at the start of every load, so a later load is not ignored
        // because of an earlier cancel, while a cancel made before the worker runs still holds.
        cancelled = false;
        loadingDialog.show();
        new Thread(loadRunnable).start();
    }

    /**
     * Shares an app invitation, not the order itself. The title is the stored share info plus a
     * fixed string. The link is App.partnerUrl with App.restCard appended as cid, or an empty cid
     * when that value is null.
     */
    private void shareOrder() {
        String appInfo = AppPrefs.getShareInfo(this);
        String shareTitle = appInfo + " " + getString(R.string.story_info);
        //创建share类，并显示
        String remoteKey = "";
        if (App.restCard == null) {
        } else {
            remoteKey = App.restCard;
        }
        String shareContent = App.partnerUrl + "&cid=" + remoteKey;

        // The share library is initialized right before each share.
        cn.sharesdk.framework.ShareSDK.initSDK(OrderDetailsActivity.this);
        ShareContent share = new ShareContent();
        share.setTitle(shareTitle);
        share.setUrl(shareContent);
        share.setImageUrl(App.logoUrl);

        share.setContentTitle(getString(R.string.app_name));
        share.setAppUrl(App.apkDownloadUrl);
        share.setDescription(getString(R.string.app_name));//应用简介
        share.setPageUrl(App.apkDownloadUrl);

        share.show(this);
    }

    /**
     * 线程，异步加载数据
     */
    private Runnable loadRunnable = new Runnable() {
        // Runs on its own thread and writes the reply to orderData before sending message 1, so
        // the handler on the main thread reads the finished reply.
        public void run() {
            if (NetworkUtil.isNetworkDisconnected(OrderDetailsActivity.this)) {//检查网络连接
                handler.sendEmptyMessage(2);
            } else {
                orderData = UserMemberNet.getInstance().getNonMemberOrderInfo(mobile, orderId);

                handler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Builds the wallet ticket record from the order JSON in orderData. Free-text fields are
     * URL-encoded as UTF-8: hotel name, Days as the room number, room type, address, contact name
     * and gender. Dates, prices, phone numbers and order ids go in as read.
     */
    private void initSamsungInfo() {
        intent = getIntent();
        extras = intent.getExtras();
        try {
            JSONObject json = new JSONObject(orderData);
            samsungTicketInfo = new DataRecordB();
            samsungTicketInfo.setTitle(URLEncoder.encode(json.getString("HotelName"), "UTF-8"));
            samsungTicketInfo.setAddDate(json.getString("Sdate1"));
            samsungTicketInfo.setStartDate(json.getString("Sdate1"));
            samsungTicketInfo.setEndDate(json.getString("Edate1"));
            samsungTicketInfo.setLogoText(URLEncoder.encode(json.getString("HotelName"), "UTF-8"));
            samsungTicketInfo.setRoomNum(URLEncoder.encode(json.getString("Days"), "UTF-8"));
            samsungTicketInfo.setRoomType(URLEncoder.encode(json.getString("HotelRoom"), "UTF-8"));
            samsungTicketInfo.setYsPrice(json.getString("Ysprice"));
            samsungTicketInfo.setYtPrice(json.getString("Ddprice"));
            // The total is the deposit plus the amount paid at the hotel, so Ysprice "200" and
            // Ddprice "300" give "500". Text that is not an integer, such as "199.5", throws
            // NumberFormatException, and the ticket is dropped in the catch below.
            int val1 = Integer.parseInt(json.getString("Ysprice"));
            int val2 = Integer.parseInt(json.getString("Ddprice"));
            int val3 = val1 + val2;
            samsungTicketInfo.setTotalPrice(val3 + "");
            samsungTicketInfo.setHotelAddress(URLEncoder.encode(json.getString("HotelAddress"), "UTF-8"));
            samsungTicketInfo.setHotelTel(json.getString("HotelTel"));
            samsungTicketInfo.setOrderNo(json.getString("Orderid"));
            samsungTicketInfo.setLimitTime(json.getString("Lastarrtime"));
            samsungTicketInfo.setUserName(URLEncoder.encode(json.getString("Contactor"), "UTF-8"));
            String genderIs = json.getString("Gender");

            // Only "F" becomes the Chinese word for female; every other value becomes male.
            if (genderIs.equals("F")) {
                genderIs = "女";
            } else {
                genderIs = "男";
            }
            samsungTicketInfo.setUserSex(URLEncoder.encode(genderIs, "UTF-8"));
            samsungTicketInfo.setUserPhone(json.getString("Mobile"));
            samsungTicketInfo.setOutTradeNo(json.getString("Orderid"));
            DebugLog2.logDebug("OrderDetailsActivity_initSamsung", samsungTicketInfo.toString());
        } catch (Exception e) {
            // Any failure clears samsungTicketInfo, which stops the click handler from sending the
            // request, and tells the user the ticket could not be added.
            DebugLog2.logDebug("OrderDetailsActivity", e.getMessage());
            samsungTicketInfo = null;
            DialogUtil.showDialog(OrderDetailsActivity.this, getString(R.string.tips), getString(R.string.samsung_add_failed), R.drawable.infoicon);
        }
    }

    /**
     * Works like loadOrder for the ticket request, but closing this dialog keeps the screen open.
     * The cancelled flag still makes the handler ignore the reply.
     */
    private void startSamsungRequest() {
        if (ticketDialog == null) {
            int layoutId = R.layout.solravik_loading_dialog;
            int styleId = R.style.FullHeightDialog;
            ticketDialog = new ScaledDialog(this, layoutId, styleId);
            ((TextView) ticketDialog.findViewById(R.id.load_info_text)).setText(StringUtil.getLoadingTips(this));
            ((ImageView) ticketDialog.findViewById(R.id.close_dialog_icon)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelled = true;
                    handler.removeCallbacks(ticketRunnable);
                    dismissDialogs();
                }
            });
            ticketDialog.setCancelable(true);
            ticketDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    handler.removeCallbacks(ticketRunnable);
                    dismissDialogs();
                }
            });
        }
        cancelled = false;
        ticketDialog.show();
        new Thread(ticketRunnable).start();
    }

    /**
     * Runs off the main thread. A null reply from the wallet service is reported through message
     * 4, the same as a lost connection.
     */
    private Runnable ticketRunnable = new Runnable() {
        public void run() {
            // The wallet client is fetched on the first request and reused after that.
            if (dataManager == null) {
                dataManager = SamsungWalletClient.getInstance();
            }

            if (NetworkUtil.isNetworkDisconnected(OrderDetailsActivity.this)) {//检查网络连接
                handler.sendEmptyMessage(4);
            } else {
                responseData = dataManager.sendPass(samsungTicketInfo);
                DebugLog2.logTransition("OrderDetailsActivity", responseData);
                if (responseData != null) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        }
    };

    /**
     * Dismisses whichever loading dialogs exist and nulls their fields, so the next load or ticket
     * request builds a fresh dialog. Exceptions from dismiss are logged and ignored.
     */
    void dismissDialogs() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (ticketDialog != null) {
                ticketDialog.dismiss();
                ticketDialog = null;
            }
        } catch (Exception e) {
            DebugLog2.logDebug("OrderDetailsActivity", e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the three buttons that initViews registered with this listener; other ids fall
        // through and are ignored.
        int id = v.getId();
        switch (id) {
            case R.id.btn_order_share://分享
                // An analytics event is recorded before the share panel opens.
                com.umeng.analytics.MobclickAgent.onEvent(OrderDetailsActivity.this, "ShareNew");
                shareOrder();
                break;
            case R.id.order_again_btn:
                try {
                    // orderData is parsed again so the rebooking screen gets the whole order; a
                    // parse failure is only logged.
                    openHotelDetails(new JSONObject(orderData));
                } catch (Exception e) {
                    DebugLog2.logDebug("OrderDetailsActivity_btn_again", e.toString());
                }
                break;
            case R.id.order_comments_btn://评论
                intent = new Intent(this, CommentActivity.class);
                // The bundle received at launch is reused with its data entry replaced by the
                // current order JSON, so the review screen also gets type and the other launch
                // values.
                extras.putString("data", orderData);
                intent.putExtras(extras);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_2019);
        DebugLog2.logDebug("OrderDetailsActivity", "onCreate");
        // Registers with AppManager and styles the status bar, and only once the layout is set
        // does initViews bind the views.
        AppManager.getInstance().addActivity(this);
        StatusBarHelper.create(OrderDetailsActivity.this).apply();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, not only on the first show.
        com.umeng.analytics.MobclickAgent.onResume(this);
        App.openHomeActivity(this);
    }
}
