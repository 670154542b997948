package com.beldatec.android.bean;

import com.beldatec.android.model.Dictionaries;

import java.util.List;

/**
 * 工作信息
 */
public class JobChild {

    public String id;// 主键
    public String pid; // 父类id
    public String status; // 状态
    public String dictCode; // 字典项编码
    public String dictName; // 字典项名称
    public String seq; // 序列号
    public String hasChild; // 是否有子结点
    public String level; // 层级
    /**
     * Holds Dictionaries, which makes JobChild the last typed level before dictionary entries.
     */
    public List<Dictionaries> childrens; // 子节点
}
