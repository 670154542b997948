package com.beldatec.android.bean;

import android.text.TextUtils;

import com.beldatec.android.util.SignUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 提现信息
 */
public class DrawCash implements Serializable {

    public String id; // 提现id
    public String userId; // 用户id
    public String payType; // 支付方式 01:银行卡 02：微信 03：支付宝
    public String cardType; // 卡类型 01：借记卡
    public String drawNum; // 提现金额
    public String accountName; // 收款账户(银行卡账号，微信号，支付宝账号) 去除空格符号
    public String state; // 审核状态（支付宝无） ，00:未处理 01：拒绝 02：通过 03：待打款 04：打款失败
    public String description; // 审核描述（支付宝无）
    public String payDesc; // 支付描述（支付宝，微信无）
    public String createTm; // 申请时间
    public String payTm; // 支付时间
    public String amt; // 总额（支付用）
    public String version; // 版本号（舍弃）
    public String amtRecordId; // 资金id（预留-提现扣款用）


    /**
     * 操作记录md5值
     * @return String
     */
    public String getDrawCashMd5() {

        StringBuffer sb = new StringBuffer();

        // Present fields are written as "name=value#". For example, id "3" and drawNum "50" give
        // "id=3#drawNum=50#".
        sb.append(TextUtils.isEmpty(id) ? "" : ("id=" + id + "#"));
        sb.append(TextUtils.isEmpty(userId) ? "" : ("userId=" + userId + "#"));
        sb.append(TextUtils.isEmpty(payType) ? "" : ("payType=" + payType + "#"));
        sb.append(TextUtils.isEmpty(cardType) ? "" : ("cardType=" + cardType + "#"));
        sb.append(TextUtils.isEmpty(drawNum) ? "" : ("drawNum=" + drawNum + "#"));
        sb.append(TextUtils.isEmpty(accountName) ? "" : ("accountName=" + accountName + "#"));
        sb.append(TextUtils.isEmpty(state) ? "" : ("state=" + state + "#"));
        sb.append(TextUtils.isEmpty(description) ? "" : ("description=" + description + "#"));
        sb.append(TextUtils.isEmpty(payDesc) ? "" : ("payDesc=" + payDesc + "#"));
        sb.append(TextUtils.isEmpty(createTm) ? "" : ("createTm=" + createTm + "#"));
        sb.append(TextUtils.isEmpty(payTm) ? "" : ("payTm=" + payTm + "#"));
        sb.append(TextUtils.isEmpty(amt) ? "" : ("amt=" + amt + "#"));
        sb.append(TextUtils.isEmpty(version) ? "" : ("version=" + version + "#"));
        sb.append(TextUtils.isEmpty(amtRecordId) ? "" : ("amtRecordId=" + amtRecordId + "#"));

        String available = sb.toString();
        Map<String, String> signData = new HashMap<>();
        if (!TextUtils.isEmpty(available)) {
            // Pieces that are empty after the split are skipped, so only present fields reach the
            // map.
            // Only a '#' followed by a field name and '=' ends a piece, so a '#' or '='
            // in a value stays in it.
            String[] available_arr = available.split("#(?=[A-Za-z]+=)");
            if (available_arr != null && available_arr.length > 0) {
                for (String field : available_arr) {
                    if (TextUtils.isEmpty(field)) continue;
                    String[] item_arr = field.split("=", 2);
                    // Each entry maps a field name to its value, for example {id=3, drawNum=50},
                    // and that map goes to SignUtils.buildSign.
                    signData.put(item_arr[0], item_arr[1]);
                }
            }
            if (!signData.isEmpty())
                return SignUtils.buildSign(signData);
        }
        return "";
    }
}
