/*
 * Stand-in for the app's backend server: the records it keeps. Field names are the JSON keys the
 * app reads (see State for the logic that fills them); amounts are cents, times yyyy-MM-dd HH:mm:ss.
 */
package com.beldatec.stubs.server;

public final class Model {

    private Model() {
    }

    /** A registered user; token is stable for the user's whole life. */
    public static class User {
        public String id, mobile, token;
        public String nickName = "", email = "", lPhoto = "", sPhoto = "", mPhoto = "";
        /** certifyCode 0 none, 1 reviewing, 2 rejected, 3 certified; level 0/1/2 is the publisher grade. */
        public String certifyCode = "0", level = "0", rank = "1", uvalue = "0", source = "0";
        public String reputation = "0", reputationStr = "0", score = "0", experience = "0", userType = "0";
        public String regTime = "", lastLoginTime = "", lastLoginIp = "127.0.0.1";
        public String isMobileVerified = "1", isEmailVerified = "0", isActivated = "01";
        public UserInfo userInfo = new UserInfo();
        /** Passwords and the balance (cents) never go out as they are. */
        public transient String password = "", payPwd = "";
        public transient long balance;
    }

    public static class UserInfo {
        public String userId = "", realName = "", sex = "", birthday = "", work = "", edu = "", mpay = "";
        public String industries = "", profession = "", certifyCode = "0", niceName = "", description = "";
        public String company = "", provienceId = "", cityId = "", areaId = "", interest = "", age = "";
        public String fansCount = "0", atCount = "0", mobile = "", lPhoto = "";
    }

    /**
     * A task (stype "1") or a free (stype "2"): both share these fields. state 0 draft, 1 open,
     * 2 executor chosen, 3 delivered, 4 to rate, 5 done, 6 expired, 7 stopped.
     */
    public static class Item {
        public String id, userId, name = "", indId = "", proId = "", tag = "", descrption = "", video = "";
        public String bgnTm = "", endTm = "", workSite = "", pointX = "", pointY = "";
        public String taskValidate = "", endValidate = "", personFlag = "";
        public String amtType = "", amt = "", amtTo = "", payType = "", payState = "0", state = "0", seq = "";
        public String publicTm = "", createTm = "", updateTm = "";
        public transient String stype;
    }

    /**
     * A user's link to an item: a follow (kind "0", state "1" on / "0" off) or an application
     * (kind "1", state "2" applied / "1" chosen / "3" not chosen; payState of a free application
     * "0" unpaid, "1" paid, "2" refunded).
     */
    public static class Relation {
        public String id, userId, itemId, stype, kind, state = "", amt = "", payState = "0", payType = "", createTm;
    }

    public static class Comment {
        public String id, userId, objectId, objUserId, reId, type, funType, title, context, level, state = "1";
        public String rwwc, jsnl, gtnl, fwtd, createTm;
    }

    /** One balance change; changeAmt is signed, amtType is a 012 dictValue. */
    public static class Bill {
        public String id, userId, createTm, amtType, content, changeAmt, preAmt, sufAmt, state = "01";
    }

    /** A recharge order: state "00" unpaid until a test settles it, then "01". */
    public static class Recharge {
        public String id, userId, amtType = "1", changeAmt, state = "00", createTm;
    }

    /** A WeChat prepay order for stype 1 task, 2 free application, 3 recharge, 4 exam registration. */
    public static class PayOrder {
        public String prepayId, orderNo, stype, amt, userId, state = "UNPAID", createTm;
    }

    public static class Message {
        public String id, userId, title, content, status = "0", type, targetId, createTime;
    }

    /** An exam registration; amt is in yuan (the 016 fee), payState "00" unpaid / "01" paid. */
    public static class TopicRegister {
        public String id, userId, name, regType, idcardNo, mobile, address, photo, targetMobile, amt;
        public String payType, payState = "00", createTm;
    }

    public static class ExamResult {
        public String userId, answers, number, createTime;
        public int score;
        public boolean passed;
    }
}
