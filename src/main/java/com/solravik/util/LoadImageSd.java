/*
 * Shows a remote image in an ImageView through a file cache on external storage. showSdImg starts
 * an AsyncTask; its background step calls getImageURI, and its post-execute step sets the returned
 * file Uri on the view. getImageURI names the cache file by the URL's MD5 plus its extension,
 * reuses an existing file, or downloads it with a GET. Any failure leaves the view unchanged.
 */
package com.solravik.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.solravik.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadImageSd {
	
    private String TAG="LoadImageSd";  
	
	public void showSdImg(ImageView imgView,String path) {
		LoadImageSDTask loadImageSDTask = new LoadImageSDTask(this,imgView);
		loadImageSDTask.execute(path);
	}
	
	private class LoadImageSDTask extends AsyncTask<String, Integer, Uri> {
		private LoadImageSd loadImageSd;
		private ImageView iv_img;
		
		public LoadImageSDTask(LoadImageSd loadImageSd,ImageView iv_img) {
			this.loadImageSd=loadImageSd;
			this.iv_img = iv_img;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Uri doInBackground(String... params) {
			Uri imageURI = null;
			try {
				// Any exception, including a failed download, yields null, so onPostExecute skips
				// the view.
				imageURI=loadImageSd.getImageURI(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageURI;
		}

		@Override
		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);
			try {
				if (iv_img != null&&result!=null) {
					iv_img.setImageURI(result);
				}
			} catch (Exception e) {
				Utility.log(TAG, e.getMessage());
			} catch (OutOfMemoryError e) {
				Utility.log(TAG, e.getMessage());
			}
		}
	}
	
	
	public Uri getImageURI(String path) throws Exception {
		File cache=new File(Environment.getExternalStorageDirectory(),App.cacheFolderName);
		if(!cache.exists()){
			cache.mkdirs();
		}
		String url=new StringBuilder(String.valueOf(BaseFunction.md5(path))).append(path.substring(path.lastIndexOf("."))).toString();
		File file = new File(cache,url);
		Uri uri = null;
		if (file.exists()) {
			uri = Uri.fromFile(file);
		} else {
			URL url2 = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream is = conn.getInputStream();
				// The flag stays false if copying throws, so the finally block deletes the partial
				// file and the exists check cannot later return a truncated image.
				boolean done = false;
				try {
					FileOutputStream fos = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[1024];
						int len;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
					} finally {
						fos.close();
					}
					done = true;
				} finally {
					if (!done) {
						file.delete();
					}
					// The nested finally disconnects even when closing the stream throws.
					try {
						is.close();
					} finally {
						conn.disconnect();
					}
				}

				uri = Uri.fromFile(file);
			} else {
				conn.disconnect();
			}
		}
		return uri;
	}
	
}
