/*
 * Holds one quiz question with up to five answer options, the answer the user picked and whether
 * it was right, and renders them as a single line of text for logging.
 */
package com.beldatec.android.bean;

/**
 * 以题代答
 */
public class HealthyManageExam {
    public String id; // 题目id
    public String docId; //文档id 用于区分
    public String title; //问题
    public String createTm;
    public String status; //状态
    public String type; //问题类型(单选,多选)
    /**
     * Starts as an empty string rather than null, so toString prints nothing for it on a fresh
     * object instead of the text null.
     */
    public String selectId = ""; // 记录答对的问题
    public String success;//是否回答正确 1正确 -1错误

    //五个选项
    public String option1;
    public String option2;
    public String option3;
    public String option4;
    public String option5;

    @Override
    public String toString() {

        // Each label is appended straight after the previous value, and createTm and selectId come
        // last whatever their declaration order.
        StringBuilder sb = new StringBuilder();
        sb.append("HealthyManageExam [");
        sb.append("id = ").append(this.id);
        sb.append("docId = ").append(this.docId);
        sb.append("title = ").append(this.title);
        sb.append("status = ").append(this.status);
        sb.append("type = ").append(this.type);
        sb.append("success = ").append(this.success);
        sb.append("option1 = ").append(this.option1);
        sb.append("option2 = ").append(this.option2);
        sb.append("option3 = ").append(this.option3);
        sb.append("option4 = ").append(this.option4);
        sb.append("option5 = ").append(this.option5);
        sb.append("createTm = ").append(this.createTm);
        sb.append("selectId = ").append(this.selectId);
        sb.append("]");
        return sb.toString();
    }
}
