/*
 * Holds shared constants: string action names, each starting with solravik_action_ and each
 * distinct, and the int status codes 1 to 6 for connection and login outcomes.
 */
package com.solravik.pojo;

/**
 * Two constants with the same value could not be told apart by a comparison, so a new entry needs
 * a fresh string or number.
 */
public class Events {
	//新活动
	public final static String ACTION_NEW_EVENTS = "solravik_action_new_events";
	//app登陆连接状态
	//登陆后连接成功
	public final static int LOGIN_SUCCESS = 1;
	//网络链接无效
	public final static int NETWORK_UNAVAILABLE = 2;
	//连接关闭
	public final static int CONNECTION_CLOSED = 3;
	//出现错误连接关闭
	public final static int CONNECTION_CLOSED_ERROR = 4;
	//验证失败,登陆失败
	public final static int LOGIN_FAIL_VERIFY_FAIL = 5;
	//异常
	public final static int EXCEPTION = 6;
	
	//检测版本失败
	public final static String ACTION_CHECK_FAIL = "solravik_action_check_fail";
	//检测版本成功
	public final static String ACTION_CHECK_SUCCESS = "solravik_action_check_success";
	
	//下载完成
	public final static String ACTION_TRANSMIT_COMPLETE = "solravik_action_transmit_complete";
	//下载进度更新
	public final static String ACTION_PROGRESS_UPDATE = "solravik_action_process_update";
	
	
	//获取校验码成功
	public final static String ACTION_VALIDATECODE_SUCCESS = "solravik_action_validateCode_success";
	//获取校验码失败
	public final static String ACTION_VALIDATECODE_FAIL = "solravik_action_validateCode_fail";
	
	//注册成功
	public final static String ACTION_REGISTER_SUCCESS = "solravik_action_register_success";
	//注册失败
	public final static String ACTION_REGISTER_FAIL = "solravik_action_register_fail";
	
	//登陆成功
	public final static String ACTION_LOGIN_SUCCESS = "solravik_action_login_success";
	/**
	 * Counterpart of ACTION_LOGIN_SUCCESS above; the two values differ only in the final word.
	 */
	public final static String ACTION_LOGIN_FAIL = "solravik_action_login_fail";
	
	//接收到新的聊天信息
	public final static String ACTION_NEW_MSG = "solravik_action_new_msg";
	/**
	 * Its value is ACTION_NEW_MSG's value plus _back, so a startsWith test on the shorter string
	 * would match both.
	 */
	public final static String ACTION_NEW_MSG_BACK = "solravik_action_new_msg_back";
	public final static String ACTION_PRESENCE = "solravik_action_presence";
	
	//本地通讯录读取完成
	public final static String ACTION_CONTACT_READ_FINISH = "solravik_action_contact_read_finish";
	
	public final static String ACTION_CONTACT_CHANGE = "solravik_action_contact_change";
	
	public final static String ACTION_NEW_CONTACTS = "solravik_action_new_contacts";
	
	public final static String ACTION_UPLOADING_CONTACTS = "solravik_action_uploading_contacts";
	
	
}
