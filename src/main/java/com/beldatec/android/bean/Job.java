package com.beldatec.android.bean;

import java.util.List;

/**
 * 工作信息
 */
public class Job {

    public String id;// 主键
    public String pid; // 父类id
    public String status; // 状态
    public String dictCode; // 字典项编码
    public String dictName; // 字典项名称
    public String seq; // 序列号
    public String hasChild; // 是否有子结点
    /**
     * childrens holds JobChild nodes, so the tree below a Job is typed level by level.
     */
    public String level; // 层级
    public List<JobChild> childrens; // 子节点
}
