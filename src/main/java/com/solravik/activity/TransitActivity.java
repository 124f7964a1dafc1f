/*
 * Shows a transit route passed in the launching intent's extras: the start and end names joined by
 * a coloured separator, the distance, and the list of steps. initViews reads the extras and fills
 * the header views, then hands the step array to LineAdapter. LineAdapter draws one row per step,
 * each with a numbered icon.
 */
package com.solravik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.solravik.util.AppManager;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DebugLog2;

public class TransitActivity extends Activity {
	private LinearLayout layout;
	private ListView lineList;
	private TextView distanceText;
	private TextView startToEndText;
	
	private LineAdapter adapter;
	private LayoutInflater inflater;
	
	private String[] steps;
	
	/**
	 * Icons are indexed by step position. Rows past the ninth are shown without an icon.
	 */
	private int[] lineIcons = { R.drawable.map_icon_num1,
			R.drawable.map_icon_num2, R.drawable.map_icon_num3,
			R.drawable.map_icon_num4, R.drawable.map_icon_num5,
			R.drawable.map_icon_num6, R.drawable.map_icon_num7,
			R.drawable.map_icon_num8, R.drawable.map_icon_num9 };
	
	/**
	 * Colours the text from the first occurrence of the separator string to the end. It is called
	 * with the separator alone, so start is 0 and the whole string is coloured, e.g. a
	 * three-character separator gets a span from 0 to 3.
	 */
	private CharSequence highLight(String text) {
		SpannableString result = new SpannableString(text);
		int start = text.indexOf(getString(R.string.start_to_end));
		int end = text.length();
		result.setSpan(new ForegroundColorSpan(
				getResources().getColor(R.color.to)), start, end,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return result;
	}

	private void initViews() {
		layout = (LinearLayout) findViewById(R.id.transit_layout);
		// set background
		layout.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));

		lineList = (ListView) findViewById(R.id.transit_line_list);
		lineList.setDivider(null);

		// transit start to end
		startToEndText = (TextView) findViewById(R.id.transit_start_to_end);
		distanceText = (TextView) findViewById(R.id.transit_distance);

		// With no extras the bundle is null and the first getString throws; the exception is only
		// logged, steps stays null, and the list shows no rows.
		try {
			Bundle bundle = this.getIntent().getExtras();
			String distance = bundle.getString("transitDistance");
			String startAddress = bundle.getString("transitStartName");
			String endAddress = bundle.getString("transitEndName");
			steps = bundle.getStringArray("transitStep");
			
			// The separator is coloured on its own and placed between the two plain names, so only
			// the middle part of the header stands out.
			CharSequence startToEnd = TextUtils.concat(startAddress, highLight(getString(R.string.start_to_end)), endAddress);
			
			startToEndText.setText(startToEnd);
			distanceText.setText(distance);
		} catch (Exception e) {
			DebugLog2.logDebug("TransitActivity", e.getMessage());
		}
		
		adapter = new LineAdapter(steps);
		lineList.setAdapter(adapter);		
	}
	

	
	class ViewHolder {
		ImageView icon;
		TextView content;
	}
	
	class LineAdapter extends BaseAdapter {

		private String[] steps;
		
		public LineAdapter(String[] steps) {
			this.steps = steps;
			// The inflater belongs to the activity and is created once, by the first adapter.
			if (inflater == null) {
				inflater = LayoutInflater.from(TransitActivity.this);
			}
		}

		@Override
		public int getCount() {
			// A null step array gives zero rows instead of failing.
			return steps == null ? 0 : steps.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row only when it carries a ViewHolder tag; otherwise it inflates a
			// new row and attaches a holder to it.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.transit_line_item, null);
				holder = new ViewHolder();
				
				holder.icon = (ImageView) convertView.findViewById(R.id.transit_line_num);
				holder.content = (TextView) convertView.findViewById(R.id.transit_line_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Position 8 gets the ninth icon; position 9 and beyond pass 0, which clears any icon
			// left over from a recycled row.
			holder.icon.setImageResource(position < lineIcons.length ? lineIcons[position] : 0);
			holder.content.setText(steps[position]);			
			return convertView;
		}	
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transit);
		
		DebugLog2.logDebug("TransitActivity","onCreate");
        
		// 注册Activity
		AppManager.getInstance().addActivity(this);
		initViews();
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
	}
	
}
