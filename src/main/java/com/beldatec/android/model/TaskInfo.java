/*
 * Extends BaseInfo with task fields and offers two views of the same fixed field list. toString
 * takes each non-empty field of that list, including inherited ones such as id, userId, name,
 * indId, proId, tag, descrption and video, and joins them as "name=value#" text. getTaskInfoMd5
 * builds the identical text, splits it back into a map and returns what SignUtils.buildSign makes
 * of it. The two methods repeat the list rather than share it, so a field added to one must be
 * added to the other, or the plain and signed forms stop covering the same fields.
 */
package com.beldatec.android.model;

import android.text.TextUtils;

import com.beldatec.android.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

public class TaskInfo extends BaseInfo {

    public String endValidate;
    public String level;
    public String showDate;
    public String amtTo;
    public String juli;
    public String updateTm;
    public String createTm;
    public String amt;
    public String aCount;
    public String applyCount;
    public String userName;
    public String bgnTm;
    public String state;
    public String isApply;
    public String payType;
    public String isCare;
    public String amtType;
    public String taskValidate;
    public String personFlag;
    public String workSite;
    public String seq;
    public String pointX;
    public String pointY;
    public String publicTm;
    public String certifyCode;
    public String endTm;
    public String payState;

    /**
     * Returns "" when every listed field is null or empty; otherwise the result depends only on
     * the listed fields, so level, showDate, juli, userName, isApply, isCare and certifyCode can
     * change without changing it.
     */
    public String getTaskInfoMd5() {
        String orgStr = "";
        // Each line adds "name=value#" only when the field is non-null and non-empty, in a fixed
        // order; TextUtils.isEmpty is true for both null and "".
        orgStr += ((!TextUtils.isEmpty(id)) ? "id=" + id + "#" : "");
        orgStr += ((!TextUtils.isEmpty(userId)) ? "userId=" + userId + "#" : "");
        orgStr += ((!TextUtils.isEmpty(name)) ? "name=" + name + "#" : "");
        orgStr += ((!TextUtils.isEmpty(indId)) ? "indId=" + indId + "#" : "");
        orgStr += ((!TextUtils.isEmpty(proId)) ? "proId=" + proId + "#" : "");
        // tag is in this list but not in FreeInfo's, and it is not declared in this class, so it
        // comes from the superclass chain.
        orgStr += ((!TextUtils.isEmpty(tag)) ? "tag=" + tag + "#" : "");
        orgStr += ((!TextUtils.isEmpty(descrption)) ? "descrption=" + descrption + "#" : "");
        orgStr += ((!TextUtils.isEmpty(video)) ? "video=" + video + "#" : "");
        orgStr += ((!TextUtils.isEmpty(bgnTm)) ? "bgnTm=" + bgnTm + "#" : "");
        orgStr += ((!TextUtils.isEmpty(endTm)) ? "endTm=" + endTm + "#" : "");
        orgStr += ((!TextUtils.isEmpty(workSite)) ? "workSite=" + workSite + "#" : "");
        orgStr += ((!TextUtils.isEmpty(taskValidate)) ? "taskValidate=" + taskValidate + "#" : "");
        orgStr += ((!TextUtils.isEmpty(publicTm)) ? "publicTm=" + publicTm + "#" : "");
        orgStr += ((!TextUtils.isEmpty(endValidate)) ? "endValidate=" + endValidate + "#" : "");
        orgStr += ((!TextUtils.isEmpty(personFlag)) ? "personFlag=" + personFlag + "#" : "");
        orgStr += ((!TextUtils.isEmpty(amtType)) ? "amtType=" + amtType + "#" : "");
        orgStr += ((!TextUtils.isEmpty(amt)) ? "amt=" + amt + "#" : "");
        orgStr += ((!TextUtils.isEmpty(amtTo)) ? "amtTo=" + amtTo + "#" : "");
        orgStr += ((!TextUtils.isEmpty(payType)) ? "payType=" + payType + "#" : "");
        orgStr += ((!TextUtils.isEmpty(payState)) ? "payState=" + payState + "#" : "");
        orgStr += ((!TextUtils.isEmpty(state)) ? "state=" + state + "#" : "");
        orgStr += ((!TextUtils.isEmpty(seq)) ? "seq=" + seq + "#" : "");
        orgStr += ((!TextUtils.isEmpty(createTm)) ? "createTm=" + createTm + "#" : "");
        orgStr += ((!TextUtils.isEmpty(updateTm)) ? "updateTm=" + updateTm + "#" : "");
        orgStr += ((!TextUtils.isEmpty(aCount)) ? "aCount=" + aCount + "#" : "");
        orgStr += ((!TextUtils.isEmpty(applyCount)) ? "applyCount=" + applyCount + "#" : "");
        orgStr += ((!TextUtils.isEmpty(pointX)) ? "pointX=" + pointX + "#" : "");
        orgStr += ((!TextUtils.isEmpty(pointY)) ? "pointY=" + pointY + "#" : "");
        // The HashMap drops the append order, so the order of pairs seen by SignUtils.buildSign
        // follows the map, not the list above.
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(orgStr)) {
            // Example: id="7", amt="100" and amtTo="200" give "id=7#amt=100#amtTo=200#". That
            // splits back into the three pairs {id=7, amt=100, amtTo=200}.
            // Only a '#' followed by a field name and '=' ends a piece, so a '#' or '='
            // in a value stays in it.
            String[] array = orgStr.split("#(?=[A-Za-z]+=)");
            for (String item : array) {
                if (!TextUtils.isEmpty(item)) {
                    // The limit of 2 keeps any further '=' inside the value; each piece starts
                    // with a field name and '=', so itemArray[1] always exists.
                    String[] itemArray = item.split("=", 2);
                    map.put(itemArray[0], itemArray[1]);
                }
            }
            if (!map.isEmpty()) {
                orgStr = SignUtils.buildSign(map);
            } else {
                orgStr = "";
            }
        }
        return orgStr;
    }

    /**
     * Returns the unsigned text: id="7" and state="1" with everything else null gives
     * "id=7#state=1#", with a trailing '#', and an all-empty object gives "".
     */
    @Override
    public String toString() {
        String orgStr = "";
        orgStr += ((!TextUtils.isEmpty(id)) ? "id=" + id + "#" : "");
        orgStr += ((!TextUtils.isEmpty(userId)) ? "userId=" + userId + "#" : "");
        orgStr += ((!TextUtils.isEmpty(name)) ? "name=" + name + "#" : "");
        orgStr += ((!TextUtils.isEmpty(indId)) ? "indId=" + indId + "#" : "");
        orgStr += ((!TextUtils.isEmpty(proId)) ? "proId=" + proId + "#" : "");
        orgStr += ((!TextUtils.isEmpty(tag)) ? "tag=" + tag + "#" : "");
        orgStr += ((!TextUtils.isEmpty(descrption)) ? "descrption=" + descrption + "#" : "");
        orgStr += ((!TextUtils.isEmpty(video)) ? "video=" + video + "#" : "");
        orgStr += ((!TextUtils.isEmpty(bgnTm)) ? "bgnTm=" + bgnTm + "#" : "");
        orgStr += ((!TextUtils.isEmpty(endTm)) ? "endTm=" + endTm + "#" : "");
        orgStr += ((!TextUtils.isEmpty(workSite)) ? "workSite=" + workSite + "#" : "");
        orgStr += ((!TextUtils.isEmpty(taskValidate)) ? "taskValidate=" + taskValidate + "#" : "");
        orgStr += ((!TextUtils.isEmpty(publicTm)) ? "publicTm=" + publicTm + "#" : "");
        orgStr += ((!TextUtils.isEmpty(endValidate)) ? "endValidate=" + endValidate + "#" : "");
        orgStr += ((!TextUtils.isEmpty(personFlag)) ? "personFlag=" + personFlag + "#" : "");
        orgStr += ((!TextUtils.isEmpty(amtType)) ? "amtType=" + amtType + "#" : "");
        orgStr += ((!TextUtils.isEmpty(amt)) ? "amt=" + amt + "#" : "");
        orgStr += ((!TextUtils.isEmpty(amtTo)) ? "amtTo=" + amtTo + "#" : "");
        orgStr += ((!TextUtils.isEmpty(payType)) ? "payType=" + payType + "#" : "");
        orgStr += ((!TextUtils.isEmpty(payState)) ? "payState=" + payState + "#" : "");
        orgStr += ((!TextUtils.isEmpty(state)) ? "state=" + state + "#" : "");
        orgStr += ((!TextUtils.isEmpty(seq)) ? "seq=" + seq + "#" : "");
        orgStr += ((!TextUtils.isEmpty(createTm)) ? "createTm=" + createTm + "#" : "");
        orgStr += ((!TextUtils.isEmpty(updateTm)) ? "updateTm=" + updateTm + "#" : "");
        orgStr += ((!TextUtils.isEmpty(aCount)) ? "aCount=" + aCount + "#" : "");
        orgStr += ((!TextUtils.isEmpty(applyCount)) ? "applyCount=" + applyCount + "#" : "");
        orgStr += ((!TextUtils.isEmpty(pointX)) ? "pointX=" + pointX + "#" : "");
        orgStr += ((!TextUtils.isEmpty(pointY)) ? "pointY=" + pointY + "#" : "");
        // Nothing is trimmed or escaped, so a '#' or '=' inside a value appears as is.
        return orgStr;
    }
}
