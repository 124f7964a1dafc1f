/*
 * Integer request codes for the Alipay flow, each an offset from a zero base.
 */
package com.solravik.alipay;

public final class AlixId {

	public final static int BASE_ID = 0;
	
	/**
	 * Requests installation check.
	 */
	public final static int RQF_INSTALL_CHECK = BASE_ID + 2;

	/**
	 * Requests pay.
	 */
	public final static int RQF_PAY = BASE_ID + 1;

}
