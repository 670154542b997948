/*
 * Nine public string fields with no methods. Subclasses inherit them, and Serializable lets the
 * whole object, subclass fields included, be written into an Intent extra.
 */
package com.beldatec.android.model;

import java.io.Serializable;

/**
 * 任务/空闲共有信息：the fields TaskInfo and FreeInfo share (both are passed between screens as
 * extras).
 */
public class BaseInfo implements Serializable {

    public String id; // 主键
    public String userId; // 发布人id
    public String name; // 名称
    public String indId; // 行业代码
    public String proId; // 职业代码
    public String tag; // 标签
    public String descrption; // 描述
    public String video; // 语音/视频
    public String userPhoto; // 发布人头像
}
