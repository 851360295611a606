/*
 * Plays the mobile quit application and approval forms as different users. The employee bill
 * checks view and add rights on open, fills defaults and labels, and checks email and person as
 * the PC form does. After save, submit, delete or withdraw it shows a success page, and its
 * progress block lists activities by tab. The approval pages fold sections, paste organisation
 * data, limit the change action lookup and compare dates, and their status depends on the parent
 * workflow form.
 */
package kd.hr.htm.formplugin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.hr.htm.formplugin.ScenarioTest;
import standin.Platform;
import standin.Store;

public class QuitApplyMobileTest extends ScenarioTest {

    @Test
    public void theMobileBillOpensWithTheRightsDefaultsAndLabels() {
        // User 1 lacks the query right and user 5 lacks the add right, so both are refused before
        // the form opens, while user 2 gets a new bill.
        String out = play("data quitapply.json", "user 1", "mobile htm_quitapplyemp_mob");
        assertHas(out, "open refused: 无“员工离职申请”的“查询”权限，请联系管理员。");
        out = play("user 5", "mobile htm_quitapplyemp_mob");
        assertHas(out, "open refused: 无“员工离职申请”的“新增”权限，请联系管理员。");
        out = play("user 2", "mobile htm_quitapplyemp_mob");
        assertHas(out, "opened htm_quitapplyemp_mob (MainNewTabPage, ADDNEW, caption 员工离职申请");
        // The new bill defaults to person 10 and action 3001.
        assertEquals(10L, id("person"));
        assertEquals(3001L, id("affaction"));
        assertHas(out, "personname.text = 张三\npersonno.text = E001");
        out = play("op save");
        // Saving switches the form to view mode and, with no attachment, shows the empty
        // attachment text.
        assertEquals(OperationStatus.VIEW, Platform.current().getFormShowParameter().getStatus());
        assertHas(out, "noattachment.text = 暂无附件\nattachmentpanel.visible = false\ndefaultflex.visible = true");
    }

    @Test
    public void personAndEmailChangesAreCheckedAsOnThePc() {
        play("data quitapply.json", "user 2", "mobile htm_quitapplyemp_mob");
        // An invalid email is rejected and the previous value is restored.
        String out = play("set aemail bad");
        assertHas(out, "error: 邮箱格式不正确。");
        assertEquals("zhangsan@example.com", value("aemail"));
        // Person 14 is refused because that person is already on bill QA-0003.
        out = play("set person 14");
        assertHas(out, "error: 所选人员“钱七”已经存在于离职单据“QA-0003”中。");
    }

    @Test
    public void submitReleasesTheLockAndShowsTheSuccessPage() {
        play("data quitapply.json", "user 2", "mobile htm_quitapplyemp_mob", "op save", "op modify");
        String out = play("op submit");
        // Submit releases the modify lock on the saved bill 4000000001 and replaces the form with
        // the success page.
        assertHas(out, "lock modify of htm_quitapplyemp_mob 4000000001 released");
        assertHas(out, "shows htm_operatesuccess (InCurrentForm in htm_quitapplyemp_mob");
        assertHas(out, "[htm_operatesuccess] lbl_content.text = 您的离职申请已成功提交。");
    }

    @Test
    public void deleteAndWithdrawShowTheirSuccessPages() {
        play("data quitapply.json", "user 2", "mobile htm_quitapplyemp_mob", "op save");
        String out = play("op delete");
        // Delete removes the stored bill and shows the deleted text on the success page.
        assertHas(out, "deleted htm_quitapplybasebill 4000000001");
        assertHas(out, "lbl_content.text = 您的离职申请已成功删除。");
        play("user 3", "mobile htm_quitapplyemp_mob");
        // For user 3's bill 3000005003, withdraw is cancelled with the changed-info error until
        // the stored bill status is set to G. Then user 3 gets a revocation message and the quit
        // status becomes 2.
        out = play("op donothing_unsubmit");
        assertHas(out, "error: 申请信息已变更，请退出后重新操作。\nop donothing_unsubmit: cancelled");
        Store.row("htm_quitapplybasebill", 3000005003L).set("billstatus", "G");
        out = play("op donothing_unsubmit");
        assertHas(out, "message to [3]: 离职申请撤销通知");
        assertHas(out, "lbl_content.text = 您的离职申请已成功撤销。");
        assertEquals("2", Store.row("htm_quitapplybasebill", 3000005003L).getString("quitstatus"));
    }

    @Test
    public void theProgressBlockListsActivitiesByTabAndFolds() {
        String out = play("data quitapply.json", "user 3", "mobile htm_quitapplyemp_mob");
        // Activities are drawn as embedded panels in the all and finished tab containers, with
        // title, time, status and handler avatar, and estimated activities are listed by name.
        assertHas(out, "shows htm_activitypanelmob (InContainer in panel_all_show0");
        assertHas(out, "lbl_title.text = 离职面谈\nlbl_time.text = 2026-12-05 16:20\n"
            + "lbl_status.metadata = {key=lbl_status, text=已完成");
        assertHas(out, "title_time.text = 处理日期：");
        assertHas(out, "imageKey=http://localhost/image/u/admin.png, shrink=1, grow=0}, {key=lbl_handler0, text=管理员");
        assertHas(out, "shows htm_activitypanelmob (InContainer in panel_finish_show0");
        assertHas(out, "items=[{key=lbl_estimate0, foreColor=#666666, fontSize=14, text=费用结算");
        // Switching to the finished tab hides the handling control, and the down and up operations
        // show and hide the other activities.
        out = play("tab tabap tab_finish");
        assertHas(out, "panel_handle_control.visible = false");
        out = play("op donothing_handledown");
        assertHas(out, "panel_all_other.visible = true");
        out = play("op donothing_handleup");
        assertHas(out, "panel_all_other.visible = false");
    }

    @Test
    public void theSuccessPageOpensTheBillAgain() {
        play("data quitapply.json", "user 2", "mobile htm_quitapplyemp_mob", "op save", "op submit");
        // The success page is titled for the quit, shows the success image and hides the new-bill
        // button. View reopens the saved bill 4000000001 floating in view mode.
        String out = play("focus htm_operatesuccess", "show", "click btnviewbill", "focus htm_quitapplyemp_mob");
        assertHas(out, "caption 我要离职");
        assertHas(out, "img {url=images/mobile/emotion/gyl_success_3336_192.png}\n  btnnewbill {visible=false}");
        assertHas(out, "shows htm_quitapplyemp_mob (Floating, VIEW)");
        assertEquals(4000000001L, Platform.current().getModel().getDataEntity().getPkValue());
    }

    @Test
    public void tappingTheApplicantShowsThePersonCard() {
        play("data quitapply.json", "user 2", "mobile htm_quitapplyemp_mob");
        // Marking position 300 as a leader shows the leader flag on the person card, which also
        // shows avatar, company, position, superior, org leader, grade, level and service length.
        Store.row("hbpm_positionhr", 300L).set("isleader", true);
        String out = play("click applyflex");
        assertHas(out, "shows htm_personinfo (Modal");
        assertHas(out, "[htm_personinfo] isleader.visible = true");
        assertHas(out, "[htm_personinfo] avatar.url = http://localhost/image/p/zhangsan.png");
        assertHas(out, "[htm_personinfo] company.text = 集团\n[htm_personinfo] position.text = Java工程师");
        assertHas(out, "[htm_personinfo] superiorname.text = 李四");
        assertHas(out, "[htm_personinfo] orgleadername2.text = 王五");
        assertHas(out, "[htm_personinfo] jobgrade.text = P5\n[htm_personinfo] joblevel.text = L3\n"
            + "[htm_personinfo] companylen.text = 3.3");
        // User 3's card has no superior, so a dash is shown.
        out = play("user 3", "mobile htm_quitapplyemp_mob", "click applyflex");
        assertHas(out, "[htm_personinfo] superiorname.text = -");
    }

    @Test
    public void untickingTheBlacklistFlagLetsTheBillSave() {
        play("data quitapply.json", "user 2", "mobile htm_quitapplyemp_mob");
        // Ticking the blacklist flag shows the reason field and sets the operator to the current
        // user, and save then fails without a reason. Unticking hides the field, clears the
        // operator and lets save pass.
        String out = play("set istoblacklist true", "op save");
        assertHas(out, "toblacklistid.visible = true");
        assertHas(out, "toblacklistoperator = bos_user#2(张三)");
        assertHas(out, "op save: failed, 请填写“转黑名单原因”。");
        out = play("set istoblacklist false", "op save");
        assertHas(out, "toblacklistid.visible = false");
        assertHas(out, "op save: success");
        assertNull(value("toblacklistoperator"));
    }

    @Test
    public void theHrApprovalPageFoldsPastesAndLimitsTheAction() {
        // In edit mode the page folds the quit info, unfolds the archive section and makes quit
        // type and group required.
        String out = play("data quitapply.json", "user 1", "mobile htm_quitapplyhrapproval_mob pk=3000005001 status=EDIT");
        assertHas(out, "panel_quitinfoother.visible = false");
        assertHas(out, "panel_ermanother.visible = true");
        assertHas(out, "quittype.mustInput = true");
        assertHas(out, "aempgroup.mustInput = true");
        out = play("op donothing_quitinfodown");
        assertHas(out, "panel_quitinfoother.visible = true");
        // Paste fills the affiliate admin org and the HR business unit.
        out = play("op donothing_paste");
        assertHas(out, "aaffiliateadminorg = haos_adminorghr#202(华南销售部)\nahrbu = bos_org#101");
        out = play("f7 affaction");
        // The action lookup is limited to ids 3001 and 3002, and the filter stays the same after a
        // new-template parameter row with value 0 is added.
        assertHas(out, "f7 affaction \"事务变动操作\" filters [id in [3001, 3002], id in [3001, 3002]]");
        Store.load("{\"htm_devparamconfig\": [{\"id\": 9, \"key\": \"htm_hpfs_newtemplate\", \"value\": \"0\"}]}");
        assertHas(play("f7 affaction"), "filters [id in [3001, 3002], id in [3001, 3002]]");
        // A last work day of 2027-01-31 is rejected as later than the end of the labour relation.
        out = play("set lastworkdate 2027-01-31");
        assertHas(out, "error: 最后工作日应早于或等于劳动关系结束日。");
    }

    @Test
    public void theOtherApprovalPagesOpenTheirSections() {
        // The supervisor page opens its quit info section. On its own it is in view mode, but
        // under a to-handle workflow form it opens in edit mode.
        String out = play("data quitapply.json", "user 1", "mobile htm_quitapplysupapproval_mob pk=3000005001");
        assertHas(out, "panel_quitinfoother.visible = true");
        assertEquals(OperationStatus.VIEW, Platform.current().getFormShowParameter().getStatus());
        play("mobile wf_approval_mob type=\"toHandle\"", "mobile htm_quitapplysupapproval_mob pk=3000005001 parent=wf_approval_mob");
        assertEquals(OperationStatus.EDIT, Platform.current().getFormShowParameter().getStatus());
        // The superior page hides the archive section and its quit type lookup has no filter. The
        // audit page shows the applicant's avatar and names the bill after the applicant.
        out = play("mobile htm_quitapplysuperapproval_mob pk=3000005001", "f7 quittype");
        assertHas(out, "panel_ermanother.visible = false");
        assertHas(out, "f7 quittype \"离职类型\" filters []");
        out = play("mobile htm_quitapplyaudit_mob pk=3000005004 parent=wf_approval_mob");
        assertHas(out, "applierimg.url = http://localhost/image/p/lisi.png");
        assertHas(out, "billname.text = 李四的离职申请单");
    }
}
