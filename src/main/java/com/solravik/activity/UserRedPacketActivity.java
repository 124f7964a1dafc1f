/*
 * Displays a red-packet balance and, on demand, its records for the account key and amount passed
 * in the launching intent's extras. Two header views switch between a balance layout and a records
 * layout. The first switch to records calls loadRecords, which shows a loading dialog and runs
 * loadRunnable on a new thread. That thread fetches getUserRedList into responseData and posts 1
 * on success or 2 otherwise to messageHandler. On the main thread the handler parses the JSON
 * array into RedPacketRecordsAdapter or shows an error dialog. The cancelled flag and loaded flag
 * are shared with the dialog listeners and the tab click handling.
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

public class UserRedPacketActivity extends Activity implements View.OnClickListener {

	private LinearLayout layout;
	private TextView balanceTv;
	private TextView recordsTv;
	private LinearLayout balanceLayout;
	private LinearLayout recordsLayout;
	private TextView balanceLine;
	private TextView balanceNumTv;
	private TextView recordsNullTv;
	private ListView recordsList;
	private RedPacketRecordsAdapter adapter;
	private Intent intent;
	private Bundle extras;
	/**
	 * Account key from the extras, used only as the argument to getUserRedList.
	 */
	private String restCard;
	private String redPacket;
	private ScaledDialog loadingDialog;
	/**
	 * Becomes true after a response parses as a JSON array, even an empty one. While it is false,
	 * each records-tab click reloads.
	 */
	private boolean loaded = false;
	/**
	 * Set on the worker thread before it posts message 1, and read on the main thread when that
	 * message is handled.
	 */
	private boolean cancelled = false;
	private String responseData = null;

	/**
	 * Needs the layout already set and an intent with extras, because getString is called on them
	 * without a check.
	 */
	private void initViews() {
		intent = getIntent();
		extras = intent.getExtras();
		restCard = extras.getString("restCard");
		redPacket = extras.getString("redPacket");

		layout = (LinearLayout) findViewById(R.id.red_packet_layout);
		layout.setBackgroundDrawable(BitmapUtil
				.createTiledBackground(this));
		balanceTv = (TextView) findViewById(R.id.red_packet_balance_tv);
		balanceTv.setOnClickListener(this);
		recordsTv = (TextView) findViewById(R.id.red_packet_records_tv);
		recordsTv.setOnClickListener(this);
		recordsNullTv = (TextView) findViewById(R.id.red_packet_records_null_tv);
		balanceLayout = (LinearLayout) findViewById(R.id.red_packet_balance_layout);
		recordsLayout = (LinearLayout) findViewById(R.id.red_packet_records_layout);
		balanceLine = (TextView) findViewById(R.id.red_packet_balance_line);
		balanceLine.setBackgroundDrawable(BitmapUtil
				.createTiledBackground(this, R.drawable.line_dotted));
		balanceNumTv = (TextView) findViewById(R.id.red_packet_balance_num_tv);
		recordsList = (ListView) findViewById(R.id.red_packet_records_list);
		// With redPacket "50" the label receives "￥50.00", which highlightSizedRange then gets
		// with "￥", ".00" and 30.
		String balanceLabel = String.format(getString(R.string.red_packet_balance_num), "￥"+redPacket+".00");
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
	 * The dialog is built only while the field is null. dismissLoading clears it, so each load
	 * after a dismissal creates new listeners too.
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
					// The close icon and the back-key cancel both mark cancelled, clear handler
					// callbacks, dismiss and finish. A worker already running still posts, and
					// that message is ignored.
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
		// Reset on the main thread before the worker starts, so a cancel left over from an earlier
		// load cannot hide this result.
		cancelled = false;
		loadingDialog.show();
		new Thread(loadRunnable).start();
	}
	
	/**
	 * Clearing the field lets the next loadRecords build a new dialog. An exception from dismiss
	 * is only logged.
	 */
	void dismissLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			DebugLog2.logDebug("UserRedPacketActivity", e.getMessage());
		}
	}

	/**
	 * Runs on the main thread, where it was created with the activity. Message 1 means
	 * responseData holds a non-null response; message 2 means no network or a null response.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!cancelled) {
				switch (msg.what) {
				case 1:
					dismissLoading();
					try {
						// Text that is not a JSON array goes to the catch block and the
						// network-error dialog, and loaded stays false.
						JSONArray json = new JSONArray(responseData);
						loaded = true;
						// Zero records shows the no-records text in place of the list.
						if (json.length() < 1) {
							recordsNullTv.setVisibility(View.VISIBLE);
							recordsList.setVisibility(View.GONE);
						} else {
							recordsNullTv.setVisibility(View.GONE);
							recordsList.setVisibility(View.VISIBLE);
							adapter = new RedPacketRecordsAdapter(json);
							recordsList.setAdapter(adapter);
						}
					} catch (JSONException e) {
						DialogUtil.showDialogFinish(UserRedPacketActivity.this, getString(R.string.tips),
								getString(R.string.network_error), R.drawable.infoicon);
						DebugLog2.logDebug("UserRedPacketActivity", e.getMessage());
					}
					break;
				case 2:
					dismissLoading();
					DialogUtil.showDialogFinish(UserRedPacketActivity.this, getString(R.string.tips),
							getString(R.string.network_error), R.drawable.infoicon);
					break;
				}
			}
		}
	};

	/**
	 * Runs on the worker thread. A disconnected device skips the request and posts 2 directly.
	 */
	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			UserMemberNet memberNet = UserMemberNet.getInstance();
			if (!NetworkUtil.isNetworkDisconnected(UserRedPacketActivity.this)) {
				responseData = memberNet.getUserRedList(restCard);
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
		case R.id.red_packet_balance_tv:
			balanceTv.setBackgroundResource(R.drawable.tab_bg_select_normal);
			// The chosen tab gets the select background and the first color int, and the other tab
			// gets the unselect background and the second.
			balanceTv.setTextColor(-12430538);
			recordsTv.setBackgroundResource(R.drawable.tab_bg_unselect_press);
			recordsTv.setTextColor(-5580663);
			balanceLayout.setVisibility(View.VISIBLE);
			recordsLayout.setVisibility(View.INVISIBLE);			
			break;
		case R.id.red_packet_records_tv:
			balanceTv.setBackgroundResource(R.drawable.tab_bg_unselect_press);
			balanceTv.setTextColor(-5580663);
			recordsTv.setBackgroundResource(R.drawable.tab_bg_select_normal);
			recordsTv.setTextColor(-12430538);
			balanceLayout.setVisibility(View.INVISIBLE);
			recordsLayout.setVisibility(View.VISIBLE);
			// Only the first successful parse stops further loads, so the next click after a
			// failure fetches again.
			if (!loaded) {
				loadRecords();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_red_packet);
		DebugLog2.logDebug("UserRedPacketActivity", "onCreate");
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
	 * Uses the parsed array as its data: getCount is the array length, and getItem and getItemId
	 * return null and 0.
	 */
	class RedPacketRecordsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private JSONArray records;

		public RedPacketRecordsAdapter(JSONArray json) {
			records = json;
			inflater = LayoutInflater.from(UserRedPacketActivity.this);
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
			RedPacketRecordHolder holder;
			// A fresh row inflates the item layout and keeps its views in a holder set as the tag.
			// A recycled row reuses that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_red_packet_records_item, null);
				holder = new RedPacketRecordHolder();
				holder.titleTv = (TextView) convertView.findViewById(R.id.red_packet_records_title);
				holder.dateTv = (TextView) convertView.findViewById(R.id.red_packet_records_date);
				holder.amountTv = (TextView) convertView.findViewById(R.id.red_packet_records_amount);
				holder.balanceTv = (TextView) convertView.findViewById(R.id.red_packet_records_balance);
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.red_packet_records_amount_status_icon);
				convertView.setTag(holder);
			} else {
				holder = (RedPacketRecordHolder) convertView.getTag();
			}
			try {
				// Blanking the texts first keeps a recycled row from showing old values when this
				// record is skipped or throws.
				holder.titleTv.setText("");
				holder.dateTv.setText("");
				holder.amountTv.setText("");
				holder.balanceTv.setText("");
				JSONObject json = records.getJSONObject(position);
				// Rows need "Result" true to be filled. Any missing key throws, which is logged,
				// and the row stays empty.
				if (json.getBoolean("Result")) {
                    // The title is Summary as sent, with no trim and no OrderId added.
                    holder.titleTv.setText(json.getString("Summary"));
                    holder.dateTv.setText(json.getString("Idate"));
                    holder.amountTv.setText(getString(R.string.funds_happening_record) + json.getString("FSAmount"));
                    holder.balanceTv.setText(getString(R.string.funds_balance_record) + json.getString("YXAmount"));
				}
			} catch (Exception e) {
				DebugLog2.logDebug("UserRedPacketActivity", e.getMessage());
			}
			return convertView;
		}
	}

	class RedPacketRecordHolder {
		public TextView titleTv;
		public TextView dateTv;
		public TextView amountTv;
		private ImageView statusIcon;
		private TextView balanceTv;
	}
}
