/*
 * Books a hotel room and takes the deposit through one of several payment routes. Network work
 * runs on plain worker threads; each runnable stores its reply in a field such as orderResult,
 * zijinOrderResult or unionOrderResult and posts a numeric message code to messageHandler, which
 * updates the views on the main thread. Changing the count in nights, coupons, cancel insurance or
 * dates calls startOrderInquire, whose reply (code 7) recomputes every price shown. Submitting
 * validates name and phone, then starts a wallet, zero-deposit, Alipay, WeChat or UnionPay
 * request. Every successful route ends in goToReservation. The flags canSubmit, cancelled,
 * firstLoad and loadStep are shared by these paths.
 */
package com.solravik.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.solravik.App;
import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.dialog.ScaleDialog;
import com.solravik.dialog.AlipayHelper;
import com.solravik.dialog.DialogHelper;
import com.solravik.dialog.PaymentSignVerifier;
import com.solravik.net.CheckInClient;
import com.solravik.net.HotelOrderClient;
import com.solravik.net.UnionPayNet;
import com.solravik.net.WeixinPayNet;
import com.solravik.pay.AlipayResult;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.Base64Utils;
import com.solravik.util.BitmapUtil2;
import com.solravik.util.DateUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StatusBarHelper;
import com.solravik.util.StringUtil;
import com.solravik.util.StringUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the views registered in initViews with
 * setOnClickListener(this) are all routed through the single onClick switch below; a few views
 * instead get their own anonymous listeners.
 */
public class HotelOrderActivity extends BaseActivity implements
		OnClickListener 
{
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at this object, so a
	 * newer instance created in the meantime is not wiped out by an older one being destroyed.
	 */
	public static HotelOrderActivity instance;

	private RelativeLayout orderLayout;
	private Intent intent;
	private Bundle extras;
	private TextView priceText;
	private TextView depositPriceText;
	private TextView payPriceText;
	private TextView lijianPriceText;
	private EditText nameInput;
	private EditText phoneInput;
	private TextView hotelNameText;
	private TextView dateText;
	private TextView roomText;
	private TextView nightsText;
	private String guestName;
	private String guestPhone;
	private String roomName;
	private String roomCode;
	private String depositPrice;
	private String ubAmount;
	private String totalPrice;
	private String payAtHotelPrice;
	private CheckInClient alipayClient;
	private ProgressDialog progressDialog;
	private ScaledDialog loadingDialog;
	private HotelOrderClient orderService;
	/**
	 * Written by inquireRunnable on a worker thread and read only by handler case 7 after that
	 * thread posts its message; null means the price query returned nothing.
	 */
	private JSONObject orderResult;
	private EditText couponInput;
	private EditText cardInput;
	private CheckBox couponCheckBox;
	private LinearLayout couponLayout;
	private RelativeLayout submitLayout;
	private TextView latestTimeText;
	private TextView roomNumText;
	private TextView depositText;
	private TextView arrivalPayText;
	private ImageView changeTimeButton;
	private ImageView addNightsButton;
	private ImageView subtractNightsButton;
	private ImageView femaleRadio;
	private ImageView maleRadio;
	private RelativeLayout payZeroWxLayout;
	private RelativeLayout payZeroDxLayout;
	private TextView payZeroWxText;
	private TextView payZeroDxText;
	private TextView payZeroSuccessText;
	/**
	 * Reply of the zero-deposit order made by addOrderRunnable; handler case 10 reads its "Result"
	 * and "ErrorMsg" fields.
	 */
	private JSONObject unionOrderResult;
	/**
	 * Reply of the wallet order made by zijinPayRunnable; handler case 41 reads "Result",
	 * "OrderId" and "ErrorMsg" from it.
	 */
	private JSONObject zijinOrderResult;
	private TextView cancelAlertText;
	private TextView libaoAlertText;
	private LinearLayout zijinLayout;
	private TextView zijinText;
	private RelativeLayout zijinPayLayout;
	private RelativeLayout weixinPayLayout;
	private RelativeLayout unionPayLayout;
	private WeixinPayNet weixinPayClient;
	private UnionPayNet unionPayClient;
	private LinearLayout mingxiLijianLayout;
	private LinearLayout mingxiYhqLayout;
	private LinearLayout mingxiYouhuiLayout;
	private TextView mingxiToggle;
	private TextView ruzhuText;
	private TextView zxPriceText;
	private TextView ddPriceText;
	private TextView mingxiQxxPriceText;
	private TextView mingxiGongText;
	private TextView mingxiFangfeiText;
	private TextView mingxiBaoxianText;
	private TextView mingxiQxxText;
	private TextView mingxiQtxText;
	private TextView mingxiYouhuiText;
	private TextView mingxiLijianText;
	private TextView mingxiYhqText;
	private TextView mingxiJianText;
	private TextView ruzhuDateText;
	private TextView lidianDateText;
	private TextView gongText;
	private LinearLayout payLayout;
	private LinearLayout blackBgLayout;
	private LinearLayout payLineLayout;
	private LinearLayout roomNumLayout;
	private LinearLayout latestTimeLayout;
	private LinearLayout cardLayout;
	private LinearLayout cardLineLayout;
	private LinearLayout yhqCodeLayout;
	private TextView yhqChooseText;
	private TextView yhqMoneyText;
	private CheckBox qxxCheckBox;
	private TextView qxxPriceText;
	private TextView qxxDetailText;
	private LinearLayout qxxLayout;
	private LinearLayout mingxiBgLayout;
	private LinearLayout mingxiQxxLayout;
	private LinearLayout mingxiTopLayout;
	private LinearLayout mingxiBaoxianLayout;
	private IWXAPI wxApi;
	private String wxPackageSign;

	// weixin appKey
	private String wxAppKey;
	private ScaleDialog permissionDialog;
	private View headerView;
	private View statusBarView;
	private View headerBgView;
	private JSONArray hourRoomList;
	private TextView gongDwText;
	private TextView clockAlertText;
	private TextView roomHoursText;
	private LinearLayout clockAlertLayout;
	private LinearLayout roomHourLayout;
	private LinearLayout roomHourLineLayout;

	/**
	 * Count sent to the server appended to roomCode (which already ends in "||"), so a room code
	 * R1 with 2 here is sent as "R1||2"; onClick keeps it between 1 and maxNights, and
	 * goToReservation shows it with a room-unit suffix.
	 */
	private int nights = 1;
	/**
	 * Upper bound for nights, read from the room's RoomNums value in initHeader; it also sizes the
	 * picker list in the room-count dialog.
	 */
	private int maxNights = 1;
	/**
	 * Number of days between App.checkInDate and App.checkOutDate when initHeader runs; it is
	 * shown in the date line and the initial total.
	 */
	private int checkinDays = 1; // 几晚
	/**
	 * Discount read from urpOrderAmount; subtracted from the total to form payAmount and added to
	 * the deposit when updateCancelAlert compares it with the total.
	 */
	private int unionDiscount = 0;

	/**
	 * Hour part of the chosen latest arrival time, cut from text such as "08:00" to "08"; sent in
	 * every order request and turned back into "08:00" by goToReservation.
	 */
	String checkInTime = "";
	String hotelId = "";
	String extraText = "";
	String hotelName = "";
	String orderId = "";
	/**
	 * Taken from App.restCard in initHeader but cleared again when the user is not logged in, so
	 * anonymous orders send an empty channel.
	 */
	String channelCode = "";
	/**
	 * Either "F" or "M"; the two radio images in onClick switch it and their checked drawables
	 * together.
	 */
	String gender = "F";
	String address = "";
	// IMEI
	String deviceId = "";
	String umengChannel = "";
	/**
	 * Amount after the instant discount (total minus lijian), computed in case 7 and sent with the
	 * Alipay, WeChat and UnionPay requests.
	 */
	String payAmount = "";
	String alipayMemo = "";
	/**
	 * Delimiters used to cut fields out of Alipay result strings: statusKey and memoKey bracket
	 * the status, resultKey opens the result body, successKey and signTypeKey bracket the success
	 * flag, and outTradeNoKey and subjectKey bracket the order number.
	 */
	String memoKey = "};memo={";
	/**
	 * Holds the Alipay status of the last result; it starts as a value other than "9000", so case
	 * 4 cannot treat an untouched default as a success.
	 */
	String resultStatus = "6001";
	String statusKey = "resultStatus={";
	String resultBody = "";
	String resultKey = "};result={";
	String successFlag = "false";
	String successKey = "success=\"";
	String signTypeKey = "\"&sign_type=";
	String outTradeNoKey = "out_trade_no=\"";
	String subjectKey = "\"&subject";

	/**
	 * Set when the user closes or cancels the loading dialog; cases 6, 7, 10 and 41 then skip
	 * their UI work, so a reply that arrives late does nothing visible.
	 */
	private boolean cancelled = false;
	/**
	 * True until the first price query or order reply succeeds; while it is true, a failure or a
	 * cancel finishes the activity instead of only showing a message.
	 */
	private boolean firstLoad = true;
	/**
	 * Value that nights falls back to when a query fails or is cancelled; changeNights saves the
	 * old count here before it changes nights.
	 */
	private int previousNights = 1;
	/**
	 * Guard against double submission. Every submit path clears it before starting a request, and
	 * it is set again at the top of each handled message, on onResume, and when WeChat support is
	 * missing.
	 */
	private boolean canSubmit = true;
	/**
	 * Latest arrival hour as a plain number string, "18" until a price reply supplies lastArrTime;
	 * hours below 10 are padded to "0X:00" on display.
	 */
	private String latestArrTime = "18";
	/**
	 * At most one of couponSolravikCode and couponXsCode is non-empty; which one is chosen depends
	 * on couponType, and both are sent with every query and order.
	 */
	private String couponSolravikCode = "";
	private String cardNumber = "";
	private String couponXsCode = "";
	private Boolean isTjRoom = false;
	private String couponType = "xs";
	private String cancelInsurancePrice = "";
	private Boolean showCancelInsurance = false;
	/**
	 * "1" while the cancel-insurance box is checked, else "0"; it is sent with the price query so
	 * the server can include the insurance price.
	 */
	private String cancelInsuranceFlag = "0";
	private String ruzhuDesc = "";
	/**
	 * Coupon discount from CouponPrice; case 7 uses it with lijianPrice to split the discount
	 * lines in the price breakdown.
	 */
	private int couponPrice = 0;
	private int lijianPrice = 0;
	private int cancelInsuranceAmount = 0;
	private String startDate = "";
	private String endDate = "";
	private String hotelPicUrl = "";
	private Calendar checkInCalendar = null;
	private Calendar checkOutCalendar = null;
	private Calendar tempCalendar = null;
	/**
	 * Zero means no price query is running. startOrderInquire only starts one at zero and then
	 * raises it; cases 6 and 7 reset it before checking cancelled, so even a cancelled query lets
	 * the next one start.
	 */
	private int loadStep = 0;

	/**
	 * Created during construction on the main thread, so every case runs there and may touch
	 * views. canSubmit is set again before any case runs. Any exception in a case, such as a
	 * missing JSON key, is caught and printed, so one bad reply cannot crash the screen.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				canSubmit = true;
				switch (msg.what) {
				// 支付宝 SDK 支付结果
				case 21: {
					dismissProgress();

					AlipayResult alipayResult = new AlipayResult(
							(String) msg.obj);
					String resultInfo = (String) msg.obj;

					resultStatus = alipayResult.getResultStatus();
					resultBody = alipayResult.getResult();
					DebugLog2.logDebug("HotelOrderActivity->", resultInfo);

					if (TextUtils.equals(resultStatus, "9000")) {
						messageHandler.sendEmptyMessage(4);
					} else {
						messageHandler.sendEmptyMessage(5);

						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(HotelOrderActivity.this, "支付结果确认中",
									Toast.LENGTH_SHORT).show();
						} else {
							String memoResult = alipayResult.getMemo();
							Toast.makeText(HotelOrderActivity.this, memoResult,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
					break;

				// 银联支付流水号
				case 31: {
					DebugLog2.logDebug("HotelOrderActivity->", " " + msg.obj);
					dismissProgress();
					if (msg.obj != null && ((String) msg.obj).length() != 0) {
						String tn = (String) msg.obj;
						startUnionPayPlugin(tn);
					} else {
						DialogUtil.showDialogFinish(
								HotelOrderActivity.this,
								getString(R.string.tips),
								getString(R.string.pay_result_failed),
								R.drawable.infoicon);
					}
				}
					break;

				// 钱包支付
				case 41: {
					if (!cancelled) {
						dismissLoadingDialog();
						if (zijinOrderResult != null) {

							if (firstLoad)
								firstLoad = false;

							DebugLog2.logDebug("HotelOrderActivity->_mhandle_41",
									zijinOrderResult.toString());

							try {

								String zijinData = zijinOrderResult
										.getString("Result");
								if (zijinData.equals("true")) {

									com.umeng.analytics.MobclickAgent.onEvent(HotelOrderActivity.this,
											"payZijinSucceed");
									orderId = zijinOrderResult
											.getString("OrderId");
									goToReservation();
								} else {

									String errorMsg = zijinOrderResult
											.getString("ErrorMsg");

									DialogHelper
											.showAlertDialog(
													HotelOrderActivity.this,
													getResources().getString(
															R.string.tips),
													errorMsg,
													R.drawable.infoicon);
								}
							} catch (JSONException e) {

								String wrong = e.toString();
								DebugLog2.logDebug("HotelOrderActivity->", wrong);
							}
						} else {
							if (firstLoad) {
								DialogUtil
										.showDialogFinish(
												HotelOrderActivity.this,
												getString(R.string.tips),
												getString(R.string.pay_result_failed),
												R.drawable.infoicon);
							} else {
								DialogUtil
										.showDialog(
												HotelOrderActivity.this,
												getString(R.string.tips),
												getString(R.string.pay_result_failed),
												R.drawable.infoicon);
								nights = previousNights;
							}
						}
					}
				}
					break;

				// 微信下单结果
				case 111: {
					dismissProgress();
					String result = msg.obj.toString();
					progressDialog = DialogHelper.showProgressDialog(
							HotelOrderActivity.this, null,
							getResources()
									.getString(R.string.weixin_was_paying),
							false, true);
					handleWeixinResult(result);
				}
					break;

				// 支付宝调起失败
				case 126:
					dismissProgress();
					showPermissionDialog();
					break;

				// Parses a raw result of the form resultStatus={S};memo={M};result={R}: the status
				// is the text between statusKey and memoKey, the memo sits between memoKey and
				// resultKey, and the body runs from after resultKey to one character before the
				// end, which drops the closing brace.
				case 1: {
					String resultInfo = (String) msg.obj;
					resultStatus = resultInfo.substring(
							resultInfo.indexOf(statusKey) + statusKey.length(),
							resultInfo.indexOf(memoKey));
					resultBody = resultInfo.substring(
							resultInfo.indexOf(resultKey) + resultKey.length(),
							resultInfo.length() - 1);
					dismissProgress();
					DebugLog2.logDebug("HotelOrderActivity->", resultInfo);
					try {
						int memoStart = resultInfo.indexOf(memoKey) + memoKey.length();
						int memoEnd = resultInfo.indexOf(resultKey);
						alipayMemo = resultInfo.substring(memoStart, memoEnd);
						// 验证
						final PaymentSignVerifier payVerifier = new PaymentSignVerifier(
								resultInfo);
						Thread verifyThread = new Thread() {
							@Override
							public void run() {
								if (payVerifier.verifySign() != 1) {
									messageHandler.sendEmptyMessage(4);
								}
							}
						};
						verifyThread.start();
					} catch (Exception ex) {
						Log.d("HotelOrderActivity->", "error->" + ex.toString());
						DialogHelper.showAlertDialog(
								HotelOrderActivity.this,
								getResources().getString(R.string.tips),
								resultInfo,
								R.drawable.infoicon);
					}
				}
					break;

				// Hands the payment string to AlipayHelper together with this handler and the code
				// 1; a progress dialog is shown only when the helper reports that it started.
				case 2: {
					dismissProgress();

					String payInfo = msg.obj.toString();

					AlipayHelper alipayHelper = new AlipayHelper();
					boolean status = alipayHelper.startPay(payInfo,
							messageHandler, 1, HotelOrderActivity.this);
					if (status) {
						dismissProgress();
						progressDialog = DialogHelper
								.showProgressDialog(
										HotelOrderActivity.this,
										null,
										getResources()
												.getString(
														R.string.alipay_was_paying),
										false, true);
					}

				}
					break;

				case 3: {
					Toast.makeText(
							HotelOrderActivity.this,
							getResources().getString(R.string.result_error),
							Toast.LENGTH_LONG).show();
					dismissProgress();
				}
					break;

				// 解析出支付结果status
				case 4: {
					if (!resultBody.equals("")) {

						successFlag = resultBody.substring(
								resultBody.indexOf(successKey)
										+ successKey.length(),
								resultBody.indexOf(signTypeKey));

						orderId = resultBody.substring(
								resultBody.indexOf(outTradeNoKey)
										+ outTradeNoKey.length(),
								resultBody.indexOf(subjectKey));
					}

					DebugLog2.logDebug("HotelOrderActivity->_m4", orderId
							+ "," + resultBody);
					dismissProgress();

					if (resultStatus.equals("9000") && successFlag.equals("true")) {
						goToReservation();
					} else {
						DialogHelper.showAlertDialog(
								HotelOrderActivity.this,
								getResources().getString(R.string.tips),
								getString(R.string.alipay_cancel),
								R.drawable.infoicon);
					}
				}
					break;
				case 5:
					dismissProgress();
					break;
				// 网络不可用
				case 6: {
					dismissLoadingDialog();
					loadStep = 0;
					if (!cancelled) {
						if (firstLoad) {
							DialogUtil.showDialogFinish(
									HotelOrderActivity.this,
									getString(R.string.tips),
									getString(R.string.network_error),
									R.drawable.infoicon);
						} else {
							DialogUtil.showDialog(
									HotelOrderActivity.this,
									getString(R.string.tips),
									getString(R.string.network_error),
									R.drawable.infoicon);
							nights = previousNights;
						}
					}
				}
					break;
				// 房间价格查询结果，加载提交订单所需数据
				case 7: {
					dismissLoadingDialog();
					loadStep = 0;
					if (!cancelled) {
						if (orderResult == null) {
							/**
							 * 如果 orderResult 值为空、提示数据查询失败，
							 */
							couponSolravikCode = "";
							couponXsCode = "";
							couponInput.setText("");
							yhqMoneyText.setText("");
							couponCheckBox.setChecked(false);
							yhqCodeLayout.setVisibility(View.GONE);
							yhqChooseText.setVisibility(View.VISIBLE);
							if (firstLoad) {
								Toast.makeText(
										HotelOrderActivity.this,
										getString(R.string.hotel_inquires_is_null),
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(
										HotelOrderActivity.this,
										getString(R.string.hotel_inquires_is_null),
										Toast.LENGTH_SHORT).show();
								nights = previousNights;
								finish();
							}
						} else {

							JSONObject resultJson = orderResult;
							Boolean resultBoolean = resultJson
									.getBoolean("Result");
							String errorMsg = resultJson.getString("ErrorMsg");

							if (resultBoolean) {
								if (!errorMsg.equals("")) {
									Toast.makeText(HotelOrderActivity.this,
											errorMsg, Toast.LENGTH_SHORT)
											.show();
								}
								if (firstLoad){
									firstLoad = false;
								}

								//钟点房基础信息获取
								if (orderResult.has("HourRoom_Hours")){
									hourRoomHours = orderResult.getInt("HourRoom_Hours");
								}
								if (orderResult.has("HourRoom_STime")){
									hourStartTime = orderResult.getString("HourRoom_STime");
								}
								if (orderResult.has("HourRoom_ETime")){
									hourEndTime = orderResult.getString("HourRoom_ETime");
								}
								// Each entry becomes "StartHour:00-EndHour:00", so StartHour 9 and
								// EndHour 13 give "9:00-13:00"; parseHourStart later reads 9 and
								// 13 back from that text.
								if(orderResult.has("HourRoom_HourList")&&!orderResult.isNull("HourRoom_HourList")) {
									hourRoomList = orderResult.getJSONArray("HourRoom_HourList");
									hourOptions = new String[hourRoomList.length()];
									for (int a=0;a<hourRoomList.length();a++){
										String starthour = hourRoomList.getJSONObject(a).getInt("StartHour")+":00";
										String endhour = hourRoomList.getJSONObject(a).getInt("EndHour")+":00";
										hourOptions[a] = starthour+"-"+endhour;
									}
								}
								if (isClock){
									String clockAlertStr = String.format(getString(R.string.detail_clock_alert),hourStartTime+"-"+hourEndTime,hourRoomHours+"");
									clockAlertText.setText(clockAlertStr);
									clockAlertText.setVisibility(View.VISIBLE);
									gongDwText.setText(getString(R.string.order_new_hour));
									gongText.setText(hourRoomHours+"");
									mingxiGongText.setText(hourRoomHours+getString(R.string.order_mingxi_hour));

									// For an hour room the first slot is preselected; with no
									// slots at all the screen closes, because an hour-room order
									// cannot be placed without one.
									if (hourOptions.length>0){
										roomHoursText.setText(hourOptions[0]);
										hourStart = parseHourStart(hourOptions[0],0);
										hourEnd = parseHourStart(hourOptions[0],1);
									}else {
										showToast(getString(R.string.hotel_clock_is_null));
										finish();
									}

								}else {
									clockAlertText.setVisibility(View.GONE);
									gongDwText.setText(getString(R.string.order_new_wan));
								}


								depositPrice = resultJson.getString("Ysprice");
								unionDiscount = resultJson
										.getInt("urpOrderAmount");
								totalPrice = resultJson.getString("Total");
								payAtHotelPrice = resultJson.getString("Ytprice");
								latestArrTime = resultJson
										.getString("lastArrTime");

								if (Integer.parseInt(latestArrTime) < 10) {
									latestTimeText.setText("0" + latestArrTime
											+ ":" + "00");
								} else {
									latestTimeText.setText(latestArrTime + ":"
											+ "00");
								}

								String pricestring = String.format(
										getString(R.string.hotel_order_price),
										totalPrice);
								CharSequence priceCharSeq = blackPrice(pricestring);
								priceText.setText(priceCharSeq);

								String payHotelPricestring = String.format(
										getString(R.string.pay_at_hotel_price),
										payAtHotelPrice);
								CharSequence payhotelPriceCharSeq = blackPrice(payHotelPricestring);
								payPriceText.setText(payhotelPriceCharSeq);

								String depositPricestring = String.format(
										getString(R.string.pay_a_deposit_to_the_solravik),
										depositPrice);
								CharSequence depositPriceCharSeq = yellowBoldPrice(depositPricestring);
								depositPriceText.setText(depositPriceCharSeq);
								depositText.setText(depositPrice);
								arrivalPayText.setText(payHotelPricestring);

								zxPriceText.setText("￥" + depositPrice);
								ddPriceText.setText("￥" + payAtHotelPrice);

								ubAmount = resultJson.getString("ubAmount");
								if (ubAmount.equals("")) {
									ubAmount = 0 + "";
								}

								// Wallet balance and deposit are both truncated to int, so
								// ubAmount "30.5" against Ysprice "50" gives 30 and 50; an empty
								// ubAmount was turned into "0" above so that parsing does not
								// fail.
								int zijin = (int) Float.parseFloat(ubAmount);
								int dianzi = (int) Float
										.parseFloat(depositPrice);

								DebugLog2.logDebug("HotelOrderActivity->_ubAmount",
										zijin + "," + dianzi);

								// Balance covers the deposit: only the wallet pay button stays,
								// and bindZijinPayClick gives it a confirm-then-pay listener. The
								// remainder shown is 0.
								if (zijin >= dianzi) {
									String zijinTxt = String
											.format(getString(R.string.zijin_dikou),
													zijin + "", 0 + "");
									zijinText.setText(zijinTxt);
									zijinLayout.setVisibility(View.VISIBLE);
									zijinPayLayout.setVisibility(View.VISIBLE);

									submitLayout.setVisibility(View.GONE);
									weixinPayLayout.setVisibility(View.GONE);
									unionPayLayout.setVisibility(View.GONE);
									bindZijinPayClick();
								}
								// Balance is short: depositPrice is overwritten with the
								// difference, for example 50 − 30 = 20, and that value is what
								// WeChat and the other routes later charge and what
								// goToReservation passes on. The wallet row is hidden when the
								// balance is 0.
								if (zijin < dianzi) {
									int cha_e = dianzi - zijin;
									String zijinTxt1 = String
											.format(getString(R.string.zijin_dikou),
													zijin + "", cha_e + "");
									DebugLog2.logDebug("HotelOrderActivity->_cha_e", ""
											+ cha_e);
									depositPrice = cha_e + "";

									zijinText.setText(zijinTxt1);
									zijinLayout.setVisibility(View.VISIBLE);
									zijinPayLayout.setVisibility(View.GONE);
									submitLayout.setVisibility(View.VISIBLE);
									weixinPayLayout.setVisibility(View.VISIBLE);
									unionPayLayout.setVisibility(View.GONE);
									if (zijin == 0) {
										zijinLayout.setVisibility(View.GONE);
									}
								}

								if (AppPrefs.getEvents(HotelOrderActivity.this)
										.equals("onlyone")) {
									// 取佣金和预付定金之差作为优惠立减，不大于0时用 urpOrderAmount
									int comm = orderResult.getInt("Comm");
									int ysprice = orderResult.getInt("Ysprice");
									int newLiJian = comm - ysprice;
									int good = 0;
									if (newLiJian > 0) {
										good = newLiJian;
									} else {
										good = unionDiscount;
									}
									int payParice = Integer.parseInt(totalPrice)
											- good;
									payAmount = payParice + "";
									lijianPriceText.setText(String.format(
											getString(R.string.lijian_price),
											good + ""));
									if (good <= 0) {
										lijianPriceText.setText("");
									}
									lijianPrice = good;
								} else {
									int payParice = Integer.parseInt(totalPrice)
											- unionDiscount;
									payAmount = payParice + "";
									lijianPriceText.setText(String.format(
											getString(R.string.lijian_price),
											unionDiscount + ""));
									if (unionDiscount <= 0) {
										lijianPriceText.setText("");
									}
									lijianPrice = unionDiscount;
								}

								int returnCash = orderResult
										.getInt("ReturnCash");
								// A positive ReturnCash replaces the discount label with the
								// cash-back text, but lijianPrice and payAmount stay as computed
								// above.
								if (returnCash > 0) {
									lijianPriceText
											.setText(String
													.format(getString(R.string.lijian_price_dianping),
															returnCash + ""));
									if (returnCash <= 0) {
										lijianPriceText.setText("");
									}
								}

								nightsText.setText(nights + "");
								updateNightButtons();
								updateCancelAlert();

								if (orderResult.has("Activity")) {
									String libao = orderResult
											.getString("Activity");
									if (libao.equals("1")) {
										libaoAlertText
												.setText(getString(R.string.alert_order_all_libao));
										libaoAlertText
												.setVisibility(View.VISIBLE);
									} else {
										libaoAlertText.setText("");
										libaoAlertText.setVisibility(View.GONE);
									}
								}

								// Rooms flagged IsTJRoom show the card-number field; the submit
								// paths then check that field with StringUtils.sanitize before
								// sending.
								if (orderResult.has("IsTJRoom")) {
									isTjRoom = orderResult
											.getBoolean("IsTJRoom");
									if (isTjRoom) {
										cardLayout.setVisibility(View.VISIBLE);
										cardLineLayout
												.setVisibility(View.VISIBLE);
									} else {
										cardLayout.setVisibility(View.GONE);
										cardLineLayout.setVisibility(View.GONE);
									}
								}
								if (orderResult.has("IsShowCancelInsurance")) {
									showCancelInsurance = orderResult
											.getBoolean("IsShowCancelInsurance");
								}
								// When the server does not offer insurance, the flag is forced
								// back to "0" and the box is unchecked, so a stale choice is not
								// sent with later queries.
								if (showCancelInsurance) {
									qxxLayout.setVisibility(View.VISIBLE);
								} else {
									qxxLayout.setVisibility(View.GONE);
									cancelInsuranceFlag = "0";
									qxxCheckBox.setChecked(false);

									mingxiQxxLayout.setVisibility(View.GONE);
								}
								if (orderResult.has("CancelInsurancePrice")) {
									cancelInsurancePrice = orderResult
											.getString("CancelInsurancePrice");
									qxxPriceText.setText("￥"
											+ cancelInsurancePrice);
									mingxiQxxPriceText.setText("￥"
											+ cancelInsurancePrice);
									cancelInsuranceAmount = orderResult.getInt("CancelInsurancePrice");
									if(cancelInsuranceFlag.equals("1")){
										mingxiBaoxianText.setText("￥"+cancelInsuranceAmount);
										mingxiQxxText.setText("￥"+cancelInsuranceAmount);
										mingxiBaoxianLayout.setVisibility(View.VISIBLE);
									}else {
										mingxiBaoxianText.setText("￥"+0);
										mingxiQxxText.setText("￥"+0);
										mingxiBaoxianLayout.setVisibility(View.GONE);
									}
								}

								if (orderResult.has("OrderDesc")) {
									JSONArray descJson = orderResult
											.getJSONArray("OrderDesc");
									showOrderAlerts(descJson);
								}

								if (orderResult.has("RoomYSTotalPrice")) {
									int fangfeiTotal = orderResult.getInt("RoomYSTotalPrice");
									mingxiFangfeiText.setText("￥"+fangfeiTotal);
								}
								// The breakdown shows the whole discount as lijianPrice, the
								// instant part as lijianPrice − couponPrice and the coupon line as
								// couponPrice: with 30 and 10 that is −￥30, −￥20 and −￥10. Each
								// row is hidden when its amount is zero.
								if (orderResult.has("CouponPrice")) {
									couponPrice = orderResult.getInt("CouponPrice");
									mingxiYhqText.setText("-￥"+couponPrice);

									int allyouhui = lijianPrice+couponPrice;
									mingxiYouhuiText.setText("-￥"+lijianPrice);
									mingxiLijianText.setText("-￥"+(lijianPrice-couponPrice));
									if (allyouhui==0){
										mingxiYouhuiLayout.setVisibility(View.GONE);
									}else {
										mingxiYouhuiLayout.setVisibility(View.VISIBLE);
									}
									if (lijianPrice==0){
										mingxiLijianLayout.setVisibility(View.GONE);
									}else {
										mingxiLijianLayout.setVisibility(View.VISIBLE);
									}
									if (couponPrice==0){
										mingxiYhqLayout.setVisibility(View.GONE);
									}else {
										mingxiYhqLayout.setVisibility(View.VISIBLE);
									}
								}
								if (orderResult.has("OrderDateDetail")) {
									JSONArray descJson2 = orderResult
											.getJSONArray("OrderDateDetail");
									showMingxiMoney(descJson2);
								}
								// The breakdown toggle is shown only when nothing is left to pay
								// at the hotel; Ytprice must be an integer string, or the
								// handler's catch ends this case here.
								if(Integer.parseInt(payAtHotelPrice)==0){
									mingxiToggle.setVisibility(View.VISIBLE);
								}else {
									mingxiToggle.setVisibility(View.GONE);
								}

							} else {

								couponSolravikCode = "";
								couponXsCode = "";
								couponInput.setText("");
								yhqMoneyText.setText("");
								couponCheckBox.setChecked(false);
								yhqCodeLayout.setVisibility(View.GONE);
								yhqChooseText.setVisibility(View.VISIBLE);

								Toast.makeText(HotelOrderActivity.this,
										errorMsg, Toast.LENGTH_SHORT).show();
								if (!firstLoad) {
									nights = previousNights;
								}
							}
						}
					}
				}
					break;
				// Assumes progressDialog is still set; it shows the dialog that sends the user to
				// log in.
				case 8: {
					progressDialog.cancel();
					showMobileExistDialog();
				}
					break;
				// 0元预订结果
				case 10: {
					if (!cancelled) {
						dismissLoadingDialog();
						if (unionOrderResult != null) {

							if (firstLoad)
								firstLoad = false;

							DebugLog2.logDebug("HotelOrderActivity->_mhandle_10",
									unionOrderResult.toString());

							try {

								String zijinData = unionOrderResult
										.getString("Result");
								if (zijinData.equals("true")) {

									com.umeng.analytics.MobclickAgent.onEvent(HotelOrderActivity.this,
											"payZeroByWxSucceed");
									depositPrice = "0";
									AppPrefs.savePayZeroNum(
											HotelOrderActivity.this, 0);
									goToReservation();
								} else {

									String errorMsg = unionOrderResult
											.getString("ErrorMsg");

									DialogHelper
											.showAlertDialog(
													HotelOrderActivity.this,
													getResources().getString(
															R.string.tips),
													errorMsg,
													R.drawable.infoicon);
								}
							} catch (JSONException e) {

								String wrong = e.toString();
								DebugLog2.logDebug("HotelOrderActivity->", wrong);
							}
						} else {
							if (firstLoad) {
								DialogUtil
										.showDialogFinish(
												HotelOrderActivity.this,
												getString(R.string.tips),
												getString(R.string.network_error),
												R.drawable.infoicon);
							} else {
								DialogUtil
										.showDialog(
												HotelOrderActivity.this,
												getString(R.string.tips),
												getString(R.string.network_error),
												R.drawable.infoicon);
								nights = previousNights;
							}
						}
					}
				}
					break;
				// Treats the message text as a URL when it contains "http" and fetches it in
				// WeixinPayTask; any other text is shown as a toast.
				case 11: {
					dismissProgress();
					String weixinUrl = msg.obj.toString();
					if (weixinUrl.indexOf("http") > 0) {
						progressDialog = DialogHelper.showProgressDialog(
								HotelOrderActivity.this, null,
								getResources()
										.getString(R.string.weixin_was_paying),
								false, true);
						new WeixinPayTask().execute(new String[] { weixinUrl });
					} else {
						Toast.makeText(HotelOrderActivity.this, weixinUrl,
								Toast.LENGTH_SHORT).show();
					}
				}
					break;
				// 下单失败
				case 404:
					Toast.makeText(
							HotelOrderActivity.this,
							getResources()
									.getString(R.string.pay_result_failed),
							Toast.LENGTH_LONG).show();

					dismissProgress();
					break;
				// Order request threw on the wallet or zero-deposit path, which use the loading
				// dialog, so that dialog is the one closed.
				case 405:
					Toast.makeText(
							HotelOrderActivity.this,
							getResources()
									.getString(R.string.pay_result_failed),
							Toast.LENGTH_LONG).show();
					dismissLoadingDialog();
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Scroll distance over which the header fades in; the 210 default is replaced by the measured
	 * header height when that is positive.
	 */
	private int headerHeight = 210;

	/**
	 * 钟点房
	 */
	private boolean isClock = false;
	private String details = "";
	private int hourRoomHours = 0;
	private String hourStartTime = "";
	private String hourEndTime = "";
	private int hourStart = 0;
	private int hourEnd = 0;
	/**
	 * Slot labels built from HourRoom_HourList in case 7; empty until the first reply, so the slot
	 * picker does nothing before then.
	 */
	private String[] hourOptions = new String[0];

	/**
	 * Price query body for startOrderInquire. It reads the shared dates, count, coupon codes and
	 * insurance flag at the moment it runs and always posts 6 or 7, which also frees loadStep.
	 */
	private Runnable inquireRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (NetworkUtil.isNetworkDisconnected(HotelOrderActivity.this)) {
					messageHandler.sendEmptyMessage(6);
				} else {
					orderResult = orderService
							.getOrderPriceAndComm(App.checkInDate,
									App.checkOutDate, hotelId, roomCode
											+ nights, channelCode,
									couponSolravikCode, couponXsCode,
									cancelInsuranceFlag);
					messageHandler.sendEmptyMessage(7);
				}

			} catch (Exception e) {
				DebugLog2.logDebug("HotelOrderActivity->", e.toString());
				messageHandler.sendEmptyMessage(6);
			}
		}
	};

	/**
	 * Zero-deposit order body run by startAddOrderLoading; it posts 10 with the reply, 6 when
	 * offline, and 405 if the call throws.
	 */
	private Runnable addOrderRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (NetworkUtil.isNetworkDisconnected(HotelOrderActivity.this)) {
					messageHandler.sendEmptyMessage(6);
				} else {
					unionOrderResult = orderService.addOrderInZero(
							App.checkInDate, App.checkOutDate,
							checkInTime, guestPhone, guestName, hotelId,
							roomCode + nights, channelCode, gender);
					messageHandler.sendEmptyMessage(10);
				}

			} catch (Exception e) {
				DebugLog2.logDebug("HotelOrderActivity->_addOrderThread",
						e.toString());
				messageHandler.sendEmptyMessage(405);
			}
		}
	};

	/**
	 * Wallet order body. The md5 is taken over hotelId, roomCode plus count, channel, phone, name
	 * and a fixed suffix; the WeChat, UnionPay and Alipay requests build the same digest.
	 */
	private Runnable zijinPayRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (NetworkUtil.isNetworkDisconnected(HotelOrderActivity.this)) {
					messageHandler.sendEmptyMessage(6);
				} else {
					String newCode = roomCode + nights;

					String plainText = hotelId + newCode + channelCode
							+ guestPhone + guestName + "SIGN_SALT";

					String mdEnc = AppPrefs.md5(plainText);
					DebugLog2.logDebug("HotelOrderActivity->_sign", mdEnc);
					zijinOrderResult = orderService
							.addUbkOrder(App.checkInDate,
									App.checkOutDate, checkInTime,
									guestPhone, guestName, hotelId, roomCode
											+ nights, channelCode, gender, "",
									deviceId, umengChannel, couponSolravikCode,
									mdEnc, cardNumber, couponXsCode,
									cancelInsuranceFlag,isClock,""+hourStart,""+hourEnd);
					messageHandler.sendEmptyMessage(41);
				}
			} catch (Exception e) {
				DebugLog2.logDebug("HotelOrderActivity->_addOrderThread",
						e.toString());
				messageHandler.sendEmptyMessage(405);
			}
		}
	};

	/**
	 * Raw text fetched by WeixinPayTask, kept only so onPostExecute can log it.
	 */
	private String weixinResponse = "";
	private int retryCount = 0;
	/**
	 * UnionPay plugin mode passed to UPPayAssistEx.startPay; it is fixed in the constructor.
	 */
	private final String payMode;

	public HotelOrderActivity() {
		payMode = "00";
	}

	private void setupPayZeroView(){
		// Shown only when the saved zero-pay key equals "hotelId_roomName" for this room. Once the
		// saved count reaches App.payZeroLimit, the button asks for confirmation and then places a
		// zero-deposit order; below the limit it shows the limit text. Any failure is ignored.
		try {
			String payZeroNowHotel = hotelId+"_"+roomName;
			int payZeroNum = AppPrefs.getPayZeroNum(HotelOrderActivity.this);
			String payZeroHotel = AppPrefs.getPayZeroNo(HotelOrderActivity.this);
			payZeroSuccessText = (TextView) findViewById(R.id.tv_payzero_success);
			payZeroWxLayout = (RelativeLayout) findViewById(R.id.hotel_order_payzero_wx);
			payZeroWxText = (TextView) findViewById(R.id.tv_hotel_order_wx);

			if(payZeroHotel.equals(payZeroNowHotel)){
				payZeroSuccessText.setText(String.format(getString(R.string.payzero_success), payZeroNum+""));
				if(payZeroNum>0){
					payZeroSuccessText.setVisibility(View.VISIBLE);
				}else {
					payZeroSuccessText.setVisibility(View.GONE);
				}


				if(payZeroNum>=App.payZeroLimit){
					payZeroWxText.setText(getString(R.string.payzero_submit));
					payZeroWxLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							com.umeng.analytics.MobclickAgent.onEvent(HotelOrderActivity.this, "payZeroByWxSubmit");
							new AlertDialog.Builder(HotelOrderActivity.this)
									.setTitle(
											getString(R.string.exit_alert_msg))
									.setMessage(getString(R.string.payzero_submit_sure))
									.setPositiveButton(
											getString(R.string.cancel),
											new DialogInterface.OnClickListener() {
												// The button labelled cancel does nothing; only the
												// one labelled ok goes on to validateAndAddOrder.
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
												}
											})
									.setNegativeButton(getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
													validateAndAddOrder();
												}
											}).show();
						}
					});
				}else {
					payZeroWxText.setText(String.format(getString(R.string.payzero_wx), App.payZeroLimit+""));
				}


			}

		}catch (Exception e){

		}
	}

	/**
	 * Replaces the activity-wide listener on the wallet button, for which onClick has no case,
	 * with one that asks for confirmation before validateAndZijinPay; case 7 calls it whenever the
	 * balance covers the deposit.
	 */
	private void bindZijinPayClick(){
		zijinPayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.analytics.MobclickAgent.onEvent(HotelOrderActivity.this, "payZijin");
				new AlertDialog.Builder(HotelOrderActivity.this)
						.setTitle(getString(R.string.exit_alert_msg))
						.setMessage(getString(R.string.zijin_zhifu_sure))
						.setPositiveButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
                                                        int arg1) {
									}
								})
						.setNegativeButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
                                                        int arg1) {
										validateAndZijinPay();
									}
								}).show();
			}
		});
	}

	private void updateCancelAlert() {
		// Compares the total with deposit plus urpOrderAmount, for example 300 against 270 + 30.
		// When they are equal the zero-pay button is hidden, and the coupon row appears if
		// App.openCoupon trims to "on". Otherwise the cancel text depends on whether check-in is
		// today. A number that fails to parse is only logged.
		DebugLog2.logDebug("HotelOrderActivity->_showRlWx", totalPrice + ","
				+ depositPrice + "," + unionDiscount);
		try {
			if (payZeroWxLayout != null) {
				int zong = Integer.parseInt(totalPrice);
				int dian = Integer.parseInt(depositPrice) + unionDiscount;
				if (zong == dian) {

					payZeroWxLayout.setVisibility(View.GONE);
					cancelAlertText
							.setText(getString(R.string.alert_order_all_not_cancel));
					cancelAlertText.setVisibility(View.GONE);
					if (App.openCoupon != null) {
						DebugLog2.logDebug("HotelOrderActivity->_showRl",
								App.openCoupon.trim());
						if (App.openCoupon.trim().equals("on")) {
							couponLayout.setVisibility(View.VISIBLE);

						}
					}
				} else {
					cancelAlertText.setVisibility(View.GONE);
					Calendar calendar=Calendar.getInstance();
					String inDay= DateUtil.formatIsoDate(calendar);

					if(App.checkInDate.equals(inDay)) {

						cancelAlertText
								.setText(getString(R.string.alert_order_not_cancel));
					}else{
						cancelAlertText
								.setText(getString(R.string.alert_order_feidangri));
					}
					cancelAlertText.setVisibility(View.VISIBLE);
					cancelAlertText.setVisibility(View.GONE);
				}

				int payZeroLimit = App.payZeroLimit;
			}
		} catch (Exception ex) {
			DebugLog2.logDebug("HotelOrderActivity->_showRlWx", ex.toString());
		}

	}

	private void startAddOrderLoading(){
		// Starts the zero-deposit order behind a loading dialog. Both the close icon and a cancel
		// mark the request cancelled and restore the count, so case 10 ignores a late reply; on
		// first load they close the screen.
		cancelled = false;
		if (orderService == null) {
			orderService = HotelOrderClient.getInstance();
		}

		loadingDialog = new ScaledDialog(this,
				R.layout.solravik_loading_dialog, R.style.FullHeightDialog);

		TextView loadInfoText = (TextView) loadingDialog
				.findViewById(R.id.load_info_text);

		loadInfoText.setText(StringUtil.getLoadingTips(this));
		ImageView closeButton = (ImageView) loadingDialog
				.findViewById(R.id.close_dialog_icon);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
				cancelled = true;
				if (firstLoad) {
					finish();
				}
				nights = previousNights;
			}
		});

		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				cancelled = true;
				if (firstLoad) {
					finish();
				}
				nights = previousNights;
			}
		});
		loadingDialog.show();
		new Thread(addOrderRunnable).start();
	}

	private void validateAndAddOrder() {
		// Name must be non-empty and the phone must pass StringUtil.isMobileNumber before
		// canSubmit is consumed. The arrival hour is cut from text like "18:00" as "18"; text
		// without ":00" makes substring throw, and the screen closes.
		guestName = nameInput.getText().toString().trim();
		guestPhone = phoneInput.getText().toString().trim();
		if (guestName.equals("")) {
			DialogUtil.showToast( getString(R.string.people_name_is_null));
			nameInput.requestFocus();
			nameInput.requestFocusFromTouch();
		} else if (guestPhone.equals("") || !StringUtil.isMobileNumber(guestPhone)) {
			DialogUtil.showToast( getString(R.string.people_phone_is_null));
			phoneInput.requestFocus();
			phoneInput.requestFocusFromTouch();
		} else if (canSubmit) {
			try {
				canSubmit = false;
				String latestTime = latestTimeText.getText().toString();
				String latestHour = latestTime.substring(0, latestTime.indexOf(":" + "00"));
				checkInTime = latestHour;
				startAddOrderLoading();
			} catch (Exception e) {
				DebugLog2.logTransition("HotelOrderActivity->", e.toString());
				finish();
			}

		}
	}

	private void startZijinPayLoading(){
		// Same loading flow as startAddOrderLoading, but no cancel listener is attached here, so
		// only the close icon sets cancelled and restores the count before case 41 runs.
		cancelled = false;
		if (orderService == null) {
			orderService = HotelOrderClient.getInstance();
		}

		loadingDialog = new ScaledDialog(this,
				R.layout.solravik_loading_dialog, R.style.FullHeightDialog);

		TextView loadInfoText = (TextView) loadingDialog
				.findViewById(R.id.load_info_text);

		loadInfoText.setText(StringUtil.getLoadingTips(this));
		ImageView closeButton = (ImageView) loadingDialog
				.findViewById(R.id.close_dialog_icon);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
				cancelled = true;
				if (firstLoad) {
					finish();
				}
				nights = previousNights;
			}
		});

		loadingDialog.show();
		new Thread(zijinPayRunnable).start();
	}

	private void validateAndZijinPay() {
		// For card rooms the typed card number must be unchanged by StringUtils.sanitize;
		// otherwise the sanitized text is shown and nothing is sent. The remaining checks match
		// validateAndAddOrder.
		guestName = nameInput.getText().toString().trim();
		guestPhone = phoneInput.getText().toString().trim();

		if(isTjRoom){
			cardNumber = cardInput.getText().toString();
			String cardFilter = StringUtils.sanitize(cardNumber,true);
			if (!cardNumber.equals(cardFilter)){
				DialogUtil.showToast( cardFilter);
				return;
			}
		}

		if (guestName.equals("")) {
			DialogUtil.showToast( getString(R.string.people_name_is_null));
			nameInput.requestFocus();
			nameInput.requestFocusFromTouch();
		} else if (guestPhone.equals("") || !StringUtil.isMobileNumber(guestPhone)) {
			DialogUtil.showToast( getString(R.string.people_phone_is_null));
			phoneInput.requestFocus();
			phoneInput.requestFocusFromTouch();
		} else if (canSubmit) {
			try {
				canSubmit = false;
				String latestTime = latestTimeText.getText().toString();
				String latestHour = latestTime.substring(0, latestTime.indexOf(":" + "00"));
				checkInTime = latestHour;
				startZijinPayLoading();
			} catch (Exception e) {
				DebugLog2.logTransition("HotelOrderActivity->", e.toString());
				finish();
			}

		}
	}

	private void validateAndWeixinPay() {
		// Same validation as the wallet route, then an analytics event before startWeixinPay.
		// canSubmit stays false until the handler's next message or onResume.
		guestName = nameInput.getText().toString().trim();
		guestPhone = phoneInput.getText().toString().trim();

		if(isTjRoom){
			cardNumber = cardInput.getText().toString();
			String cardFilter = StringUtils.sanitize(cardNumber,true);
			if (!cardNumber.equals(cardFilter)){
				DialogUtil.showToast( cardFilter);
				return;
			}
		}

		if (guestName.equals("")) {
			DialogUtil.showToast( getString(R.string.people_name_is_null));
			nameInput.requestFocus();
			nameInput.requestFocusFromTouch();
		} else if (guestPhone.equals("") || !StringUtil.isMobileNumber(guestPhone)) {
			DialogUtil.showToast( getString(R.string.people_phone_is_null));
			phoneInput.requestFocus();
			phoneInput.requestFocusFromTouch();
		} else if (canSubmit) {
			try {
				canSubmit = false;
				com.umeng.analytics.MobclickAgent.onEvent(HotelOrderActivity.this, "WeixinAddOrder");
				String latestTime = latestTimeText.getText().toString();
				String latestHour = latestTime.substring(0, latestTime.indexOf(":" + "00"));
				checkInTime = latestHour;
				startWeixinPay();
			} catch (Exception e) {
				DebugLog2.logDebug("HotelOrderActivity->", e.toString());
				finish();
			}

		}
	}

	private void startWeixinPay() {

		wxApi = WXAPIFactory.createWXAPI(HotelOrderActivity.this,
				"YOUR_WX_APP_ID");
		// 微信客户端需支持支付接口
		boolean weixinPaySupported = wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;

		if (!weixinPaySupported) {
			Toast.makeText(HotelOrderActivity.this,
					getString(R.string.weixin_version_not_support),
					Toast.LENGTH_SHORT).show();
			canSubmit = true;
			return;
		}

		try {
			wxApi.registerApp("YOUR_WX_APP_ID");
			weixinPayClient = WeixinPayNet.getInstance();
			progressDialog = DialogHelper.showProgressDialog(
					HotelOrderActivity.this, null,
					getResources().getString(R.string.weixin_get_info), false,
					true);

			new Thread() {
				@Override
				public void run() {
					String newCode = roomCode + nights;

					String plainText = hotelId + newCode + channelCode
							+ guestPhone + guestName + "SIGN_SALT";

					String mdEnc = AppPrefs.md5(plainText);
					String payResponse = weixinPayClient.getCheckInfo(
							App.checkInDate, App.checkOutDate,
							checkInTime, guestPhone, guestName, hotelId,
							roomCode + nights, depositPrice, channelCode,
							gender, deviceId, umengChannel, payAmount,
							couponSolravikCode, mdEnc,cardNumber,couponXsCode,
							cancelInsuranceFlag, isClock,""+hourStart,""+hourEnd);
					if (payResponse.equals("")) {
						messageHandler.sendEmptyMessage(404);
					} else {
						Message msg = messageHandler.obtainMessage(
								111, payResponse);
						messageHandler.sendMessage(msg);
					}
				}
			}.start();
		} catch (Exception e) {
			Toast.makeText(HotelOrderActivity.this,
					getString(R.string.pay_result_failed), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Nonce made from a random integer from 0 to 9999, written in decimal and then encoded with
	 * Base64Utils.
	 */
	private String randomNonce() {
		int a = new Random().nextInt(10000);
		return Base64Utils.encode(String.valueOf(a).getBytes());
	}

	/**
	 * Current time in whole seconds; integer division drops the milliseconds, so 12345 ms gives
	 * "12".
	 */
	private String timestampSeconds() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private void validateAndUnionPay() {
		// UnionPay needs its plugin. Without it a dialog offers installation through the button
		// labelled Ensure. With it, canSubmit is consumed and startUnionPay runs.
		guestName = nameInput.getText().toString().trim();
		guestPhone = phoneInput.getText().toString().trim();

		if(isTjRoom){
			cardNumber = cardInput.getText().toString();
			String cardFilter = StringUtils.sanitize(cardNumber,true);
			if (!cardNumber.equals(cardFilter)){
				DialogUtil.showToast( cardFilter);
				return;
			}
		}

		if (guestName.equals("")) {
			DialogUtil.showToast( getString(R.string.people_name_is_null));
			nameInput.requestFocus();
			nameInput.requestFocusFromTouch();
		} else if (guestPhone.equals("") || !StringUtil.isMobileNumber(guestPhone)) {
			DialogUtil.showToast( getString(R.string.people_phone_is_null));
			phoneInput.requestFocus();
			phoneInput.requestFocusFromTouch();
		} else {
			if (UPPayAssistEx.checkInstalled(HotelOrderActivity.this)) {
				if (canSubmit) {
					canSubmit = false;
					try {
						com.umeng.analytics.MobclickAgent.onEvent(HotelOrderActivity.this, "UnionAddOrder");
						String latestTime = latestTimeText.getText().toString();
						String latestHour = latestTime.substring(0,
								latestTime.indexOf(":" + "00"));
						checkInTime = latestHour;

						startUnionPay();
					} catch (Exception e) {
						DebugLog2.logDebug("HotelOrderActivity->", e.toString());
						finish();
					}
				}
			} else {
				new AlertDialog.Builder(HotelOrderActivity.this)
						.setTitle(getString(R.string.confirm_install_hint))
						.setMessage(getString(R.string.confirm_union_install))
						.setPositiveButton(getString(R.string.Cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
                                                        int whichButton) {

									}
								})
						.setNegativeButton(getString(R.string.Ensure),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
                                                        int whichButton) {
										UPPayAssistEx.installUPPayPlugin(HotelOrderActivity.this);
									}
								}).show();
			}
		}
	}

	private void startUnionPay(){
		// The reply holds tag-wrapped fields: the offsets 4, 9, 9 and 10 are the lengths of
		// "<tn>", "<req_msg>", "<rsp_msg>" and "<order_id>", so "<tn>123</tn>" yields "123". A
		// found trade number also sets orderId and goes to case 31; an empty reply or no trade
		// number posts 404.
		unionPayClient = UnionPayNet.getInstance();
		progressDialog = DialogHelper.showProgressDialog(
				HotelOrderActivity.this, null,
				getResources().getString(R.string.union_get_info), false,
				true);

		new Thread() {
			@Override
			public void run() {
				String newCode = roomCode + nights;

				String plainText = hotelId + newCode + channelCode
						+ guestPhone + guestName + "SIGN_SALT";

				String mdEnc = AppPrefs.md5(plainText);

				String payResponse = unionPayClient.getCheckInfo(
						App.checkInDate, App.checkOutDate,
						checkInTime, guestPhone, guestName, hotelId,
						roomCode + nights, depositPrice, channelCode,
						gender, deviceId, umengChannel, payAmount,
						couponSolravikCode, mdEnc,cardNumber,couponXsCode,
						cancelInsuranceFlag, isClock,""+hourStart,""+hourEnd);
				if (!payResponse.equals("")) {
					String tn = "";

					int bIndex = payResponse.indexOf("<tn>");
					int eIndex = payResponse.indexOf("</tn>");
					if (bIndex >= 0 && eIndex >= bIndex + 4) {
						tn = payResponse.substring(bIndex + 4, eIndex);
					}
					if (!tn.equals("")) {
						int bIndex2 = payResponse.indexOf("<req_msg>");
						int eIndex2 = payResponse.indexOf("</req_msg>");
						String reqMsg = payResponse.substring(bIndex2 + 9, eIndex2);

						int bIndex3 = payResponse.indexOf("<rsp_msg>");
						int eIndex3 = payResponse.indexOf("</rsp_msg>");
						String rspMsg = payResponse.substring(bIndex3 + 9, eIndex3);

						int bIndex4 = payResponse.indexOf("<order_id>");
						int eIndex4 = payResponse.indexOf("</order_id>");
						String orderIdValue = payResponse.substring(bIndex4 + 10, eIndex4);
						orderId = orderIdValue;

						DebugLog2.logDebug("union_result","tn:" + tn+",orderId:"+orderIdValue + ",reqMsg:"+ reqMsg + ",rspMsg:"+ rspMsg);
						DebugLog2.logDebug("union_result","tn:" + tn);
						Message msg = messageHandler.obtainMessage(31,
								tn);
						messageHandler.sendMessage(msg);
						return;
					}
				}
				messageHandler.sendEmptyMessage(404);
			}
		}.start();
	}

	private void showPermissionDialog() {
	    // Shown when PayTask threw; the go button closes the dialog and opens this app's details
	    // page in system settings.
	    permissionDialog = new ScaleDialog(this, R.style.GoodDialog_alert);

	    View dlgView = getLayoutInflater().inflate(R.layout.dialog_alert, null);
	    permissionDialog.setContentView(dlgView);

	    TextView titleText = (TextView) dlgView.findViewById(R.id.tv_dlg_alt_title);
	    TextView tipText = (TextView) dlgView.findViewById(R.id.tv_dlg_alt_text);
	    ImageView headImage = (ImageView) dlgView.findViewById(R.id.img_dlg_alt_head);
	    Button goButton = (Button) dlgView.findViewById(R.id.btn_dlg_alt_go);
	    ImageButton closeButton = (ImageButton) dlgView.findViewById(R.id.btn_dlg_alt_close);

	    titleText.setText("读取应用列表权限未开启");
	    tipText.setText("当前手机版本需要开启权限以启动支付宝，请前往设置开启。");

	    closeButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			permissionDialog.dismiss();
    		}
	    });

	    goButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			permissionDialog.dismiss();
    			Intent intent = new Intent();
    			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    			intent.setData(Uri.parse("package:" + getPackageName()));
    			startActivity(intent);
    		}
	    });

	    permissionDialog.applyScaleAnim();
	    permissionDialog.show();
	}	

	/**
	 * Reads one hour from a slot label: "9:00-13:00" gives 9 for se 0 and 13 for se 1. Any
	 * malformed label or out-of-range se returns 0.
	 */
	private int parseHourStart(String option, int se){
		int result = 0;
		try {
			String hourS = option;
			String[] hours = hourS.split("-");
			String hourz = hours[se];
			result = Integer.parseInt(hourz.substring(0,hourz.indexOf(":")));
		}catch (Exception e){
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Joins the fields as key=value pairs in this fixed order, appid, appkey, noncestr, package,
	 * partnerid, prepayid, timestamp, separated by "&", and returns their SHA-1 from BitmapUtil2.
	 */
	private String genWxSign(PayReq paramPayReq) {
		StringBuilder sb = new StringBuilder();
		sb.append("appid=");
		sb.append(paramPayReq.appId);
		sb.append("&");
		sb.append("appkey=");
		sb.append(this.wxAppKey);
		sb.append("&");
		sb.append("noncestr=");
		sb.append(paramPayReq.nonceStr);
		sb.append("&");
		sb.append("package=");
		sb.append(paramPayReq.packageValue);
		sb.append("&");
		sb.append("partnerid=");
		sb.append(paramPayReq.partnerId);
		sb.append("&");
		sb.append("prepayid=");
		sb.append(paramPayReq.prepayId);
		sb.append("&");
		sb.append("timestamp=");
		sb.append(paramPayReq.timeStamp);
		String str = sb.toString();

		String result = BitmapUtil2.sha1(str);
		Log.d("HotelOrderActivity->", "genSign, sha1 = " + result);
		return result;
	}

	/**
	 * Used by the WeixinPayTask route. A non-zero retCode or an empty tradeToken is only logged.
	 * Otherwise a PayReq is built with a locally made nonce, timestamp and signature and sent to
	 * the WeChat app.
	 */
	private void parseResult(WxPayResult paramWxPayResult) {
		if (paramWxPayResult.retCode != 0) {
			DebugLog2.logDebug("HotelOrderActivity->", "sendPayReq fail, retCode = "
					+ paramWxPayResult.retCode + ", retmsg = "
					+ paramWxPayResult.retMsg);
		} else {
			String str2 = paramWxPayResult.tradeToken;
			DebugLog2.logDebug("HotelOrderActivity->","sendPayReq, tradeToken = "+ str2);
			if ((str2 == null) || (str2.length() == 0)) {
				DebugLog2.logDebug("HotelOrderActivity->","sendPayReq fail, tradeToken is empty");
			} else {
				PayReq localPayReq = new PayReq();
				localPayReq.appId = "YOUR_WX_APP_ID";
				localPayReq.partnerId = "YOUR_WX_PARTNER_ID";
				localPayReq.prepayId = str2;
				localPayReq.nonceStr = randomNonce();
				localPayReq.timeStamp = timestampSeconds();
				localPayReq.packageValue = "Sign=" + this.wxPackageSign;
				localPayReq.sign = genWxSign(localPayReq);
				localPayReq.extData = "app data";
				this.wxApi.sendReq(localPayReq);
			}
		}
	}

	/**
	 * Rebuilds the alert rows from OrderDesc, one inflated item per entry using DescContent and
	 * DescIcon; a missing key stops the loop silently, leaving the rows added so far.
	 */
	private void showOrderAlerts(JSONArray alertsJson){

		LinearLayout descLayout = (LinearLayout) findViewById(R.id.line_ord_alert);

		try {
			descLayout.removeAllViews();
			if (null != alertsJson && alertsJson.length() > 0) {
				for (int i = 0; i < alertsJson.length(); i++) {
					View detailDescItem = getLayoutInflater().inflate(
							R.layout.order_alert_item, null);
					TextView desc_text = (TextView) detailDescItem
							.findViewById(R.id.tv_item_alert);
					ImageView desc_img = (ImageView) detailDescItem
							.findViewById(R.id.img_item_alert);

					desc_text.setText(alertsJson.getJSONObject(i).getString(
							"DescContent"));
					loadImage(alertsJson.getJSONObject(i).getString("DescIcon"), desc_img);
					descLayout.addView(detailDescItem);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Colours and bolds from the first "￥" to the end of the string, so the text must contain "￥";
	 * the label before it keeps its normal style.
	 */
	private CharSequence yellowBoldPrice(String price) {
		SpannableString ss = new SpannableString(price);
		ForegroundColorSpan yell = new ForegroundColorSpan(getResources()
				.getColor(R.color.yellow));
		StyleSpan b = new StyleSpan(Typeface.BOLD);
		int price_begin = price.indexOf("￥");// 起始下标
		int totalLength = price.length();
		ss.setSpan(yell, price_begin, totalLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(b, price_begin, totalLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}

	/**
	 * Rebuilds the per-date breakdown from OrderDateDetail, one row per entry with orderDate and
	 * detailDesc; it stops silently at the first bad entry.
	 */
	private void showMingxiMoney(JSONArray alertsJson) {

		LinearLayout descLayout = (LinearLayout) findViewById(R.id.line_mingxi_money);

		try {
			descLayout.removeAllViews();
			if (null != alertsJson && alertsJson.length() > 0) {
				for (int i = 0; i < alertsJson.length(); i++) {
					View detailDescItem = getLayoutInflater().inflate(
							R.layout.order_money_item, null);
					TextView date_text = (TextView) detailDescItem
							.findViewById(R.id.tv_ord_money_date);
					TextView detail_text = (TextView) detailDescItem
							.findViewById(R.id.tv_ord_money_detail);

					date_text.setText(alertsJson.getJSONObject(i).getString(
							"orderDate"));
					detail_text.setText(alertsJson.getJSONObject(i).getString(
							"detailDesc"));
					descLayout.addView(detailDescItem);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same span rule as yellowBoldPrice but black and not bold; used for the total and
	 * pay-at-hotel labels.
	 */
	private CharSequence blackPrice(String price) {
		SpannableString ss = new SpannableString(price);
		ForegroundColorSpan yell = new ForegroundColorSpan(getResources()
				.getColor(R.color.black));
		int price_begin = price.indexOf("￥");// 起始下标
		int totalLength = price.length();
		ss.setSpan(yell, price_begin, totalLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}

	/**
	 * Acts only when the reply has "solravik_msg". A non-empty message is shown as an error. An
	 * empty one with result_code "SUCCESS" builds the PayReq from the server's own nonce,
	 * timestamp and signature and sends it; other codes show return_msg. A reply without that key
	 * leaves the progress dialog open.
	 */
	private void handleWeixinResult(String response) {
		
		try {
			
			JSONObject result = new JSONObject(response);
			
			if (result.has("solravik_msg")){
				String solravik_msg = result.getString("solravik_msg");

				if (solravik_msg.equals("")){
					if (result.has("result_code")){

						String result_code = result.getString("result_code");

						if (result_code.equals("SUCCESS")) {
							if (result.has("order_id")) {
								orderId = result.getString("order_id");
								logInfo("weixinpay", "ordno" + orderId);
							}

							DebugLog2.logDebug("HotelOrderActivity->", "server_sign:" + result.getString("sign"));
							PayReq payReq = new PayReq();
							payReq.appId = result.getString("appid");
							payReq.nonceStr = result.getString("nonce_app");
							payReq.packageValue = "Sign=WXPay";
							payReq.partnerId = result.getString("mch_id");// 商家id
							payReq.prepayId = result.getString("prepay_id");// 预支付码
							payReq.timeStamp = result.getString("time_app");
							payReq.sign = result.getString("sign_app");

							DebugLog2.logDebug("HotelOrderActivity->", "prepayId:" + payReq.prepayId);
							wxApi.sendReq(payReq);

						} else {
							dismissProgress();
							String return_msg = result.getString("return_msg");
							Toast.makeText(HotelOrderActivity.this, return_msg,
									Toast.LENGTH_SHORT).show();
						}

					}else{
						dismissProgress();
						Toast.makeText(
								HotelOrderActivity.this,
								R.string.pay_result_failed,
								Toast.LENGTH_SHORT).show();
					}
				}else{
					dismissProgress();
					Toast.makeText(HotelOrderActivity.this, solravik_msg,
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			dismissProgress();
			Toast.makeText(HotelOrderActivity.this,
					e.toString(), Toast.LENGTH_SHORT).show();

		}

	
	}

	/**
	 * 执行订单日期及价格查询
	 */
	private void startOrderInquire() {
		// Ignored while a query is in flight. Otherwise it shows a cancellable loading dialog and
		// starts inquireRunnable. Closing or cancelling restores the count and, on first load,
		// closes the screen.
		if (loadStep == 0) {
			cancelled = false;
			if (orderService == null) {
				orderService = HotelOrderClient.getInstance();
			}

			loadingDialog = new ScaledDialog(this,
					R.layout.solravik_loading_dialog, R.style.FullHeightDialog);

			TextView loadInfoText = (TextView) loadingDialog
					.findViewById(R.id.load_info_text);

			loadInfoText.setText(StringUtil.getLoadingTips(this));
			ImageView closeButton = (ImageView) loadingDialog
					.findViewById(R.id.close_dialog_icon);
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadingDialog.dismiss();
					cancelled = true;
					if (firstLoad) {
						finish();
					}
					nights = previousNights;
				}
			});

			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					cancelled = true;
					if (firstLoad) {
						finish();
					}
					nights = previousNights;
				}
			});
			loadingDialog.show();
			new Thread(inquireRunnable).start();
			loadStep++;
		}
	}

	/**
	 * Clears the field after dismissing so later calls do nothing; exceptions from dismissing, for
	 * example after the window is gone, are only logged.
	 */
	private void dismissLoadingDialog() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception ex) {
			DebugLog2.logDebug("HotelOrderActivity->", ex.toString());
		}
	}

	/**
	 * Does far more than the header. It makes the header fade in on scroll, reads the hotel and
	 * room extras, starts the price query, binds views through initViews and fills the dates. The
	 * query can start before initViews because its reply is handled later on the main thread.
	 */
	private void initHeader(){
		headerView = findViewById(R.id.ind_head);
		TextView headerTitleText = (TextView) headerView.findViewById(R.id.tv_head_title);
		headerTitleText.setText("提交订单");

		ImageView backButton = (ImageView) headerView.findViewById(R.id.img_head_back);
		backButton
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						finish();
					}
				});

		statusBarView = headerView.findViewById(R.id.v_status_bar_fix);
		headerBgView = headerView.findViewById(R.id.v_head_bg);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, StatusBarHelper.getStatusBarHeight(HotelOrderActivity.this));
		statusBarView.setLayoutParams(lp1);
		statusBarView.setAlpha(0f);

		headerBgView.setAlpha(0);
		headerView.setBackgroundColor(getResources().getColor(R.color.translucent_all));
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		headerView.measure(w, h);
		if (headerView.getMeasuredHeight()>0){
			headerHeight = headerView.getMeasuredHeight();
		}
		DebugLog2.logDebug("HotelOrderActivity->_vhead_height:",
				headerHeight+"");

		NestedScrollView mScrollView = (NestedScrollView) findViewById(R.id.scroll_order);
		if (Build.VERSION.SDK_INT >= 23){
			mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					// Alpha is scroll distance over header height, so 105 px of a 210 px header
					// gives 0.5; at 1 or more the header gets a solid white background.
					float index = (float) scrollY*1;
					float alpha = index/headerHeight;
					headerBgView.setAlpha(alpha);
					statusBarView.setAlpha(alpha);
					if (alpha<1.0f){
						headerView.setBackgroundColor(getResources().getColor(R.color.translucent_all));
					}else if (alpha>=1.0f){
						headerView.setBackgroundColor(getResources().getColor(R.color.white));
					}
				}
			});
		}

		intent = getIntent();
		extras = intent.getExtras();
		checkinDays = DateUtil.daysBetween(DateUtil.parseIsoDate(App.checkInDate),
				DateUtil.parseIsoDate(App.checkOutDate));
		// Channel comes from App.restCard, but the login check below clears it for users who are
		// not signed in.
		if (App.restCard != null && !App.restCard.equals("")) {
			channelCode = App.restCard;
			DebugLog2.logTransition("HotelOrderActivity->", channelCode);
		}

		gongDwText = (TextView) findViewById(R.id.tv_ord_gong_dw);
		clockAlertText = (TextView) findViewById(R.id.tv_order_clock_alert);
		clockAlertLayout = (LinearLayout) findViewById(R.id.line_order_clock_alert);
		roomHourLayout = (LinearLayout) findViewById(R.id.line_order_room_hours);
		roomHourLineLayout = (LinearLayout) findViewById(R.id.line_order_divid_hour);
		roomHoursText = (TextView) findViewById(R.id.tv_order_room_hours);
		roomHourLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hourOptions.length > 0) {
					new AlertDialog.Builder(HotelOrderActivity.this)
							.setTitle(getResources().getString(R.string.order_clock_choose_hour))
							.setItems(hourOptions, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String option = hourOptions[which];
									roomHoursText.setText(option);
									hourStart = parseHourStart(option, 0);
									hourEnd = parseHourStart(option, 1);
								}
							}).show();
				}
			}
		});

		if (!AppPrefs.hasLogined(this)) {
			channelCode = "";
		}

		try {
			// The hotel and room extras are JSON strings. RoomCode is stored with "||" appended,
			// so that the count can be added to it later. A JSON error is logged and the screen
			// keeps its defaults.
			JSONObject hotelJson = new JSONObject(extras.getString("hoteldata"));
			hotelName = hotelJson.getString("Hotelname");
			hotelId = hotelJson.getString("HotelId");
			if (extras.containsKey("PicUrl")) {
				hotelPicUrl = extras.getString("PicUrl");
				if (!hotelPicUrl.equals("")) {
					ImageView hotelImage = (ImageView) findViewById(R.id.img_order_hotel);
					loadImage(hotelPicUrl, hotelImage);
				}
			}
			if (extras.containsKey("sdate")) {
				startDate = extras.getString("sdate");
			}
			if (extras.containsKey("edate")) {
				endDate = extras.getString("edate");
			}
			JSONObject roomJson = new JSONObject(extras.getString("hotelroom"));
			roomName = roomJson.getString("RoomName");
			maxNights = StringUtil.toInt(roomJson.getString("RoomNums"));
			address = extras.getString("address");
			address = StringUtil.stripHtml(address);
			roomCode = roomJson.getString("RoomCode") + "||";
			guestPhone = App.savedPhone;
			if (extras.containsKey("isclock")) {
				isClock = extras.getBoolean("isclock");
			}
			if (extras.containsKey("details")) {
				details = extras.getString("details");
			}
			TextView clockAlertText2 = (TextView) findViewById(R.id.tv_order_clock_alert2);
			if (!details.equals("")) {
				clockAlertText2.setText(details);
				clockAlertText2.setVisibility(View.VISIBLE);
			} else {
				clockAlertText2.setVisibility(View.GONE);
			}
			if (isClock) {
				clockAlertLayout.setVisibility(View.VISIBLE);
				roomHourLayout.setVisibility(View.VISIBLE);
				roomHourLineLayout.setVisibility(View.VISIBLE);
			} else {
				clockAlertLayout.setVisibility(View.GONE);
				roomHourLayout.setVisibility(View.GONE);
				roomHourLineLayout.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			DebugLog2.logDebug("HotelOrderActivity->", e.toString());
		}

		startOrderInquire();
		initViews();
		hotelNameText.setText(hotelName);
		// Drops the first five characters of an ISO date, the year and its dash, so "YYYY-MM-DD"
		// is shown as "MM-DD".
		String inDateShort = App.checkInDate.substring(5);
		String outDateShort = App.checkOutDate.substring(5);
		String dateDesc = getString(R.string.new_hotel_title_ruzhu) + "：" + inDateShort + "  "
				+ getString(R.string.new_hotel_title_lidian) + "：" + outDateShort + "  "
				+ String.format(getString(R.string.check_in_days), "" + checkinDays);
		DebugLog2.logDebug("HotelOrderActivity->_str_date", dateDesc);
		dateText.setText(dateDesc);
		roomText.setText(roomName);
		// latestArrTime is still the "18" default here; case 7 replaces it once the price reply
		// arrives.
		if (Integer.parseInt(latestArrTime) < 10) {
			latestTimeText.setText("0" + latestArrTime + ":00");
		} else {
			latestTimeText.setText(latestArrTime + ":00");
		}
		checkInTime = latestArrTime;
		updateNightButtons();
		// Device ID and channel metadata are read only when collection is enabled and the
		// permission check returns granted; a missing metadata bundle is ignored.
		if (App.collectDeviceInfo) {
			// 未授予读取手机状态权限时不读取设备信息
			if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == 0) {
				deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				try {
					umengChannel = getPackageManager().getApplicationInfo(getPackageName(), 128).metaData.getString("UMENG_CHANNEL");
				} catch (Exception e) {
				}
			}
		}
		ruzhuDesc = dateDesc;
		ruzhuText.setText(dateDesc + ",（共" + getString(R.string.book_hotel_yijian) + "）");
		TextView ordNameText = (TextView) findViewById(R.id.tv_ord_name);
		TextView ordRoomText = (TextView) findViewById(R.id.tv_ord_fangxing);
		ruzhuDateText = (TextView) findViewById(R.id.tv_ord_ruzhu);
		lidianDateText = (TextView) findViewById(R.id.tv_ord_lidian);
		gongText = (TextView) findViewById(R.id.tv_ord_gong);
		ordNameText.setText(hotelName);
		ordRoomText.setText(roomName);
		gongText.setText("" + checkinDays);
		ruzhuDateText.setText(inDateShort);
		lidianDateText.setText(outDateShort);
		// Both date labels open CalendarActivity. Check-out is limited to dates from the current
		// check-in on, and the chosen dates return through onActivityResult.
		ruzhuDateText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarActivity.start(HotelOrderActivity.this, true, checkInCalendar, 1);
			}
		});
		lidianDateText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarActivity.startWithMinDate(HotelOrderActivity.this, true, checkOutCalendar, 1,
						checkInCalendar.getTimeInMillis());
			}
		});
		initDates();
	}

	/**
	 * Binds every view the handler and onClick use. Most clickable rows are routed to onClick; the
	 * coupon, insurance and breakdown controls get their own listeners, and the phone field is
	 * prefilled only for a logged-in member.
	 */
	private void initViews() {
		orderLayout = (RelativeLayout) findViewById(R.id.hotel_order_layout);
		nameInput = (EditText) findViewById(R.id.check_in_people_name);
		phoneInput = (EditText) findViewById(R.id.check_in_people_phone);
		if (App.memberLoggedIn){
			phoneInput.setText(guestPhone);
		}



		priceText = (TextView) findViewById(R.id.hotel_order_price);
		depositPriceText = (TextView) findViewById(R.id.hotel_order_deposit_price);
		payPriceText = (TextView) findViewById(R.id.hotel_pay_price);
		lijianPriceText = (TextView) findViewById(R.id.hotel_order_lijian_price);
		hotelNameText = (TextView) findViewById(R.id.book_hotel_name);
		dateText = (TextView) findViewById(R.id.book_hotel_date);
		roomText = (TextView) findViewById(R.id.book_hotel_room);
		nightsText = (TextView) findViewById(R.id.book_hotel_room_nights);
		depositText = (TextView) findViewById(R.id.tv_order_yufudingjin);
		arrivalPayText = (TextView) findViewById(R.id.tv_order_daodianfu);

		payLayout = (LinearLayout) findViewById(R.id.line_order_pay);
		payLineLayout = (LinearLayout) findViewById(R.id.line_order_pay_line);
		blackBgLayout = (LinearLayout) findViewById(R.id.line_order_black_bg);
		roomNumLayout = (LinearLayout) findViewById(R.id.line_order_room_num);
		latestTimeLayout = (LinearLayout) findViewById(R.id.line_order_latest_time);
		cardLayout = (LinearLayout) findViewById(R.id.line_order_card);
		cardLineLayout = (LinearLayout) findViewById(R.id.line_order_card_line);
		payLayout.setOnClickListener(this);
		payLineLayout.setOnClickListener(this);
		blackBgLayout.setOnClickListener(this);
		roomNumLayout.setOnClickListener(this);
		latestTimeLayout.setOnClickListener(this);

		submitLayout = (RelativeLayout) findViewById(R.id.hotel_order_submit_order_layout);
		submitLayout.setOnClickListener(this);
		latestTimeText = (TextView) findViewById(R.id.latest_time);
		roomNumText = (TextView) findViewById(R.id.tv_order_room_num);
		changeTimeButton = (ImageView) findViewById(R.id.change_latest_checktime);
		changeTimeButton.setOnClickListener(this);
		addNightsButton = (ImageView) findViewById(R.id.add_nights_btn);
		addNightsButton.setOnClickListener(this);
		subtractNightsButton = (ImageView) findViewById(R.id.subtract_nights_btn);
		subtractNightsButton.setOnClickListener(this);
		femaleRadio = (ImageView) findViewById(R.id.female_radio);
		femaleRadio.setOnClickListener(this);
		maleRadio = (ImageView) findViewById(R.id.man_radio);
		maleRadio.setOnClickListener(this);

		payZeroWxLayout = (RelativeLayout) findViewById(R.id.hotel_order_payzero_wx);
		payZeroDxLayout = (RelativeLayout) findViewById(R.id.hotel_order_payzero_dx);
		payZeroWxText = (TextView) findViewById(R.id.tv_hotel_order_wx);
		payZeroDxText = (TextView) findViewById(R.id.tv_hotel_order_dx);
		payZeroSuccessText = (TextView) findViewById(R.id.tv_payzero_success);
		payZeroDxLayout.setOnClickListener(this);
		payZeroWxLayout.setOnClickListener(this);

		payZeroWxText.setText(String.format(getString(R.string.payzero_wx), App.payZeroLimit+""));
		payZeroDxText.setText(String.format(getString(R.string.payzero_dx), App.payZeroLimit+""));
		payZeroSuccessText.setVisibility(View.GONE);

		payZeroDxLayout.setVisibility(View.GONE);
		payZeroWxLayout.setVisibility(View.GONE);

		zijinText = (TextView) findViewById(R.id.tv_order_zijin);
		zijinLayout = (LinearLayout) findViewById(R.id.line_order_zijin);
		zijinPayLayout = (RelativeLayout) findViewById(R.id.hotel_order_zijin_pay);
		zijinPayLayout.setOnClickListener(this);
		weixinPayLayout = (RelativeLayout) findViewById(R.id.hotel_order_weixin_pay);
		weixinPayLayout.setOnClickListener(this);
		unionPayLayout = (RelativeLayout) findViewById(R.id.hotel_order_union_pay);
		unionPayLayout.setOnClickListener(this);
		cancelAlertText = (TextView) findViewById(R.id.tv_order_alert_not_cancel);
		libaoAlertText = (TextView) findViewById(R.id.tv_order_alert_libao);

		cardInput = (EditText) findViewById(R.id.et_order_card);
		couponInput = (EditText) findViewById(R.id.et_order_youhuiquan);
		couponCheckBox = (CheckBox) findViewById(R.id.chb_order_youhuiquan);
		couponLayout = (LinearLayout) findViewById(R.id.line_order_youhuiquan);
		yhqCodeLayout = (LinearLayout) findViewById(R.id.line_yhq_code);
		yhqChooseText = (TextView) findViewById(R.id.tv_yhq_choose);
		yhqMoneyText = (TextView) findViewById(R.id.tv_yhq_money);
		// Choosing a coupon requires login; the shown deposit is passed as "orderAmount" and the
		// result comes back with request code 108.
		yhqChooseText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppPrefs.hasLogined(HotelOrderActivity.this)){
					Intent intent = new Intent(HotelOrderActivity.this,OrderQuanActivity.class);
					intent.putExtra("orderAmount",depositText.getText().toString());
					startActivityForResult(intent,108);
				}else {
					Toast.makeText(HotelOrderActivity.this,getString(R.string.mine_hasnot_login),Toast.LENGTH_SHORT).show();
				}
			}
		});

		couponCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Checking stores the typed code in the field that matches couponType; unchecking
				// clears both codes and the amount. Either way prices are queried again, and
				// onActivityResult then calls startOrderInquire again, which loadStep drops while
				// a query is running.
				if (b){
					if (couponType.equals("solravik")){
						couponSolravikCode = couponInput.getText().toString();
						couponXsCode = "";
					}else {
						couponXsCode = couponInput.getText().toString();
						couponSolravikCode = "";
					}
					yhqCodeLayout.setVisibility(View.VISIBLE);
				}else {
					couponSolravikCode = "";
					couponXsCode = "";
					couponInput.setText("");
					yhqMoneyText.setText("");
					yhqCodeLayout.setVisibility(View.GONE);
					yhqChooseText.setVisibility(View.VISIBLE);
				}
				startOrderInquire();
			}
		});

		qxxCheckBox = (CheckBox) findViewById(R.id.chb_qxx);
		qxxPriceText = (TextView) findViewById(R.id.tv_qxx_price);
		qxxDetailText = (TextView) findViewById(R.id.tv_qxx_xq);
		qxxLayout = (LinearLayout) findViewById(R.id.line_order_qxx);
		qxxCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// The insurance breakdown row is hidden until the new query's reply; case 7 uses
				// the new flag to decide what to show.
				cancelInsuranceFlag = b ? "1" : "0";
				mingxiQxxLayout.setVisibility(View.GONE);
				startOrderInquire();
			}
		});
		qxxDetailText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(HotelOrderActivity.this, WebtopActivity.class);
				intent2.putExtra("webUrl", "http://m.hotel-app.example/about/insdetail.html");
				startActivity(intent2);
			}
		});

		mingxiToggle = (TextView) findViewById(R.id.tv_order_mingxi);
		ruzhuText = (TextView) findViewById(R.id.tv_mx_ruzhu);
		zxPriceText = (TextView) findViewById(R.id.tv_mx_zx_price);
		ddPriceText = (TextView) findViewById(R.id.tv_mx_dd_price);
		mingxiQxxPriceText = (TextView) findViewById(R.id.tv_mx_qxx_price);

		mingxiBgLayout = (LinearLayout) findViewById(R.id.line_order_mx_bg);
		mingxiQxxLayout = (LinearLayout) findViewById(R.id.line_mx_qxx);
		mingxiTopLayout = (LinearLayout) findViewById(R.id.line_order_mx_top);
		mingxiToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the breakdown panel; tapping its top area closes it, and opening the pay
				// panel in onClick also hides it.
				mingxiBgLayout.setVisibility(mingxiBgLayout.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
			}
		});
		mingxiTopLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mingxiBgLayout.setVisibility(View.GONE);
			}
		});

		mingxiGongText = (TextView) findViewById(R.id.tv_mingxi_gong);
		mingxiJianText = (TextView) findViewById(R.id.tv_mingxi_jian);
		mingxiFangfeiText = (TextView) findViewById(R.id.tv_mingxi_fangfei);
		mingxiBaoxianText = (TextView) findViewById(R.id.tv_mingxi_baoxian);
		mingxiQxxText = (TextView) findViewById(R.id.tv_mingxi_qxx);
		mingxiQtxText = (TextView) findViewById(R.id.tv_mingxi_qtx);
		mingxiYouhuiText = (TextView) findViewById(R.id.tv_mingxi_youhui);
		mingxiLijianText = (TextView) findViewById(R.id.tv_mingxi_lijian);
		mingxiYhqText = (TextView) findViewById(R.id.tv_mingxi_yhq);
		mingxiBaoxianLayout = (LinearLayout) findViewById(R.id.line_mingxi_baoxian);
		mingxiYouhuiLayout = (LinearLayout) findViewById(R.id.line_mingxi_youhui);
		mingxiLijianLayout = (LinearLayout) findViewById(R.id.line_mingxi_lijian);
		mingxiYhqLayout = (LinearLayout) findViewById(R.id.line_mingxi_yhq);
	}

	/**
	 * Only swaps the button images at the limits 1 and maxNights; the limits themselves are
	 * enforced in onClick.
	 */
	private void updateNightButtons() {
		if (nights == 1) {
			subtractNightsButton
					.setImageResource(R.drawable.btn_num_del_disable);
		} else {
			subtractNightsButton
					.setImageResource(R.drawable.subtract_night_background);
		}
		if (nights == maxNights) {
			addNightsButton.setImageResource(R.drawable.btn_num_add_disable);
		} else {
			addNightsButton.setImageResource(R.drawable.add_night_background);
		}
	}

	private void initDates() {
		// Prefers the "sdate" and "edate" extras over the global dates, then lets updateInDate fix
		// the check-out date before both labels are drawn.
		DebugLog2.logDebug("HotelOrderActivity->", "inidate");
		checkInCalendar = DateUtil.parseIsoDate(
				startDate.equals("") ? App.checkInDate : startDate);
		checkOutCalendar = DateUtil.parseIsoDate(endDate.equals("") ? App.checkOutDate
				: endDate);

		// 根据初始日期刷新日期显示
		updateInDate();
		updateOutDate();
	}

	/**
	 * 刷新入住日期显示，必要时调整离店日期
	 */
	private void updateInDate() {
		DebugLog2.logDebug("HotelOrderActivity->", "updateInDate");
		// Writes the check-in back to App.checkInDate, which every request reads. In hour mode
		// check-out is forced to the same day. Otherwise a stay outside 1 to 28 days is reset to
		// one night, for example a check-out equal to check-in becomes the next day; Calendar's
		// default lenient handling rolls day 31 + 1 into the next month.
		App.checkInDate = DateUtil.formatIsoDate(checkInCalendar);
		startDate = App.checkInDate;
		int hourRoomDays = DateUtil.daysBetween(checkInCalendar,
				checkOutCalendar);
		if (isClock){
			checkOutCalendar.set(Calendar.YEAR,
					checkInCalendar.get(Calendar.YEAR));
			checkOutCalendar.set(Calendar.MONTH,
					checkInCalendar.get(Calendar.MONTH));
			checkOutCalendar.set(Calendar.DAY_OF_MONTH,
					checkInCalendar.get(Calendar.DAY_OF_MONTH));
			updateOutDate();
		}else {
			if (!(hourRoomDays > 0) || !(hourRoomDays <= 28)) {
				checkOutCalendar.set(Calendar.YEAR,
						checkInCalendar.get(Calendar.YEAR));
				checkOutCalendar.set(Calendar.MONTH,
						checkInCalendar.get(Calendar.MONTH));
				checkOutCalendar.set(Calendar.DAY_OF_MONTH,
						checkInCalendar.get(Calendar.DAY_OF_MONTH) + 1);
				updateOutDate();
			}
		}

		String indateStr = "";
		indateStr = DateUtil.formatChineseDate(checkInCalendar);
		ruzhuDateText.setText(indateStr);

		if (isClock){
			gongDwText.setText(getString(R.string.order_new_hour));
			gongText.setText(hourRoomHours+"");
			mingxiGongText.setText(hourRoomHours+getString(R.string.order_mingxi_hour));
		}else {
			gongDwText.setText(getString(R.string.order_new_wan));
			int gong = DateUtil.daysBetween(checkInCalendar,
					checkOutCalendar);
			gongText.setText(gong+"");
			mingxiGongText.setText(gong+getString(R.string.order_mingxi_wan));
		}

	}

	/**
	 * 刷新离店日期显示
	 */
	private void updateOutDate() {
		// Writes check-out back to App.checkOutDate and shows hours for an hour room or the day
		// count otherwise.
		App.checkOutDate = DateUtil.formatIsoDate(checkOutCalendar);
		endDate = App.checkOutDate;
		String outdateStr = DateUtil.formatChineseDate(checkOutCalendar);
		lidianDateText.setText(outdateStr);
		int durDays = DateUtil.daysBetween(checkInCalendar,
				checkOutCalendar);
		if (isClock){
			gongDwText.setText(getString(R.string.order_new_hour));
			gongText.setText(hourRoomHours+"");
			mingxiGongText.setText(hourRoomHours+getString(R.string.order_mingxi_hour));
		}else {
			gongDwText.setText(getString(R.string.order_new_wan));
			gongText.setText(durDays+"");
			mingxiGongText.setText(durDays+getString(R.string.order_mingxi_wan));
		}

	}

	/**
	 * Passes the booking details to the confirmation screen and finishes this one, so going back
	 * skips the order form; depositPrice may already be reduced by the wallet balance or set to
	 * "0".
	 */
	private void goToReservation() {
		Intent intent = new Intent(HotelOrderActivity.this,
				HotelReservationActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("ordernumber", orderId);
		bundle.putString("hotelname", hotelName);
		bundle.putString("room", roomName);
		String roomNum = nights + "间";
		bundle.putString("nights", roomNum);
		bundle.putString("price", payAtHotelPrice);
		bundle.putString("name", guestName);
		bundle.putString("phone", guestPhone);
		bundle.putString("sex", gender);
		String time = checkInTime + ":" + "00";
		bundle.putString("checkintime", time);
		bundle.putString("address", address);
		bundle.putString("startDate", App.checkInDate);
		bundle.putString("endDate", App.checkOutDate);
		bundle.putString("ysPrice", depositPrice);
		bundle.putString("totalPrice", totalPrice);
		bundle.putString("hotelTel", "");
		bundle.putString("aliUserId", "");

		bundle.putBoolean("isClock",isClock);
		bundle.putInt("hourroomstime",hourStart);
		bundle.putInt("hourroometime",hourEnd);

		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * The first worker requests a signed order. A reply lacking <is_success> tags or marked "F"
	 * posts 404; offsets 12, 6 and 9 are the lengths of "<is_success>", "<sign>" and "<content>".
	 * The content, the URL-encoded sign and the RSA sign type make the pay string, and a second
	 * thread runs PayTask.pay, posting 21 or 126.
	 */
	private void startAlipay() {
		try {

			alipayClient = CheckInClient.getInstance();
			progressDialog = DialogHelper.showProgressDialog(
					HotelOrderActivity.this, null,
					getResources().getString(R.string.alipay_get_info), false,
					true);
			new Thread() {
				@Override
				public void run() {

					String alikey = App.alipayAccessToken!=null?App.alipayAccessToken:"";
					String newCode = roomCode + nights;

					String plainText = hotelId + newCode + channelCode
							+ guestPhone + guestName + "SIGN_SALT";


					String mdEnc = AppPrefs.md5(plainText);

					String rspInfo = alipayClient.getNewCheckInfo(
							App.checkInDate, App.checkOutDate,
							checkInTime, guestPhone, guestName, hotelId,
							roomCode + nights, depositPrice, channelCode,
							gender, alikey, deviceId, umengChannel,
							payAmount, couponSolravikCode, mdEnc, cardNumber,couponXsCode,
							cancelInsuranceFlag, isClock,""+hourStart,""+hourEnd);

					if (rspInfo.equals("") || rspInfo.indexOf("<is_success>") < 0
							|| rspInfo.indexOf("</is_success>") < 0
							|| rspInfo.substring(rspInfo
									.indexOf("<is_success>") + 12,
							rspInfo.indexOf("</is_success>")).equals("F")) {
						messageHandler.sendEmptyMessage(404);
					} else {
						String sign = rspInfo.substring(
								rspInfo.indexOf("<sign>") + 6,
                                rspInfo.indexOf("</sign>"));
						String content = rspInfo.substring(
                                rspInfo.indexOf("<content>") + 9,
                                rspInfo.indexOf("</content>"));
						final String orderInfo = content;

						try {
							// The order number is the text between out_trade_no=" and "&subject in
							// the content; if it is missing, the exception is only printed and the
							// payment still starts.
							int s = orderInfo.indexOf(outTradeNoKey);
							int e = orderInfo.indexOf(subjectKey);
							orderId = orderInfo.substring(
									s +  outTradeNoKey.length(), e);
							logInfo("initAlixNew", "no:" + orderId);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						String pay_info = orderInfo
								+ "&sign=\"" + URLEncoder.encode(sign) + "\"" + "&"
								+ alipaySignType();

						final String payInfo = pay_info;

						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								// 构造PayTask 对象
								try {
									PayTask alipay = new PayTask(
											HotelOrderActivity.this);
									// 调用支付接口
									String rspInfo = alipay.pay(payInfo);
									Message msg = new Message();
									msg.what = 21;
									msg.obj = rspInfo;
									messageHandler.sendMessage(msg);

								} catch (Exception e) {
									logInfo("initAlixnew",
                                            e.toString());
									Message msg = new Message();
									msg.what = 126;
									messageHandler.sendMessage(msg);
								}
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}
				}
			}.start();
		} catch (Exception e) {
			Toast.makeText(HotelOrderActivity.this,
					getString(R.string.pay_result_failed), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The ok button sends the original extras on to the login screen and closes this one, so the
	 * booking can be rebuilt after login.
	 */
	private void showMobileExistDialog() {
		try {
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(
					HotelOrderActivity.this);
			localBuilder.setIcon(R.drawable.infoicon);
			localBuilder.setTitle(getString(R.string.tips));
			localBuilder.setMessage(getString(R.string.mobile_is_exist));
			localBuilder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							intent = new Intent(HotelOrderActivity.this,
									LoginActivity.class);
							intent.putExtras(extras);
							startActivity(intent);
							finish();
						}
					});
			localBuilder.show();
		} catch (Exception ex) {
			DebugLog2.logDebug("HotelOrderActivity->", "showMobileExistDialog error:"
					+ ex.toString());
		}
	}

	/**
	 * Launches the UnionPay plugin with the trade number and the fixed mode; its outcome arrives
	 * in onActivityResult under the default case.
	 */
	public void startUnionPayPlugin(String tn) {
		String mode = payMode;
		UPPayAssistEx.startPay(this, null, null, tn, mode);
	}

	public String alipaySignType() {
		String sign_type = "sign_type=\"RSA\"";
		return sign_type;
	}

	/**
	 * Safe to call repeatedly: the field is cleared after dismissing, and many handler cases and
	 * onResume call it whether or not a dialog is open.
	 */
	void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		DebugLog2.logDebug("HotelOrderActivity->_Result1", resultCode + ", request:"+requestCode);
		Bundle bundle = null;
		if (data != null) {
			bundle = data.getExtras();
		}
		if (bundle != null) {
			switch (requestCode) {
				case 1:
					latestTimeText.setText(bundle.getString("time"));
					break;
				case 108://请求选择优惠券
					yhqCodeLayout.setVisibility(View.VISIBLE);
					if (bundle.containsKey("coupontype")){
						couponType = bundle.getString("coupontype");
						String couponCode = "";
						if(bundle.containsKey("couponcode")){
							couponCode = bundle.getString("couponcode");
						}
						if(couponType.equals("solravik")){
							couponSolravikCode = couponCode;
							couponXsCode = "";
						}else if (couponType.equals("xs")){
							couponXsCode = couponCode;
							couponSolravikCode = "";
						}
						if (bundle.containsKey("money")){
							String money = bundle.getString("money");
							yhqMoneyText.setText("-￥"+money);
						}

						couponInput.setText(couponCode);
						couponCheckBox.setChecked(true);
						startOrderInquire();
					}
					break;
				// A new check-out in hour mode pulls check-in to the same day, and updateInDate
				// then shows hours instead of nights.
				case 222:
					long caiValue = CalendarActivity.parseResult(requestCode, resultCode, bundle,
							checkOutCalendar);
					if (caiValue!=-1L){
						updateOutDate();
						if (isClock){
							checkInCalendar.set(Calendar.YEAR,
									checkOutCalendar.get(Calendar.YEAR));
							checkInCalendar.set(Calendar.MONTH,
									checkOutCalendar.get(Calendar.MONTH));
							checkInCalendar.set(Calendar.DAY_OF_MONTH,
									checkOutCalendar.get(Calendar.DAY_OF_MONTH));
							updateInDate();
						}
						startOrderInquire();
					}
					break;

				case 111:
					long inValue = CalendarActivity.parseResult(requestCode, resultCode, bundle,
							checkInCalendar);
					DebugLog2.logDebug("HotelOrderActivity->_onActivityResult","dateIn:"+inValue);

					if (inValue!=-1L){
						updateInDate();
						startOrderInquire();
					}

					break;
				default:
					// UnionPay result: "success" goes to the reservation screen, though when
					// result_data is present it must parse as JSON with "sign" and "data" first.
					// "fail" and "cancel" set their message, and the dialog is shown in every
					// case.
					String payState2 = bundle.getString("pay_result");
					String result2 = "";
					if (payState2.equalsIgnoreCase("success")) {
						if(data.hasExtra("result_data")) {
							String resultJSON = data.getExtras().getString(
								"result_data");
							DebugLog2.logDebug("HotelOrderActivity->_Result2", resultJSON);

							try {
								JSONObject jo = new JSONObject(resultJSON);
								jo.getString("sign");
								jo.getString("data");
								result2 = "支付成功！";
								goToReservation();

							} catch (JSONException e) {
							}

						}else{
							result2 = "支付成功！";
							goToReservation();
						}
					} else if (payState2.equalsIgnoreCase("fail")) {
						result2 = "支付失败！";
					} else if (payState2.equalsIgnoreCase("cancel")) {
						result2 = "用户取消了支付";
					}

					AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
					builder2.setTitle("支付结果通知");
					builder2.setMessage(result2);
					builder2.setInverseBackgroundForced(true);
					builder2.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
                                                    int which) {
									dialog.dismiss();
								}
							});
					builder2.create().show();
					break;
			}
		}
		if (requestCode == 101 && resultCode == 0) {
			DebugLog2.logDebug("HotelOrderActivity->_activityResult", resultCode+"");
		}
	}

	/**
	 * Central click switch for views bound with this; the wallet and zero-pay buttons are not in
	 * it.
	 */
	@Override
	public void onClick(View view) {

		AlertDialog.Builder dialog = null;

		switch (view.getId()) {
			case R.id.add_nights_btn:
				if (nights < maxNights) {
					changeNights(nights + 1);
				}
				break;
			case R.id.female_radio:
				gender = "F";
				femaleRadio.setImageResource(R.drawable.action_radio_checked);
				maleRadio.setImageResource(R.drawable.action_radio_normal);
				break;
			// The main submit button runs the same validation as the other routes and then starts
			// the Alipay payment.
			case R.id.hotel_order_submit_order_layout:

				guestName = nameInput.getText().toString().trim();
				guestPhone = phoneInput.getText().toString().trim();

				if(isTjRoom){
					cardNumber = cardInput.getText().toString();
					String cardFilter = StringUtils.sanitize(cardNumber,true);
					if (!cardNumber.equals(cardFilter)){
						DialogUtil.showToast( cardFilter);
						return;
					}
				}

				if (guestName.equals("")) {
					DialogUtil.showToast( getString(R.string.people_name_is_null));
					nameInput.requestFocus();
					nameInput.requestFocusFromTouch();
				} else if (guestPhone.equals("")
						|| !StringUtil.isMobileNumber(guestPhone)) {
					DialogUtil.showToast( getString(R.string.people_phone_is_null));
					phoneInput.requestFocus();
					phoneInput.requestFocusFromTouch();
				} else {
					if (canSubmit) {
						try {
							canSubmit = false;
							com.umeng.analytics.MobclickAgent.onEvent(HotelOrderActivity.this, "addOrder");
							String latestTime = latestTimeText.getText().toString();
							String latestHour = latestTime.substring(0, latestTime.indexOf(":" + "00"));
							checkInTime = latestHour;
							startAlipay();
						} catch (Exception e) {
							DebugLog2.logDebug("HotelOrderActivity->", e.toString());
							finish();
						}
					}
				}
				break;
			case R.id.hotel_order_union_pay:
				validateAndUnionPay();
				break;
			case R.id.hotel_order_weixin_pay:
				validateAndWeixinPay();
				break;
			case R.id.line_order_black_bg:
				blackBgLayout.setVisibility(View.GONE);
				payLineLayout.setVisibility(View.GONE);
				break;

			case R.id.change_latest_checktime:
				startActivityForResult(new Intent(this, ModifyBookingInfoActivity.class), 1);
				break;
			case R.id.line_order_latest_time:
				// Lists whole hours from 07:00 up to the latest arrival hour. For 10 that gives
				// four entries: 07:00, 08:00 and 09:00 padded with "0" for the first three
				// indexes, then 10:00. Hours outside 7 to 24 offer only 18:00.
				int lateCheckOutTime = Integer.parseInt(latestArrTime);
				int len_time = lateCheckOutTime - 7 + 1;
				DebugLog2.logDebug("HotelOrderActivity->:len_time", lateCheckOutTime
						+ "," + len_time);
				String[] finalTimes = new String[Math.max(len_time, 0)];
				if (lateCheckOutTime >= 7 && lateCheckOutTime <= 24) {
					for (int i = 0; i < len_time; i++) {
						if (i < 3) {
							finalTimes[i] = ("0" + (i + 7) + ":" + "00");
						} else
							finalTimes[i] = ((i + 7) + ":" + "00");

					}
				} else {
					finalTimes = new String[] { "18:00" };
				}
				final String[] finalTimes2 = finalTimes;
				dialog = new AlertDialog.Builder(this)
						.setTitle(
								getResources().getString(
										R.string.checkin_time_late))
						.setItems(finalTimes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
                                                        int which) {
										latestTimeText
												.setText(finalTimes2[which]);
									}
								});
				dialog.show();
				break;

			case R.id.line_order_pay:
				blackBgLayout.setVisibility(View.VISIBLE);
				payLineLayout.setVisibility(View.VISIBLE);

				mingxiBgLayout.setVisibility(View.GONE);
				break;

			case R.id.line_order_room_num:
				// Lists 1 to maxNights. A pick sets both nights and previousNights, so a failed
				// query keeps this choice, and clears the coupon because its value may depend on
				// the count.
				final Integer nightRange[] = new Integer[maxNights];
				final String nightNums[] = new String[maxNights];
				for (int i = 0; i < nightNums.length; i++) {
					int b = i + 1;
					nightNums[i] = b + getString(R.string.book_hotel_jian);
					nightRange[i] = b;
				}

				dialog = new AlertDialog.Builder(this)
						.setTitle(
								getResources().getString(
										R.string.book_hotel_room_nights))
						.setItems(nightNums,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
                                                        int which) {
										roomNumText.setText(nightNums[which]);
										nights = nightRange[which];
										previousNights = nightRange[which];

										couponSolravikCode = "";
										couponXsCode = "";
										couponInput.setText("");
										yhqMoneyText.setText("");
										couponCheckBox.setChecked(false);
										yhqCodeLayout.setVisibility(View.GONE);
										yhqChooseText.setVisibility(View.VISIBLE);

										ruzhuText.setText(ruzhuDesc+",（共"+nightNums[which]+"）");
										mingxiJianText.setText(nightNums[which]+getString(R.string.order_mingxi_jian));

										startOrderInquire();
									}
								});
				dialog.show();
				break;

			case R.id.man_radio:
				gender = "M";
				femaleRadio.setImageResource(R.drawable.action_radio_normal);
				maleRadio.setImageResource(R.drawable.action_radio_checked);
				break;
			case R.id.subtract_nights_btn:
				if (nights > 1) {
					changeNights(nights - 1);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 改变订单间数并重新查询价格
	 * 
	 * @param nights
	 *            间数
	 */
	private void changeNights(int nights) {
		// The old count is saved first so a failed or cancelled query can restore it.
		this.previousNights = this.nights;
		this.nights = nights;
		startOrderInquire();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView, which is why it comes first
		// here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_order_new);
		DebugLog2.logDebug("HotelOrderActivity->", "onCreate");
		AppManager.getInstance().addActivity(this);
		StatusBarHelper.create(HotelOrderActivity.this).apply();

		instance = this;

		initHeader();
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(HotelOrderActivity.this);
	}

	@Override
	public void onDestroy() {
		// Clears the static reference only when it still points here, so a newer instance is not
		// wiped out.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Back from a payment app or another screen: submitting is allowed again, any payment
		// progress dialog is closed, and the zero-pay button is refreshed from saved counts.
		super.onResume();
		canSubmit = true;
		com.umeng.analytics.MobclickAgent.onResume(HotelOrderActivity.this);
		App.openHomeActivity(this);
		DebugLog2.logDebug("HotelOrderActivity->", "onResume");
		dismissProgress();

		setupPayZeroView();
	}

	public void share_activity_back(View view) {
		// Opens the rooms list screen without finishing this one.
		Intent it = new Intent(this, HotelDetailsRoomsActivity.class);
		startActivity(it);
	}

	/**
	 * Fields of the JSON fetched by WeixinPayTask; errorCode stays ERR_OTHER until parseResponse
	 * or the task sets it.
	 */
	private static class WxPayResult {
		public int retCode;
		public String retMsg;
		public String tradeToken;

		public WeixinErrorCode errorCode = WeixinErrorCode.ERR_OTHER;

		/**
		 * All three keys must be present and retcode must be an integer string; any failure sets
		 * ERR_JSON, leaving the fields read so far.
		 */
		public void parseResponse(String json) {
			try {
				JSONObject jobj = new JSONObject(json);
				retCode = Integer.valueOf(jobj.getString("retcode"));
				retMsg = jobj.getString("retmsg");
				tradeToken = jobj.getString("trade_token");
				errorCode = WeixinErrorCode.ERR_OK;
			} catch (Exception e) {
				errorCode = WeixinErrorCode.ERR_JSON;
				DebugLog2.logDebug("HotelOrderActivity->_parseFrom", e.toString());
			}
		}
	}

	private enum WeixinErrorCode {
		ERR_OK, ERR_ARGU, ERR_HTTP, ERR_JSON, ERR_OTHER
	}

	/**
	 * Fetches the WeChat trade token from the given URL off the main thread. A missing URL sets
	 * ERR_ARGU and an empty body sets ERR_HTTP; onPostExecute, on the main thread, calls
	 * parseResult only for ERR_OK and otherwise shows a toast.
	 */
	private class WeixinPayTask extends
			AsyncTask<String, Integer, WxPayResult> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected WxPayResult doInBackground(String... params) {
			WxPayResult result = new WxPayResult();

			if ((params == null) || (params.length <= 0)) {
				result.errorCode = WeixinErrorCode.ERR_ARGU;
			} else {
				String url = params[0];

				byte[] responseData = BitmapUtil2.fetchBytes(url);
				if ((responseData == null) || (responseData.length == 0)) {
					result.errorCode = WeixinErrorCode.ERR_HTTP;
				} else {
					String rspJson = new String(responseData);

					weixinResponse = rspJson;

					result.parseResponse(rspJson);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(WxPayResult result) {
			DebugLog2.logDebug("HotelOrderActivity->_weixin", weixinResponse);
			boolean loggedIn = App.debugLogging;
			if (result.errorCode == WeixinErrorCode.ERR_OK) {

				parseResult(result);
			} else {
				Toast.makeText(HotelOrderActivity.this,
						getString(R.string.weixin_loading_fail),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
