/*
 * Loads bitmaps by path on one background thread, keeps them behind SoftReferences and reports
 * each finished load through a Handler. load answers from the cache while a reference still holds
 * a bitmap; otherwise it queues a LoadRequest and wakes the thread. The thread drains the queue
 * through BitmapUtils.loadBitmap, caches each result and posts the request to callbackHandler,
 * which runs the callback. Both sides guard the cache and queue with the same monitor,
 * loaderThread.
 */
package com.solravik.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AsyncImageLoader {
	
	/**
	 * 构造函数，启动线程
	 */
	public AsyncImageLoader(){
		// loaderThread is a field initializer, so it already exists when this runs even though it
		// is declared below; each loader starts its own thread, which loops forever.
		loaderThread.start();
	}
	
	/**
	 * 图片加载完成回调接口，加载完成时AsyncImageLoad会回调该接口方法
	 *
	 */
	public interface ImageLoadCallback{
		public void onImageLoaded(String path, Bitmap bitmap);
	}
	
	/**
	 * 加载完图片的队列，如果存在SoftReference的缓存引用失效则加初始化
	 */
	private HashMap<String, SoftReference<Bitmap>> bitmapCache = 
		new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * 图片加载队列
	 */
	private ArrayList<LoadRequest> requestQueue = 
		new ArrayList<LoadRequest>();
	
	/**
	 * 如果图片缓存已加载则直接返回，否则加入加载队列
	 * @return 若缓存存在直接返回缓存
	 */
	public Bitmap load(String path, int View_ID, ImageLoadCallback callback){
		synchronized(loaderThread){
		if (bitmapCache.containsKey(path)){
			Bitmap bitmap = bitmapCache.get(path).get();
			if (bitmap != null){
				return bitmap;
			}else{
				// A collected bitmap leaves an empty reference; removing it lets the path be
				// queued again below.
				bitmapCache.remove(path);
			}
		}
		
		if (!bitmapCache.containsKey(path)){
			LoadRequest item = new LoadRequest();
			item.path = path;
			Log.i("path",path);
			item.callback = callback;
			// Requests are equal by path, so a second load of a pending path is dropped with its
			// callback and only the first caller hears back.
			if (!requestQueue.contains(item)){
				requestQueue.add(item);
				synchronized(loaderThread){
					loaderThread.notify();
				}
			}
		}
		
		}
		// Null means the bitmap will arrive later through the callback, not that loading failed.
		return null;
	}
	
	class LoadRequest{
		String path;
		ImageLoadCallback callback;
		Bitmap bitmap;
		@Override
		public boolean equals(Object o) {
			LoadRequest target = (LoadRequest)o;
			return target.path.equals(path);
		}
	}
	
	/**
	 * 异步加载图片线程
	 */
	private Thread loaderThread = new Thread(){
		// synchronized(this) here locks the same object that load locks as loaderThread.
		public void run(){
			while(true){
				while (requestQueue.size() > 0){
					LoadRequest request;
					synchronized(this){
						request = requestQueue.remove(0);
					}
					try {
						request.bitmap = BitmapUtils.loadBitmap(request.path);
		
						synchronized(this){
							// A null bitmap is cached too, but its reference yields null, so the
							// next load removes it and queues the path again.
							bitmapCache.put(request.path, 
									new SoftReference<Bitmap>(request.bitmap));
						}
						if (callbackHandler != null){
							Message message = callbackHandler.obtainMessage();
							message.obj = request;
							callbackHandler.sendMessage(message);
						}
					} catch (IOException e) {
						e.printStackTrace();
						// On IOException the request is still posted with bitmap null, so the
						// callback runs with null and nothing is cached; a later load retries.
						if (callbackHandler != null){
							Message message = callbackHandler.obtainMessage();
							message.obj = request;
							callbackHandler.sendMessage(message);
						}
					}
				}
				
				synchronized(this){
					try {
						// The queue is rechecked under the monitor before waiting, so a notify
						// from load between the drain and this check is not lost.
						if (requestQueue.isEmpty()){
							this.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * 回调函数，imageLoadCallback不能在异步加载图片线程中调用
	 */
	private Handler callbackHandler = new Handler(){
		// Runs on the thread whose Looper the no-argument Handler bound to when this loader was
		// built; building a loader on a thread without a Looper throws.
		@Override
		public void handleMessage(Message msg) {
			LoadRequest request = (LoadRequest)msg.obj;
			request.callback.onImageLoaded(request.path, request.bitmap);
		}
	};
	
}
