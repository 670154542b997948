/*
 * Turns one "userInfo" row into a User whose nested UserInfo carries the profile fields. readRow
 * hands each cursor row to toUser.
 */
package com.beldatec.android.data.dao;

import android.database.Cursor;

import com.beldatec.android.bean.User;
import com.beldatec.android.cache.BaseDao;
import com.beldatec.android.model.UserInfo;

public class UserInfoDao extends BaseDao {

    public UserInfoDao(String userId) {
        super(userId);
    }

    @Override
    public String getTableName() {
        return "userInfo";
    }

    @Override
    public Object readRow(Cursor cursor) {
        return toUser(cursor);
    }

    /**
     * Every value is read as a string by column name, so the cursor must include all the columns
     * listed here. Account, verification, rank, photo, login and amount fields go on User.
     * Identity and profile fields such as userId, realName, location ids and counts go on the
     * nested UserInfo, which is attached at the end.
     */
    public User toUser(Cursor cursor) {
        User user = new User();
        UserInfo userInfo = new UserInfo();
        userInfo.userId = cursor.getString(cursor.getColumnIndex("userId"));
        user.token = cursor.getString(cursor.getColumnIndex("token"));
        user.email = cursor.getString(cursor.getColumnIndex("email"));
        user.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
        user.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
        userInfo.realName = cursor.getString(cursor.getColumnIndex("realName"));
        userInfo.sex = cursor.getString(cursor.getColumnIndex("sex"));
        userInfo.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
        userInfo.description = cursor.getString(cursor.getColumnIndex("description"));
        userInfo.company = cursor.getString(cursor.getColumnIndex("company"));
        // Several column names differ from the field names: "provience" fills provienceId, "city"
        // fills cityId and "district" fills areaId.
        userInfo.provienceId = cursor.getString(cursor.getColumnIndex("provience"));
        userInfo.cityId = cursor.getString(cursor.getColumnIndex("city"));
        userInfo.areaId = cursor.getString(cursor.getColumnIndex("district"));
        userInfo.interest = cursor.getString(cursor.getColumnIndex("interest"));
        userInfo.age = cursor.getString(cursor.getColumnIndex("age"));
        userInfo.fansCount = cursor.getString(cursor.getColumnIndex("fansCount"));
        // The "followCount" column fills atCount. A rename on either side must keep this pairing.
        userInfo.atCount = cursor.getString(cursor.getColumnIndex("followCount"));
        // The verification and activation flags are stored in the is-prefixed fields and read as
        // raw strings, not converted to booleans.
        user.isMobileVerified = cursor.getString(cursor.getColumnIndex("mobileVerified"));
        user.isEmailVerified = cursor.getString(cursor.getColumnIndex("emailVerified"));
        user.isActivated = cursor.getString(cursor.getColumnIndex("activated"));
        user.rank=cursor.getString(cursor.getColumnIndex("rank"));
        user.experience = cursor.getString(cursor.getColumnIndex("experience"));
        user.reputation =cursor.getString(cursor.getColumnIndex("reputation"));
        user.score =cursor.getString(cursor.getColumnIndex("score"));
        user.sPhoto = cursor.getString(cursor.getColumnIndex("sPhoto"));
        user.mPhoto = cursor.getString(cursor.getColumnIndex("mPhoto"));
        user.lPhoto = cursor.getString(cursor.getColumnIndex("lPhoto"));
        user.certifyCode=cursor.getString(cursor.getColumnIndex("certifyCode"));
        user.regTime=cursor.getString(cursor.getColumnIndex("regTime"));
        user.lastLoginTime=cursor.getString(cursor.getColumnIndex("lastLoginTime"));
        user.lastLoginIp=cursor.getString(cursor.getColumnIndex("lastLoginIp"));

        user.amt = cursor.getString(cursor.getColumnIndex("amt"));

        user.userInfo = userInfo;

        return user;
    }
}
