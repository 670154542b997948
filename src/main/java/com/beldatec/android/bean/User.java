package com.beldatec.android.bean;

import com.beldatec.android.model.UserInfo;

/**
 * 用户信息
 */
public class User {

    public String id;// ID
    public String nickName; // 用户昵称
    public String mobile;// 用户手机号(默认登录账号)
    public String password; // 用户密码(加密)
    public String email; // 用户邮箱(可作登录账号)
    /**
     * userType uses one-digit codes 0 to 2. isActivated uses two-digit codes 00 and 01. Compare
     * each as a string in its own form.
     */
    public String userType;// 用户类型 0：会员 1：雇员 2：雇主
    public String lastLoginIp; // 用户最后登录ip
    public String lastLoginTime;// 用户最后登录时间
    public String uvalue;// 积分
    public String rank;// 层级
    public String regTime; // 注册时间
    public String source;// 来源 O：好友邀请
    public String certifyCode; // 信用码
    public String reputation; // 信誉等级 （取reputationStr值）
    public String isEmailVerified;// 邮箱验证0 未验证 1 验证
    public String isMobileVerified; // 手机验证 0 未验证 1 验证
    public String isActivated; // 是否激活 00：未激活 01：激活
    public String userInfoId; // 个人信息ID
    public String sourceName; // 推荐人
    public String mPhoto; // 头像（大）
    public String sPhoto; // 头像（小）
    public String lPhoto; // 头像（自定义）
    public String reputationStr; // 等级
    public String payPwd; // 资金密码(加密)
    public String score; // 好评数量
    public String experience; // 综合评分
    public String amt; // 佣金 （废弃）
    /**
     * The nested detail object is held apart from the flat string fields above.
     */
    public UserInfo userInfo;//用户详情
    public String token;
}
