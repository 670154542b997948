/*
 * Holds one dictionary entry: the server's fields, a local row key and the code of its dictionary
 * type, filled either through the full constructor or through the setters.
 */
package com.beldatec.android.bean;

/**
 * 字典：one dictionary entry kept in the greenDAO table DICTIONARIE (DictionarieDao), tagged with
 * the code of its dictionary type.
 */
public class Dictionarie {

    /**
     * Local row key, separate from the server's string id; it is a Long, so it may be null.
     */
    private Long _id; // 本地主键
    private String id; // 主键
    public String dictName; // 字典项名称
    public String dictCode; // 字典项编码
    public String dictValue; // 字典项值
    private String pid; // 父类id
    /**
     * level, status, hasChild and seq are kept as strings, so comparing or sorting them is
     * textual: "10" sorts before "9".
     */
    private String level; // 层级
    private String status; // 状态
    private String hasChild; // 是否有子结点
    private String seq; // 序列号
    public String typeCode; // 字典类型

    /**
     * Leaves every field null, for code that fills an entry through its setters.
     */
    public Dictionarie() {
    }

    /**
     * Sets all eleven fields at once; the arguments follow the field order, with _id first and
     * typeCode last.
     */
    public Dictionarie(Long _id, String id, String dictName, String dictCode, String dictValue, String pid,
                       String level, String status, String hasChild, String seq, String typeCode) {
        this._id = _id;
        this.id = id;
        this.dictName = dictName;
        this.dictCode = dictCode;
        this.dictValue = dictValue;
        this.pid = pid;
        this.level = level;
        this.status = status;
        this.hasChild = hasChild;
        this.seq = seq;
        this.typeCode = typeCode;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getDictCode() {
        return dictCode;
    }

    public void setDictCode(String dictCode) {
        this.dictCode = dictCode;
    }

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHasChild() {
        return hasChild;
    }

    public void setHasChild(String hasChild) {
        this.hasChild = hasChild;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }
}
