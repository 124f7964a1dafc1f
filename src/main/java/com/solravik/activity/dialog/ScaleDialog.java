/*
 * A theme-based Dialog that switches to the scale window animation style when applyScaleAnim is
 * called.
 */
package com.solravik.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.solravik.activity.R;

public class ScaleDialog extends Dialog {
    public ScaleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 添加缩放动画效果
     */
    public void applyScaleAnim() {
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.good_dialog_anim_scale);
    }
}
