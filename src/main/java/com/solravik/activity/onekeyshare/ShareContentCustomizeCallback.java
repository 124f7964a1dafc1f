package com.solravik.activity.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 自定义分享的样式
 */
public interface ShareContentCustomizeCallback {
    /**
     * 
     * @param sp the platform being shared to
     * 
     * @param params is the instance of Platform.ShareParams, developer should change the params here.
     */
    void onShare(Platform sp, Platform.ShareParams params);
}
