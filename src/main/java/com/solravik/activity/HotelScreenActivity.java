/*
 * Presents a filter screen for hotel searches with two single-choice lists, the districts of a
 * city and a fixed set of hotel types, and returns the chosen values to the calling screen as an
 * activity result. onCreate builds the layout and calls initViews, which shows a loading dialog,
 * fills the type list, wires the buttons and starts a worker thread running loadRunnable. That
 * thread fetches the city's districts and posts a message code to handler, which on the main
 * thread shows an error dialog or builds the district list. The cancelled flag, set by closing the
 * dialog or destroying the screen, makes handler ignore late messages.
 */
package com.solravik.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.StatisticsAgent;
import com.solravik.App;
import com.solravik.net.HotelInquiresNet;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.AppManager;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DialogUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HotelScreenActivity extends Activity {

	private RelativeLayout rootLayout;

	private ListView areaList, classList;
	private Button sureButton, resetButton;
	private TextView areaText, classText;
	private FilterAdapter areaAdapter, classAdapter;
	private HotelInquiresNet dataManager;
	/**
	 * Written by the loader thread and read by handler on code 3, which the thread sends only
	 * after storing a non-empty array here.
	 */
	private JSONArray areas;
	private String cityId;
	private Intent intent;
	private Bundle extras;

	/**
	 * Parallel to areaNames: row i of the district list maps to areaIds.get(i), with row 0 holding
	 * 0 for the "all areas" entry.
	 */
	private List<Integer> areaIds;

	private boolean cancelled = false;
	private ScaledDialog loadingDialog;
	/**
	 * 0 means no district filter; it is the id tied to the "all areas" row and the value the reset
	 * button restores.
	 */
	private int areaId = 0;
	/**
	 * Empty string means all types; otherwise it holds one of the codes set by the type list's
	 * click handler.
	 */
	private String selectedClass = "";
	/**
	 * Mirror whether each list is shown, so the header text views can toggle it without reading
	 * the view state back.
	 */
	private boolean areaListVisible = true, classListVisible = true;

	private ArrayList<String> areaNames = new ArrayList<String>();
	private ArrayList<String> classNames = new ArrayList<String>();

	/**
	 * Created with the activity, so messages are handled on the main thread. Codes: 1 means no
	 * network or a null result, 2 an empty result, 3 districts loaded; every branch dismisses the
	 * loading dialog first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Once the screen is cancelled or destroyed, messages still arriving from the loader
			// thread are dropped, so no dialog or list update touches a finished screen.
			if (!cancelled) {
				switch (msg.what) {
				case 1:
					dismissLoadingDialog();
					DialogUtil.showDialogFinish(HotelScreenActivity.this,
							getString(R.string.tips),
							getString(R.string.network_error),
							R.drawable.infoicon);
					break;
				case 2:
					dismissLoadingDialog();
					DialogUtil.showDialogFinish(HotelScreenActivity.this,
							getString(R.string.tips),
							getString(R.string.screen_is_null),
							R.drawable.infoicon);
					break;
				case 3:
					dismissLoadingDialog();
					try {
						// Row 0 is the added "all areas" entry with id 0, so server rows shift
						// down by one; for example two server districts give three rows, and
						// positions 1 and 2 map to their Id values.
						areaIds = new ArrayList<Integer>();
						areaNames.add(getString(R.string.all_areas));
						areaIds.add(0);

						for (int i = 0; i < areas.length(); i++) {
							areaNames.add(areas.getJSONObject(i).getString(
									"AreaName"));
							areaIds.add(areas.getJSONObject(i).getInt("Id"));
						}
						areaAdapter = new FilterAdapter(areaNames);
						areaList.setAdapter(areaAdapter);

					} catch (JSONException e) {
						DebugLog2.logDebug("HotelScreenActivity",
								e.getMessage());
					}
					break;
				}
			}
		}
	};

	/**
	 * Runs on a worker thread so the network call stays off the UI thread; it reports only through
	 * handler message codes and never touches views.
	 */
	private Runnable loadRunnable = new Runnable() {
		public void run() {
			try {
				if (NetworkUtil.isNetworkDisconnected(HotelScreenActivity.this)) {
					handler.sendEmptyMessage(1);
				} else {
					areas = dataManager.fetchCityAreas(cityId);
					// A null result is treated like having no connection (code 1), while an empty
					// array gets its own message (code 2).
					if (areas != null) {
						if (areas.length() == 0) {
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(3);
						}
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			} catch (Exception e) {
				DebugLog2.logDebug("HotelScreenActivity", e.getMessage());
			}
		}
	};

	/**
	 * Runs after setContentView because every findViewById relies on the hotel_screen layout;
	 * showLoadingDialog comes first so dataManager is set before the loader thread starts at the
	 * end.
	 */
	private void initViews() {
		showLoadingDialog();

		DebugLog2.logDebug("HotelScreenActivity", "init--1");
		intent = getIntent();
		extras = intent.getExtras();

		// The caller must pass a "cityid" extra; the same extras bundle is reused as the result
		// when the user confirms.
		cityId = extras.getString("cityid");

		areaList = (ListView) findViewById(R.id.hotel_screen_area_list);
		areaList.setDivider(null);
		areaList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// areaIds is assigned only in handler's code 3, the same step that gives this list
				// its adapter and rows.
				areaAdapter.selectItem(position);
				areaId = areaIds.get(position);

			}
		});

		classList = (ListView) findViewById(R.id.hotel_screen_class_list);
		classList.setDivider(null);

		initClassNames();
		classAdapter = new FilterAdapter(classNames);
		classList.setAdapter(classAdapter);
		classList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				classAdapter.selectItem(position);
				// Maps the fixed order of classNames to the type codes returned to the caller;
				// position 0 (all) yields an empty string, position 3 yields "9".
				switch (position) {
				case 0:
					selectedClass = "";
					break;
				case 1:
					selectedClass = "2";
					break;
				case 2:
					selectedClass = "3";
					break;
				case 3:
					selectedClass = "9";
					break;
				case 4:
					selectedClass = "5";
					break;
				default:
					break;
				}

			}
		});

		DebugLog2.logDebug("HotelScreenActivity", "init--2");

		sureButton = (Button) findViewById(R.id.screen_sure);
		resetButton = (Button) findViewById(R.id.screen_reset);

		sureButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// The caller's extras, including cityid, come back with areaId and class added.
				extras.putInt("areaId", areaId);
				extras.putString("class", selectedClass);
				// 把所有参数整理给intent,返回给preActivity
				intent.putExtras(extras);
				// Result code 2 is what the caller receives; the back arrow finishes without
				// setting a result.
				setResult(2, intent);

				finish();
			}
		});

		resetButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Restores both filters to their defaults and re-checks row 0 in each list;
				// areaAdapter is assigned only in handler's code 3.
				areaId = 0;
				selectedClass = "";
				areaAdapter.resetSelection();
				classAdapter.resetSelection();
			}
		});

		areaText = (TextView) findViewById(R.id.screen_area_tv);
		areaText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (areaListVisible) {
					areaListVisible = false;
					areaList.setVisibility(View.GONE);
				} else {
					areaListVisible = true;
					areaList.setVisibility(View.VISIBLE);
				}
			}
		});

		classText = (TextView) findViewById(R.id.screen_class_tv);
		classText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (classListVisible) {
					classListVisible = false;
					classList.setVisibility(View.GONE);
				} else {
					classListVisible = true;
					classList.setVisibility(View.VISIBLE);
				}
			}
		});

		DebugLog2.logDebug("HotelScreenActivity", "init--3");

		// Started last so all views and listeners exist before handler can fill the district list.
		Thread updateThread = new Thread(loadRunnable);
		updateThread.start();

		// 返回按钮
		ImageView backBtn = (ImageView) findViewById(R.id.img_back);
		backBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
		DebugLog2.logDebug("HotelScreenActivity", "init--4");

	}

	/**
	 * The position of each label here must match the switch in the type list's click handler,
	 * which turns positions into type codes.
	 */
	private void initClassNames() {

		classNames.add(getString(R.string.all_screen));
		classNames.add(getString(R.string.economic_hotel));
		classNames.add(getString(R.string.inn_hotel));
		classNames.add(getString(R.string.youth_hostel));
		classNames.add(getString(R.string.hotel_apartment));

	}

	/**
	 * Also obtains the shared HotelInquiresNet instance that loadRunnable calls, so it has to run
	 * before the loader thread starts.
	 */
	private void showLoadingDialog() {
		if (dataManager == null) {
			dataManager = HotelInquiresNet.getInstance();
		}

		loadingDialog = new ScaledDialog(this, R.layout.solravik_loading_dialog,
				R.style.FullHeightDialog);
		TextView txtLoadScreenTips = (TextView) loadingDialog
				.findViewById(R.id.load_info_text);
		txtLoadScreenTips.setText(StringUtil.getLoadingTips(this));
		ImageView btnClose = (ImageView) loadingDialog
				.findViewById(R.id.close_dialog_icon);
		btnClose.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Setting cancelled before finish makes handler skip any result still in flight.
				cancelled = true;

				finish();

			}
		});

		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				cancelled = true;

				finish();

			}

		});
		loadingDialog.show();
	}

	/**
	 * Nulling the reference makes a second call, for example from onDestroy after handler already
	 * dismissed the dialog, do nothing; dismiss errors are only logged.
	 */
	private void dismissLoadingDialog() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			DebugLog2.logDebug("HotelScreenActivity", e.getMessage());
		}
	}

	/**
	 * Holds a row's child views and is attached to the row with setTag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView text;
		ImageView checkIcon;
	}

	/**
	 * Single-choice adapter: checkStates holds one flag per item, selectItem and resetSelection
	 * set one flag true and the rest false, and a new adapter starts with row 0 checked.
	 */
	class FilterAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<String> items;
		private ArrayList<Boolean> checkStates;

		/**
		 * checkStates is sized from the list at construction, so items added to the list
		 * afterwards get no flag.
		 */
		public FilterAdapter(ArrayList<String> list) {
			items = list;
			inflater = LayoutInflater.from(HotelScreenActivity.this);

			if (list != null) {
				checkStates = new ArrayList<Boolean>(list.size());
				for (int i = 0; i < list.size(); i++) {
					if (i == 0) {
						checkStates.add(true);
					} else {
						checkStates.add(false);
					}

				}
			} else {
				checkStates = new ArrayList<Boolean>();
			}
		}

		public Boolean isChecked(int index) {
			return checkStates.get(index);
		}

		public void resetSelection() {
			for (int i = 0; i < checkStates.size(); i++) {
				if (i == 0) {
					checkStates.set(i, true);
					continue;
				}
				checkStates.set(i, false);
			}
			notifyDataSetChanged();
		}

		/**
		 * A position beyond the list leaves every flag false; notifyDataSetChanged redraws the
		 * radio icons.
		 */
		public void selectItem(int position) {
			for (int i = 0; i < checkStates.size(); i++) {
				if (i == position) {
					checkStates.set(position, true);
					continue;
				}
				checkStates.set(i, false);
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int pos) {
			return null;
		}

		public long getItemId(int pos) {
			return 0;
		}

		/**
		 * 
		 * @param position
		 *            the position of the item in the list
		 * @param convertView
		 *            the recycled item view to populate
		 * @param parent
		 *            the parent ViewGroup of the item
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and its ViewHolder tag when given, otherwise inflates
			// screen_area_item and attaches a new holder; the radio icon is chosen from
			// checkStates on each call.
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.screen_area_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.screen_value_item);
				holder.checkIcon = (ImageView) convertView
						.findViewById(R.id.screen_check_item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String value = items.get(position);
			holder.text.setText(value);

			holder.checkIcon
					.setImageResource(isChecked(position) ? R.drawable.action_radio_checked
							: R.drawable.action_radio_normal);

			return convertView;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView, which follows below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_screen);
		DebugLog2.logDebug("HotelScreenActivity", "onCreate");
		// 注册到APP管理器
		AppManager.getInstance().addActivity(this);

		rootLayout = (RelativeLayout) findViewById(R.id.hotel_screen_layout);
		rootLayout.setBackgroundDrawable(BitmapUtil
				.createTiledBackground(this));

		initViews();
	}

	@Override
	protected void onDestroy() {
		// Marks the screen cancelled and drops queued messages so a late loader result neither
		// touches views nor shows dialogs after destruction.
		cancelled = true;
		handler.removeCallbacksAndMessages(null);
		dismissLoadingDialog();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);
		App.openHomeActivity(this);

	}

}
