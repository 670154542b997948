/*
 * Wraps one immutable tag string; both static factories go through the private constructor and
 * return a new instance on each call.
 */
package com.beldatec.android.util;

/**
 * Helper kept by the register and reset-password screens (RegistActivity, ForgetPwdActivity).
 */
public class AccountHelper {

    private final String tag;

    private AccountHelper(String tag) {
        this.tag = tag;
    }

    public static AccountHelper newInstance(String tag) {
        return new AccountHelper(tag);
    }

    public static AccountHelper createPresenter(String tag) {
        return newInstance(tag);
    }
}
