package com.beldatec.android.model;

/**
 * Plain holder with no methods. Every field, counts and age included, is a String, so callers must
 * parse numbers themselves.
 */
public class UserInfo {

    public String userId;//用户ID
    public String sign;//签名
    public String niceName;//昵称
    public String company;//公司
    public String work;//工作岗位
    public String age;//年龄
    public String sex;//性别
    public String interest;//兴趣爱好
    public String regionId;//所在地区ID
    public String provienceId;//所在省份名称
    public String cityId;//所在城市名称
    public String areaId;//所在区县名称
    public String atCount;//关注数
    public String id;//记录ID
    public String realName;//真实名称
    public String birthday;//生日
    public String description;//描述
    public String lPhoto;//头像
    public String fansCount;//FansCount
    public String mobile;//电话
    public String profession;//行业
    public String certifyCode;//认证编码
}
