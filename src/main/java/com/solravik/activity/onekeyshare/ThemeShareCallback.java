/*
 * Callback handed each selected platform mapped to its share parameter map.
 */
package com.solravik.activity.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * 老版主题分享的回调接口
 */
public interface ThemeShareCallback {
	void doShare(HashMap<Platform, HashMap<String, Object>> selectedPlatforms);
}
