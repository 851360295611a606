/*
 * Drives a supervisor-style mobile quit application page whose quit info and post-quit panels
 * start collapsed. registerListener attaches F7 listeners through the helper and wires the
 * applyvec and applyflex clicks, and initialize switches to edit status for a toHandle parent.
 * afterBindData fills the header and sets panel state and required fields, and completed
 * operations are passed to the quit info, apply and post-quit panel helpers. It reacts to no field
 * changes, and its F7 handling only sets list captions without filtering.
 */
package kd.hr.htm.formplugin.mobile;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.formplugin.apply.helper.QuitApplyEmpServiceHelper;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * @Description 离职申请-上级发起界面插件
 *
 */
public class QuitApplySuperApprovalPlugin extends AbstractMobBillPlugIn implements BeforeF7SelectListener{

    /**
     * Clicks on this key and on applyvec are forwarded to QuitPageUtils.clickApplyFlex.
     */
    private static final String APPLY_FLEX = "applyflex";
    private static final String APPLY_VEC = "applyvec";

    @Override
    public void registerListener(EventObject object) {
        // This plugin is the F7 listener, so every field the helper registers ends up in
        // beforeF7Select.
        QuitApplyEmpServiceHelper.addF7SelectListners(this.getView(),this);
        this.addClickListeners(new String[]{APPLY_VEC});
        this.addClickListeners(new String[]{APPLY_FLEX});
    }

    @Override
    public void afterBindData(EventObject object) {
        // The quit info and post-quit panels are both collapsed here, while the apply panel's
        // state is left to the helper.
        super.afterBindData(object);
        // 填充基本信息
        QuitApplyEmpServiceHelper.setBillHeader(getModel(),getView());
        // 处理离职申请面板是否展开
        QuitApplyEmpServiceHelper.handleApplyFlexOpen(getView());
        // 设置离职信息中的“必录”
        QuitApplyEmpServiceHelper.setQuitInfoFiledMustInput(getView());
        // 收起离职信息面板
        QuitApplyEmpServiceHelper.handleQuitInfoFlexOpen(getView(), Boolean.FALSE);
        // 收起离职后面板
        QuitApplyEmpServiceHelper.handleErmanFlexOpen(getView(), Boolean.FALSE);
        // 设置姓名和工号
        QuitPageUtils.setNameAndNumber(getView());
        // 离职附件为空时，添加反馈图片
        QuitPageUtils.setAttachmentDefaultImage(getView());

    }

    @Override
    public void initialize() {
        super.initialize();
        if (this.getView().getParentView() == null) {
            return;
        }
        // Only type toHandle, read from the parent view's parameters, turns on edit status.
        String type = (String)this.getView().getParentView().getFormShowParameter().getCustomParam("type");
        if (HRStringUtils.equals(type, "toHandle")) {
            // 进入编辑态
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
        }
    }


    @Override
    public void click(EventObject evt){
        super.click(evt);
        QuitPageUtils.clickApplyFlex(evt, getModel(), getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Every operation key goes to all three panel helpers: quit info first, then apply, then
        // post-quit.
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 离职信息面板操作
        QuitApplyEmpServiceHelper.clickQuitInfoFlex(getView(), operateKey);
        // 离职申请面板操作
        QuitApplyEmpServiceHelper.clickApplyFlex(getView(), operateKey);
        // 处理离职后面板的展开事件
        QuitApplyEmpServiceHelper.clickErmanFlex(getView(), operateKey);
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent){
        // No filter is added; the caption is the only change made to the selection list.
        QuitApplyEmpServiceHelper.setBaseDataListCaption(beforeF7SelectEvent);
    }

}
