/*
 * Hooks the save operation of the quit information edit form to a validation helper.
 */
package kd.hr.htm.formplugin.handle;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.formplugin.handle.helper.QuitHandModifyServicehelper;

/**
 * 修改离职信息：保存前按已保存的单据状态校验
 */
public class QuitHandModifyPlugin extends HRDataBaseEdit {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the save key triggers the check, and super runs first, so the base handling comes
        // before it.
        if ("save".equals(((FormOperate) args.getSource()).getOperateKey())) {
            QuitHandModifyServicehelper.validateIfCanSave(getModel().getDataEntity(), getView(), args);
        }
    }
}
