/*
 * Splits the raw string on ';' and sends each part, by its key prefix, to getValue to fill the
 * matching field. Missing keys stay "", and null input leaves every field "".
 */
package com.solravik.pay;

/**
 * 支付宝支付结果，原文形如 resultStatus={9000};memo={...};result={...}
 */
public class AlipayResult {

	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public AlipayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			} else if (item.startsWith("memo")) {
				memo = getValue(item, "memo");
			}
		}
	}

	/** 取 key={value} 中的 value */
	private static String getValue(String content, String key) {
		// Uses the last '}', so braces inside the value are kept: "memo={a}b}" gives "a}b".
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		// Returns "" when the prefix is missing or no '}' follows it.
		if (start < 0 || end < start + prefix.length()) {
			return "";
		}
		return content.substring(start + prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
