/*
 * Stand-in for the app's backend server: everything it holds (users, SMS codes, tasks, frees,
 * follows, applications, comments, wallet and bills, bank cards, messages, exams, uploads) and
 * the logic of each endpoint. Every answer is computed from this state. Seed data (dictionaries,
 * banners, exam questions) is read from seed.json beside this class.
 */
package com.beldatec.stubs.server;

import com.beldatec.stubs.server.Model.Bill;
import com.beldatec.stubs.server.Model.Comment;
import com.beldatec.stubs.server.Model.ExamResult;
import com.beldatec.stubs.server.Model.Item;
import com.beldatec.stubs.server.Model.Message;
import com.beldatec.stubs.server.Model.PayOrder;
import com.beldatec.stubs.server.Model.Recharge;
import com.beldatec.stubs.server.Model.Relation;
import com.beldatec.stubs.server.Model.TopicRegister;
import com.beldatec.stubs.server.Model.User;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class State {

    static final Gson GSON = new Gson();
    static final Logger LOG = Logger.getLogger("com.beldatec.stubs.server");
    static final String SEED_FILE = "stubs/server/com/beldatec/stubs/server/seed.json";
    static final int PAGE_SIZE = 10;
    private static final long DAY = 24L * 3600 * 1000;
    private static final List<String> LIVE = Arrays.asList("1", "2", "3", "4", "5");
    private static final List<String> BUSY = Arrays.asList("2", "3", "4");
    private static final String[] ITEM_FIELDS = {"name", "indId", "proId", "tag", "descrption", "video", "bgnTm",
            "endTm", "workSite", "pointX", "pointY", "taskValidate", "personFlag", "amtType", "amt", "amtTo"};
    /** Bill amtType values (dictValue of group 012). */
    static final String RECHARGE = "1", PAY = "2", INCOME = "3", WITHDRAW = "4", REFUND = "5";

    /** Thrown by an endpoint; becomes res_code / res_msg of the answer. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An answer whose fields stand next to res_code instead of inside data. */
    public static class Top {
        public final JsonObject fields = new JsonObject();
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Item> tasks = new LinkedHashMap<>();
    public final Map<String, Item> frees = new LinkedHashMap<>();
    /** Follows and applications of tasks and frees. */
    public final Map<String, Relation> relations = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    /** All bills, oldest first; see billsOf. */
    public final List<Bill> bills = new ArrayList<>();
    public final Map<String, JsonObject> banks = new LinkedHashMap<>();
    public final Map<String, JsonObject> drawCashes = new LinkedHashMap<>();
    /** Keyed by user id. */
    public final Map<String, JsonObject> experiences = new HashMap<>();
    /** Keyed by user id. */
    public final Map<String, JsonObject> identifications = new HashMap<>();
    public final List<JsonObject> advises = new ArrayList<>();
    public final List<JsonObject> rewards = new ArrayList<>();
    public final Map<String, Message> messages = new LinkedHashMap<>();
    public final Map<String, Recharge> recharges = new LinkedHashMap<>();
    /** Keyed by prepay id. */
    public final Map<String, PayOrder> payOrders = new LinkedHashMap<>();
    public final Map<String, TopicRegister> topicRegisters = new LinkedHashMap<>();
    public final List<ExamResult> examResults = new ArrayList<>();
    /** Pending SMS codes keyed "mobile/type". */
    public final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> fileTypes = new HashMap<>();
    public JsonObject dictionaries;
    public JsonArray banners, topics;
    public int passScore = 60;

    private final Random random = new Random();
    private long seq = 1000;
    private String base = "";

    public State() {
        loadSeed();
    }

    // ------------------------------------------------------------------ hooks for tests

    /** The newest SMS code sent to this mobile (any type), or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** The pending SMS code of this mobile and type ("1" fast login, "2" register, "4" reset), or null. */
    public synchronized String code(String mobile, String type) {
        return codes.get(mobile + "/" + type);
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByToken(String token) {
        for (User u : users.values()) {
            if (u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    /** Creates a user as REGISTER does (without the SMS step). */
    public synchronized User register(String mobile, String password) {
        if (mobile == null || mobile.isEmpty()) {
            throw new Fail(400, "手机号不能为空");
        }
        if (userByMobile(mobile) != null) {
            throw new Fail(701, "该手机号已注册");
        }
        User u = new User();
        u.id = nextId();
        u.mobile = mobile;
        u.password = password == null ? "" : password;
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.regTime = u.lastLoginTime = now();
        u.userInfo.userId = u.id;
        u.userInfo.mobile = mobile;
        users.put(u.id, u);
        notify(u.id, "0", "欢迎加入", "注册成功，欢迎使用。", u.id);
        return u;
    }

    /** The user's bills, newest first. */
    public synchronized List<Bill> billsOf(String userId) {
        List<Bill> out = new ArrayList<>();
        for (Bill b : bills) {
            if (b.userId.equals(userId)) {
                out.add(0, b);
            }
        }
        return out;
    }

    /**
     * The payment provider's confirmation, which only a test gives: marks one order paid. The id is
     * a WeChat prepay id, or the order number the Alipay client used (recharge id, task id, free
     * application id, "r" + exam registration id). Returns false when it was paid already.
     */
    public synchronized boolean settle(String id) {
        PayOrder p = payOrders.get(id);
        if (p != null) {
            if ("PAID".equals(p.state)) {
                return false;
            }
            p.state = "PAID";
            return settle(p.stype, p.orderNo, "1");
        }
        if (recharges.containsKey(id)) {
            return settle("3", id, "0");
        }
        if (tasks.containsKey(id)) {
            return settle("1", id, "0");
        }
        if (relations.containsKey(id)) {
            return settle("2", id, "0");
        }
        String reg = id.startsWith("r") ? id.substring(1) : id;
        if (topicRegisters.containsKey(reg)) {
            return settle("4", reg, "0");
        }
        throw new IllegalArgumentException("no order " + id);
    }

    public synchronized String nextId() {
        return String.valueOf(++seq);
    }

    public synchronized void putFile(String name, byte[] data, String type) {
        files.put(name, data);
        fileTypes.put(name, type);
    }

    // ------------------------------------------------------------------ dispatch

    /** Runs endpoint `name` (ApiEndpoints constant lower-cased without _URL); base is the server URL. */
    public synchronized Object call(String name, JsonObject q, String base) {
        this.base = base;
        expire();
        Object r = dispatch(name, q);
        return r instanceof Top ? r : GSON.toJsonTree(r == null ? "" : r);
    }

    private Object dispatch(String name, JsonObject q) {
        switch (name) {
            case "login": return login(q);
            case "register": return registerCall(q);
            case "send_code": return sendCode(q);
            case "fast_login": return fastLogin(q);
            case "update_password": case "update_password_alt": return setPassword(q, false);
            case "update_pay_password": return setPassword(q, true);
            case "get_user_info": return userJson(me(q));
            case "update_user": return updateUser(q);
            case "get_user_experience": return experience(q);
            case "add_user_experience": return addExperience(q);
            case "get_user_auth": return auth(q);
            case "add_user_auth": return addAuth(q);
            case "advise": return advise(q);
            case "dictionary_by_pcodes": return dictionaries;
            case "banner_list": return bannerList(q);
            case "add_task": case "update_task": return save(q, "1");
            case "add_free": case "update_free": return save(q, "2");
            case "get_task_by_id": return byId(q, "1");
            case "get_free_by_id": return byId(q, "2");
            case "task_list": return list(q, "1");
            case "free_list": return list(q, "2");
            case "operate_task": return operate(q, "1");
            case "operate_free": return operate(q, "2");
            case "task_user_list": return followed(q, "1");
            case "free_user_list": return followed(q, "2");
            case "get_apply_task_by_id": return applicants(q, "1");
            case "get_apply_free_by_id": return applicants(q, "2");
            case "pay_task": return payTask(q);
            case "pay_free": return payFree(q);
            case "submit_task": return submit(q, "1");
            case "submit_free": return submit(q, "2");
            case "task_reviewed": return reviewed(q, "1");
            case "free_reviewed": return reviewed(q, "2");
            case "stop_task": return stop(q, "1");
            case "stop_free": return stop(q, "2");
            case "delete_task": return delete(q, "1");
            case "delete_free": return delete(q, "2");
            case "add_reward": return addReward(q);
            case "all_order": return allOrder(q);
            case "get_receive_list": return received(q, false);
            case "receive_list": return received(q, true);
            case "list": return applicationsOnMine(q);
            case "add_comment": return addComment(q);
            case "get_amt": return String.valueOf(me(q).balance);
            case "recharge": return recharge(q);
            case "wxpay_order": return wxpayOrder(q);
            case "arl": return arl(q);
            case "add_user_bank": return addBank(q);
            case "user_bank_list": return bankList(q);
            case "draw_cash": return drawCash(q);
            case "message_list": return messageList(q);
            case "topic_list": me(q); return topics;
            case "save_topic_answer": return saveAnswers(q);
            case "get_topic_score": return topicScore(q);
            case "add_topic_register": return addTopicRegister(q);
            default: throw new Fail(404, "接口不存在：" + name);
        }
    }

    // ------------------------------------------------------------------ account

    private Object login(JsonObject q) {
        User u = userByMobile(s(q, "mobile"));
        if (u == null || u.password.isEmpty() || !u.password.equals(s(q, "password"))) {
            throw new Fail(402, "手机号或密码错误");
        }
        u.lastLoginTime = now();
        return u.token;
    }

    private Object registerCall(JsonObject q) {
        String mobile = s(q, "mobile"), password = s(q, "password");
        if (userByMobile(mobile) != null) {
            throw new Fail(701, "该手机号已注册");
        }
        checkPassword(password, "密码");
        useCode(mobile, "2", s(q, "code"));
        return register(mobile, password).token;
    }

    private Object sendCode(JsonObject q) {
        String mobile = s(q, "mobile"), type = s(q, "type");
        if (mobile.isEmpty()) {
            throw new Fail(400, "手机号不能为空");
        }
        if (!Arrays.asList("1", "2", "4").contains(type)) {
            throw new Fail(400, "验证码类型错误");
        }
        if (type.equals("2") && userByMobile(mobile) != null) {
            throw new Fail(701, "该手机号已注册");
        }
        if (type.equals("4") && userByMobile(mobile) == null) {
            throw new Fail(404, "该手机号未注册");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(mobile + "/" + type, code);
        lastCodes.put(mobile, code);
        // the log stands in for the SMS gateway
        LOG.info("SMS code for " + mobile + " (type " + type + "): " + code);
        return "";
    }

    private void useCode(String mobile, String type, String code) {
        String key = mobile + "/" + type;
        if (code.isEmpty() || !code.equals(codes.get(key))) {
            throw new Fail(403, "验证码错误");
        }
        codes.remove(key);
    }

    private Object fastLogin(JsonObject q) {
        String mobile = s(q, "mobile");
        useCode(mobile, "1", s(q, "code"));
        User u = userByMobile(mobile);
        if (u == null) {
            u = register(mobile, "");
        }
        u.lastLoginTime = now();
        return u.token;
    }

    /** UPDATE_PASSWORD(_ALT) and UPDATE_PAY_PASSWORD: mobile + SMS code of type 4 + new password. */
    private Object setPassword(JsonObject q, boolean pay) {
        String mobile = s(q, "mobile"), code = s(q, "code"), password = s(q, "password");
        if (mobile.isEmpty()) {
            // ModifyLoginPw reads the mobile from a local row that may be missing: the code names the phone
            for (Map.Entry<String, String> e : codes.entrySet()) {
                if (e.getValue().equals(code) && e.getKey().endsWith("/4")) {
                    mobile = e.getKey().substring(0, e.getKey().indexOf('/'));
                }
            }
        }
        User u = userByMobile(mobile);
        if (u == null) {
            throw new Fail(404, "该手机号未注册");
        }
        checkPassword(password, pay ? "支付密码" : "密码");
        useCode(mobile, "4", code);
        if (pay) {
            u.payPwd = password;
        } else {
            u.password = password;
        }
        return "";
    }

    private static void checkPassword(String password, String what) {
        if (password.length() < 6) {
            throw new Fail(400, what + "至少6位");
        }
    }

    private void checkPayPassword(User u, String password) {
        if (u.payPwd.isEmpty()) {
            throw new Fail(405, "请先设置支付密码");
        }
        if (!u.payPwd.equals(password)) {
            throw new Fail(406, "支付密码错误");
        }
    }

    private User me(JsonObject q) {
        User u = viewer(q);
        if (u == null) {
            throw new Fail(401, "请先登录");
        }
        return u;
    }

    /** The token's user, or null when no token was sent; an unknown token fails. */
    private User viewer(JsonObject q) {
        String t = s(q, "token");
        if (t.isEmpty()) {
            return null;
        }
        User u = userByToken(t);
        if (u == null) {
            throw new Fail(401, "登录已失效，请重新登录");
        }
        return u;
    }

    private JsonObject userJson(User u) {
        int good = 0, n = 0;
        double sum = 0;
        for (Comment c : comments.values()) {
            if (u.id.equals(c.objUserId)) {
                double l = (num(c.rwwc) + num(c.jsnl) + num(c.gtnl) + num(c.fwtd)) / 4; // the four scores given
                n++;
                sum += l;
                good += l >= 4 ? 1 : 0;
            }
        }
        u.score = String.valueOf(good);
        u.experience = n == 0 ? "0" : String.format(Locale.US, "%.1f", sum / n);
        u.userInfo.userId = u.id;
        u.userInfo.mobile = u.mobile;
        u.userInfo.certifyCode = u.certifyCode;
        u.userInfo.niceName = u.nickName;
        u.userInfo.lPhoto = u.lPhoto;
        JsonObject j = GSON.toJsonTree(u).getAsJsonObject();
        j.addProperty("amt", String.valueOf(u.balance));
        return j;
    }

    /** Partial update: only the keys sent change (MyInfo and Synopsis send different sets). */
    private Object updateUser(JsonObject q) {
        User u = me(q);
        if (q.has("lPhoto")) {
            u.lPhoto = u.sPhoto = u.mPhoto = s(q, "lPhoto");
        }
        if (q.has("nickName")) {
            u.nickName = s(q, "nickName");
        }
        for (String f : new String[] {"realName", "sex", "birthday", "work", "edu", "mpay", "industries", "profession"}) {
            if (q.has(f)) {
                set(u.userInfo, f, s(q, f));
            }
        }
        return "";
    }

    private static final String[] EXPERIENCE = {"position", "indId", "monIncome", "education", "certificateUrl", "workTm"};

    private Object experience(JsonObject q) {
        User u = me(q);
        JsonObject e = experiences.get(u.id);
        if (e != null) {
            return e.deepCopy();
        }
        e = new JsonObject();
        e.addProperty("userId", u.id);
        for (String f : EXPERIENCE) {
            e.addProperty(f, "");
        }
        return e;
    }

    private Object addExperience(JsonObject q) {
        User u = me(q);
        JsonObject in = o(q, "userExperience");
        JsonObject e = experiences.get(u.id);
        if (e == null) {
            e = new JsonObject();
            e.addProperty("id", nextId());
            e.addProperty("userId", u.id);
            e.addProperty("createTm", now());
            experiences.put(u.id, e);
        }
        for (String f : EXPERIENCE) {
            e.addProperty(f, s(in, f));
        }
        e.addProperty("updateTm", now());
        return e.get("id").getAsString();
    }

    private Object auth(JsonObject q) {
        User u = me(q);
        JsonObject a = identifications.get(u.id);
        if (a != null) {
            return a.deepCopy();
        }
        // never submitted: the screen needs an object, state 0 leaves its form open
        a = new JsonObject();
        a.addProperty("userId", u.id);
        a.addProperty("state", "0");
        return a;
    }

    private Object addAuth(JsonObject q) {
        User u = me(q);
        JsonObject in = o(q, "userIdentification");
        if ("3".equals(u.certifyCode)) {
            throw new Fail(400, "已通过实名认证");
        }
        if (s(in, "name").isEmpty() || s(in, "idcardNo").isEmpty()) {
            throw new Fail(400, "请填写姓名和身份证号");
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", nextId());
        a.addProperty("userId", u.id);
        for (String f : new String[] {"name", "idcardNo", "idcardBgnTm", "idcardEndTm", "idcardFrontUrl", "idcardReverseUrl"}) {
            a.addProperty(f, s(in, f));
        }
        a.addProperty("state", "1");
        a.addProperty("createTm", now());
        identifications.put(u.id, a);
        u.certifyCode = "1";
        return "1";
    }

    private Object advise(JsonObject q) {
        User u = me(q);
        JsonObject in = o(q, "userAdvise");
        if (s(in, "content").isEmpty()) {
            throw new Fail(400, "反馈内容不能为空");
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", nextId());
        a.addProperty("userId", u.id);
        a.addProperty("title", s(in, "title"));
        a.addProperty("content", s(in, "content"));
        a.addProperty("createTime", now());
        advises.add(a);
        return a.get("id").getAsString();
    }

    /** reward arrives as a JSON-encoded string and without a token. */
    private Object addReward(JsonObject q) {
        JsonObject in = o(q, "reward");
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId());
        r.addProperty("name", s(in, "name"));
        r.addProperty("raw", s(q, "reward"));
        r.addProperty("createTm", now());
        rewards.add(r);
        return r.get("id").getAsString();
    }

    private Object bannerList(JsonObject q) {
        viewer(q);
        JsonArray out = new JsonArray();
        for (JsonElement e : banners) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            String url = s(b, "url");
            if (!url.startsWith("http")) {
                b.addProperty("url", base + url);
            }
            out.add(b);
        }
        return out;
    }

    // ------------------------------------------------------------------ tasks and frees

    private Map<String, Item> items(String stype) {
        return "1".equals(stype) ? tasks : frees;
    }

    private Item item(String stype, String id) {
        Item it = items(stype).get(id);
        if (it == null) {
            throw new Fail(404, "1".equals(stype) ? "任务不存在" : "空闲不存在");
        }
        return it;
    }

    private Item owned(String stype, String id, User u) {
        Item it = item(stype, id);
        if (!it.userId.equals(u.id)) {
            throw new Fail(403, "只能操作自己发布的内容");
        }
        return it;
    }

    /** ADD/UPDATE_TASK and ADD/UPDATE_FREE: state "0" saves a draft, "1" publishes. */
    private Object save(JsonObject q, String stype) {
        User u = me(q);
        boolean task = "1".equals(stype);
        JsonObject in = o(q, task ? "taskInfo" : "freeInfo");
        String id = s(in, "id"), state = s(in, "state").isEmpty() ? "0" : s(in, "state");
        if (!state.equals("0") && !state.equals("1")) {
            throw new Fail(400, "状态错误");
        }
        Item it;
        if (id.isEmpty()) {
            // no id yet: a new one
            it = new Item();
            it.id = nextId();
            it.stype = stype;
            it.userId = u.id;
            it.createTm = now();
        } else {
            it = owned(stype, id, u);
            if (BUSY.contains(it.state)) {
                throw new Fail(400, "进行中的订单不能修改");
            }
            if (holdsMoney(it)) {
                throw new Fail(400, "已支付的订单不能修改"); // its price backs refunds and payouts
            }
        }
        if (state.equals("1")) {
            String amt = in.has("amt") ? s(in, "amt") : it.amt;
            String amtTo = in.has("amtTo") ? s(in, "amtTo") : it.amtTo;
            String amtType = in.has("amtType") ? s(in, "amtType") : it.amtType;
            if ((in.has("name") ? s(in, "name") : it.name).isEmpty()) {
                throw new Fail(400, "请填写标题");
            }
            if (cents(amt) <= 0) {
                throw new Fail(400, "请填写金额");
            }
            if (task && "2".equals(amtType) && cents(amtTo) < cents(amt)) {
                throw new Fail(400, "最高价不能低于最低价");
            }
        }
        for (String f : ITEM_FIELDS) {
            if (in.has(f)) {
                set(it, f, s(in, f));
            }
        }
        if (state.equals("1") && (!"1".equals(it.state) || draft(it))) {
            // (re)publishing: open again, unpaid, without the applications of an earlier round
            it.publicTm = now();
            it.payState = "0";
            it.payType = "";
            dropApplications(it);
            if (task) {
                it.endValidate = format(time(it.publicTm) + validityDays(it.taskValidate) * DAY);
            }
        } else if (state.equals("0")) {
            dropApplications(it);
        }
        it.state = state;
        it.updateTm = now();
        items(stype).put(it.id, it);
        return itemJson(it, u, null);
    }

    private void dropApplications(Item it) {
        for (Iterator<Relation> i = relations.values().iterator(); i.hasNext(); ) {
            Relation r = i.next();
            if (r.itemId.equals(it.id) && "1".equals(r.kind)) {
                i.remove();
            }
        }
    }

    /** The item as the app reads it, with the fields computed for the asking user and place. */
    private JsonObject itemJson(Item it, User viewer, double[] from) {
        JsonObject j = GSON.toJsonTree(it).getAsJsonObject();
        User owner = users.get(it.userId);
        j.addProperty("userName", owner == null ? "" : owner.nickName);
        j.addProperty("userPhoto", owner == null ? "" : owner.lPhoto);
        j.addProperty("level", owner == null ? "0" : owner.level);
        j.addProperty("certifyCode", owner == null ? "0" : owner.certifyCode);
        int follows = 0, applies = 0;
        boolean care = false, applied = false;
        for (Relation r : relations.values()) {
            if (!r.itemId.equals(it.id)) {
                continue;
            }
            boolean mine = viewer != null && r.userId.equals(viewer.id);
            if ("0".equals(r.kind) && "1".equals(r.state)) {
                follows++;
                care |= mine;
            } else if ("1".equals(r.kind) && counts(r)) {
                applies++;
                applied |= mine;
            }
        }
        j.addProperty("aCount", String.valueOf(follows));
        j.addProperty("applyCount", String.valueOf(applies));
        j.addProperty("isCare", care ? "1" : "0");
        j.addProperty("isApply", applied ? "1" : "0");
        Double km = km(from, point(it.pointX, it.pointY));
        j.addProperty("juli", km == null ? "" : km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km));
        j.addProperty("showDate", showDate(it));
        return j;
    }

    /** Every task application counts; a free application once it is paid. */
    private static boolean counts(Relation r) {
        return "1".equals(r.stype) || "1".equals(r.payState);
    }

    private String showDate(Item it) {
        Long end = "1".equals(it.state) ? deadline(it) : null;
        if (end == null) {
            return "";
        }
        long m = (end - System.currentTimeMillis()) / 60000;
        if (m <= 0) {
            return "已过期";
        }
        return m >= 1440 ? "剩余" + m / 1440 + "天" : m >= 60 ? "剩余" + m / 60 + "小时" : "剩余" + m + "分钟";
    }

    /** When an open item expires: a task its validity (010 days) after publishing, a free after its end day. */
    private Long deadline(Item it) {
        if ("1".equals(it.stype)) {
            Long p = time(it.publicTm);
            return p == null ? null : p + validityDays(it.taskValidate) * DAY;
        }
        Long e = time(it.endTm);
        return e == null ? null : e + DAY;
    }

    private long validityDays(String code) {
        JsonArray v = dictionaries.getAsJsonArray("010");
        JsonObject d = dict("010", code);
        if (d == null) {
            d = v.get(v.size() - 1).getAsJsonObject(); // the app's default is the last entry
        }
        return (long) num(s(d, "dictValue"));
    }

    private void expire() {
        long now = System.currentTimeMillis();
        for (Map<String, Item> m : Arrays.asList(tasks, frees)) {
            for (Item it : m.values()) {
                Long d = "1".equals(it.state) && !draft(it) ? deadline(it) : null;
                if (d != null && d < now) {
                    close(it, "6", "过期");
                }
            }
        }
    }

    /** Ends an open item (6 expired, 7 stopped): refunds what was paid for it, turns its applicants down. */
    private void close(Item it, String state, String why) {
        if ("1".equals(it.stype) && "1".equals(it.payState)) {
            change(users.get(it.userId), price(it), REFUND, "任务" + why + "退款：" + it.name);
            it.payState = "0";
        }
        for (Relation r : apps(it)) {
            refund(r, "空闲" + why + "退款：" + it.name);
            r.state = "3";
        }
        it.state = state;
        it.updateTm = now();
    }

    private void refund(Relation r, String why) {
        if ("2".equals(r.stype) && "1".equals(r.payState)) {
            change(users.get(r.userId), cents(r.amt), REFUND, why);
            r.payState = "2";
        }
    }

    /** The owner's draft: saved as one, or a published task whose payment has not settled. */
    private static boolean draft(Item it) {
        return "0".equals(it.state) || ("1".equals(it.stype) && "1".equals(it.state) && !"1".equals(it.payState));
    }

    private boolean holdsMoney(Item it) {
        if (!"1".equals(it.state)) {
            return false;
        }
        if ("1".equals(it.stype)) {
            return "1".equals(it.payState);
        }
        for (Relation r : apps(it)) {
            if ("1".equals(r.payState)) {
                return true;
            }
        }
        return false;
    }

    /** The task's price: the single amount, or the end of the range. */
    private long price(Item it) {
        return "2".equals(it.amtType) ? cents(it.amtTo) : cents(it.amt);
    }

    private List<Relation> apps(Item it) {
        List<Relation> out = new ArrayList<>();
        for (Relation r : relations.values()) {
            if (r.itemId.equals(it.id) && "1".equals(r.kind)) {
                out.add(r);
            }
        }
        return out;
    }

    private Relation rel(User u, Item it, String kind) {
        for (Relation r : relations.values()) {
            if (r.itemId.equals(it.id) && r.userId.equals(u.id) && r.kind.equals(kind)) {
                return r;
            }
        }
        return null;
    }

    private Relation chosen(Item it) {
        for (Relation r : apps(it)) {
            if ("1".equals(r.state)) {
                return r;
            }
        }
        return null;
    }

    private Object byId(JsonObject q, String stype) {
        Item it = item(stype, s(q, "1".equals(stype) ? "taId" : "id"));
        return itemJson(it, viewer(q), point(s(q, "pointX"), s(q, "pointY")));
    }

    /** TASK_LIST / FREE_LIST: the market list with its filters, or the token user's drafts (unpaid tasks too). */
    private Object list(JsonObject q, String stype) {
        boolean task = "1".equals(stype);
        String state = s(q, "state");
        List<JsonElement> out = new ArrayList<>();
        if (q.has("userId") || "0".equals(state)) {
            User u = me(q);
            String st = state.isEmpty() ? "0" : state;
            for (Item it : newest(items(stype).values())) {
                if (it.userId.equals(u.id) && ("0".equals(st) ? draft(it) : it.state.equals(st))) {
                    out.add(itemJson(it, u, null));
                }
            }
            return page(out, s(q, "currentPage"));
        }
        User v = viewer(q);
        double[] from = point(s(q, "pointX"), s(q, "pointY"));
        double days = num(s(q, "timeNum")), maxKm = num(q.has("juli") ? s(q, "juli") : s(q, "pointXY"));
        String level = s(q, "level"), ind = s(q, "indId"), pro = s(q, "proId"), person = s(q, "personFlag");
        JsonObject any = dictByName("011", "不限");
        if (any != null && person.equals(s(any, "dictCode"))) {
            person = "";
        }
        long now = System.currentTimeMillis();
        for (Item it : newest(items(stype).values())) {
            User owner = users.get(it.userId);
            Long published = time(it.publicTm);
            Double km = km(from, point(it.pointX, it.pointY));
            if ((state.isEmpty() ? !LIVE.contains(it.state) : !state.equals(it.state))
                    || (task && !"1".equals(it.payState))
                    || (!ind.isEmpty() && !ind.equals(it.indId))
                    || (!pro.isEmpty() && !pro.equals(it.proId))
                    || (task && !person.isEmpty() && !person.equals(it.personFlag))
                    || (!level.isEmpty() && (owner == null || !level.equals(owner.level)))
                    || (days > 0 && (published == null || published < now - days * DAY))
                    || (maxKm > 0 && from != null && (km == null || km > maxKm))) {
                continue;
            }
            out.add(itemJson(it, v, from));
        }
        return page(out, s(q, "currentPage"));
    }

    /** OPERATE_TASK (taId, taskType) / OPERATE_FREE (frId, freeType): follow, apply, choose. */
    private Object operate(JsonObject q, String stype) {
        boolean task = "1".equals(stype);
        String type = s(q, task ? "taskType" : "freeType"), st = s(q, "state");
        User u = me(q);
        Item it = item(stype, s(q, task ? "taId" : "frId"));
        if ("0".equals(type) && ("0".equals(st) || "1".equals(st))) {
            Relation r = rel(u, it, "0");
            if (r == null) {
                r = newRel(u, it, "0");
            }
            r.state = st;
            return r.id;
        }
        if ("2".equals(st) && ("1".equals(type) || !task)) {
            return apply(u, it, s(q, "amt"));
        }
        if ("1".equals(type) && "1".equals(st)) {
            return choose(u, it); // the token is the applicant's
        }
        throw new Fail(400, "不支持的操作");
    }

    private Relation newRel(User u, Item it, String kind) {
        Relation r = new Relation();
        r.id = nextId();
        r.userId = u.id;
        r.itemId = it.id;
        r.stype = it.stype;
        r.kind = kind;
        r.createTm = now();
        relations.put(r.id, r);
        return r;
    }

    private Object apply(User u, Item it, String amt) {
        boolean task = "1".equals(it.stype);
        if (it.userId.equals(u.id)) {
            throw new Fail(400, "不能申请自己发布的内容");
        }
        if (!"1".equals(it.state) || (task && !"1".equals(it.payState))) {
            throw new Fail(400, "当前状态不能申请");
        }
        long a = amt.isEmpty() ? price(it) : cents(amt);
        if (a <= 0) {
            throw new Fail(400, "金额错误");
        }
        if (task && "2".equals(it.amtType) && (a < cents(it.amt) || a > cents(it.amtTo))) {
            throw new Fail(400, "报价需在任务价格区间内");
        }
        Relation r = rel(u, it, "1");
        if (r != null && counts(r)) {
            throw new Fail(400, "您已经申请过了");
        }
        if (r == null) {
            r = newRel(u, it, "1");
        }
        r.state = "2";
        r.amt = String.valueOf(a);
        r.payState = task ? "" : "0";
        if (task) {
            notify(it.userId, "1", "新的申请", "有人申请了任务「" + it.name + "」", it.id);
        }
        return r.id; // a free application's id is the ufId the app pays for
    }

    private Object choose(User applicant, Item it) {
        Relation r = rel(applicant, it, "1");
        if (r == null || !counts(r)) {
            throw new Fail(404, "该用户没有有效的申请");
        }
        if (!"1".equals(it.state)) {
            throw new Fail(400, "当前状态不能选择");
        }
        for (Relation o : apps(it)) {
            if (o != r) {
                refund(o, "未被选中退款：" + it.name);
                o.state = "3";
            }
        }
        r.state = "1";
        it.state = "2";
        it.updateTm = now();
        notify(applicant.id, "1", "申请已通过", "您已被选中：「" + it.name + "」", it.id);
        return r.id;
    }

    private Object applicants(JsonObject q, String stype) {
        Item it = item(stype, s(q, "1".equals(stype) ? "taId" : "frId"));
        List<JsonElement> out = new ArrayList<>();
        for (Relation r : apps(it)) {
            if (counts(r)) {
                JsonObject j = userJson(users.get(r.userId));
                j.addProperty("amt", r.amt);
                j.addProperty("userType", "1".equals(r.state) ? "1" : "0");
                j.addProperty("ufId", r.id);
                out.add(j);
            }
        }
        return page(out, s(q, "currentPage"));
    }

    private Object followed(JsonObject q, String stype) {
        User u = me(q);
        List<JsonElement> out = new ArrayList<>();
        for (Item it : newest(items(stype).values())) {
            Relation r = rel(u, it, "0");
            if (r != null && "1".equals(r.state) && !"0".equals(it.state)) {
                out.add(itemJson(it, u, null));
            }
        }
        return page(out, s(q, "currentPage"));
    }

    private Object payTask(JsonObject q) {
        User u = me(q);
        Item it = owned("1", s(q, "taId"), u);
        if ("1".equals(it.payState)) {
            throw new Fail(400, "任务已支付");
        }
        if (!"1".equals(it.state)) {
            throw new Fail(400, "当前状态不能支付");
        }
        checkPayPassword(u, s(q, "password"));
        long p = price(it);
        if (u.balance < p) {
            throw new Fail(402, "余额不足");
        }
        change(u, -p, PAY, "支付任务：" + it.name);
        it.payState = "1";
        it.payType = "2";
        return it.id;
    }

    private Object payFree(JsonObject q) {
        User u = me(q);
        Relation r = relations.get(s(q, "ufId"));
        if (r == null || !"2".equals(r.stype) || !"1".equals(r.kind) || !r.userId.equals(u.id)) {
            throw new Fail(404, "订单不存在");
        }
        Item it = item("2", r.itemId);
        if (!"0".equals(r.payState) || !"1".equals(it.state)) {
            throw new Fail(400, "订单已支付或已关闭");
        }
        checkPayPassword(u, s(q, "password"));
        long a = cents(r.amt);
        if (u.balance < a) {
            throw new Fail(402, "余额不足");
        }
        change(u, -a, PAY, "购买空闲：" + it.name);
        paidApplication(r, "2");
        return r.id;
    }

    private void paidApplication(Relation r, String payType) {
        Item it = frees.get(r.itemId);
        r.payState = "1";
        r.payType = payType;
        notify(it.userId, "1", "新的申请", "有人购买了空闲「" + it.name + "」", it.id);
    }

    /** SUBMIT_TASK by the chosen executor, SUBMIT_FREE by the free's owner: 2 -> 3. */
    private Object submit(JsonObject q, String stype) {
        User u = me(q);
        Item it;
        String to;
        if ("1".equals(stype)) {
            it = item("1", s(q, "taId"));
            Relation r = chosen(it);
            if (r == null || !r.userId.equals(u.id)) {
                throw new Fail(403, "只有被选中的执行人可以交付");
            }
            to = it.userId;
        } else {
            it = owned("2", s(q, "frId"), u);
            Relation r = chosen(it);
            to = r == null ? null : r.userId;
        }
        if (!"2".equals(it.state)) {
            throw new Fail(400, "当前状态不能交付");
        }
        it.state = "3";
        it.updateTm = now();
        if (to != null) {
            notify(to, "1", "对方已交付", "「" + it.name + "」已交付，请审核", it.id);
        }
        return it.id;
    }

    /** TASK_REVIEWED by the owner, FREE_REVIEWED by the buyer: 3 -> 4, the worker is paid. */
    private Object reviewed(JsonObject q, String stype) {
        User u = me(q);
        boolean task = "1".equals(stype);
        Item it = task ? owned("1", s(q, "taId"), u) : item("2", s(q, "frId"));
        Relation r = chosen(it);
        if (!task && (r == null || !r.userId.equals(u.id))) {
            throw new Fail(403, "只有购买人可以确认");
        }
        if (!"3".equals(it.state) || r == null) {
            throw new Fail(400, "当前状态不能审核");
        }
        it.state = "4";
        it.updateTm = now();
        if (task && "1".equals(it.payState)) {
            long p = price(it), a = cents(r.amt);
            if (a <= 0 || a > p) {
                a = p;
            }
            change(users.get(r.userId), a, INCOME, "任务收入：" + it.name);
            if (p > a) {
                change(u, p - a, REFUND, "任务差价退还：" + it.name);
            }
        } else if (!task) {
            change(users.get(it.userId), cents(r.amt), INCOME, "空闲收入：" + it.name);
        }
        notify(task ? r.userId : it.userId, "1", "审核通过", "「" + it.name + "」已审核通过", it.id);
        return it.id;
    }

    private Object stop(JsonObject q, String stype) {
        User u = me(q);
        Item it = owned(stype, s(q, "1".equals(stype) ? "taId" : "frId"), u);
        if (!"1".equals(it.state)) {
            throw new Fail(400, "只有待接单的可以撤销");
        }
        close(it, "7", "撤销");
        return it.id;
    }

    private Object delete(JsonObject q, String stype) {
        User u = me(q);
        Item it = owned(stype, s(q, "1".equals(stype) ? "taId" : "frId"), u);
        if (BUSY.contains(it.state) || holdsMoney(it)) {
            throw new Fail(400, "进行中或已支付的订单不能删除");
        }
        items(stype).remove(it.id);
        for (Iterator<Relation> i = relations.values().iterator(); i.hasNext(); ) {
            if (i.next().itemId.equals(it.id)) {
                i.remove();
            }
        }
        return it.id;
    }

    // ------------------------------------------------------------------ order lists

    /** ALL_ORDER: what the token user published (no drafts, no unpaid tasks), tasks and frees together. */
    private Object allOrder(JsonObject q) {
        User u = me(q);
        String stype = s(q, "stype"), state = s(q, "state");
        List<Item> mine = new ArrayList<>();
        for (Item it : newest(join(tasks.values(), frees.values()))) {
            if (it.userId.equals(u.id) && !draft(it)
                    && (stype.isEmpty() || stype.equals(it.stype)) && (state.isEmpty() || state.equals(it.state))) {
                mine.add(it);
            }
        }
        List<JsonElement> out = new ArrayList<>();
        for (Item it : mine) {
            JsonObject j = new JsonObject();
            j.addProperty("id", it.id);
            j.addProperty("state", it.state);
            j.addProperty("stype", it.stype);
            j.addProperty("createTm", it.createTm);
            j.add("object", itemJson(it, u, null));
            out.add(j);
        }
        return page(out, s(q, "currentPage"));
    }

    /** GET_RECEIVE_LIST (and RECEIVE_LIST with ustate): the token user's live applications. */
    private Object received(JsonObject q, boolean byUstate) {
        User u = me(q);
        List<JsonElement> out = new ArrayList<>();
        for (Relation r : newest(relations.values())) {
            if (r.userId.equals(u.id)) {
                addEntry(out, r, q, byUstate, u);
            }
        }
        return page(out, s(q, "currentPage"));
    }

    /** LIST: applications made to the token user's items, filtered by state and ustate. */
    private Object applicationsOnMine(JsonObject q) {
        User u = me(q);
        List<JsonElement> out = new ArrayList<>();
        for (Relation r : newest(relations.values())) {
            Item it = items(r.stype).get(r.itemId);
            if (it != null && it.userId.equals(u.id)) {
                addEntry(out, r, q, true, u);
            }
        }
        return page(out, s(q, "currentPage"));
    }

    private void addEntry(List<JsonElement> out, Relation r, JsonObject q, boolean byUstate, User viewer) {
        Item it = items(r.stype).get(r.itemId);
        String stype = s(q, "stype"), state = s(q, "state"), ustate = byUstate ? s(q, "ustate") : "";
        if (it == null || !"1".equals(r.kind) || "3".equals(r.state) || !counts(r) || "0".equals(it.state)
                || (!stype.isEmpty() && !stype.equals(r.stype)) || (!state.isEmpty() && !state.equals(it.state))
                || (!ustate.isEmpty() && !ustate.equals(r.state))) {
            return;
        }
        JsonObject j = new JsonObject();
        j.addProperty("id", r.id);
        j.addProperty("state", it.state);
        j.addProperty("stype", r.stype);
        j.addProperty("userId", r.userId);
        j.addProperty("ustate", r.state);
        j.addProperty("createTm", r.createTm);
        j.add("object", itemJson(it, viewer, null));
        out.add(j);
    }

    private Object addComment(JsonObject q) {
        User u = me(q);
        JsonObject in = o(q, "comment");
        String oid = s(in, "objectId");
        // ids are unique over tasks and frees, so the id alone names the order
        Item it = tasks.containsKey(oid) ? tasks.get(oid) : frees.get(oid);
        if (it == null) {
            throw new Fail(404, "订单不存在");
        }
        Relation r = chosen(it);
        boolean owner = it.userId.equals(u.id);
        if (!owner && (r == null || !r.userId.equals(u.id))) {
            throw new Fail(403, "只能评价自己参与的订单");
        }
        if (!"4".equals(it.state) && !"5".equals(it.state)) {
            throw new Fail(400, "订单完成后才能评价");
        }
        for (Comment c : comments.values()) {
            if (c.userId.equals(u.id) && c.objectId.equals(oid)) {
                throw new Fail(400, "您已经评价过了");
            }
        }
        Comment c = new Comment();
        c.id = nextId();
        c.userId = u.id;
        c.objectId = oid;
        c.reId = it.id;
        c.objUserId = owner ? (r == null ? "" : r.userId) : it.userId;
        c.type = "1".equals(it.stype) ? "0" : "1";
        c.funType = s(in, "funType");
        c.title = s(in, "title");
        c.context = s(in, "context");
        c.level = s(in, "level");
        c.rwwc = s(in, "rwwc");
        c.jsnl = s(in, "jsnl");
        c.gtnl = s(in, "gtnl");
        c.fwtd = s(in, "fwtd");
        c.createTm = now();
        comments.put(c.id, c);
        if (owner && "4".equals(it.state)) {
            it.state = "5"; // the publisher's rating completes the order
            it.updateTm = now();
        }
        return c.id;
    }

    // ------------------------------------------------------------------ money

    /** Every balance change goes through here and leaves a bill. */
    private void change(User u, long delta, String amtType, String content) {
        Bill b = new Bill();
        b.id = nextId();
        b.userId = u.id;
        b.createTm = now();
        b.amtType = amtType;
        b.content = content;
        b.preAmt = String.valueOf(u.balance);
        u.balance += delta;
        b.sufAmt = String.valueOf(u.balance);
        b.changeAmt = String.valueOf(delta);
        bills.add(b);
    }

    private Object recharge(JsonObject q) {
        User u = me(q);
        long a = cents(s(q, "amt"));
        if (a <= 0) {
            throw new Fail(400, "充值金额错误");
        }
        Recharge r = new Recharge();
        r.id = nextId();
        r.userId = u.id;
        r.changeAmt = String.valueOf(a);
        r.createTm = now();
        recharges.put(r.id, r);
        return r;
    }

    /** Creates an unpaid WeChat order; only settle() (a test) pays it. */
    private Object wxpayOrder(JsonObject q) {
        User u = me(q);
        String no = s(q, "orderNo"), stype = s(q, "stype");
        boolean open;
        if ("1".equals(stype)) {
            Item t = tasks.get(no);
            open = t != null && t.userId.equals(u.id) && "1".equals(t.state) && !"1".equals(t.payState);
        } else if ("2".equals(stype)) {
            Relation r = relations.get(no);
            open = r != null && "1".equals(r.kind) && r.userId.equals(u.id) && "0".equals(r.payState);
        } else if ("3".equals(stype)) {
            Recharge c = recharges.get(no);
            open = c != null && c.userId.equals(u.id) && "00".equals(c.state);
        } else if ("4".equals(stype)) {
            TopicRegister g = topicRegisters.get(no);
            open = g != null && g.userId.equals(u.id) && "00".equals(g.payState);
        } else {
            throw new Fail(400, "支付类型错误");
        }
        if (!open) {
            throw new Fail(404, "订单不存在或已支付");
        }
        PayOrder p = new PayOrder();
        // The prepay id is made up here and never sent to WeChat Pay, which issues real prepay ids
        // from its unified order API, so such an order can only be paid through settle.
        p.prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        p.orderNo = no;
        p.stype = stype;
        p.amt = s(q, "amt");
        p.userId = u.id;
        p.createTm = now();
        payOrders.put(p.prepayId, p);
        JsonObject j = new JsonObject();
        j.addProperty("prepay_id", p.prepayId);
        j.addProperty("nonce_str", Long.toHexString(random.nextLong()));
        j.addProperty("orderNo", no);
        return j;
    }

    private boolean settle(String stype, String no, String payType) {
        if ("1".equals(stype)) {
            Item t = tasks.get(no);
            if (t == null || "1".equals(t.payState) || !"1".equals(t.state)) {
                return false;
            }
            t.payState = "1";
            t.payType = payType;
            notify(t.userId, "1", "支付成功", "任务「" + t.name + "」已支付", t.id);
            return true;
        }
        if ("2".equals(stype)) {
            Relation r = relations.get(no);
            Item it = r == null ? null : frees.get(r.itemId);
            if (it == null || !"1".equals(r.kind) || !"0".equals(r.payState) || !"1".equals(it.state)) {
                return false;
            }
            paidApplication(r, payType);
            return true;
        }
        if ("3".equals(stype)) {
            Recharge c = recharges.get(no);
            if (c == null || !"00".equals(c.state)) {
                return false;
            }
            c.state = "01";
            change(users.get(c.userId), cents(c.changeAmt), RECHARGE, "账户充值");
            notify(c.userId, "1", "充值成功", "充值 " + cents(c.changeAmt) / 100.0 + " 元已到账", c.id);
            return true;
        }
        TopicRegister g = topicRegisters.get(no);
        if (g == null || !"00".equals(g.payState)) {
            return false;
        }
        g.payState = "01";
        return true;
    }

    /** ARL: the token user's bills, newest first; without currentPage all of them on one page. */
    private Object arl(JsonObject q) {
        User u = me(q);
        List<JsonElement> out = new ArrayList<>();
        for (Bill b : billsOf(u.id)) {
            out.add(GSON.toJsonTree(b));
        }
        String cur = s(q, "currentPage");
        return page(out, cur, cur.isEmpty() ? Math.max(PAGE_SIZE, out.size()) : PAGE_SIZE);
    }

    private Object addBank(JsonObject q) {
        User u = me(q);
        JsonObject in = o(q, "userBank");
        if (s(in, "name").isEmpty() || s(in, "bankNo").isEmpty()) {
            throw new Fail(400, "请填写持卡人和卡号");
        }
        if (dict("014", s(in, "bankCode")) == null) {
            throw new Fail(400, "请选择银行");
        }
        JsonObject b = new JsonObject();
        b.addProperty("id", nextId());
        b.addProperty("userId", u.id);
        b.addProperty("name", s(in, "name"));
        b.addProperty("bankNo", s(in, "bankNo"));
        b.addProperty("bankCode", s(in, "bankCode"));
        b.addProperty("mobile", u.mobile);
        b.addProperty("status", "1");
        b.addProperty("createTm", now());
        b.addProperty("updateTm", now());
        banks.put(b.get("id").getAsString(), b);
        return b.get("id").getAsString();
    }

    private Object bankList(JsonObject q) {
        User u = me(q);
        JsonArray out = new JsonArray();
        for (JsonObject b : banks.values()) {
            if (s(b, "userId").equals(u.id)) {
                out.add(b.deepCopy());
            }
        }
        return out;
    }

    /** DRAW_CASH: drawNum is the chosen bank card's id, amt the cents to take out. */
    private Object drawCash(JsonObject q) {
        User u = me(q);
        JsonObject in = o(q, "drawCash");
        long a = cents(s(in, "amt"));
        JsonObject card = banks.get(s(in, "drawNum"));
        if (a <= 0) {
            throw new Fail(400, "转出金额错误");
        }
        if (card == null || !s(card, "userId").equals(u.id)) {
            throw new Fail(404, "银行卡不存在");
        }
        if (u.balance < a) {
            throw new Fail(402, "余额不足");
        }
        String no = s(card, "bankNo");
        change(u, -a, WITHDRAW, "转出到银行卡尾号" + no.substring(Math.max(0, no.length() - 4)));
        JsonObject d = new JsonObject();
        d.addProperty("id", nextId());
        d.addProperty("userId", u.id);
        d.addProperty("payType", s(in, "payType"));
        d.addProperty("cardType", "01");
        d.addProperty("drawNum", s(in, "drawNum"));
        d.addProperty("amt", String.valueOf(a));
        d.addProperty("state", "00");
        d.addProperty("createTm", now());
        drawCashes.put(d.get("id").getAsString(), d);
        return d.get("id").getAsString();
    }

    // ------------------------------------------------------------------ messages, exams

    private void notify(String userId, String type, String title, String content, String targetId) {
        Message m = new Message();
        m.id = nextId();
        m.userId = userId;
        m.type = type;
        m.title = title;
        m.content = content;
        m.targetId = targetId;
        m.createTime = now();
        messages.put(m.id, m);
    }

    private Object messageList(JsonObject q) {
        User u = me(q);
        List<JsonElement> out = new ArrayList<>();
        for (Message m : newest(messages.values())) {
            if (m.userId.equals(u.id)) {
                out.add(GSON.toJsonTree(m));
            }
        }
        return page(out, s(q, "currentPage"));
    }

    /** answers "1_2,2_5,..." numbered by position in TOPIC_LIST, graded against each success. */
    private Object saveAnswers(JsonObject q) {
        User u = me(q);
        Map<Integer, String> given = new HashMap<>();
        for (String part : s(q, "answers").split(",")) {
            int k = part.indexOf('_');
            try {
                given.put(Integer.parseInt(part.substring(0, Math.max(k, 0)).trim()), part.substring(k + 1).trim());
            } catch (NumberFormatException ignored) {
                // an unparsable pair counts as unanswered
            }
        }
        int right = 0, n = topics.size();
        for (int i = 0; i < n; i++) {
            right += s(topics.get(i).getAsJsonObject(), "success").equals(given.get(i + 1)) ? 1 : 0;
        }
        ExamResult r = new ExamResult();
        r.userId = u.id;
        r.answers = s(q, "answers");
        r.score = n == 0 ? 0 : Math.round(100f * right / n);
        r.passed = r.score >= passScore;
        r.createTime = now();
        r.number = r.passed ? "ZS" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + nextId() : "";
        examResults.add(r);
        return "考试成绩：" + r.score + "分，" + (r.passed ? "已通过" : "未通过（" + passScore + "分及格）");
    }

    /**
     * The certificate numbered "name" (the number the user typed): a passed exam plus a paid
     * registration of its holder; its fields stand at the top level.
     */
    private Object topicScore(JsonObject q) {
        me(q);
        ExamResult best = null;
        for (ExamResult r : examResults) {
            if (r.passed && r.number.equals(s(q, "name"))) {
                best = r;
            }
        }
        if (best == null) {
            throw new Fail(404, "证书编号不存在");
        }
        TopicRegister reg = null;
        for (TopicRegister g : topicRegisters.values()) {
            if (g.userId.equals(best.userId) && "01".equals(g.payState)) {
                reg = g;
            }
        }
        if (reg == null) {
            throw new Fail(402, "暂无证书：考试报名费尚未支付");
        }
        Top t = new Top();
        t.fields.addProperty("name", reg.name);
        t.fields.addProperty("idcardNo", reg.idcardNo);
        t.fields.addProperty("number", best.number);
        t.fields.addProperty("createTime", best.createTime);
        return t;
    }

    private Object addTopicRegister(JsonObject q) {
        User u = me(q);
        JsonObject in = o(q, "topicRegister");
        JsonObject type = dict("016", s(in, "regType"));
        if (type == null) {
            throw new Fail(400, "请选择报名类型");
        }
        if (s(in, "name").isEmpty() || s(in, "idcardNo").isEmpty() || s(in, "mobile").isEmpty()) {
            throw new Fail(400, "请完整填写报名信息");
        }
        TopicRegister g = new TopicRegister();
        g.id = nextId();
        g.userId = u.id;
        g.name = s(in, "name");
        g.regType = s(in, "regType");
        g.idcardNo = s(in, "idcardNo");
        g.mobile = s(in, "mobile");
        g.address = s(in, "address");
        g.photo = s(in, "photo");
        g.targetMobile = s(in, "targetMobile");
        g.amt = s(type, "dictValue"); // the fee is the server's, in yuan
        g.payType = s(in, "payType");
        g.createTm = now();
        topicRegisters.put(g.id, g);
        return g;
    }

    // ------------------------------------------------------------------ helpers

    /** A page as the app reads it; totalPageSize is at least 1 and objects always present. */
    static JsonObject page(List<JsonElement> all, String current) {
        return page(all, current, PAGE_SIZE);
    }

    static JsonObject page(List<JsonElement> all, String current, int size) {
        int n = all.size(), pages = Math.max(1, (n + size - 1) / size), p = 1;
        try {
            p = Math.max(1, Integer.parseInt(current.trim()));
        } catch (NumberFormatException ignored) {
            // page 1
        }
        JsonArray objects = new JsonArray();
        for (long i = (long) (p - 1) * size; i < Math.min(n, (long) p * size); i++) {
            objects.add(all.get((int) i));
        }
        JsonObject j = new JsonObject();
        j.addProperty("currentPage", String.valueOf(p));
        j.addProperty("pageSize", String.valueOf(size));
        j.addProperty("totalResultSize", String.valueOf(n));
        j.addProperty("totalPageSize", String.valueOf(pages));
        j.addProperty("startRow", String.valueOf((long) (p - 1) * size));
        j.addProperty("startPage", "1");
        j.addProperty("endPage", String.valueOf(pages));
        j.addProperty("showSize", String.valueOf(objects.size()));
        j.addProperty("first", String.valueOf(p == 1));
        j.addProperty("last", String.valueOf(p >= pages));
        j.add("objects", objects);
        return j;
    }

    private static final Comparator<Object> BY_ID_DESC = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            return Long.compare(Long.parseLong(idOf(b)), Long.parseLong(idOf(a)));
        }
    };

    private static String idOf(Object o) {
        return o instanceof Item ? ((Item) o).id : o instanceof Relation ? ((Relation) o).id : ((Message) o).id;
    }

    /** Newest first (ids grow with time). */
    private static <T> List<T> newest(Iterable<T> values) {
        List<T> l = new ArrayList<>();
        for (T t : values) {
            l.add(t);
        }
        Collections.sort(l, BY_ID_DESC);
        return l;
    }

    private static <T> List<T> join(Iterable<T> a, Iterable<T> b) {
        List<T> l = new ArrayList<>();
        for (T t : a) {
            l.add(t);
        }
        for (T t : b) {
            l.add(t);
        }
        return l;
    }

    /** A request value as a string ("" when absent; nested objects as their JSON). */
    static String s(JsonObject q, String key) {
        JsonElement e = q == null ? null : q.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A nested object, sent either as an object or as a JSON-encoded string. */
    static JsonObject o(JsonObject q, String key) {
        JsonElement e = q.get(key);
        try {
            if (e != null && e.isJsonPrimitive()) {
                e = JsonParser.parseString(e.getAsString());
            }
        } catch (RuntimeException ignored) {
            e = null;
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static long cents(String v) {
        if (v == null || v.trim().isEmpty()) {
            return 0;
        }
        try {
            return Math.round(Double.parseDouble(v.trim()));
        } catch (NumberFormatException e) {
            throw new Fail(400, "金额格式错误：" + v);
        }
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void set(Object target, String field, String value) {
        try {
            target.getClass().getField(field).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static Long time(String v) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setLenient(false);
            return f.parse(v.trim()).getTime();
        } catch (Exception e) {
            return null;
        }
    }

    /** pointX is the latitude, pointY the longitude; 0/0 or unparsable means unknown. */
    private static double[] point(String x, String y) {
        double lat = num(x), lng = num(y);
        return lat == 0 && lng == 0 ? null : new double[] {lat, lng};
    }

    private static Double km(double[] a, double[] b) {
        if (a == null || b == null) {
            return null;
        }
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The entry of a dictionary group with this dictCode (searching the tree), or null. */
    private JsonObject dict(String group, String code) {
        return find(dictionaries.getAsJsonArray(group), "dictCode", code);
    }

    private JsonObject dictByName(String group, String name) {
        return find(dictionaries.getAsJsonArray(group), "dictName", name);
    }

    private static JsonObject find(JsonArray arr, String key, String value) {
        if (arr == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement e : arr) {
            JsonObject d = e.getAsJsonObject();
            if (value.equals(s(d, key))) {
                return d;
            }
            JsonObject c = find(d.getAsJsonArray("childrens"), key, value);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ seed

    private int dictIds;

    private void loadSeed() {
        InputStream in = State.class.getResourceAsStream("seed.json");
        try {
            if (in == null) {
                in = new FileInputStream(SEED_FILE);
            }
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            in.close();
            dictionaries = seed.getAsJsonObject("dictionaries");
            for (Map.Entry<String, JsonElement> g : dictionaries.entrySet()) {
                normalize(g.getValue().getAsJsonArray(), "0", 1);
            }
            banners = seed.getAsJsonArray("banners");
            long n = 0;
            for (JsonElement e : banners) {
                JsonObject b = e.getAsJsonObject();
                String file = "banner" + ++n + ".png";
                putFile(file, png(Integer.parseInt(s(b, "color").replace("#", ""), 16)), "image/png");
                b.addProperty("id", n);
                b.addProperty("sort", n);
                b.addProperty("url", "files/" + file);
                b.addProperty("type", "1");
                b.addProperty("status", "1");
                b.addProperty("createTm", now());
                b.addProperty("updateTm", now());
                b.addProperty("createUser", "admin");
                b.addProperty("updateUser", "admin");
            }
            topics = seed.getAsJsonArray("topics");
            n = 0;
            for (JsonElement e : topics) {
                JsonObject t = e.getAsJsonObject();
                JsonArray options = t.getAsJsonArray("options");
                t.remove("options");
                t.addProperty("id", String.valueOf(++n));
                t.addProperty("docId", "1");
                t.addProperty("status", "1");
                t.addProperty("createTm", now());
                for (int i = 0; i < 5; i++) {
                    t.addProperty("option" + (i + 1), i < options.size() ? options.get(i).getAsString() : "");
                }
            }
            if (seed.has("passScore")) {
                passScore = seed.get("passScore").getAsInt();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Fills the fields every dictionary entry carries: id, pid, level, status, hasChild, seq. */
    private void normalize(JsonArray arr, String pid, int level) {
        int i = 0;
        for (JsonElement e : arr) {
            JsonObject d = e.getAsJsonObject();
            String id = String.valueOf(++dictIds);
            JsonArray children = d.getAsJsonArray("childrens");
            d.addProperty("id", id);
            d.addProperty("pid", pid);
            d.addProperty("level", String.valueOf(level));
            d.addProperty("status", "1");
            d.addProperty("hasChild", children != null && children.size() > 0 ? "1" : "0");
            d.addProperty("seq", String.valueOf(++i));
            if (!d.has("dictValue")) {
                d.addProperty("dictValue", "");
            }
            if (children != null) {
                normalize(children, id, level + 1);
            }
        }
    }

    /** A small solid-colour PNG (the banner placeholder art). */
    static byte[] png(int rgb) {
        int w = 64, h = 32;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[] {8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
