/*
 * City picker screen backed by the static AirportTable.cities table. A row whose third column is
 * empty counts as a group header, and that one test drives the list's view types, disabled rows,
 * click handling and the side index. The adapter renders headers and city rows with two view
 * types. Every header also gets an index label that scrolls the list to it. Tapping a city row
 * returns its name and codes as a HashMap extra.
 */
package com.solravik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solravik.util.AirportTable;

import java.util.HashMap;

/**
 * 选城市：按 AirportTable.cities 的顺序列出热门城市和按字母分组的城市（其余列为空的行是分组标题），
 * 右边一列分组索引点了跳到该组。点一个城市即以 "cityData" 返回：
 * MAP_VALUE/CP_NAME 为城市名，CITY_CODE 为城市编号，PRO_CODE 为省份编号。
 */
public class CityListActivity extends Activity {

	/**
	 * Column 0 is the displayed name, column 2 the city code and column 3 the province code. City
	 * rows need at least four columns and headers at least three.
	 */
	private final String[][] rows = AirportTable.cities;

	private ListView cityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_picker);

		findViewById(R.id.img_city_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		cityList = (ListView) findViewById(R.id.lv_city_picker);
		cityList.setAdapter(new CityAdapter());
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isEnabled already returns false for headers; this check also keeps header rows
				// out of returnCity.
				if (!isHeader(position)) {
					returnCity(rows[position]);
				}
			}
		});

		LinearLayout indexLayout = (LinearLayout) findViewById(R.id.line_city_index);
		// Creates one index label per header, in table order.
		for (int i = 0; i < rows.length; i++) {
			if (!isHeader(i)) {
				continue;
			}
			// i changes on every pass, so the listener captures a final copy for this header.
			final int headerPosition = i;
			TextView indexText = new TextView(this);
			// 热门城市在索引里只显示一个“热”字
			indexText.setText(rows[i][0].substring(0, 1));
			indexText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			indexText.setPadding(8, 2, 8, 2);
			indexText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Scrolls the list so that the header is at the top.
					cityList.setSelection(headerPosition);
				}
			});
			indexLayout.addView(indexText);
		}
	}

	private boolean isHeader(int position) {
		// A row whose third column is empty counts as a header.
		return rows[position][2].equals("");
	}

	private void returnCity(String[] row) {
		// HashMap is Serializable, which lets it travel through putExtra. The city name goes under
		// both MAP_VALUE and CP_NAME.
		HashMap<String, String> cityData = new HashMap<String, String>();
		cityData.put("MAP_VALUE", row[0]);
		cityData.put("CP_NAME", row[0]);
		cityData.put("CITY_CODE", row[2]);
		cityData.put("PRO_CODE", row[3]);
		Intent data = new Intent();
		data.putExtra("cityData", cityData);
		setResult(RESULT_OK, data);
		finish();
	}

	private class CityAdapter extends BaseAdapter {

		public int getCount() {
			return rows.length;
		}

		public Object getItem(int position) {
			return rows[position];
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// With two view types, a recycled convertView always matches the kind of row
			// requested. getView styles a view only when it creates one, so it depends on this.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isHeader(position) ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			return !isHeader(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Styling is applied only to new views, while the text is set on every call, including
			// for recycled views.
			TextView text = (TextView) convertView;
			if (text == null) {
				text = new TextView(CityListActivity.this);
				float density = getResources().getDisplayMetrics().density;
				if (isHeader(position)) {
					text.setBackgroundColor(0xFFEEEEEE);
					text.setTextColor(0xFF666666);
					text.setPadding((int) (16 * density), (int) (4 * density), 0, (int) (4 * density));
				} else {
					text.setTextColor(0xFF333333);
					text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					text.setPadding((int) (16 * density), (int) (12 * density), 0, (int) (12 * density));
				}
			}
			text.setText(rows[position][0]);
			return text;
		}
	}
}
