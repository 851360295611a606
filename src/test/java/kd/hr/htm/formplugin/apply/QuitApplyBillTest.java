/*
 * Drives the quit-application bill forms through scripted scenarios. Each test passes commands to
 * play, which loads the quitapply.json fixture, opens forms, sets fields and runs operations. The
 * test then checks the text that play returns and reads field values back through id and value.
 * Tests that need a filled bill use newBill. Some tests change rows in Store, or the page cache of
 * Platform.current(), between commands to create a state the open form must react to. Order
 * matters inside a test, because each command acts on whatever form the previous commands left
 * open.
 */
package kd.hr.htm.formplugin.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.formplugin.ScenarioTest;
import standin.Platform;
import standin.Store;

public class QuitApplyBillTest extends ScenarioTest {

    /** A new HR bill with its action and employee file picked. */
    private String newBill(String form) {
        // The action is set before the employee file, because the form refuses other entries until
        // an action is chosen. The combined output of all four commands is returned, so callers
        // can check what picking the file printed, such as the person card.
        return play("data quitapply.json", "open " + form + " status=ADDNEW", "set affaction 3001", "set ermanfile 2000");
    }

    @Test
    public void aNewBillIsFilledFromTheEmployeeFile() {
        play("data quitapply.json", "open htm_listparent");
        // The cache entry goes on the parent page before the bill opens with
        // parent=htm_listparent. With "[101,100]" the new bill's org becomes 101, the first entry,
        // as the next assertion shows.
        Platform.current().getPageCache().put("org_cache", "[101,100]");
        play("open htm_quitapply status=ADDNEW parent=htm_listparent");
        assertEquals(101L, id("org"));
        // Picking file 2000 fills person, number, employee, both admin orgs, ahrbu, service
        // length, phone and entry date in one step.
        String out = play("set affaction 3001", "set ermanfile 2000");
        assertEquals(10L, id("person"));
        assertEquals("张三", value("name"));
        assertEquals("E001", value("personnumber"));
        assertEquals(1000L, id("employee"));
        assertEquals(201L, id("baffiliateadminorg"));
        assertEquals(201L, id("aaffiliateadminorg"));
        assertEquals(100L, id("ahrbu"));
        assertEquals(new BigDecimal("3.3"), value("companylen"));
        assertEquals("13800000000", value("aphone"));
        assertEquals("2020-03-01", HRDateTimeUtils.format((Date) value("enterdate"), "yyyy-MM-dd"));
        // The expected quit date is checked against the apply date rather than a fixed day, so the
        // test holds whenever it runs. Expected equals apply date plus 30 days, compared at day
        // precision.
        Date applyDate = (Date) value("quitapplydate");
        assertEquals(HRDateTimeUtils.format(HRDateTimeUtils.addDay(applyDate, 30), "yyyy-MM-dd"),
            HRDateTimeUtils.format((Date) value("expectquitdate"), "yyyy-MM-dd"));
        assertHas(out, "shows htm_personalcard (InContainer in personcardapadd");
        assertHas(out, "[htm_personalcard] name.text = 张三");
    }

    @Test
    public void mistakesWhileFillingAreRefused() {
        // No action is chosen yet, so the last-work-day entry is refused and the field stays null.
        // Save then fails on the empty file.
        String out = play("data quitapply.json", "open htm_quitapply status=ADDNEW", "set lastworkdate 2026-12-20");
        assertHas(out, "error: 请先选择事务变动操作。");
        assertNull(value("lastworkdate"));
        assertHas(play("op save"), "op save: failed, 请填写“档案”。");
        // With the action set but no org, the file selector is refused and cancelled. After org
        // 100 is set, the selector opens filtered to that org.
        out = play("set affaction 3001", "f7 ermanfile");
        assertHas(out, "error: 请先选择组织");
        assertHas(out, "f7 ermanfile: cancelled");
        out = play("set org 100", "f7 ermanfile");
        assertHas(out, "f7 ermanfile filters [org = 100]");
        // In the fixture, file 2001 belongs to a person already on bill QA-0001. The pick is
        // refused and person stays 0.
        out = play("set ermanfile 2001");
        assertHas(out, "error: 所选人员“赵六”已经存在于离职单据“QA-0001”中。");
        assertEquals(0L, id("person"));
    }

    @Test
    public void fieldRulesCheckDatesMailAndBlacklist() {
        newBill("htm_quitapply");
        // A refused date is cleared to null rather than kept. The same holds for the last work day
        // below, which is checked against both the contract end date and the entry date.
        String out = play("set contractenddate 2019-01-01");
        assertHas(out, "error: 劳动关系结束日应晚于或等于入职日期");
        assertNull(value("contractenddate"));
        out = play("set contractenddate 2026-12-31", "set lastworkdate 2027-01-05");
        assertHas(out, "error: 最后工作日应早于或等于劳动关系结束日。");
        assertNull(value("lastworkdate"));
        out = play("set lastworkdate 2019-01-01");
        assertHas(out, "error: 最后工作日应晚于或等于入职日期。");
        // new String(new char[51]).replace builds 51 'a' characters. The form refuses it as too
        // long and the mail taken from the employee file stays in place.
        out = play("set aemail " + new String(new char[51]).replace('\0', 'a'));
        assertHas(out, "error: 输入内容过长，请重新输入。");
        assertEquals("zhangsan@example.com", value("aemail"));
        // Changing the after-change admin org from 201 to 202 re-derives ahrbu, moving it from 100
        // to 101.
        play("set aaffiliateadminorg 202");
        assertEquals(101L, id("ahrbu"));
        out = play("set quitapplydate 2020-01-01");
        assertHas(out, "delayreason.visible = true");
        // Ticking the blacklist shows the reason field, makes it mandatory and fills the operator
        // with the current user id, 1.
        out = play("set istoblacklist true");
        assertHas(out, "toblacklistid.visible = true");
        assertHas(out, "toblacklistid.mustInput = true");
        assertEquals(1L, id("toblacklistoperator"));
        // Unticking clears both the operator and the reason back to 0 and hides the field again.
        out = play("set toblacklistid 1700", "set istoblacklist false");
        assertHas(out, "toblacklistid.visible = false");
        assertEquals(0L, id("toblacklistoperator"));
        assertEquals(0L, id("toblacklistid"));
    }

    @Test
    public void tickingTheBlacklistBeforeTheActionIsUndone() {
        // The blacklist tick is checked for an action like any other field, and the tick is
        // reverted to false.
        String out = play("data quitapply.json", "open htm_quitapply status=ADDNEW", "set istoblacklist true");
        assertHas(out, "error: 请先选择事务变动操作。");
        assertEquals(false, value("istoblacklist"));
    }

    @Test
    public void aSavedBillIsNumberedAndNamedToTheNextBillOfThatPerson() {
        newBill("htm_quitapply");
        // After save, the bill number starts with NO. A second bill for the same file is refused,
        // and the error names that number, so the duplicate check sees the freshly saved row.
        play("op save");
        String number = (String) value("billno");
        assertTrue(number.startsWith("NO"));
        assertHas(newBill("htm_quitapply"), "error: 所选人员“张三”已经存在于离职单据“" + number + "”中。");
    }

    @Test
    public void saveStoresTheBillAndShowsItInView() {
        newBill("htm_quitapply");
        // Save fails while the blacklist is ticked without a reason. Once a reason is set, save
        // succeeds and the form switches to VIEW.
        String out = play("set istoblacklist true", "op save");
        assertHas(out, "op save: failed, 请填写“转黑名单原因”。");
        out = play("set toblacklistid 1700", "op save");
        assertHas(out, "op save: success");
        assertHas(out, "status VIEW");
        // The primary key is read from the form's data entity and used to find the stored row.
        Object pk = Platform.current().getModel().getDataEntity().getPkValue();
        assertEquals(10L, Store.row("htm_quitapplybasebill", pk).getLong("person"));
        assertEquals(OperationStatus.VIEW, Platform.current().getFormShowParameter().getStatus());
    }

    @Test
    public void submitTakesTheRuleDefaultOrAsksForIt() {
        newBill("htm_quitapply");
        // donothing_submit first stores the bill, then runs real_submit. Action 3001's rule
        // supplies status 1201.
        String out = play("op donothing_submit");
        assertHas(out, "stored htm_quitapplybasebill");
        assertHas(out, "op real_submit: success");
        assertEquals(1201L, id("alaborrelstatus"));
        newBill("htm_quitapply");
        // Action 3002 has no configured status, and 3003 matches more than one. In both cases
        // submit is refused with an error, and for 3003 the operation ends cancelled.
        out = play("set affaction 3002", "op donothing_submit");
        assertHas(out, "error: 离职后用工关系状态为空，请完善“辞退”配置");
        out = play("set affaction 3003", "op donothing_submit");
        assertHas(out, "error: 该员工匹配到多条离职后的“用工关系状态”为“离职,退休”的数据，请明确值输入。");
        assertHas(out, "op donothing_submit: cancelled");
    }

    @Test
    public void anotherChangeInFlightIsConfirmedBeforeSubmit() {
        play("data quitapply.json");
        // Setting billstatus A on bill 3000005001 makes it submittable. The fixture holds another
        // change in flight for the same person, so submit asks first. No stops before real_submit;
        // Yes submits, refreshes and releases the modify lock.
        Store.row("htm_quitapplybasebill", 3000005001L).set("billstatus", "A");
        play("open htm_quitapply pk=3000005001 status=EDIT");
        String out = play("op donothing_submit");
        assertHas(out, "confirm: 检测到赵六已有调动申请，是否继续？");
        out = play("answer No");
        assertHasNot(out, "real_submit");
        out = play("op donothing_submit", "answer Yes");
        assertHas(out, "op real_submit: success");
        assertHas(out, "op refresh: success");
        assertHas(out, "lock modify of htm_quitapply 3000005001 released");
    }

    @Test
    public void theBillsOwnPersonChangeIsNoOtherChangeInFlight() {
        // Bill 3000007001 submits without a confirm, so its own person change is not counted as
        // another change.
        String out = play("data quitapply.json", "open htm_quitapply pk=3000007001 status=EDIT", "op donothing_submit");
        assertHasNot(out, "confirm:");
        assertHas(out, "op real_submit: success");
    }

    @Test
    public void fastQuitAsksForTheContractEndDateThenTakesEffect() {
        newBill("htm_quitapplyfast");
        // The fast form asks to confirm the contract end date before submiteffect. After Yes, the
        // stored bill's status is C.
        String out = play("set contractenddate 2026-12-31", "op donothing_submiteffect");
        assertHas(out, "confirm: 该员工的劳动关系结束日为“2026-12-31”，是否操作“提交并生效”？");
        out = play("answer Yes");
        assertHas(out, "op submiteffect: success");
        assertEquals("C", Store.row("htm_quitapplybasebill", Platform.current().getModel().getDataEntity().getPkValue())
            .getString("billstatus"));
    }

    @Test
    public void aStoredBillShowsItsHeader() {
        // Bill 3000005001 shows its header labels and no collapsed panel. Bill 3000005002
        // collapses the person and attachment panels. For 3000005003, viewflowchart shows the
        // chart of the htm_quitapplyemp form and cancels the operation itself.
        String out = play("data quitapply.json", "open htm_quitapply pk=3000005001");
        assertHas(out, "lblbillno.text = QA-0001");
        assertHas(out, "lblorg.text = 华东人力业务单元");
        assertHas(out, "lblaffaction.text = 离职");
        assertHas(out, "lblquittype.text = 代离职申请");
        assertHas(out, "lblquitstatus.metadata = {key=lblquitstatus, text=待离职, fontSize=12, foreColor=#FF991C");
        assertHasNot(out, "collapse");
        out = play("open htm_quitapply pk=3000005002");
        assertHas(out, "panel_person.collapse = true");
        assertHas(out, "attachmentPanel.collapse = true");
        out = play("open htm_quitapply pk=3000005003", "op viewflowchart");
        assertHas(out, "flowchart of htm_quitapplyemp 3000005003 shown");
        assertHas(out, "op viewflowchart: cancelled");
    }

    @Test
    public void onlyPendingBillsAreTerminated() {
        // Pending bill 3000005001 opens the termination dialog modally with its pk. Bill
        // 3000005002 is refused on its quit status and the form refreshes. After billstatus is set
        // to A, 3000005001 is refused on its bill status instead.
        String out = play("data quitapply.json", "open htm_quitapply pk=3000005001", "op donothing_termination");
        assertHas(out, "shows htm_termquitapply (Modal, ADDNEW, params {pkIds=[3000005001]})");
        out = play("open htm_quitapply pk=3000005002", "op donothing_termination");
        assertHas(out, "error: 只可终止单据状态为“待离职”的单据。");
        assertHas(out, "op refresh: success");
        Store.row("htm_quitapplybasebill", 3000005001L).set("billstatus", "A");
        out = play("open htm_quitapply pk=3000005001", "op donothing_termination");
        assertHas(out, "error: 只可终止单据状态为“已提交/审批中/审批通过（待离职）/待重新提交”的单据。");
    }

    @Test
    public void thePersonCardShowsOnePositionByItsType() {
        // The card filled through newBill shows the avatar, superior, second org leader,
        // department and a visible position.
        String out = newBill("htm_quitapply");
        assertHas(out, "[htm_personalcard] avatar.url = http://localhost/image/p/zhangsan.png");
        assertHas(out, "[htm_personalcard] superior.text = 李四");
        assertHas(out, "[htm_personalcard] orgleader2.text = 王五");
        assertHas(out, "[htm_personalcard] department.text = 研发部");
        assertHas(out, "[htm_personalcard] position.text = Java工程师");
        assertHas(out, "[htm_personalcard] position.visible = true");
        // A card opened directly with apositiontype "2" shows stdposition instead of position, and
        // hides the department, superior and org leader panels.
        out = play("open htm_personalcard apositiontype=\"2\" position=\"P\" stdposition=\"S\" job=\"J\"");
        assertHas(out, "stdposition.text = S\n[htm_personalcard] stdposition.visible = true");
        assertHasNot(out, "position.text = P");
        assertHas(out, "department.visible = false");
        assertHas(out, "superiorpanel.visible = false");
        assertHas(out, "orgleaderpanel.visible = false");
        // orgleader2 given as a JSON object shows its name field.
        out = play("open htm_personalcard orgleader2={\"name\":\"O2\"}");
        assertHas(out, "orgleader2.text = O2");
    }

    @Test
    public void theCardTakesTheParentLeaderWhenTheDepartmentHasNone() {
        // The card of this stored bill fills orgleader and hides the second department-leader
        // panel. The bill itself opens in VIEW in a new tab.
        String out = play("data quitapply.json", "open htm_quitapply pk=3000005001");
        assertHas(out, "orgleader.text = 王五");
        assertHas(out, "dpleaderpanel2.visible = false");
        assertHas(out, "opened htm_quitapply (MainNewTabPage, VIEW, pk 3000005001)");
    }

    @Test
    public void theOperateResultDownloadsItsDetails() throws Exception {
        // The result form shows both counts from its parameters. viewdetails builds a file from
        // exportDataList and headDataList and sends it to the client.
        String out = play("open htm_operateresult successperson=2 failperson=1 filename=\"detail\""
            + " exportDataList=[{\"name\":\"张三\"}] headDataList=[{\"columnId\":\"name\",\"columnAlias\":\"姓名\"}]");
        assertHas(out, "successperson.text = 2");
        assertHas(out, "failperson.text = 1");
        out = play("click viewdetails");
        assertHas(out, "client download ");
        // 16 is the length of "client download ", so the substring starts at the file path. The
        // file must be non-empty.
        String file = out.substring(out.indexOf("client download ") + 16).trim();
        assertTrue(Files.size(Paths.get(file)) > 0);
    }

    @Test
    public void closingTheBillRefreshesItsParent() {
        // Closing a bill opened with a parent refreshes the parent list. With sourceSSCMenu
        // "true", the close makes no refresh.
        String out = play("data quitapply.json", "open htm_quitapply pk=3000005001 parent=htm_listparent", "close");
        assertHas(out, "[htm_listparent] op refresh: success");
        out = play("open htm_quitapply pk=3000005001 parent=htm_listparent sourceSSCMenu=\"true\"", "close");
        assertHasNot(out, "op refresh");
        assertHas(out, "closed htm_quitapply");
    }
}
