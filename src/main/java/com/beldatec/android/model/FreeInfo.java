/*
 * Extends BaseInfo with listing fields and turns a chosen subset of its fields into a signature
 * string. toString takes each non-empty field of that subset, including inherited ones such as id,
 * userId, name, indId, proId, descrption and video, and writes them as "name=value#" text. It then
 * splits that text back into a map and passes the map to SignUtils.buildSign. So toString gives a
 * signature, not a readable dump, wherever the object is printed or concatenated.
 */
package com.beldatec.android.model;

import android.text.TextUtils;

import com.beldatec.android.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

public class FreeInfo extends BaseInfo {

    public String updateTm;
    public String showDate;
    public String juli;
    public String level;
    public String amtType;
    public String amt;
    public String aCount;
    public String applyCount;
    public String workSite;
    public String payType;
    public String payState;
    public String isApply;
    public String userName;
    public String state;
    public String isCare;
    public String bgnTm;
    public String endTm;
    public String certifyCode;
    public String seq;
    public String createTm;
    public String pointX;
    public String pointY;

    /**
     * Fields such as juli, level, showDate, aCount, applyCount, isApply, userName, isCare and
     * certifyCode are not in this list, so changing them leaves the result unchanged; a field that
     * is null or "" is skipped, as TextUtils.isEmpty is true for both.
     */
    @Override
    public String toString() {
        String orgStr = "";
        orgStr += ((!TextUtils.isEmpty(id)) ? "id=" + id + "#" : "");
        orgStr += ((!TextUtils.isEmpty(userId)) ? "userId=" + userId + "#" : "");
        orgStr += ((!TextUtils.isEmpty(name)) ? "name=" + name + "#" : "");
        orgStr += ((!TextUtils.isEmpty(indId)) ? "indId=" + indId + "#" : "");
        orgStr += ((!TextUtils.isEmpty(proId)) ? "proId=" + proId + "#" : "");
        orgStr += ((!TextUtils.isEmpty(descrption)) ? "descrption=" + descrption + "#" : "");
        orgStr += ((!TextUtils.isEmpty(video)) ? "video=" + video + "#" : "");
        orgStr += ((!TextUtils.isEmpty(bgnTm)) ? "bgnTm=" + bgnTm + "#" : "");
        orgStr += ((!TextUtils.isEmpty(endTm)) ? "endTm=" + endTm + "#" : "");
        orgStr += ((!TextUtils.isEmpty(workSite)) ? "workSite=" + workSite + "#" : "");
        orgStr += ((!TextUtils.isEmpty(amtType)) ? "amtType=" + amtType + "#" : "");
        orgStr += ((!TextUtils.isEmpty(amt)) ? "amt=" + amt + "#" : "");
        orgStr += ((!TextUtils.isEmpty(payType)) ? "payType=" + payType + "#" : "");
        orgStr += ((!TextUtils.isEmpty(payState)) ? "payState=" + payState + "#" : "");
        orgStr += ((!TextUtils.isEmpty(state)) ? "state=" + state + "#" : "");
        orgStr += ((!TextUtils.isEmpty(seq)) ? "seq=" + seq + "#" : "");
        orgStr += ((!TextUtils.isEmpty(createTm)) ? "createTm=" + createTm + "#" : "");
        orgStr += ((!TextUtils.isEmpty(updateTm)) ? "updateTm=" + updateTm + "#" : "");
        orgStr += ((!TextUtils.isEmpty(pointX)) ? "pointX=" + pointX + "#" : "");
        orgStr += ((!TextUtils.isEmpty(pointY)) ? "pointY=" + pointY + "#" : "");
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(orgStr)) {
            // Only a '#' followed by a field name and '=' ends a piece, so a '#' or '='
            // in a value stays in it.
            String[] array = orgStr.split("#(?=[A-Za-z]+=)");
            for (String item : array) {
                if (!TextUtils.isEmpty(item)) {
                    // The limit of 2 keeps every '=' after the first inside the value; each piece
                    // begins with a field name and '=', so itemArray always has two entries.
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
        // When every listed field is empty, orgStr stays "" and that is what is returned.
        return orgStr;
    }
}
