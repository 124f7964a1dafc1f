/*
 * Entry point for links from a web page: it logs the incoming data URI, records the
 * "count_from_h5" event through StatisticsAgent, then starts NewIndexActivity.
 */
package com.solravik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solravik.util.DebugLog2;
import com.analytics.agent.StatisticsAgent;

public class JumpActivity extends Activity {

	private String TAG = "JumpActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mString = this.getIntent().getDataString();
		System.out.println(mString);

		DebugLog2.logDebug(TAG, mString);
		StatisticsAgent.onEvent(this, "count_from_h5");

		Intent intent = new Intent(this, NewIndexActivity.class);
		startActivity(intent);
	}

}
