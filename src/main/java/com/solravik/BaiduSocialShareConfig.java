package com.solravik;

/**
 * 分享与第三方登录相关的应用配置
 */
public class BaiduSocialShareConfig {
    /** 微信分享使用的appID */
    public static String appID = "YOUR_WECHAT_APP_ID";
    
    /** 百度开发者应用的API Key */
    public static final String mbApiKey = "YOUR_BAIDU_API_KEY";
    
    /** 新浪微博SSO的App Key */
    public static final String SINA_SSO_APP_KEY = "YOUR_SINA_APP_KEY";
    
    /** QQ SSO的App Key */
    public static final String QQ_SSO_APP_KEY = "YOUR_QQ_APP_KEY";
    
}
