/*
 * Plays the certificate and administrative letter flows of a quit and checks list rows, single-row
 * preview rules, the issue confirmation and the finish check that needs an issued document. It
 * also checks print data, cache lifetime, status panes and the handling list's letter button. Each
 * scenario starts from quitapply.json, and later play calls in a test continue the same session.
 * Store reads or edits rows directly between steps to check or steer what the forms persist.
 */
package kd.hr.htm.formplugin.certify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.cache.AppCache;
import kd.hr.htm.formplugin.ScenarioTest;
import standin.Store;

public class CertifyAndLetterTest extends ScenarioTest {

    @Test
    public void theCertificateListIssuesPreviewsAndFinishes() {
        String out = play("data quitapply.json", "list htm_certifymange", "show");
        // Row 1's remaining hours are matched only up to the equals sign, while row 2 must show
        // null. Row 3 must not appear.
        assertHas(out, "row htm_certifymange#1 quitapply.name=赵六, certissuestatus=0, deadline=2099-12-31 18:00:00, lefthour=");
        assertHas(out, "row htm_certifymange#2 quitapply.name=钱七, certissuestatus=0, deadline=2099-12-31 18:00:00, lefthour=null, detail=预览");
        assertHasNot(out, "htm_certifymange#3");
        // Previewing with two rows selected is refused. With one row it prints and records list as
        // the row's last operation.
        out = play("select 1,2", "link detail 1");
        assertHas(out, "message: 每次只能预览一条数据。");
        out = play("select 2", "link detail 2");
        assertHas(out, "printed htm_certifymange_print 2");
        assertEquals("list", Store.row("htm_certifymange", 2L).getString("lastoperate"));
        // Issuing asks for confirmation, and answering Yes opens the certificate modally in edit
        // mode on the selected row.
        out = play("select 1", "op opencertify", "answer Yes");
        assertHas(out, "confirm: 确认开具离职证明？");
        assertHas(out, "shows htm_certifymange (Modal, EDIT, pk 1)");
        // Finishing row 1 fails because it was only opened in this test and never printed. Row 2
        // finishes because it was printed above, and the bill behind it then has certificate
        // status 1.
        out = play("focus htm_certifymange", "close", "select 1", "op confirmfinish");
        assertHas(out, "error: 请先开具离职证明，再确认办结。");
        out = play("select 2", "op confirmfinish");
        assertHas(out, "success: 办结成功");
        assertEquals("1", Store.row("htm_quitapplybasebill", 3000005003L).getString("certissuestatus"));
    }

    @Test
    public void theCertificatePrintFillsFromThePrintInfo() {
        play("data quitapply.json", "list htm_certifymange", "select 1", "op opencertify", "answer Yes", "focus htm_certifymange");
        String out = play("op printpreview");
        assertHas(out, "printed htm_certifymange_print 1: [{certificatetype=离职证明, certifynumber=LZZM-E004, poshis=Java工程师,"
            + " cmphis=集团, starttime=2020-03-01, endtime=2026-12-31}]");
        // The printed key for certificate 1 is cached in milliseconds for more than seven and at
        // most eight hours: 7 × 3600 × 1000 = 25,200,000 < ttl ≤ 28,800,000.
        long ttl = AppCache.ttl("htm_printed_1");
        assertTrue(ttl > 7L * 3600L * 1000L && ttl <= 8L * 3600L * 1000L);
    }

    @Test
    public void aCertificatePrintedOnItsPageIsIssuedWhenFinished() {
        play("data quitapply.json", "list htm_certifymange", "select 1", "op opencertify", "answer Yes", "focus htm_certifymange",
            "op printpreview", "close");
        // Printing on the certificate page and then finishing from the list sets the row's status
        // to 1 and counts one issuance.
        String out = play("select 1", "op confirmfinish", "show");
        assertHas(out, "success: 办结成功");
        assertHas(out, "row htm_certifymange#1 quitapply.name=赵六, certissuestatus=1, deadline=2099-12-31 18:00:00, lefthour=null, detail=预览");
        assertEquals(1, Store.row("htm_certifymange", 1L).getInt("issuancetimes"));
    }

    @Test
    public void theCertificatePaneShowsTheRecord() {
        // The pane is opened directly with its parameters. Status 0 labels the time as creation
        // time and shows 待处理, and islastrecord true hides the connecting line.
        String out = play("open htm_certifymangeview certissuestatus=\"0\" handletime=\"2026-12-01\" name=\"管理员\""
            + " personnumber=\"E004\" islastrecord=true");
        assertHas(out, "timetypelabel.text = 创建时间：");
        assertHas(out, "labelcertissuestatus.metadata = {key=labelcertissuestatus, text=待处理");
        assertHas(out, "labelhandletime.text = 2026-12-01");
        assertHas(out, "connectline.visible = false");
        // Without islastrecord, the output has no connectline line at all, and status 1 hides the
        // empty-content marker.
        out = play("open htm_certifymangeview certissuestatus=\"1\" handletime=\"2026-12-01\" name=\"管理员\"");
        assertHas(out, "nocontent.visible = false");
        assertHasNot(out, "connectline");
    }

    @Test
    public void theLetterListIssuesAndFinishes() {
        String out = play("data quitapply.json", "list htm_admintroletter", "show");
        // The letter row shows its number in brackets, and days remaining is matched only up to
        // the equals sign.
        assertHas(out, "row htm_admintroletter#1(XZ-001) quitapply.name=赵六, admintrostatus=0, deadline=2099-12-31 18:00:00, daysremaining=");
        out = play("select 1", "op tbl_cfm");
        assertHas(out, "error: 请先开具行政介绍信，再确认办结。");
        // After the finish is refused for a letter not yet issued, issuing opens the letter form
        // in edit mode with isEditPage set to 1.
        out = play("op tbl_isu", "answer Yes");
        assertHas(out, "shows htm_admintroletter (Modal, EDIT, pk 1, params {isEditPage=1})");
        // User 2 sees no row for letter 1, so the list rows depend on the current user.
        out = play("user 2", "list htm_admintroletter", "show");
        assertHasNot(out, "row htm_admintroletter#1");
    }

    @Test
    public void aBillWithoutAFileTransferLetterStillIssuesItsLetter() {
        play("data quitapply.json");
        // With the bill's file transfer letter deleted, issuing must still fill the change reason
        // and print no exception.
        Store.delete("htm_filetransletterbase", 3200000001L);
        String out = play("list htm_admintroletter", "select 1", "op tbl_isu", "answer Yes");
        assertHas(out, "[htm_admintroletter] changereason = 离职");
        assertHasNot(out, "exception");
    }

    @Test
    public void theLetterFormIssuesTheLetterAfterItsPreview() {
        String out = play("data quitapply.json", "list htm_admintroletter", "select 1", "op tbl_isu", "answer Yes",
            "focus htm_admintroletter");
        assertHas(out, "filerecaddr = 上海市徐汇区");
        assertHas(out, "changereason = 离职");
        assertHas(out, "agent = bos_user#1(管理员)");
        // Filling the letter on open must not leave the model marked as changed.
        assertEquals(false, standin.Platform.current().getModel().getDataChanged());
        // Closing after a preview asks whether the letter is done. Yes completes workflow task 8
        // for user 1 and sets status 1 on both the letter and bill 3000005001.
        out = play("op printpreview", "close");
        assertHas(out, "confirm: 已操作“打印预览”，是否完成行政介绍信开具？");
        out = play("answer Yes");
        assertHas(out, "hrcs task 8 done by user 1");
        assertEquals("1", Store.row("htm_admintroletter", 1L).getString("admintrostatus"));
        assertEquals("1", Store.row("htm_quitapplybasebill", 3000005001L).getString("admintrostatus"));
        // User 2 can open the letter but is refused at preview for lacking the issue right.
        out = play("user 2", "list htm_admintroletter", "select 1", "op tbl_isu", "answer Yes", "focus htm_admintroletter",
            "op printpreview");
        assertHas(out, "error: 您没有开具行政介绍信的功能权限。");
        // The info pane with status 0 shows 待处理 and hides its preview label.
        out = play("open htm_admintroletter_info pk=1 admintrostatus=\"0\" handletime=\"2026-12-05\" name=\"周九\"");
        assertHas(out, "labeladmintrostatus.metadata = {key=labeladmintrostatus, text=待处理");
        assertHas(out, "labelpreview.visible = false");
    }

    @Test
    public void theLetterPrintFollowsTheLastPreview() {
        play("data quitapply.json", "list htm_admintroletter", "select 1", "op tbl_isu", "answer Yes", "focus htm_admintroletter",
            "set contact 李老师", "op printpreview");
        // The print data holds the contact set on the form before the last preview, so a later
        // print repeats that preview's values.
        String out = play("print htm_admintroletter_print 1");
        assertHas(out, "printed htm_admintroletter_print 1: [{number=XZ-001, filetransdep=研发部, filerecdep=人才中心, filerecaddr=上海市徐汇区,"
            + " changereason=离职, contact=李老师, phone=021-1234, postcode=200030, agent=管理员}]");
    }

    @Test
    public void theLetterPaneOfTheHandlingPagePrintsTheLastIssuance() {
        play("data quitapply.json", "list htm_admintroletter", "select 1", "op tbl_isu", "answer Yes", "focus htm_admintroletter",
            "set contact 李老师", "op printpreview", "close", "answer Yes");
        // Printing from the letter pane of the handling page reproduces the last issuance and sets
        // the letter's last operation to log, where a list preview sets list.
        String out = play("open htm_quithandle pk=3000005001", "focus htm_admintroletter_info", "op printpreview");
        assertHas(out, "printed htm_admintroletter_print 1: [{number=XZ-001, filetransdep=研发部, filerecdep=人才中心, filerecaddr=上海市徐汇区,"
            + " changereason=离职, contact=李老师, phone=021-1234, postcode=200030, agent=管理员}]");
        assertEquals("log", Store.row("htm_admintroletter", 1L).getString("lastoperate"));
    }

    @Test
    public void theHandlingListIssuesOneLetterAtATime() {
        // Selecting two bills is refused. Bill status G is refused as sent back for resubmission,
        // and status B lets the letter open.
        String out = play("data quitapply.json", "list htm_quithandlelist", "select 3000005001,3000005003", "op issueadmintro");
        assertHas(out, "error: 每次只能处理一条数据。");
        Store.row("htm_quitapplybasebill", 3000005001L).set("billstatus", "G");
        out = play("select 3000005001", "op issueadmintro");
        assertHas(out, "error: 离职申请已被驳回至“待重新提交”阶段，不允许操作。");
        Store.row("htm_quitapplybasebill", 3000005001L).set("billstatus", "B");
        out = play("op issueadmintro", "answer Yes");
        assertHas(out, "shows htm_admintroletter (Modal, EDIT, pk 1, params {isEditPage=1})");
        // Setting the development parameter row's value to 0 hides the letter button on the
        // handling list.
        Store.row("htm_devparamconfig", 1L).set("value", "0");
        out = play("list htm_quithandlelist");
        assertHas(out, "issueadmintro.visible = false");
    }
}
