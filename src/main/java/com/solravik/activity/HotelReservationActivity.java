/*
 * Shows the hotel booking confirmation from the launching intent's extras and offers four actions:
 * go home, add the order to Alipay as a pass, share the app, and on Samsung devices add or view a
 * Samsung Wallet ticket. The Alipay and Samsung actions first copy extras into a request record,
 * then show a loading dialog and start a worker thread that posts its outcome to the handler,
 * tagged with that thread. The handler accepts a reply only when no cancel has happened since the
 * request began and the tag matches currentRequest, so cancelling, starting a newer request or
 * destroying the activity silences older replies. Results pass from worker to handler through the
 * orderResult and ticketResult fields.
 */
package com.solravik.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.solravik.App;
import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.share.ShareContent;
import com.solravik.net.AliPassClient;
import com.solravik.net.SamsungWalletClient;
import com.solravik.prefs.DataRecordA;
import com.solravik.prefs.DataRecordB;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DateUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 预定成功提示
 */
public class HotelReservationActivity extends BaseActivity implements OnClickListener {

	/**
	 * Re-read from getIntent() by initData and both build methods; goHome reuses intent for the
	 * home-screen intent.
	 */
	private Intent intent;
	private Bundle extras;

	/**
	 * Raw reply from the Alipay client, written on the worker thread and read by the handler in
	 * case 1, where "T" counts as success.
	 */
	private String orderResult;
	/**
	 * Raw JSON reply from the Samsung Wallet client, parsed by the handler in case 3.
	 */
	private String ticketResult;
	/**
	 * Ticket id saved earlier for this order number, looked up in initData.
	 */
	private String existingTicketId;
	private DataRecordA orderData;
	private DataRecordB ticketData;

	/**
	 * Created on demand and set to null when dismissed, so each new request builds a fresh dialog.
	 */
	private ScaledDialog orderDialog;
	private ScaledDialog ticketDialog;

	/**
	 * Obtained lazily on the worker thread on first use.
	 */
	private AliPassClient orderClient;
	private SamsungWalletClient ticketClient;

	private LinearLayout hotelLayout;
	private TextView successText;
	private TextView orderNumberText;
	private TextView hotelNameText;
	private TextView dateText;
	private TextView roomText;
	private TextView priceText;
	private TextView nameText;
	private TextView phoneText;
	private TextView addressText;
	private TextView sexText;
	private TextView checkInTimeText;
	private Button backHomeButton;
	private Button addAlipassButton;
	private Button shareButton;
	private Button samsungButton;

	/**
	 * Set by a dialog's close icon or cancel and cleared when a request starts; currentRequest is
	 * the only thread whose reply the handler accepts.
	 */
	private boolean cancelled = false;
	private Thread currentRequest;

	/**
	 * 消息机制
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread. what 1 is an Alipay reply, 2 a network failure or null reply
		// from either client, 3 a Samsung Wallet reply; every case closes the loading dialogs
		// first.
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the worker thread that sent the message; a reply from any thread other
			// than the latest request, or one arriving after a cancel, is dropped without touching
			// the UI.
			if (cancelled || msg.obj != currentRequest)
				return;
			String title = "";
			String contents = "";
			switch (msg.what) {
				case 1:
					dismissDialogs();
					// 支付宝添加成功
					if (orderResult.equals("T")) {
						title = getString(R.string.tips);
						contents = getString(R.string.alipass_add_success);
					} else {
						title = getString(R.string.tips);
						contents = getString(R.string.alipass_add_failed);
					}
					DialogUtil.showDialog(HotelReservationActivity.this, title, contents, R.drawable.infoicon);
					break;
				case 2:
					// 网络错误
					dismissDialogs();
					title = getString(R.string.tips);
					contents = getString(R.string.network_error);
					DialogUtil.showDialog(HotelReservationActivity.this, title, contents, R.drawable.infoicon);
					break;
				case 3:
					dismissDialogs();
					try {
						DebugLog2.logDebug("HotelReservationActivity", ticketResult);
						// A reply with a ticketId means the ticket was added; a reply without one,
						// or one that is not valid JSON, ends in the failure dialog.
						JSONObject jsonData = new JSONObject(ticketResult);
						if (jsonData.has("ticketId")) {
							String ticketId = jsonData.getString("ticketId");
							// Stored against the order number so a later visit finds it in
							// initData and starts in view mode.
							AppPrefs.saveSamsungTicket(HotelReservationActivity.this, extras.getString("ordernumber"), ticketId);
							title = getString(R.string.tips);
							contents = getString(R.string.samsung_add_success);
							DialogUtil.showDialog(HotelReservationActivity.this, title, contents, R.drawable.infoicon);
							// Hands the new ticket to the wallet app, then switches the button so
							// the next tap opens the ticket instead of adding it again.
							openWalletTicket(ticketId);
							showTicketView(ticketId);
						} else {
							// 添加失败
							title = getString(R.string.tips);
							contents = getString(R.string.samsung_add_failed);
							DialogUtil.showDialog(HotelReservationActivity.this, title, contents, R.drawable.infoicon);
						}
					} catch (Exception e) {
						DebugLog2.logDebug("HotelReservationActivity", e.toString());
						// 添加失败
						title = getString(R.string.tips);
						contents = getString(R.string.samsung_add_failed);
						DialogUtil.showDialog(HotelReservationActivity.this, title, contents, R.drawable.infoicon);
					}
					break;
			}
		}
	};
	/**
	 * False unless the intent carries an isClock extra set to true; chooses the hour-room date
	 * layout in initData.
	 */
	boolean isHourRoom; // 是否钟点房订单
	/**
	 * Runs on a worker thread started by requestOrder; posts what 1 for a non-null reply,
	 * otherwise what 2, and a disconnected network posts what 2 without calling the client.
	 */
	private Runnable orderRunnable = new Runnable() {
		@Override
		public void run() {
			if (orderClient == null) {
				orderClient = AliPassClient.getInstance();
			}
			if (!NetworkUtil.isNetworkDisconnected(HotelReservationActivity.this)) {
				orderResult = orderClient.sendAliPass(orderData);
				DebugLog2.logTransition("HotelReservationActivity", orderResult);
				if (orderResult != null)
					handler.obtainMessage(1, Thread.currentThread()).sendToTarget();
				else
					handler.obtainMessage(2, Thread.currentThread()).sendToTarget();
			} else {
				handler.obtainMessage(2, Thread.currentThread()).sendToTarget();
			}
		}
	};
	/**
	 * Same flow as orderRunnable for Samsung Wallet, posting what 3 for a non-null reply.
	 */
	private Runnable ticketRunnable = new Runnable() {
		@Override
		public void run() {
			if (ticketClient == null) {
				ticketClient = SamsungWalletClient.getInstance();
			}
			if (!NetworkUtil.isNetworkDisconnected(HotelReservationActivity.this)) {
				ticketResult = ticketClient.sendPass(ticketData);
				DebugLog2.logTransition("HotelReservationActivity", ticketResult);
				if (ticketResult != null)
					handler.obtainMessage(3, Thread.currentThread()).sendToTarget();
				else
					handler.obtainMessage(2, Thread.currentThread()).sendToTarget();
			} else {
				handler.obtainMessage(2, Thread.currentThread()).sendToTarget();
			}
		}
	};

	/**
	 * Starts the wallet app's download screen by explicit component. BOUNCE_ID is the current time
	 * in milliseconds as a decimal string, so each launch gets a new value; RESULT_ACTION names
	 * the broadcast action given to the wallet.
	 */
	private void openWalletTicket(String ticketId) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.sec.android.wallet",
				"com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity"));// 下载ticket
		intent.putExtra("TICKET_ID", ticketId);
		// 生成并给出一个bounceID
		intent.putExtra("BOUNCE_ID", System.currentTimeMillis() + "");

		// 将要接受broadcast的ACTIOIN写在这里
		intent.putExtra("RESULT_ACTION", "com.sample.partners.action.DOWNLOAD_TICKET_RESULT");
		startActivity(intent);
	}

	/**
	 * Turns the Samsung button into a view button bound to this ticket id, replacing any earlier
	 * click listener; the detail screen gets the same extras as the download screen.
	 */
	private void showTicketView(final String ticketId) {
		samsungButton.setBackgroundResource(R.drawable.xml_btn_samsung_view);
		samsungButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.sec.android.wallet",
						"com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity"));// 查看ticket
				intent.putExtra("TICKET_ID", ticketId);
				// 生成并给出一个bounceID
				intent.putExtra("BOUNCE_ID", System.currentTimeMillis() + "");
				// 将要接受broadcast的ACTIOIN写在这里
				intent.putExtra("RESULT_ACTION", "com.sample.partners.action.VIEW_TICKET_RESULT");
				startActivity(intent);
			}
		});
	}

	/**
	 * Sets the header, fills the order views from the extras, then configures the Samsung button.
	 * An exception while filling views is logged, and the views after it in that block keep their
	 * layout text.
	 */
	private void initData() {
		View indHead = findViewById(R.id.ind_head);
		// 设置标题
		TextView tvTitle = (TextView) indHead.findViewById(R.id.tv_head_title);
		tvTitle.setText("支付结果");
		ImageView ivBack = (ImageView) indHead.findViewById(R.id.img_head_back);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With the header arrow hidden, the back key, handled by onKeyDown, is the way out.
		ivBack.setVisibility(View.GONE);

		// Must run before the text views below are used.
		findViews();
		intent = getIntent();
		extras = intent.getExtras();
		try {
			successText.setText(String.format(getString(R.string.hotel_reservation_success), extras.getString("ordernumber")));
			orderNumberText.setText(extras.getString("ordernumber"));
			hotelNameText.setText(extras.getString("hotelname"));
			// Nights between the global check-in and check-out dates, used only in the
			// non-hour-room date line.
			int days = DateUtil.daysBetween(DateUtil.parseIsoDate(App.checkInDate), DateUtil.parseIsoDate(App.checkOutDate));
			// Example: room "Twin" and nights "2" show Twin（2）.
			roomText.setText(extras.getString("room") + "（" + extras.getString("nights") + "）");
			priceText.setText(extras.getString("price"));
			nameText.setText(extras.getString("name"));
			phoneText.setText(extras.getString("phone"));
			addressText.setText(extras.getString("address"));
			// Any value other than "F" shows the male label.
			sexText.setText(extras.getString("sex").equals("F") ? getString(R.string.female) : getString(R.string.man));
			checkInTimeText.setText(extras.getString("checkintime"));

			//钟点房判断
			if(extras.containsKey("isClock")){
				isHourRoom = extras.getBoolean("isClock");
			}

			if(isHourRoom){
				// Hour room example: hourroomstime 14 and hourroometime 18 give
				// "<App.checkInDate> 14:00-18:00", and the check-in text set above is replaced
				// by "18:00".
				String time = App.checkInDate + " "+ extras.getInt("hourroomstime")+":00-"+ extras.getInt("hourroometime")+":00";
				dateText.setText(time);
				checkInTimeText.setText(extras.getInt("hourroometime")+":00");
			}else
				dateText.setText(App.checkInDate + getString(R.string.time_to_time) + App.checkOutDate + String.format(getString(R.string.check_in_days), days + ""));
		} catch (Exception e) {
			DebugLog2.logDebug("HotelReservationActivity", e.getMessage());
		}

		// Bound here rather than in findViews, and hidden until the device model qualifies.
		samsungButton = (Button) findViewById(R.id.btn_samsung);
		samsungButton.setVisibility(View.GONE);
		// On a qualifying model there are three cases: wallet installed with a saved ticket gives
		// view mode; wallet installed without one offers to add the ticket; wallet missing offers
		// a download from Samsung Apps when that store is installed, else from Google Play.
		if (AppPrefs.isSamsungModel(Build.MODEL)) {
			samsungButton.setVisibility(View.VISIBLE);
			// 如果已经添加到Samsung Wallet，直接显示查看
			if (AppPrefs.isPackageInstalled(this, "com.sec.android.wallet")) {
				existingTicketId = AppPrefs.getSamsungTicket(this, extras.getString("ordernumber"));
				if (!existingTicketId.equals("")) {
					showTicketView(existingTicketId);
				} else {
					samsungButton.setBackgroundResource(R.drawable.xml_btn_sumsung_load);
					samsungButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Rebuilds the ticket record from the extras on each tap before
							// starting the request.
							buildTicketData();
							requestTicket();
						}
					});
				}
			} else {
				samsungButton.setBackgroundResource(R.drawable.xml_btn_samsung_down);
				if (AppPrefs.isPackageInstalled(this, "com.sec.android.app.samsungapps")) { // Samsung Apps
					samsungButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
							startActivity(intent);
						}
					});
				} else { // Google Play
					samsungButton.setOnClickListener(new OnClickListener() {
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
	 * Binds the order views and routes the three fixed buttons to onClick; the Samsung button is
	 * bound separately in initData.
	 */
	private void findViews() {
		hotelLayout = (LinearLayout) findViewById(R.id.hotel_reservation_layout);
		hotelLayout.setBackgroundDrawable(BitmapUtil.createTiledBackground(HotelReservationActivity.this));
		successText = (TextView) findViewById(R.id.hotel_reservation_success);
		orderNumberText = (TextView) findViewById(R.id.order_number_tv);
		hotelNameText = (TextView) findViewById(R.id.book_hotel_name_tv);
		dateText = (TextView) findViewById(R.id.book_hotel_date_tv);
		roomText = (TextView) findViewById(R.id.book_hotel_room_tv);
		priceText = (TextView) findViewById(R.id.pay_at_hotel_tv);
		nameText = (TextView) findViewById(R.id.check_in_people_name_tv);
		phoneText = (TextView) findViewById(R.id.check_in_people_phone_tv);
		addressText = (TextView) findViewById(R.id.check_hotel_address_tv);
		sexText = (TextView) findViewById(R.id.check_in_people_sex_tv);
		checkInTimeText = (TextView) findViewById(R.id.check_in_time_tv);
		backHomeButton = (Button) findViewById(R.id.back_home_btn);
		backHomeButton.setOnClickListener(this);
		addAlipassButton = (Button) findViewById(R.id.btn_add_alipass);
		addAlipassButton.setOnClickListener(this);
		shareButton = (Button) findViewById(R.id.btn_order_share);
		shareButton.setOnClickListener(this);
	}

	/**
	 * 返回首页
	 */
	private void goHome() {

		// Opens home with default search extras: an empty hotel name, ids "1", and an empty city
		// name on first run or the Beijing string otherwise.
		intent = new Intent(this, SolravikHomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("hotelName", "");
		bundle.putString("cityName", App.isFirstRun ? "" : getString(R.string.beijing));
		bundle.putString("cityId", "1");
		bundle.putString("provinceId", "1");
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
		// After finishing itself, asks AppManager, with which onCreate registered this activity,
		// to finish all activities.
		AppManager.getInstance().finishAllActivities();
	}

	/**
	 * 添加到支付宝
	 */
	private void buildOrderData() {
		// Text fields are URL-encoded as UTF-8, while dates, prices, phone numbers and ids go in
		// unchanged. An exception is only logged, and requestOrder still runs with whatever
		// orderData holds.
		intent = getIntent();
		extras = intent.getExtras();
		try {
			orderData = new DataRecordA();
			orderData.setDescription("");
			orderData.setTitle(URLEncoder.encode(extras.getString("hotelname"), "UTF-8")); // 酒店名
			orderData.setStartDate(extras.getString("startDate")); // 入住日期
			orderData.setEndDate(extras.getString("endDate")); //退房日期
			orderData.setLogoText(URLEncoder.encode(extras.getString("hotelname"), "UTF-8")); // 酒店名
			orderData.setRoomNum(URLEncoder.encode(extras.getString("nights"), "UTF-8"));
			orderData.setRoomType(URLEncoder.encode(extras.getString("room"), "UTF-8")); //房型
			orderData.setYsPrice(extras.getString("ysPrice"));
			orderData.setYtPrice(extras.getString("price"));
			orderData.setTotalPrice(extras.getString("totalPrice"));
			orderData.setHotelAddress(URLEncoder.encode(extras.getString("address"), "UTF-8")); // 酒店地址
			orderData.setHotelTel(extras.getString("hotelTel")); // 酒店电话
			orderData.setOrderNo(extras.getString("ordernumber")); // 订单号
			orderData.setLimitTime(extras.getString("checkintime")); // 入住时间
			orderData.setUserName(URLEncoder.encode(extras.getString("name"), "UTF-8")); // 预订人姓名
			orderData.setUserSex(URLEncoder.encode(extras.getString("sex"), "UTF-8")); // 预订人性别
			orderData.setUserPhone(extras.getString("phone")); // 预订人电话
			orderData.setAliUserId(extras.getString("aliUserId")); // 预订人支付宝ID
			orderData.setOutTradeNo(extras.getString("ordernumber")); // 订单号
		} catch (Exception e) {
			DebugLog2.logDebug("HotelReservationActivity", e.getMessage());
		}
	}

	/**
	 * Shows the loading dialog, clears the cancel flag and starts a new worker; that thread
	 * becomes currentRequest, so only its reply is accepted.
	 */
	private void requestOrder() {
		if (orderDialog == null) {
			orderDialog = new ScaledDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			((TextView) orderDialog.findViewById(R.id.load_info_text)).setText(StringUtil.getLoadingTips(this));
			((ImageView) orderDialog.findViewById(R.id.close_dialog_icon)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks the request cancelled, so its reply is ignored when it arrives.
					cancelled = true;
					handler.removeCallbacks(orderRunnable);
					dismissDialogs();
				}
			});
			orderDialog.setCancelable(true);
			orderDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog with the back key acts the same as the close icon.
					cancelled = true;
					handler.removeCallbacks(orderRunnable);
					dismissDialogs();
				}
			});
		}
		orderDialog.show();
		// Cleared for each request, so a cancel from an earlier request does not hide this reply.
		cancelled = false;
		// A new Thread is created each time because a Thread can be started only once.
		currentRequest = new Thread(orderRunnable);
		currentRequest.start();
	}

	private void shareOrder() {
		// Share text is the saved share info plus a fixed story string. Example: with App.restCard
		// null the link ends in "&cid=" with nothing after it; with a card value that value
		// follows "&cid=".
		String shareInfo = AppPrefs.getShareInfo(HotelReservationActivity.this) + " " + getString(R.string.story_info);
		String cid = App.restCard != null ? App.restCard : "";
		String shareUrl = App.partnerUrl + "&cid=" + cid;
		// The share library is initialised before the content is built and shown.
		ShareSDK.initSDK(this);
		ShareContent shareContent = new ShareContent();
		shareContent.setText(shareInfo);
		shareContent.setUrl(shareUrl);
		shareContent.setImageUrl(App.logoUrl);
		shareContent.setTitle(getString(R.string.app_name));
		shareContent.setTitleUrl(App.apkDownloadUrl);

		shareContent.setSite(getString(R.string.app_name));
		shareContent.setSiteUrl(App.apkDownloadUrl);
		shareContent.show(HotelReservationActivity.this);
	}

	/**
	 * Builds the Samsung Wallet record like buildOrderData, using the start date as both add date
	 * and start date and sending no Alipay user id.
	 */
	private void buildTicketData() {
		intent = getIntent();
		extras = intent.getExtras();
		try {
			ticketData = new DataRecordB();
			ticketData.setTitle(URLEncoder.encode(extras.getString("hotelname"), "UTF-8"));
			ticketData.setAddDate(extras.getString("startDate"));
			ticketData.setStartDate(extras.getString("startDate"));
			ticketData.setEndDate(extras.getString("endDate"));
			ticketData.setLogoText(URLEncoder.encode(extras.getString("hotelname"), "UTF-8"));
			ticketData.setRoomNum(URLEncoder.encode(extras.getString("nights"), "UTF-8"));
			ticketData.setRoomType(URLEncoder.encode(extras.getString("room"), "UTF-8"));
			ticketData.setYsPrice(extras.getString("ysPrice"));
			ticketData.setYtPrice(extras.getString("price"));
			ticketData.setTotalPrice(extras.getString("totalPrice"));
			ticketData.setHotelAddress(URLEncoder.encode(extras.getString("address"), "UTF-8"));
			ticketData.setHotelTel(extras.getString("hotelTel"));
			ticketData.setOrderNo(extras.getString("ordernumber"));
			ticketData.setLimitTime(extras.getString("checkintime"));
			ticketData.setUserName(URLEncoder.encode(extras.getString("name"), "UTF-8"));
			ticketData.setUserSex(URLEncoder.encode(extras.getString("sex"), "UTF-8"));
			ticketData.setUserPhone(extras.getString("phone"));
			ticketData.setOutTradeNo(extras.getString("ordernumber"));
		} catch (Exception e) {
			DebugLog2.logDebug("HotelReservationActivity", e.getMessage());
		}
	}

	/**
	 * Mirrors requestOrder for the ticket worker; both share cancelled and currentRequest, so
	 * starting either request silences the other's pending reply.
	 */
	private void requestTicket() {
		if (ticketDialog == null) {
			ticketDialog = new ScaledDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			((TextView) ticketDialog.findViewById(R.id.load_info_text)).setText(StringUtil.getLoadingTips(this));
			((ImageView) ticketDialog.findViewById(R.id.close_dialog_icon)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelled = true;
					handler.removeCallbacks(ticketRunnable);
					dismissDialogs();
				}
			});
			ticketDialog.setCancelable(true);
			ticketDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancelled = true;
					handler.removeCallbacks(ticketRunnable);
					dismissDialogs();
				}
			});
		}
		ticketDialog.show();
		cancelled = false;
		currentRequest = new Thread(ticketRunnable);
		currentRequest.start();
	}

	/**
	 * Closes and discards whichever loading dialogs exist; called by each handler case, by cancels
	 * and on destroy. Exceptions from dismiss are logged and swallowed.
	 */
	void dismissDialogs() {
		try {
			if (orderDialog != null) {
				orderDialog.dismiss();
				orderDialog = null;
			}
			if (ticketDialog != null) {
				ticketDialog.dismiss();
				ticketDialog = null;
			}
		} catch (Exception e) {
			DebugLog2.logDebug("HotelReservationActivity", e.getMessage());
		}
	}

	/**
	 * The Alipay button rebuilds the order record before each request; the share button logs the
	 * ShareNew analytics event before sharing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_home_btn:
				goHome();
				break;
			case R.id.btn_add_alipass:
				buildOrderData();
				requestOrder();
				break;
			case R.id.btn_order_share:
				com.umeng.analytics.MobclickAgent.onEvent(HotelReservationActivity.this, "ShareNew");
				shareOrder();
				break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_reservation);
		DebugLog2.logDebug("HotelReservationActivity", "onCreate");
		// Registered with the same manager goHome asks to finish all activities.
		AppManager.getInstance().addActivity(this);
		initData();
	}

	@Override
	protected void onDestroy() {
		// With currentRequest null, a reply still posted by a running worker no longer matches and
		// is dropped; messages already queued are removed outright.
		currentRequest = null;
		handler.removeCallbacksAndMessages(null);
		dismissDialogs();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the home screen instead of the previous activity, and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics session tracking, paired with the call in onResume.
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		App.openHomeActivity(this);
	}
}
