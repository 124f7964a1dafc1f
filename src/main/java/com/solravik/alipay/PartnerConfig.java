/*
 * Holds the file name of the Alipay secure payment plugin package.
 */
package com.solravik.alipay;

public class PartnerConfig
{
	/*支付宝安全支付服务apk的名称*/
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
	
}
