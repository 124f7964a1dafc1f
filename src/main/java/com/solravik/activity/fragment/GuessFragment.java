/*
 * Fragment that shows a two-column grid of hotels inside an AutoHeightViewPager page and lets a
 * logged-in user like or unlike a hotel. onCreateView registers its root view with the pager so
 * that the pager can measure this page's height. setData builds a GuessHotelAdapter whose clicks
 * go to onLikeClick. That method reads the hotel and its like state from the clicked view's tags
 * and runs a LikeTask. The task restores the clicked button and action, parses the reply, and
 * updates the tag and icon through handleLikeResult.
 */
package com.solravik.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solravik.App;
import com.solravik.activity.R;
import com.solravik.activity.adapter.GuessHotelAdapter;
import com.solravik.activity.base.AutoHeightViewPager;
import com.solravik.activity.base.BaseFragment;
import com.solravik.activity.model.ApiConfig;
import com.solravik.activity.model.LocationResult;
import com.solravik.util.AppPrefs;
import com.solravik.util.DebugLog2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessFragment extends BaseFragment {


    private String logTag = "GuessFragment";


    /**
     * The pager is set only here and is not stored in the arguments. An instance created without
     * this method has a null pager, and onCreateView then skips registration.
     */
    public static GuessFragment newInstance(int position, AutoHeightViewPager pager){
        GuessFragment f = new GuessFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.pager = pager;
        f.position = position;
        f.setArguments(args);
        return f;
    }

    protected RecyclerView recyclerView;
    private View loadingView;

    public int position;

    public AutoHeightViewPager pager;

    private View rootView;

    @Override
    protected void initView() {

        logInfo("initView", "1");

        this.position = getArguments().getInt("position");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_guess_list);

        loadingView = rootView.findViewById(R.id.ind_loading);
        // The loading indicator stays visible until setData or hideLoadingView hides it.
        loadingView.setVisibility(View.VISIBLE);

    }

    /**
     * @Name: setData
     * @Description: 显示数据
     */
    public void setData(JSONArray array){

        logInfo("setDataShow", "1");

        // The loading view is hidden first, so it disappears even when the fragment is detached or
        // the array is null.
        hideLoadingView();

        if(getActivity()!=null) {
            logInfo("setDataShow", "2");
            // A null array leaves any previous adapter in place.
            if (array != null) {
                adapter = new GuessHotelAdapter(getActivity(), array);


                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                // Nested scrolling is off, so the grid does not scroll on its own inside the
                // pager, whose height comes from this page's content.
                recyclerView.setNestedScrollingEnabled(false);

                adapter.setClickListener(new GuessHotelAdapter.OnHotelClickListener() {
                    @Override
                    public void onHotelClick(View view) {
                        onLikeClick(view);
                    }
                });

                recyclerView.setAdapter(adapter);

            }
        }else{
            logInfo("setDataShow", "getActivity is null");
        }

        logInfo("setDataShow", "3");
    }

    @Override
    protected void initData() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logInfo("onCreateView", "1");
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (pager != null) {
            pager.addPageView(rootView, position);
        }

        return rootView;
    }


    @Override
    protected int getLayoutId() {
        logInfo("getLayoutId", "1");
        return R.layout.fragment_guess;
    }


    @Override
    public void onResume() {
        super.onResume();
        DebugLog2.logDebug(logTag + "_onResume", "1");

    }

    public void hideLoadingView() {
        // If initView has not stored the view yet, it is looked up in rootView. Before
        // onCreateView has run, the method returns without doing anything.
        if (this.loadingView == null) {
            logInfo("closeLoading", "v_loading is null");
            if (rootView == null) {
                return;
            } else {
                this.loadingView = rootView.findViewById(R.id.ind_loading);
            }
        }
        this.loadingView.setVisibility(View.GONE);
    }


    private Boolean loggedIn = false;

    // 点击数据，检查是否已登录
    private void onLikeClick(View v) {

        // Login is checked on every click; without it, only a toast is shown.
        loggedIn = AppPrefs.hasLogined(getActivity());
        if (loggedIn) {
            try {
                likeButton = (ImageView) v;
                // tag_f holds the like state, where "1" means liked, and tag_ff holds the hotel
                // id. A missing tag throws here, and the catch below logs it.
                String status = v.getTag(R.id.tag_f).toString();
                String hotelId = v.getTag(R.id.tag_ff).toString();

                // Each LikeTask keeps the action and button of its own click and restores them
                // before handleLikeResult runs.
                pendingUrl = status.equals("1") ? removeUserUrl : addUserUrl;
                String restcard = App.appConfig.restCard;
                // The array order is action path, restcard, hotel id, which is the order
                // requestLike reads.
                String[] params = new String[]{pendingUrl, restcard, hotelId};

                new LikeTask().execute(params);

            } catch (Exception e) {
                DebugLog2.logDebug(logTag + "_like", e.toString());
            }
        } else {
            showToast("请先登录再收藏酒店！");

        }

    }

    private ImageView likeButton;


    private class LikeTask extends AsyncTask<String, Void, LocationResult> {

        /**
         * These initializers run inside new LikeTask(), after onLikeClick has set likeButton and
         * pendingUrl, so each task captures the values from its own click.
         */
        private final ImageView button = likeButton;
        private final String url = pendingUrl;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, while pendingUrl still holds
            // this click's action, so the override below can show the loading dialog.
            onBeforeRequest();
        }

        @Override
        protected LocationResult doInBackground(String... params) {

            try {

                // Any exception is logged and null is returned. parseResult then returns "", and
                // handleLikeResult does nothing.
                return requestLike(params);

            } catch (Exception e) {
                e.printStackTrace();
                DebugLog2.logDebug(logTag + "_GetHttpData", e.toString());
            }


            return null;
        }

        /**
         * 针对UI界面进行操作
         */
        @Override
        protected void onPostExecute(LocationResult result) {
            onResult(result);
        }

        protected void onResult(LocationResult result) {

            // For example, if hotel A is clicked and then hotel B before A's reply arrives, the
            // fields point to B. A's task puts A's button and action back before its result is
            // handled.
            hideLoading();
            String msg = parseResult(result);
            likeButton = button;
            pendingUrl = url;
            handleLikeResult(msg);

        }

    }

    // 需要执行的操作
    private String addUserUrl = "users.asmx/AddUserColl";
    private String removeUserUrl = "users.asmx/DelUserColl";
    private String pendingUrl = "";

    // 请求数据
    public LocationResult requestLike(String[] params) {
        Map<String, String> map = new HashMap();
        // Only the add and remove actions get the restcard and hotelid parameters; any other path
        // is sent without parameters.
        if (params[0].equals(addUserUrl) || params[0].equals(removeUserUrl)) {
            map.put("restcard", params[1]);
            map.put("hotelid", params[2]);
        }
        return requestData(ApiConfig.baseUrl + params[0], map);
    }

    public void handleLikeResult(String str) {
        try {

            if (!str.equals("")) {
                // The reply is expected to be a JSON array whose first object has an int "Result"
                // and a string "ErrMsg". A parse error or a missing key is caught below and
                // logged.
                JSONArray array = new JSONArray(str);
                JSONObject object = array.getJSONObject(0);

                int result = object.getInt("Result");

                // Result 1 means the requested action succeeded, and any other value leaves the
                // opposite state. For example, a failed add (Result 0) sets the tag to "0" and
                // shows the unliked icon.
                if (pendingUrl.equals(addUserUrl)) {
                    if (result == 1) {
                        likeButton.setTag(R.id.tag_f, "1");
                        likeButton.setImageDrawable(getActivity().getDrawable(R.drawable.icon_like_done));
                    } else {
                        likeButton.setTag(R.id.tag_f, "0");
                        likeButton.setImageDrawable(getActivity().getDrawable(R.drawable.icon_like_undo));
                    }
                } else if (pendingUrl.equals(removeUserUrl)) {
                    if (result == 1) {
                        likeButton.setTag(R.id.tag_f, "0");
                        likeButton.setImageDrawable(getActivity().getDrawable(R.drawable.icon_like_undo));
                    } else {
                        likeButton.setTag(R.id.tag_f, "1");
                        likeButton.setImageDrawable(getActivity().getDrawable(R.drawable.icon_like_done));
                    }
                }

                // ErrMsg is shown as a toast whether or not the action succeeded.
                String msg = object.getString("ErrMsg");
                showToast(msg);


            }


        } catch (Exception e) {
            DebugLog2.logDebug(logTag + "_AfterData", e.toString());
        }

    }


    @Override
    public void onBeforeRequest() {

        // The loading dialog is shown only for the two like actions.
        if (pendingUrl.equals(addUserUrl) || pendingUrl.equals(removeUserUrl)) {
            showLoading();
        }

    }

    public boolean isActivityMissing(){
        boolean missing = false;
        // Returns true when the fragment is not attached to an activity, because getActivity is
        // then null.
        if(getActivity()==null){
            missing = true;
        }
        return missing;
    }


    private GuessHotelAdapter adapter;

}
