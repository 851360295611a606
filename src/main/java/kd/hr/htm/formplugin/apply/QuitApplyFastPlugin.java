/*
 * Adds a confirmation step to the quick quit flow. After the custom submit-and-effect operation
 * succeeds, it runs the personnel-change check on the current bill and asks the user to confirm,
 * either about a detected change or about the labour-relation end date. Confirming either dialog
 * invokes the real submiteffect operation with the form's app id.
 */
package kd.hr.htm.formplugin.apply;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.common.enums.PerChgStatusEnum;

/**
 * 离职申请-快速离职(办理离职)
 */
public class QuitApplyFastPlugin extends HRDataBaseEdit {

    private static final String OP_DONOTHING_SUBMITEFFECT = "donothing_submiteffect";

    private static final String CALLBACK_SUBMITEFFECT = "callback_submiteffect";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        IFormView view = this.getView();
        DynamicObject dy = this.getModel().getDataEntity();
        if(OP_DONOTHING_SUBMITEFFECT.equals(operate.getOperateKey()) && afterDoOperationEventArgs.getOperationResult().isSuccess()){
            Map<Long, Tuple<String, String>> perChgResultMap = IQuitApplyValidateService.getInstance().perchgValidate(new DynamicObject[]{dy});
            // The result is looked up by the bill's person id in the map returned for the
            // one-element array.
            Tuple<String, String> perChgResult = perChgResultMap.get(dy.getLong("person.id"));
            // Only WARNING shows the change dialog; any other status falls through to the end-date
            // confirmation.
            if(PerChgStatusEnum.WARNING.getStatus().equals(perChgResult.item1)){
                // 人员异动警告
                view.showConfirm(MessageFormat.format(ResManager.loadKDString("检测到{0}已有{1}，是否继续？", "QuitApplyFastPlugin_0", "hr-htm-formplugin", new Object[0]), dy.getString("name"), perChgResult.item2), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener(CALLBACK_SUBMITEFFECT, this));
            } else {
                // 确认劳动关系结束日后提交并生效
                view.showConfirm(String.format(Locale.ROOT, ResManager.loadKDString("该员工的劳动关系结束日为“%s”，是否操作“提交并生效”？", "QuitApplyFastPlugin_1", "hr-htm-formplugin", new Object[0]), HRDateTimeUtils.format(dy.getDate("contractenddate"), "yyyy-MM-dd")), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener(CALLBACK_SUBMITEFFECT, this));
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Both dialogs share this callback id, so Yes on either runs the same operation; any other
        // result does nothing.
        if (CALLBACK_SUBMITEFFECT.equals(messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult()==MessageBoxResult.Yes){
            OperateOption operateOption = OperateOption.create();
            // currbizappid carries the app id of the current form into the operation.
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            this.getView().invokeOperation("submiteffect", operateOption);
        }
    }
}
