/*
 * Shows a list of check-in times from a string array resource and returns the tapped one to the
 * caller as the "time" extra with result code 2. onCreate sets the layout, registers the screen
 * with AppManager and calls initViews, which fills the list, sets a bitmap divider and wires the
 * click handler.
 */
package com.solravik.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.analytics.agent.StatisticsAgent;
import com.solravik.App;
import com.solravik.util.BitmapUtil;
import com.solravik.util.AppManager;
import com.solravik.util.DebugLog2;

import java.util.ArrayList;
import java.util.List;

public class ModifyBookingInfoActivity extends Activity {

	private ListView timeList;
	private List<String> timeItems;

	private void initViews() {

		timeList = (ListView) findViewById(R.id.check_in_time_list);

		// Each array entry becomes one row, in resource order.
		String[] times = getResources().getStringArray(R.array.check_in_time_item);
		timeItems = new ArrayList<String>();
		for (int i = 0; i < times.length; i++) {
			timeItems.add(times[i]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.time_item, timeItems);
		timeList.setAdapter(adapter);
		timeList.setDivider(new BitmapDrawable(BitmapUtil.getInstance()
				.decodeRawResource(this, R.drawable.full_line)));
		timeList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				// The chosen row's text goes into a fresh intent and bundle, so nothing the caller
				// passed in is echoed back.
				extras.putString("time", parent.getItemAtPosition(position).toString());
				intent.putExtras(extras);
				setResult(2, intent);
				finish();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_booking_info);
		DebugLog2.logDebug("ModifyBookingInfoActivity", "onCreate");
		// 注册到APP管理器
		AppManager.getInstance().addActivity(this);

		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press finishes the screen, without a result, so the caller gets the
		// default canceled result; repeated key events do not finish it again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			finish();
		}

		return false;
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
