package com.solravik.activity.onekeyshare;

/**
 * 分享分格的主题样式
 */
public enum OnekeyShareTheme {
	/** 老版本的主题样式 */
    CLASSIC, 
	/** 天空蓝的主题样式 */
    SKYBLUE
}
