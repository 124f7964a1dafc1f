package com.solravik.callback;

/**
 * 操作结果监听器
 */
public interface ResultListener {
	
	/**
	 * 显示提示消息
	 * 
	 * @param msg
	 */
	public void showToast(String msg);

	/**
	 * 错误信息
	 * 
	 * @param errMsg
	 */
	public void onError(String errMsg);
}
