/*
 * A ViewPager whose height follows the content of its pages instead of the parent's height spec.
 * Pages register their root views with addPageView. selectPage records whether a position has been
 * shown before, then pushes the stored height into the layout params. On the first visit to a
 * position, onMeasure measures every child and keeps the tallest; on later visits, or after
 * setDataHeight, it measures only the registered view for the current position. Swiping can be
 * switched off with setScrollable.
 */
package com.solravik.activity.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solravik.util.DebugLog2;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AutoHeightViewPager extends ViewPager {


    /**
     * Height in pixels that is applied to the pager. onMeasure writes it, and selectPage and
     * setDataHeight copy it into the layout params.
     */
    private int maxPageHeight = 0;

    private int spareCount = 0;
    // 标记，高度是否由数据决定
    public Boolean heightFromData = false;
    private int currentPosition;
    /**
     * Comma-led list of the positions already visited, such as ",0,2". selectPage appends to it
     * and never clears it.
     */
    private String measuredPositions = "";
    /**
     * Page root views keyed by position, filled through addPageView. onMeasure looks up the
     * current page here, and the map's size decides whether selectPage and setDataHeight resize
     * the pager.
     */
    private HashMap<Integer, View> pageViews = new LinkedHashMap<>();

    // 是否可以滑动
    private boolean scrollable = true;

    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPageView(View inflated,int position) {
        pageViews.put(position, inflated);
    }

    /**
     * 选择某页
     */
    public void selectPage(int position) {
        currentPosition = position;


        // A comma is added after both the list and the key so that the search matches whole
        // entries only. For example, with ",12" stored, searching ",12," for ",1," fails, so
        // position 1 still counts as unmeasured.
        String position2 = "," + position;
        // 当前高度是否已有测量结果
        int index = (measuredPositions + ",").indexOf(position2 + ",");
        if (index >= 0) {
            heightFromData = true;
        } else {
            measuredPositions = measuredPositions + position2;
            heightFromData = false;
        }

        DebugLog2.logDebug("auto_current, size", position + "," + pageViews.size());

        // The pager is resized only once at least position+1 pages are registered. It applies the
        // height kept from the last measure pass, and setLayoutParams requests a new layout, which
        // runs onMeasure with the flag just set.
        if (pageViews.size() > position) {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxPageHeight);
            } else {
                params.height = maxPageHeight;
            }
            DebugLog2.logDebug("auto_height", maxPageHeight + "");
            this.setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthS, int heightS) {

        // In this mode maxPageHeight can only grow. Each child is measured with unbounded height
        // and the tallest wins, so pages of 300 and 500 pixels after an earlier maximum of 400
        // leave 500.
        if (!heightFromData) {// 父布局高度会根据子布局自动决定

            // 数据页面会根据数据的大小决定布局的高度
            // 其他纯控件类的页面，高度一直保留最大值

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthS, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                int h = child.getMeasuredHeight();
                if (h > maxPageHeight) {// 采用最大的view的高度
                    maxPageHeight = h;
                }
            }
        } else {// 当前页面的高度由数据大小决定
            // A revisited position takes the height of its own registered view alone, so
            // maxPageHeight can shrink here, for example from 500 to 200 pixels for a short page.
            if (pageViews.size() > currentPosition) {
                View child = pageViews.get(currentPosition);
                child.measure(widthS, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                maxPageHeight = child.getMeasuredHeight();
            }
        }


        // The chosen height is forced as an exact spec, so the ViewPager sizes itself to it
        // whatever height spec the parent passed.
        heightS = MeasureSpec.makeMeasureSpec(maxPageHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthS, heightS);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // When scrolling is off, touches that reach the pager are consumed without going to
        // ViewPager, so no swipe can start.
        if (!scrollable) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false whenever scrolling is off leaves every touch to the child views.
        return scrollable && super.onInterceptTouchEvent(ev);
    }


    /**
     * 通过数据调整布局高度
     */
    public void setDataHeight(int position) {
        // Unlike selectPage, this always switches to per-page measuring and leaves
        // measuredPositions untouched.
        heightFromData = true;
        currentPosition = position;
        if (pageViews.size() > position) {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxPageHeight);
            } else {
                params.height = maxPageHeight;
            }
            DebugLog2.logDebug("auto_dataheight", maxPageHeight + "");
            this.setLayoutParams(params);
        }

    }


    public void setScrollable(boolean canScroll) {
        scrollable = canScroll;
    }
}
