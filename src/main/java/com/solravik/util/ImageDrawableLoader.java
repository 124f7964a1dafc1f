/*
 * Loads drawables for image URLs, keeping decoded results in a map of soft references keyed by URL
 * and otherwise downloading on a new thread into a file under App.DIR named from the URL.
 * loadDrawable either returns a cached drawable at once or returns null; later, ReadNetImg fills
 * the local file, BitmapUtil decodes it, and the result is cached and posted to a Handler that
 * calls the ImageCallback. Every access to the map is synchronized on the map itself.
 */
package com.solravik.util;

import android.graphics.drawable.Drawable;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDrawableLoader {
	private HashMap<String, SoftReference<Drawable>> imageCache= new HashMap<String, SoftReference<Drawable>>();
	
	
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				// The garbage collector may have cleared the soft reference; a null here falls
				// through to a fresh load.
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
		}
		// A Handler built with no arguments binds to the calling thread's Looper, so the callback
		// runs on the thread that called loadDrawable, which must have a Looper.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				String localUrl = getLocalPath(imageUrl);
				// When the download fails, nothing is cached and the callback is never invoked.
				if (ReadNetImg(imageUrl, localUrl) ) {
					Drawable drawable=BitmapUtil.getInstance().getDrawableByPath(localUrl);
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}
		}.start();
		// Null means the caller must wait for imageLoaded.
		return null;
	}
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
	
	
	public boolean ReadNetImg(String URLName, String localPath) {
		boolean result = false;
		// An existing non-empty file counts as success without any other check of its contents.
		if (FileUtil.isNonEmptyFile(localPath)) {
			result = true;
		} else {
			try {
				URL url = new URL(URLName);// 将网址传入ＵＲＬ
				URLConnection urlconn = url.openConnection();// 打开网络链接

				// 连接服务器
				urlconn.connect();

				HttpURLConnection httpconn = (HttpURLConnection) urlconn;
				try {
					// 获取服务器响应
					if (httpconn.getResponseCode() == 200) {
						// 获取服务器数字解码后的数据
						InputStream is = urlconn.getInputStream();
						try {
							// 将获取的　byte 放入到本地地址
							FileOutputStream fos = new FileOutputStream(localPath + ".tmp");
							try {
								// 一个数组用来存储每次读取的数组　默认大小　2048
								byte[] buffer = new byte[2048];
								int num;
								while ((num = is.read(buffer)) != -1) {
									fos.write(buffer, 0, num);
								}
							} finally {
								fos.close();
							}
						} finally {
							is.close();
						}
						// If the rename fails, renameTo returns false and the download counts as
						// failed.
						result = new File(localPath + ".tmp").renameTo(new File(localPath));
					} else {
						result = false;
						Log.e("ImageLoader", " ReadNetImg request time failed");
					}
				} finally {
					httpconn.disconnect();
				}
			} catch (IOException e) {
				Log.e("ImageLoader", "ReadNetImg error " + e.getMessage());
				result = false;
			}
		}
		return result;
	}

	
	public String getLocalPath(String serverpath) {
		StringBuilder paths = new StringBuilder();
		File fileDir=new File(App.DIR);
		if(!fileDir.exists()){
			fileDir.mkdirs();
		}
		String path=serverpath.replace(":", "").replace("/", "").replace(".", "");
		paths.append(fileDir).append(File.separator).append(path).append(".png");
		return paths.toString();
	}
	
	
	/**
	 * The loop removes the listed keys, then the whole map is cleared anyway. If a JSONException
	 * occurs partway, the clear and GC requests are skipped and only earlier keys are gone.
	 */
	public void clear(JSONArray data,String key){
        try {
            if(imageCache!=null){
                JSONObject image=null;
                String imgUrl="";
                synchronized (imageCache) {
                for(int i=0;i<data.length();i++){
                    image=data.getJSONObject(i);
                    imgUrl=image.getString(key);
                    if(imageCache.containsKey(imgUrl)){
                        imageCache.remove(imgUrl);
                    }
                }
                imageCache.clear();
                }

                // This only asks the runtime to collect and finalize the drawables that are no
                // longer referenced.
                System.gc();
                System.runFinalization();
            }
        } catch (JSONException e) {}
	}


}
