/*
 * Downloads an image into a cache folder on external storage and shows it in an ImageView.
 * loadImage hands the URL to an AsyncTask that calls downloadToSdCard in the background and sets
 * the resulting file Uri on the view on the UI thread. downloadToSdCard names the file from an md5
 * of the URL plus the URL's extension and returns an existing file without sending any request.
 * Otherwise it fetches the image over HTTP into a temp file and renames that file into place.
 */
package com.solravik.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.solravik.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageSdLoader {

    private String tag = "LoadImageSd";

    /**
     * 将图片下载到SD卡，返回SD卡文件Uri
     */
    public Uri downloadToSdCard(String imageUrl) throws IOException {
        final Uri uriFile;
        File cacheFolder = new File(Environment.getExternalStorageDirectory(),
                App.cacheFolderName); // 创建文件夹
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
        // 根据URL生成用于SD卡缓存的图片缓存文件
        String newFileName = AppPrefs.md5(imageUrl)
                + imageUrl.substring(imageUrl.lastIndexOf("."));
        // The extension is everything from the URL's last '.', so .../photo.jpg keeps .jpg; a URL
        // with no '.' makes substring(-1) throw StringIndexOutOfBoundsException.
        File imgFile = new File(cacheFolder, newFileName);
        // Any existing file counts as cached, even an empty one.
        if (imgFile.exists()) {
            uriFile = Uri.fromFile(imgFile);
            return uriFile;
        }
        HttpURLConnection con = (HttpURLConnection) new URL(imageUrl)
                .openConnection();
        con.setConnectTimeout(10000);
        con.setRequestMethod("GET");
        con.setDoInput(true);
        int stateCode = con.getResponseCode();
        // Any status other than 200 disconnects and returns null.
        if (stateCode == 200) {
            // The file name doubles as the temp-file prefix, and the temp file sits in the same
            // folder, so renameTo moves it within one file system.
            File tmpFile = File.createTempFile(newFileName, ".tmp", cacheFolder);
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = con.getInputStream();
                fos = new FileOutputStream(tmpFile);
                byte[] buffer = new byte[1024];
                int cnt = 0;
                while ((cnt = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, cnt);
                }
                fos.close();
                fos = null;
                // A failed rename throws, and the finally block then deletes the temp file, so no
                // partial image is left under the final name.
                if (!tmpFile.renameTo(imgFile)) {
                    throw new IOException("Cannot move downloaded image into cache");
                }
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
                tmpFile.delete();
                con.disconnect();
            }
            uriFile = Uri.fromFile(imgFile);
            return uriFile;
        }
        con.disconnect();
        return null;
    }

    /**
     * 加载图片
     */
    public void loadImage(ImageView view, String url) {
        // Each call creates and runs a new task, so repeated calls for the same view each download
        // and set an image.
        new LoadImageTask(this, view).execute(url);
    }

    /**
     * 从网络下载图片并显示图片
     */
    private class LoadImageTask extends AsyncTask<String, Void, Uri> {

        // 图片视图
        private ImageView imageView;
        private ImageSdLoader outer;

        public LoadImageTask(ImageSdLoader outer, ImageView view) {
            this.outer = outer;
            imageView = view;
        }

        @Override
        protected Uri doInBackground(String... params) {
            return downloadImage(params);
        }

        protected Uri downloadImage(String... params) {
            // Runs on the worker thread; any exception, including an IOException from the
            // download, becomes a null result.
            try {
                return outer.downloadToSdCard(params[0].toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Uri result) {
            // Runs on the UI thread once the download step returns.
            setImageFromUri(result);
        }

        protected void setImageFromUri(Uri imgUri) {
            super.onPostExecute(imgUri);
            try {
                // setImageURI decodes the file at full size on the UI thread, so OutOfMemoryError
                // is caught alongside exceptions; a null Uri leaves the view unchanged.
                if (imageView != null && imgUri != null) {
                    imageView.setImageURI(imgUri);
                }
            } catch (Exception e) {
                DebugLog2.logDebug(tag, e.getMessage());
            } catch (OutOfMemoryError e) {
                DebugLog2.logDebug(tag, e.getMessage());
            }
        }

    }

}
