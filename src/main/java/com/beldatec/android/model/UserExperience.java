/*
 * Plain holder of string fields. Its toString turns every non-null field into a map and returns
 * SignUtils.buildSign of it, logging the intermediate text first.
 */
package com.beldatec.android.model;

import android.text.TextUtils;

import com.beldatec.android.util.Logger;
import com.beldatec.android.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

public class UserExperience {

    public String id;
    public String userId;
    public String workTm;
    public String position;
    public String indId;
    public String monIncome;
    public String education;
    public String certificateUrl;
    public String createTm;
    public String createUser;
    public String updateTm;
    public String updateUser;

    @Override
    public String toString() {
        // Uses != null, not TextUtils.isEmpty, so a field set to "" still enters the map with an
        // empty value.
        String pairs = "";
        pairs += ((id != null) ? "id=" + id + ", " : "");
        pairs += ((userId != null) ? "userId=" + userId + ", " : "");
        pairs += ((workTm != null) ? "workTm=" + workTm + ", " : "");
        pairs += ((position != null) ? "position=" + position + ", " : "");
        pairs += ((indId != null) ? "indId=" + indId + ", " : "");
        pairs += ((monIncome != null) ? "monIncome=" + monIncome + ", " : "");
        pairs += ((education != null) ? "education=" + education + ", " : "");
        pairs += ((certificateUrl != null) ? "certificateUrl=" + certificateUrl + ", " : "");
        pairs += ((createTm != null) ? "createTm=" + createTm + ", " : "");
        pairs += ((createUser != null) ? "createUser=" + createUser + ", " : "");
        pairs += ((updateTm != null) ? "updateTm=" + updateTm + ", " : "");
        pairs += ((updateUser != null) ? "updateUser=" + updateUser : "");
        // Runs on every toString call, including implicit ones from string concatenation.
        Logger.error("beldatec", "str->" + pairs);
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(pairs))
            return "";
        // Only a ", " before a field name and '=', or at the end, ends a piece, so a
        // comma in a value stays in it.
        String[] array = pairs.split(",(?= [A-Za-z]+=| $)");
        for (String item : array) {
            if (TextUtils.isEmpty(item.trim()))
                continue;
            int index = item.indexOf("=");
            // Keys and values are trimmed, so spaces at either end of a value are lost; indexOf
            // finds the first '=', leaving any later ones in the value.
            map.put(item.substring(0, index).trim(), item.substring(index + 1).trim());
        }
        if (map.isEmpty())
            return "";
        return SignUtils.buildSign(map);
    }


}
