/*
 * Wraps the caller's adapter in an inner adapter. When there are two or more real pages, it adds a
 * copy of the last real page at outer position 0 and a copy of the first real page at outer
 * position count + 1. Every outer position maps to a real index through toRealPosition. The
 * listener added in the constructor jumps without animation from either copy to the real page it
 * mirrors. setAdapter starts on outer position 1, the first real page, and realObserver keeps the
 * wrapper's page count in step with the real adapter.
 */
package com.solravik.activity.loop;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 首尾相接的 ViewPager：多于一页时在两头各多放一页（最后一页和第一页的副本），
 * 滑到副本上就不带动画地跳回对应的真页，看起来就能一直朝一个方向滑。
 */
public class LoopViewPager extends ViewPager {

	private PagerAdapter realAdapter;

	private int scrollState = SCROLL_STATE_IDLE;

	/**
	 * Forwards change notifications from the real adapter to the wrapper; the wrapper's count is
	 * derived from the real count and would otherwise go stale inside the pager.
	 */
	private final DataSetObserver realObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			PagerAdapter wrapper = getAdapter();
			if (wrapper != null) {
				wrapper.notifyDataSetChanged();
			}
		}
	};

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// The state is kept so that onPageSelected can tell a settled selection from one
				// made during a drag or settle.
				scrollState = state;
				if (state == SCROLL_STATE_IDLE) {
					// Waiting for IDLE lets the animated slide onto a copy finish before the copy
					// is swapped for the real page.
					jumpFromCopy();
				}
			}

			@Override
			public void onPageSelected(int position) {
				// 不带动画地翻到副本时没有 IDLE 通知，这里就跳
				if (scrollState == SCROLL_STATE_IDLE) {
					jumpFromCopy();
				}
			}
		});
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Detaches from the previous real adapter so that it stops notifying this pager.
		if (realAdapter != null) {
			realAdapter.unregisterDataSetObserver(realObserver);
		}
		realAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(realObserver);
		}
		super.setAdapter(adapter == null ? null : new LoopAdapter());
		// With 3 real pages, the outer positions are 0..4, and outer position 1 is real page 0.
		if (getRealCount() > 1) {
			setCurrentItem(1, false);
		}
	}

	/** 真页数 */
	public int getRealCount() {
		return realAdapter == null ? 0 : realAdapter.getCount();
	}

	/** 当前真页的下标 */
	public int getRealCurrentItem() {
		return toRealPosition(getCurrentItem());
	}

	/** 把外层页位置换成真页下标 */
	public int toRealPosition(int position) {
		int count = getRealCount();
		if (count <= 1) {
			return position;
		}
		// Example with count 3: outer 0 maps to 2 (the copy of the last page), 1 to 0, 3 to 2, and
		// 4 to 0 (the copy of the first page).
		return (position - 1 + count) % count;
	}

	private void jumpFromCopy() {
		int count = getRealCount();
		if (count <= 1) {
			return;
		}
		int position = getCurrentItem();
		if (position == 0) {
			// Outer 0 shows the last page, so the jump goes to outer count; outer count + 1 shows
			// the first page, so the jump goes to outer 1.
			setCurrentItem(count, false);
		} else if (position == count + 1) {
			setCurrentItem(1, false);
		}
	}

	/** 外层适配器：页数为真页数加 2，每页都交给真适配器按真下标去建 */
	private class LoopAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			int count = getRealCount();
			// With one page or none, no copies are added and outer positions equal real indexes.
			return count > 1 ? count + 2 : count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return realAdapter.isViewFromObject(view, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A copy and the real page it mirrors both ask the real adapter for the same real
			// index.
			return realAdapter.instantiateItem(container, toRealPosition(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			realAdapter.destroyItem(container, toRealPosition(position), object);
		}
	}
}
