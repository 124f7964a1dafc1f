/*
 * Shows a list of fund transaction records fetched for the card passed in the launching intent's
 * "restCard" extra. onCreate calls initViews, which opens a loading dialog and starts a background
 * thread running requestTask. That thread stores the raw reply in the shared response field and
 * posts message 1 (reply received) or 2 (offline or null reply) to the main-thread handler. The
 * handler parses the reply as a JSON array and either shows the empty-state text or binds a
 * CarryRecordAdapter that renders one row per record. Closing or cancelling the loading dialog
 * sets cancelled, so later handler messages are ignored, and finishes the activity.
 */
package com.solravik.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.agent.StatisticsAgent;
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

/**
 * 我的资金 之 归集提现明细
 *
 */
public class FundsCarryActivity extends Activity {

	private LinearLayout rootLayout;
	private ListView recordList;
	private CarryRecordAdapter adapter;
	private ScaledDialog loadingDialog;

	private TextView emptyText;
	/**
	 * Set by either dismissal path of the loading dialog and reset in startLoading; while it is
	 * true the handler drops every message, so a reply that arrives after the user left does not
	 * touch the views.
	 */
	private boolean cancelled = false;
	/**
	 * Replaced in initViews by the intent extra, which is null when the extra is absent, and
	 * passed unchanged to getFundsDetail.
	 */
	private String restCard = "";
	private Intent intent;
	/**
	 * Written by the worker thread before it posts message 1 and read by the handler only after
	 * that message arrives, so the handler parses the reply the message announces.
	 */
	private String response = null;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (cancelled) {
				return;
			}

			switch (msg.what) {
			case 1:
				dismissLoading();
				try {
					// A reply that is not a JSON array, such as an object or plain text, throws
					// here and ends in the error dialog below rather than an empty list.
					JSONArray array = new JSONArray(response);
					// An empty array hides the list and shows the empty-state text instead of
					// binding an adapter with no rows.
					if (array.length() < 1) {
						emptyText.setVisibility(View.VISIBLE);
						recordList.setVisibility(View.GONE);
						break;
					}
					emptyText.setVisibility(View.GONE);
					recordList.setVisibility(View.VISIBLE);
					adapter = new CarryRecordAdapter(array);
					recordList.setAdapter(adapter);
				} catch (JSONException e) {
					DialogUtil.showDialogFinish(FundsCarryActivity.this,
							getString(R.string.tips),
							getString(R.string.network_error),
							R.drawable.infoicon);
					DebugLog2.logDebug("FundsCarryActivity", e.getMessage());
				}

				break;
			case 2:
				dismissLoading();
				DialogUtil.showDialogFinish(FundsCarryActivity.this,
						getString(R.string.tips),
						getString(R.string.network_error), R.drawable.infoicon);
				break;
			}

		}
	};

	private Runnable requestTask = new Runnable() {
		@Override
		public void run() {
			UserMemberNet apiClient = UserMemberNet.getInstance();
			// Being offline and getting a null reply from getFundsDetail both fall through to
			// message 2; only a non-null reply is stored and reported as message 1.
			if (!NetworkUtil.isNetworkDisconnected(FundsCarryActivity.this)) {
				response = apiClient.getFundsDetail(restCard);
				if (response != null) {
					handler.sendEmptyMessage(1);
					return;
				}
			}
			handler.sendEmptyMessage(2);
		}
	};

	private void initViews() {
		intent = this.getIntent();
		restCard = intent.getStringExtra("restCard");

		rootLayout = (LinearLayout) findViewById(R.id.funds_carry_layout);
		rootLayout
				.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));
		emptyText = (TextView) findViewById(R.id.funds_carry_null_tv);
		recordList = (ListView) findViewById(R.id.user_funds_carry_list);
		recordList.setDivider(null);// 设置ListView分割线消失
		// Called after the views are found, because message 1 from the handler writes to emptyText
		// and recordList.
		startLoading();
		ImageView imgBack=(ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}

	/**
	 * 显示等待请求框
	 * 
	 */
	private void startLoading() {
		// The dialog and its listeners are built only when none exists; dismissLoading sets the
		// field back to null, so each load after a dismissal builds a fresh one.
		if (loadingDialog == null) {
			loadingDialog = new ScaledDialog(this,
					R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			TextView textView = (TextView) loadingDialog
					.findViewById(R.id.load_info_text);
			textView.setText(StringUtil.getLoadingTips(this));
			ImageView imageView = (ImageView) loadingDialog
					.findViewById(R.id.close_dialog_icon);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The close icon and a cancel of the dialog end the screen the same way: mark
					// cancelled, dismiss, finish.
					cancelled = true;
					handler.removeCallbacks(requestTask);
					dismissLoading();
					finish();
				}
			});
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancelled = true;
					handler.removeCallbacks(requestTask);
					dismissLoading();
					finish();
				}
			});
		}
		// Cleared before the thread starts so that the messages of this new request are handled.
		cancelled = false;
		loadingDialog.show();
		Thread thread = new Thread(requestTask);
		thread.start();
	}

	/**
	 * 关闭等待请求框
	 * 
	 */
	void dismissLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				// Nulling the field lets startLoading see that a new dialog is needed, and makes a
				// second call here do nothing.
				loadingDialog = null;
			}

		} catch (Exception ignored) {
			DebugLog2.logDebug("FundsCarryActivity", ignored.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.funds_carry);
		DebugLog2.logDebug("FundsCarryActivity", "onCreate");
		AppManager.getInstance().addActivity(this);
		initViews();
	}

	/**
	 * Holds the three text views of one row in that row's tag, so recycled rows skip findViewById.
	 */
	class RecordViewHolder {
		public TextView titleText;
		public TextView dateText;
		public TextView statusText;
	}

	class CarryRecordAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private JSONArray records;

		public CarryRecordAdapter(JSONArray records) {
			this.records = records;
			inflater = LayoutInflater.from(FundsCarryActivity.this);
		}

		@Override
		public int getCount() {
			return records.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			RecordViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.funds_carry_item, null);
				vh = new RecordViewHolder();
				vh.titleText = (TextView) convertView
						.findViewById(R.id.funds_carry_title);
				vh.dateText = (TextView) convertView
						.findViewById(R.id.funds_carry_date);
				vh.statusText = (TextView) convertView
						.findViewById(R.id.funds_carry_status);
				convertView.setTag(vh);
			} else {
				vh = (RecordViewHolder) convertView.getTag();
			}

			try {
				JSONObject obj = records.getJSONObject(position);
				// A record with Result false returns the row with its texts cleared, so a recycled
				// view shows nothing from the previous record.
				if (!obj.getBoolean("Result")) {// 是否成功
					vh.titleText.setText("");
					vh.dateText.setText("");
					vh.statusText.setText("");
					vh.statusText.setBackgroundResource(0);
					return convertView;
				}
				// Example: TxType " Withdraw " and TxAmount "100.00" give "Withdraw：￥100.00"; the
				// full-width colon is also the marker passed to highlightAfterMarker.
				String title = obj.getString("TxType").trim()
						+ "：" + "￥" + obj.getString("TxAmount");

				SpannableString str = StringUtil.highlightAfterMarker(title,
						"：");
				vh.titleText.setText(str);
				vh.dateText.setText(obj.getString("TxDate"));
				// A record whose ProcStatus equals the dealt string resource gets the dealt label
				// and processed background; any other value gets the waiting label and background.
				vh.statusText
						.setText(obj
								.getString("ProcStatus")
								.equals(getString(R.string.dealt)) ? getString(R.string.dealt_status)
								: getString(R.string.deal_status));
				vh.statusText.setBackgroundResource(obj
						.getString("ProcStatus")
						.equals(getString(R.string.dealt)) ? R.drawable.iconbg_state_processed
						: R.drawable.iconbg_state_wait);
			} catch (JSONException e) {
				// A missing or mistyped field stops rendering here; the error is logged and the
				// row is returned with only the texts set so far.
				DebugLog2.logDebug("FundsCarryActivity", e.getMessage());
			}
			return convertView;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause and resume of this screen to the statistics agent alongside the
		// lifecycle calls.
		StatisticsAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);
	}

}
