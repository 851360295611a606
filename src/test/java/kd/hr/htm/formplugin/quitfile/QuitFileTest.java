/*
 * Checks the quit file list and page. The list shows only quit archive rows, and the page draws
 * the employee's quit fields and a link to the handling bill. Its toolbar modifies info, adds to
 * the blacklist, refreshes and exits.
 */
package kd.hr.htm.formplugin.quitfile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.hr.htm.formplugin.ScenarioTest;
import standin.Platform;
import standin.Store;

public class QuitFileTest extends ScenarioTest {

    @Test
    public void theQuitFileListHasOnlyQuitFiles() {
        String out = play("data quitapply.json", "list htm_quitfilelist", "show");
        // Archive 2002 is listed but 2000 is not.
        assertHas(out, "row hspm_ermanfile#2002(钱七)");
        assertHasNot(out, "row hspm_ermanfile#2000");
    }

    @Test
    public void theQuitFilePageDrawsTheEmployeesRecord() {
        String out = play("data quitapply.json", "open htm_quitfilepage employee=1004");
        // The page builds its fieldset from the quit fields, hides the employee field, opens in
        // view mode and links to bill QA-0004.
        assertHas(out, "custom controls fieldsetpanelap: 劳动关系结束日 最后工作日 离职类型 离职原因 离职去向 离职原因说明 联系电话 邮箱 员工");
        assertHas(out, "whereabouts = 回老家");
        assertHas(out, "employee.visible = false");
        assertHas(out, "billnoid.text = 离职办理单");
        assertHas(out, "billnoval.text = QA-0004");
        assertEquals(OperationStatus.VIEW, Platform.current().getFormShowParameter().getStatus());
        out = play("click billnoval");
        assertHas(out, "shows htm_quithandle (MainNewTabPage, VIEW, pk 3000005004, caption 离职办理单-李四)");
        // After the bill's quit status is reset to 0, clicking the link must still print no
        // exception.
        Store.row("htm_quitapplybasebill", 3000005004L).set("quitstatus", "0");
        assertHasNot(play("focus htm_quitfilepage", "click billnoval"), "exception");
        out = play("open htm_quitfilepage employee=1003");
        // For employee 1003 the bill block is hidden.
        assertHas(out, "billnoflex.visible = false");
    }

    @Test
    public void theToolbarModifiesBlacklistsRefreshesAndExits() {
        play("data quitapply.json", "open htm_quitfilepage employee=1003");
        String out = play("op modifyquitinfo");
        assertHas(out, "shows htm_quitfileinfo (Modal, EDIT, pk 2, caption 修改离职信息)");
        out = play("op addblacklist");
        assertHas(out, "shows htm_addblacklistreason (Modal, ADDNEW, params {id=2})");
        // Once a blacklist row exists for employee 1003, adding is refused.
        Store.load("{\"hrpi_blacklist\": [{\"id\": 1, \"employee\": 1003}]}");
        out = play("op addblacklist");
        assertHas(out, "error: 该人员已经存在黑名单中。");
        out = play("op refreshcontent");
        assertHas(out, "op refresh: success");
        out = play("op reexit");
        assertHas(out, "closed htm_quitfilepage");
    }

    @Test
    public void addingToTheBlacklist() {
        play("data quitapply.json", "open htm_quitfilepage employee=1003", "op addblacklist", "focus htm_addblacklistreason");
        // Confirm blacklists the employee, stores the reason text, closes the form and reports
        // success.
        String out = play("set toblacklistid 1700", "set toblacklistreasondes 严重违纪", "op confirm");
        assertHas(out, "blacklisted employee 1003");
        assertHas(out, "closed htm_addblacklistreason\nsuccess: 加入黑名单成功。");
        assertEquals("严重违纪", Store.rows("hrpi_blacklist").get(0).getString("reasondetail"));
        // Opened with id 3, the same confirm reports failure.
        out = play("open htm_addblacklistreason id=3", "set toblacklistid 1700", "op confirm");
        assertHas(out, "error: 加入黑名单失败，请联系管理员。");
        // Closing after edits asks before discarding them, and Yes closes the form.
        out = play("close");
        assertHas(out, "confirm: 检测到您有更改内容，是否不保存直接退出？");
        out = play("answer Yes");
        assertHas(out, "closed htm_addblacklistreason");
    }
}
