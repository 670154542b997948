/*
 * Holds a registration record with personal, contact and payment fields and turns it into a
 * signature through SignUtils. getRegisterMd5 joins each non-empty field as name=value# in a fixed
 * order, splits that text back into a map and passes the map to SignUtils.buildSign. toString
 * emits the same joined text without signing it, and createTm takes part in neither.
 */
package com.beldatec.android.bean;

import android.text.TextUtils;

import com.beldatec.android.util.SignUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 题目挂号信息
 */
public class TopicRegister implements Serializable {

    public String id;
    public String userId; // 用户编号
    public String name; // 姓名
    public String regType; // 挂号类型 01：独生 02：二胎
    public String idcardNo; // 身份证号
    public String mobile; // 手机号
    public String address; // 详细地址
    public String photo; // 照片路径
    public String targetMobile; // 引荐人手机号
    public String amt; // 挂号费
    public String payType; // 支付方式 01：余额支付 02：支付宝支付 03：微信支付
    public String payState; // 支付状态 00 未支付 01:已支付
    public String createTm; //创建时间

    /**
     * Returns an empty string when every signed field is null or empty; otherwise the result is
     * whatever SignUtils.buildSign gives for the name-to-value map.
     */
    public String getRegisterMd5() {

        StringBuffer sb = new StringBuffer();

        sb.append(TextUtils.isEmpty(id) ? "" : ("id=" + id + "#"));
        sb.append(TextUtils.isEmpty(userId) ? "" : ("userId=" + userId + "#"));
        sb.append(TextUtils.isEmpty(name) ? "" : ("name=" + name + "#"));
        sb.append(TextUtils.isEmpty(regType) ? "" : ("regType=" + regType + "#"));
        sb.append(TextUtils.isEmpty(idcardNo) ? "" : ("idcardNo=" + idcardNo + "#"));
        sb.append(TextUtils.isEmpty(mobile) ? "" : ("mobile=" + mobile + "#"));
        sb.append(TextUtils.isEmpty(address) ? "" : ("address=" + address + "#"));
        sb.append(TextUtils.isEmpty(photo) ? "" : ("photo=" + photo + "#"));
        sb.append(TextUtils.isEmpty(targetMobile) ? "" : ("targetMobile=" + targetMobile + "#"));
        sb.append(TextUtils.isEmpty(amt) ? "" : ("amt=" + amt + "#"));
        sb.append(TextUtils.isEmpty(payType) ? "" : ("payType=" + payType + "#"));
        sb.append(TextUtils.isEmpty(payState) ? "" : ("payState=" + payState + "#"));

        String available = sb.toString();
        Map<String, String> signData = new HashMap<>();
        if (!TextUtils.isEmpty(available)) {
            // Splitting on '#' yields one "name=value" piece per present field; empty pieces are
            // skipped below.
            // Only a '#' followed by a field name and '=' ends a piece, so a '#' or '='
            // in a value stays in it.
            String[] available_arr = available.split("#(?=[A-Za-z]+=)");
            // A '#' at the very end is not followed by a name and '=', so it is not a split point
            // and stays on the last piece: userId=u1#name=n1#payState=01# yields userId=u1,
            // name=n1 and payState=01#.
            if (available_arr != null && available_arr.length > 0) {
                for (String field : available_arr) {
                    if (TextUtils.isEmpty(field)) continue;
                    // The limit of 2 splits only at the first '=', right after the field name, so
                    // item_arr always has two entries and the value keeps any later '='.
                    String[] item_arr = field.split("=", 2);
                    signData.put(item_arr[0], item_arr[1]);
                }
            }
            if (!signData.isEmpty())
                return SignUtils.buildSign(signData);
        }
        return "";
    }

    /**
     * Produces the exact text getRegisterMd5 builds before splitting, including the final '#', and
     * likewise leaves out createTm.
     */
    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();

        sb.append(TextUtils.isEmpty(id) ? "" : ("id=" + id + "#"));
        sb.append(TextUtils.isEmpty(userId) ? "" : ("userId=" + userId + "#"));
        sb.append(TextUtils.isEmpty(name) ? "" : ("name=" + name + "#"));
        sb.append(TextUtils.isEmpty(regType) ? "" : ("regType=" + regType + "#"));
        sb.append(TextUtils.isEmpty(idcardNo) ? "" : ("idcardNo=" + idcardNo + "#"));
        sb.append(TextUtils.isEmpty(mobile) ? "" : ("mobile=" + mobile + "#"));
        sb.append(TextUtils.isEmpty(address) ? "" : ("address=" + address + "#"));
        sb.append(TextUtils.isEmpty(photo) ? "" : ("photo=" + photo + "#"));
        sb.append(TextUtils.isEmpty(targetMobile) ? "" : ("targetMobile=" + targetMobile + "#"));
        sb.append(TextUtils.isEmpty(amt) ? "" : ("amt=" + amt + "#"));
        sb.append(TextUtils.isEmpty(payType) ? "" : ("payType=" + payType + "#"));
        sb.append(TextUtils.isEmpty(payState) ? "" : ("payState=" + payState + "#"));
        return sb.toString();
    }
}
