/*
 * Subclasses supply the data rows through getAdapterItemCount and the two item hooks. This class
 * appends one footer row, at the position equal to the data count, only when a footer view is set
 * and the footer is switched visible. Both setters refresh the whole list so that the changed
 * count reaches RecyclerView.
 */
package com.solravik.activity.pull.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表末尾可带一行页脚（如“加载更多”）的 RecyclerView 适配器。子类只管数据行；
 * 页脚视图由 setFooterView 给出，有页脚视图且 setFooterVisible(true) 时才多出最后一行。
 */
public abstract class FooterRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;

	private View footerView;
	private boolean footerVisible = false;

	public abstract int getAdapterItemCount();

	public abstract RecyclerView.ViewHolder createFooterViewHolder(View view);

	public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType, boolean isItem);

	public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem);

	public void setFooterView(View view) {
		footerView = view;
		notifyDataSetChanged();
	}

	public void setFooterVisible(boolean visible) {
		// Notifies only when the value actually changes.
		if (footerVisible != visible) {
			footerVisible = visible;
			notifyDataSetChanged();
		}
	}

	private boolean hasFooter() {
		return footerView != null && footerVisible;
	}

	@Override
	public int getItemCount() {
		return getAdapterItemCount() + (hasFooter() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// The footer sits right after the data, so with 5 data rows it is at position 5.
		return hasFooter() && position == getAdapterItemCount() ? TYPE_FOOTER : TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			// Every footer holder is built around the same footerView instance.
			return createFooterViewHolder(footerView);
		}
		// isItem is always true on this path.
		return onCreateItemViewHolder(parent, viewType, true);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Footer rows are never bound; only data rows reach the subclass.
		if (getItemViewType(position) == TYPE_ITEM) {
			onBindItemViewHolder(holder, position, true);
		}
	}
}
