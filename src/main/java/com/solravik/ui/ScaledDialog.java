/*
 * Opens a dialog from a layout resource and sizes its window in density-independent units,
 * centred, fully opaque and with a scale animation style.
 */
package com.solravik.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.solravik.activity.R;

public class ScaledDialog extends Dialog{

	/**
	 * Sizes are in dp and get multiplied by display density, so at density 2.0 the 280 by 80
	 * default becomes a 560 by 160 pixel window.
	 */
	private static int DEFAULT_WIDTH = 280;
	private static int DEFAULT_HEIGHT = 80; 

	public ScaledDialog(final Context context, int resLayout, int theme){
		this(context, DEFAULT_WIDTH, DEFAULT_HEIGHT, resLayout, theme);
	}

	public ScaledDialog(final Context context, int width, int height, int resLayout, int theme){
		super(context, theme);

		setContentView(resLayout);
		Window dialogWindow = getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		float density= getDensity(context);
		// Fractional pixels are truncated: 280 dp at density 1.5 gives 420 px, and 80 gives 120.
		lp.width = (int) (width*density);
		lp.height = (int) (height*density);
		lp.gravity = Gravity.CENTER;
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);
		dialogWindow.setWindowAnimations(R.style.good_dialog_anim_scale);
		
	}


	private float getDensity(Context context){
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}
	
}
