/*
 * Base fragment that inflates the layout a subclass names, then calls the subclass hooks once the
 * activity exists. onCreateView inflates getLayoutId into contentView. onActivityCreated then
 * builds the loading dialog and calls initView and initData in that order, so both hooks can use
 * the inflated view and the dialog. It also provides GET and POST requests through ApiConfig, a
 * response parser, and loading and toast helpers for its subclasses.
 */
package com.solravik.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.solravik.activity.R;
import com.solravik.activity.model.ApiConfig;
import com.solravik.activity.model.LocationResult;
import com.solravik.ui.ScaledDialog;
import com.solravik.util.DebugLog2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public abstract class BaseFragment extends Fragment {

    protected View contentView;

    public ScaledDialog loadingDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The dialog is built here rather than in onCreateView because it needs the host activity.
        this.loadingDialog = new ScaledDialog(getActivity(), R.layout.solravik_loading_dialog, R.style.FullHeightDialog);

        initView();
        initData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layoutId = getLayoutId();
        // A zero or negative id means the subclass gave no layout, and it fails fast with
        // IllegalStateException.
        if (layoutId <= 0) {
            throw new IllegalStateException("You must provide  a righr layoutId");
        }
        // Passing false attaches nothing to the container; the fragment system adds the returned
        // view itself.
        contentView = inflater.inflate(layoutId, container, false);
        return contentView;
    }

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * 将layout的Id设为抽象函数，让具体的Fragment对应相应的布局文件
     */
    protected abstract int getLayoutId();

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 在Fragment输出日志
     */
    protected void logInfo(String tag, String info) {
        DebugLog2.logDebug(this.getClass().getSimpleName() + "_" + tag, info);
    }


    /**
     * 请求数据
     */
    public LocationResult requestData(String requestName, Map<String, String> params) {
        try {
            ApiConfig api = new ApiConfig();
            LocationResult result = api.request(requestName, params);
            DebugLog2.logDebug(this.getClass().getSimpleName() + "_url", api.buildUrl(requestName, params));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog2.logDebug(this.getClass().getSimpleName() + "_GetHttpData", e.toString());
        }
        return null;
    }

    /**
     * 请求数据
     */
    public LocationResult requestDataByPost(String requestName, Map<String, String> params) {
        // Same flow as requestData, but it goes through requestByPost. The logged URL is still
        // built from the name and parameters, as for GET.
        try {
            ApiConfig api = new ApiConfig();
            LocationResult result = api.requestByPost(requestName, params);
            DebugLog2.logDebug(this.getClass().getSimpleName() + "_url", api.buildUrl(requestName, params));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog2.logDebug(this.getClass().getSimpleName() + "_GetHttpData", e.toString());
        }
        return null;
    }

    /**
     * 解析结果
     */
    public String parseResult(LocationResult result) {
        // Unlike BaseActivity's parser, status 0 shows request_error here and any other non-200
        // status shows result_error. A 200 response with an empty body returns that empty body. It
        // also logs the status code on every non-null result.
        String str = "";
        if (result != null) {
            DebugLog2.logDebug("baseCheckResult_code", result.statusCode + "");
            if (result.statusCode == 0) {
                showToast(getString(R.string.request_error));
            } else if (result.statusCode == 500) {
                showToast(getString(R.string.host_error));

            } else {
                boolean isSuccess = result.statusCode == 200;
                if (isSuccess) {

                    str = result.body;
                    if (!str.equals("")) {
                        String r = "";
                        try {
                            // If the charset lookup fails, r stays "" and an empty string is
                            // returned.
                            r = URLDecoder.decode(str, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        r = r.replace("<string xmlns=\"http://tempuri.org/\">", "");
                        r = r.replace("<string xmlns=\"http://jf.hotelapp.example/\">", "");
                        r = r.replace("</string>", "");
                        r = r.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");

                        return r;
                    }
                } else {
                    DebugLog2.logDebug("baseCheckResult", result.exception.toString());
                    showToast(getString(R.string.result_error));
                }

            }

        }
        return str;
    }


    public void showLoading() {

        if (loadingDialog != null) {

            // The close icon is hidden, so only hideLoading removes the dialog.
            ImageView iv_close = (ImageView) loadingDialog.findViewById(R.id.close_dialog_icon);
            iv_close.setVisibility(View.GONE);
            loadingDialog.show();
        }
    }

    public void hideLoading() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 在发出请求之前执行的操作
     */
    public void onBeforeRequest() {

    }


}
