package com.beldatec.android.bean;

import java.io.Serializable;

/**
 * 消息
 */
public class Message implements Serializable {

    public String id; // 消息id
    public String title; // 标题
    public String content; // 内容
    /**
     * status and type hold code strings such as "01", kept as text rather than numbers.
     */
    public String status;// 状态(0 未处理 ) 轻状态共用
    public String type; // 类型 01：消息(公告，回复，评价，任务，积分) 02：通知(余额，账单变动)
    public String userId; // 用户id
    public String targetId; // 目标id
    public String createTime; // 创建时间
}
