/*
 * Drives the quit bill list htm_quitapplybasebill and the dialogs it opens. Each test starts with
 * openList, which loads the fixture and opens the list. List parameters become preset filters.
 * Selected rows feed submit, withdraw and termination, and batch selections go through a confirm
 * dialog that counts the rows that fit. Rows are changed in Store between commands to move bills
 * into the states each operation accepts.
 */
package kd.hr.htm.formplugin.apply;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.formplugin.ScenarioTest;
import standin.Platform;
import standin.Store;

public class QuitApplyListTest extends ScenarioTest {
    /**
     * Entity of the stored bills, used both for Store lookups and as the list name.
     */
    private static final String BILLS = "htm_quitapplybasebill";

    /**
     * The parameters are joined with spaces, so each one must be a single key=value token.
     */
    private String openList(String... params) {
        return play("data quitapply.json", "list htm_quitapplybasebill " + String.join(" ", params));
    }

    @Test
    public void theListPresetsTheWorkTableFiltersAndHidesDrafts() {
        openList();
        // Both rows show at first. After 3000005003 is set to A and the list refreshes, that bill
        // is hidden.
        String out = play("show");
        assertHas(out, "row htm_quitapplybasebill#3000005001");
        assertHas(out, "row htm_quitapplybasebill#3000005003");
        Store.row(BILLS, 3000005003L).set("billstatus", "A");
        out = play("op refresh", "show");
        assertHasNot(out, "#3000005003");
        // The list parameters become filters. The org filter keeps the chosen ids and offers all
        // three orgs as options.
        out = play("list htm_quitapplybasebill quitstatus=\"0\" org=\"[100,102]\" baffiliateadminorg=\"[202]\"", "show");
        assertHas(out, "filter quitstatus = [0]");
        assertHas(out, "filter org.name = [100, 102], options 100:华东人力业务单元 101:华南人力业务单元 102:华北人力业务单元");
        assertHas(out, "filter baffiliateadminorg.name = [202]");
        // source "1" adds a billstatus filter of D, B and C. A single contract end date becomes a
        // range whose two ends are equal.
        out = play("list htm_quitapplybasebill source=\"1\" contractenddate=\"2026-12-31\"", "show");
        assertHas(out, "filter billstatus = [D, B, C]");
        assertHas(out, "filter contractenddate = [2026-12-31, 2026-12-31]");
        assertHas(out, "row htm_quitapplybasebill#3000005001");
        // Applying from the list stores the org filter in the list's page cache as org_cache. The
        // new bill reads its org from there.
        out = play("list htm_quitapplybasebill quitstatus=\"0\" org=\"[100]\"", "op donothing_apply");
        assertEquals("[100]", Platform.find(BILLS).getPageCache().get("org_cache"));
        assertHas(out, "[htm_quitapply] org = bos_org#100");
    }

    @Test
    public void newBillsOpenFromTheList() {
        String out = openList();
        out = play("op donothing_apply");
        assertHas(out, "shows htm_quitapply (MainNewTabPage, ADDNEW, caption 新增代离职申请)");
        out = play("op donothing_quick");
        assertHas(out, "shows htm_quitapplyfast (MainNewTabPage, ADDNEW, caption 新增快速离职申请)");
    }

    @Test
    public void theNameOpensTheBillByItsType() {
        openList();
        // The name link opens the form that matches the bill's type, with a caption built from the
        // type and the person. An unknown pk gives an error.
        String out = play("link name 3000005001");
        assertHas(out, "shows htm_quitapply (MainNewTabPage, VIEW, pk 3000005001, caption 代离职申请-赵六)");
        out = play("link name 3000005004");
        assertHas(out, "shows htm_quitapplyfast (MainNewTabPage, VIEW, pk 3000005004, caption 快速离职申请-李四)");
        out = play("link name 3000009999");
        assertHas(out, "error: 当前单据不存在。");
    }

    @Test
    public void listOperationsOnRowsNeedASelection() {
        openList();
        // With no row selected, both operations fail, and no submit or termination dialog runs.
        String out = play("op donoting_submitlist", "op list_termination");
        assertHas(out, "op donoting_submitlist: failed, 请选择要执行操作的数据。");
        assertHas(out, "op list_termination: failed, 请选择要执行操作的数据。");
        assertHasNot(out, "提交成功");
        assertHasNot(out, "shows htm_termquitapplybatch");
    }

    @Test
    public void submitFromTheList() {
        openList();
        // Bill 3000007001 submits and moves to B. Bill 3000005001 in its fixture status is
        // refused. After it is set to A, it asks about the other change first.
        String out = play("select 3000007001", "op donoting_submitlist");
        assertHas(out, "success: 提交成功");
        assertEquals("B", Store.row(BILLS, 3000007001L).getString("billstatus"));
        out = play("select 3000005001", "op donoting_submitlist");
        assertHas(out, "error: 单据“QA-0001”的状态不是暂存或待重新提交，不能提交。");
        Store.row(BILLS, 3000005001L).set("billstatus", "A");
        out = play("op donoting_submitlist");
        assertHas(out, "confirm: 检测到赵六已有调动申请，是否继续？");
        out = play("answer Yes");
        assertHas(out, "success: 提交成功");
    }

    @Test
    public void severalBillsAreConfirmedBeforeSubmit() {
        openList();
        Store.row(BILLS, 3000005001L).set("billstatus", "A");
        // Of three selected bills, one does not fit, two fit, and one of those has another change
        // in flight. User 5 is refused for lacking the submit right. User 1 submits only the two
        // fitting bills, sees two successes, and the dialog closes.
        String out = play("select 3000007001,3000005001,3000005002", "op donoting_submitlist");
        assertHas(out, "shows htm_mulcommitconfirm (Modal");
        for (String count : new String[] {"sumlabel=3", "incongruentlabel=1", "perchglabel=1", "coincidentlabel=2"}) {
            assertHas(out, count);
        }
        assertHas(out, "labelap5.text = 人符合条件，可操作提交（1条有其他流程中事务）");
        out = play("user 5", "focus htm_mulcommitconfirm", "op donothing_confirm");
        assertHas(out, "error: 您没有“提交“操作的功能权限。");
        out = play("user 1", "op donothing_confirm");
        assertHas(out, "op submit on htm_quitapplybasebill [3000007001, 3000005001]: success");
        assertHas(out, "shows htm_operateresult (Modal");
        assertHas(out, "successperson=2");
        assertHas(out, "closed htm_mulcommitconfirm");
    }

    @Test
    public void withdrawFromTheList() {
        openList();
        // A single submitted bill is withdrawn after a confirm and returns to A. Bill 3000007001
        // is not submitted and is refused.
        String out = play("select 3000005001", "op donothing_unsubmitlist");
        assertHas(out, "confirm: 选中的数据撤销后，将终止全部离职流程或回到“暂存”状态，是否继续？");
        out = play("answer Yes");
        assertHas(out, "success: 撤销成功");
        assertEquals("A", Store.row(BILLS, 3000005001L).getString("billstatus"));
        out = play("select 3000007001", "op donothing_unsubmitlist");
        assertHas(out, "error: 单据“QA-0701”的状态不是已提交，不能撤销。");
        // With two bills selected, the batch dialog counts one fitting bill, and only 3000005003
        // is withdrawn to A.
        out = play("select 3000007001,3000005003", "op donothing_unsubmitlist", "answer Yes");
        assertHas(out, "shows htm_muluncommitconfirm (Modal");
        for (String count : new String[] {"sumlabel=2", "incongruentlabel=1", "coincidentlabel=1"}) {
            assertHas(out, count);
        }
        out = play("focus htm_muluncommitconfirm", "op donothing_confirm");
        assertHas(out, "op unsubmit on htm_quitapplybasebill [3000005003]: success");
        assertEquals("A", Store.row(BILLS, 3000005003L).getString("billstatus"));
    }

    @Test
    public void batchTerminationSkipsTheBillsThatDoNotFit() {
        openList();
        // With only 3000005002 selected, nothing fits, so the confirm button is hidden, the reason
        // is disabled and the cancel button is relabelled. Export still downloads.
        String out = play("select 3000005002", "op list_termination");
        assertHas(out, "lbl_allnum=共选择1条数据，其中：, lbl_fitnum=0");
        assertHas(out, "[htm_termquitapplybatch] confirm.visible = false");
        assertHas(out, "[htm_termquitapplybatch] terminationreason.enable = false");
        assertHas(out, "btn_cancel.metadata = {text=关闭}");
        out = play("focus htm_termquitapplybatch", "click exportexcel");
        assertHas(out, "client download ");
        // With three selected, two fit. Confirming with reason 1 and a detail updates the stored
        // rows and refreshes the list.
        out = play("close", "select 3000005003,3000005002,3000005001", "op list_termination");
        assertHas(out, "lbl_allnum=共选择3条数据，其中：, lbl_fitnum=2, lbl_fit=条符合条件，可操作终止，, lbl_nofitnum=1");
        out = play("focus htm_termquitapplybatch", "set terminationreason 1", "set terminationdetail 不再离职", "op donothing");
        assertHas(out, "list refreshed");
        assertEquals("2", Store.row(BILLS, 3000005001L).getString("quitstatus"));
        assertEquals("不再离职", Store.row(BILLS, 3000005003L).getString("terminationdetail"));
        assertEquals(1L, Store.row(BILLS, 3000005003L).getLong("terminationreason"));
        assertEquals("2", Store.row(BILLS, 3000005002L).getString("quitstatus"));
    }

    @Test
    public void aBillWhoseIdFitsAnIntIsRevokedByItsLongId() {
        play("data quitapply.json");
        // The bill is reloaded, given id 880 and stored again. Revoke then receives it as [880],
        // the same long key the bill was opened with.
        DynamicObject bill = Store.load(BILLS, 3000005003L);
        bill.set("id", 880L);
        Store.put(BILLS, bill);
        String out = play("open htm_quitapply pk=880", "op donothing_termination", "focus htm_termquitapply",
            "set terminationreason 1", "op donothing_confirm");
        assertHas(out, "op donothing_revoke on htm_quithandle [880]: success");
        assertHas(out, "error: 许可校验未通过：没有可用的许可。");
    }

    @Test
    public void theRevokeDialogMeetsTheLicenceCheck() {
        // The revoke dialog opens directly with pkIds. Revoke succeeds and ends the ssc task, but
        // the licence check then fails and quitstatus stays "0".
        String out = play("data quitapply.json", "open htm_termquitapply pkIds=[3000005003]", "set terminationreason 1",
            "op donothing_confirm");
        assertHas(out, "op donothing_revoke on htm_quithandle [3000005003]: success");
        assertHas(out, "ssc task 900001 terminated");
        assertHas(out, "error: 许可校验未通过：没有可用的许可。");
        assertEquals("0", Store.row(BILLS, 3000005003L).getString("quitstatus"));
        // After an edit, closing asks whether to leave without saving. Yes closes the dialog.
        out = play("set terminationdetail x", "close");
        assertHas(out, "confirm: 检测到您有更改内容，是否不保存直接退出？");
        assertHas(out, "buttons [返回编辑, 直接退出]");
        out = play("answer Yes");
        assertHas(out, "closed htm_termquitapply");
    }

    @Test
    public void theApprovalPagesMakeTheQuitInfoMandatory() {
        // The HR audit page makes the last work day and admin org mandatory. Changing the org from
        // 202 to 201 re-derives ahrbu from 101 to 100.
        String out = play("data quitapply.json", "open htm_quitapplyhraudit pk=3000005001");
        assertHas(out, "lastworkdate.mustInput = true");
        assertHas(out, "aaffiliateadminorg.mustInput = true");
        assertEquals(202L, id("aaffiliateadminorg"));
        assertEquals(101L, id("ahrbu"));
        out = play("set aaffiliateadminorg 201");
        assertEquals(100L, id("ahrbu"));
        // The superior audit page makes the action mandatory. On the supaudit page, a contract end
        // date earlier than the last work day is refused and the field is left null.
        out = play("open htm_quitapplysuperaudit pk=3000005001");
        assertHas(out, "affaction.mustInput = true");
        out = play("open htm_quitapplysupaudit pk=3000005001");
        assertHas(out, "lastworkdate = 2026-12-31");
        out = play("set contractenddate 2026-12-01");
        assertHas(out, "error: 最后工作日应早于或等于劳动关系结束日。");
        assertEquals(null, value("contractenddate"));
    }
}
