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

    /**
     * Returns a SignUtils.buildSign result, not readable text. Fields are tested for null, not
     * emptiness, so an empty string still enters the map as a key with value "". Returns "" when
     * every field is null.
     */
    @Override
    public String toString() {
        String str = "";
        str += ((id != null) ? "id=" + id + ", " : "");
        str += ((userId != null) ? "userId=" + userId + ", " : "");
        str += ((workTm != null) ? "workTm=" + workTm + ", " : "");
        str += ((position != null) ? "position=" + position + ", " : "");
        str += ((indId != null) ? "indId=" + indId + ", " : "");
        str += ((monIncome != null) ? "monIncome=" + monIncome + ", " : "");
        str += ((education != null) ? "education=" + education + ", " : "");
        str += ((certificateUrl != null) ? "certificateUrl=" + certificateUrl + ", " : "");
        str += ((createTm != null) ? "createTm=" + createTm + ", " : "");
        str += ((createUser != null) ? "createUser=" + createUser + ", " : "");
        str += ((updateTm != null) ? "updateTm=" + updateTm + ", " : "");
        // The last field gets no trailing ", ".
        str += ((updateUser != null) ? "updateUser=" + updateUser : "");
        Logger.error("beldatec", "str->" + str);
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(str))
            return "";
        // Only a ", " before a field name and '=', or at the end, ends a piece, so a
        // comma in a value stays in it.
        String[] array = str.split(",(?= [A-Za-z]+=| $)");
        for (String item : array) {
            // Skips the blank piece left by a trailing ", " when updateUser is null.
            if (TextUtils.isEmpty(item.trim()))
                continue;
            // indexOf takes the first "=", so the remainder of the item, including any later "=",
            // becomes the value.
            int index = item.indexOf("=");
            map.put(item.substring(0, index).trim(), item.substring(index + 1).trim());
        }
        if (map.isEmpty())
            return "";
        return SignUtils.buildSign(map);
    }


}
