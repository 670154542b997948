/*
 * Holds the address of every backend call as a static string. Each is built once, when the class
 * first loads, by appending a path to AppSettings.serverUrl. Because the base ends with '/',
 * LOGIN_URL becomes the base followed by "api/login". A later change to serverUrl does not reach
 * constants that were already built. Each path is the constant's name in lower case without the
 * _URL suffix, so UPDATE_PASSWORD_ALT_URL maps to "api/update_password_alt". The constants are
 * sorted by name, and none is final, so any code may reassign one.
 */
package com.beldatec.android.api;

/**
 * 接口地址：every request service posts its JSON to one of these, all under AppSettings.serverUrl.
 */
public class ApiEndpoints {

    /**
     * The ADD_ entries: the free and task listings each have an add path, as do comments, rewards,
     * topic registration and the user's auth, bank and experience records.
     */
    public static String ADD_COMMENT_URL = AppSettings.serverUrl + "api/add_comment";
    public static String ADD_FREE_URL = AppSettings.serverUrl + "api/add_free";
    public static String ADD_REWARD_URL = AppSettings.serverUrl + "api/add_reward";
    public static String ADD_TASK_URL = AppSettings.serverUrl + "api/add_task";
    public static String ADD_TOPIC_REGISTER_URL = AppSettings.serverUrl + "api/add_topic_register";
    public static String ADD_USER_AUTH_URL = AppSettings.serverUrl + "api/add_user_auth";
    public static String ADD_USER_BANK_URL = AppSettings.serverUrl + "api/add_user_bank";
    public static String ADD_USER_EXPERIENCE_URL = AppSettings.serverUrl + "api/add_user_experience";
    public static String ADVISE_URL = AppSettings.serverUrl + "api/advise";
    public static String ALL_ORDER_URL = AppSettings.serverUrl + "api/all_order";
    public static String ARL_URL = AppSettings.serverUrl + "api/arl";
    public static String BANNER_LIST_URL = AppSettings.serverUrl + "api/banner_list";
    /**
     * Delete, operate, pay, stop, submit, update, reviewed and user_list paths come in free and
     * task pairs, for example DELETE_FREE_URL and DELETE_TASK_URL, differing only in that word.
     */
    public static String DELETE_FREE_URL = AppSettings.serverUrl + "api/delete_free";
    public static String DELETE_TASK_URL = AppSettings.serverUrl + "api/delete_task";
    public static String DICTIONARY_BY_PCODES_URL = AppSettings.serverUrl + "api/dictionary_by_pcodes";
    public static String DRAW_CASH_URL = AppSettings.serverUrl + "api/draw_cash";
    public static String FAST_LOGIN_URL = AppSettings.serverUrl + "api/fast_login";
    public static String FREE_LIST_URL = AppSettings.serverUrl + "api/free_list";
    public static String FREE_REVIEWED_URL = AppSettings.serverUrl + "api/free_reviewed";
    public static String FREE_USER_LIST_URL = AppSettings.serverUrl + "api/free_user_list";
    public static String GET_AMT_URL = AppSettings.serverUrl + "api/get_amt";
    /**
     * Lookups by id are split the same way: GET_FREE_BY_ID_URL and GET_TASK_BY_ID_URL for a
     * listing, and GET_APPLY_FREE_BY_ID_URL and GET_APPLY_TASK_BY_ID_URL for the apply records of
     * each.
     */
    public static String GET_APPLY_FREE_BY_ID_URL = AppSettings.serverUrl + "api/get_apply_free_by_id";
    public static String GET_APPLY_TASK_BY_ID_URL = AppSettings.serverUrl + "api/get_apply_task_by_id";
    public static String GET_FREE_BY_ID_URL = AppSettings.serverUrl + "api/get_free_by_id";
    /**
     * GET_RECEIVE_LIST_URL and RECEIVE_LIST_URL are separate paths, "api/get_receive_list" and
     * "api/receive_list". Using one in place of the other reaches a different endpoint.
     */
    public static String GET_RECEIVE_LIST_URL = AppSettings.serverUrl + "api/get_receive_list";
    public static String GET_TASK_BY_ID_URL = AppSettings.serverUrl + "api/get_task_by_id";
    public static String GET_TOPIC_SCORE_URL = AppSettings.serverUrl + "api/get_topic_score";
    public static String GET_USER_AUTH_URL = AppSettings.serverUrl + "api/get_user_auth";
    public static String GET_USER_EXPERIENCE_URL = AppSettings.serverUrl + "api/get_user_experience";
    public static String GET_USER_INFO_URL = AppSettings.serverUrl + "api/get_user_info";
    /**
     * LIST_URL is the bare "api/list", distinct from FREE_LIST_URL, TASK_LIST_URL, TOPIC_LIST_URL
     * and the other *_LIST paths.
     */
    public static String LIST_URL = AppSettings.serverUrl + "api/list";
    public static String LOGIN_URL = AppSettings.serverUrl + "api/login";
    public static String MESSAGE_LIST_URL = AppSettings.serverUrl + "api/message_list";
    public static String OPERATE_FREE_URL = AppSettings.serverUrl + "api/operate_free";
    public static String OPERATE_TASK_URL = AppSettings.serverUrl + "api/operate_task";
    public static String PAY_FREE_URL = AppSettings.serverUrl + "api/pay_free";
    public static String PAY_TASK_URL = AppSettings.serverUrl + "api/pay_task";
    public static String RECEIVE_LIST_URL = AppSettings.serverUrl + "api/receive_list";
    public static String RECHARGE_URL = AppSettings.serverUrl + "api/recharge";
    public static String REGISTER_URL = AppSettings.serverUrl + "api/register";
    public static String SAVE_TOPIC_ANSWER_URL = AppSettings.serverUrl + "api/save_topic_answer";
    public static String SEND_CODE_URL = AppSettings.serverUrl + "api/send_code";
    public static String STOP_FREE_URL = AppSettings.serverUrl + "api/stop_free";
    public static String STOP_TASK_URL = AppSettings.serverUrl + "api/stop_task";
    public static String SUBMIT_FREE_URL = AppSettings.serverUrl + "api/submit_free";
    public static String SUBMIT_TASK_URL = AppSettings.serverUrl + "api/submit_task";
    public static String TASK_LIST_URL = AppSettings.serverUrl + "api/task_list";
    public static String TASK_REVIEWED_URL = AppSettings.serverUrl + "api/task_reviewed";
    public static String TASK_USER_LIST_URL = AppSettings.serverUrl + "api/task_user_list";
    public static String TOPIC_LIST_URL = AppSettings.serverUrl + "api/topic_list";
    public static String UPDATE_FREE_URL = AppSettings.serverUrl + "api/update_free";
    /**
     * Three password paths, each its own endpoint: UPDATE_PASSWORD_URL, its "_alt" variant and
     * UPDATE_PAY_PASSWORD_URL.
     */
    public static String UPDATE_PASSWORD_ALT_URL = AppSettings.serverUrl + "api/update_password_alt";
    public static String UPDATE_PASSWORD_URL = AppSettings.serverUrl + "api/update_password";
    public static String UPDATE_PAY_PASSWORD_URL = AppSettings.serverUrl + "api/update_pay_password";
    public static String UPDATE_TASK_URL = AppSettings.serverUrl + "api/update_task";
    public static String UPDATE_USER_URL = AppSettings.serverUrl + "api/update_user";
    public static String USER_BANK_LIST_URL = AppSettings.serverUrl + "api/user_bank_list";
    /**
     * The prepay id returned here is what WxPayHelper.pay hands on to WeChat.
     */
    public static String WXPAY_ORDER_URL = AppSettings.serverUrl + "api/wxpay_order";
}
