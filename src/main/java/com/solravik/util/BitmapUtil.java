/*
 * Decodes bitmaps from app resources, raw resources and local files, giving up resolution and
 * color depth to save memory. The two static createTiledBackground overloads turn a drawable
 * resource into a repeating, dithered background. The instance decoders are reached through a
 * lazily created shared instance from getInstance. The file decoders pick inSampleSize either from
 * the file's byte length or from the image's width or height against a target view size, using a
 * bounds-only first pass before the real decode. On failure they log and return null instead of
 * throwing, so callers must test the result for null.
 */
package com.solravik.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solravik.activity.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Shared instance, created on the first getInstance call and returned unchanged by every later
     * call.
     */
    private static BitmapUtil pd = null;

    public static BitmapUtil getInstance() {
        if (pd == null) {
            pd = new BitmapUtil();
        }
        return pd;
    }

    public static Drawable createTiledBackground(Activity activity) {
        // Decodes R.drawable.content_bg at the density of the activity's resources and tiles it on
        // both axes instead of stretching it; dithering reduces color banding when it is drawn.
        Bitmap decodeResource = BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.content_bg);
        BitmapDrawable drawable = new BitmapDrawable(decodeResource);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        drawable.setDither(true);
        return drawable;
    }

    public static Drawable createTiledBackground(Activity activity, int id) {
        // Same tiling as the overload above, for a drawable id chosen by the caller.
        Bitmap decodeResource = BitmapFactory.decodeResource(
                activity.getResources(), id);
        BitmapDrawable drawable = new BitmapDrawable(decodeResource);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        drawable.setDither(true);
        return drawable;
    }

    /**
     * 从raw资源中取得图片
     */
    public Bitmap decodeRawResource(Context context, int id) {
        InputStream is = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, so transparent areas
            // of the image come out opaque.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            // The purgeable and shareable flags let the platform free the pixel memory and decode
            // again from the kept input when needed, on versions that honor them.
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            is = context.getResources().openRawResource(id);
            // Returning inside try still runs the finally block, which closes the stream.
            // Exceptions are logged and end at the null return below, but an OutOfMemoryError is
            // an Error and is not caught here.
            return BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
            DebugLog2.logDebug("BitmapUtil", e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    DebugLog2.logDebug("BitmapUtil", e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * 压缩图片的大小，并返回压缩后的图片
     *
     * @param path 图片地址
     * @return 返回压缩后的图片
     */
    public Bitmap decodeSampledFile(String path) {
        // A null or empty path returns null without touching the file system.
        if (path == null || path.equals("")) {
            return null;
        }
        try {
            File file = new File(path);
            // 判断文件是否存在，
            if (file.exists() && file.length() > 0) {
                // Missing and zero-length files skip decoding and reach the final null return.
                BitmapFactory.Options options = new BitmapFactory.Options();

                // 按文件大小决定缩小的比例
                if (file.length() < 50000) {
                    // Thresholds are in bytes and use strict less-than: a 150000-byte file gets 6,
                    // a file of exactly 50000 bytes gets 4, and anything from 3540000 bytes up
                    // gets 20. The decoder may round a value that is not a power of two down, so 6
                    // can behave like 4.
                    options.inSampleSize = 2;
                } else if (file.length() < 100000) {
                    options.inSampleSize = 4;
                } else if (file.length() < 200000) {
                    options.inSampleSize = 6;
                } else if (file.length() < 442500) {
                    options.inSampleSize = 8;
                } else if (file.length() < 885000) {
                    options.inSampleSize = 10;
                } else if (file.length() < 1770000) {
                    options.inSampleSize = 12;
                } else if (file.length() < 3540000) {
                    options.inSampleSize = 14;
                } else {
                    options.inSampleSize = 20;
                }
                // No inPreferredConfig is set here, so this decode keeps the default config,
                // unlike the width and height decoders, which ask for RGB_565.
                return BitmapFactory.decodeFile(file.getPath(), options);
            }
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError needs its own catch because it is not an Exception; both handlers
            // log, request a collection and return null.
            DebugLog2.logDebug("BitmapUtil", e.getMessage());
            System.gc();
            return null;
        } catch (Exception e) {
            DebugLog2.logDebug("BitmapUtil", e.getMessage());
            System.gc();
            return null;
        }
        return null;
    }

    /**
     * 压缩图片的大小，并返回压缩后的图片
     *
     * @param path      图片地址
     * @param viewWidth 图片在页面显示的宽度
     * @return 返回压缩后的图片
     */
    public Bitmap decodeFileByWidth(String path, int viewWidth) {
        if (path == null || path.equals("")) {
            return null;
        }
        try {
            File file = new File(path);
            // 判断文件是否存在，
            if (file.exists() && file.length() > 0) {
                //获取图片大小的设置对象，它里面会保存图片的实际大小
                BitmapFactory.Options options = new BitmapFactory.Options();
                // 设置属性inJustDecodeBounds为true时，表示只是读取图片大小，而不加载实际的图片
                // 此时返回的bitmap为null，options.outWidth,options.outHeight保存了实际图片的大小
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                float imgWidth = options.outWidth;//获取实际图片的宽度

                // The width ratio is truncated: a 1000-pixel-wide image for a 300-pixel view gives
                // 3, and the else branch adds 4 to make 7. An image narrower than the view gives 0
                // and takes the fixed 2, so with a positive viewWidth the value is never below 2.
                options.inSampleSize = (int) (imgWidth / viewWidth);
                if (options.inSampleSize <= 0) {
                    options.inSampleSize = 2; // 默认缩小的比例，缩小2倍
                } else {
                    options.inSampleSize += 4;
                }

                // Same memory-saving options as decodeRawResource.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // 必须设置inJustDecodeBounds为false,否则不能加载图片
                options.inJustDecodeBounds = false;
                // The second pass reads the file again, this time allocating the sampled bitmap.
                return BitmapFactory.decodeFile(path, options);
            }
        } catch (OutOfMemoryError e) {
            DebugLog2.logDebug("BitmapUtil", e.getMessage());
            System.gc();
            return null;
        } catch (Exception e) {
            DebugLog2.logDebug("BitmapUtil", e.getMessage());
            System.gc();
            return null;
        }
        return null;
    }

    /**
     * Same flow as decodeFileByWidth, but it uses the height, adds no offset and has a floor of 1,
     * so an image no taller than the view decodes at full size.
     */
    public Bitmap decodeFileByHeight(String path, int viewHeight) {
        if (path == null || path.equals("")) {
            return null;
        }
        try {
            File file = new File(path);
            // 判断文件是否存在，
            if (file.exists() && file.length() > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                float imgHeight = options.outHeight;//获取实际图片的高度
                // Example: an outHeight of 1200 for a viewHeight of 400 gives 3.
                options.inSampleSize = (int) (imgHeight / viewHeight);
                if (options.inSampleSize <= 0) {
                    options.inSampleSize = 1;
                }

                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(path, options);
            }
        } catch (OutOfMemoryError e) {
            DebugLog2.logDebug("BitmapUtil", e.getMessage());
            System.gc();
            return null;
        } catch (Exception e) {
            DebugLog2.logDebug("BitmapUtil", e.getMessage());
            System.gc();
            return null;
        }
        return null;
    }

}
