/*
 * A singleton worker that queues HTTP requests and runs them one at a time on its own thread.
 * send() appends a request and wakes the thread through mutexSend; run() fetches the head request
 * with runhttp, strips and decodes the reply, and passes it to that request's MessageDealer.
 * Failures go through dealFail, which counts attempts in tryNum and, once they exceed MAX_TRYNUM,
 * calls onError and drops the head request. cancel() clears the queue and disconnects the open
 * connection, while close() ends the loop.
 */
package com.solravik.net;

import com.solravik.App;
import com.solravik.message.MessageDealer;
import com.solravik.util.Utility;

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

public class TcpConv implements Runnable {
	private static final String			TAG			= "TcpConv";

	public static TcpConv				tcpConv;
	private volatile Thread		mThread;
	private volatile HttpURLConnection	hc	= null;

	private static final int	MAX_TRYNUM	= 2;

	private int					tryNum		= 0;

	private Object				mutexSend	= new Object();

	// 取消连接
	private volatile boolean	cancel		= false;
	// 是否正在执行
	private volatile boolean	running		= false;

	private Vector<Object[]>	sendQueue	= new Vector<Object[]>();

	private TcpConv() {
	}

	/**
	 * Creates the instance lazily, with no synchronization.
	 */
	public static TcpConv getInstance() {
		if (tcpConv == null) {
			tcpConv = new TcpConv();
		}
		return tcpConv;
	}

	public void send(String url, String data, MessageDealer msgDealer,
			boolean post) {
		if (!running) {
			getInstance().start();
		}

		sendQueue
				.addElement(new Object[] { url, data, msgDealer, new Boolean(post) });
		synchronized (mutexSend) {
			// Resets cancel so that a request queued after cancel() is not cut short by the
			// earlier cancellation.
			cancel = false;
			mutexSend.notify();
		}
	}

	private byte[] runhttp(String destUrl, String data, boolean post)
			throws Exception {
		String url = destUrl;
		String ip = null;
		if (App.useProxy) {
			String httpPrefix = "http://";
			int sindex = destUrl.indexOf(httpPrefix);

			if (sindex == -1) {
				sindex = 0;
			} else {
				sindex += httpPrefix.length();
			}

			int eindex = destUrl.indexOf("/", sindex);

			if (eindex == -1) {
				eindex = destUrl.length();
				url = App.proxyUrl;
			} else {
				url = App.proxyUrl + destUrl.substring(eindex);
			}

			ip = destUrl.substring(sindex, eindex);
		}

		Utility.dbug(url);
		InputStream is = null;

		byte[] result = null;

		String agent = "Profile/MIDP-1.0 Configuration/CLDC-1.0";
		String type = "application/x-www-form-urlencoded";

		Utility.dbug("sent data -------------post " + post
				+ " proxy " + App.useProxy + " url " + url + " ip " + ip);

		try {

			URL reallyUrl;
			try {
				reallyUrl = new URL(url);
			} catch (Exception e) {
				Utility.log(TAG, e.getMessage());
				throw e;
			}
			try {
				hc = (HttpURLConnection) reallyUrl.openConnection();

				// 请求总是以GET方式发送
				hc.setRequestMethod("GET");
				// 代理通过X-Online-Host传过去远程ip
				if (App.useProxy) {
					hc.setRequestProperty("X-Online-Host", ip);
				}
				hc.setConnectTimeout(25 * 1000); // 25秒超时
				hc.setRequestProperty("Connection", "Keep-Alive");
				hc.setRequestProperty("User-Agent", agent);// 服务器可通过该请求头部信息识别手机类型和服务器完成解析后所返回的文档

				hc.setRequestProperty("Content-Type", type);// 请求的数据类型

				hc.connect();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				is=hc.getInputStream();
				int c = 0;
				byte[] tmp=new byte[10];
				// Stops reading as soon as cancel is set, so a cancelled read returns only the
				// bytes received so far.
				while (((c=is.read(tmp)) != -1)&&!cancel) {
					baos.write(tmp, 0, c);
				}
				result = baos.toByteArray();
		        baos.flush();
		        baos.close();

				return result;
			} catch (Exception e) {
				Utility.log(TAG, e.getMessage());
				throw e;
			}

		} finally {
			Utility.dbug("finally$$$$$$$$$$$$$$$$$$$$$$$$$@@@@@@@@@@@@@@@@@@@@@@@@@@$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
			try {
				if (is != null)
					is.close();
				if (hc != null) {
					hc.disconnect();
					hc = null;
				}
			} catch (Exception e2) {
				Utility.log(TAG, e2.getMessage());
				throw e2;
			}
		}

	}

	public void start() {
		cancel = false;
		if (!running) {
			running = true;
			mThread = new Thread(this);
			mThread.start();
		}
	}

	public void close() {
		Utility.dbug("close$$$$$$$$$$$$$$$$$$$$$$$$$@@@@@@@@@@@@@@@@@@@@@@@@@@$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		// notifyAll wakes the waiting thread so that it sees running is false and exits; the
		// queued requests are left in place.
		synchronized (mutexSend) {
			running = false;
			mutexSend.notifyAll();
		}
	}

	public void cancel() {
		Utility.dbug("cancel$$$$$$$$$$$$$$$$$$$$$$$$$@@@@@@@@@@@@@@@@@@@@@@@@@@$$$$$$$$$$$$$$$$$$$$$$$$$$$$$"
				+ cancel);
		cancel = true;
		tryNum = MAX_TRYNUM;
		if (sendQueue.size() > 0) {
			sendQueue.removeAllElements();
		}
		// Copies hc into a local variable because runhttp's finally block may set the field to
		// null at the same moment.
		HttpURLConnection conn = hc;
		if (conn != null) {
			conn.disconnect();
		}
	}

	@Override
	public void run() {
		// The loop also ends when start() has replaced mThread, so only the newest thread keeps
		// serving the queue.
		while (running && mThread == Thread.currentThread()) {
			try {
				synchronized (mutexSend) {
					if (!running) {
						break;
					}
					if (sendQueue.size() == 0) {
						mutexSend.wait();
					} else {
						// While requests are pending, the thread waits 200 ms per pass, which
						// paces retries of a head request that failed without being removed.
						mutexSend.wait(200);
					}
				}
				if (!running || mThread != Thread.currentThread()) {
					break;
				}

				byte[] result = null;
				Object[] obj = null;

				if (sendQueue.size() > 0) {

					// The head request is only peeked here; it is removed on success or when
					// dealFail runs out of retries.
					obj = sendQueue.elementAt(0);

					result = runhttp((String) obj[0], (String) obj[1],
							(Boolean) obj[3]);
				}

				// 以上为得到数据部分
				// 以下为数据解析部分

				if (result != null && result.length > 2) {

					// Replies of two bytes or fewer are treated as failures.
					Utility.log("TcpConv_run", "1");

					// Each "%" becomes "/100" before URL-decoding, so literal percent signs are
					// not read as escapes; for example "50%" becomes "50/100".
					String tmpD = EncodingUtils.getString(result, "UTF-8")
							.replace("%", "/100");

					tmpD = URLDecoder.decode(tmpD, "UTF-8");

					// 去掉服务器返回的XML外壳
					tmpD = tmpD
							.replace(
									"<string xmlns=\"http://jf.hotelapp.example/\">",
									"");
					tmpD = tmpD.replace("</string>", "");

					Utility.dbug("rev ----------- " + new String(result)
							+ "---" + result.length);
					// A reply that arrives after cancel() is discarded and counted as a failure.
					if (!cancel) {
						((MessageDealer) obj[2]).parseResult(tmpD);
						if (sendQueue.size() > 0) {
							sendQueue.removeElementAt(0);
						}

						tryNum = 0;
					} else {
						dealFail("error!");
					}

				} else {
					dealFail("error!");
				}
			} catch (SocketTimeoutException e) {
				if (App.debugLogging) {
					e.toString();
					Utility.log(TAG, e.getMessage());
				}
				// Setting tryNum to MAX_TRYNUM makes dealFail report at once; other exceptions
				// retry, so with MAX_TRYNUM 2 a request gets three attempts (tryNum 1, 2, 3).
				tryNum = MAX_TRYNUM;
				dealFail("error!");
			} catch (ProtocolException e) {
				if (App.debugLogging) {
					e.toString();
					Utility.log(TAG, e.getMessage());
				}
				dealFail("error!");
			} catch (SecurityException e) {
				if (App.debugLogging) {
					e.toString();
					Utility.log(TAG, e.getMessage());
				}
				dealFail("error!");
			} catch (IOException e) {
				if (App.debugLogging) {
					e.toString();
					Utility.log(TAG, e.getMessage());
				}
				tryNum = MAX_TRYNUM;
				dealFail("error!");
			} catch (Exception e) {
				if (App.debugLogging) {
					e.toString();
					Utility.log(TAG, e.getMessage());
				}
				dealFail("error!");
			}
		}
	}

	/**
	 * Once the count exceeds MAX_TRYNUM, tryNum resets to 0 even when the queue is already empty.
	 */
	private void dealFail(String result) {

		tryNum++;
		if (tryNum > MAX_TRYNUM) {
			if (sendQueue.size() > 0) {
				Object[] obj = (Object[]) sendQueue.elementAt(0);
				String tmp = "";
				if (App.debugLogging) {
					tmp = "Erro in TcpConv.java ****";
				}
				((MessageDealer) obj[2]).onError(tmp + result);
				sendQueue.removeElementAt(0);
			}
			tryNum = 0;
		}
	}

}
