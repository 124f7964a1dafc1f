/*
 * Full-screen gallery for one group of hotel images, launched with an "imgdata" JSON array, a
 * "Hotelname" string and a starting "position". initViews parses the array, binds it to the
 * gallery through NormalImageAdapter and jumps to the starting index. On each selection, the
 * listener shows an "n/total" counter and the image's caption, or the hotel name when the caption
 * is empty or missing. Tapping any of three background layouts closes the screen.
 */
package com.solravik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solravik.activity.base.BaseActivity;
import com.solravik.util.AppManager;
import com.solravik.util.DebugLog2;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示普通图片的功能
 */
public class HotelNormalImagesActivity extends BaseActivity {
    /**
     * Parsed from the "imgdata" extra; stays null if parsing fails, and the adapter then reports
     * no items.
     */
    private JSONArray images;
    private TextView titleView;
    private NormalImageAdapter adapter;
    private Gallery gallery;
    private TextView positionView;
    private TextView hotelNameView;
    private String hotelName = "";
    private int screenWidth;

    /**
     * The array is parsed before the adapter is built, so the adapter receives the parsed value
     * rather than null.
     */
    private void initViews() {
        RelativeLayout img_bg = (RelativeLayout) findViewById(R.id.rl_hotel_normal_img);
        // This layout and the two below all finish the activity on tap, so a tap on the background
        // closes the viewer.
        img_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        LinearLayout line = (LinearLayout) findViewById(R.id.line_normal_bg);
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayout line_nor_top = (LinearLayout) findViewById(R.id.line_nor_top);


        line_nor_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        Display screen = getWindowManager().getDefaultDisplay();
        screenWidth = screen.getWidth();
        Intent intent = getIntent();
        String imgdata = intent.getStringExtra("imgdata");
        try {
            images = new JSONArray(imgdata);
        } catch (JSONException e) {
            DebugLog2.logDebug("HotelNomalImagesActivity", e.getMessage());
        }
        hotelNameView = (TextView) findViewById(R.id.hotel_name);
        hotelName = intent.getStringExtra("Hotelname");
        hotelNameView.setText(hotelName);
        adapter = new NormalImageAdapter(images, this);
        gallery = (Gallery) findViewById(R.id.hotel_normal_images);
        gallery.setAdapter(adapter);
        // The starting index is the grid cell that was tapped; it defaults to 0 when the extra is
        // absent.
        int currentPosition = intent.getIntExtra("position", 0);
        gallery.setSelection(currentPosition);
        titleView = (TextView) findViewById(R.id.image_title);
        positionView = (TextView) findViewById(R.id.image_position);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View _view,
                                       int position, long id) {
                // The gallery index is 0-based, so index 0 of 12 images shows "1/12" and reads
                // entry 0 again through position - 1.
                position = position + 1;
                try {
                    positionView.setText(position + "/" + images.length());
                    String title = images.getJSONObject(position - 1).getString("HotelImgTitle");
                    // An empty caption falls back to the hotel name; a missing HotelImgTitle key
                    // throws and reaches the same fallback in the catch.
                    if (title.equals("") || title == "") {
                        titleView.setText(hotelName);
                    } else {
                        titleView.setText(title);
                    }
                } catch (JSONException e) {
                    titleView.setText(hotelName);
                    DebugLog2.logDebug("HotelNomalImagesActivity", e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_normal_images);
        DebugLog2.logDebug("HotelNomalImagesActivity", "onCreate");
        AppManager.getInstance().addActivity(HotelNormalImagesActivity.this);
        System.gc();
        initViews();
    }

    /**
     * Looked up once per inflated item and stored as its tag, so recycled items are bound without
     * further lookups.
     */
    class ImageItemHolder {
        public RelativeLayout itemLayout;
        public LinearLayout backgroundLayout;
        public ImageView image;
        public ProgressBar loadingBar;
    }

    class NormalImageAdapter extends BaseAdapter {

        private Context context;
        private HashMap<String, ImageView> viewCache = new HashMap<String, ImageView>();
        private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
        /**
         * Holds the URL being bound so that the OutOfMemoryError handler can retry the same image.
         */
        String currentUrl = "";
        private JSONArray images;

        public NormalImageAdapter(JSONArray images, Context context) {
            this.images = images;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null array, left behind by a failed parse, yields an empty gallery.
            return images == null ? 0 : images.length();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageItemHolder holder = null;
            // A new item is inflated and tagged only when there is no view to recycle; otherwise
            // its stored holder is reused.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.normal_image_item, null);
                holder = new ImageItemHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.normal_image);
                holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.image_loading_bar);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_normal_img_item);
                holder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.line_nor_item_bg);
                convertView.setTag(holder);
            } else {
                holder = (ImageItemHolder) convertView.getTag();
            }
            try {
                JSONObject imgObj = images.getJSONObject(position);
                currentUrl = imgObj.getString("HotelImgUrl");
                loadImage(currentUrl, holder.image);
            } catch (JSONException e) {
                DebugLog2.logDebug("HotelNomalImagesActivity", e.getMessage());
            } catch (OutOfMemoryError ex) {
                DebugLog2.logDebug("HotelNomalImagesActivity", ex.getMessage());
                loadImage(currentUrl, holder.image);
            }
            return convertView;
        }


    }
}
