/*
 * Displays an account's balance and, on demand, its fund records, using the account key and
 * balance from the launching intent's extras. Two header views act as tabs. The first switch to
 * the records tab calls loadRecords, which shows a loading dialog and runs loadRunnable on a new
 * thread. That runnable stores the response in responseData and posts message 1, or message 2 when
 * offline or given null. On the main thread, messageHandler then either parses a JSON array into
 * FundsRecordsAdapter or shows an error dialog. Closing the dialog sets cancelled, so late results
 * are dropped; loaded stops repeat fetches.
 */
package com.solravik.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.net.UserMemberNet;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFundsActivity extends Activity implements View.OnClickListener {

	private LinearLayout fundsLayout;
	private TextView fundsBalanceTv;
	private TextView fundsRecordsTv;
	private LinearLayout fundsBalanceLayout;
	private LinearLayout fundsRecordsLayout;
	private TextView fundsBalanceLine;
	private TextView balanceNumTv;
	private TextView balanceCarryTv;
	private TextView recordsNullTv;
	private ListView recordsList;
	private FundsRecordsAdapter adapter;
	private Intent intent;
	private Bundle extras;
	/**
	 * Account key from the extras; it is sent to getBankDetail and passed on to
	 * FundsCarryActivity.
	 */
	private String restCard;
	private String funds;
	private ScaledDialog loadingDialog;
	/**
	 * Both dialog close paths set this, and loadRecords resets it. While it is true,
	 * messageHandler ignores every message.
	 */
	private boolean cancelled = false;
	/**
	 * The worker thread writes this just before it posts message 1, and the handler reads it only
	 * in that case.
	 */
	private String responseData = null;
	/**
	 * Turns true once a response parses as a JSON array, empty or not. Until then, every click on
	 * the records tab starts another load.
	 */
	private boolean loaded = false;

	/**
	 * Must run after setContentView because it looks up views in the inflated layout. The
	 * launching intent must carry extras, since getString is called on them directly.
	 */
	private void initViews() {
		intent = getIntent();
		extras = intent.getExtras();
		restCard = extras.getString("restCard");
		funds = extras.getString("funds");

		fundsLayout = (LinearLayout) findViewById(R.id.funds_layout);
		fundsLayout.setBackgroundDrawable(BitmapUtil
				.createTiledBackground(this));
		fundsBalanceTv = (TextView) findViewById(R.id.funds_balance_tv);
		fundsBalanceTv.setOnClickListener(this);
		fundsRecordsTv = (TextView) findViewById(R.id.funds_records_tv);
		fundsRecordsTv.setOnClickListener(this);
		fundsBalanceLayout = (LinearLayout) findViewById(R.id.funds_balance_layout);
		fundsRecordsLayout = (LinearLayout) findViewById(R.id.funds_records_layout);
		fundsBalanceLine = (TextView) findViewById(R.id.funds_balance_line);
		fundsBalanceLine.setBackgroundDrawable(BitmapUtil
				.createTiledBackground(this, R.drawable.line_dotted));
		balanceNumTv = (TextView) findViewById(R.id.balance_num_tv);
		balanceCarryTv = (TextView) findViewById(R.id.balance_carry_tv);
		balanceCarryTv.setOnClickListener(this);
		recordsList = (ListView) findViewById(R.id.user_funds_records_list);
		recordsNullTv = (TextView) findViewById(R.id.funds_records_null_tv);
		// With funds "120" the placeholder receives "￥120.00". highlightSizedRange is then given
		// "￥" and ".00" as its two markers and 30 as its size argument.
		String balanceLabel = String.format(getString(R.string.funds_balance_num), "￥"+funds+".00");
		balanceNumTv.setText(StringUtil.highlightSizedRange(balanceLabel, "￥", ".00", 30));
		recordsList.setDivider(null);

		ImageView back = (ImageView) findViewById(R.id.img_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * The dialog and its listeners are built only when the field is null. dismissLoading clears
	 * the field, so a load after a dismissal gets a fresh dialog.
	 */
	private void loadRecords() {
		if (loadingDialog == null) {
			loadingDialog = new ScaledDialog(this, R.layout.solravik_loading_dialog,
					R.style.FullHeightDialog);
			TextView tips = (TextView) loadingDialog.findViewById(R.id.load_info_text);
			tips.setText(StringUtil.getLoadingTips(this));
			ImageView closeIcon = (ImageView) loadingDialog
					.findViewById(R.id.close_dialog_icon);
			closeIcon.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both close paths mark cancelled, remove loadRunnable from the handler queue,
					// dismiss and finish. A worker thread that has already started keeps running,
					// and its message is dropped because cancelled is true.
					cancelled = true;
					messageHandler.removeCallbacks(loadRunnable);
					dismissLoading();
					finish();
				}
			});
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelled = true;
					messageHandler.removeCallbacks(loadRunnable);
					dismissLoading();
					finish();
				}
			});
		}
		// Reset on the main thread at the start of every load so that an earlier cancel cannot
		// suppress this result, while a cancel made before the worker runs still holds.
		cancelled = false;
		loadingDialog.show();
		new Thread(loadRunnable).start();
	}
	
	/**
	 * Nulling the field is what makes the next loadRecords build a new dialog. If dismiss throws,
	 * the exception is only logged and the field keeps the old dialog.
	 */
	void dismissLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			DebugLog2.logDebug("UserFundsActivity", e.getMessage());
		}
	}

	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * touch views. Message 1 means a non-null response is in responseData; message 2 means no
	 * network or a null response.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!cancelled) {
				switch (msg.what) {
				case 1:
					dismissLoading();
					try {
						// Text that is not a JSON array throws JSONException. It gets the same
						// error dialog as case 2, and loaded stays false.
						JSONArray json = new JSONArray(responseData);
						loaded = true;
						// An empty array shows the no-records text and hides the list. A non-empty
						// array does the reverse and installs a new adapter.
						if (json.length() < 1) {
							recordsNullTv.setVisibility(View.VISIBLE);
							recordsList.setVisibility(View.GONE);
						} else {
							recordsNullTv.setVisibility(View.GONE);
							recordsList.setVisibility(View.VISIBLE);
							adapter = new FundsRecordsAdapter(json);
							recordsList.setAdapter(adapter);
						}
					} catch (JSONException e) {
						DialogUtil.showDialogFinish(UserFundsActivity.this, getString(R.string.tips),
								getString(R.string.network_error), R.drawable.infoicon);
						DebugLog2.logDebug("UserFundsActivity", e.getMessage());
					}
					break;
				case 2:
					dismissLoading();
					DialogUtil.showDialogFinish(UserFundsActivity.this, getString(R.string.tips),
							getString(R.string.network_error), R.drawable.infoicon);
					break;
				}
			}
		}
	};

	/**
	 * Runs on the thread started by loadRecords. Connectivity is checked first, so a disconnected
	 * device never calls getBankDetail and posts 2 directly.
	 */
	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			UserMemberNet memberNet = UserMemberNet.getInstance();
			if (!NetworkUtil.isNetworkDisconnected(UserFundsActivity.this)) {
				responseData = memberNet.getBankDetail(restCard);
				if (responseData != null) {
					messageHandler.sendEmptyMessage(1);
					return;
				}
			}
			messageHandler.sendEmptyMessage(2);
		}		
	}; 

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.funds_balance_tv:
			fundsBalanceTv.setBackgroundResource(R.drawable.tab_bg_select_normal);
			// The selected tab gets tab_bg_select_normal and the first color int, and the other
			// tab gets the unselect background and the second. The records case swaps them.
			fundsBalanceTv.setTextColor(-12430538);
			fundsRecordsTv.setBackgroundResource(R.drawable.tab_bg_unselect_press);
			fundsRecordsTv.setTextColor(-5580663);
			fundsBalanceLayout.setVisibility(View.VISIBLE);
			fundsRecordsLayout.setVisibility(View.INVISIBLE);			
			break;
		case R.id.funds_records_tv:
			fundsBalanceTv.setBackgroundResource(R.drawable.tab_bg_unselect_press);
			fundsBalanceTv.setTextColor(-5580663);
			fundsRecordsTv.setBackgroundResource(R.drawable.tab_bg_select_normal);
			fundsRecordsTv.setTextColor(-12430538);
			fundsBalanceLayout.setVisibility(View.INVISIBLE);
			fundsRecordsLayout.setVisibility(View.VISIBLE);
			// Fetches only until one response has parsed. A failed parse leaves loaded false, so
			// the next click on this tab tries again.
			if (!loaded) {
				loadRecords();
			}
			break;
		case R.id.balance_carry_tv:
			// Overwrites the intent field. restCard was already copied out in initViews, so its
			// value here is unaffected.
			intent = new Intent(this, FundsCarryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("restCard", restCard);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_funds);
		DebugLog2.logDebug("UserFundsActivity", "onCreate");
		AppManager.getInstance().addActivity(this);
		initViews();
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		App.openHomeActivity(this);
	}

	/**
	 * Backed directly by the parsed array: getCount is its length, while getItem and getItemId
	 * return null and 0. All row content therefore comes from getView.
	 */
	class FundsRecordsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private JSONArray records;

		public FundsRecordsAdapter(JSONArray json) {
			records = json;
			inflater = LayoutInflater.from(UserFundsActivity.this);
		}

		@Override
		public int getCount() {
			return records.length();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FundsRecordHolder holder;
			// A new row inflates the item layout and caches its views in a holder kept as the
			// view's tag. A recycled row reads that holder back.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_funds_records_item, null);
				holder = new FundsRecordHolder();
				holder.titleTv = (TextView) convertView.findViewById(R.id.records_title);
				holder.dateTv = (TextView) convertView.findViewById(R.id.records_date);
				holder.amountTv = (TextView) convertView.findViewById(R.id.records_amount);
				holder.balanceTv = (TextView) convertView.findViewById(R.id.records_balance);
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.records_amount_status_icon);
				convertView.setTag(holder);
			} else {
				holder = (FundsRecordHolder) convertView.getTag();
			}
			try {
				// Clearing first keeps a recycled row from showing the previous record's text when
				// this record has Result false or throws partway.
				holder.titleTv.setText("");
				holder.dateTv.setText("");
				holder.amountTv.setText("");
				holder.balanceTv.setText("");
				JSONObject json = records.getJSONObject(position);
				if (json.getBoolean("Result")) {
                    // Summary is trimmed and joined to OrderId with a full-width colon: " Refund "
                    // and "A1" give "Refund：A1". A missing key throws, and the exception is logged
                    // and the rest of the row left blank.
                    holder.titleTv.setText(json.getString("Summary").trim() + "：" + json.getString("OrderId"));
                    holder.dateTv.setText(json.getString("Idate"));
                    // The amount and balance lines are a string-resource prefix followed by the
                    // server's FSAmount and YXAmount text, unchanged.
                    holder.amountTv.setText(getString(R.string.funds_happening_record) + json.getString("FSAmount"));
                    holder.balanceTv.setText(getString(R.string.funds_balance_record) + json.getString("YXAmount"));
				}
			} catch (Exception e) {
				DebugLog2.logDebug("UserFundsActivity", e.getMessage());
			}
			return convertView;
		}
	}

	class FundsRecordHolder {
		public TextView titleTv;
		public TextView dateTv;
		public TextView amountTv;
		private ImageView statusIcon;
		private TextView balanceTv;
	}
}
