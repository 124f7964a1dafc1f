/*
 * A PopupWindow shown on long press whose content is inflated from a layout chosen by a type code.
 * The constructor inflates the view first, then sets the size and content and enables outside
 * touches and focus, and findView looks up children inside that content.
 */
package com.solravik.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.solravik.activity.R;

/**
 * 长按效果的提示框
 */
public class LongClickPopup extends PopupWindow {

    // 弹出窗口视图
    private View contentView;
    private LayoutInflater inflater;
    private Context context;
    // 弹出窗口对应的功能类型
    private int type;

    public LongClickPopup(Context context, int aType, int width, int height) {
        super(context);
        this.context = context;
        type = aType;
        // Must run before setContentView so that contentView is already set.
        initView();
        this.setWidth(width);
        this.setHeight(height);
        this.setContentView(contentView);
        // PopupWindow that is not focusable and outside touchable will
        // automatically dismiss
        this.setOutsideTouchable(true);
        this.setFocusable(true);
    }

    /**
     * 初始化弹出窗口布局
     */
    private void initView() {
        inflater = LayoutInflater.from(context);

        // Only type 5 has a layout; any other type leaves contentView null, so the popup has no
        // content and findView throws NullPointerException.
        if (type == 5) {
            contentView = inflater.inflate(R.layout.list_item_longclicked_img,
                    null);
        }
    }

    public View findView(int id) {
        return contentView.findViewById(id);
    }

}
