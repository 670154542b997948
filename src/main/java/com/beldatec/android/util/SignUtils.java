/*
 * Signs a request's parameters. Empty and null values are left out, the rest are sorted by name
 * and joined as name=value pairs with "&", and the joined string's MD5 digest is returned as
 * lowercase hex.
 */
package com.beldatec.android.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：MD5 (hex) of the non-empty parameters sorted by name, as "k1=v1&k2=v2".
 */
public class SignUtils {

    public static String buildSign(Map<String, ?> params) {
        StringBuilder builder = new StringBuilder();
        // Copying into a TreeMap orders the keys by String.compareTo. For {b="2", a="1", c=""},
        // the signed text is "a=1&b=2".
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            // Non-string values are signed in their String.valueOf form. A null value becomes ""
            // and is then skipped along with empty ones.
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            if (TextUtils.isEmpty(value)) continue;
            if (builder.length() > 0) builder.append('&');
            builder.append(entry.getKey()).append('=').append(value);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask 0xff turns the signed byte into 0 to 255. The format %02x gives two
                // digits each, so the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every failure in hashing or encoding gives "" and not an exception.
            return "";
        }
    }
}
