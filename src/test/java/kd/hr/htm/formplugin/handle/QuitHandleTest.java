/*
 * Covers the quit handling page opened on a bill: its header, the embedded person card and status
 * panes, the cooperation task grid, the bill link and the check timeline. It also plays the
 * toolbar operations for confirming, modifying, terminating, issuing, transferring, rejecting and
 * retrying sync. Tests steer state by editing stored rows between steps, such as bill status, quit
 * status and the development parameter, and check that the page rereads them. The last test runs
 * the workflow participant plugin directly.
 */
package kd.hr.htm.formplugin.handle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dlock.DLock;
import kd.hr.htm.formplugin.ScenarioTest;
import standin.Platform;
import standin.Store;

public class QuitHandleTest extends ScenarioTest {
    /**
     * Entity key of the stored quit bills that the tests edit between steps.
     */
    private static final String BILLS = "htm_quitapplybasebill";

    @Test
    public void theHandlingPageShowsTheWholeQuit() {
        String out = play("data quitapply.json", "open htm_quithandle pk=3000005001");
        assertHas(out, "lblbillno.text = QA-0001");
        assertHas(out, "lblquittypeview.text = 代离职申请");
        assertHas(out, "lblquitstatus.metadata = {key=lblquitstatus, text=待离职");
        assertHas(out, "shows htm_personalcard (InContainer in personcardap");
        // The grid row carries the activity, its instance, status, handler and stage, and the
        // summary pane counts one of two tasks as unfinished for this bill.
        assertHas(out, "entrycoophandle row {id=4, activity=hrcs_activity#1(工作交接), activityins=hrcs_activityins#5, coopstatus=0,"
            + " handler=周九, activitystage=0");
        assertHas(out, "shows htm_certifymangeview (InContainer in certifypane0");
        assertHas(out, "shows htm_interview_pane (InContainer in interviewpane0");
        assertHas(out, "custom controls totalflexpane: 协作任务 未完成 1/2");
        assertHas(out, "shows htm_filetransletter_pane (InContainer in filetransletterpane0");
        assertHas(out, "shows htm_admintroletter_info (InContainer in admintroletterpane0");
        // Loading the page must not leave the model marked as changed.
        assertFalse(Platform.find("htm_quithandle").getModel().getDataChanged());
        out = play("open htm_quithandle pk=3000005003");
        assertHas(out, "entrycoophandle row {id=1");
        // Bill 3000005003 has a stage 1 task with no instance, status or handler. It also has no
        // file transfer letter, so the empty pane shows.
        assertHas(out, "entrycoophandle row {id=2, activity=hrcs_activity#3(费用结算), activityins=null, coopstatus=, handler=, activitystage=1");
        assertHas(out, "nofiletransletterpane.visible = true");
        // With the parameter row's value set to 0, the page hides the letter button and drops the
        // file transfer pane.
        Store.row("htm_devparamconfig", 1L).set("value", "0");
        out = play("open htm_quithandle pk=3000005001");
        assertHas(out, "issueadmintro.visible = false");
        assertHasNot(out, "htm_filetransletter_pane");
    }

    @Test
    public void theBillLinkAndTheCheckTimeline() {
        play("data quitapply.json", "open htm_quithandle pk=3000005004");
        String out = play("click linkbillno");
        // The bill number link opens the bill's quick form in view mode on a new tab.
        assertHas(out, "shows htm_quitapplyfast (MainNewTabPage, VIEW, pk 3000005004)");
        play("open htm_quithandle pk=3000005001");
        out = play("click lblcheckagain");
        assertHas(out, "shows htm_handlecheck (InContainer in checkinfopane");
        // Each block in the check timeline starts folded. Unfold and fold swap the two buttons and
        // show or hide the activity list of the controls prefixed 10.
        assertHas(out, "[htm_handlecheck] 10unfold.visible = true\n[htm_handlecheck] 10fold.visible = false\n"
            + "[htm_handlecheck] 10activitylistpane.visible = false");
        out = play("focus htm_handlecheck", "click 10unfold");
        assertHas(out, "10fold.visible = true\n10unfold.visible = false\n10activitylistpane.visible = true");
        out = play("click 10fold");
        assertHas(out, "10activitylistpane.visible = false");
        // Clicking the summary pane must not throw an index error.
        assertHasNot(play("click totalflexpane"), "ArrayIndexOutOfBoundsException");
    }

    @Test
    public void confirmingTheQuitNeedsTheRight() {
        // User 5 lacks the confirm right. Switching to user 1 on the same page confirms and
        // refreshes it.
        play("data quitapply.json", "user 5", "open htm_quithandle pk=3000005001");
        String out = play("op donothing_confirmquit");
        assertHas(out, "error: 您没有“确认离职“操作的功能权限。");
        out = play("user 1", "op donothing_confirmquit");
        assertHas(out, "op refresh: success");
    }

    @Test
    public void modifyingTheQuitInfoChecksTheStoredBill() {
        play("data quitapply.json", "open htm_quithandle pk=3000005001");
        // Each check reads the stored bill rather than the loaded page: status G refuses, quit
        // status 1 asks for a refresh as already effective, and 0 opens the edit form.
        Store.row(BILLS, 3000005001L).set("billstatus", "G");
        String out = play("op modifyquitinfo");
        assertHas(out, "error: 离职申请已被驳回至“待重新提交”阶段，不允许操作。");
        Store.row(BILLS, 3000005001L).set("billstatus", "B");
        Store.row(BILLS, 3000005001L).set("quitstatus", "1");
        out = play("op modifyquitinfo");
        assertHas(out, "tip: 操作失败：当前单据已生效离职，请刷新页面。");
        Store.row(BILLS, 3000005001L).set("quitstatus", "0");
        out = play("op modifyquitinfo");
        assertHas(out, "shows htm_modifyquitinfo (Modal, EDIT, pk 3000005001");
        // Quit status 2, set after the edit form opened, makes its save fail as terminated and
        // cancels it, so the stored bill is checked again at save.
        Store.row(BILLS, 3000005001L).set("quitstatus", "2");
        out = play("focus htm_modifyquitinfo", "set lastworkdate 2026-12-20", "op save");
        assertHas(out, "tip: 操作失败：当前单据已终止，请刷新页面。");
        assertHas(out, "op save: cancelled");
    }

    @Test
    public void terminationAndCertificateFromThePage() {
        play("data quitapply.json", "open htm_quithandle pk=3000005001");
        String out = play("op donothing_termination");
        // Termination passes the bill id in the pkIds list of a new modal form.
        assertHas(out, "shows htm_termquitapply (Modal, ADDNEW, params {pkIds=[3000005001]})");
        out = play("focus htm_quithandle", "op opencertify", "answer Yes");
        assertHas(out, "confirm: 确认开具离职证明？");
        assertHas(out, "shows htm_certifymange (Modal, EDIT, pk 1)");
        out = play("focus htm_quithandle", "op issueadmintro", "answer Yes");
        assertHas(out, "shows htm_admintroletter (Modal, EDIT, pk 1, params {isEditPage=1})");
    }

    @Test
    public void coopTransferAndRejectFromTheGrid() {
        play("data quitapply.json", "open htm_quithandle pk=3000005003");
        // With no row selected, transfer asks for a selection. Row 1 is at the estimate stage, so
        // both transfer and reject are refused.
        String out = play("op donothing_transfer");
        assertHas(out, "tip: 请选择要执行的数据。");
        out = play("row entrycoophandle 1", "op donothing_reject");
        assertHas(out, "error: 预估阶段不允许“转交”和“驳回”。");
        out = play("row entrycoophandle 0", "op donothing_transfer");
        // Row 0 opens the transfer form titled with its activity and sourced from manager. With
        // rows 0 and 1 selected, the caption still names 工作交接.
        assertHas(out, "shows htm_activitytransfer (Modal, ADDNEW, caption 转交-工作交接");
        assertHas(out, "source=manager");
        out = play("focus htm_quithandle", "row entrycoophandle 0 1", "op donothing_transfer");
        assertHas(out, "caption 转交-工作交接");
        out = play("focus htm_quithandle", "op donothing_reject");
        // Reject here is refused with the completed-task error.
        assertHas(out, "error: 只能驳回已完成的任务。");
    }

    @Test
    public void retrySyncTakesTheLockAndLeavesAnotherSyncsLock() {
        play("data quitapply.json", "open htm_quithandle pk=3000005001");
        String out = play("op donothing_retryrpc");
        // Retry sync saves the person change, makes it effective and releases the lock named by
        // the entity key followed by the bill id.
        assertHas(out, "hpfs person change of bill 3000005001 saved");
        assertHas(out, "effective");
        assertHas(out, "lock htm_quitapplybasebill3000005001 released");
        // While the lock is held elsewhere, the retry is refused and the lock stays held
        // afterwards, so the operation does not release a lock it did not take.
        DLock.hold("htm_quitapplybasebill3000005001");
        out = play("op donothing_retryrpc");
        assertHas(out, "error: 正在为该员工进行“离职同步”，请稍后重试。");
        assertTrue(DLock.isHeld("htm_quitapplybasebill3000005001"));
        DLock.forceUnlock("htm_quitapplybasebill3000005001");
        // Switching the parameter key to the new-template flag with value 0 sends the sync through
        // the hspm quit effect.
        Store.row("htm_devparamconfig", 1L).set("key", "htm_hpfs_newtemplate");
        Store.row("htm_devparamconfig", 1L).set("value", "0");
        out = play("op donothing_retryrpc");
        assertHas(out, "hspm quitEffect");
    }

    @Test
    public void thePanesOfferTransferAndPreview() {
        play("data quitapply.json", "open htm_quithandle pk=3000005001");
        // The interview pane inside the page offers transfer and a view of interview 3100000002 on
        // a new tab.
        String out = play("focus htm_interview_pane", "op donothing_transfer");
        assertHas(out, "shows htm_activitytransfer (Modal, ADDNEW, caption 转交-离职访谈");
        out = play("focus htm_interview_pane", "op donothing_preview");
        assertHas(out, "shows htm_interviewmanage (MainNewTabPage, VIEW, pk 3100000002, caption 离职访谈");
        // Opened directly, an interview with status 1 hides transfer and shows the handler. A file
        // transfer pane at status 0 hides reject and labels the time as creation time.
        out = play("open htm_interview_pane id=3100000001 interviewstatus=\"1\" handletime=\"2026-12-05\" name=\"周九\" taskswitch=\"3\"");
        assertHas(out, "transfer.visible = false");
        assertHas(out, "labelhandler.text = 周九");
        out = play("open htm_filetransletter_pane id=3200000001 filetranstatus=\"0\" handletime=\"2026-12-04\"");
        assertHas(out, "reject.visible = false");
        assertHas(out, "timetypelabel.text = 创建时间：");
    }

    @Test
    public void theWorkflowParticipantsAreTheLeaversUsers() {
        // The participants for bill 3000005003 are user 3, and an unknown bill id gives an empty
        // list.
        String out = play("data quitapply.json", "workflow kd.hr.htm.formplugin.handle.sihc.ActivityAllocationPartPlugin 3000005003");
        assertHas(out, "participants [3]");
        out = play("workflow kd.hr.htm.formplugin.handle.sihc.ActivityAllocationPartPlugin 999");
        assertHas(out, "participants []");
    }
}
