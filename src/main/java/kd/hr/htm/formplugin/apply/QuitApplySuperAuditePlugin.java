/*
 * After the base list plugin binds data, marks the quit-information fields (through the shared
 * helper) and the affaction field as mandatory input.
 */
package kd.hr.htm.formplugin.apply;

import java.util.EventObject;

import kd.bos.form.field.FieldEdit;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.htm.formplugin.apply.helper.QuitApplyEmpServiceHelper;

/**
 * @description  离职申请高级审批
 */
public class QuitApplySuperAuditePlugin extends HRDataBaseList {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 离职信息字段及变动操作设为必录
        QuitApplyEmpServiceHelper.setQuitInfoFiledMustInput(this.getView());
        // The control is cast to FieldEdit, so affaction must be a field editor on this form.
        FieldEdit affactionEdit = (FieldEdit)this.getView().getControl("affaction");
        affactionEdit.setMustInput(true);
    }
}
