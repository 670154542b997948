/*
 * Parses the string the Alipay SDK returns once, at construction, and keeps resultStatus and
 * result for the getters. Both stay empty when the raw string is null or empty, or when their part
 * is malformed.
 */
package com.beldatec.android.pay.alipay;

import android.text.TextUtils;

/**
 * Alipay's raw pay result, "resultStatus={9000};memo={...};result={...}", split into its parts.
 * resultStatus 9000 = paid, 8000 = being confirmed, anything else = failed.
 */
public class AlipayResult {

    private String rawResult;
    private String resultStatus = "";
    private String result = "";

    public AlipayResult(String rawResult) {
        this.rawResult = rawResult;
        parse();
    }

    /**
     * Reads resultStatus and result out of the raw result; the constructor already does it.
     */
    public void parse() {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // resultStatus is tested before result because "resultStatus" also starts with "result";
        // the other order would store the status in result. Parts with other keys, memo included,
        // are ignored.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            }
        }
    }

    private String getValue(String part, String key) {
        String prefix = key + "={";
        // A part without "={" after its key, or without a closing brace, yields an empty string
        // rather than a partial value.
        if (!part.startsWith(prefix) || !part.endsWith("}")) {
            return "";
        }
        // For "resultStatus={9000}", the prefix "resultStatus={" is 14 characters, so the
        // substring from 14 to length-1 drops it and the closing brace, giving "9000".
        return part.substring(prefix.length(), part.length() - 1);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
