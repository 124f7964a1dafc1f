/*
 * Shows a hotel's pictures in a grid and opens a full-size viewer when one is tapped. onCreate
 * binds the views and reads HotelId and Hotelname from the hoteldata extra. onResume starts a
 * worker thread while images is still null, and the handler then either reports a network error
 * (message 1) or builds the adapter (message 2). The adapter loads each cell through an
 * ImageLoader that it creates and stores in the activity. It keeps per-URL maps of image views and
 * bitmaps, which onDestroy and the out-of-memory path clear.
 */
package com.solravik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solravik.net.HotelDetailsNet;
import com.solravik.util.AppManager;
import com.solravik.util.BitmapUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.DialogUtil;
import com.solravik.util.ImageLoader;
import com.solravik.util.NetworkUtil;
import com.solravik.util.StringUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 酒店图片列表
 * 
 */
public class HotelDetailsImagesActivity extends Activity {

	private GridView imageGrid;
	private LinearLayout imagesLayout;
	private ImageAdapter imageAdapter;
	private JSONArray images;
	private TextView noImagesText;
	private ImageLoader imageLoader;
	
	private String hotelId;
	private String hotelName;
	private HotelDetailsNet dataService;
	
	private boolean cancelled = false;
	/** 消息流转 **/
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(!cancelled){
				switch (msg.what) {
				case 1:
					hideProgress();
					DialogUtil.showDialogFinish(HotelDetailsImagesActivity.this, 
							getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
					break;
				case 2:
					hideProgress();
					// An empty array shows the no-images text and returns without an adapter, so
					// imageLoader stays null.
					if (images.length() == 0) {
						noImagesText.setVisibility(View.VISIBLE);
						return;
					}

					imageAdapter = new ImageAdapter(HotelDetailsImagesActivity.this, images);
					imageGrid.setAdapter(imageAdapter);
					break;
				default:
					break;
				}
			}
		}
	};

	/** 线程执行 **/
	private Runnable loadImagesTask = new Runnable() {
		// Every failure sends 1. A null result from fetchHotelImages makes the log call throw
		// before the null check, so it also reaches the catch and sends 1.
		public void run() {
			try {
				if(NetworkUtil.isNetworkDisconnected(HotelDetailsImagesActivity.this)){
					handler.sendEmptyMessage(1);
					return;
				}
				
				images = dataService.fetchHotelImages(hotelId);
				DebugLog2.logDebug("HotelDetailsImagesActivity->_imgData", images.toString());
				if (images != null) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			}
		}
	};

	/** 初始界面并读取酒店信息 **/
	private void readHotelExtras() {
		// initViews runs first, so the views exist even when the extras fail to parse; without a
		// hoteldata key, hotelId and hotelName stay null.
		initViews();
		Bundle extras = this.getIntent().getExtras();
		try {
			if (extras.containsKey("hoteldata")) {
				JSONObject object = new JSONObject(extras.getString("hoteldata"));
				hotelId = object.getString("HotelId");
				hotelName = object.getString("Hotelname");
			}
		} catch (JSONException e) {
			DebugLog2.logDebug("HotelDetailsImagesActivity->", e.getMessage());
		}
	}

	/** 初始界面 **/
	private void initViews() {
		imagesLayout = (LinearLayout) findViewById(R.id.hotel_images_layout);
		imagesLayout.setBackgroundDrawable(BitmapUtil.createTiledBackground(this));
		imageGrid = (GridView) findViewById(R.id.hotel_image_gridview);
		noImagesText = (TextView) findViewById(R.id.no_images_tv);
		imageGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Intent intent = new Intent(HotelDetailsImagesActivity.this,
						HotelNormalImagesActivity.class);

				Bundle bundle = new Bundle();
				// The viewer gets the whole array as a JSON string plus the tapped position, so it
				// can start from that picture.
				bundle.putString("imgdata", images.toString());
				bundle.putString("Hotelname", hotelName);
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		imageGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisiableItem, int visiableItemCount,
					int totalItemCount) {
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		
		ImageView imgview = (ImageView) findViewById(R.id.img_back);
		imgview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HotelDetailsImagesActivity.this.finish();
			}
		});
	}

	/** 加载图片 **/
	private void startLoadImages() {
		if (dataService == null) {
			// Looked up once and reused on later resumes.
			dataService = HotelDetailsNet.getInstance();
		}

		new Thread(loadImagesTask) {}.start();
	}

	private void hideProgress() {
	}

	/** 生命周期:创建 **/
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_details_images);
		DebugLog2.logDebug("HotelDetailsImagesActivity->", "onCreate");
		AppManager.getInstance().addActivity(this);
		System.gc();
		readHotelExtras();
	}

	/** 生命周期：销毁 **/
	protected void onDestroy() {
		super.onDestroy();
		// Stops a late message from building an adapter on the destroyed screen.
		cancelled = true;
		handler.removeCallbacks(loadImagesTask);
		// imageLoader is assigned only in the ImageAdapter constructor, so a non-null loader means
		// the adapter exists. Its views and bitmaps are cleared first, then the loader is asked to
		// recycle by each HotelImgUrl.
		if (images != null && imageLoader != null) {
			imageAdapter.releaseImages();
			imageLoader.recycleByJsonKeys(images, "HotelImgUrl");
		}
	}

	/** 生命周期：暂停 **/
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (images != null) {
			ImageLoader loader = imageLoader;
		}
	}
	
	/** 生命周期：恢复 **/
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		cancelled = false;
		// Only a resume with no images yet fetches; later resumes keep the loaded array. A failure
		// while starting the thread is reported as message 1.
		if (images == null) {

			try {
				startLoadImages();
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/** 酒店图片适配 **/
	class ImageAdapter extends BaseAdapter {
		private Context context;
		private JSONArray images;
		/**
		 * Both maps are keyed by image URL, so duplicate URLs share one entry holding the last
		 * view and bitmap stored.
		 */
		private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
		private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
		/**
		 * URL of the cell being bound, kept so the out-of-memory retry in getView can reuse it.
		 */
		String _currentUrl = "";

		public ImageAdapter(Context c, JSONArray images) {
			super();
			context = c;
			this.images = images;
			// Each new adapter replaces the activity's imageLoader with a fresh one.
			imageLoader = new ImageLoader();
		}

		/** 回收视图 **/
		private void releaseImages() {
			JSONObject imageJson;
			int i = 0;

			// 先清除内存中的imageViews，释放内存空间
			for (; i < images.length(); i++) {
				try {
					imageJson = new JSONObject(images.get(i).toString());
					String imgUrl = imageJson.getString("HotelImgUrl");
					ImageView view = imageViews.get(imgUrl);
					// If no view was stored for this URL, this call throws into the catch, which
					// logs it, and the loop moves on.
					view.setImageResource(R.drawable.default_image_background);
					imageViews.remove(imgUrl);
				} catch (Exception e) {
					DebugLog2.logDebug("HotelDetailsImagesActivity->", e.getMessage());
				}
			}

			// 再清除内存中的bitmap，释放内存空间
			for (i = 0; i < images.length(); i++) {
				try {
					imageJson = new JSONObject(images.get(i).toString());
					String imgUrl = imageJson.getString("HotelImgUrl");
					Bitmap bp = bitmaps.get(imgUrl);
					// Bitmaps that are null or already recycled are skipped; the map entry is
					// dropped either way.
					if (bp != null && !bp.isRecycled()) {
						bp.recycle();
					}
					
					bitmaps.remove(imgUrl);
				} catch (Exception e) {
					DebugLog2.logDebug("HotelDetailsImagesActivity->", e.getMessage());
				}
			}
		}
		
		/** 设置view的bitmap **/
		private void loadImage(ImageView imageView, String url) {
			// The URL tag is how the callback below finds the cell; if the cell has since been
			// rebound to another URL, findViewWithTag misses it and the late bitmap is not drawn
			// there.
			imageView.setTag(url);
			Bitmap bm = imageLoader.loadImage(url, new ImageLoader.ImageLoadCallback() {
				public void onImageLoaded(Bitmap bm, String url) {
					ImageView iv = (ImageView) imageGrid.findViewWithTag(url);
					if (iv != null) {
						iv.setImageBitmap(bm);
					}
				}
			}, true, 120); 
			
			// With no bitmap returned right away, the cell shows the placeholder until the
			// callback sets one.
			if (bm == null) {
				imageView.setImageResource(R.drawable.default_image_background);
			} else {
				imageView.setImageBitmap(bm);
			}
			
			imageViews.put(url, imageView);
			// A null bitmap is stored as well; releaseImages skips it.
			bitmaps.put(url, bm);
		}
		
		/** 图片数量 **/
		public int getCount() {
			return images == null ? 0 : images.length();
		}

		/** getItem **/
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/** getView **/
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				// New cells fill the column width at a fixed 120-pixel height, centre-cropped, and
				// show the placeholder until loaded.
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
						120));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(R.drawable.default_image_background);
			} else {
				imageView = (ImageView) convertView;
			}

			try {
				_currentUrl = images.getJSONObject(position).getString("HotelImgUrl");
				loadImage(imageView, _currentUrl);
			} catch (JSONException e) {
				DebugLog2.logDebug("HotelDetailsImagesActivity->", e.getMessage());
			} catch (OutOfMemoryError e) {
				DebugLog2.logDebug("HotelDetailsImagesActivity->", e.getMessage());
				// On OutOfMemoryError every tracked view is reset and every tracked bitmap
				// recycled, then this one cell is loaded once more; a second OutOfMemoryError is
				// not caught here.
				releaseImages();
				loadImage(imageView, _currentUrl);
			}
			
			return imageView;
		}
	}

}
