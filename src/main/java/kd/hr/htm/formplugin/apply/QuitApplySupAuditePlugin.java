/*
 * Quit-employee audit list plugin: after binding it marks the quit-info fields mandatory and fills
 * their defaults through QuitApplyEmpServiceHelper. Every property change, with its field name and
 * new value, goes to QuitApplyServicehelper.handleContractenddateChange with the flag set to true.
 */
package kd.hr.htm.formplugin.apply;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.htm.formplugin.apply.helper.QuitApplyEmpServiceHelper;
import kd.hr.htm.formplugin.apply.helper.QuitApplyServicehelper;

/**
 * 离职员工审核界面
 */
public class QuitApplySupAuditePlugin extends HRDataBaseList {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //设置离职信息字段必录及默认值
        QuitApplyEmpServiceHelper.setQuitInfoFiledMustInput(getView());
        QuitApplyEmpServiceHelper.setQuitInfoDefaultValue(getModel());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        // Only the first changed row's new value is passed on, whatever the field.
        Object newValue = evt.getChangeSet()[0].getNewValue();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        QuitApplyServicehelper.handleContractenddateChange(view, model, propertyName, newValue, true);
    }
}
