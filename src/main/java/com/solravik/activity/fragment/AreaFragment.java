/*
 * Fragment that shows a vertical list of tags from a JSON array through TagAdapter and forwards
 * each tag click to the host's clickAreaItem. The root view is kept in onCreateView. Because the
 * base class calls initView later, the lookups in initView find the list and loading views in that
 * root. setData can arrive before or after that point, and it only fills the list once the views
 * exist and the fragment is attached.
 */
package com.solravik.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solravik.activity.HotelListActivity;
import com.solravik.activity.R;
import com.solravik.activity.adapter.TagAdapter;
import com.solravik.activity.base.BaseFragment;

import org.json.JSONArray;

public class AreaFragment extends BaseFragment {

    private View rootView;

    /**
     * The position goes into both the field and the arguments. initView reads it back from the
     * arguments, which the fragment system keeps when it recreates the fragment.
     */
    public static AreaFragment newInstance(int position){
        AreaFragment f = new AreaFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.position = position;
        f.setArguments(args);
        return f;
    }

    protected RecyclerView recyclerView;
    private View loadingView;

    public int position;


    @Override
    protected void initView() {

        this.position = getArguments().getInt("position");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_list);

        loadingView = rootView.findViewById(R.id.ind_loading);


    }




    /**
     * @Name: setData
     * @Description: 显示数据
     */
    public void setData(JSONArray array){

        // The loading indicator is hidden even when the data cannot be shown yet.
        if (this.loadingView!=null) {
            loadingView.setVisibility(View.GONE);
        }


        // The data is dropped when the fragment is detached or initView has not run yet; nothing
        // stores it for later.
        if (getActivity() != null && recyclerView != null) {
            logInfo("setDataShow", "2");
            TagAdapter dataAdapter = new TagAdapter(getActivity(), array);


            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The click handler casts the host to HotelListActivity, so this fragment must be
            // hosted by that activity.
            dataAdapter.setClickListener(new TagAdapter.OnTagClickListener() {
                @Override
                public void onTagClick(View view) {
                    ((HotelListActivity) getActivity()).clickAreaItem(view);
                }
            });
            recyclerView.setAdapter(dataAdapter);
        }
    }

    public void hideLoadingView(){
        if(loadingView!=null){
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_area;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because initView, which runs later in onActivityCreated, looks up its
        // child views in it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        logInfo("onResume", "1");
    }
}
