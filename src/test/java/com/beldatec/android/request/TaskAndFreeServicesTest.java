/*
 * Drives the app's request events end to end against a test server and checks both the events that
 * come back and the server's state. The inherited send takes a request and the class of the event
 * expected back, and returns that event. Each step's result feeds the next: a published task's id
 * is paid for, found, applied for, selected, delivered, approved and rated. The private helpers
 * wrap the repeated queries for balance, drafts, published items, the task market and ratings,
 * each acting for the user whose token it is given. Users come from login or are registered
 * directly in server.state(), and tests set fields such as balance and payPwd there to skip setup
 * steps.
 */
package com.beldatec.android.request;

import com.beldatec.android.AppTestCase;
import com.beldatec.android.bean.Comment;
import com.beldatec.android.bean.User;
import com.beldatec.android.event.ApplyEvent;
import com.beldatec.android.event.AssessEvent;
import com.beldatec.android.event.BalPayEvent;
import com.beldatec.android.event.DraftEvent;
import com.beldatec.android.event.FreeApplicantListEvent;
import com.beldatec.android.event.FreeApplyEvent;
import com.beldatec.android.event.FreeListEvent;
import com.beldatec.android.event.ModifyPwEvent;
import com.beldatec.android.event.ReceiveListEvent;
import com.beldatec.android.event.SendFreeEvent;
import com.beldatec.android.event.SendListEvent;
import com.beldatec.android.event.SendSMSEvent;
import com.beldatec.android.event.SendTaskEvent;
import com.beldatec.android.event.TaskApplicantListEvent;
import com.beldatec.android.event.TaskApplyEvent;
import com.beldatec.android.event.TaskListEvent;
import com.beldatec.android.model.DraftInfo;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.model.SendListChild;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.model.TaskListEntity;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.stubs.server.Model;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Tasks and free-time offers from publishing to ratings, through the app's request services and the backend stand-in. */
public class TaskAndFreeServicesTest extends AppTestCase {

    /**
     * Returns the balance as the text the amount query gives back, so callers compare it with
     * numbers written as strings, e.g. "7000" after 3000 leaves a balance of 10000.
     */
    private String balance(Model.User u) {
        SendTaskEvent.GetAmtEvent amt = new SendTaskEvent.GetAmtEvent();
        amt.token = u.token;
        return send(amt, SendTaskEvent.GetAmtSucEvent.class).data;
    }

    /**
     * Posts a top-rated comment on the item as this user. Callers pass type "0" for tasks and "1"
     * for free offers, and funType "0" for the side that did not publish the item and "1" for its
     * publisher.
     */
    private void rate(Model.User u, String objectId, String type, String funType) {
        AssessEvent assess = new AssessEvent();
        assess.token = u.token;
        assess.comment = new Comment();
        assess.comment.objectId = objectId;
        assess.comment.type = type;
        assess.comment.funType = funType;
        assess.comment.context = "很好";
        assess.comment.level = "5";
        assess.comment.state = "1";
        // One chained assignment sets all four sub-scores to "5", matching the overall level.
        assess.comment.rwwc = assess.comment.jsnl = assess.comment.gtnl = assess.comment.fwtd = "5";
        send(assess, AssessEvent.AssessSucEvent.class);
    }

    /**
     * Reads only the first page of the user's task drafts with state "0". The caller checks that
     * an unpaid task is listed here and is gone once paid.
     */
    private List<DraftInfo> drafts(Model.User u) {
        DraftEvent.ReqTaskDraftEvent list = new DraftEvent.ReqTaskDraftEvent();
        list.token = u.token;
        list.userId = u.id;
        list.currentPage = 1;
        list.state = "0";
        return send(list, DraftEvent.ReqTaskDraftSucEvent.class).draftEntity.objects;
    }

    /**
     * Reads the first page of the user's published list. Callers cast each entry's object field to
     * TaskInfo to read it.
     */
    private List<SendListChild> published(Model.User u) {
        SendListEvent.ReqDataEvent mine = new SendListEvent.ReqDataEvent();
        mine.token = u.token;
        mine.currentPage = 1;
        mine.state = "";
        mine.stype = "";
        return send(mine, SendListEvent.ReqDataSucEvent.class).objects;
    }

    /**
     * Queries the first market page with every filter fixed except personFlag, and with the
     * searcher at 31.24, 121.47. A caller can then show that only the flag the task was published
     * with matches.
     */
    private TaskListEntity market(Model.User u, String personFlag) {
        TaskListEvent.ReqTaskListEvent list = new TaskListEvent.ReqTaskListEvent();
        list.token = u.token;
        list.payState = "1";
        list.timeNum = "3";
        list.level = "0";
        list.pointXY = "3";
        list.state = "";
        list.indId = "002001001";
        list.proId = "001001001001";
        list.personFlag = personFlag;
        list.currentPage = 1;
        list.pointX = "31.24";
        list.pointY = "121.47";
        return send(list, TaskListEvent.ReqTaskListSucEvent.class).entity;
    }

    @Test
    public void aTaskPaidFromTheBalanceIsFoundAppliedForChosenDeliveredApprovedAndRated() {
        // The owner logs in through the app, while the worker exists only in the server state.
        // Setting the balance directly gives the owner 10000 to pay from.
        Model.User owner = login("13900000011", "abc123");
        Model.User worker = server.state().register("13900000012", "abc123");
        owner.balance = 10000;

        // The type "4" SMS must go out first so the server holds a code for this mobile and type.
        // The pay-password change then reads that code back and submits it to set "654321".
        SendSMSEvent sms = new SendSMSEvent();
        sms.mobile = owner.mobile;
        sms.type = "4";
        send(sms, SendSMSEvent.SendSMSSucEvent.class);
        ModifyPwEvent.ModifyPayPwEvent payPw = new ModifyPwEvent.ModifyPayPwEvent();
        payPw.mobile = owner.mobile;
        payPw.code = server.state().code(owner.mobile, "4");
        payPw.password = "654321";
        payPw.type = "4";
        send(payPw, ModifyPwEvent.ModifyPayPwSucEvent.class);

        SendTaskEvent publish = new SendTaskEvent();
        publish.token = owner.token;
        publish.latitude = 31.23;
        publish.longitude = 121.47;
        publish.ti = new TaskInfo();
        publish.ti.name = "清洗空调";
        publish.ti.indId = "002001001";
        publish.ti.proId = "001001001001";
        publish.ti.descrption = "两台挂机";
        publish.ti.video = "";
        publish.ti.bgnTm = CommonUtils.getCurrentDate();
        publish.ti.endTm = CommonUtils.getDateOneWeekLater();
        publish.ti.workSite = "上海";
        publish.ti.taskValidate = "010003";
        publish.ti.personFlag = "011002";
        publish.ti.amtType = "1";
        publish.ti.amt = "3000";
        publish.ti.payState = "";
        publish.ti.state = "1";
        // Publishing alone leaves the task unpaid. The next three asserts pin where it shows:
        // nowhere on the market, first among the owner's drafts, and absent from the published
        // list.
        String taskId = send(publish, SendTaskEvent.SendTaskSucEvent.class).taskID;
        assertEquals("0", market(worker, "011002").totalResultSize); // unpaid tasks stay off the market
        assertEquals(taskId, drafts(owner).get(0).id); // and are the owner's drafts, not among what they published
        assertEquals(0, published(owner).size());

        // A wrong password is tried first: the failure event carries the message and the balance
        // stays 10000. The same event is then resent with the right password. The balance falls by
        // 3000, the task's amt, to 7000, while pay.amt carries 30, and the draft is gone.
        BalPayEvent.SendTaskBalPayEvent pay = new BalPayEvent.SendTaskBalPayEvent();
        pay.token = owner.token;
        pay.taId = taskId;
        pay.amt = "30";
        pay.password = "123456";
        assertEquals("支付密码错误", send(pay, BalPayEvent.SendTaskBalPayFailEvent.class).res_msg);
        assertEquals("10000", balance(owner));
        pay.password = "654321";
        send(pay, BalPayEvent.SendTaskBalPaySucEvent.class);
        assertEquals("7000", balance(owner));
        assertEquals(0, drafts(owner).size());

        // Once paid, the task is the worker's first market result and is not yet applied for
        // ("0"). A query with the other personFlag finds nothing.
        TaskInfo found = market(worker, "011002").objects.get(0);
        assertEquals(taskId, found.id);
        assertEquals("0", found.isApply);
        // The task sits at 31.23 and the searcher at 31.24 on the same longitude. 0.01 degrees of
        // latitude is about 1.11 km, shown rounded as 1.1km.
        assertEquals("1.1km", found.juli);
        assertEquals("0", market(worker, "011003").totalResultSize);

        // The application quotes the full 3000. Afterwards the worker's market entry shows isApply
        // "1".
        TaskApplyEvent apply = new TaskApplyEvent();
        apply.token = worker.token;
        apply.taId = taskId;
        apply.amt = "3000";
        apply.taskType = "1";
        apply.state = "2";
        send(apply, TaskApplyEvent.TaskApplySucEvent.class);
        assertEquals("1", market(worker, "011002").objects.get(0).isApply);

        // The applicant list is queried without a token. Its first entry carries the quoted amt
        // and a token, and the selection is sent with that entry's token.
        TaskApplicantListEvent applicants = new TaskApplicantListEvent();
        applicants.taskId = taskId;
        applicants.currentPage = "1";
        User applicant = send(applicants, TaskApplicantListEvent.TaskApplicantListSucEvent.class).objects.get(0);
        assertEquals("3000", applicant.amt);
        TaskApplicantListEvent.SelectEvent choose = new TaskApplicantListEvent.SelectEvent();
        choose.token = applicant.token;
        choose.taId = taskId;
        send(choose, TaskApplicantListEvent.SelectSucEvent.class);

        // With state "2" and stype "1", the worker's received list now holds the task as its first
        // entry, whose object is cast to TaskInfo. The worker then hands the task over.
        ReceiveListEvent.ReqReceiveListEvent received = new ReceiveListEvent.ReqReceiveListEvent();
        received.token = worker.token;
        received.currentPage = "1";
        received.state = "2";
        received.stype = "1";
        assertEquals(taskId, ((TaskInfo) send(received, ReceiveListEvent.ReqReceiveListSucEvent.class).objects.get(0).object).id);
        ReceiveListEvent.TaskHandOverEvent deliver = new ReceiveListEvent.TaskHandOverEvent();
        deliver.token = worker.token;
        deliver.taId = taskId;
        send(deliver, ReceiveListEvent.TaskHandOverSucEvent.class);

        // The owner's approval credits the worker, whose balance was never set in this test, with
        // exactly the task's 3000.
        SendListEvent.TaskAuditingEvent approve = new SendListEvent.TaskAuditingEvent();
        approve.token = owner.token;
        approve.taId = taskId;
        send(approve, SendListEvent.TaskAuditingSucEvent.class);
        assertEquals("3000", balance(worker));

        // Both sides rate. After the second rating, the owner's published entry shows state "5"
        // and the server holds two comments.
        rate(worker, taskId, "0", "0");
        rate(owner, taskId, "0", "1");
        assertEquals("5", ((TaskInfo) published(owner).get(0).object).state);
        assertEquals(2, server.state().comments.size());
    }

    @Test
    public void theApplyEventsApplyForTheTask() {
        // Publishes through the inherited helpers. The task then gets two applications through two
        // different event classes, each from its own newly registered user.
        Model.Item task = publish(server.state().register("13900000031", "abc123"), "task", info("修水管", "1", "3000", "1"));
        ApplyEvent apply = new ApplyEvent();
        apply.token = server.state().register("13900000032", "abc123").token;
        apply.taskId = task.id;
        apply.taskType = "1";
        apply.state = "2";
        send(apply, ApplyEvent.ApplySucEvent.class);
        TaskListEvent.ImmediatelyApplyEvent now = new TaskListEvent.ImmediatelyApplyEvent();
        now.token = server.state().register("13900000033", "abc123").token;
        now.taId = task.id;
        now.taskType = "1";
        now.state = "2";
        send(now, TaskListEvent.ImmediatelyApplySucEvent.class);

        // Both requests land as applications to the same task, so the list counts two.
        TaskApplicantListEvent applicants = new TaskApplicantListEvent();
        applicants.taskId = task.id;
        applicants.currentPage = "1";
        assertEquals(2, send(applicants, TaskApplicantListEvent.TaskApplicantListSucEvent.class).objects.size());
    }

    @Test
    public void aFreeTimeOfferIsBoughtFromTheBalanceChosenDeliveredApprovedAndRated() {
        // Here the buyer pays, so its balance and pay password are set directly in the server
        // state instead of through the SMS flow the task test uses.
        Model.User owner = login("13900000021", "abc123");
        Model.User buyer = server.state().register("13900000022", "abc123");
        buyer.balance = 10000;
        buyer.payPwd = "654321";

        // The offer's id is read from the fi inside the success event, not from a separate field
        // as for tasks.
        SendFreeEvent publish = new SendFreeEvent();
        publish.token = owner.token;
        publish.latitude = 31.23;
        publish.longitude = 121.47;
        publish.fi = new FreeInfo();
        publish.fi.name = "周末家教";
        publish.fi.indId = "002003001";
        publish.fi.proId = "001003001001";
        publish.fi.descrption = "初中数学";
        publish.fi.video = "";
        publish.fi.bgnTm = CommonUtils.getCurrentDate();
        publish.fi.endTm = CommonUtils.getDateOneWeekLater();
        publish.fi.workSite = "上海";
        publish.fi.amtType = "2";
        publish.fi.amt = "2000";
        publish.fi.state = "1";
        String freeId = send(publish, SendFreeEvent.SendFreeSucEvent.class).fi.id;

        // The buyer searches by industry and state "1" near the offer's position. The offer is the
        // first result, with isCare "0".
        FreeListEvent.ReqFreeListEvent list = new FreeListEvent.ReqFreeListEvent();
        list.token = buyer.token;
        list.indId = "002003001";
        list.state = "1";
        list.currentPage = 1;
        list.pointX = "31.24";
        list.pointY = "121.47";
        FreeInfo found = send(list, FreeListEvent.ReqFreeListSucEvent.class).entity.objects.get(0);
        assertEquals(freeId, found.id);
        assertEquals("0", found.isCare);

        // Applying returns an id in frId, which the payment then passes as ufId. Paying 20 takes
        // 2000 from 10000, leaving 8000.
        FreeApplyEvent apply = new FreeApplyEvent();
        apply.token = buyer.token;
        apply.frId = freeId;
        apply.state = "2";
        apply.freeType = "1";
        apply.amt = "20";
        String ufId = send(apply, FreeApplyEvent.FreeApplySucEvent.class).frId;
        BalPayEvent.FreePayEvent pay = new BalPayEvent.FreePayEvent();
        pay.token = buyer.token;
        pay.ufId = ufId;
        pay.amt = "20";
        pay.password = "654321";
        send(pay, BalPayEvent.FreePaySucEvent.class);
        assertEquals("8000", balance(buyer));

        // As with tasks, the applicant list is read without a token and the first entry's token is
        // used to select it.
        FreeApplicantListEvent applicants = new FreeApplicantListEvent();
        applicants.freeId = freeId;
        applicants.currentPage = "1";
        User applicant = send(applicants, FreeApplicantListEvent.FreeApplicantListSucEvent.class).objects.get(0);
        FreeApplicantListEvent.SelectEvent choose = new FreeApplicantListEvent.SelectEvent();
        choose.token = applicant.token;
        choose.frId = freeId;
        send(choose, FreeApplicantListEvent.SelectSucEvent.class);

        // The roles are the reverse of the task flow: the offer's owner hands over and the buyer
        // approves. The owner, whose balance was never set, then holds the 2000.
        SendListEvent.FreeHandOverEvent deliver = new SendListEvent.FreeHandOverEvent();
        deliver.token = owner.token;
        deliver.frId = freeId;
        send(deliver, SendListEvent.FreeHandOverSucEvent.class);
        ReceiveListEvent.FreeReviewedEvent approve = new ReceiveListEvent.FreeReviewedEvent();
        approve.token = buyer.token;
        approve.frId = freeId;
        send(approve, ReceiveListEvent.FreeReviewedSucEvent.class);
        assertEquals("2000", balance(owner));

        // After both ratings, the offer's state in the server reads "5".
        rate(buyer, freeId, "1", "0");
        rate(owner, freeId, "1", "1");
        assertEquals("5", server.state().frees.get(freeId).state);
    }
}
