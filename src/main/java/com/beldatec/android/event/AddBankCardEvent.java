/*
 * Plain public-field holders with no behavior. The outer type pairs a token with a UserBank, and
 * GetCardTypeEvent carries a single pCodes string. GetCardTypeSucEvent returns a Dictionaries
 * list, and both failure types carry a res_code and res_msg pair.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.UserBank;
import com.beldatec.android.model.Dictionaries;

import java.util.List;

public class AddBankCardEvent {
    public String token;
    public UserBank userBank;

    public static class AddBankCardSucEvent {
    }

    public static class GetCardTypeEvent {
        public String pCodes;
    }

    public static class GetCardTypeSucEvent {
        public List<Dictionaries> bankCardTypeList;
    }

    public static class GetCardTypeFailEvent {
        public String res_code;
        public String res_msg;
    }

    public static class AddBankCardFailEvent {
        public String res_code;
        public String res_msg;
    }
}
