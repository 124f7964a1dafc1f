/*
 * Shows one hotel's details, its bookable room types, nearby hotels and the user's favourite
 * state, and opens the booking, sharing, date-picking and gallery screens. Data arrives in one of
 * two ways. With a hotelid extra, HotelDataTask runs a chain in which handleResponse, keyed by
 * currentRequest, fires each next request: hotel info, big images, room prices, hourly rooms, then
 * nearby hotels. With a hoteldata extra, the header is filled from that JSON and loadRunnable
 * fetches the rooms on a plain thread, reporting back through uiHandler. Both paths leave the room
 * types in roomsData, which RoomListAdapter renders, and every room query reads the stay dates
 * from the static App.checkInDate and App.checkOutDate.
 */
package com.solravik.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.StatisticsAgent;
import com.solravik.App;
import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.model.ApiConfig;
import com.solravik.activity.model.LocationResult;
import com.solravik.net.HotelDetailsNet;
import com.solravik.net.HttpManager;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.BamAutoLineView;
import com.solravik.util.BitmapUtil;
import com.solravik.util.BitmapUtil2;
import com.solravik.util.DateUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.DistanceUtil;
import com.solravik.util.ImageLoadHelper;
import com.solravik.util.ImageLoader;
import com.solravik.util.ImageSdLoader;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelDetailsRoomsActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Created lazily by ensureProgressDialog before each ApiRequestTask runs, and dismissed in
	 * onRequestDone when that task finishes.
	 */
	public ProgressDialog progressDialog;
	private ImageView likeButton;
	private String hotelName = "";
	private String address = "";
	private String description = "";
	private String transportInfo = "";
	private String bigLogoUrl = "";
	private String cityName = "";
	private String spareTitle = "";
	private String price = "";
	/**
	 * Set by onDestroy and by closing or cancelling the loading dialog. Once it is true, uiHandler
	 * ignores every message and showAroundList stops requesting row images.
	 */
	private boolean destroyed = false;
	/**
	 * Star icons indexed by Avgcomment / 2, so scores 0 to 11 map onto the six entries; a score of
	 * 7 picks index 3.
	 */
	private int[] starIcons = { R.drawable.icon_star1,R.drawable.icon_star2, R.drawable.icon_star3, R.drawable.icon_star4, R.drawable.icon_star5, R.drawable.icon_star6 };
	
	/**
	 * Set in initData from App.isSplashShown, or forced on when the events preference is onlyone.
	 * When true, cash-back text uses the one-argument review_cash_back_events_one format with
	 * RedFreeFee alone.
	 */
	private boolean singleEventMode=false;

	private Calendar checkInCal=null;
	private Calendar checkOutCal=null;
	private Calendar todayCal=null;
	/**
	 * Action names that requestServer appends to HttpManager.usersApiUrl. handleCollectResponse
	 * compares currentAction against them to decide how to read the Result code.
	 */
	private String addCollectAction = "AddUserColl";
	private String delCollectAction = "DelUserColl";
	private String isCollectAction = "IsUserCollHotel";
	/**
	 * Written by ApiRequestTask on the main thread just before handleCollectResponse runs, so the
	 * reply is read against the action that produced it.
	 */
	private String currentAction = "";
	/**
	 * Mirrors the server's favourite state. toggleCollect reads it to choose between the add and
	 * delete calls, and handleCollectResponse rewrites it from each reply.
	 */
	private Boolean isCollected = false;
	private Boolean loggedIn = false;

	
	/**
	 * ISO check-in and check-out strings, last written by updateCheckIn and updateCheckOut. Every
	 * book button passes them on as sdate and edate.
	 */
	private String checkInValue = "";
	private String checkOutValue = "";
	private String checkInDate;
	private String checkOutDate;
	/**
	 * Key of the HotelDataTask request in flight. maybeShowLoading, buildRequest and
	 * handleResponse all dispatch on it, so callers set it before execute, and only one chained
	 * request runs at a time.
	 */
	private String currentRequest = "";

	/**
	 * Used as keys in buildRequest. hotelInfoAction, roomPricesAction and bigImgAction equal their
	 * service paths; clockAction maps to getHotelRoomsPricesJson with queryRoomType 1, and
	 * aroundAction maps to getHotelsJsont.
	 */
	private String hotelInfoAction="hotels.asmx/getHotelInfo";
	private String roomPricesAction = "hotels.asmx/getHotelRoomsPricesJson";
	private String clockAction = "clock";//钟点房
	private String aroundAction = "around";
	private String bigImgAction = "hotels.asmx/getHotelBigImgClassifyJson";

	/**
	 * Set by fetchAround to 1 when the hotel's city equals the stored location and to 0 otherwise.
	 */
	private int localCityFlag = 1;

	private String spareText = "";
	private double spareLon = 0;
	private double spareLat = 0;
	private int spareIndex = 1;
	private HashMap<String, ImageView> imageViewCache = new HashMap<String, ImageView>();
	private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	/**
	 * Filled from the hotel's Coord by the around branch of buildRequest. showAroundList uses them
	 * as the origin for each nearby distance; both stay 0 until Coord parses.
	 */
	private double hotelLon = 0;
	private double hotelLat = 0;

	private int thumbSize = 150;
	private int spareSize = 16;
	
	private LinearLayout introLayout,reviewLayout,adLayout,locationLayout,libaoLayout;
	private TextView locationText,adText,scoreText,reviewCountText,libaoText;
	
	private TextView checkInText,checkOutText,nightsText;
	private LinearLayout checkInLayout,checkOutLayout;
	private ImageView mapAroundButton,commentsButton,imagesButton,gradeIcon,historyButton,shareButton;
	private String hotelId;
	private Intent intent;
	private Bundle extras;
	private JSONObject hotelJson;
	private LinearLayout midLayout;
	private TextView addressText,gradeScore;
	private TextView hotelNameText;
	private ImageView displayPic;
	private RelativeLayout briefInfoLayout;
	private ScrollView scrollView;
	private ListView roomsList;
	
	/**
	 * Created on the main thread, so messages sent from loadRunnable's worker thread are handled
	 * on the UI thread. Message 1 reports no network, 2 shows roomsData, and 3 opens the loading
	 * dialog.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// After the screen is marked destroyed, no dialog is shown against a finishing
			// activity.
			if(!destroyed){
			switch (msg.what) {
			case 1://网络异常
				DialogUtil.showDialogFinish(HotelDetailsRoomsActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
				dismissLoading();
				break;
			case 2://获取房型数据
				// null means the fetch produced no result, and empty means the hotel has no rooms
				// for the dates. Both cases show a dialog via showDialogFinish and return before
				// the shared dismissLoading below.
				if (roomsData == null) {
					dismissLoading();					
					DialogUtil.showDialogFinish(HotelDetailsRoomsActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
					return ;
				}else if(roomsData.size()==0){
					dismissLoading();
					DialogUtil.showDialogFinish(HotelDetailsRoomsActivity.this, getString(R.string.tips), getString(R.string.hotel_inquires_is_null), R.drawable.infoicon);
					return ;
				}else {
					showRooms();
				}
				dismissLoading();
				break;
			case 3://loadingdata
				showLoading();
				break;
			default:
				break;
			}
			}
		}
	};
	
	/**
	 * Runs on a plain thread started by showLoading and stores its result in roomsData. It
	 * reports through message 1 when offline and message 2 otherwise. An exception is only logged,
	 * and no message is sent.
	 */
	private Runnable loadRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				if (NetworkUtil.isNetworkDisconnected(HotelDetailsRoomsActivity.this)) {					
					uiHandler.sendEmptyMessage(1);
				} else {
					// App.checkInDate and App.checkOutDate are passed as the check-in and
					// check-out dates, as the log line below records.
					roomsData = hotelService.fetchRoomPrices(hotelId, App.checkInDate, App.checkOutDate);
					DebugLog2.logDebug("HotelDetailsRoomsActivity_roomsPrices", "外网getHotelRoomsPricesJson,hotelid="+hotelId+"&checkInTime="+App.checkInDate+"&departureTime="+App.checkOutDate);
					if (roomsData!=null) {
						DebugLog2.logDebug("HotelDetailsRoomsActivity_roomsPrices",roomsData.toString());
					}
					// Message 2 goes out even when roomsData is null; uiHandler turns that into
					// the network error dialog.
					uiHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				 DebugLog2.logDebug("HotelDetailsRoomsActivity",e.toString());
			}
		}
	};
	
	/**
	 * Room types as JSON strings, one per entry. loadRunnable's thread writes it, and so does
	 * handleResponse, which appends the hourly-room reply after the regular rooms. RoomListAdapter
	 * reads it for display.
	 */
	private ArrayList<String> roomsData;
	private ArrayList<LinearLayout> layoutList=new ArrayList<LinearLayout>();
	private RoomListAdapter roomAdapter;
	private TextView moreRoomsText,packUpRoomsText;
	/**
	 * After showRooms this is the same list object as roomsData, so adding or removing hiddenRooms
	 * changes roomsData as well.
	 */
	private ArrayList<String> displayRooms;
	private ArrayList<String> hiddenRooms;
	private LayoutInflater inflater;
	private LayoutInflater headInflater;
	/**
	 * Loading dialog for the room fetch. dismissLoading sets it to null, so a second dismiss does
	 * nothing.
	 */
	private ScaledDialog loadingDialog;
	private ScaledDialog pendingDialog;
	/**
	 * Shared by both room-description popups. The close icon dismisses it and sets it to null, but
	 * only while it is showing.
	 */
	private ScaledDialog roomDetailDialog;
	/**
	 * HotelDetailsNet instance fetched lazily in showLoading, before the thread that uses it is
	 * started.
	 */
	private HotelDetailsNet hotelService;

	
	/**
	 * When run, loads bigLogoUrl into displayPic through bigImageLoader.
	 */
	private Runnable setBigImageRunnable = new Runnable() {
		
		@Override
		public void run() {
			bigImageLoader.loadImage(displayPic, bigLogoUrl);
		}
	};

	ImageSdLoader bigImageLoader = new ImageSdLoader();
	/**
	 * A new ImageLoader is assigned each time a RoomListAdapter is built.
	 */
	private ImageLoader asyncLoader;
	/**
	 * Filled in order from the first three images of the big-image reply in handleResponse.
	 */
	private ImageView hotelPicOne;
	private ImageView hotelPicTwo;
	private ImageView hotelPicThree;
	
	/**
	 * The heart icon changes before the server replies; handleCollectResponse then sets the final icon from
	 * the result. A logged-out user is sent to the login screen instead.
	 */
	private void toggleCollect() {
		if (loggedIn) {
			ImageView likeButton2;
			if (isCollected) {
				// Both branches send the same restcard. The action string given here is what
				// currentAction holds when the reply is parsed.
				new ApiRequestTask().execute(delCollectAction, App.appConfig.restCard);
				likeButton2 = likeButton;
				likeButton2.setImageResource(R.drawable.like_new_detail);
			} else {
				new ApiRequestTask().execute(addCollectAction, App.appConfig.restCard);
				likeButton2 = likeButton;
				likeButton2.setImageResource(R.drawable.like_new_detail_press);
			}
			
		} else {
			startActivity(new Intent(this, LoginAndMemberCenterActivity.class));
		}
	}
	
	/**
	 * Starts the last step of the hotelid chain: it records whether the hotel is in the user's
	 * stored location city, then requests the nearby listing through buildRequest.
	 */
	private void fetchAround(){
        String cityNowName = AppPrefs.getLocation(this);
        DebugLog2.logDebug("HotelDetailsRoomsActivity","搜索："+cityName+",本地："+cityNowName);
        // cityName stays empty unless a cityname extra was passed, in which case the comparison is
        // against that value.
        if(cityName.equals(cityNowName)){
        	localCityFlag =1;        	
        }else{
        	localCityFlag =0;
        }
		this.currentRequest = this.aroundAction;
		new HotelDataTask().execute(this.aroundAction);	
	}

	/**
	 * Sets up the title bar and the login and event flags, then loads the hotel one of two ways
	 * depending on the launch extras. initHeaderViews must run before either branch, because both
	 * write into the header views it finds.
	 */
	private void initData() {
		View headLayout = findViewById(R.id.ind_head);
		TextView headTitle = (TextView) headLayout
				.findViewById(R.id.tv_head_title);
		headTitle.setText("酒店详情");
		headLayout.findViewById(R.id.img_head_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		// loggedIn decides, in loadCollectStatus and toggleCollect, whether favourite calls are
		// made at all.
		loggedIn = AppPrefs.hasLogined(HotelDetailsRoomsActivity.this);
		singleEventMode=App.isSplashShown;
		logInfo("_events", AppPrefs.getEvents(this));
		// An events preference of onlyone overrides App.isSplashShown and forces singleEventMode
		// on.
		if (AppPrefs.getEvents(this).equals("onlyone")) {
			singleEventMode = true;
		}
		initHeaderViews();
		intent = getIntent();
		// extras must be non-null and carry either hotelid or hoteldata.
		extras = intent.getExtras();
		// hotelid starts the chained HotelDataTask path. Every other part of the screen is then
		// filled from the chain's replies, beginning with bindHotelInfo.
		if (extras.containsKey("hotelid")) {
			this.hotelId = extras.getString("hotelid");
			this.currentRequest = this.hotelInfoAction;
			new HotelDataTask().execute(this.hotelInfoAction);
		} else {
			try {
				// On the hoteldata path, the passed hotel JSON fills the header at once. Rooms
				// come from showLoading's thread, without the image, hourly-room or nearby
				// requests.
				this.hotelJson = new JSONObject(this.extras
						.getString("hoteldata"));
				this.hotelName = this.hotelJson.getString("Hotelname");
				this.hotelId = this.hotelJson.getString("HotelId");
				if(extras.containsKey("cityname")){
				    this.cityName = extras.getString("cityname");
				}
				this.checkInDate = App.checkInDate;
				this.checkOutDate = App.checkOutDate;

				int avgComment = this.hotelJson.getInt("Avgcomment");
				// Same star index rule as starIcons: the score is divided by 2, so an Avgcomment
				// above 11 falls outside the six icons.
				gradeIcon.setImageResource(this.starIcons[avgComment / 2]);
				gradeScore.setText(String
						.format(getString(R.string.grade_score), (avgComment)
								+ ""));
				String gradeString2 = this.hotelJson.getString("Avgcomment");
				scoreText.setText(String.format(
						getString(R.string.grade_score), gradeString2));
				reviewCountText.setText(String.format(
						getString(R.string.hotel_list_pinglun),
						this.hotelJson.getString("CommentCount")));
				String adString = this.hotelJson.getString("HotelAD");
				// The ad row is hidden when the ad is empty or equals the fixed prompt text
				// compared here.
				if (!adString.equals("")&&!adString.equals("在这里输入一句话广告，25个字以内")) {
					adText.setText(adString);
					adLayout.setVisibility(View.VISIBLE);
				} else {
					adLayout.setVisibility(View.GONE);
				}
				this.bigLogoUrl = this.hotelJson.getString("HotelBiglogo");
				
				this.price = this.hotelJson.getString("Price");
				this.libaoLayout = (LinearLayout) findViewById(R.id.line_detail_libao);
				this.libaoText = (TextView) findViewById(R.id.tv_detail_libao);
				// The gift amount is 7% of Price, truncated toward zero: "99" gives 6.93 and shows
				// 6. Price must parse as a whole int.
				int libaoCash = (int) (Integer.parseInt(this.price) * 0.07);
				String libaoString = String.format(
						getString(R.string.alert_detail_libao), (libaoCash)
								+ "");
				this.libaoText.setText(libaoString);
				// When the JSON has an Activity key, libaoLayout is hidden whatever the key's
				// value.
				if (hotelJson.has("Activity")) {
					String Activity = hotelJson.getString("Activity");
					(Activity.equals("1") ? libaoLayout : libaoLayout).setVisibility(View.GONE);
				}
				DebugLog2.logDebug("HotelDetailsRoomsActivity_libao", libaoString);
				loadImage(bigLogoUrl, displayPic);
			} catch (JSONException e) {
				DebugLog2.logDebug("HotelDetailsRoomsActivity", e.getMessage());
			}
			// These steps run even if parsing threw, so the header shows whatever fields were read
			// before the exception.
			this.hotelNameText.setText(this.hotelName);
            // showLoading opens the loading dialog and starts the background room fetch for this
            // path.
            showLoading();
			this.scrollView.smoothScrollTo(0, 0);
			// refreshDates reads App.checkInDate and App.checkOutDate, and may move check-out so
			// the stay stays within range.
			this.refreshDates();
			loadCollectStatus();
		}
	}
	

	/**
	 * 微信分享
	 */
	private IWXAPI wxApi;
	/**
	 * Creates and registers the IWXAPI handle that shareToWeixin uses. It runs after initData in
	 * onCreate, before any share tap can reach it.
	 */
	private void initWeixinApi() {
		wxApi = WXAPIFactory.createWXAPI(this,"WX_APP_ID_PLACEHOLDER", true);
		wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
	}
	
	/**
	 * 显示微信分享
	 */
	private void showShareDialog() {
		// Records share type "3" via AppPrefs.saveCallWxType before the dialog opens.
		AppPrefs.saveCallWxType(this, "3");
		// Bottom-anchored dialog spanning the full screen width, raised slightly by lp.y = -20.
		final Dialog dlg = new Dialog(this, R.style.bottom_dialog);
		LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_share_wx, null);
		dlg.setContentView(root);
		Window dialogWindow = dlg.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialogbotstyle);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = -20; // 新位置Y坐标
		lp.width =getResources().getDisplayMetrics().widthPixels; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		root.measure(0,0);
		lp.alpha = 9.0f; // 透明度
		dialogWindow.setAttributes(lp);
		TextView tv_title = (TextView) root.findViewById(R.id.tv_dlg_title);
		TextView tv_wx = (TextView) root.findViewById(R.id.tv_dlg_wx);// 分享给微信好友
		TextView tv_pyq = (TextView) root.findViewById(R.id.tv_dlg_pyq);// 分享到朋友圈
		TextView tv_pyq_left = (TextView) root.findViewById(R.id.tv_dlg_pyq_left);
		TextView tv_cancle = (TextView) root.findViewById(R.id.tv_dlg_cancel);// 关闭按钮
		
	    tv_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
	    // The two share rows pass 0 and 1, which shareToWeixin turns into req.scene.
	    tv_wx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToWeixin(0);
			}
		});
		
		tv_pyq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeixin(1);
			}
		});
		dlg.show();
	}

	/**
	 * Builds the nearby-hotel section, one row per JSON entry, and adds it as a list footer. The
	 * current hotel's row is built but hidden, and the count is corrected for it. Any exception,
	 * such as a missing key, abandons the section before the footer is added.
	 */
	private void showAroundList(JSONArray jArray) {
		try {
			View aroundLayout = getLayoutInflater().inflate(R.layout.detail_around_list, null);
			TextView aroundNumber = (TextView) aroundLayout.findViewById(R.id.tv_detail_around_num);
			LinearLayout lLayout = (LinearLayout) aroundLayout.findViewById(R.id.line_detail_around_list);
			lLayout.removeAllViews();
			
			// With entries, the section becomes a footer. With none, only the title is hidden, and
			// the section is never attached.
			if (jArray.length() > 0) {
				// This first count still includes the current hotel; it is corrected after the
				// loop.
				aroundNumber.setText("(" + jArray.length() + "家)");
				boolean hasCurrent=false;
				for (int i = 0; i < jArray.length(); i++) {
					AroundHotelHolder aHolder = new AroundHotelHolder();
					View alistView = getLayoutInflater().inflate(R.layout.hotel_list_item_new_arround, null);
					aHolder.mainImage = (ImageView) alistView.findViewById(R.id.hotel_main_image);
					aHolder.nameText = (TextView) alistView.findViewById(R.id.hotel_name);
					aHolder.gradeIcon = (ImageView) alistView.findViewById(R.id.hotel_grade);
					
					aHolder.classText = (TextView) alistView.findViewById(R.id.hotel_area);
					aHolder.lowPriceText = (TextView) alistView.findViewById(R.id.hotel_low_price);
					aHolder.distanceText = (TextView) alistView.findViewById(R.id.hotel_distance);
					aHolder.gradeText = (TextView) alistView.findViewById(R.id.tv_hotel_grade);
					aHolder.commentText = (TextView) alistView.findViewById(R.id.tv_hotel_pinglun);
					aHolder.addressText = (TextView) alistView.findViewById(R.id.tv_hotel_address_detail);
					aHolder.ensureIcon = (ImageView) alistView.findViewById(R.id.img_list_name);
					aHolder.itemLayout = (LinearLayout) alistView.findViewById(R.id.line_hotel_list);
					aHolder.returnCashIcon = (ImageView) alistView.findViewById(R.id.iv_hotel_bazhe);
					aHolder.yiYuanIcon = (ImageView) alistView.findViewById(R.id.iv_hotel_lingli);
					aHolder.activityIcon = (ImageView) alistView.findViewById(R.id.iv_hotel_libao);
					aHolder.midAutumnIcon = (ImageView) alistView.findViewById(R.id.iv_hotel_zhongqiu);//中秋节活动
					aHolder.nationalDayIcon = (ImageView) alistView.findViewById(R.id.iv_hotel_guoqing);//国庆节活动
					aHolder.aroundText = (TextView) alistView.findViewById(R.id.tv_hotel_zhoubian);
					aHolder.aroundLayout = (LinearLayout) alistView.findViewById(R.id.line_hotel_zhoubian);

					JSONObject jObject = jArray.getJSONObject(i);
					// The row for this same hotel is hidden rather than skipped, and hasCurrent
					// records it for the count correction below.
					if(jObject.getString("HotelId").equals(hotelId)){
						aHolder.itemLayout.setVisibility(View.GONE);
						hasCurrent=true;
					}else{
						aHolder.itemLayout.setVisibility(View.VISIBLE);
					}
					String hotelname = jObject.getString("Hotelname");
					// Names longer than 11 characters are cut to their first 11 and given "...",
					// so a 14-character name loses its last 3.
					if(hotelname.length()>11){
						hotelname = hotelname.substring(0, 11)+"...";
					}
					aHolder.nameText.setText(hotelname);
					int grade = jObject.getInt("Avgcomment");
					// Same Avgcomment / 2 index into starIcons as the header uses.
					aHolder.gradeIcon.setImageResource(HotelDetailsRoomsActivity.this.starIcons[(grade) / 2]);
					
					// A zero grade shows no grade text. A positive grade gets a trailing "|" to
					// separate it from the comment count.
					if(grade>0){
						aHolder.gradeText.setText(String.format(getString(R.string.hotel_grade), (grade) + "")+"|");
					}else{
						aHolder.gradeText.setText("");
					}
					int commentCount = jObject.getInt("CommentCount");
					String gradeString = getString(R.string.hotel_list_pinglun_none);
					if (commentCount > 0) {
						gradeString = String.format(
								getString(R.string.hotel_list_pinglun), jObject
										.getString("CommentCount"));
					}
					aHolder.commentText.setText(gradeString);
					aHolder.classText.setText(jObject.getString("HotelClassName"));
					aHolder.addressText.setText(jObject.getString("Address"));
					String lowPrice = String.format(
							getString(R.string.hotel_low_price), jObject
									.getString("Price"));
					aHolder.lowPriceText.setText(StringUtil
							.formatStartingPrice(lowPrice));

					String coordString = jObject.getString("Coord");
					String[] coordArray;
					Double wei;
					Double jing;
					// Coord must be "a,b" with the comma after position 0. Otherwise the distance
					// text keeps whatever the inflated row shows.
					if (coordString.indexOf(",") > 0) {
						coordArray = coordString.split(",");
						wei = Double.parseDouble(coordArray[0]);
						jing = Double.parseDouble(coordArray[1]);
						DebugLog2.logDebug("HotelDetailsRoomsActivity_",
								"酒店经wei度:"+wei+","+jing);
						// The origin is this hotel's Coord, parsed by buildRequest's around branch
						// in the same component order, so both points line up.
						Double dd = DistanceUtil.calculateDistance(hotelLon,
								hotelLat, wei, jing);
						String dd2;
						// Beyond 200, the distance is blanked. Below 1, it is scaled by 1000 and
						// truncated, so 0.4567 shows 456 with the distance_mi suffix. Otherwise
						// the raw double is shown with distance_gongli.
						if (dd > 200) {
							dd2 = "";
						} else {
							if (dd < 1) {
								dd = dd * 1000;
								int dd3 = (int) dd.doubleValue();
								dd2 = getString(R.string.distance_jujiudian)
										+ dd3 + getString(R.string.distance_mi);
							} else {
								dd2 = getString(R.string.distance_jujiudian)
										+ dd
										+ getString(R.string.distance_gongli);
							}
						}
						aHolder.distanceText.setText(dd2);
					}

					aHolder.distanceText.setVisibility(View.VISIBLE);
	
					int Ensure = jObject.getInt("Ensure");
					if (Ensure == 1) {
						aHolder.ensureIcon.setVisibility(View.VISIBLE);
					} else {
						aHolder.ensureIcon.setVisibility(View.GONE);
					}
					
					
					int ReturnCash = jObject.getInt("ReturnCash");
					
					// The festival badges appear only beside the cash-back badge. Rows without
					// ReturnCash hide all three icons.
					if (ReturnCash > 0) {
						aHolder.returnCashIcon.setVisibility(View.VISIBLE);
						// App.holidayType selects the festival badge for cash-back hotels: 1
						// shows midAutumnIcon, 2 shows nationalDayIcon, and any other value shows
						// neither.
						if (App.holidayType==0) {
							aHolder.midAutumnIcon.setVisibility(View.GONE);
							aHolder.nationalDayIcon.setVisibility(View.GONE);
						}else if (App.holidayType==1) {
							aHolder.midAutumnIcon.setVisibility(View.VISIBLE);
							aHolder.nationalDayIcon.setVisibility(View.GONE);
						}else if (App.holidayType==2) {
							aHolder.midAutumnIcon.setVisibility(View.GONE);
							aHolder.nationalDayIcon.setVisibility(View.VISIBLE);
						}else{
							aHolder.midAutumnIcon.setVisibility(View.GONE);
							aHolder.nationalDayIcon.setVisibility(View.GONE);
						}
					} else {
						aHolder.returnCashIcon.setVisibility(View.GONE);
						aHolder.midAutumnIcon.setVisibility(View.GONE);
						aHolder.nationalDayIcon.setVisibility(View.GONE);
					}
					// Without an IsYiYuan key, yiYuanIcon keeps the visibility it was inflated
					// with.
					if (jObject.has("IsYiYuan")) {
						
						Boolean IsYiYuan = jObject.getBoolean("IsYiYuan");
						if (IsYiYuan) {
							aHolder.yiYuanIcon.setVisibility(View.VISIBLE);
						}else {
							aHolder.yiYuanIcon.setVisibility(View.GONE);
						}
					}
					// Any Activity key hides activityIcon, whatever its value.
					if (jObject.has("Activity")) {
						String Activity = jObject.getString("Activity");
						(Activity.equals("1") ? aHolder.activityIcon : aHolder.activityIcon).setVisibility(View.GONE);
					}
					
					String imgString = jObject.getString("HotelBiglogo");
					// No image is requested once the screen is destroyed, nor for an empty
					// HotelBiglogo.
					if (!destroyed && !imgString.equals("")) {
						loadImage(imgString, aHolder.mainImage);
					}

					// The row's full JSON travels on the view tag, so the click handler can
					// rebuild it from v without capturing loop variables.
					aHolder.itemLayout.setTag(jObject.toString());
					aHolder.itemLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								JSONObject jb2 = new JSONObject(v.getTag()
										.toString());
								jb2.put("cityname", cityName);
								DebugLog2.logDebug("HotelDetailsRoomsActivity_hotel", jb2.toString());
								String historyString = AppPrefs.getHistory(HotelDetailsRoomsActivity.this);

								// History is a comma-joined list of hotel JSON strings, newest
								// first, and the clicked hotel moves to the front. With "A,B"
								// stored and B clicked, the working copy ",A,B" finds B at index
								// 3, keeps ",A" and saves "B,A". An unseen hotel C saves "C,A,B";
								// an empty history saves "C".
								String d = "";
								if (historyString.equals("")) {
									d = "";
								} else {
									historyString = "," + historyString;
									String hotelJsonString = jb2.toString();
									int index = historyString
											.indexOf(hotelJsonString);
									// The leading comma added above means any match is at index 1
									// or later, so index - 1 removes exactly the comma before the
									// entry.
									if (index > 0) {
										String aString = historyString
												.substring(0, index - 1);
										String bString = historyString
												.substring(index
														+ hotelJsonString.length());
										DebugLog2.logDebug(
												"HotelDetailsRoomsActivity",
												aString);
										DebugLog2.logDebug(
												"HotelDetailsRoomsActivity",
												bString);
										d = aString + bString;
									} else {
										d = historyString;
									}
								}

								AppPrefs.saveHistory(
										HotelDetailsRoomsActivity.this, jb2
												.toString() + d);

								reopenHotel(jb2);
							} catch (Exception e) {
								DebugLog2.logDebug(
										"HotelDetailsRoomsActivity_to_detail",
										e.toString());
								// Any failure while recording history or reopening sends the user
								// to the home screen instead.
								App.openHomeActivity(HotelDetailsRoomsActivity.this);
							}
						}
					});
					
					lLayout.addView(alistView);
				}
				// Subtracts the hidden current hotel from the count. If it was the only entry, the
				// title is hidden too, though the footer is still added.
				if(hasCurrent){
					aroundNumber.setText("("+(jArray.length()-1)+"家)");
					if(jArray.length()==1){
						LinearLayout aroundTitle=(LinearLayout)aroundLayout.findViewById(R.id.line_detail_around_title);
						aroundTitle.setVisibility(View.GONE);
					}
				}
				// The footer sits below all room rows, whether or not the adapter has been set
				// yet.
				this.roomsList.addFooterView(aroundLayout);
			} else {
				LinearLayout aroundTitle=(LinearLayout)aroundLayout.findViewById(R.id.line_detail_around_title);
				aroundTitle.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			DebugLog2.logDebug("HotelDetailsRoomsActivity", e.getMessage());
		}
	}
	
	/**
	 * Shows another hotel by restarting this screen. The same Intent gets the new hotelid, so the
	 * new instance takes initData's hotelid branch and runs the full request chain. The current
	 * instance finishes first.
	 */
	private void reopenHotel(JSONObject jb){
		try {
			String otherHotelId = jb.getString("HotelId");
			Intent refIntent=getIntent();
			this.hotelId = otherHotelId;
			refIntent.putExtra("hotelid", this.hotelId);
			finish();
			startActivity(refIntent);
		} catch (Exception e) {
			DebugLog2.logDebug("HotelDetailsRoomsActivity_to_detail", e.toString());
		}
		
	}
	
	/**
	 * Fills the header from the getHotelInfo Content object, then starts the big-image request,
	 * the next step of the chain. A JSON error stops the filling early, but the name, scroll
	 * position, dates and next request still run.
	 */
	private void bindHotelInfo(JSONObject hotelObject) {
		try {
			this.hotelJson = new JSONObject();
			this.hotelJson = hotelObject;
			this.hotelName = this.hotelJson.getString("Hotelname");
			this.hotelId = this.hotelJson.getString("HotelId");
			// cityname comes only from the launch extras, never from the hotel JSON.
			if(extras.containsKey("cityname")){
			    this.cityName = extras.getString("cityname");
			}
			this.address = this.hotelJson.getString("Address");
			this.address = StringUtil.stripHtml(this.address);
			this.description = this.hotelJson.getString("Description");
			// An empty Description falls back to the HotelAD line. Address, description and
			// transport text are each passed through StringUtil.stripHtml.
			if (this.description.equals("")) {
				this.description = hotelJson.getString("HotelAD");
			}
			this.description = StringUtil.stripHtml(this.description);
			this.transportInfo = this.hotelJson.getString("Jiaotong");
			this.transportInfo = StringUtil.stripHtml(this.transportInfo);
			this.addressText.setText(this.address);
			this.locationText.setText(this.address);
			this.checkInDate = App.checkInDate;
			this.checkOutDate = App.checkOutDate;
			
			int avgComment = this.hotelJson.getInt("Avgcomment");
			gradeIcon.setImageResource(this.starIcons[avgComment / 2]);
			gradeScore.setText(String
					.format(getString(R.string.grade_score), (avgComment)
							+ ""));
			
			String gradeString2 = this.hotelJson.getString("Avgcomment");
			String gradeString = "";
			// A zero score leaves scoreText empty rather than showing 0.
			if (avgComment > 0) {
				gradeString = String.format(
						getString(R.string.grade_score), (int)avgComment+"");
			}
			scoreText.setText(gradeString);
			String cString;
			// A positive CommentCount is shown as "/" followed by the formatted count, so it reads
			// after the score. A count of zero shows a fixed no-comments text.
			if(hotelJson.getInt("CommentCount")>0){
				cString=getString(R.string.hotel_list_pinglun);
				cString="/"+String.format(cString, hotelJson.getString("CommentCount"));
			}else{
				cString="暂无评论";
			}
			reviewCountText.setText(cString);
			String adString = this.hotelJson.getString("HotelAD");
			if (!adString.equals("")&&!adString.equals("在这里输入一句话广告，25个字以内")) {
				adText.setText(adString);
				adLayout.setVisibility(View.VISIBLE);
			} else {
				adLayout.setVisibility(View.GONE);
			}
			
			this.bigLogoUrl = this.hotelJson.getString("HotelBiglogo");
			
			this.price = this.hotelJson.getString("Price");
			this.libaoLayout = (LinearLayout) findViewById(R.id.line_detail_libao);
			this.libaoText = (TextView) findViewById(R.id.tv_detail_libao);
			// Same 7% rule as in initData: "250" gives 17.
			int libaoCash = (int) (Integer.parseInt(this.price) * 0.07);
			String libaoString = String.format(
					getString(R.string.alert_detail_libao), (libaoCash) + "");
			this.libaoText.setText(libaoString);
			if (hotelJson.has("Activity")) {
				String Activity = hotelJson.getString("Activity");
				(Activity.equals("1") ? libaoLayout : libaoLayout).setVisibility(View.GONE);
			}
			DebugLog2.logDebug("HotelDetailsRoomsActivity_libao", libaoString);
			DebugLog2.logDebug("HotelDetailsRoomsActivity_hotelPic",bigLogoUrl);
			// midLayout is made visible only in this method, so only the hotelid path shows it.
			midLayout.setVisibility(View.VISIBLE);
			loadImage(bigLogoUrl, displayPic);
		} catch (JSONException e) {
			DebugLog2.logDebug("HotelDetailsRoomsActivity", e.toString());
		}
		this.hotelNameText.setText(this.hotelName);
		this.scrollView.smoothScrollTo(0, 0);
		this.refreshDates();
		// currentRequest is set before execute so that maybeShowLoading, which runs in
		// onPreExecute, sees the new action.
		currentRequest=bigImgAction;
		new HotelDataTask().execute(currentRequest);//加载酒店三张大图
	}

	/**
	 * Sends a web-page message through the IWXAPI. The link is App.hotelDetailUrl with
	 * ?id=hotelId, the title is the app name, the description is built from hotelName and address,
	 * and the thumbnail is a bundled drawable. fly 0 and 1 become req.scene 0 and 1; other values
	 * leave the scene at its default. Any exception is shown as a toast and logged.
	 */
	private void shareToWeixin(int fly) {
		
         try {
        	
     		final IWXAPI api = wxApi;
     		
     		String hotelDetailUrl = App.hotelDetailUrl + "?id=" + this.hotelId;
			String msgTitleText = getString(R.string.app_name);
			String msgDescText = "我在【好旅程】App中给你分享"+this.hotelName+"，位于"+this.address+"。你也来看看吧！";
			String msgUrl = hotelDetailUrl;
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = msgUrl;
			
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = msgTitleText;
			msg.description = msgDescText;
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.solravik_logo_class);
			msg.thumbData = BitmapUtil2.bmpToByteArray(thumb, true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is "webpage" followed by the current millisecond count, so
			// requests made in different milliseconds get distinct ids.
			req.transaction = makeUniqueId("webpage");
			req.message = msg;
			if (fly == 0) {
				req.scene = 0;
			} else if (fly == 1) {
				req.scene = 1;
			}
			
			api.sendReq(req);
	
		} catch (Exception e) {
			Toast.makeText(HotelDetailsRoomsActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
			DebugLog2.logDebug("HotelDetailsRoomsActivity", e.toString());
		}
	
	}

	
	
	/**
	 * Appends System.currentTimeMillis to the prefix; a null prefix yields the bare number.
	 */
	private String makeUniqueId(String string) {
		return string == null ? String.valueOf(System.currentTimeMillis())
				: string + System.currentTimeMillis();
	}

	/**
	 * Finds the list and builds the hotel header from detail_head, wiring its buttons to this
	 * activity's onClick. Adding the header to roomsList makes the hotel info scroll together with
	 * the rooms and the nearby footer.
	 */
	private void initHeaderViews(){
		scrollView=(ScrollView)findViewById(R.id.hotel_details_rooms_layout);
		this.scrollView.setBackgroundDrawable(BitmapUtil
				.createTiledBackground(this));
		roomsList = (ListView) findViewById(R.id.hotel_details_rooms);
		historyButton = (ImageView)findViewById(R.id.img_hotels_jilu);
		historyButton.setOnClickListener(this);
		headInflater=LayoutInflater.from(this);
		View headView=headInflater.inflate( R.layout.detail_head, null);
		midLayout = (LinearLayout)headView.findViewById(R.id.line_detail_mid);
		hotelNameText = (TextView)headView.findViewById(R.id.hotel_display_name);
		mapAroundButton = (ImageView) headView.findViewById(R.id.hotel_map_around);
		mapAroundButton.setOnClickListener(this);
		commentsButton = (ImageView) headView.findViewById(R.id.hotel_comments);
		commentsButton.setOnClickListener(this);
		imagesButton = (ImageView) headView.findViewById(R.id.hotel_images);
		imagesButton.setOnClickListener(this);
		 hotelPicOne = (ImageView) headView.findViewById(R.id.nimg_hotel_pic_one);
		 hotelPicTwo = (ImageView) headView.findViewById(R.id.nimg_hotel_pic_two);
		 hotelPicThree = (ImageView) headView.findViewById(R.id.nimg_hotel_pic_three);
		//酒店3张图展示
	 
		hotelPicOne.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {

				openImages();

			}
		});

		// All three preview images open the same gallery, whichever one is tapped.
		hotelPicTwo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				openImages();

			}
		});
		hotelPicThree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				openImages();

			}
		});
		likeButton = (ImageView) headView.findViewById(R.id.img_detail_like);
		likeButton.setOnClickListener(this);
		displayPic = (ImageView)headView.findViewById(R.id.hotel_display_pic);
		displayPic.setOnClickListener(this);
		briefInfoLayout = (RelativeLayout)headView.findViewById(R.id.hotel_brief_info_layout);
		briefInfoLayout.setOnClickListener(this);
		this.addressText = (TextView) headView.findViewById(R.id.hotel_address_tv);
		this.gradeIcon = (ImageView) headView.findViewById(R.id.hotel_grade_icon);
		this.gradeScore = (TextView) headView.findViewById(R.id.hotel_grade_score);
		
		this.scoreText = (TextView) headView.findViewById(R.id.tv_detail_score);
		this.locationText = (TextView) headView.findViewById(R.id.tv_detail_location);
		this.adText = (TextView) headView.findViewById(R.id.tv_detail_tuijian_neirong);
		this.reviewCountText = (TextView) headView.findViewById(R.id.tv_detail_dianping);
		this.adLayout = (LinearLayout) headView.findViewById(R.id.line_detail_tuijian);
		this.locationLayout = (LinearLayout) headView.findViewById(R.id.line_detail_location);
		this.introLayout = (LinearLayout) headView.findViewById(R.id.line_detail_jieshao);
		this.reviewLayout = (LinearLayout) headView.findViewById(R.id.line_detail_dianping);
		this.locationLayout.setOnClickListener(this);
		this.introLayout.setOnClickListener(this);
		this.reviewLayout.setOnClickListener(this);
		this.checkInText = (TextView) headView.findViewById(R.id.tv_hotel_ruzhu);
		this.checkOutText = (TextView) headView.findViewById(R.id.tv_hotel_lidian);
		this.nightsText = (TextView) headView.findViewById(R.id.tv_hotel_gongjiwan);
		this.checkInLayout = (LinearLayout) headView.findViewById(R.id.line_hotel_ruzhu);
		this.checkOutLayout = (LinearLayout) headView.findViewById(R.id.line_hotel_lidian);
		this.checkInLayout.setOnClickListener(this);
		this.checkOutLayout.setOnClickListener(this);
		headView.findViewById(R.id.img_detail_back).setOnClickListener(this);
		shareButton = (ImageView)headView.findViewById(R.id.img_detail_share);
		shareButton.setOnClickListener(this);
		// Added here, before showRooms sets any adapter; older platform versions accept header
		// views only before setAdapter.
		roomsList.addHeaderView(headView);
	
	}
	/**
	 * 打开图片列表页面（入口）
	 * 
	 */
	private void openImages() {
		// Replaces the intent and extras fields, so any later read of this.extras sees this
		// gallery bundle instead of the launch extras. hotelJson must be non-null.
		this.intent = new Intent(this, HotelNewImagesActivity.class);
		extras = new Bundle();
		extras.putString("hoteldata", hotelJson.toString());
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	
	/**
	 * Opens a fresh loading dialog and starts loadRunnable on a new thread. Every call, including
	 * the one after a date change, launches another fetch. Closing or cancelling the dialog marks
	 * the screen destroyed and finishes it, so uiHandler ignores the late result.
	 */
	private void showLoading(){
		if (this.hotelService==null) {
			hotelService=HotelDetailsNet.getInstance();
		}
		loadingDialog = new ScaledDialog(
				this,
				R.layout.solravik_loading_dialog,
				R.style.FullHeightDialog);
		TextView loadingInfoText6 = (TextView) loadingDialog
				.findViewById(R.id.load_info_text);
		loadingInfoText6.setText(StringUtil.getLoadingTips(this));
		ImageView closseIcon = (ImageView) loadingDialog
				.findViewById(R.id.close_dialog_icon);
		closseIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				destroyed = true;
				HotelDetailsRoomsActivity.this.finish();
			}

		});
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				destroyed = true;
				HotelDetailsRoomsActivity.this.finish();
			}
		});
		loadingDialog.show();
		new Thread(this.loadRunnable).start();
		
	}
	
	
	/**
	 * Can be called repeatedly: the field is cleared after dismiss, and any exception from dismiss
	 * is only logged.
	 */
	private void dismissLoading(){
		try {
			if (loadingDialog!=null) {
				loadingDialog.dismiss();
				loadingDialog=null;
			}
		} catch (Exception e) {
			DebugLog2.logDebug("HotelDetailsRoomsActivity", e.getMessage());
		}
		
		
	}
	
	/**
	 * Hands roomsData to a new RoomListAdapter. The first entry's Rooms[0] is parsed first, so a
	 * first entry without a Rooms array throws JSONException, and the adapter is left unchanged.
	 */
	private void showRooms(){
		
		try {
		JSONObject  rs = new JSONObject(this.roomsData.get(0));//钟点房与普通房型一起展示
			    JSONArray roomList = rs.getJSONArray("Rooms");
				JSONObject roomDetail = roomList.getJSONObject(0);
				this.displayRooms = new ArrayList<String>();
				// displayRooms now refers to roomsData itself, not a copy.
				this.displayRooms = roomsData;
				this.roomAdapter = new RoomListAdapter(HotelDetailsRoomsActivity.this,
						this.displayRooms);
				this.roomsList.setAdapter(this.roomAdapter);
				this.roomsList.setDivider(null);

			} catch (JSONException e) {
				DebugLog2.logDebug("HotelDetailsRoomsActivity",e.toString());
			}
			
	}
	
	/**
	 * Returns the current hour of day, 0 to 23, formatted with the HH pattern in the default time
	 * zone.
	 */
	private int currentHour(){
		SimpleDateFormat simpleDateFormat3=new SimpleDateFormat("HH");
		return Integer.parseInt(simpleDateFormat3.format(new Date(System.currentTimeMillis())));
	}
	
	/**
	 * Rebuilds both calendars from the App dates. updateCheckIn must run before updateCheckOut,
	 * because it can move check-out.
	 */
	private void refreshDates() {
		DebugLog2.logDebug("HotelDetailsRoomsActivity", "inidate");
		this.checkInCal = DateUtil.parseIsoDate(App.checkInDate);
		this.todayCal = Calendar.getInstance();
		currentHour();
		this.checkOutCal = DateUtil.parseIsoDate(App.checkOutDate);
		this.updateCheckIn();
		this.updateCheckOut();
	}

	/**
	 * Saves check-in to App.checkInDate, which later requests read, and keeps the stay between
	 * 1 and 28 nights.
	 */
	private void updateCheckIn() {
		DebugLog2.logDebug("HotelDetailsRoomsActivity", "updateInDate");
		// The chained assignment stores the same ISO string in checkInValue and App.checkInDate.
		this.checkInValue = App.checkInDate = DateUtil.formatIsoDate(this.checkInCal);
		App.checkOutDate = DateUtil.formatIsoDate(this.checkOutCal);
		int days = DateUtil.daysBetween(this.checkInCal, this.checkOutCal);
		// Zero or negative nights, or more than 28, resets the stay to one night. Day-of-month
		// plus one rolls into the next month through Calendar's default leniency, so the last day
		// of a 30-day month becomes the 1st of the next.
		if (days <= 0||days>28) {
			// 如果新入住时间超过或等于离店时间，则将离店时间设置为入住时间+1天
			this.checkOutCal.set(Calendar.YEAR,
					this.checkInCal.get(Calendar.YEAR));
			this.checkOutCal.set(Calendar.MONTH,
					this.checkInCal.get(Calendar.MONTH));
			this.checkOutCal.set(Calendar.DAY_OF_MONTH,
					this.checkInCal.get(Calendar.DAY_OF_MONTH) + 1);
			updateCheckOut();
		}
		String checkInText2 = DateUtil.formatChineseDate(this.checkInCal);
		checkInText.setText(checkInText2);
		// Nights are counted again after the possible reset, so the label shows 1 rather than the
		// rejected count.
		int nights = DateUtil.daysBetween(this.checkInCal, this.checkOutCal);
		String nightsText2 = "共"+nights+"晚";
		nightsText.setText(nightsText2);
	}

	/**
	 * Saves check-out to App.checkOutDate for later requests and refreshes the night count.
	 */
	private void updateCheckOut() {
		// Unlike updateCheckIn, this does not reset out-of-range stays; the night label shows
		// whatever the two calendars give.
		this.checkOutValue = App.checkOutDate = DateUtil.formatIsoDate(this.checkOutCal);
		String checkOutText2 = DateUtil.formatChineseDate(this.checkOutCal);
		this.checkOutText.setText(checkOutText2);
		int days = DateUtil.daysBetween(this.checkInCal, this.checkOutCal);
		String nightsText2 = "共"+days+"晚";
		this.nightsText.setText(nightsText2);
	}

	/**
	 * Asks the server whether this hotel is a favourite. When logged out the call is skipped, and
	 * the icon keeps its layout default.
	 */
	private void loadCollectStatus() {
		if (loggedIn) {
			new ApiRequestTask().execute(isCollectAction, App.appConfig.restCard);
		}
	}

	/**
	 * Runs on the ApiRequestTask worker. Each task sets currentAction to its own action on the
	 * main thread before handleCollectResponse reads its reply. A failed request returns the "hosterror"
	 * marker instead of throwing.
	 */
	public String requestServer(String action, String restcard) {

		// HttpManager.init supplies the base parameter map, to which restcard and this hotelId are
		// added.
		Map<String, String> parameters = HttpManager.init(this);
		parameters.put("restcard", restcard);
		parameters.put("hotelid", this.hotelId);
		String result = "";
		try {
			// The raw reply body is returned; handleCollectResponse does the decoding and
			// unwrapping.
			result = HttpManager.post(HttpManager.usersApiUrl + action,
					parameters);
			DebugLog2.logDebug("HotelDetailsRoomsActivity_url",HttpManager.appendQuery(HttpManager.usersApiUrl + action,parameters));
			DebugLog2.logDebug("HotelDetailsRoomsActivity_result", result);
		} catch (Exception exception) {
			result = "hosterror";
			DebugLog2.logDebug("HotelDetailsRoomsActivity_http", exception.toString());
		}

		return result;
	}

	/**
	 * Reads a favourite-service reply: it decodes and unwraps it, takes Result from the array's
	 * first object, and sets the icon and isCollected according to currentAction. For add and
	 * delete, Result 1 means the change took effect, and ErrMsg is toasted in either outcome. A
	 * status check shows no toast. A parse failure leaves toggleCollect's early icon in place.
	 */
	public void handleCollectResponse(String result) {
		String resultValue = "";
		JSONObject collectJson;
			try {
				// URL decoding comes first. Both namespace wrappers and the XML header are then
				// removed, so only the JSON array text remains.
				String utf8Result = URLDecoder.decode(result, "UTF-8");
				resultValue = utf8Result.replace("<string xmlns=\"http://tempuri.org/\">", "");
				resultValue = resultValue.replace("<string xmlns=\"http://service.example/\">", "");
				resultValue = resultValue.replace("</string>", "");
				resultValue = resultValue.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
				
				JSONArray collectArray = new JSONArray(resultValue);
				collectJson = collectArray.getJSONObject(0);
				
				int rCodeInt = collectJson.getInt("Result");
				if (currentAction.equals(isCollectAction)) {
						if (rCodeInt == 1) {
							likeButton.setImageResource(R.drawable.icon_hotel_detail_collect_selected);
							isCollected = true;
						}else {
							likeButton.setImageResource(R.drawable.icon_hotel_detail_collect);
							isCollected = false;
						}
				}else {
					if (currentAction.equals(delCollectAction)) {
						if (rCodeInt == 1) {
							likeButton.setImageResource(R.drawable.icon_hotel_detail_collect);
							isCollected = false;
						}else {
							likeButton.setImageResource(R.drawable.icon_hotel_detail_collect_selected);
							isCollected = true;
						}
						Toast.makeText(this, collectJson.getString("ErrMsg"), Toast.LENGTH_LONG).show();
					}else if (currentAction.equals(addCollectAction)) {
				        if (rCodeInt == 1) {
				        	likeButton.setImageResource(R.drawable.icon_hotel_detail_collect_selected);
				        	isCollected = true;
						}else {
							likeButton.setImageResource(R.drawable.icon_hotel_detail_collect);
							isCollected = false;
						}
				        Toast.makeText(this, collectJson.getString("ErrMsg"), Toast.LENGTH_LONG).show();
					}
					else {
						// Any other action returns without touching the icon.
						return;
					}
				}
			} catch (Exception e) {
				if (pendingDialog != null) {
					pendingDialog.dismiss();
				}
				DebugLog2.logDebug("HotelDetailsRoomsActivity_afterData", e.toString());
			}
	}
	
	/**
	 * Dispatches a HotelDataTask reply on currentRequest and starts the next step. The order is
	 * hotel info, big images, room prices, hourly rooms, then nearby hotels. A parse error at any
	 * step ends the chain there with only a log line.
	 */
	public void handleResponse(String result) {
		String resultValue = "";
			try {
				// Replies arrive URL-encoded inside an XML string element; decoding and stripping
				// the wrapper leaves the bare JSON text. Only one namespace wrapper is removed
				// here, while handleCollectResponse removes two.
				String utf8Result = URLDecoder.decode(result, "UTF-8");
				resultValue = utf8Result
						.replace(
								"<string xmlns=\"http://service.example/\">",
								"");
				resultValue = resultValue.replace("</string>", "");
				resultValue = resultValue.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
				
				if (currentRequest.equals(this.hotelInfoAction)) {
					
					JSONObject jItem = new JSONObject(resultValue);
					String repCode = jItem.getString("RespCode");
					// RespCode "0" means success. Any other code toasts the server's RespMsg and
					// ends the chain.
					if (repCode.equals("0")) {
						JSONObject hInfo = jItem
								.getJSONObject("Content");
						bindHotelInfo(hInfo);
					} else {
						Toast.makeText(this,
								jItem.getString("RespMsg"), Toast.LENGTH_LONG)
								.show();
					}
				} else {
					JSONArray jArray;
					if (currentRequest.equals(this.roomPricesAction)) {
						jArray = new JSONArray(resultValue);
						// A new list replaces any earlier roomsData, so running the chain again
						// does not duplicate rooms.
						this.roomsData = new ArrayList<String>();
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jObject = jArray.getJSONObject(i);
							this.roomsData.add(jObject.toString());
						}
						// currentRequest must change before execute so that the next reply is
						// routed to the hourly branch.
						currentRequest = this.clockAction;
						new HotelDataTask().execute(currentRequest);	
					} else if (currentRequest.equals(this.clockAction)) {// 钟点房
						jArray = new JSONArray(resultValue);
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jObject = jArray.getJSONObject(i);
								// Hourly rooms are appended to the same list, after the regular
								// ones.
								this.roomsData.add(jObject.toString());
						}
						// Message 2 shows the combined list before the nearby request starts.
						uiHandler.sendEmptyMessage(2);
						fetchAround();
					} else if (currentRequest.equals(this.aroundAction)){
						JSONArray aArray=new JSONArray();
				
							aArray = new JSONArray(resultValue);
						
						this.showAroundList(aArray);
						// The favourite status is fetched only after the nearby list, at the very
						// end of the chain.
						loadCollectStatus();
					}else if(currentRequest.equals(this.bigImgAction)){
						JSONObject imagejsonObject = new JSONObject(resultValue);
						JSONArray jsonArray = imagejsonObject.getJSONArray("List");
						int Count = imagejsonObject.getInt("Count");
						ArrayList<String> imgs = new ArrayList<String>();
						// Images from every category in List are flattened in order; only the
						// first three are ever shown.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONArray beforArray = jsonArray.getJSONObject(i).getJSONArray("HotelImgs");
							for (int j = 0; j < beforArray.length(); j++) {
								imgs.add(beforArray.getJSONObject(j).getString("HotelImgUrl"));
							}
						}
						
						
						// With fewer than three images, the empty slots keep their layout image;
						// zero images load nothing.
						if (imgs.size()>=3) {
							loadImage(imgs.get(0), hotelPicOne);
							loadImage(imgs.get(1), hotelPicTwo);
							loadImage(imgs.get(2), hotelPicThree);
						}else {
							switch (imgs.size()) {
							case 1:
								loadImage(imgs.get(0), hotelPicOne);
								break;
							case 2:
								loadImage(imgs.get(0), hotelPicOne);
								loadImage(imgs.get(1), hotelPicTwo);
								break;

							default:
								break;
							}
							
							
						}
						// Room prices are requested whatever the image count.
						currentRequest = roomPricesAction;
						new HotelDataTask().execute(currentRequest);
						
					}
				}
			} catch (Exception e) {
				if (pendingDialog != null) {
					pendingDialog.dismiss();
				}
				DebugLog2.logDebug("HotelDetailsRoomsActivity_after", e.toString());
			}
			
	}
	/**
	 * Runs buildRequest for one action off the main thread, then hands the parsed text to
	 * handleResponse on the main thread. onPreExecute calls maybeShowLoading, which reads
	 * currentRequest before buildRequest reassigns it, so callers must set currentRequest first.
	 */
	public class HotelDataTask extends
			AsyncTask<String, Integer, LocationResult> {
		protected LocationResult runRequest(String... args) {
				return buildRequest(args[0]);
			
		}

		protected void onResult(LocationResult result) {
			// hideLoading2 runs before every reply is handled, including replies to actions that
			// never called showLoading2.
			hideLoading2();
			String response = parseResult(result);
				handleResponse(response);
		}

		@Override
		protected LocationResult doInBackground(String... params) {
			return runRequest(params);
		}

		@Override
		protected void onPostExecute(LocationResult result) {
			onResult(result);
		}

		@Override
		protected void onPreExecute() {
			maybeShowLoading();
		}
	}
	/**
	 * 
	 * 请求顺序：getHotelInfo------->getHotelBigImgClassifyJson------->getHotelRoomsPricesJson------->钟点房------->hotels.asmx/getHotelsJsont
	 * 
	 * 
	 */
	public LocationResult buildRequest(String actionString1) {
		// Assigned again here on the worker thread; handleResponse later dispatches on this same
		// value.
		currentRequest=actionString1;
		String actionString;
		String u = ApiConfig.baseUrl;
		Map<String, String> parameters = new HashMap<String, String>();
		// Dates come from App.checkInDate and App.checkOutDate, which updateCheckIn and
		// updateCheckOut keep in ISO form.
		if (currentRequest.equals(hotelInfoAction)) {
			actionString = "hotels.asmx/getHotelInfo";
			parameters.put("hotelID", hotelId);
		} else if (currentRequest.equals(roomPricesAction)) {
			actionString = "hotels.asmx/getHotelRoomsPricesJson";
			parameters.put("hotelid", hotelId);
			parameters.put("sdate", App.checkInDate);
			parameters.put("edate", App.checkOutDate);
			parameters.put("events", App.loginToken);
			parameters.put("restcard", (App.restCard != null && !App.restCard.equals("")) ? App.restCard : "");
		} else if (currentRequest.equals(aroundAction)) {
			actionString = "hotels.asmx/getHotelsJsont";
			String coordString;
			String[] coordArray;
			try {
				// hotelJson must hold Coord, ProvinceId and Hotelclassid. If one is missing, the
				// exception is logged and the request still goes out with whatever parameters were
				// already set.
				coordString = hotelJson.getString("Coord");
				// hotelLon and hotelLat keep their earlier values, 0 at first, when Coord has no
				// comma after position 0.
				if (coordString.indexOf(",") > 0) {
					coordArray = coordString.split(",");
					this.hotelLon = Double.parseDouble(coordArray[0]);
					this.hotelLat = Double.parseDouble(coordArray[1]);
				}
				
				parameters.put("hotelid", "");
				parameters.put("provinceId", hotelJson.getString("ProvinceId")+"");
				parameters.put("cityId","0");
			parameters.put("areaId", "");
			parameters.put("sdate", App.checkInDate);
			parameters.put("edate", App.checkOutDate);
			parameters.put("price", "");
			parameters.put("keys", "");
			parameters.put("hotelclass", hotelJson.getString("Hotelclassid")+"");
			parameters.put("pageindex", "0");
			parameters.put("pagesize", "20");
			parameters.put("tagid", "-2");
			parameters.put("minprice", "");
			parameters.put("maxprice", "");
			parameters.put("lon", hotelLon+"");
			parameters.put("lat", hotelLat+"");
			parameters.put("versions", "1.0");
			parameters.put("sortBy", "3");
			parameters.put("sortDir", "0");
			// Here an absent restCard is sent as "0", while the room queries send an empty string.
			parameters.put("restCard", (App.restCard != null && !App.restCard.equals("")) ? App.restCard : "0");
			} catch (Exception e) {
				DebugLog2.logDebug("HotelDetailsRoomsActivity_GetHttpDataBusi", e
						.toString());
			}
		}else if (currentRequest.equals(bigImgAction)) {
			actionString = "hotels.asmx/getHotelBigImgClassifyJson";
			parameters.put("hotelid", hotelId);
		}else if (currentRequest.equals(clockAction)) {//钟点房
			actionString = "hotels.asmx/getHotelRoomsPricesJson";
			parameters.put("hotelid", hotelId);
			parameters.put("sdate", App.checkInDate);
			parameters.put("edate", App.checkOutDate);
			parameters.put("events", App.loginToken);
			parameters.put("restcard", (App.restCard != null && !App.restCard.equals("")) ? App.restCard : "");
			// The hourly query is the room price query plus queryRoomType 1.
			parameters.put("queryRoomType", "1");
		}else {
			// An unknown action is used directly as the path after baseUrl.
			actionString = currentRequest;
		}
		// requestData returns the LocationResult that onResult later passes to parseResult.
		LocationResult locationResult = requestData(u + actionString,parameters);
		return locationResult;
	}

	/**
	 * Builds the progress dialog once, with the loading text; later calls keep the existing
	 * instance.
	 */
	public void ensureProgressDialog() {
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setMessage(getString(R.string.loading));
		}
	}

	/**
	 * Runs one favourite-service call. doInBackground records the action and calls the activity's
	 * requestServer with args[0] as the action and args[1] as the restcard. onPostExecute toasts
	 * an error for the hosterror marker; otherwise it hands the reply to handleCollectResponse.
	 */
	public class ApiRequestTask extends AsyncTask<String, Integer, String> {

		private String action;

		protected String requestServer(String... args) {
			// action is written on the worker thread and read in onRequestDone, which AsyncTask
			// runs only after doInBackground returns.
			action = args[0];
			String a = HotelDetailsRoomsActivity.this.requestServer(args[0], args[1]);
			return a;
		}
		
		protected void onRequestDone(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// "hosterror" is the marker requestServer returns when the request threw.
			if (result.equals("hosterror")
					|| (result == "hosterror")) {
				Toast.makeText(HotelDetailsRoomsActivity.this,
						getString(R.string.result_error),
						Toast.LENGTH_LONG).show();
			} else {
				currentAction = action;
				handleCollectResponse(result);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return requestServer(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onRequestDone(result);
		}

		@Override
		protected void onPreExecute() {
			ensureProgressDialog();
		}
	}
	

	/**
	 * Only hotelInfoAction, or an action outside the four chained ones, calls showLoading2. The
	 * image, room, hourly and nearby steps run without it.
	 */
	public void maybeShowLoading() {
		if (!currentRequest.equals(this.aroundAction)&&!currentRequest.equals(this.roomPricesAction)&&!currentRequest.equals(this.bigImgAction)&&!currentRequest.equals(this.clockAction)) {
			this.showLoading2();
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle dateCallbackBundle = null;
		long dateCallbackTime = -1;
		if (data != null) {
			dateCallbackBundle = data.getExtras();
		}
		if (dateCallbackBundle != null) {
			switch (requestCode) {
			case 111:
				dateCallbackTime = CalendarActivity.parseResult(requestCode,
						resultCode, dateCallbackBundle, this.checkInCal);
				if (dateCallbackTime == -1) {
					return;
				}
				updateCheckIn();
				break;
			case 222:
				dateCallbackTime = CalendarActivity.parseResult(requestCode,
						resultCode, dateCallbackBundle, this.checkOutCal);
				if (dateCallbackTime == -1) {
					return;
				}
				updateCheckOut();
				break;
			default:
				return;
			}
			// The reload uses loadRunnable, so the nearby list, images and favourite state are not
			// requested again.
			showLoading();
		}
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_detail_back:
			finish();
			break;

		case R.id.line_detail_location:
			this.intent = new Intent(this, HotelNewLocationActivity.class);
			this.extras = new Bundle();
			// hotelJson must be non-null here, set either from hoteldata or from getHotelInfo.
			this.extras.putString("hoteldata", this.hotelJson.toString());
			this.extras.putString("cityname", cityName);
			this.intent.putExtras(this.extras);
			startActivity(this.intent);
			break;
		case R.id.line_detail_jieshao:
			this.intent = new Intent(this, HotelInfoActivity.class);
			this.extras = new Bundle();
			this.extras.putString("hotelName", this.hotelName);
			this.extras.putString("hotelDesc", this.description);
			this.extras.putString("jiaotong", this.transportInfo);
			this.extras.putString("address", this.address);
			this.intent.putExtras(this.extras);
			startActivity(this.intent);
			break;
			
		case R.id.line_detail_dianping:
			this.intent = new Intent(this, HotelDetailsCommentsActivity.class);
			this.extras = new Bundle();
			this.extras.putString("hoteldata", this.hotelJson.toString());
			this.intent.putExtras(this.extras);
			startActivity(this.intent);
			break;
		
		// The map button and the location row open the same screen with the same extras.
		case R.id.hotel_map_around:
			this.intent = new Intent(this, HotelNewLocationActivity.class);
			this.extras = new Bundle();
			this.extras.putString("hoteldata", this.hotelJson.toString());
			this.extras.putString("cityname", cityName);
			this.intent.putExtras(this.extras);
			startActivity(this.intent);
			break;
		case R.id.hotel_comments:
			this.intent = new Intent(this, HotelDetailsCommentsActivity.class);
			this.extras = new Bundle();
			this.extras.putString("hoteldata", this.hotelJson.toString());
			this.intent.putExtras(this.extras);
			startActivity(this.intent);
			break;
		case R.id.hotel_images:
			this.intent = new Intent(this, HotelNewImagesActivity.class);
			this.extras = new Bundle();
			this.extras.putString("hoteldata", this.hotelJson.toString());
			this.intent.putExtras(this.extras);
			startActivity(this.intent);
			break;
		case R.id.hotel_display_pic:
			this.intent = new Intent(this, HotelNewImagesActivity.class);
			this.extras = new Bundle();
			this.extras.putString("hoteldata", this.hotelJson.toString());
			this.intent.putExtras(this.extras);
			startActivity(this.intent);
			break;
		case R.id.hotel_brief_info_layout:
			this.intent = new Intent(this, HotelNewImagesActivity.class);
			this.extras = new Bundle();
			this.extras.putString("hoteldata", this.hotelJson.toString());
			this.intent.putExtras(this.extras);
			startActivity(this.intent);
			break;
		case R.id.line_hotel_ruzhu:
			CalendarActivity.start(this, true, this.checkInCal, 1);
			break;
		// The check-out picker gets check-in's time as its minimum.
		case R.id.line_hotel_lidian:
			CalendarActivity.startWithMinDate(this, true, this.checkOutCal, 1,
					this.checkInCal.getTimeInMillis());
			break;
		case R.id.img_detail_like:
			toggleCollect();
			break;
			

		case R.id.img_hotels_jilu:
			this.intent = new Intent(this, HotelHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.img_detail_share:
			StatisticsAgent.onEvent(this, "shareHotelDetail");
			showShareDialog();
			break;
		// Shows hiddenRooms after the visible rooms. Because displayRooms is roomsData, the added
		// entries also become part of roomsData.
		case R.id.check_out_more_rooms_tv:
			this.moreRoomsText.setVisibility(View.INVISIBLE);
			this.packUpRoomsText.setVisibility(View.VISIBLE);
			this.displayRooms.addAll(this.hiddenRooms);
			this.roomAdapter.notifyDataSetChanged();
			break;
		// removeAll drops every element equal to one in hiddenRooms, including equal strings that
		// were already in the list.
		case R.id.pack_up_some_rooms_tv:
			this.moreRoomsText.setVisibility(View.VISIBLE);
			this.packUpRoomsText.setVisibility(View.INVISIBLE);
			this.displayRooms.removeAll(this.hiddenRooms);
			this.roomAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_details_rooms);
		DebugLog2.logDebug("HotelDetailsRoomsActivity", "onCreate");
		// Registers this screen with AppManager's activity list.
		AppManager.getInstance().addActivity(this);
		// initData runs before initWeixinApi; wxApi is needed only once a share row is tapped.
		this.initData();
		initWeixinApi();
	}
	
	@Override
	protected void onDestroy() {
		// destroyed is set first, so any later uiHandler message does nothing.
		destroyed = true;
		uiHandler.removeCallbacks(loadRunnable);
		super.onDestroy();
	}

	/**
	 * View references for one nearby-hotel row. showAroundList creates a new holder for each row
	 * and never reuses it.
	 */
	class AroundHotelHolder {
		ImageView mainImage;//酒店主图
		TextView nameText;//酒店名称
		ImageView gradeIcon;//评级
		TextView classText;//酒店等级
		TextView lowPriceText;//起价
		TextView distanceText;//距离
		TextView gradeText;//评分
		TextView commentText;//评论数
		TextView addressText;//酒店地址
		LinearLayout itemLayout;//整个list组
		ImageView ensureIcon;//Ensure标识图
		ImageView returnCashIcon;//返现标识图
		ImageView yiYuanIcon;//IsYiYuan标识图
		ImageView activityIcon;//活动标识图
		ImageView midAutumnIcon;//中秋节活动
		ImageView nationalDayIcon;//国庆节活动
		LinearLayout aroundLayout;//周边标识
		TextView aroundText;//周边
	}

	/**
	 * Renders each roomsData entry as an expandable room type, with its price plans from Rooms,
	 * OTA prices and facility tags. Every getView binds from JSON again and rebuilds the price
	 * rows through bindRoomView, which also totals RoomState in stateSum.
	 */
	class RoomListAdapter extends BaseAdapter {

		/**
		 * Price-row view kept between loop iterations; it is reused only when it carries a tag.
		 */
		private View lastPriceView;
		String imageUrl = "";
		private ImageLoadHelper helper = new ImageLoadHelper();
		private HashMap<String, ImageView> imageViews = new HashMap<String,ImageView>();
		private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
		/**
		 * Sum of RoomState over the current type's plans, reset at the start of each getView. 0
		 * means every plan is full.
		 */
		private int stateSum = 0;
		private ArrayList<String> dataList;
		/**
		 * One expanded flag per room type; toggleRoom leaves at most one set.
		 */
		private ArrayList<Boolean> expandedStates;

		/**
		 * roomsData must be non-empty, because toggleRoom(0) reads index 0 of the flag list sized
		 * from it. The activity's inflater is reused if one already exists.
		 */
		public RoomListAdapter(Context context, ArrayList<String> datas) {
			this.dataList=datas;
			if (HotelDetailsRoomsActivity.this.inflater == null) {
				HotelDetailsRoomsActivity.this.inflater = LayoutInflater.from(context);
			}
			this.expandedStates = new ArrayList<Boolean>(
					HotelDetailsRoomsActivity.this.roomsData.size());
			
			for (int i = 0; i < HotelDetailsRoomsActivity.this.roomsData.size(); i++) {
				this.expandedStates.add(false);
			}
			this.toggleRoom(0);
			asyncLoader = new ImageLoader();
		}

		@Override
		public int getCount() {
			// null data gives zero rows.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read their JSON straight from dataList in getView, so no item or id is exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final RoomItemHolder roomHolder;
			// A holder is reused only when the recycled view carries one in its tag.
			if (convertView == null || convertView.getTag() == null) {
				roomHolder = new RoomItemHolder();
				convertView = HotelDetailsRoomsActivity.this.inflater.inflate(
						R.layout.room_list_item_2019, null);
				roomHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.room_list_info_layout);
				
				roomHolder.roomNameText = (TextView) convertView
						.findViewById(R.id.hotel_room_style);
				roomHolder.priceText = (TextView) convertView
						.findViewById(R.id.hotel_room_price);
				roomHolder.reviewPriceText = (TextView) convertView
						.findViewById(R.id.hotel_room_review_price);
				roomHolder.bookText = (TextView) convertView
						.findViewById(R.id.hotel_room_book_tv);
				roomHolder.detailButton = (Button) convertView
						.findViewById(R.id.hotel_room_detail);
				roomHolder.infoText = (TextView) convertView
						.findViewById(R.id.hotel_room_info);

				roomHolder.breakfastText = (TextView) convertView
						.findViewById(R.id.breakfase_tv);
				roomHolder.conditioningText = (TextView) convertView
						.findViewById(R.id.conditioning_tv);
				roomHolder.bathroomText = (TextView) convertView
						.findViewById(R.id.bathroom_tv);
				roomHolder.netText = (TextView) convertView.findViewById(R.id.net_tv);
				roomHolder.telText = (TextView) convertView.findViewById(R.id.tel_tv);
				roomHolder.tvText = (TextView) convertView.findViewById(R.id.tv_tv);
				roomHolder.roomListLayout = (LinearLayout) convertView
						.findViewById(R.id.line_room_list);
				roomHolder.roomImage = (ImageView) convertView
						.findViewById(R.id.img_detail_room);
				roomHolder.facilitiesText = (TextView) convertView
						.findViewById(R.id.tv_detail_info);
				roomHolder.libaoIcon = (ImageView) convertView
						.findViewById(R.id.iv_hotel_libao);
				roomHolder.pricesLayout = (LinearLayout) convertView
						.findViewById(R.id.line_room_prices);
				
				roomHolder.arrowImage = (ImageView) convertView
						.findViewById(R.id.img_room_down);
				roomHolder.imageCountText = (TextView)convertView
						.findViewById(R.id.tv_detail_room_zhang);
				roomHolder.cancelAlertText = (TextView) convertView
						.findViewById(R.id.tv_detail_alert);
				roomHolder.fullAlertText = (TextView) convertView
						.findViewById(R.id.tv_detail_alert_full);
				roomHolder.fullAlertImage = (ImageView) convertView
						.findViewById(R.id.img_detail_alert_full);
				roomHolder.otaLayout = (LinearLayout)convertView
						.findViewById(R.id.line_room_ota);
				roomHolder.facilitiesView = (BamAutoLineView)convertView
						.findViewById(R.id.bam_room_detail_info);
				roomHolder.clockAlertText = (TextView) convertView
						.findViewById(R.id.tv_detail_clock_alert);
				roomHolder.hourPriceText = (TextView) convertView
						.findViewById(R.id.hotel_room_price_hour);
				roomHolder.hourStyleText = (TextView) convertView
						.findViewById(R.id.hotel_room_style_hour);//钟点房
				roomHolder.yeXiaoText = (TextView) convertView
						.findViewById(R.id.hotel_room_style_yexiao); //夜晓标识
				
				
				convertView.setTag(roomHolder);
			} else {
				roomHolder = (RoomItemHolder) convertView.getTag();
			}

			try {
				JSONObject jObject = new JSONObject(dataList
						.get(position));
				JSONArray roomPricesJsonArray = jObject.getJSONArray("Rooms");
				// Each entry needs Rooms, OTAPrice, Parent_RoomName, Parent_RoomPrice and
				// IsFullPrepay. A missing key ends binding in the JSONException catch, leaving the
				// recycled view's old content.
				JSONArray oTAPriceArray = jObject.getJSONArray("OTAPrice");
				String Parent_RoomName = jObject.getString("Parent_RoomName");
				final String Parent_RoomPrice = jObject.getString("Parent_RoomPrice");
				Boolean IsFullPrepay = jObject.getBoolean("IsFullPrepay");//IsFullPrepay = true 全包房
				final JSONObject firstRoomObject = roomPricesJsonArray.getJSONObject(0);
				boolean isClock=false;
				// isClock marks an hourly type when HourRoom_Hours is a positive int. A value that
				// cannot be read as an int is printed and treated as not hourly.
				if (jObject.has("HourRoom_Hours")&&!jObject.isNull("HourRoom_Hours")) {//钟点房
					try {
						int hours = jObject.getInt("HourRoom_Hours");
						if (hours>0) {
							isClock=true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				// Reset before bindRoomView adds each plan's RoomState.
				stateSum=0;
				// Old price rows are removed first, because a recycled row still holds its
				// previous children.
				roomHolder.pricesLayout.removeAllViews();
				for (int i = 0; i < roomPricesJsonArray.length(); i++) {
					if (lastPriceView == null||lastPriceView.getTag()==null) {
						lastPriceView = HotelDetailsRoomsActivity.this
								.getLayoutInflater().inflate(
										R.layout.room_prices_item_2019, null);
					}
					bindRoomView(lastPriceView,roomPricesJsonArray.getJSONObject(i),isClock);
					roomHolder.pricesLayout.addView(lastPriceView);
				}
				
				// When every plan has RoomState 0, the full badge image is shown; fullAlertText is
				// hidden either way.
				if (stateSum == 0) {
					roomHolder.fullAlertText.setVisibility(View.GONE);
					roomHolder.fullAlertImage.setVisibility(View.VISIBLE);
				} else {
					roomHolder.fullAlertText.setVisibility(View.GONE);
					roomHolder.fullAlertImage.setVisibility(View.GONE);
				}
				// Only the first type starts expanded. tag_first "0" marks expanded and "1"
				// collapsed, and the click listener flips between them.
				if (position==0) {
					roomHolder.pricesLayout.setVisibility(View.VISIBLE);
					rotateUp(roomHolder.arrowImage);
					roomHolder.titleLayout.setTag(R.id.tag_first, "0");
				}else {
					roomHolder.pricesLayout.setVisibility(View.GONE);
					rotateDown(roomHolder.arrowImage);
					roomHolder.titleLayout.setTag(R.id.tag_first, "1");
				}
				roomHolder.titleLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (v.getTag(R.id.tag_first).toString().equals("1")) {
							roomHolder.pricesLayout.setVisibility(View.VISIBLE);
							rotateUp(roomHolder.arrowImage);
							roomHolder.titleLayout.setTag(R.id.tag_first, "0");
						}else {
							roomHolder.pricesLayout.setVisibility(View.GONE);
							rotateDown(roomHolder.arrowImage);
							roomHolder.titleLayout.setTag(R.id.tag_first, "1");
						}
					}
				});
					roomHolder.roomNameText.setText(Parent_RoomName);
					// Fully prepaid types get one cancel text. Other types get a same-day text
					// when check-in equals today in DateUtil.formatIsoDate form, and the
					// not-same-day text otherwise.
					if (IsFullPrepay) {
						roomHolder.cancelAlertText.setText(getString(R.string.alert_order_all_not_cancel));
					}else {
						if (App.checkInDate.equals(DateUtil.formatIsoDate(Calendar.getInstance())))
							roomHolder.cancelAlertText.setText(getString(R.string.alert_order_not_cancel));
						else {
							roomHolder.cancelAlertText.setText(getString(R.string.alert_order_feidangri));				
						}
					}
					roomHolder.cancelAlertText.setVisibility(View.VISIBLE);	
					String dalPriceString = Parent_RoomPrice;
					roomHolder.priceText.setText(dalPriceString);
					
					// singleEventMode uses the one-argument format with RedFreeFee; otherwise
					// RedFreeFee and CommentFreeFee both fill review_cash_back.
					if (singleEventMode) {
						String d=String.format(
								getString(R.string.review_cash_back_events_one),
								firstRoomObject.getString("RedFreeFee"));
						roomHolder.reviewPriceText.setText(d);
					}else {
						String d=String.format(
								getString(R.string.review_cash_back), firstRoomObject
										.getString("RedFreeFee"),firstRoomObject
										.getString("CommentFreeFee"));
						roomHolder.reviewPriceText.setText(d);
					}
					int returnCash=firstRoomObject.getInt("ReturnCash");
					// With cash back, the shown price drops by ReturnCash and the text switches to
					// the dianping format: "300/x" with ReturnCash 50 shows "250/x".
					// Parent_RoomPrice must contain "/" with an int before it.
					if (returnCash>0) {
						int dalPriceInt=Integer.parseInt(dalPriceString.substring(0, dalPriceString.indexOf("/")));
						int pricep=dalPriceInt-returnCash;
						dalPriceString=pricep+dalPriceString.substring(dalPriceString.indexOf("/"));
						roomHolder.priceText.setText(dalPriceString);
						String d=String.format(
								getString(R.string.review_cash_back_dianping),
								dalPriceInt+"",returnCash+"");
						roomHolder.reviewPriceText.setText(d);
					}
					if (firstRoomObject.has("Activity")) {
						String Activity = firstRoomObject.getString("Activity");
						(Activity.equals("1") ? roomHolder.libaoIcon : roomHolder.libaoIcon).setVisibility(View.GONE);
					}
					// RoomState 0 greys the button, and a price starting with "0" greys it too;
					// that check runs second, so it wins.
					final int roomState = firstRoomObject.getInt("RoomState");
					roomHolder.bookText.setBackgroundResource(roomState == 0
							? R.drawable.hotelindex_book_btn_disable
							: R.drawable.xml_btn_detail_book);
					if (Parent_RoomPrice.startsWith("0")) {
						roomHolder.bookText.setBackgroundResource(R.drawable.hotelindex_book_btn_disable);
					}
					String breakFastString = firstRoomObject.getString("Breakfast").trim();
					String bathRoomString = firstRoomObject.getString("Bathroom").trim();
					String HasTVString = firstRoomObject.getString("HasTV").trim();
					String TelString = firstRoomObject.getString("HasTel").trim();
					String conditionString = firstRoomObject.getString("Conditioning").trim();
					String internetString = firstRoomObject.getString("Internet").trim();
					String temp = "";
					ArrayList<String> arrayList = new ArrayList<String>();
					// Facility tags: bathroom when Bathroom equals room_is, wifi unless Internet
					// equals net_none, conditioning and TV when they equal room_have. A non-empty
					// breakfast text is added last.
					if (bathRoomString.equals(getString(R.string.room_is))) {
						temp = getString(R.string.bathroom) + " ";
						arrayList.add(getString(R.string.bathroom));
					}
					if (!internetString.equals(getString(R.string.net_none))) {
						temp = temp + getString(R.string.room_wifi) + " ";
						arrayList.add(getString(R.string.room_wifi));
					}
					if (conditionString.equals(getString(R.string.room_have))) {
						temp = temp + getString(R.string.conditioning) + " ";
						arrayList.add(getString(R.string.conditioning));
					}
					if (HasTVString.equals(getString(R.string.room_have))) {
						temp = temp + getString(R.string.tv) + " ";
						arrayList.add(getString(R.string.tv));
					}
					roomHolder.facilitiesText.setText(temp + breakFastString);
					if (!breakFastString.equals("")) {
						arrayList.add(breakFastString);
					}
					roomHolder.facilitiesView.removeAllViews();
					int IsYeXiao = jObject.getInt("IsYeXiao");
					// IsYeXiao 1 shows the tag, and a present, non-empty YeXiaoTips fills
					// clockAlertText.
					if (IsYeXiao==1) {//夜晓房
						roomHolder.yeXiaoText.setVisibility(View.VISIBLE);
						if (jObject.has("YeXiaoTips")) {
							String YeXiaoString = jObject.getString("YeXiaoTips");
							if (!YeXiaoString.equals("")) {
								roomHolder.clockAlertText.setText(YeXiaoString);
								roomHolder.clockAlertText.setVisibility(View.VISIBLE);
							}else {
								roomHolder.clockAlertText.setVisibility(View.GONE);
							}
						}
					}else {
						roomHolder.yeXiaoText.setVisibility(View.GONE);
					}
					for (int i = 0; i < arrayList.size(); i++) {
						View sView = HotelDetailsRoomsActivity.this.getLayoutInflater().inflate(R.layout.room_list_item_2019_tv, null);
						TextView sText = (TextView)sView.findViewById(R.id.tv_item_tv);
						sText.setText(arrayList.get(i));
						roomHolder.facilitiesView.addView(sView);
					}
					// This runs after the YeXiao block, so for an hourly type the hours text
					// replaces any YeXiaoTips in clockAlertText.
					if (jObject.has("HourRoom_Hours")&&!jObject.isNull("HourRoom_Hours")) {//钟点房
						int hours = jObject.getInt("HourRoom_Hours");
						String HourRoom_STime=jObject.getString("HourRoom_STime");
						String HourRoom_ETime=jObject.getString("HourRoom_ETime");
						if (hours>0) {
							String hourRoom_Hours_Alert = String.format(getString(R.string.detail_clock_alert), HourRoom_STime+"-"+HourRoom_ETime,hours+"");
							roomHolder.clockAlertText.setText(hourRoom_Hours_Alert);
							String hourString = String.format(getString(R.string.detail_clock_alert_hour), hours+"");
							roomHolder.hourPriceText.setText(hourString);
							roomHolder.hourStyleText.setText("("+hourString+")");
							roomHolder.clockAlertText.setVisibility(View.VISIBLE);
							roomHolder.hourPriceText.setVisibility(View.VISIBLE);
							roomHolder.hourStyleText.setVisibility(View.VISIBLE);
						}else {
							roomHolder.hourPriceText.setText("");
							roomHolder.hourPriceText.setVisibility(View.GONE);
							roomHolder.hourStyleText.setVisibility(View.GONE);
						}
					}
					//ota价格
					roomHolder.otaLayout.removeAllViews();
					// One row per OTA price, drawn struck through in the gray_text_eight color.
					for (int i = 0; i < oTAPriceArray.length(); i++) {
						View otaView = HotelDetailsRoomsActivity.this.getLayoutInflater().inflate(R.layout.room_list_item_2019_ota, null);
						TextView otaName = (TextView)otaView.findViewById(R.id.tv_item_ota_name);
						TextView otaPrice = (TextView)otaView.findViewById(R.id.tv_item_ota_price);
						otaName.setText(oTAPriceArray.getJSONObject(i).getString("OTAName"));
						otaPrice.setText("￥"+oTAPriceArray.getJSONObject(i).getString("OTAPrice"));
						otaPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
						otaPrice.getPaint().setColor(getResources().getColor(R.color.gray_text_eight));//设置文字颜色
				        otaPrice.getPaint().setAntiAlias(true);//设置是否抗锯齿
				        otaView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				        roomHolder.otaLayout.addView(otaView);
					}
					this.imageUrl = firstRoomObject.getString("LogPic").trim();
					// Tags on roomImage: tag_first holds the logo URL, tag_second the type name,
					// and tag_f the gallery JSON built below.
					roomHolder.roomImage.setTag(R.id.tag_first, firstRoomObject.getString("LogPic").trim());
					roomHolder.roomImage.setTag(R.id.tag_second, Parent_RoomName);
					if (!this.imageUrl.equals("")) {
						DebugLog2.logDebug("HotelDetailsRoomsActivity_getview_imageUrl", this.imageUrl);
						loadImage(this.imageUrl, roomHolder.roomImage);
					}
					JSONArray roomImgs = jObject.getJSONArray("RoomImgs");
					JSONArray imgArray = new JSONArray();
					int imgCount = roomImgs.length();
					DebugLog2.logDebug("HotelDetailsRoomsActivity", imgCount + "-张");
					// Each URL in RoomImgs becomes an object with the type name as HotelImgTitle
					// and the URL as HotelImgUrl, the shape passed to the gallery as imgdata.
					for (int i = 0; i < imgCount; i++) {
						JSONObject imgObject = new JSONObject();
						imgObject.put("HotelId", "");
						imgObject.put("HotelImgTitle", Parent_RoomName);
						imgObject.put("HotelImgUrl", roomImgs.get(i));
						imgObject.put("Classid", "");
						imgArray.put(imgObject);
					}
					roomHolder.imageCountText.setText(imgCount + "张");
					roomHolder.roomImage.setTag(R.id.tag_f, imgArray);
					// The gallery opens at position 0. The listener is attached only when the type
					// has images.
					if (imgCount > 0) {
						roomHolder.roomImage.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent imgIntent = new Intent(HotelDetailsRoomsActivity.this,
										HotelNormalImagesActivity.class);
								Bundle b = new Bundle();
								b.putString("imgdata", v.getTag(R.id.tag_f).toString());
								b.putString("Hotelname", hotelName);
								b.putInt("position", 0);
								imgIntent.putExtras(b);
								startActivity(imgIntent);
							}
						});
					}
					if (roomHolder.breakfastText != null){
					roomHolder.breakfastText.setBackgroundResource(breakFastString.equals(getString(R.string.no_breakfast)) ? R.drawable.hotelindex_bg_sheshi_no : R.drawable.hotelindex_bg_sheshi_yes);}
					if (roomHolder.bathroomText != null){
					roomHolder.bathroomText.setBackgroundResource(bathRoomString.equals(getString(R.string.room_is)) ? R.drawable.hotelindex_bg_sheshi_yes : R.drawable.hotelindex_bg_sheshi_no);}
					if (roomHolder.conditioningText != null){
					roomHolder.conditioningText.setBackgroundResource(conditionString.equals(getString(R.string.room_have)) ? R.drawable.hotelindex_bg_sheshi_yes : R.drawable.hotelindex_bg_sheshi_no);}
					if (roomHolder.netText != null){
					roomHolder.netText.setBackgroundResource(internetString.equals(getString(R.string.net_none)) ? R.drawable.hotelindex_bg_sheshi_no : R.drawable.hotelindex_bg_sheshi_yes);}
					if (roomHolder.telText != null){
					roomHolder.telText.setBackgroundResource(TelString.equals(getString(R.string.room_have)) ? R.drawable.hotelindex_bg_sheshi_yes : R.drawable.hotelindex_bg_sheshi_no);}
					if (roomHolder.tvText != null){
					roomHolder.tvText.setBackgroundResource(HasTVString.equals(getString(R.string.room_have)) ? R.drawable.hotelindex_bg_sheshi_yes : R.drawable.hotelindex_bg_sheshi_no);}
					final String roomTypeDesc = firstRoomObject.getString("RoomTypeDesc");
					if (roomHolder.infoText != null) {
						// The literal text "null" is treated like an empty description.
						if (roomTypeDesc != null && !roomTypeDesc.equals("") && !roomTypeDesc.equals("null")) {
							roomHolder.infoText.setText(roomTypeDesc);
						} else {
							roomHolder.infoText.setText("");
						}
					}
					roomHolder.bookText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Booking needs RoomState above 0 and a price not starting with "0",
							// the same rule that greyed the button.
							if (roomState>0&&!Parent_RoomPrice.startsWith("0")) {
								intent = new Intent(HotelDetailsRoomsActivity.this,
										HotelOrderActivity.class);
								Bundle b = new Bundle();
								b.putString("hotelroom", firstRoomObject.toString());
								b.putString("hoteldata", hotelJson.toString());
								b.putString("address", address);
								b.putString("sdate", checkInValue);
								b.putString("edate", checkOutValue);
								intent.putExtras(b);
								startActivity(intent);
							}
						}
					});
					roomHolder.detailButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							roomDetailDialog = new ScaledDialog(HotelDetailsRoomsActivity.this, 320, WindowManager.LayoutParams.WRAP_CONTENT, R.layout.room_details_show_dialog, R.style.FullHeightDialog);
							roomDetailDialog.show();
							TextView roomDetailText = (TextView)roomDetailDialog.findViewById(R.id.room_details_show_text);
							ImageView roomDetailShowIcon = (ImageView)roomDetailDialog.findViewById(R.id.room_details_close_icon);
							roomDetailText.setText(roomTypeDesc);
							roomDetailShowIcon.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (roomDetailDialog!=null&&roomDetailDialog.isShowing()) {
										roomDetailDialog.dismiss();
										roomDetailDialog = null;
									}
								}
							});
						}
					});
		
			} catch (JSONException e1) {
				DebugLog2.logDebug("HotelDetailsRoomsActivity", e1.toString());
			} catch (OutOfMemoryError e3) {
				DebugLog2.logDebug("HotelDetailsRoomsActivity_recycleMemory", e3.toString());
				loadImage(this.imageUrl, roomHolder.roomImage);
			} catch (Exception e2) {
				DebugLog2.logDebug("HotelDetailsRoomsActivity_getView", e2.toString());
			}
			return convertView;
		}
		
		/**
		 * Fills one price-plan row from a Rooms entry: name, price after cash back, hourly time
		 * text, book state, facility tags and description. It adds the plan's RoomState to
		 * stateSum and installs three listeners: booking, the description popup, and a bottom
		 * sheet with the plan's details and its own book button.
		 */
		private void bindRoomView(View priceView,final JSONObject roomPricesJsonObject,final boolean isClock) throws JSONException {
			RoomItemHolder roomHolder2 = new RoomItemHolder();
			roomHolder2.roomNameText = (TextView) priceView
					.findViewById(R.id.hotel_room_style);
			roomHolder2.priceText = (TextView) priceView
					.findViewById(R.id.hotel_room_price);
			roomHolder2.reviewPriceText = (TextView) priceView
					.findViewById(R.id.hotel_room_review_price);
			roomHolder2.bookText = (TextView) priceView
					.findViewById(R.id.hotel_room_book_tv);
			roomHolder2.detailButton = (Button) priceView
					.findViewById(R.id.hotel_room_detail);
			roomHolder2.infoText = (TextView) priceView
					.findViewById(R.id.hotel_room_info);

			roomHolder2.breakfastText = (TextView) priceView
					.findViewById(R.id.breakfase_tv);
			roomHolder2.conditioningText = (TextView) priceView
					.findViewById(R.id.conditioning_tv);
			roomHolder2.bathroomText = (TextView) priceView
					.findViewById(R.id.bathroom_tv);
			roomHolder2.netText = (TextView) priceView.findViewById(R.id.net_tv);
			roomHolder2.telText = (TextView) priceView.findViewById(R.id.tel_tv);
			roomHolder2.tvText = (TextView) priceView.findViewById(R.id.tv_tv);
			roomHolder2.roomListLayout = (LinearLayout) priceView
					.findViewById(R.id.line_room_list);
			roomHolder2.facilitiesText = (TextView) priceView
					.findViewById(R.id.tv_detail_info);
			roomHolder2.libaoIcon = (ImageView) priceView
					.findViewById(R.id.iv_hotel_libao);
			roomHolder2.pricesLayout = (LinearLayout) priceView
					.findViewById(R.id.line_room_prices);
			roomHolder2.roomItemLayout = (RelativeLayout) priceView.findViewById(R.id.rl_room_item);
			roomHolder2.facilitiesView = (BamAutoLineView) priceView
					.findViewById(R.id.bam_item_details);
			roomHolder2.originalPriceText = (TextView) priceView
					.findViewById(R.id.tv_detail_OriginalPrice);
			roomHolder2.discountText = (TextView) priceView
					.findViewById(R.id.tv_detail_youhui);
			roomHolder2.clockTimeText = (TextView) priceView
					.findViewById(R.id.tv_order_clock_alert3);
			roomHolder2.hourPrice2Text = (TextView) priceView
					.findViewById(R.id.hotel_room_price_hour2);
			int hours = 0;
			// A missing or null HourRoom_Hours counts as 0, which hides both hourly texts.
			if (roomPricesJsonObject.has("HourRoom_Hours")&&!roomPricesJsonObject.isNull("HourRoom_Hours")) {//钟点房
				hours = roomPricesJsonObject.getInt("HourRoom_Hours");
			}
			if (hours>0) {
				String HourRoom_STime=roomPricesJsonObject.getString("HourRoom_STime");
				String HourRoom_ETime=roomPricesJsonObject.getString("HourRoom_ETime");
				String hourRoom_Hours_Alert = String.format(getString(R.string.detail_clock_alert), HourRoom_STime+"-"+HourRoom_ETime,hours+"");
				roomHolder2.clockTimeText.setText(hourRoom_Hours_Alert);
				roomHolder2.clockTimeText.setVisibility(View.VISIBLE);
				String hourString = String.format(getString(R.string.detail_clock_alert_hour), hours+"");
				roomHolder2.hourPrice2Text.setText(hourString);
				roomHolder2.hourPrice2Text.setVisibility(View.VISIBLE);
			}else {
				roomHolder2.clockTimeText.setVisibility(View.GONE);
				roomHolder2.hourPrice2Text.setVisibility(View.GONE);
			}
			roomHolder2.roomNameText.setText(roomPricesJsonObject.getString("RoomName"));
			//房型价格
			final String dalPriceCopy = roomPricesJsonObject.getString("DalPrice");
			roomHolder2.priceText.setText(StringUtil.formatPricePerUnit("￥"+dalPriceCopy));
			if (singleEventMode) {
				String d = String.format(
								getString(R.string.review_cash_back_events_one),
								roomPricesJsonObject.getString("RedFreeFee"));
				roomHolder2.reviewPriceText.setText(d);
				// In singleEventMode, a RedFreeFee of "0" clears the text. Outside that mode,
				// reviewPriceText is left as inflated.
				if (roomPricesJsonObject.getString("RedFreeFee").equals("0")) {
					roomHolder2.reviewPriceText.setText("");
				}
			}
			int returnCashChild=roomPricesJsonObject.getInt("ReturnCash");
			// Same cash-back subtraction as the parent row, with a "￥" prefix: "300/x" and 50 give
			// "￥250/x" before formatPricePerUnit.
			if (returnCashChild>0) {
				String	dalPriceChildString=roomPricesJsonObject.getString("DalPrice");
				String dalPriceChildDWo=roomPricesJsonObject.getString("DalPrice");
				int dalPriceIntChild=Integer.parseInt(dalPriceChildString.substring(0, dalPriceChildString.indexOf("/")));
				int pricepChild=dalPriceIntChild-returnCashChild;
				String dalPrice=pricepChild+dalPriceChildDWo.substring(dalPriceChildDWo.indexOf("/"));
				dalPrice="￥"+dalPrice;
				roomHolder2.priceText.setText(StringUtil.formatPricePerUnit(dalPrice));
				
			}
			// Any Activity key hides libaoIcon, whatever its value.
			if (roomPricesJsonObject.has("Activity")) {
				roomPricesJsonObject.getString("Activity").equals("1");
				roomHolder2.libaoIcon.setVisibility(View.GONE);
			}
			int roomState = roomPricesJsonObject.getInt("RoomState");
			stateSum=stateSum+roomState;
			
			// RoomState 0, or a price starting with "0", shows the disabled style with 满房;
			// otherwise the row shows the book style with 预订.
			if (roomState == 0) {
				roomHolder2.bookText
						.setBackgroundResource(R.drawable.xml_yuanjiao_yellow_grad_btn_disable);
				roomHolder2.bookText.setText("满房");
			}else {
				roomHolder2.bookText.setBackgroundResource(R.drawable.xml_yuanjiao_yellow_grad_btn);
				roomHolder2.bookText.setText("预订");
			}
			if (dalPriceCopy.startsWith("0")) {
				roomHolder2.bookText.setBackgroundResource(R.drawable.xml_yuanjiao_yellow_grad_btn_disable);
				roomHolder2.bookText.setText("满房");
			}
			final String breakFastString = roomPricesJsonObject.getString("Breakfast")
					.trim();
			
			final String bathRoomString = roomPricesJsonObject.getString("Bathroom").trim();

			final String HasTVString = roomPricesJsonObject.getString("HasTV").trim();

			final String TelString = roomPricesJsonObject.getString("HasTel").trim();

			final String conditionString = roomPricesJsonObject.getString("Conditioning")
					.trim();

			final String internetString = roomPricesJsonObject.getString("Internet")
					.trim();
			String temp = "";
			final ArrayList<String > arrayList = new ArrayList<String>();
			if (bathRoomString.equals(getString(R.string.room_is))) {
				temp = (temp + getString(R.string.bathroom) + " ");
				arrayList.add(getString(R.string.bathroom));
			}
			if (!internetString.equals(getString(R.string.net_none))) {
				temp = (temp + getString(R.string.room_wifi) + " ");
				arrayList.add(getString(R.string.room_wifi));
			}
			if (conditionString.equals(getString(R.string.room_have))) {
				temp = (temp + getString(R.string.conditioning) + " ");
				arrayList.add(getString(R.string.conditioning));
			}
			if (HasTVString.equals(getString(R.string.room_have))) {
				temp = (temp + getString(R.string.tv) + " ");
				arrayList.add(getString(R.string.tv));
			}
			final String facilities = temp;
			roomHolder2.facilitiesText.setText(facilities + breakFastString);
			if (!breakFastString.equals("")) {
				arrayList.add(breakFastString);
			}
			roomHolder2.facilitiesView.removeAllViews();
			// For IsYeXiao 1 with an OriginalPrice, the saving is OriginalPrice minus the int
			// before "/" in DalPrice: 399 and "299/x" give 100, shown beside the struck-through
			// original. A saving of 0 or less shows nothing, and errors here are only printed.
			if (roomPricesJsonObject.getInt("IsYeXiao")==1) {//夜晓房显示原价与优惠
				try {
					if (roomPricesJsonObject.has("OriginalPrice")) {
						int originalPrice = roomPricesJsonObject.getInt("OriginalPrice");
						String originalString = String.format(getString(R.string.detail_yuanjia), originalPrice+"");
						String dalPriceNow = roomPricesJsonObject.getString("DalPrice");
						int discount = originalPrice-Integer.parseInt(dalPriceNow.substring(0, dalPriceNow.indexOf("/")));
						if (discount>0) {
							roomHolder2.originalPriceText.setVisibility(View.VISIBLE);
							roomHolder2.originalPriceText.setText(originalString);
							roomHolder2.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
							roomHolder2.originalPriceText.getPaint().setColor(getResources().getColor(R.color.gray_text_eight));
							roomHolder2.originalPriceText.getPaint().setAntiAlias(true);
							String discountString = String.format(getString(R.string.review_cash_back_events_one), ""+discount);
							roomHolder2.discountText.setText(discountString);
							roomHolder2.discountText.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//设施标签，以“·”连接
			String details = "";
			// details joins the tags with "·", so tags A, B and C give "A·B·C". It is sent as
			// details only for hourly bookings.
			for (int i = 0; i < arrayList.size(); i++) {
				View sView = HotelDetailsRoomsActivity.this.getLayoutInflater().inflate(R.layout.room_list_item_2019_tv, null);
				TextView sText = (TextView)sView.findViewById(R.id.tv_item_tv);
				sText.setText(arrayList.get(i));
				sText.setBackground(getResources().getDrawable(R.drawable.xml_yuan_huikuang_dark));
				roomHolder2.facilitiesView.addView(sView);
				if (i>0) {
					details = details+"·";
				}
				details = details+arrayList.get(i);
			}
			final String detailsCopy = details;
			// imageUrl is overwritten by each plan's LogPic; getView sets it again after its loop.
			imageUrl = roomPricesJsonObject.getString("LogPic").trim();
			if (roomHolder2.breakfastText != null){
			roomHolder2.breakfastText.setBackgroundResource(breakFastString.equals(getString(R.string.no_breakfast)) ? R.drawable.hotelindex_bg_sheshi_no : R.drawable.hotelindex_bg_sheshi_yes);}
			if (roomHolder2.bathroomText != null){
			roomHolder2.bathroomText.setBackgroundResource(bathRoomString.equals(getString(R.string.room_is)) ? R.drawable.hotelindex_bg_sheshi_yes : R.drawable.hotelindex_bg_sheshi_no);}
			
			if (roomHolder2.conditioningText != null){
				roomHolder2.conditioningText.setBackgroundResource(conditionString.equals(getString(R.string.room_have)) ? R.drawable.hotelindex_bg_sheshi_yes : R.drawable.hotelindex_bg_sheshi_no);}
			
			if (roomHolder2.netText != null){
			roomHolder2.netText.setBackgroundResource(internetString.equals(getString(R.string.net_none)) ? R.drawable.hotelindex_bg_sheshi_no : R.drawable.hotelindex_bg_sheshi_yes);}
			
			if (roomHolder2.telText != null){
			roomHolder2.telText.setBackgroundResource(TelString.equals(getString(R.string.room_have)) ? R.drawable.hotelindex_bg_sheshi_yes : R.drawable.hotelindex_bg_sheshi_no);}
			
			if (roomHolder2.tvText != null){
			roomHolder2.tvText.setBackgroundResource(HasTVString.equals(getString(R.string.room_have)) ? R.drawable.hotelindex_bg_sheshi_yes : R.drawable.hotelindex_bg_sheshi_no);}

			final String hoteInfoString = roomPricesJsonObject.getString("RoomTypeDesc");

			if (roomHolder2.infoText != null) {
				if (hoteInfoString != null
						&& !hoteInfoString.equals("") && !hoteInfoString.equals("null")) {
					roomHolder2.infoText.setText(hoteInfoString);
				} else {
					roomHolder2.infoText.setText("");
				}
			}
			// The book button carries the plan JSON, the logo URL and the details text, which its
			// click handler reads back from v.
			roomHolder2.bookText.setTag(R.id.tag_first, roomPricesJsonObject.toString());
			roomHolder2.bookText.setTag(R.id.tag_second, roomPricesJsonObject.getString("LogPic").trim());
			roomHolder2.bookText.setTag(R.id.tag_fff, detailsCopy);
			final int stateCopy=roomState;
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (stateCopy>0&&!dalPriceCopy.startsWith("0")) {
						intent = new Intent(HotelDetailsRoomsActivity.this,
								HotelOrderActivity.class);
						Bundle b = new Bundle();
						b.putString("hotelroom", v.getTag(R.id.tag_first).toString());
						b.putString("hoteldata", 
								(hotelJson==null?"":hotelJson.toString()));
						b.putString("address", address);
						b.putString("PicUrl", v.getTag(R.id.tag_second).toString());
						b.putString("sdate", checkInValue);
						b.putBoolean("isclock", isClock);
						// Hourly rooms are booked for one day: check-out equals check-in. This
						// also changes App.checkOutDate until the dates here are next updated.
						if (isClock) {
							App.checkOutDate = checkInValue;
							b.putString("edate", checkInValue);
							b.putString("details", v.getTag(R.id.tag_fff).toString());
						}else {
							b.putString("edate", checkOutValue);
							b.putString("details", "");
						}
						intent.putExtras(b);
						startActivity(intent);	
					}
				}
			};
			roomHolder2.bookText.setOnClickListener(onClickListener);
			roomHolder2.detailButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					roomDetailDialog = new ScaledDialog(HotelDetailsRoomsActivity.this, 320, WindowManager.LayoutParams.WRAP_CONTENT, R.layout.room_details_show_dialog, R.style.FullHeightDialog);
					roomDetailDialog.show();
					TextView roomDetailText = (TextView)roomDetailDialog.findViewById(R.id.room_details_show_text);
					ImageView roomDetailShowIcon = (ImageView)roomDetailDialog.findViewById(R.id.room_details_close_icon);
					roomDetailText.setText(hoteInfoString);
					roomDetailShowIcon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (roomDetailDialog!=null&&roomDetailDialog.isShowing()) {
								roomDetailDialog.dismiss();
								roomDetailDialog = null;
							}
						}
					});
				}
			});
			// The row opens the bottom sheet, which reads the plan JSON and details text from
			// these two tags.
			roomHolder2.roomItemLayout.setTag(R.id.tag_f, roomPricesJsonObject);
			roomHolder2.roomItemLayout.setTag(R.id.tag_ff, detailsCopy);
			roomHolder2.roomItemLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Dialog dlg = new Dialog(HotelDetailsRoomsActivity.this,
							R.style.bottom_dialog);// 创建Dialog并设置样式主题
					LinearLayout root = (LinearLayout) LayoutInflater.from(
							HotelDetailsRoomsActivity.this).inflate(
							R.layout.room_details_bottom_dialog, null);
					dlg.setContentView(root);
					Window dialogWindow = dlg.getWindow();
					dialogWindow.setGravity(Gravity.BOTTOM);
					dialogWindow.setWindowAnimations(R.style.dialogbotstyle); // 添加动画
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();

					lp.x = 0; // 新位置X坐标
					lp.y = -20; // 新位置Y坐标
					lp.width =getResources().getDisplayMetrics().widthPixels; // 宽度
					lp.height =WindowManager.LayoutParams.WRAP_CONTENT; // 高度
					root.measure(0,0);
					lp.alpha = 9.0f; // 透明度
					dialogWindow.setAttributes(lp);
					final ImageView roomClose = (ImageView) root.findViewById(R.id.img_detail_bot_close);//关闭按钮
					final ImageView roomImage = (ImageView) root.findViewById(R.id.img_detail_bot_img);//房间图片
					TextView roomName = (TextView) root.findViewById(R.id.tv_detail_bot_name);//房间名
					TextView priceTxt = (TextView) root.findViewById(R.id.tv_detail_bot_price);//价格
					TextView breakFast = (TextView) root.findViewById(R.id.tv_detail_bot_zao);//早餐选项
					TextView roomFlower = (TextView) root.findViewById(R.id.tv_detail_bot_she);//房间配置
					TextView roomDesc = (TextView) root.findViewById(R.id.tv_detail_bot_desc);//房间描述
					TextView roomIntroTxt = (TextView) root.findViewById(R.id.tv_detail_bot_jieshao);//介绍
					final LinearLayout bookButton = (LinearLayout) root.findViewById(R.id.line_detail_bot_book);//预定
					final TextView bookTxt = (TextView) root.findViewById(R.id.tv_detail_bot_book);//预定字符
					try {
						JSONObject jObject = (JSONObject) v.getTag(R.id.tag_f);
						roomName.setText(jObject.getString("RoomName"));
						priceTxt.setText(StringUtil.formatPricePerUnit("￥"+dalPriceCopy));
						int rCash =  jObject.getInt("ReturnCash");
						if (rCash>0) {
							String	dalPriceChildString2=jObject.getString("DalPrice");
							String dalPriceChildDWo2=jObject.getString("DalPrice");
							int dalPriceIntChild2=Integer.parseInt(dalPriceChildString2.substring(0, dalPriceChildString2.indexOf("/")));
							int pricepChild2=dalPriceIntChild2-rCash;
							String dalPrice2=pricepChild2+dalPriceChildDWo2.substring(dalPriceChildDWo2.indexOf("/"));
							dalPrice2="￥"+dalPrice2;
							priceTxt.setText(StringUtil.formatPricePerUnit(dalPrice2));
						}
						// Full plans get the grayblack button and 满房, and a price starting with
						// "0" forces the same.
						bookButton.setBackgroundResource(stateCopy==0?R.color.grayblack:R.color.yellow);
						bookTxt.setText(stateCopy==0?"满房":"立即预订");
						if (dalPriceCopy.startsWith("0")) {
							bookButton.setBackgroundResource(R.color.grayblack);
							bookTxt.setText("满房");
						}
						roomDesc.setText(hoteInfoString!=null&&!hoteInfoString.equals("")&&!hoteInfoString.equals("null")?getString(R.string.room_detail_desc)+hoteInfoString:"");
						breakFast.setText(getString(R.string.room_detail_zao)+breakFastString);
						roomFlower.setText(getString(R.string.room_detail_she)+facilities);
						String imgUrl = jObject.getString("LogPic").trim();
						if (!imgUrl.equals("")) {
							loadImage(imgUrl, roomImage);
						}
						// HotelDesc is read from the plan JSON itself, not from the hotel.
						roomIntroTxt.setText(jObject.getString("HotelDesc").trim());
						roomClose.setOnClickListener(new OnClickListener() {//关闭按钮
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
						bookButton.setTag(R.id.tag_first, jObject.toString());
						bookButton.setTag(R.id.tag_second, imgUrl);
						bookButton.setTag(R.id.tag_fff, v.getTag(R.id.tag_ff).toString());
						bookButton.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (stateCopy>0&&!dalPriceCopy.startsWith("0")) {
									intent = new Intent(HotelDetailsRoomsActivity.this,
											HotelOrderActivity.class);
									Bundle b = new Bundle();
									b.putString("hotelroom", v.getTag(R.id.tag_first).toString());
									b.putString("hoteldata", 
											(hotelJson.toString()));
									b.putString("address", address);
									b.putString("PicUrl", v.getTag(R.id.tag_second).toString());
									b.putString("sdate", checkInValue);
									b.putBoolean("isclock", isClock);
									// Same one-day hourly rule as the row's own book button.
									if (isClock) {
										App.checkOutDate = checkInValue;
										b.putString("edate", checkInValue);
										b.putString("details", v.getTag(R.id.tag_fff).toString());
									}else {
										b.putString("edate", checkOutValue);
										b.putString("details", "");
									}
									intent.putExtras(b);
									startActivity(intent);	
								}
							}
						});
						
					} catch (Exception e) {
					}
					// If filling the sheet throws, the exception is swallowed and the sheet still
					// opens with whatever was already filled.
					dlg.show();
				}
			});
		}
		/**
		 * 切换指定房型的展开状态，其余房型收起
		 */
		public void toggleRoom(int position) {
			// Flips the given type's flag and clears all the others; on a fresh list, position 0
			// becomes the only expanded type.
			Boolean b = this.expandedStates.get(position);
			this.expandedStates.set(position, !b);
			for (int i = 0; i < HotelDetailsRoomsActivity.this.roomsData.size(); i++) {
				if (i != position) {
					this.expandedStates.set(i, false);
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * View references used with two layouts: getView fills the room-type fields and bindRoomView
	 * the price-plan fields, so each instance holds only its own layout's views.
	 */
	class RoomItemHolder {
		LinearLayout titleLayout;//标题组
		TextView roomNameText;//房型
		TextView priceText;//房型价格
		TextView reviewPriceText;//房型返现
		TextView bookText;//预订按钮
		TextView cancelAlertText;//取消政策提示
		Button detailButton;//详情按钮
		TextView infoText;//房型备注
		TextView breakfastText;// 早餐
		TextView conditioningText;// 空调
		TextView bathroomText;// 浴室
		TextView netText;// 网络
		TextView tvText;//有电视
		TextView telText;//有电话
		LinearLayout roomListLayout;
		LinearLayout pricesLayout;//展开部分
		ImageView roomImage;//房型图片
		ImageView arrowImage;//展开箭头
		TextView facilitiesText;//房型设施
		ImageView libaoIcon;
		TextView imageCountText;//房型图片数量
		TextView fullAlertText;
		ImageView fullAlertImage;//满房标识
		RelativeLayout roomItemLayout;//房型条目点击弹出房型详情
		LinearLayout otaLayout;//OTA组
		BamAutoLineView facilitiesView;//房型房间设施配置
		TextView clockAlertText;//钟点房/夜晓提示
		TextView hourPriceText;//钟点房时长
		TextView hourStyleText;//钟点房时长（带括号）
		TextView yeXiaoText;//夜晓标识
		
		TextView originalPriceText;//原价
		TextView discountText;//优惠
		TextView clockTimeText;//钟点房入住时间
		TextView hourPrice2Text;//钟点房时长
	}
}
