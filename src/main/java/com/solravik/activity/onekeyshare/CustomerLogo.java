package com.solravik.activity.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义添加图标的实体
 */
public class CustomerLogo {
	/** 可用状态的图标 */
    public Bitmap enableLogo;
	/** 不可用状态的图标 */
    public Bitmap disableLogo;
	/** 标注名称 */
    public String label;
	/** 点击时事件 */
    public View.OnClickListener listener;
}
