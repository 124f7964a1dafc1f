/*
 * One order-status page of the member's order list, loading pages of 20 through an AsyncTask. New
 * orders are appended to a JSONArray that the adapter holds. A "more" footer stays visible while
 * the last page was full, and tapping it requests the next page. initView sets up the views and
 * adapter that showOrders later updates, and initData starts the first load. The loading flag
 * keeps at most one request in flight.
 */
package com.solravik.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solravik.activity.R;
import com.solravik.activity.adapter.OrderAdapter;
import com.solravik.activity.base.BaseFragment;
import com.solravik.activity.model.ApiConfig;
import com.solravik.activity.model.LocationResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 我的订单里一个状态页：按会员卡号和订单状态分页取订单（每页20条），末尾的“更多”页脚取下一页。
 */
public class OrderFragment extends BaseFragment {

    private static final String ORDERS_PATH = "users.asmx/GetUserOrders";
    private static final int PAGE_SIZE = 20;

    /**
     * initView reads these arguments back, by the same keys, as status and restCard.
     */
    public static OrderFragment newInstance(int index, int statusValue, String restCard) {
        OrderFragment f = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("status", statusValue);
        args.putString("restCard", restCard);
        f.setArguments(args);
        return f;
    }

    private int status;
    private String restCard = "";
    /**
     * The last page loaded successfully, with 0 before any load; pages are 1-based, since requests
     * ask for pageIndex+1.
     */
    private int pageIndex = 0;
    /**
     * Set before a request and cleared in onPostExecute, so repeated footer taps do not start
     * overlapping loads.
     */
    private boolean loading = false;
    /**
     * The adapter is built on this same array, so after appending here notifyDataSetChanged shows
     * the new rows.
     */
    private JSONArray orders = new JSONArray();

    private OrderAdapter adapter;
    private TextView emptyText;
    private TextView moreText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_list;
    }

    @Override
    protected void initView() {
        status = getArguments().getInt("status");
        restCard = getArguments().getString("restCard");

        emptyText = (TextView) contentView.findViewById(R.id.tv_order_list_null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rcv_order_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OrderAdapter(getActivity(), orders);

        // Inflating with the parent but not attaching gives the footer RecyclerView layout params.
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.show_more_comments, recyclerView, false);
        moreText = (TextView) footer.findViewById(R.id.show_more_comments_text);
        moreText.setText(getString(R.string.need_more));
        footer.findViewById(R.id.show_more_comments_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });
        adapter.setFooterView(footer);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        loadNextPage();
    }

    private void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        // For example, after page 2 has loaded this requests page 3.
        new OrdersTask().execute(pageIndex + 1);
    }

    private class OrdersTask extends AsyncTask<Integer, Void, LocationResult> {

        /**
         * Remembers which page this task asked for, so the result is recorded against that page.
         */
        private int page;

        @Override
        protected LocationResult doInBackground(Integer... params) {
            page = params[0];
            Map<String, String> map = new HashMap<String, String>();
            map.put("restcard", restCard);
            map.put("status", "" + status);
            map.put("pageIndex", "" + page);
            map.put("pageSize", "" + PAGE_SIZE);
            return requestData(ApiConfig.baseUrl + ORDERS_PATH, map);
        }

        @Override
        protected void onPostExecute(LocationResult result) {
            // loading is cleared even when the fragment has gone, so a later load is not blocked.
            loading = false;
            // 页面已离开时不再动界面
            if (getActivity() == null) {
                return;
            }
            showOrders(page, parseResult(result));
        }
    }

    /**
     * 回复是订单的 JSON 数组；不满一页说明没有下一页了。第一页就没有订单时显示空提示。
     */
    private void showOrders(int page, String response) {
        int count = 0;
        try {
            // An empty reply leaves count at 0 and pageIndex unchanged, which hides the footer.
            if (!response.equals("")) {
                JSONArray array = new JSONArray(response);
                count = array.length();
                for (int i = 0; i < count; i++) {
                    orders.put(array.getJSONObject(i));
                }
                // pageIndex moves forward only after a page parses.
                pageIndex = page;
            }
        } catch (Exception e) {
            logInfo("showOrders", e.toString());
            // 取失败时保留“更多”页脚，可再点一次重取这一页
            emptyText.setVisibility(View.GONE);
            adapter.setFooterVisible(true);
            adapter.notifyDataSetChanged();
            return;
        }
        emptyText.setVisibility(orders.length() == 0 ? View.VISIBLE : View.GONE);
        // A full page of 20 keeps the footer, while 7 hides it. If a full page is followed by an
        // empty one, the next tap hides the footer.
        adapter.setFooterVisible(count >= PAGE_SIZE);
        adapter.notifyDataSetChanged();
    }
}
