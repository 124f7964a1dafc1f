/*
 * Tints or decorates one activity's status bar and moves its content so nothing is hidden beneath
 * the bar. Options are set through a chain of create and setStatusBarColor2, and apply does all
 * the work afterwards. apply first makes the bar translucent or transparent. It then paints the
 * color directly on Lollipop and later, or on KitKat adds a view of status-bar height in its
 * place. Finally it adjusts padding or fitsSystemWindows on the content, and below KitKat the bar
 * itself is left alone.
 */
package com.solravik.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StatusBarHelper {

    private Activity activity;
    private int contentViewId;
    private boolean fitsSystemWindows;
    /**
     * When true, apply pads the content by the status bar height plus the action bar height.
     */
    private boolean paddingEnabled;
    private Drawable statusBarDrawable;
    /**
     * -1 marks that no color was chosen, and apply skips the color step while the field holds it.
     */
    private int statusBarColor = -1;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Return the action bar height.
     *
     * @param context The context.
     * @return the action bar height
     */
    public static int getActionBarHeight(Context context) {
        int actionbarHeight;
        // Resolves the theme's actionBarSize attribute and converts it to pixels for the current
        // display; before ICE_CREAM_SANDWICH the result is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TypedValue tv = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.actionBarSize,
                    tv, true);
            actionbarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    context.getResources().getDisplayMetrics());
        } else {
            actionbarHeight = 0;
        }
        return actionbarHeight;
    }

    /**
     * 状态栏着色控制类
     */
    public static StatusBarHelper create(Activity activity) {
        // Same as the constructor, but returns the helper so that setStatusBarColor2 and apply can
        // be chained.
        return new StatusBarHelper(activity);
    }

    /**
     * 设置状态栏颜色
     */
    private void applyColorBar(final Activity activity, int statusBarColor) {
        // KitKat Apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //fits by add a empty view height equals to status bar height ,Or set ContentView fitsSystemWindow to true
            if (isFitsSystemWindows()) {
                // Wraps the view with id contentViewId in a vertical LinearLayout topped by a
                // bar-height view of the color, then puts the wrapper at index 0 of content's
                // first child. That child must be an android.support.v4.widget.DrawerLayout, and
                // contentViewId must name a direct child of it.
                ViewGroup content = (ViewGroup) (activity
                        .findViewById(android.R.id.content));
                View rootView = content.getChildAt(0);

                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);

                View statusBarView = new View(activity);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(activity));
                statusBarView.setBackgroundColor(statusBarColor);
                root.addView(statusBarView, lp);

                android.support.v4.widget.DrawerLayout contentLayout = (android.support.v4.widget.DrawerLayout) rootView;
                View contentView = activity.findViewById(contentViewId);
                contentLayout.removeView(contentView);
                // The moved view keeps its original layout params inside the new LinearLayout.
                root.addView(contentView, contentView.getLayoutParams());
                // Index 0 puts the wrapper first, where a DrawerLayout expects its main content
                // ahead of the drawers.
                contentLayout.addView(root, 0);
            } else {
                ViewGroup contentView = (ViewGroup) this.activity.getWindow()
                        .getDecorView()
                        .findViewById(android.R.id.content);
                // Top padding equal to the bar height keeps content from sitting under the
                // translucent or transparent bar.
                contentView.setPadding(0,
                        getStatusBarHeight(this.activity),
                        0,
                        0);

                // LOLLIPOP Apps
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Lollipop can color the bar directly, which works because
                    // setTranslucentStatus has already set FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and
                    // cleared the translucent flag.
                    activity.getWindow().setStatusBarColor(
                            statusBarColor);
                } else {
                    // KitKat has no bar color API, so a colored view of bar height is added to the
                    // decor view under the translucent bar.
                    ViewGroup decorView = (ViewGroup) this.activity.getWindow()
                            .getDecorView();
                    View statusBarView = new View(activity);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            getStatusBarHeight(activity));

                    statusBarView.setBackgroundColor(statusBarColor);
                    decorView.addView(statusBarView, lp);
                }
            }

        }
    }

    /**
     * 设置状态栏颜色Drawable
     */
    private void applyDrawableBar(Activity activity,
            Drawable aStatusBarDrawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarView = new View(activity);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(activity));

            // setBackground exists from Jelly Bean on; older versions need setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                statusBarView.setBackground(aStatusBarDrawable);
            } else {
                statusBarView
                        .setBackgroundDrawable(aStatusBarDrawable);
            }
            // Same DrawerLayout wrapping as applyColorBar, with the drawable view placed above the
            // moved content view.
            if (isFitsSystemWindows()) {
                ViewGroup content = (ViewGroup) (activity
                        .findViewById(android.R.id.content));
                View rootView = content.getChildAt(0);

                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);

                root.addView(statusBarView, lp);

                android.support.v4.widget.DrawerLayout contentLayout = (android.support.v4.widget.DrawerLayout) rootView;
                View contentView = activity.findViewById(contentViewId);
                contentLayout.removeView(contentView);

                root.addView(contentView, contentView.getLayoutParams());
                contentLayout.addView(root, 0);
            } else {
                // Otherwise the drawable view is added to the decor view and the content is padded
                // down by the bar height so the two do not overlap.
                ViewGroup contentView = (ViewGroup) this.activity.getWindow()
                        .getDecorView();
                contentView.addView(statusBarView, lp);
                ViewGroup contentView2 = (ViewGroup) this.activity.getWindow()
                        .getDecorView()
                        .findViewById(android.R.id.content);
                contentView2.setPadding(0,
                        getStatusBarHeight(this.activity),
                        0,
                        0);
            }
        }
    }

    /**
     * Return the status bar's height.
     *
     * @param activity The activity.
     * @return the status bar's height
     */
    public static int getStatusBarHeight(Activity activity) {
        int statusHeight = 0;
        // Reads the platform's own status_bar_height dimension by name; the height stays 0 when no
        // such resource is found.
        int identifier = activity
                .getResources()
                .getIdentifier("status_bar_height", "dimen",
                        "android");
        if (identifier > 0) {
            statusHeight = activity.getResources()
                    .getDimensionPixelSize(
                            identifier);
        }
        Log.e("getStatusBarHeight", statusHeight + "");
        return statusHeight;
    }

    private void applyFitsSystemWindows(final Activity activity) {
        // Only content's first child is touched. From API 14 it gets fitsSystemWindows so system
        // insets pad it, and a DrawerLayout also stops clipping to that padding.
        ViewGroup content = (ViewGroup) (activity
                .findViewById(android.R.id.content));
        View rootView = content.getChildAt(0);
        // An empty content view is left unchanged.
        if (rootView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootView.setFitsSystemWindows(true);
            if (rootView instanceof android.support.v4.widget.DrawerLayout) {
                ((android.support.v4.widget.DrawerLayout) rootView).setClipToPadding(false);
            }
        }
    }

    private void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                // FLAG_TRANSLUCENT_STATUS is cleared because, while set, it overrides the color
                // given to setStatusBarColor.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // These flags let the content lay out under the bar, which is then drawn fully
                // transparent.
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // KitKat has only the translucent flag, which lets content lay out beneath the
                // bar.
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * Only stores the color; nothing changes on screen until apply runs.
     */
    public StatusBarHelper setStatusBarColor2(int statusBarColor) {
        this.statusBarColor = statusBarColor;
        return this;
    }

    public boolean isFitsSystemWindows() {
        return fitsSystemWindows;
    }

    public boolean isPaddingEnabled() {
        return paddingEnabled;
    }

    /**
     * The fitsSystemWindows steps read the content view's first child, so they only work after
     * setContentView. On KitKat each further call adds another bar view.
     */
    public void apply() {
        // Runs first so that the later steps color a bar that the content already lays out under,
        // and pad for it.
        setTranslucentStatus(activity);
        if (statusBarColor != -1) {
            applyColorBar(activity, statusBarColor);
        }
        if (statusBarDrawable != null) {
            applyDrawableBar(activity, statusBarDrawable);
        }
        if (isFitsSystemWindows()) {
            applyFitsSystemWindows(activity);
        }
        // The padding set here replaces any top padding from the color or drawable steps with the
        // status bar height plus the action bar height.
        if (isPaddingEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup contentView = (ViewGroup) this.activity.getWindow()
                    .getDecorView()
                    .findViewById(android.R.id.content);
            contentView.setPadding(0,
                    getStatusBarHeight(this.activity) + getActionBarHeight(this.activity),
                    0,
                    0);
        }
    }

}
