/*
 * RecyclerView adapter that lists hotels from a JSON array with the hotel_list_item_guess layout.
 * bindHotel fills each row from the hotel object and loads the logo through the context, which
 * must be a HotelInquiresActivity. The like icon carries the collect status and hotelID as tags,
 * and its taps go to clickListener. A row tap rebuilds the hotel from the row's tag and adds
 * cityName. It moves that entry to the front of the browsing history in AppPrefs, then opens
 * HotelDetailsRoomsActivity.
 */
package com.solravik.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravik.App;
import com.solravik.activity.HotelDetailsRoomsActivity;
import com.solravik.activity.HotelInquiresActivity;
import com.solravik.activity.R;
import com.solravik.util.AppPrefs;
import com.solravik.util.DebugLog2;
import com.solravik.util.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessHotelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnHotelClickListener {
        public void onHotelClick(View itemView);
    }

    private JSONArray hotels;

    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();

    private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    private Context context;

    private String tag = "GuessHotelAdapter";

    /**
     * Set through setClickListener; while it is null, taps on the like icon do nothing.
     */
    public OnHotelClickListener clickListener;

    /**
     * Read from App.selectedCity (the city of the home form) once, when the adapter is created.
     * Later reassignments are not seen.
     */
    private String cityName = App.selectedCity;

    public GuessHotelAdapter(Context context, JSONArray hotels) {
        this.context = context;
        this.hotels = hotels;

        inflater = LayoutInflater.from(this.context);
        imageLoader = new ImageLoader();
    }

    /**
     * Passes the full hotel JSON text, the city and the hotelID as the extras "hoteldata",
     * "cityname" and "hotelid". If "hotelID" is missing, the error is logged and no activity
     * starts.
     */
    private void openHotelDetail(JSONObject hotel) {
        Intent intent = new Intent(context, HotelDetailsRoomsActivity.class);

        try {
            String hotelID = hotel.getString("hotelID");
            Bundle bundle = new Bundle();
            bundle.putString("hoteldata", hotel.toString());

            DebugLog2.logTransition(tag, cityName);
            bundle.putString("cityname", cityName);
            bundle.putString("hotelid", hotelID);

            intent.putExtras(bundle);

            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog2.logDebug(tag + "_to_detail", e.toString());
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        return (hotels == null) ? 0 : hotels.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHotelViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, final int position) {
        // The cast holds because createHotelViewHolder returns only HotelViewHolder instances.
        HotelViewHolder vh = (HotelViewHolder) baseViewHolder;
        this.bindHotel(vh, position);
    }

    public void setClickListener(OnHotelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindHotel(HotelViewHolder holder, int position) {
        try {
            JSONObject jsonObject = hotels.getJSONObject(position);
            String hotelName = jsonObject.getString("hotelName");
            // Names longer than 11 characters are cut to their first 11 plus "...", so a
            // 15-character name is shown as 14 characters.
            if (hotelName.length() > 11) {
                hotelName = hotelName.substring(0, 11) + "...";
            }

            holder.nameText.setText(hotelName);

            int grade = jsonObject.getInt("avgcomment");
            String gradeString = "";
            // A grade of 0 or less leaves the field empty. A positive grade, such as 4, goes into
            // the hotel_grade format, followed by a "|" separator.
            if (grade > 0) {
                gradeString += String.format(context.getString(R.string.hotel_grade), "" + grade) + "|";
            }
            holder.gradeText.setText(gradeString);

            int count = jsonObject.getInt("commentCount");
            String cnStr = "";
            // A comment count of 0 or less shows no comment text.
            if (count > 0) {
                cnStr += String.format(context.getString(R.string.hotel_list_pinglun), "" + count);
            }
            holder.commentText.setText(cnStr);

            String address = jsonObject.getString("address");
            holder.addressText.setText(address);

            String price = jsonObject.getString("price");
            holder.priceText.setText(price);

            String imgUrl = jsonObject.getString("hotelLogo");
            // An empty logo URL skips loading; otherwise the context is cast to
            // HotelInquiresActivity to load the image.
            if (!imgUrl.equals("")) {
                ((HotelInquiresActivity) context).loadImage(imgUrl, holder.mainImage);
            }

            int likeStatus = jsonObject.getInt("IsCollect");
            // Only IsCollect == 1 shows the liked icon; any other value shows the not-liked icon.
            if (likeStatus == 1) {
                holder.likeIcon.setImageDrawable(context.getDrawable(R.drawable.icon_like_done));
            } else {
                holder.likeIcon.setImageDrawable(context.getDrawable(R.drawable.icon_like_undo));
            }

            // The like listener reads the status string from tag_f and the hotelID from tag_ff.
            holder.likeIcon.setTag(R.id.tag_f, "" + likeStatus);
            holder.likeIcon.setTag(R.id.tag_ff, jsonObject.getString("hotelID"));

            holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onHotelClick(view);
                    }
                }
            });

            // The row keeps the hotel JSON text as its tag, so the click handler rebuilds the
            // hotel from the view and does not depend on the bound position.
            holder.lineLayout.setTag(jsonObject.toString());
            holder.lineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // cityname is added before the object is written out, so the history entry
                        // and the detail extras both carry the city.
                        final JSONObject jsonObject = new JSONObject(v.getTag().toString());
                        jsonObject.put("cityname", cityName);

                        String history = AppPrefs.getHistory(context);
                        String newHistory = "";

                        // History is stored as one comma-joined string of JSON texts, newest
                        // first. An empty string means no earlier entries.
                        if (!history.equals("")) {
                            // The leading comma puts every entry after a comma, so a match is
                            // found at index 1 or later and the comma before it sits at x - 1.
                            newHistory = ("," + history);

                            // 从浏览记录中移除已有的同一条记录
                            String tj = jsonObject.toString();
                            int x = newHistory.indexOf(tj);

                            // For example, with history "A,B" and a tap on B: newHistory is ",A,B"
                            // and x is 3. earlystr is ",A" and laststr is empty, so "B,A" is
                            // saved. For a tap on A, x is 1, earlystr is "" and laststr is ",B",
                            // so "A,B" is saved.
                            if (x > 0) {
                                String earlystr = newHistory.substring(0, x - 1);
                                String laststr = newHistory.substring(x + tj.length());
                                DebugLog2.logDebug(tag, earlystr);
                                DebugLog2.logDebug(tag, laststr);
                                newHistory = earlystr + laststr;
                            }
                        }
                        // The tapped hotel is written first, followed by the remaining history,
                        // which is empty or starts with a comma.
                        AppPrefs.saveHistory(context, jsonObject.toString() + newHistory);
                        openHotelDetail(jsonObject);
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {
            // When binding fails, the tag and both listeners are cleared so a recycled row does
            // not act on the previous hotel; texts already set stay.
            holder.lineLayout.setTag(null);
            holder.lineLayout.setOnClickListener(null);
            holder.likeIcon.setOnClickListener(null);
            DebugLog2.logDebug(tag + "_bind", e.toString());
        }
    }

    public HotelViewHolder createHotelViewHolder(ViewGroup parent, int viewType) {
        return new HotelViewHolder(inflater.inflate(R.layout.hotel_list_item_guess, parent, false));
    }

    /**
     * Holds the views of one hotel_list_item_guess row, looked up once when the row is inflated.
     */
    class HotelViewHolder extends RecyclerView.ViewHolder {
        ImageView mainImage;
        TextView nameText;
        TextView gradeText;
        TextView commentText;
        TextView priceText;
        ImageView likeIcon;
        LinearLayout lineLayout;
        TextView addressText;

        public HotelViewHolder(View view) {
            super(view);

            mainImage = (ImageView) view.findViewById(R.id.hotel_main_image);

            likeIcon = (ImageView) view.findViewById(R.id.img_like);
            nameText = (TextView) view.findViewById(R.id.tv_hotel_name);
            addressText = (TextView) view.findViewById(R.id.tv_hotel_address_detail);
            gradeText = (TextView) view.findViewById(R.id.tv_hotel_grade);
            commentText = (TextView) view.findViewById(R.id.tv_hotel_pinglun);
            priceText = (TextView) view.findViewById(R.id.tv_hotel_price);
            addressText = (TextView) view.findViewById(R.id.tv_hotel_address_detail);

            lineLayout = (LinearLayout) view.findViewById(R.id.line_hotel_list);

        }
    }
}
