/*
 * Scenario tests for quit activity forms and lists. Each test loads the quitapply.json data set,
 * switches users, opens forms or lists and plays edits and operations, then checks the printed
 * output and the rows in Store. One Run carries the current user and the open forms across play
 * calls, so a later play continues the same session.
 */
package kd.hr.htm.formplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.htm.formplugin.ScenarioTest;
import standin.Platform;
import standin.Store;

public class ActivityTest extends ScenarioTest {

    @Test
    public void onlyAHandlerOrAManagerOpensAnActivity() {
        // User 2 is neither handler nor manager of activity 1, so a plain open is refused; the
        // later opens in this test still run as user 2.
        String out = play("data quitapply.json", "user 2", "open htm_workhandover pk=1");
        assertHas(out, "open refused: 任务已经处理完成。");
        // A manager opening gives a read-only view, with the quit info area disabled and the
        // submit bar hidden.
        out = play("open htm_workhandover pk=1 source=\"manager\"");
        assertHas(out, "quitinfoap.enable = false");
        assertHas(out, "bar_submit.visible = false");
        out = play("open htm_workhandover pk=1 showway=\"hstc\"");
        assertHas(out, "rightpanel.visible = false");
        assertHas(out, "titleapanel.visible = false");
        // User 5 handles activity 1, so the form opens in a new main tab in view status.
        out = play("user 5", "open htm_workhandover pk=1");
        assertHas(out, "opened htm_workhandover (MainNewTabPage, VIEW, pk 1");
    }

    @Test
    public void theDetailShowsHandlersStatusTimeCardAndLog() {
        String out = play("data quitapply.json", "user 5", "open htm_workhandover pk=1");
        assertHas(out, "lbl_handler.text = 管理员、周九");
        assertHas(out, "lbl_status.metadata = {key=lbl_status, text=待处理");
        // Only the label key is matched, because the remaining days depend on the day the test
        // runs.
        assertHas(out, "lbl_daysremaining.text = ");
        assertHas(out, "shows htm_personalcard (InContainer in personcardap");
        assertHas(out, "shows htm_commonlogshow (InContainer in logpanel0");
        // The first log panel shows the transfer entry as operation, description and receiver on
        // consecutive lines.
        assertHas(out, "operate.text = 转交\ndescription.text = 请协助交接\nreceivorname.text = 周九");
        assertHas(out, "shows htm_commonlogshow (InContainer in logpanel1");
        // A manager reading the finished settlement 3 sees the finished label and a consumed time
        // of 1.
        out = play("user 1", "open htm_settlement pk=3 source=\"manager\"");
        assertHas(out, "lbl_status.metadata = {key=lbl_status, text=已完成");
        assertHas(out, "lbl_consume.text = 1");
    }

    @Test
    public void submitFinishesTheActivity() {
        play("data quitapply.json", "user 5", "open htm_workhandover pk=1");
        // Submit closes hrcs task 1, stores the activity, notifies user 3 and refreshes the form.
        String out = play("op donothing_submit");
        assertHas(out, "hrcs task 1 done by user 5");
        assertHas(out, "stored htm_coophandle 1");
        assertHas(out, "message to [3]: 离职活动完成通知 / 钱七，您的离职活动“工作交接”已处理完成。");
        assertHas(out, "op refresh: success");
        // "1" is the code of ActivityStatusEnum.FINISHED, and a finish date is recorded with it.
        assertEquals("1", Store.row("htm_coophandle", 1L).getString("coopstatus"));
        assertNotNull(Store.row("htm_coophandle", 1L).get("finishdate"));
    }

    @Test
    public void coopRulesForCompensationAndNonCompete() {
        play("data quitapply.json", "user 5", "open htm_workhandover pk=1");
        // Plan 3 is CompensationPlanEnum.OTHER, which makes the detail field visible and
        // mandatory.
        String out = play("set compensationplan 3");
        assertHas(out, "compensationdetail.visible = true");
        assertHas(out, "compensationdetail.mustInput = true");
        // Submitting without the detail fails before the task is closed.
        out = play("op donothing_submit");
        assertHas(out, "op donothing_submit: failed, 请填写“补偿说明”。");
        assertHasNot(out, "hrcs task 1 done");
        // Turning non-compete on makes the dates mandatory; an end date before the start is
        // rejected and cleared.
        out = play("set isnoncompete true", "set startdate 2027-01-10", "set enddate 2027-01-01");
        assertHas(out, "startdate.mustInput = true");
        assertHas(out, "error: 竞业限制协议的开始日期应早于或等于结束日期。");
        assertNull(value("enddate"));
    }

    @Test
    public void interviewAnswersAreBuiltAndLoaded() {
        play("data quitapply.json", "user 5", "open htm_interviewmanage pk=3100000002");
        // The checkboxes feed the single answer field as a comma-joined list of the checked
        // numbers.
        play("set answerone1 true", "set answerone3 true");
        assertEquals("1,3", value("answerone"));
        play("set answerone1 false");
        assertEquals("3", value("answerone"));
        String out = play("op donothing_submit");
        assertHas(out, "stored htm_interviewanswer");
        // A manager opening an interview with stored answers sees them split back into the
        // checkboxes and the text field.
        play("user 1", "open htm_interviewmanage pk=3100000001 source=\"manager\"");
        assertEquals(Boolean.TRUE, value("answerone1"));
        assertEquals(Boolean.FALSE, value("answerone2"));
        assertEquals(Boolean.TRUE, value("answerone3"));
        assertEquals("薪酬", value("answerthree"));
    }

    @Test
    public void transferHandsTheActivityOn() {
        play("data quitapply.json", "user 5", "list htm_interviewhandle", "link name 3100000002", "focus htm_interviewmanage");
        String out = play("op donothing_transfer");
        assertHas(out, "shows htm_activitytransfer (Modal, ADDNEW, caption 转交 - 离职面谈");
        out = play("focus htm_activitytransfer", "f7 handler");
        // The handler F7 excludes the listed user numbers and doesn't offer user 5, the current
        // handler.
        assertHas(out, "f7 handler filters [number not in [E004, hr01]]");
        assertHasNot(out, "lists bos_user#5");
        // Picking the current handler anyway is rejected as a change of handler.
        out = play("set handler 5", "op donothing_transfer");
        assertHas(out, "error: 操作失败：当前处理人已发生变更，请刷新页面。");
        out = play("set handler 2", "set description 请张三处理", "op donothing_transfer");
        // The transfer writes a log row whose assign type is the code of
        // ActivityOperateEnum.TRANSFER.
        assertHas(out, "hrcs task 6 transfer to [2]: 请张三处理");
        assertHas(out, "success: 操作成功");
        assertEquals("transfer", Store.rows("hrcs_activityinsoprec").get(2).getString("assigntype"));
        // As manager the multi-handler field is mandatory; activity 4 is refused as already in the
        // shared HR center, while activity 1 is assigned to both users.
        out = play("user 1", "open htm_workhandover pk=4 source=\"manager\"", "op donothing_transfer",
            "focus htm_activitytransfer", "set handlers [2,3]", "op donothing_transfer");
        assertHas(out, "handlers.mustInput = true");
        assertHas(out, "error: 该任务已进入HR共享中心处理，不支持该操作，如有需要请联系HR共享中心管理员。");
        out = play("open htm_workhandover pk=1 source=\"manager\"", "op donothing_transfer",
            "focus htm_activitytransfer", "set handlers [2,3]", "op donothing_transfer");
        assertHas(out, "hrcs task 1 assign to [2, 3]");
    }

    @Test
    public void aFailureSetAfterTheTransferIsShown() {
        // Type "9" is outside ActivityTypeEnum's codes 1 to 4, so the transfer fails with the
        // unknown-type message.
        String out = play("data quitapply.json", "open htm_activitytransfer activity_type=\"9\" id=1 source=\"manager\"",
            "set handlers [2]", "op donothing_transfer");
        assertHas(out, "op donothing_transfer: failed, 操作失败：未知的活动类型");
    }

    @Test
    public void aManagerRejectsAFinishedActivity() {
        play("data quitapply.json", "user 1", "open htm_settlement pk=3 source=\"manager\"");
        String out = play("op donothing_reject");
        assertHas(out, "shows htm_activityreject (Modal, ADDNEW, caption 驳回 - 费用结算");
        // Rejecting sends task 4 back to user 1, resets the activity to pending "0" and sets the
        // task status to "2"; a pending activity can't be rejected.
        out = play("focus htm_activityreject", "set description 重新结算", "op donothing_reject");
        assertHas(out, "hrcs task 4 reject to [1]: 重新结算");
        assertEquals("0", Store.row("htm_coophandle", 3L).getString("coopstatus"));
        assertEquals("2", Store.row("hrcs_activityins", 4L).getString("taskstatus"));
        out = play("open htm_workhandover pk=1 source=\"manager\"", "op donothing_reject");
        assertHas(out, "error: 只能驳回已完成的任务。");
    }

    @Test
    public void aRejectedTaskIsNotTransferred() {
        // Activity 5's task was rejected after it was finished, so the transfer is refused and
        // task 9 keeps its single handler, user 5.
        play("data quitapply.json", "user 1", "open htm_settlement pk=5 source=\"manager\"", "op donothing_transfer");
        String out = play("focus htm_activitytransfer", "set handlers [2]", "op donothing_transfer");
        assertHas(out, "op donothing_transfer: failed, 完成的活动被驳回后不允许转交。");
        assertHasNot(out, "hrcs task 9 assign");
        DynamicObjectCollection handlers = Store.row("hrcs_activityins", 9L).getDynamicObjectCollection("handlers");
        assertEquals(1, handlers.size());
        assertEquals(5L, handlers.get(0).getLong("fbasedataid_id"));
    }

    @Test
    public void aTaskDoneInTheActivityAppIsNotSubmittedAgain() {
        // Activity 6's task is already done while its own status is still pending, so submit is
        // refused with no task update or message, and the status stays "0".
        String out = play("data quitapply.json", "user 5", "open htm_settlement pk=6", "op donothing_submit");
        assertHas(out, "error: 任务已经处理完成，不能再次同意。");
        assertHasNot(out, "done by user");
        assertHasNot(out, "message to");
        assertEquals("0", Store.row("htm_coophandle", 6L).getString("coopstatus"));
    }

    @Test
    public void theListsShowTheUsersOrThePermittedActivities() {
        // User 5's handle list shows activities 1 and 4 but not 3; the "#3 " check keeps its space
        // so that ids merely starting with 3 don't match.
        String out = play("data quitapply.json", "user 5", "list htm_coophandle", "show");
        assertHas(out, "row htm_coophandle#1 quitapply.name=钱七, activity.name=工作交接, coopstatus=0, deadline=2099-12-31 18:00:00, daysremaining=");
        assertHas(out, "row htm_coophandle#4");
        assertHasNot(out, "#3 ");
        out = play("link name 4");
        assertHas(out, "shows htm_workhandover (MainNewTabPage, EDIT, pk 4, caption 工作交接-赵六");
        // The manage list follows permissions, so user 1 sees activity 1 but not activity 4.
        out = play("user 1", "list htm_coopmanage", "show");
        assertHas(out, "row htm_coophandle#1");
        assertHasNot(out, "row htm_coophandle#4");
        // A finished letter handle is absent from the list, and following its link reports the
        // task as finished.
        out = play("list htm_filetransletterhandle", "show", "link name 3200000001");
        assertHasNot(out, "row htm_filetransletterbase#3200000001");
        assertHas(out, "error: 任务已经处理完成。");
    }

    @Test
    public void listBatchTransferAndReject() {
        play("data quitapply.json", "user 1", "list htm_coopmanage");
        // Batch transfer counts the selection, and a selection holding only the finished activity
        // 3 is refused outright.
        String out = play("select 1,3", "op donothing_listtransfer");
        assertHas(out, "shows htm_activitymulttransfer (Modal");
        assertHas(out, "sumlabel=2");
        out = play("select 3", "op donothing_listtransfer");
        assertHas(out, "error: 任务已经处理完成。");
        // Confirming the batch drops the finished activity 3 and passes only id 1 on; the result
        // modal counts one success.
        out = play("select 1,3", "op donothing_listtransfer", "focus htm_activitymulttransfer", "op donothing_confirm");
        assertHas(out, "shows htm_activitytransfer (Modal");
        assertHas(out, "ids=[1]");
        out = play("focus htm_activitytransfer", "set handlers [2]", "op donothing_transfer");
        assertHas(out, "hrcs task 1 assign to [2]");
        assertHas(out, "shows htm_operateresult (Modal");
        assertHas(out, "successperson=1");
        out = play("focus htm_coopmanage", "select 3", "op donothing_listreject");
        assertHas(out, "shows htm_activityreject (Modal");
        assertHas(out, "ids=[3]");
    }

    @Test
    public void theLetterHandleFormIsEditableOnlyWhilePending() {
        // A pending letter opened for viewing is switched to edit; once its status field is "1",
        // an edit request is switched to view.
        play("data quitapply.json", "user 5", "open htm_filetransletterbase pk=3200000001 status=VIEW");
        assertEquals(OperationStatus.EDIT, Platform.current().getFormShowParameter().getStatus());
        Store.row("htm_filetransletterbase", 3200000001L).set("filetranstatus", "1");
        play("user 5", "open htm_filetransletterbase pk=3200000001 status=EDIT");
        assertEquals(OperationStatus.VIEW, Platform.current().getFormShowParameter().getStatus());
    }
}
