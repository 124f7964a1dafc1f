/*
 * sanitize checks an ID number and returns it unchanged when it is valid, or otherwise a Chinese
 * error message. The checks run in order: length of 15 or 18, digits only (the 18th character may
 * be X), a real birth date that is not in the future, and, when asked for, the check character of
 * an 18-character number.
 */
package com.solravik.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 身份证号校验：号码有效时原样返回，否则返回错误提示
 */
public class StringUtils {

	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	/**
	 * @param cardNumber 身份证号
	 * @param checkCode  为 true 时同时核对18位号码的校验位
	 */
	public static String sanitize(String cardNumber, boolean checkCode) {
		if (cardNumber == null || cardNumber.length() == 0) {
			return "请输入身份证号码";
		}
		String birth;
		if (cardNumber.length() == 15) {
			if (!cardNumber.matches("\\d{15}")) {
				return "身份证号码只能是数字";
			}
			// A 15-digit number holds a two-digit year at index 6..11, so "19" is prefixed to it.
			birth = "19" + cardNumber.substring(6, 12);
		} else if (cardNumber.length() == 18) {
			if (!cardNumber.matches("\\d{17}[\\dXx]")) {
				return "身份证号码前17位只能是数字，最后一位是数字或X";
			}
			birth = cardNumber.substring(6, 14);
		} else {
			return "身份证号码应为15位或18位";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects impossible dates such as day 30 of month 02.
		format.setLenient(false);
		try {
			if (format.parse(birth).getTime() > System.currentTimeMillis()) {
				return "身份证号码的出生日期无效";
			}
		} catch (ParseException e) {
			return "身份证号码的出生日期无效";
		}
		if (checkCode && cardNumber.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// Multiplies each of the first 17 digits by its weight; the weighted sum mod 11
				// picks the expected last character, so a remainder of 2 requires 'X'.
				sum += (cardNumber.charAt(i) - '0') * WEIGHTS[i];
			}
			// Upper-casing accepts a lower-case x.
			if (Character.toUpperCase(cardNumber.charAt(17)) != CHECK_CODES[sum % 11]) {
				return "身份证号码校验位不正确";
			}
		}
		return cardNumber;
	}
}
