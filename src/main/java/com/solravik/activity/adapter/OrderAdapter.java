/*
 * Order list adapter built on FooterRecyclerAdapter, which calls the item and footer holder
 * factories and onBindItemViewHolder. bindOrder first clears the row's click state, then fills the
 * texts from the order JSON when "Result" is true. It shows either a date range with a night count
 * or an hourly time range, and picks a status label. It then attaches a click that opens
 * OrderDetailsActivity with the order JSON. The hotel logo is loaded through the context, which
 * must be a UserOrdersActivity.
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
import com.solravik.activity.OrderDetailsActivity;
import com.solravik.activity.R;
import com.solravik.activity.UserOrdersActivity;
import com.solravik.activity.pull.adapter.FooterRecyclerAdapter;
import com.solravik.util.DateUtil;
import com.solravik.util.DebugLog2;
import com.solravik.util.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderAdapter extends FooterRecyclerAdapter {

    private JSONArray orders;

    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();

    private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    private Context context;

    private String tag = "OrderAdapter";

    private String cityName = App.sessionId;

    public OrderAdapter(Context context, JSONArray orders) {
        this.context = context;
        this.orders = orders;

        inflater = LayoutInflater.from(this.context);
        imageLoader = new ImageLoader();
    }

    public void bindOrder(OrderViewHolder holder, int position, boolean item) {

        try {
            JSONObject jsonObject = orders.getJSONObject(position);

            // Clearing the tag and listener first means a recycled row has no stale click target
            // if a later step throws.
            holder.orderLayout.setTag(R.id.tag_f, null);
            holder.orderLayout.setOnClickListener(null);

            boolean result = jsonObject.getBoolean("Result");

            // When Result is false, the text fields are cleared. The click tag,
            // listener and image are still set.
            if (result) {

                String hotelname = jsonObject.getString("HotelName");
                holder.hotelNameText.setText(hotelname);

                String orderid = jsonObject.getString("Orderid");
                holder.orderNumText.setText(context.getString(R.string.order_head) + orderid);

                String Ysprice = jsonObject.getString("Ysprice");
                holder.priceText.setText("" + Ysprice);

                String startDate = jsonObject.getString("Sdate1"); // 开始时间
                String endDate = jsonObject.getString("Edate1"); // 结束时间

                // 钟点房处理
                boolean isHourly = false;
                // "IsHourRoomOrder" is optional; when it is missing, the order is shown as a
                // nightly stay.
                if (jsonObject.has("IsHourRoomOrder")) {
                    isHourly = jsonObject.getBoolean("IsHourRoomOrder");
                }

                if (isHourly) {
                    holder.startDateText.setText(startDate);
                    holder.endDateText.setText("");

                    // When HourRoom_Hours is positive, the range is shown as "start-end" from
                    // HourRoom_STime and HourRoom_ETime; otherwise nothing is shown.
                    if (jsonObject.getInt("HourRoom_Hours") > 0) {
                        String statr = jsonObject.getString("HourRoom_STime");
                        String end = jsonObject.getString("HourRoom_ETime");

                        String hoursStr = statr + "-" + end;

                        holder.nightsText.setText(hoursStr);
                    } else {
                        holder.nightsText.setText("");
                    }
                } else {
                    holder.startDateText.setText(startDate);
                    holder.endDateText.setText("-" + endDate);

                    // The night count comes from DateUtil.daysBetween on the two parsed dates;
                    // dates one day apart give "1晚".
                    int checkoutInt = DateUtil.daysBetween(DateUtil.parseIsoDate(startDate), DateUtil.parseIsoDate(endDate));

                    String checkoutString = checkoutInt + "晚";
                    holder.nightsText.setText(checkoutString);
                }

                int status = jsonObject.getInt("Status");

                int orderStatus = jsonObject.getInt("OrderStatus");

                int ProcStatus = jsonObject.getInt("ProcStatus");

                // With Status 1, a ProcStatus of 1, 2, 4, 5, 6 or 36 shows confirmed and any other
                // value shows to_confirm. Status 0 or 2 shows forpayment, and 4 to 8 and -1 have
                // fixed labels. Any other Status, such as 3, falls to the cancelled string.
                if (status == 1) {
                    if (ProcStatus == 1 || ProcStatus == 4 || ProcStatus == 5 || ProcStatus == 6 || ProcStatus == 36 || ProcStatus == 2) {
                        holder.stateText.setText(context.getString(R.string.confirmed));
                    } else {
                        holder.stateText.setText(context.getString(R.string.to_confirm));
                    }
                } else if (status == 0 || status == 2) {
                    holder.stateText.setText(context.getString(R.string.forpayment));
                } else if (status == 4) {
                    holder.stateText.setText("已确认");
                } else if (status == 5) {
                    holder.stateText.setText("待确认");
                } else if (status == 6) {
                    holder.stateText.setText("待入住");
                } else if (status == 7) {
                    holder.stateText.setText("待评价");
                } else if (status == 8) {
                    holder.stateText.setText("已评价");
                } else if (status == -1) {
                    holder.stateText.setText("已取消");

                } else {
                    holder.stateText.setText(context.getString(R.string.cancelled));
                }

                // 订单状态优先于上面的状态
                if (orderStatus == 4) {
                    holder.stateText.setText("已确认");
                } else if (orderStatus == 5) {
                    holder.stateText.setText("待确认");
                } else if (orderStatus == 6) {
                    holder.stateText.setText("待入住");
                } else if (orderStatus == 7) {
                    holder.stateText.setText("待评价");
                } else if (orderStatus == 8) {
                    holder.stateText.setText("已评价");
                } else if (orderStatus == -1) {
                    holder.stateText.setText("已取消");

                }
            } else {
                holder.hotelNameText.setText("");
                holder.orderNumText.setText("");
                holder.priceText.setText("");
                holder.startDateText.setText("");
                holder.endDateText.setText("");
                holder.nightsText.setText("");
                holder.stateText.setText("");
            }

            // The tag holds the whole order JSON text; the click handler reads it back and sends
            // it as "data".
            holder.orderLayout.setTag(R.id.tag_f, jsonObject.toString());
            holder.orderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent intent = new Intent(context, OrderDetailsActivity.class);

                        Bundle bundle = new Bundle();
                        // The details screen gets type 1 and the order JSON text.
                        bundle.putInt("type", 1);
                        bundle.putString("data", v.getTag(R.id.tag_f).toString());
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    } catch (Exception e) {
                        DebugLog2.logDebug(tag, e.toString());
                    }
                }
            });

            // 图片
            String imgUrl = jsonObject.getString("HotelLogo");
            // A non-empty URL is loaded through the context cast to UserOrdersActivity; an empty
            // one clears the image so a recycled row shows no old logo.
            if (!imgUrl.equals("")) {
                ((UserOrdersActivity) context).loadImage(imgUrl, holder.hotelImage);
            } else {
                holder.hotelImage.setImageDrawable(null);
            }

        } catch (Exception e) {
            // Any missing key or cast failure is logged; the fields set before the failure keep
            // their new values.
            DebugLog2.logError(tag, e.toString());
        }
    }

    @Override
    public int getAdapterItemCount() {
        // A null array means zero items; the footer row is handled by FooterRecyclerAdapter.
        return (orders == null) ? 0 : orders.length();
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView hotelNameText;
        private TextView orderNumText;
        private TextView priceText;
        private TextView stateText;
        private TextView startDateText;
        private TextView endDateText;
        private TextView nightsText;

        private ImageView hotelImage;
        private LinearLayout orderLayout;

        public OrderViewHolder(View itemView, boolean isItem) {
            super(itemView);

            // Footer holders skip the lookups, so all their view fields stay null and they must
            // never be passed to bindOrder.
            if (isItem) {
                hotelNameText = (TextView) itemView.findViewById(R.id.hotel_name);
                orderNumText = (TextView) itemView.findViewById(R.id.order_num);
                priceText = (TextView) itemView.findViewById(R.id.order_price);
                stateText = (TextView) itemView.findViewById(R.id.order_state);
                startDateText = (TextView) itemView.findViewById(R.id.tv_ord_sdate);
                endDateText = (TextView) itemView.findViewById(R.id.tv_ord_edate);

                orderLayout = (LinearLayout) itemView.findViewById(R.id.line_order_item);

                hotelImage = (ImageView) itemView.findViewById(R.id.img_ord_hotel);

                nightsText = (TextView) itemView.findViewById(R.id.tv_ord_num);
            }
        }
    }

    public OrderViewHolder newFooterViewHolder(View view) {
        return new OrderViewHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(View view) {
        return this.newFooterViewHolder(view);
    }

    public OrderViewHolder createItemViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Builds an item holder from user_orders_item with the lookups enabled, whatever isItem is
        // passed.
        return new OrderViewHolder(inflater.inflate(R.layout.user_orders_item, parent, false), true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return this.createItemViewHolder(parent, viewType, isItem);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder baseViewHolder, int position, boolean isItem) {
        OrderViewHolder vh = (OrderViewHolder) baseViewHolder;
        this.bindOrder(vh, position, isItem);
    }
}
