package com.solravik.callback;

/**
 * 操作结果监听器
 */
public interface ResultListener {
	
	/**
	 * 返回应答内容
	 * 
	 * @param msg
	 */
	public void onResult(String msg);

	/**
	 * 错误信息
	 * 
	 * @param errMsg
	 */
	public void onError(String errMsg);
}
