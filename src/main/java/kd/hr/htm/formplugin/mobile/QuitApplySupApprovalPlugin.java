/*
 * Drives the mobile quit application form started by a supervisor, in the platform's event order.
 * registerListener wires the applyvec and applyflex clicks, and initialize switches to edit status
 * when the parent view passes type toHandle. afterBindData prepares the page, and later
 * operations, clicks and field changes are handed to the quit helpers. Unlike the HR form, it
 * filters no F7 lists, has no paste operation and never touches the post-quit panel.
 */
package kd.hr.htm.formplugin.mobile;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.formplugin.apply.helper.QuitApplyEmpServiceHelper;
import kd.hr.htm.formplugin.apply.helper.QuitApplyServicehelper;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * @Description 离职申请-上级发起界面插件
 *
 */
public class QuitApplySupApprovalPlugin extends AbstractMobBillPlugIn {

    /**
     * Clicks on this key and on applyflex are forwarded to QuitPageUtils.clickApplyFlex.
     */
    private static final String APPLY_VEC = "applyvec";
    private static final String APPLY_FLEX = "applyflex";

    @Override
    public void afterBindData(EventObject eventObject) {
        // After the header is filled, the quit info panel is opened rather than collapsed, and its
        // required-field setup runs before its default values are written.
        super.afterBindData(eventObject);
        // 填充基本信息
        QuitApplyEmpServiceHelper.setBillHeader(getModel(),getView());
        // 处理离职信息面板展开
        QuitApplyEmpServiceHelper.handleQuitInfoFlexOpen(getView(), Boolean.TRUE);
        // 处理离职申请面板展开
        QuitApplyEmpServiceHelper.handleApplyFlexOpen(getView());
        // 离职信息面板必录判断
        QuitApplyEmpServiceHelper.setQuitInfoFiledMustInput(getView());
        // 设置离职信息面板的默认值
        QuitApplyEmpServiceHelper.setQuitInfoDefaultValue(getModel());
        // 设置姓名和工号
        QuitPageUtils.setNameAndNumber(getView());
        // 离职附件为空时，添加反馈图片
        QuitPageUtils.setAttachmentDefaultImage(getView());
    }

    @Override
    public void initialize() {
        super.initialize();
        // Without a parent view the status chosen by the caller is kept.
        if (this.getView().getParentView() == null) {
            return;
        }
        // Only type toHandle, read from the parent view's parameters, switches this form to edit
        // status.
        String type = (String)this.getView().getParentView().getFormShowParameter().getCustomParam("type");
        if (HRStringUtils.equals(type, "toHandle")) {
            // 进入编辑态
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // The same operation key goes to the quit info helper and then the apply panel helper;
        // each receives every key.
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 离职信息面板操作
        QuitApplyEmpServiceHelper.clickQuitInfoFlex(getView(), operateKey);
        // 离职申请面板操作
        QuitApplyEmpServiceHelper.clickApplyFlex(getView(), operateKey);
    }

    @Override
    public void click(EventObject evt){
        super.click(evt);
        QuitPageUtils.clickApplyFlex(evt, getModel(), getView());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册展开展现监听
        this.addClickListeners(new String[]{APPLY_VEC});
        this.addClickListeners(new String[]{APPLY_FLEX});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt){
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // Only the first change-set entry is used; each change goes with its property name to the
        // contract end date helper and then the last work day helper.
        Object newValue = evt.getChangeSet()[0].getNewValue();
        // 处理合同解除日期的相关事件
        QuitApplyServicehelper.handleContractenddateChange(view, model, propertyName, newValue, true);
        // 处理最后工作日的相关事件
        QuitApplyServicehelper.handleLastworkdayChange(view, model, propertyName, newValue);
    }

}
