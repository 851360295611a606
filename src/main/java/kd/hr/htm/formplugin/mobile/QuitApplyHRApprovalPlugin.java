/*
 * Drives the mobile quit application form started by HR. It registers click and F7 listeners, and
 * switches to edit mode when the parent view asks for handling. After binding it sets up header
 * data, panel expansion and required fields, and it hands later operations, clicks and field
 * changes to the quit helpers. Only two pieces of logic stay local: the affaction F7 filter, which
 * asks the hpfs person-change service for the allowed action ids, and the paste step, which copies
 * pre-quit data into the post-quit panel when the donothing_paste operation completes.
 */
package kd.hr.htm.formplugin.mobile;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.servicehelper.HPFSTemplatePropertyHandler;
import kd.hr.htm.formplugin.apply.helper.QuitApplyEmpServiceHelper;
import kd.hr.htm.formplugin.apply.helper.QuitApplyServicehelper;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * @Description 离职申请-人事发起界面插件
 *
 */
public class QuitApplyHRApprovalPlugin extends AbstractMobBillPlugIn implements BeforeF7SelectListener {
    /**
     * Records the raw service responses of the action lookup and any exception raised while
     * building the affaction filter.
     */
    private static final Log LOGGER = LogFactory.getLog(QuitApplyHRApprovalPlugin.class);
    /**
     * Operation key whose completion copies the pre-quit information into the post-quit fields;
     * every other key leaves the data untouched.
     */
    private static final String OP_PASTE = "donothing_paste";
    /**
     * Clicks on this key and on applyflex are routed to QuitPageUtils.clickApplyFlex.
     */
    private static final String APPLY_VEC = "applyvec";
    private static final String APPLY_FLEX = "applyflex";

    @Override
    public void registerListener(EventObject object) {
        super.registerListener(object);
        // 注册展开展现监听
        this.addClickListeners(new String[]{APPLY_VEC});
        this.addClickListeners(new String[]{APPLY_FLEX});
        // The affaction control may be absent from a layout, so the listener is attached only when
        // the control is found.
        BasedataEdit affactionEdit = (BasedataEdit)getView().getControl("affaction");
        if (affactionEdit != null) {
            affactionEdit.addBeforeF7SelectListener(this);
        }
        // The helper registers this plugin as the F7 listener on further fields, which is why
        // beforeF7Select must also handle fields other than affaction.
        QuitApplyEmpServiceHelper.addF7SelectListners(this.getView(),this);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Without a parent view there is no type parameter to read, so the status set by the
        // caller is kept.
        if (this.getView().getParentView() == null) {
            return;
        }
        // The type is read from the parent view's show parameters, not from this form's; only
        // toHandle switches this form to edit status before it is built.
        String type = (String)this.getView().getParentView().getFormShowParameter().getCustomParam("type");
        if (HRStringUtils.equals(type, "toHandle")) {
            // 进入编辑态
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
        }
    }

    @Override
    public void afterBindData(EventObject object) {
        super.afterBindData(object);
        // 填充基本信息
        QuitApplyEmpServiceHelper.setBillHeader(getModel(),getView());
        // 处理离职申请是否自动收起展开
        QuitApplyEmpServiceHelper.handleApplyFlexOpen(getView());
        // 处理离职信息展开
        QuitApplyEmpServiceHelper.handleQuitInfoFlexOpen(getView(), Boolean.FALSE);
        // 处理离职后面板是否展开
        QuitApplyEmpServiceHelper.handleErmanFlexOpen(getView(), Boolean.TRUE);
        // 离职信息面板必录判断
        QuitApplyEmpServiceHelper.setQuitInfoFiledMustInput(getView());
        // 离职后面板的必录
        QuitApplyEmpServiceHelper.setErmanInfoFiledMustInput(getView());
        // 设置姓名和工号
        QuitPageUtils.setNameAndNumber(getView());
        // 离职附件为空时，添加反馈图片
        QuitPageUtils.setAttachmentDefaultImage(getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The paste method checks the key itself and returns for anything but the paste operation,
        // so it can be called for every operation.
        pasteBeforeQuitInfo(operateKey);
        // 离职信息面板操作
        QuitApplyEmpServiceHelper.clickQuitInfoFlex(getView(), operateKey);
        // 离职申请面板操作
        QuitApplyEmpServiceHelper.clickApplyFlex(getView(), operateKey);
        // 处理离职后面板的展开事件
        QuitApplyEmpServiceHelper.clickErmanFlex(getView(), operateKey);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        QuitPageUtils.clickApplyFlex(evt, getModel(), getView());
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Only affaction gets a custom filter; every field, affaction included, then gets its list
        // caption at the end, even after a caught failure.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if ("affaction".equals(fieldKey)) {
            try {
                List<Long> data;
                // The template flag picks between the by-bill-source service and the by-bill call;
                // both lookups are keyed by htm_quitapplybasebill.
                boolean isNew = HPFSTemplatePropertyHandler.isNewTemplate();
                if (isNew) {
                    // 按单据来源获取可选的异动类型
                    data = getActionResByBillSource();
                } else {
                    // The response is read as a map whose data entry holds the allowed action ids.
                    Map<String, Object> response =
                        (Map<String, Object>)HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService",
                            "getActionResByBill", new Object[] {"htm_quitapplybasebill"});
                    LOGGER.info("QuitApplyHRApprovalPlugin.beforeF7Select get affaction:{}", response);
                    // 接口返回数据中取出可选的异动id
                    data = (List<Long>)Optional.ofNullable(response).map(res -> res.get("data")).orElse(null);
                }
                // 设置获取数据的条件
                beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", data));
            } catch (Exception exception) {
                // Any failure here, such as a service error or a null success flag, is only
                // logged; the F7 then opens without the custom filter because addCustomQFilter was
                // not reached.
                LOGGER.error(exception);
            }
        }
        QuitApplyEmpServiceHelper.setBaseDataListCaption(beforeF7SelectEvent);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt){
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // Only the first change-set entry supplies the new value; each change then goes to all
        // three helpers with its property name, in the order admin org, contract end date, last
        // work day.
        Object newValue = evt.getChangeSet()[0].getNewValue();
        // 处理所属行政组织变更
        QuitApplyServicehelper.handleAaffiliateadminorgChange(model, propertyName, newValue);
        // 处理合同解除日期的相关事件
        QuitApplyServicehelper.handleContractenddateChange(view, model, propertyName, newValue, true);
        // 处理最后工作日的相关事件
        QuitApplyServicehelper.handleLastworkdayChange(view, model, propertyName, newValue);
    }

    private void pasteBeforeQuitInfo(String operateKey) {
        if (!OP_PASTE.equals(operateKey)) {
            return;
        }
        // 粘贴离职前信息到离职后
        QuitApplyEmpServiceHelper.copyBeforeErmanInfoToAfter(getModel());
    }

    private List<Long> getActionResByBillSource() {
        // Calls the hpfs service through invokeBizService and maps each entry of data to its id:
        // for example, data [{id:1001},{id:1002}] gives [1001, 1002], while success false gives an
        // empty list, so the F7 filter admits no ids.
        Map<String, Object> result =
            (Map<String, Object>)HRMServiceHelper.invokeBizService("hr", "hpfs",
                "IHPFSPersonChgService", "getActionResByBillSource", new Object[] {"htm_quitapplybasebill"});
        LOGGER.info("QuitApplyHRApprovalPlugin.getActionResByBillSource result:{}", result);
        // Unboxing the success flag throws if the result or the flag is null; beforeF7Select
        // catches and logs that.
        if ((Boolean)result.get("success")) {
            List<Map<String, Object>> data = (List<Map<String, Object>>)result.get("data");
            // The raw cast keeps each id as whatever type the service returned; no conversion to
            // Long happens here.
            return (List)data.stream().map(map -> map.get("id")).collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }

}
