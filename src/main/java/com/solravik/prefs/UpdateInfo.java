/*
 * Holds the fields of an update check as public strings, including the force flag and the status
 * code, and toString prints all five.
 */
package com.solravik.prefs;

public class UpdateInfo {
    
	/** app的版本 */
	public String version;
	/** 强制更新标志 */
	public String force;
	/** 更新地址 */
	public String url;
	/** 更新提示 */
	public String tips;
	/** 状态码*/
	public String code;
	
	@Override
	public String toString() {
		return "UpdateInfo [version=" + version + ", Code=" + code + ", url=" + url
				+ ", force=" + force +", tips=" + tips +"]";
	}
	
}
