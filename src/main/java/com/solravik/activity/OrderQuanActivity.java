/*
 * Shows the signed-in user's coupons for one order in two lists, usable and unusable, and hands
 * the chosen coupon code back to the caller. Setup reads the order amount from the launch intent
 * and starts LoadCouponsTask. That task's background step posts the user's token and card to the
 * coupon endpoint, and its UI-thread step passes the reply to showCoupons, which parses it and
 * binds one CouponAdapter per list. Tapping a coupon row or submitting a typed code ends the
 * screen with result code 1001 and the code in the extras. A result for request 112 that carries a
 * new amount reloads both lists.
 */
package com.solravik.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.App;
import com.solravik.net.HotelOrderClient;
import com.solravik.net.HttpManager;
import com.solravik.util.AppManager;
import com.solravik.util.AppPrefs;
import com.solravik.util.DebugLog;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.ImageSdLoader;
import com.solravik.util.NetworkUtil;
import com.solravik.util.SolravikListView;
import com.solravik.activity.base.BaseActivity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderQuanActivity extends BaseActivity {
	private SolravikListView canUseListView, cannotUseListView;
	private LayoutInflater inflater;
	private EditText couponEditText;
	private TextView yhqNoText;// 优惠券编号
	public ProgressDialog progressDialog;
	private String cachedResult;
	/**
	 * Both arrays are rebuilt on each showCoupons call and hold the raw JSON objects from the
	 * reply, one entry per coupon.
	 */
	private JSONArray canUseCoupons, cannotUseCoupons;
	private Intent _intent;
	/**
	 * Kept as text from the intent extras; showCoupons parses it as a double and compares it
	 * against each coupon's UseLimit.
	 */
	private String orderAmount = "";// 订单金额
	private String pendingToken = "";
	private String pendingRestCard = "";
	private HotelOrderClient couponService;// 优惠券服务

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_quan);
		AppManager.getInstance().addActivity(this);
		DebugLog.logDebug("OrderQuanActivity->", "onCreate");
		initViews();
	}

	private void initViews() {
		View _head = findViewById(R.id.ind_money);
		TextView _title = (TextView) _head.findViewById(R.id.tv_head_title);
		_title.setText(getString(R.string.user_jifen_use));
		ImageView _back = (ImageView) _head.findViewById(R.id.img_head_back);
		_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderQuanActivity.this.finish();
			}
		});
		_back.setVisibility(View.VISIBLE);
		if (null == couponService)
			couponService = HotelOrderClient.getInstance();

		yhqNoText = (TextView) findViewById(R.id.tv_order_yhq_no);
		couponEditText = (EditText) findViewById(R.id.et_order_youhuiquan);
		// Hides the keyboard for the coupon field's window, so the screen opens without the input
		// method showing.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(couponEditText.getWindowToken(), 0);

		Button _manualCodeButton = (Button) findViewById(R.id.btn_yhq_yz);// 手动输入券码
		_manualCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String _code = couponEditText.getText().toString();
				// A blank or all-space entry is ignored and the screen stays open. Otherwise the
				// untrimmed text is returned as the coupon code, with no money extra, unlike a
				// tapped row.
				if (!_code.trim().equals("")) {
					Intent _in = new Intent();
					_in.putExtra("couponcode", _code);
					_in.putExtra("coupontype", "xs");
					// 1001 is the result code the caller gets for both a typed code and a tapped
					// coupon row.
					setResult(1001, _in);
					finish();
				}
			}
		});
		Button _exchangeButton = (Button) findViewById(R.id.btn_jf_duihuan);// 积分兑换 暂不支持
		_exchangeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		if (!AppPrefs.hasLogined(this)) {
			Toast.makeText(this, getString(R.string.mine_hasnot_login),
					Toast.LENGTH_SHORT).show();
			finish();
		}

		canUseListView = (SolravikListView) findViewById(R.id.lv_coupon_list);
		cannotUseListView = (SolravikListView) findViewById(R.id.lv_coupon_list_cannot);

		this._intent = getIntent();
		if (_intent != null) {
			Bundle b = _intent.getExtras();
			// The field only changes from its "" default when this extra is present.
			if (b.containsKey("orderAmount")) {
				orderAmount = b.getString("orderAmount");
			}
		}

		// Runs the coupon request off the UI thread; the reply is handled in onPostExecute.
		new LoadCouponsTask().execute();
	}

	private class LoadCouponsTask extends AsyncTask<String, Object, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread; requestCoupons returns the response body, or
			// "hosterror" if anything throws.
			return requestCoupons();
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null)
				progressDialog.dismiss();

			// A failed request gives either "hosterror" from the catch or an empty reply. Both end
			// in the generic error toast, and the reply is not parsed.
			if (result.equals("hosterror") || result.equals(""))
				Toast.makeText(OrderQuanActivity.this,
						getString(R.string.result_error), Toast.LENGTH_LONG)
						.show();
			else
				/** 异步任务该方法运行在UI线程上 所以在该方法中操作控件*/
				showCoupons(result);
		}
	}

	/**
	 * Starts from the base parameters built by HttpManager.init, adds the configured card and the
	 * saved user token, and posts them to GetUserCanUseCouponCode. It returns the raw body, or
	 * "hosterror" when any step in the block throws.
	 */
	private String requestCoupons() {
		String _ret = "";
		String restcard = "", token = "";
		Map<String, String> params = HttpManager.init(OrderQuanActivity.this);
		try {
			restcard = App.appConfig.restCard;
			token = AppPrefs.getUserToken(OrderQuanActivity.this);
			params.put("restCard", restcard);
			params.put("userToken", token);
			// The server always receives a fixed amount of 100000, so it returns nearly every
			// coupon; the split by the real order amount happens on the client in showCoupons.
			params.put("orderAmount", "100000");// 订单金额固定传10w
			String _url = HttpManager.hotelsApiUrl + "GetUserCanUseCouponCode";
			DebugLog2.logDebug("OrderQuanActivity->_url", _url);
			_ret = HttpManager.post(_url, params);
			DebugLog2.logDebug("OrderQuanActivity->_result", _ret);
		} catch (Exception ex) {
			DebugLog2.logDebug("OrderQuanActivity->_http", ex.toString());
			_ret = "hosterror";
		}

		return _ret;
	}

	// 优惠券列表项
	class CouponViewHolder {
		TextView amountText, conditionText, typeText, dateText, remarkText;// 金额--使用条件（是否满减及门槛，
																			// 类型，到期时间，使用说明
		ImageView imageView;// 状态 未使用—已使用 不同背景
		LinearLayout lineLayout;// 点击事件
	}

	/**
	 * Binds one JSONArray of coupon objects to a list. Item ids are positions, and tapping a row
	 * returns that coupon's code and value to the caller.
	 */
	class CouponAdapter extends BaseAdapter {
		private JSONArray coupons = null;
		private Context mContext;

		public CouponAdapter(Context context, JSONArray couponArray) {
			// The inflater is an activity field, so only the first adapter created fills it and
			// later adapters reuse it.
			if (inflater == null) {
				inflater = LayoutInflater.from(context);
			}
			coupons = couponArray;
			mContext = context;
		}

		@Override
		public int getCount() {
			// A null array counts as an empty list instead of throwing.
			return coupons == null ? 0 : coupons.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				return coupons.get(position);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CouponViewHolder holder = null;
			// A view with no holder tag is inflated fresh. A recycled view that has a tag reuses
			// its looked-up children, so findViewById runs only once per row view.
			if ((convertView == null) || (convertView.getTag() == null)) {
				holder = new CouponViewHolder();
				convertView = inflater.inflate(R.layout.money_item, null);
				holder.amountText = (TextView) convertView
						.findViewById(R.id.tv_quan_jine);// 金额
				holder.conditionText = (TextView) convertView
						.findViewById(R.id.tv_quan_manjian);// 门槛 如果有
				holder.typeText = (TextView) convertView
						.findViewById(R.id.tv_quan_leixing);// 类型
				holder.dateText = (TextView) convertView
						.findViewById(R.id.tv_quan_riqi);// 日期
				holder.remarkText = (TextView) convertView
						.findViewById(R.id.tv_quan_shuoming);// 说明
				holder.lineLayout = (LinearLayout) convertView
						.findViewById(R.id.line_quan);// 点击事件
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.img_find_img);// 背景
				convertView.setTag(holder);
			} else {
				holder = (CouponViewHolder) convertView.getTag();
			}

			String _exc = "";
			try {
				// Works on a copy parsed from the entry's text, so nothing here changes the
				// adapter's array.
				JSONObject _item = new JSONObject(coupons.get(position)
						.toString());
				holder.amountText.setText("￥" + _item.getString("CouponValue"));
				holder.typeText.setText(_item.getString("ActTitle"));
				holder.dateText.setText("有效期至："
						+ _item.getString("EDate"));

				String _remark = _item.getString("Remark");
				if (_remark.equals("")) {
					_remark = "不可与其他优惠同用";
				}
				holder.remarkText.setText("使用说明：" + _remark);

				// A positive UseLimit is shown as a spending threshold; for example, 200 gives
				// "满￥200可用". Zero or less shows CouponTypeRemark instead.
				int _useLimit = _item.getInt("UseLimit");
				if (_useLimit > 0) {
					holder.conditionText.setText("满￥" + _useLimit + "可用");
				} else {
					holder.conditionText.setText(_item
							.getString("CouponTypeRemark"));
				}

				String _yhq = _item.getString("CouponCode");
				// The code and value are stored as tags on the row view because the click listener
				// reads them from the clicked view, not from the recycled holder.
				holder.lineLayout.setTag(R.id.tag_f, _yhq);
				holder.lineLayout.setTag(R.id.tag_ff,
						"" + _item.getString("CouponValue"));
				holder.lineLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent _in = new Intent();
						_in.putExtra("couponcode", v.getTag(R.id.tag_f)
								.toString());
						_in.putExtra("money", v.getTag(R.id.tag_ff).toString());
						_in.putExtra("coupontype", "xs");
						setResult(1001, _in);

						finish();
					}
				});

				int _status = _item.getInt("Status");
				if (_status == 0) {// 未使用
					holder.imageView.setImageDrawable(getDrawable(R.drawable.icon_coupon_back_used));
					holder.amountText.setTextColor(getResources().getColor(R.color.green_little_index));
				} else {
					holder.imageView.setImageDrawable(getDrawable(R.drawable.icon_coupon_back_unuse));
					holder.amountText.setTextColor(getResources().getColor(R.color.black_index_title));
				}
			} catch (JSONException ex) {
				_exc = ex.toString();
			} catch (OutOfMemoryError ex) {
				_exc = ex.toString();
			}

			if (!_exc.equals("")) {
				DebugLog2.logDebug("OrderQuanActivity->", _exc);
			}

			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		DebugLog2.logDebug("OrderQuanActivity->_Result1", resultCode + ", request:" + requestCode);
		Bundle b = null;
		if (data != null)
			b = data.getExtras(); // data为B中回传的Intent
		if (b != null) {
			// Only request code 112 is handled. It replaces the amount and reloads, so both lists
			// are rebuilt against the new amount.
			switch (requestCode) {
			case 112:// 传订单金额过来
				if (b.containsKey("orderAmount")) {
					orderAmount = b.getString("orderAmount");
					new LoadCouponsTask().execute();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Creates and shows the dialog only while the field is null. onPostExecute dismisses it but
	 * keeps the reference in the field.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.show();
		}
	}

	/**
	 * Parses the coupon response, splits it into usable and unusable lists,
	 * and binds both adapters. A toast appears when RespCode is not "0", or when the answer or
	 * the order amount cannot be read.
	 */
	public void showCoupons(String json) {
		try {
			DebugLog2.logDebug("OrderQuanActivity->",
					"钱包1");
			JSONObject _obj = new JSONObject(json);
			String _respCode = _obj.getString("RespCode");
			String _respMsg = _obj.getString("RespMsg");
			// Both lists are reset before the RespCode check. A non-zero code leaves them empty,
			// while adapters bound by an earlier call stay on screen with their own arrays.
			canUseCoupons = new JSONArray();
			cannotUseCoupons = new JSONArray();
			JSONArray UserCouponCodeModel = new JSONArray();

			DebugLog2.logDebug("OrderQuanActivity->","钱包2");
			if (_respCode.equals("0")) {
				// orderAmount may be a decimal. The default "" throws here, and the catch at the
				// end then leaves both lists unfilled and says so.
				double _orderAmount = Double.parseDouble(orderAmount);
				
				UserCouponCodeModel = _obj.getJSONArray("UserCouponCodeModel");
				for (int i = 0; i < UserCouponCodeModel.length(); i++) {
					JSONObject _item = UserCouponCodeModel.getJSONObject(i);
					int _state = _item.getInt("Status");
					int _useLimit = _item.getInt("UseLimit");
					// A coupon is usable only when Status is 0 and its threshold fits the amount.
					// For example, an amount of 150.5 accepts UseLimit 150 but rejects 200, and
					// any non-zero status is rejected.
					if (_state == 0 && _useLimit <= _orderAmount) {
						canUseCoupons.put(_item);
					} else {
						cannotUseCoupons.put(_item);
					}
				}
				
				TextView _order = (TextView) findViewById(R.id.tv_order_quan_canuse);
				_order.setText(getString(R.string.user_yhq_count_keyong) + "（"
						+ canUseCoupons.length() + "张）");
				// Each list gets a fresh adapter over the same array that supplies its header
				// count, so the shown count matches the rows.
				CouponAdapter _adapter = new CouponAdapter(this, canUseCoupons);
				canUseListView.setAdapter(_adapter);
				canUseListView.setDivider(null);

				_order = (TextView) findViewById(R.id.tv_order_quan_cant);
				_order.setText(getString(R.string.user_yhq_count_bukeyong) + "（"
						+ cannotUseCoupons.length() + "张）");
				
				_adapter = new CouponAdapter(this, cannotUseCoupons);
				cannotUseListView.setAdapter(_adapter);
				cannotUseListView.setDivider(null);
			} else {
				Toast.makeText(this, _respMsg, Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 网络检查结果处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		// The no-argument Handler is built during activity construction, so it runs on the UI
		// thread. Message 6 shows the network-error dialog and message 7 displays cachedResult
		// through showCoupons.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 6:// 网络出错
					if (progressDialog != null)
						progressDialog.dismiss();
					DialogUtil.showDialogFinish(
							OrderQuanActivity.this,
							getString(R.string.tips),
							getString(R.string.network_error),
							R.drawable.infoicon);
					break;
				case 7:// 显示已获取的结果
					if (progressDialog != null)
						progressDialog.dismiss();
					showCoupons(cachedResult);
					break;
				}
				super.handleMessage(msg);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	};

	/**
	 * 网络判断
	 */
	private Runnable networkCheckTask = new Runnable() {
		// Posts 6 or 7 to messageHandler, so the dialog and list work happens on the handler's
		// thread and not on the thread that runs this check.
		@Override
		public void run() {
			boolean _disconnected = false;
			try {
				_disconnected = NetworkUtil.isNetworkDisconnected(OrderQuanActivity.this);
				if (_disconnected) {
					messageHandler.sendEmptyMessage(6);// 网络出错
				} else {
					messageHandler.sendEmptyMessage(7);
				}
			} catch (Exception e) {
				DebugLog2.logDebug("OrderQuanActivity->", e.toString());
			}
		}
	};

	 com.solravik.util.ImageLoadHelper cacheUtils = new com.solravik.util.ImageLoadHelper();
	 ImageSdLoader pageState = new ImageSdLoader();

}
