/*
 * Holds the CREATE TABLE statements and column-name constants for the two tables in beldatec.db,
 * userInfo and dictionaries. DbHelper.onCreate runs both statements when the database file is
 * first created. The column constants are the names DAO code can use in ContentValues, selections
 * and cursor lookups, so each constant must stay identical to the column it builds. onCreate runs
 * only once per database file and onUpgrade applies nothing. Editing either statement, or a
 * constant's value, therefore changes the schema only for newly created databases; existing
 * installs keep their old columns.
 */
package com.beldatec.android.cache;

import android.provider.BaseColumns;

public class DbSchema {


    /**
     * Every column except _id is declared VARCHAR, which SQLite gives TEXT affinity, so
     * numeric-looking fields such as age or fansCount are stored and read back as strings. The job
     * column is written as a literal and has no UserInfoColumns constant. IF NOT EXISTS makes
     * running the statement again a no-op on an existing table.
     */
    public final static String userInfoTableSql = "CREATE TABLE IF NOT EXISTS userInfo ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + UserInfoColumns.USER_ID + " VARCHAR, "
            + UserInfoColumns.TOKEN + " VARCHAR, "
            + UserInfoColumns.EMAIL + " VARCHAR, "
            + UserInfoColumns.MOBILE + " VARCHAR, "
            + UserInfoColumns.NICK_NAME + " VARCHAR, "
            + UserInfoColumns.REAL_NAME + " VARCHAR, "
            + UserInfoColumns.SEX + " VARCHAR, "
            + UserInfoColumns.BIRTHDAY + " VARCHAR, "
            + " " + UserInfoColumns.DESCRIPTION + " VARCHAR, "
            + " " + UserInfoColumns.COMPANY + " VARCHAR, "
            + "  job VARCHAR, "
            + " " + UserInfoColumns.PROVINCE + " VARCHAR, "
            + " " + UserInfoColumns.CITY + " VARCHAR, "
            + " " + UserInfoColumns.DISTRICT + " VARCHAR, "
            + " " + UserInfoColumns.INTEREST + " VARCHAR, "
            + " " + UserInfoColumns.AGE + " VARCHAR, "
            + " " + UserInfoColumns.FANS_COUNT + " VARCHAR, "
            + " " + UserInfoColumns.FOLLOW_COUNT + " VARCHAR, "
            + " " + UserInfoColumns.MOBILE_VERIFIED + " VARCHAR, "
            + " " + UserInfoColumns.EMAIL_VERIFIED + " VARCHAR, "
            + " " + UserInfoColumns.ACTIVATED + " VARCHAR, "
            + " " + UserInfoColumns.RANK + " VARCHAR, "
            + " " + UserInfoColumns.EXPERIENCE + " VARCHAR, "
            + " " + UserInfoColumns.REPUTATION + " VARCHAR, "
            + " " + UserInfoColumns.SCORE + " VARCHAR, "
            + " " + UserInfoColumns.SPHOTO + " VARCHAR, "
            + " " + UserInfoColumns.MPHOTO + " VARCHAR, "
            + " " + UserInfoColumns.LPHOTO + " VARCHAR, "
            + " " + UserInfoColumns.CERTIFY_CODE + " VARCHAR, "
            + " " + UserInfoColumns.REG_TIME + " VARCHAR, "
            + " " + UserInfoColumns.LAST_LOGIN_TIME + " VARCHAR, "
            + " " + UserInfoColumns.LAST_LOGIN_IP + " VARCHAR, "
            + " " + UserInfoColumns.AMT + " VARCHAR" +

            ")";


    /**
     * Column names for userInfo. Each value is the exact SQL column name, so PROVINCE maps to a
     * column named provience.
     */
    public static class UserInfoColumns {
        public final static String USER_ID = "userId";
        public final static String TOKEN = "token";
        public final static String EMAIL = "email";
        public final static String MOBILE = "mobile";
        public final static String NICK_NAME = "nickName";
        public final static String REAL_NAME = "realName";
        public final static String SEX = "sex";
        public final static String BIRTHDAY = "birthday";
        public final static String DESCRIPTION = "description";
        public final static String COMPANY = "company";
        public final static String PROVINCE = "provience";
        public final static String CITY = "city";
        public final static String DISTRICT = "district";
        public final static String INTEREST = "interest";
        public final static String AGE = "age";
        public final static String FANS_COUNT = "fansCount";
        public final static String FOLLOW_COUNT = "followCount";
        public final static String MOBILE_VERIFIED = "mobileVerified";
        public final static String EMAIL_VERIFIED = "emailVerified";
        public final static String ACTIVATED = "activated";
        public final static String RANK = "rank";
        public final static String EXPERIENCE = "experience";
        public final static String REPUTATION = "reputation";
        public final static String SCORE = "score";
        public final static String SPHOTO = "sPhoto";
        public final static String MPHOTO = "mPhoto";
        public final static String LPHOTO = "lPhoto";
        public final static String CERTIFY_CODE = "certifyCode";
        public final static String REG_TIME = "regTime";
        public final static String LAST_LOGIN_TIME = "lastLoginTime";
        public final static String LAST_LOGIN_IP = "lastLoginIp";
        public final static String AMT = "amt";
    }

    /**
     * Apart from tableName, which names the table in dictionariesTableSql, each constant is a
     * column of that table. ID is a separate text column "id" that sits alongside the
     * autoincrement _id key.
     */
    public static class DictionariesColumns {
        public final static String tableName = "dictionaries";
        public final static String USER_ID = "userId";
        public final static String TOKEN = "token";
        public final static String ID = "id";
        public final static String DICT_NAME = "dictName";
        public final static String DICT_CODE = "dictCode";
        public final static String DICT_VALUE = "dictValue";
        public final static String PID = "pid";
        public final static String LEVEL = "level";
        public final static String STATUS = "status";
        public final static String HAS_CHILD = "hasChild";
        public final static String SEQ = "seq";
        public final static String DICTIONARIES_TYPE = "dictionaries_type";
    }

    /**
     * Declares every column TEXT, in the same order as DictionariesColumns. The statement is built
     * from those constants, so changing a constant renames its column, though only in newly
     * created databases.
     */
    public final static String dictionariesTableSql = "CREATE TABLE IF NOT EXISTS " + DictionariesColumns.tableName + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DictionariesColumns.USER_ID + " TEXT, "
            + DictionariesColumns.TOKEN + " TEXT, "
            + DictionariesColumns.ID + " TEXT, "
            + DictionariesColumns.DICT_NAME + " TEXT, "
            + DictionariesColumns.DICT_CODE + " TEXT, "
            + DictionariesColumns.DICT_VALUE + " TEXT, "
            + DictionariesColumns.PID + " TEXT, "
            + DictionariesColumns.LEVEL + " TEXT, "
            + DictionariesColumns.STATUS + " TEXT, "
            + DictionariesColumns.HAS_CHILD + " TEXT, "
            + DictionariesColumns.SEQ + " TEXT, "
            + DictionariesColumns.DICTIONARIES_TYPE + " TEXT"

            + ")";
}
