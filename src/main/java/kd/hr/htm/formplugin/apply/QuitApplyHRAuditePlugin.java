/*
 * List-based plugin for the main quit-handling page. After binding, it marks the quit-info and
 * second-section fields as required and copies the before-change information into the after-change
 * fields. Each field change is passed in turn to three helpers that react to admin org,
 * labour-relation end date and last working day changes.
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
 * @Description 主离职办理界面插件
 */
public class QuitApplyHRAuditePlugin extends HRDataBaseList {

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // 增加离职信息必填设置
        QuitApplyEmpServiceHelper.setQuitInfoFiledMustInput(this.getView());
        // 增加第二部分必填设置
        QuitApplyEmpServiceHelper.setErmanInfoFiledMustInput(this.getView());
        // 变更后信息默认带出部分源信息
        QuitApplyEmpServiceHelper.copyBeforeErmanInfoToAfter(this.getModel());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        // Only the first change-set entry's new value is used, and it is shared by all three
        // handlers below.
        Object newValue = evt.getChangeSet()[0].getNewValue();
        IDataModel dataModel = this.getModel();
        /**
         * 员工行政组织变更时: 更新人员、员工人员的所属行政组织字段
         */
        QuitApplyServicehelper.handleAaffiliateadminorgChange(dataModel,propertyName, newValue);


        /**
         * 劳动关系结束日 <= 申请日期时: 提示典型场景：即时生效
         * **/
        IFormView formView = this.getView();
        QuitApplyServicehelper.handleContractenddateChange(formView, dataModel, propertyName, newValue, true);

        /**
         * 末次工作日大于等于劳动关系结束日时: 提示典型场景：离职待生效「契约到期离职」
         * **/
        QuitApplyServicehelper.handleLastworkdayChange(formView, dataModel, propertyName, newValue);
    }
}
