/*
 * Holds a bank card bound to a user and computes a signature over the card's non-empty fields
 * through SignUtils.buildSign.
 */
package com.beldatec.android.bean;

import android.text.TextUtils;

import com.beldatec.android.util.SignUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements Serializable so instances can be written with Java serialization; every field is a
 * String.
 */
public class UserBank implements Serializable {
    public String  id;// 主键
    public String  userId;// 用户id
    public String  name;// 用户名
    public String  bankNo;// 银行卡号
    public String  bankCode;// 银行代码
    public String  mobile;// 手机号码
    public String  status;// 状态
    public String  createTm;// 创建时间
    public String  updateTm;// 修改时间

    /**
     * Includes all nine fields, updateTm as well, skipping null or empty ones; returns an empty
     * string and skips SignUtils when all are empty.
     */
    public String getUserBankMd5() {

        StringBuffer sb = new StringBuffer();

        sb.append(TextUtils.isEmpty(id) ? "" : ("id=" + id + "#"));
        sb.append(TextUtils.isEmpty(userId) ? "" : ("userId=" + userId + "#"));
        sb.append(TextUtils.isEmpty(name) ? "" : ("name=" + name + "#"));
        sb.append(TextUtils.isEmpty(bankNo) ? "" : ("bankNo=" + bankNo + "#"));
        sb.append(TextUtils.isEmpty(bankCode) ? "" : ("bankCode=" + bankCode + "#"));
        sb.append(TextUtils.isEmpty(mobile) ? "" : ("mobile=" + mobile + "#"));
        sb.append(TextUtils.isEmpty(status) ? "" : ("status=" + status + "#"));
        sb.append(TextUtils.isEmpty(createTm) ? "" : ("createTm=" + createTm + "#"));
        sb.append(TextUtils.isEmpty(updateTm) ? "" : ("updateTm=" + updateTm + "#"));

        String available = sb.toString();
        Map<String, String> signData = new HashMap<>();
        if (!TextUtils.isEmpty(available)) {
            // Only a '#' followed by a field name and '=' ends a piece, so a '#' or '='
            // in a value stays in it.
            String[] available_arr = available.split("#(?=[A-Za-z]+=)");
            // Split points are only a '#' followed by letters and '=', so for
            // bankNo=6222#status=01# the pieces are bankNo=6222 and status=01#, the last keeping
            // the final '#'.
            if (available_arr != null && available_arr.length > 0) {
                for (String field : available_arr) {
                    if (TextUtils.isEmpty(field)) continue;
                    String[] item_arr = field.split("=", 2);
                    // Keys are the field names, each appearing at most once, so no entry is
                    // overwritten.
                    signData.put(item_arr[0], item_arr[1]);
                }
            }
            if (!signData.isEmpty())
                return SignUtils.buildSign(signData);
        }
        return "";
    }
}
