/*
 * Runs one background worker that takes queued HTTP requests in order, one at a time, and hands
 * the decoded text of each response to the ResultListener queued with it. enqueue stores an entry
 * of {url, content, listener, Boolean isPost} and wakes the worker through lock. run waits on
 * lock, fetches the head entry with fetchData, and removes it only after onResult, or once
 * reportError gives up. The worker and callers share the Vector queue, the cancelled and running
 * flags, errorCount and the current connection, which cancel disconnects to abort a request in
 * flight.
 */
package com.solravik.net;

import com.solravik.App;
import com.solravik.callback.ResultListener;
import com.solravik.util.DebugLog2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;

public class TcpConnectionThread implements Runnable {
	
	/**
	 * Created lazily by getInstance; all queue users are expected to go through this one instance.
	 */
	public static  TcpConnectionThread instance;

	/** 发送和接收句柄. * */
	private HttpURLConnection connection = null;

	private Thread thread;
	/**
	 * Counts failed attempts at the current head entry; reset after a delivered result or once
	 * reportError drops the entry.
	 */
	private int errorCount = 0;

	/**
	 * Monitor used only so that enqueue can wake the worker waiting in run.
	 */
	private Object lock = new Object();

	/**
	 * Set by cancel to stop the read loop and suppress delivery; enqueue and start clear it again.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Nothing in this class sets it back to false, so once started the worker loop keeps running.
	 */
	private volatile boolean running = false;

	public static TcpConnectionThread getInstance(){
		if(instance == null) {
			instance = new TcpConnectionThread();
		}
		return instance;
	}

	// 执行请求
	private Vector<Object[]> requestQueue = new Vector<Object[]>();

	private TcpConnectionThread() {
	}

	/**
	 * Each call counts one failure; only when the count passes 2 does the head entry get onError
	 * and get removed, and the counter resets. From 0 that takes three calls (1, 2, 3). Callers
	 * that set errorCount to 2 first make a single failure final.
	 */
	private void reportError(String error) {
		errorCount++;
		if (errorCount > 2) {
			if (requestQueue.size() > 0) {
				Object[] data = (Object[]) requestQueue.elementAt(0);
				// The debug prefix is added only when App.debugLogging is on.
				String errorString = (App.debugLogging ? "Erro in TcpConv.java ****" : "")
						+ error;
				((ResultListener) data[2]).onError(errorString);
				requestQueue.removeElementAt(0);
			}
			errorCount = 0;
		}
	}

	private byte[] fetchData(String addr, String content, boolean isPost)
			throws IOException {
		
		 String host = null;
		 String url = addr;
	        if (App.useProxy) {
	            int bi = addr.indexOf("http://");
	            if (bi == -1) {
	                bi = 0;
	            } else {
	                bi += 7;
	            }
	            int si = addr.indexOf("/", bi);
	            if (si == -1) {
	                url = App.proxyUrl;
	                si = addr.length();
	            } else {
	                url = App.proxyUrl + addr.substring(si);
	            }
	            host = addr.substring(bi, si);
	        }
		
		
		InputStream is = null;
		DebugLog2.reportBug(url);
		DebugLog2.reportBug("sent data -------------post "
				+ isPost + " proxy " + App.useProxy + " url " + url
				+ " ip " + host );
		
		try {
			
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Always GET: content and isPost only reach the log line above and never the request.
			connection.setRequestMethod("GET");
			if (App.useProxy) {
                connection.setRequestProperty("X-Online-Host", host);
            }
			connection.setConnectTimeout(25000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.connect();

			ByteArrayOutputStream os = new ByteArrayOutputStream();

			is = connection.getInputStream();
			
			// Reads in 10-byte chunks until end of stream. A cancel stops the loop early and
			// returns whatever bytes arrived so far.
			byte[] buf = new byte[10];
			int length = 0;
			
			while (-1 != (length = is.read(buf)) && !cancelled) {
				os.write(buf, 0, length);
			}
			byte[] data = os.toByteArray();
			os.flush();
			os.close();
			return data;

		} catch (Exception e) {
			DebugLog2.logDebug("TcpConv", e.getMessage());
			// Rethrown so that the catch blocks in run can decide whether this failure is retried.
			throw e;
		} finally {
			DebugLog2.reportBug("finally$$$$$$$$$$$$$$$$$$$$$$$$$@@@@@@@@@@@@@@@@@@@@@@@@@@$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
			try {
				if (null != is) {
					is.close();
				}

				if (null != connection) {
					connection.disconnect();
					// Cleared so that a later cancel does not disconnect a request that has
					// already finished.
					connection = null;
				}

			} catch (Exception e) {
				DebugLog2.logDebug("TcpConv", e.getMessage());
				throw e;
			}

		}

	}

	// /////////////////////////// 队列请求 /////////////////////////////
	/**
	 * 队列通讯 传递多个参数
	 */
	
	public void enqueue(String url, String content,
			ResultListener resultHandler, boolean isPost) {
		// Starts the worker before the first entry is added. Start is synchronized, so a second
		// caller does not create a second thread.
		if(!running){
			getInstance().start();
		}
		requestQueue.addElement(new Object[] { url, content, resultHandler,
				new Boolean(isPost) });
		// Clearing cancelled lets requests added after a cancel run; the notify wakes a worker
		// waiting with an empty queue.
		synchronized (lock) {
			cancelled = false;
			lock.notify();
		}
	}

	/**
	 * 队列通讯开始
	 */
	public synchronized void start() {
		
		cancelled = false;
		if (!running) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * 队列通讯取消
	 */
	public void cancel() {
		DebugLog2.reportBug("cancel$$$$$$$$$$$$$$$$$$$$$$$$$@@@@@@@@@@@@@@@@@@@@@@@@@@$$$$$$$$$$$$$$$$$$$$$$$$$$$$$"+ cancelled );
		cancelled = true;
		// The queue is emptied next, so the failure that the aborted read produces only resets the
		// counter in reportError.
		errorCount = 2;
		if (requestQueue.size() > 0) {
			requestQueue.removeAllElements();
		}
		// Copied to a local because the worker thread may set the field to null at the same
		// moment.
		HttpURLConnection current = connection;
		if (null != current) {
			current.disconnect();
		}

	}
	
	@Override
	public void run() {

		while (running){
			try{
			
			// Waits with no limit while the queue is empty. Otherwise it pauses 200 ms before each
			// attempt, which also spaces out retries of a failing entry.
			synchronized (lock) {
				if (requestQueue.size() == 0) {
					lock.wait();
				} else {
					lock.wait(200);
				}
			}
			
			byte[] data = null;
			
			String url;
			
			String param;

			Object[] entry = null;

			if (requestQueue.size() > 0) {
				
				entry = (Object[]) requestQueue.elementAt(0);
				
				url = (String) entry[0];
				
				param = (String) entry[1];

				data = this.fetchData(url, param, ((Boolean) entry[3])
						.booleanValue());
			}

			// Bodies of two bytes or fewer count as failures and go to reportError.
			if ((data != null) && (data.length > 2)) {

				DebugLog2.logDebug("TcpConv_run", "1");
				String str = EncodingUtils.getString(data, "UTF-8");
				
				// Every '%' becomes "/100" before decoding, so URLDecoder never sees an escape
				// sequence and in effect only turns '+' into a space.
				str = str.replace("%", "/100");
				
				String resString = URLDecoder.decode(str,"UTF-8");
				// Strips the XML string wrapper of a web-service reply, leaving only its inner
				// text.
				resString = resString.replace("<string xmlns=\"http://jf.hotelbooking.example/\">", "");
				resString = resString.replace("</string>", ""); 
				DebugLog2.reportBug("rev ----------- " + new String(data)
						+ "---" + data.length);
				// A result that arrives after a cancel is dropped and falls through to
				// reportError.
				if (!cancelled) {
					((ResultListener) entry[2]).onResult(resString);
					if (requestQueue.size() > 0) {
						requestQueue.removeElementAt(0);
					}
					errorCount = 0;
					continue;
				}
			}
			reportError("error!");
			continue;
			
		}catch(SocketTimeoutException e){
			if (App.debugLogging) {
				DebugLog2.logDebug("TcpConv", e.getMessage());
			}
			errorCount = 2;
			reportError("error!");
		}catch(ProtocolException e){
			if (App.debugLogging) {
				DebugLog2.logDebug("TcpConv", e.getMessage());
			}
			reportError("error!");
		}catch(java.lang.SecurityException e){
			if (App.debugLogging) {
				DebugLog2.logDebug("TcpConv", e.getMessage());
			}
			reportError("error!");
		}catch(java.io.IOException e){
			if (App.debugLogging) {
				DebugLog2.logDebug("TcpConv", e.getMessage());
			}
			errorCount = 2;
			reportError("error!");
		}catch(Exception e){
			if (App.debugLogging) {
				DebugLog2.logDebug("TcpConv", e.getMessage());
			}
			reportError("error!");
		}
		}

	}

}
