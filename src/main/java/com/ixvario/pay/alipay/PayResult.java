package com.ixvario.pay.alipay;

/**
 * Alipay's answer string "resultStatus={9000};memo={...};result={...}" split into its parts. 9000 means paid,
 * 8000 still being confirmed, anything else not paid. A missing part reads as "".
 */
public class PayResult {

	private String resultStatus = "";
	private String memo = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// A part ends where the next known key starts, so braces or ';' inside a value stay in it.
		for (String part : rawResult.split(";(?=(resultStatus|memo|result)=\\{)")) {
			int eq = part.indexOf("={");
			// A part without "={" or a closing brace is skipped, so that field stays "".
			if (eq < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, eq);
			// The value sits between "={" and the last brace; for "memo={a;b}" eq is 4, so the
			// value is substring(6, 9), "a;b".
			String value = part.substring(eq + 2, part.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("memo")) {
				memo = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
