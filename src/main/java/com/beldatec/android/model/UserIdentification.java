/*
 * Plain holder of string fields. Its toString returns SignUtils.buildSign of a map built from
 * every non-null field, or "" when all are null.
 */
package com.beldatec.android.model;

import android.text.TextUtils;

import com.beldatec.android.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

public class UserIdentification {

    public String id;
    public String userId;
    public String name;
    public String idcardNo;
    public String idcardBgnTm;
    public String idcardEndTm;
    public String idcardFrontUrl;
    public String idcardReverseUrl;
    public String createTm;
    public String createUser;
    public String updateTm;
    public String updateUser;

    @Override
    public String toString() {
        String pairs = "";
        pairs += ((id != null) ? "id=" + id + ", " : "");
        pairs += ((userId != null) ? "userId=" + userId + ", " : "");
        pairs += ((name != null) ? "name=" + name + ", " : "");
        pairs += ((idcardNo != null) ? "idcardNo=" + idcardNo + ", " : "");
        pairs += ((idcardBgnTm != null) ? "idcardBgnTm=" + idcardBgnTm + ", " : "");
        pairs += ((idcardEndTm != null) ? "idcardEndTm=" + idcardEndTm + ", " : "");
        pairs += ((idcardFrontUrl != null) ? "idcardFrontUrl=" + idcardFrontUrl + ", " : "");
        pairs += ((idcardReverseUrl != null) ? "idcardReverseUrl=" + idcardReverseUrl + ", " : "");
        pairs += ((createTm != null) ? "createTm=" + createTm + ", " : "");
        pairs += ((createUser != null) ? "createUser=" + createUser + ", " : "");
        pairs += ((updateTm != null) ? "updateTm=" + updateTm + ", " : "");
        // The last pair carries no trailing ", "; when updateUser is null the text ends in ", "
        // instead, which the split's end-of-text branch handles.
        pairs += ((updateUser != null) ? "updateUser=" + updateUser : "");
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
            // Trimming drops the space left after each comma, and also any spaces at the ends of a
            // real value; a field set to "" maps to "".
            map.put(item.substring(0, index).trim(), item.substring(index + 1).trim());
        }
        if (map.isEmpty())
            return "";
        return SignUtils.buildSign(map);
    }


}
