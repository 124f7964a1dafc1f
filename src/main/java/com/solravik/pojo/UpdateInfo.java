/*
 * Plain holder for four public string fields set by callers, with a toString that lists all four.
 */
package com.solravik.pojo;

public class UpdateInfo {
	
    public String version;//版本号
    public String url;//安装包下载地址
    public String force;//是否需要强制更新 1 为强制更新 
    public String tips;//更新提示    

    

    @Override
    public String toString() {
        return "UpdateInfo [version=" + version + ", url=" + url + ", force="
				+ force + ", tips=" + tips + "]";
    }
}
