/*
 * Shows a hotel's photos grouped by category, reading the hotel id and name from the "hoteldata"
 * JSON extra. An AsyncTask shows a progress dialog, posts the id to the image-classify endpoint
 * off the UI thread, then parses the reply on the UI thread. Each group becomes a titled GridView
 * appended to the groups layout. A grid shows at most eight images, with a "more" overlay on the
 * eighth that expands it to the whole group. Tapping an image opens HotelNormalImagesActivity with
 * that group's full array and the tapped index.
 */
package com.solravik.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.activity.base.BaseActivity;
import com.solravik.net.HttpManager;
import com.solravik.util.AppManager;
import com.solravik.util.DebugLog2;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按分类显示酒店图片
 */
public class HotelNewImagesActivity extends BaseActivity {

	/**
	 * Created once by ensureProgressDialog and reused; onPostExecute checks for null before
	 * dismissing.
	 */
	public ProgressDialog progressDialog;
	private LayoutInflater inflater;
	private TextView noImagesView;
	// 图片分类布局
	private LinearLayout imageGroupsLayout;
	
	/**
	 * Each pass of the showImages loop overwrites this, so afterwards it holds the last group's
	 * image array.
	 */
	private JSONArray currentImages;

	private LinearLayout imagesLayout;
	private String hotelId;
	private String hotelName;
	
	/**
	 * Shared by every ImageGroupAdapter; only the first adapter built creates it, and later ones
	 * reuse it.
	 */
	private LayoutInflater itemInflater;

	private boolean loadStarted = false;

	/**
	 * Must run before showImages, which writes to noImagesView and imageGroupsLayout.
	 */
	private void initViews() {
		View headerView = findViewById(R.id.ind_head);
		TextView titleView = (TextView) headerView
				.findViewById(R.id.tv_head_title);
		titleView.setText("酒店图片");
		ImageView backView = (ImageView) headerView
				.findViewById(R.id.img_head_back);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		imagesLayout = (LinearLayout) findViewById(R.id.hotel_images_layout);
		noImagesView = (TextView) findViewById(R.id.no_images_tv);
		imageGroupsLayout = (LinearLayout) findViewById(R.id.line_imgs_all);
	}

	/**
	 * Views are bound before the task starts so its callback can fill them. Without a "hoteldata"
	 * extra, hotelId stays null and the request is still sent. A JSON error is only logged, and
	 * loading goes on with whichever fields were read before it.
	 */
	private void loadHotelInfo() {
		initViews();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		try {
			if (bundle.containsKey("hoteldata")) {
				String data = bundle.getString("hoteldata");
				JSONObject obj_data = new JSONObject(data);
				hotelId = obj_data.getString("HotelId");
				hotelName = obj_data.getString("Hotelname");
			}
		} catch (JSONException e) {
			DebugLog2.logDebug("HotelNewImagesActivity->", e.getMessage());
		}
		new ImagesLoadTask().execute();
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, and only doInBackground touches the
	 * network.
	 */
	public class ImagesLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			ensureProgressDialog();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestImageGroups();
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before either outcome is handled, so it never stays up after an
			// error.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// "hosterror" is the marker requestImageGroups returns on any exception. Every other
			// string, including an unexpected server body, is handed to showImages for parsing.
			if (result.equals("hosterror") || result == "hosterror") {
				Toast.makeText(HotelNewImagesActivity.this,
						getString(R.string.result_error), Toast.LENGTH_LONG)
						.show();
			} else {
				showImages(result);
			}
		}
	}

	/**
	 * Despite the name, this parses the response and builds one titled grid per image group. The
	 * body is URL-decoded and stripped of its XML wrapper, leaving JSON like
	 * {"Count":n,"List":[{"Classname":..,"HotelImgs":[..]}]}. Any failure shows an error toast and
	 * leaves the groups added so far.
	 */
	public void showImages(String value) {
		try {
			value = URLDecoder.decode(value, "UTF-8");
			value = value.replace(
					"<string xmlns=\"http://jf.solravik.com/\">", "");
			value = value.replace("</string>", "");
			value = value.replace(
					"<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
			JSONObject obj = new JSONObject(value);
			JSONArray array = obj.getJSONArray("List"); // 分组列表
			// Count only toggles the empty-state label; the loop below is driven by the length of
			// List.
			int count = obj.getInt("Count");
			// 传递的数据包含多少组图片
			if (count > 0) {
				noImagesView.setVisibility(View.GONE);
			} else {
				noImagesView.setVisibility(View.VISIBLE);
			}
			inflater = LayoutInflater.from(HotelNewImagesActivity.this);
			for (int i = 0; i < array.length(); i++) {
				// 单独一组图片
				View imgsGroupView = inflater.inflate(R.layout.hotel_new_img_grid, null);
				TextView titleView = (TextView) imgsGroupView
						.findViewById(R.id.tv_new_img_title);
				GridView gridView = (GridView) imgsGroupView
						.findViewById(R.id.gv_new_imgs);
				JSONArray imgsArray = array.getJSONObject(i).getJSONArray(
						"HotelImgs");
				currentImages = imgsArray;
				
				// A group with Classname "客房" and 12 images gets the title "客房 (12张)"; the count
				// is the full group size, not the eight shown.
				String groupTitle = array.getJSONObject(i).getString(
						"Classname")
						+ " ("
						+ imgsArray.length()
						+ "张)";
				titleView.setText(groupTitle);
				gridView.setAdapter(new ImageGroupAdapter(
						HotelNewImagesActivity.this, imgsArray));
				// Groups are appended, so a second call to showImages adds more groups instead of
				// replacing them.
				imageGroupsLayout.addView(imgsGroupView);
			}

		} catch (Exception ex) {
			DebugLog2.logDebug("HotelNewImagesActivity->_parse", ex.toString());
			Toast.makeText(HotelNewImagesActivity.this,
					getString(R.string.result_error), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Binds one group's images to its grid and keeps the full list separate from the list being
	 * shown, so the "more" cell can swap between them.
	 */
	class ImageGroupAdapter extends BaseAdapter {

		private Context context;
		private HashMap<String, ImageView> viewCache = new HashMap<String, ImageView>();
		private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
		/**
		 * Overwritten on each getView call, so it holds the URL of the most recently bound cell.
		 */
		String currentUrl = "";
		private JSONArray allImages;
		/**
		 * Either the first eight of allImages or allImages itself; the "more" click switches it to
		 * allImages.
		 */
		private JSONArray visibleImages;

		public ImageGroupAdapter(Context context, JSONArray images) {
			this.context = context;
			if (itemInflater == null) {
				itemInflater = LayoutInflater.from(context);
			}
			allImages = images;
			// With 12 images, entries 0 to 7 are copied and getCount reports 8. If copying throws,
			// visibleImages stays null and the grid shows nothing.
			try {
				// 如果图片总数超过8张则只显示前8张
				if (allImages.length() > 8) {
					JSONArray tmp = new JSONArray();
					for (int i = 0; i < 8; i++) {
						tmp.put(allImages.getJSONObject(i));
					}
					visibleImages = tmp;
				} else {
					visibleImages = allImages;
				}
			} catch (Exception ex) {
			}
		}

		@Override
		public int getCount() {
			// Zero covers the case where the constructor failed before visibleImages was set.
			return visibleImages == null ? 0 : visibleImages.length();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridItemHolder itemHolder = null;
			// A holder is reused only when the recycled view already carries one; otherwise the
			// cell is inflated and tagged.
			if (convertView != null && convertView.getTag() != null) {
			
				itemHolder = (GridItemHolder) convertView.getTag();
			} else {
				itemHolder = new GridItemHolder();
				convertView = itemInflater.inflate(R.layout.hotel_new_img_item,
						null);
				itemHolder.imageView = (ImageView) convertView
						.findViewById(R.id.img_new_img);
				itemHolder.moreLayout = (LinearLayout) convertView
						.findViewById(R.id.line_img_more);
				convertView.setTag(itemHolder);
			}
			try {
				// 如果图片总数超过8张，只显示8张图片，并且在第8张图片上显示“更多”，点击后显示所有图片
				if (allImages.length() > 8) {
					if(position == 7){
						itemHolder.moreLayout.setVisibility(View.VISIBLE);
						itemHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// Expanding and then refreshing makes getCount return the full
								// length, and the clicked overlay is hidden at once.
								visibleImages = allImages;
								ImageGroupAdapter.this.notifyDataSetChanged();
								view.setVisibility(View.GONE);
								
							}
						});
					}else{
						itemHolder.moreLayout.setVisibility(View.GONE);
					}
				}else{
					itemHolder.moreLayout.setVisibility(View.GONE);
				}
				// Once expanded, the list is longer than eight, so the overlay stays hidden on
				// every rebind, including a recycled position 7.
				if(visibleImages.length() > 8){
					itemHolder.moreLayout.setVisibility(View.GONE);
				}
				
				JSONObject imgObj = visibleImages.getJSONObject(position);
				currentUrl = imgObj.getString("HotelImgUrl");
				loadImage(currentUrl, itemHolder.imageView);
				itemHolder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(HotelNewImagesActivity.this, HotelNormalImagesActivity.class);
						Bundle arg = new Bundle();
						// The full group is passed, so position matches the index in the viewer;
						// truncation keeps the first eight in order, so indexes agree before and
						// after expanding.
						arg.putString("imgdata", allImages.toString());
						arg.putString("Hotelname", hotelName);
						arg.putInt("position", position);
						intent.putExtras(arg);
						startActivity(intent);
					}
				});
			} catch (Exception ex) {
			} catch (OutOfMemoryError ex) {
				DebugLog2.logDebug("HotelNewImagesActivity->", ex.getMessage());
			}
			return convertView;
		}

	}

	public void ensureProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading));
		}
	}

	/**
	 * Runs on the background thread and returns the raw body, or "hosterror" on any exception. The
	 * params come from HttpManager.init plus hotelId. url_req is built only for logging; the POST
	 * goes to the bare url with the params.
	 */
	public String requestImageGroups() {
		String result = "";
		String url = "";
		Map<String, String> params = HttpManager.init(this);
		params.put("hotelId", hotelId);
		url = HttpManager.hotelsApiUrl + "getHotelBigImgClassifyJson";
		String url_req = HttpManager.appendQuery(url, params);
		DebugLog2.logDebug("HotelNewImagesActivity->_url", url_req);
		try {
			result = HttpManager.post(url, params);
			DebugLog2.logDebug("HotelNewImagesActivity->_result", result);
		} catch (Exception ex) {
			DebugLog2.logDebug("HotelNewImagesActivity->_http", ex.toString());
			result = "hosterror";
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_new_images);
		DebugLog2.logDebug("HotelNewImagesActivity->", "onCreate");
		AppManager.getInstance().addActivity(HotelNewImagesActivity.this);
		System.gc();
		// Runs after setContentView so that initViews can find the header and list views.
		loadHotelInfo();
	}

	/**
	 * Cached on each grid cell through setTag so that rebinding skips findViewById.
	 */
	private class GridItemHolder {
		ImageView imageView;
		LinearLayout moreLayout;
	}
}
