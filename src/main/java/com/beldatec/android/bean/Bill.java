package com.beldatec.android.bean;

/**
 * 账单记录
 */
public class Bill {

    public String id; // 资金变化详情id
    public String userId; // 用户id
    public String createTm; // 创建时间
    /**
     * Amounts are kept as strings, and none are parsed here.
     */
    public String amtType;// 资金类型 01：余额(充值，积分,彩金)；02：消费(预)；03：消费(消费,奖励)
    public String content; // 描述信息
    public String changeAmt; // 变化金额
    public String preAmt; // 变化前金额
    public String sufAmt; // 变化后金额
    public String state; // 详情状态 00：失败 01：成功
}
