/*
 * Drives the employee self-service quit form htm_quitapplyemp. The user command switches the
 * acting user between commands, and the fixture gives each user id a different file and bill. The
 * tests cover rights checks, a new bill filled from the user's own file, an existing bill with its
 * activity panels, and guards against a bill changed in Store after the form opened.
 */
package kd.hr.htm.formplugin.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.hr.htm.formplugin.ScenarioTest;
import standin.Platform;
import standin.Store;

public class QuitApplyEmpTest extends ScenarioTest {

    @Test
    public void theRightsAreCheckedUnlessOpenedFromTheApproval() {
        // User 1 lacks the query right and user 5 the add right. Opened from wf_approval, the
        // checks are skipped and the bill opens in VIEW.
        String out = play("data quitapply.json", "user 1", "open htm_quitapplyemp");
        assertHas(out, "open refused: 无“员工离职申请”的“查询”权限，请联系管理员。");
        out = play("user 5", "open htm_quitapplyemp");
        assertHas(out, "open refused: 无“员工离职申请”的“新增”权限，请联系管理员。");
        out = play("open htm_quitapplyemp pk=3000005003 parent=wf_approval");
        assertHas(out, "opened htm_quitapplyemp (MainNewTabPage, VIEW, pk 3000005003");
    }

    @Test
    public void anEmployeeWithAFileAndNoBillStartsANewOne() {
        // User 2 has file 2000 and no bill, so a new bill opens filled from that file. User 4 has
        // no file and is refused.
        String out = play("data quitapply.json", "user 2", "open htm_quitapplyemp");
        assertHas(out, "opened htm_quitapplyemp (MainNewTabPage, ADDNEW, caption 员工离职申请");
        assertEquals(100L, id("org"));
        assertEquals(2000L, id("ermanfile"));
        assertEquals(10L, id("person"));
        assertEquals("E001", value("personnumber"));
        out = play("user 4", "open htm_quitapplyemp");
        assertHas(out, "open refused: 未找到您的人事档案，无法发起离职申请。");
    }

    @Test
    public void anEmployeeWithALiveBillSeesItWithItsActivities() {
        // User 3 has live bill 3000005003, so it opens in VIEW. Each activity is shown in its own
        // htm_activitypanel, listing its handlers or "-" when there are none.
        String out = play("data quitapply.json", "user 3", "open htm_quitapplyemp");
        assertHas(out, "opened htm_quitapplyemp (MainNewTabPage, VIEW, pk 3000005003, caption 员工离职申请");
        assertHas(out, "shows htm_activitypanel (InContainer in handle_panel0");
        assertHas(out, "name.text = 工作交接\nlbl_status.metadata = {key=lbl_status, text=待处理");
        assertHas(out, "time.text = 2026-12-03 09:00\nlbl_handler.text = 管理员-admin；周九-hr01");
        assertHas(out, "lbl_timetitle.text = 处理时间：\nlbl_handler.text = 周九-hr01");
        assertHas(out, "shows htm_activitypanel (InContainer in handle_panel2");
        assertHas(out, "name.text = 费用结算\nlbl_handler.text = -");
        assertHas(out, "rightpanel.visible = true");
        // When opened from the approval, the flowchart button is hidden.
        out = play("open htm_quitapplyemp pk=3000005004 parent=wf_approval");
        assertHas(out, "bar_viewflowchart.visible = false");
    }

    @Test
    public void theExpectedQuitDateIsTheContractEndDate() {
        // Setting the expected quit date copies the same value into the contract end date.
        play("data quitapply.json", "user 2", "open htm_quitapplyemp", "set expectquitdate 2027-02-01");
        assertEquals(value("expectquitdate"), value("contractenddate"));
    }

    @Test
    public void aBillChangedMeanwhileIsNotSavedOrEdited() {
        play("data quitapply.json", "user 2", "open htm_quitapplyemp");
        // Another emp bill for person 10 is loaded after the form opened, so save is cancelled
        // with the changed-meanwhile error.
        Store.load("{\"htm_quitapplybasebill\": [{\"id\": 3000006001, \"applytype\": \"emp\", \"quitstatus\": \"0\", \"person\": 10}]}");
        String out = play("op save");
        assertHas(out, "error: 申请信息已变更，请退出后重新操作。");
        assertHas(out, "op save: cancelled");
        play("user 3", "open htm_quitapplyemp");
        // Once user 3's bill has quitstatus "2", edit refreshes and cancels. modify still switches
        // the form to EDIT.
        Store.row("htm_quitapplybasebill", 3000005003L).set("quitstatus", "2");
        out = play("op edit");
        assertHas(out, "op refresh: success\nop edit: cancelled");
        out = play("op modify");
        assertEquals(OperationStatus.EDIT, Platform.current().getFormShowParameter().getStatus());
    }

    @Test
    public void withdrawingABillToResubmitEndsTheQuit() {
        play("data quitapply.json", "user 3", "open htm_quitapplyemp");
        // The fixture status of bill 3000005003 refuses withdrawal. After billstatus G, withdrawal
        // notifies user 3, closes the form and marks the quit ended with user 3 as terminator. It
        // sets coophandle row 1 to "2" and leaves no coopstatus on row 2.
        String out = play("op donothing_unsubmit");
        assertHas(out, "error: 申请信息已变更，请退出后重新操作。");
        Store.row("htm_quitapplybasebill", 3000005003L).set("billstatus", "G");
        out = play("op donothing_unsubmit");
        assertHas(out, "message to [3]: 离职申请撤销通知");
        assertHas(out, "success: 撤销成功\nclosed htm_quitapplyemp");
        assertEquals("2", Store.row("htm_quitapplybasebill", 3000005003L).getString("quitstatus"));
        assertEquals(3L, Store.row("htm_quitapplybasebill", 3000005003L).getLong("terminator"));
        assertEquals("2", Store.row("htm_coophandle", 1L).getString("coopstatus"));
        assertNull(Store.row("htm_coophandle", 2L).raw().get("coopstatus"));
    }
}
