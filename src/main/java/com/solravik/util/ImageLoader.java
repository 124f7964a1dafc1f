/*
 * Loads remote images through three tiers: a memory map of soft references, a disk file named
 * after the URL, and an HTTP download on a background thread. loadImage returns a bitmap at once
 * when memory or disk can supply one. Otherwise it returns null and later passes the decoded
 * bitmap to the callback through a Handler bound to the calling thread's Looper. Bitmaps are
 * scaled by BitmapUtil to a target width or height, and reads and writes of the map contents are
 * synchronized on the map itself. recycleByJsonKeys frees the listed bitmaps and empties the map.
 */
package com.solravik.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solravik.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageLoader {

    /**
     * Weak keys and soft values let the collector drop entries and pixels under memory pressure;
     * an entry can survive with a cleared reference, which loadImage treats as a miss.
     */
    private WeakHashMap<String, SoftReference<Bitmap>> cache;
    private BitmapUtil bitmapUtil;

    public ImageLoader() {
        cache = new WeakHashMap<String, SoftReference<Bitmap>>();
        bitmapUtil = BitmapUtil.getInstance();
    }

    public Bitmap loadImage(final String url, final ImageLoadCallback callback,
            final boolean isAdjustHeight, final int size) {
        boolean cached;
        SoftReference<Bitmap> ref;
        synchronized (cache) {
            cached = cache.containsKey(url);
            ref = cache.get(url);
        }
        // A present entry whose bitmap was collected skips the disk check and goes to the download
        // thread. There downloadFile finds the disk file and returns true at once, so the image is
        // decoded again off the calling thread.
        if (cached) {
            // 获取网络图片对象缓存
            Bitmap bitmap = ref.get();
            if (bitmap != null) {
                return bitmap;
            }
        } else {
            // 获得图片缓存文件活动路径
            String cachePath = getCachePath(url);
            // 检查本地文件图片是不为空，存在则直接反回本地图片
            if (FileUtil.isNonEmptyFile(cachePath)) {
                // 按宽或高压缩图片
                Bitmap bm;
                // Disk hits are decoded on the calling thread and are not put into the memory map;
                // only the background path fills it.
                if (isAdjustHeight) {
                    bm = bitmapUtil.decodeFileByHeight(cachePath, size);
                } else {
                    bm = bitmapUtil.decodeFileByWidth(cachePath, size);
                }
                // A failed decode falls through to the download thread, which finds the same file
                // on disk and tries again.
                if (bm != null) {
                    return bm;
                }
            }
        }
        // 若本地缓没有缓存图片则将从网络异步下载图片
        final Handler handler = new Handler() {
            // Runs on the thread that created the Handler, which must have a Looper; bmp may be
            // null if decoding failed.
            public void handleMessage(Message msg) {
                callback.onImageLoaded((Bitmap) msg.obj, url);
            }
        };

        // Each miss starts a new thread, and the callback fires only when downloadFile returns
        // true, so a failed download produces no callback at all.
        new Thread() {
            public void run() {
                // 获得图片缓存文件活动路径
                String cachePath = getCachePath(url);
                if (downloadFile(url, cachePath)) {
                    // 按宽或高压缩图片
                    Bitmap bm = null;
                    if (isAdjustHeight) {
                        bm = bitmapUtil.decodeFileByHeight(cachePath, size);
                    } else {
                        bm = bitmapUtil.decodeFileByWidth(cachePath, size);
                    }
                    synchronized (cache) {
                        // The entry is stored even when bm is null; its SoftReference then returns
                        // null, so a later call treats it like a collected bitmap.
                        cache.put(url, new SoftReference<Bitmap>(bm));
                    }
                    Message msg = handler.obtainMessage(0, bm);
                    handler.sendMessage(msg);
                }
            }
        }.start();
        // null tells the caller that the image will arrive through the callback.
        return null;
    }

    public String getCachePath(String url) {
        StringBuilder cachePath = new StringBuilder();
        // 图片缓存文件夹路径
        File folder = new File(App.tempImageDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // 根据URL删除特殊符号作为文件名
        String fileName = url.replace(":", "");
        fileName = fileName.replace("/", "");
        fileName = fileName.replace(".", "");
        // 实际本地缓存文件夹路径
        cachePath = cachePath.append(folder);
        cachePath = cachePath.append(File.separator);
        cachePath = cachePath.append(fileName);
        cachePath = cachePath.append(".png");
        return cachePath.toString();
    }

    /**
     * Recycles the bitmap for the URL read from keyName of each object in array, then clears the
     * whole map, so entries that are not listed are dropped without being recycled. A
     * JSONException stops the loop and skips the clear and the collection requests, but URLs
     * already processed stay removed. A listed bitmap must not still be on screen, since drawing a
     * recycled Bitmap throws.
     */
    public void recycleByJsonKeys(JSONArray array, String keyName) {
        try {
            if (cache != null) {
                synchronized (cache) {
                for (int i = 0; i < array.length(); i++) {
                    String url = array.getJSONObject(i).getString(keyName);
                    if (cache.containsKey(url)) {
                        // 获取网络图片对象缓存
                        SoftReference<Bitmap> ref = cache.get(url);
                        Bitmap bitmap = ref.get();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        cache.remove(url);
                    }
                }
                cache.clear();
                }
                // Both calls are only hints that ask for the released soft references and pixels
                // to be reclaimed sooner.
                System.gc();
                System.runFinalization();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 根据URL下载文件
     */
    public boolean downloadFile(String url, String localFile) {
        // A non-empty file already on disk counts as downloaded, with no network access.
        boolean exist = FileUtil.isNonEmptyFile(localFile);
        if (!exist) {
            try {
                java.net.URL u = new java.net.URL(url);
                URLConnection uc = u.openConnection();
                uc.connect();
                int status = ((HttpURLConnection) uc).getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    // Bytes go to a temp file in the cache folder, and only a complete file is
                    // renamed to localFile, so a partly written download never passes the
                    // non-empty check above.
                    File tmpFile = File.createTempFile("img", ".tmp", new File(localFile).getParentFile());
                    InputStream in = null;
                    FileOutputStream fos = null;
                    try {
                        in = uc.getInputStream();
                        fos = new FileOutputStream(tmpFile);
                        byte[] buffer = new byte[2048];
                        int readLen = 0;
                        while ((readLen = in.read(buffer)) != -1) {
                            fos.write(buffer, 0, readLen);
                        }
                        fos.close();
                        fos = null;
                        // The rename result becomes the method's result, and the finally block
                        // still runs afterward.
                        return tmpFile.renameTo(new File(localFile));
                    } finally {
                        if (fos != null) {
                            try { fos.close(); } catch (IOException ignored) { }
                        }
                        if (in != null) {
                            try { in.close(); } catch (IOException ignored) { }
                        }
                        // After a successful rename the temp path no longer exists and delete does
                        // nothing; after a failure it removes the partial file.
                        tmpFile.delete();
                        ((HttpURLConnection) uc).disconnect();
                    }
                } else {
                    ((HttpURLConnection) uc).disconnect();
                    Log.e("ImageLoader", " ReadNetImg request time failed");
                }
            } catch (IOException e) {
            }
            // Reached for a non-OK status and for any IOException, which is discarded.
            return false;
        } else {
            return true;
        }
    }

    public interface ImageLoadCallback {
        public void onImageLoaded(Bitmap bmp, String url);
    }

}
