/*
 * Pager adapter that turns each JSON ad object into a full-bleed ImageView page. instantiateItem
 * reads "ImgUrl", "link" and "type" and loads the image through the context, which must be a
 * HotelInquiresActivity. It stores the link and type on the view under tag_f and tag_ff. Taps pass
 * the view to clickListener, which reads those tags.
 */
package com.solravik.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solravik.activity.HotelInquiresActivity;
import com.solravik.activity.R;
import com.solravik.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdAdapter extends PagerAdapter {

    public interface OnAdClickListener {
        public void onAdClick(View itemView);
    }

    private JSONArray ads;

    private Context context;

    private String tag = "AdAdapter";

    public OnAdClickListener clickListener;

    public AdAdapter(Context ctx, JSONArray ads) {
        this.context = ctx;
        this.ads = ads;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page's key object is the ImageView itself, as returned by instantiateItem.
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        return ads.length();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A missing key, a bad index or a context that is not HotelInquiresActivity throws before
        // addView, so nothing is added; the error is logged and null is returned.
        try {
            JSONObject jsonObject = ads.getJSONObject(position);
            String adImgUrl = jsonObject.getString("ImgUrl");
            String adUrl = jsonObject.getString("link");
            String adType = jsonObject.getString("type");

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            ((HotelInquiresActivity) context).loadImage(adImgUrl, imageView);

            container.addView(imageView);

            // The listener reads the link from tag_f and the ad type from tag_ff.
            imageView.setTag(R.id.tag_f, adUrl);
            imageView.setTag(R.id.tag_ff, adType);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onAdClick(view);
                    }
                }
            });
            return imageView;
        } catch (Exception e) {
            DebugLog.logDebug(tag + "_item", e.toString());
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same ImageView that instantiateItem added and returned.
        container.removeView((View) object);
    }

    public void setClickListener(OnAdClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
