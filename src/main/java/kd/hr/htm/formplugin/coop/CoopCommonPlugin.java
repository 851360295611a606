/*
 * Drives the form for a departure cooperation task, on top of the shared activity plugin. After
 * binding, it titles the task panel with the activity name, hides the reject bar for non-managers,
 * and makes fields required from the saved values. Property changes keep that required state
 * current and check that the non-compete start date is not after the end date. On the
 * donothing_submit key, it marks the task finished, asks the coop service to accept it, then saves
 * and sends the departure message. If the service refuses, it rolls the status and finish date
 * back.
 */
package kd.hr.htm.formplugin.coop;

import java.text.MessageFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.business.domain.service.coop.ICoopHandleService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.ActivityTypeEnum;
import kd.hr.htm.common.enums.CompensationPlanEnum;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.hr.htm.formplugin.activity.ActivityCommonPlugin;

/**
 * @Description: 协作活动公共插件
 */
public class CoopCommonPlugin extends ActivityCommonPlugin {
    private static final Log LOGGER = LogFactory.getLog(CoopCommonPlugin.class);

    private static final String BAR_REJECT = "bar_reject";

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        setActivityName();
        //hidden 按钮
        if (!isManager()) {
            // isManager comes from the parent plugin; when it is false, the reject bar is hidden.
            this.getView().setVisible(Boolean.FALSE, BAR_REJECT);
        }
        // Non-compete dates and the compensation detail are mutually exclusive here. The detail is
        // only made required when non-compete is not TRUE and the plan equals the OTHER plan.
        IDataModel dataModel = this.getModel();
        //是否竞业限制初始化
        if (Boolean.TRUE.equals(dataModel.getValue("isnoncompete"))) {
            //竞业限制开始时间，结束时间设必录
            FieldEdit startDate = (FieldEdit) this.getControl("startdate");
            startDate.setMustInput(true);
            FieldEdit endDate = (FieldEdit) this.getControl("enddate");
            endDate.setMustInput(true);
        }else {
            if (CompensationPlanEnum.OTHER.getPlan().equals(dataModel.getValue("compensationplan"))) {
                // 补偿方案设为其他时，补偿方案说明设为必录
                FieldEdit compensationDetail = (FieldEdit) this.getControl("compensationdetail");
                compensationDetail.setMustInput(true);
            }
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        IFormView view = this.getView();
        IDataModel dataModel = this.getModel();
        if ("compensationplan".equals(propertyName)) {
            // Any plan change empties the detail, so text written for an earlier plan is not
            // carried over.
            dataModel.setValue("compensationdetail",null);
            boolean isOther = CompensationPlanEnum.OTHER.getPlan().equals(dataModel.getValue("compensationplan"));
            if (isOther) {
                // 补偿方案设为其他时，补偿方案说明设为必录
                view.setVisible(Boolean.TRUE, "compensationdetail");
                FieldEdit compensationDetail = (FieldEdit)this.getControl("compensationdetail");
                compensationDetail.setMustInput(true);
            } else {
                view.setVisible(Boolean.FALSE, "compensationdetail");
            }
            // Whatever branch ran, the detail's required flag ends up equal to isOther, so moving
            // away from OTHER drops the requirement.
            FieldEdit compensationDetail = (FieldEdit)this.getControl("compensationdetail");
            compensationDetail.setMustInput(isOther);
        } else if ("isnoncompete".equals(propertyName)) {
            FieldEdit startDate  = (FieldEdit)this.getControl("startdate");
            FieldEdit endDate = (FieldEdit)this.getControl("enddate");
            // Only an explicit FALSE clears the dates. A null value fails Boolean.FALSE.equals, so
            // it takes the else branch and makes both dates required.
            if (Boolean.FALSE.equals(dataModel.getValue("isnoncompete"))) {
                // 是否竞业限制协议为否，则清空竞业限制起始日期和结束日期，并且设为不必录
                dataModel.setValue("startdate", null);
                dataModel.setValue("enddate", null);
                startDate.setMustInput(false);
                endDate.setMustInput(false);
            } else {
                // 是否竞业限制协议为是，则竞业限制起始日期和结束日期设为必录
                startDate.setMustInput(true);
                endDate.setMustInput(true);
            }
        }
        // Called for every property; it returns at once unless the changed property is startdate
        // or enddate.
        handleTimeChange(propertyName, dataModel);
    }

    @Override
    protected String getActivityStatus() {
        DynamicObject billDy = this.getModel().getDataEntity();
        return billDy.getString("coopstatus");
    }

    @Override
    protected String getTaskName() {
        return ResManager.loadKDString("协作", "CoopCommonPlugin_0", "hr-htm-formplugin", new Object[0]);
    }

    @Override
    protected String getActivityType() {
        return ActivityTypeEnum.COOP.getType();
    }

    @Override
    protected void handleSubmit(String key) {
        // The other submit keys routed here do nothing in this plugin.
        if (!"donothing_submit".equals(key)) {
            return;
        }
        IDataModel model = this.getModel();
        // The previous status and finish date are kept so they can be restored if the service
        // rejects the submit.
        Object status = model.getValue("coopstatus");
        Object finishDate = model.getValue("finishdate");
        // These values are set before dealSubmit, so the entity handed to the service already
        // shows the task as finished today.
        model.setValue("coopstatus", ActivityStatusEnum.FINISHED.getStatus());
        model.setValue("finishdate", new Date());

        DynamicObject billDy = model.getDataEntity();
        IFormView view = this.getView();
        Tuple<Boolean, String> result = ICoopHandleService.getInstance().dealSubmit(billDy);
        // item1 is the service's success flag and item2 its error text, shown on failure.
        if (result.item1) {
            OperateOption operateOption = OperateOption.create();
            // The current app id is passed to the save operation as the currbizappid variable.
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            // 提交并保存成功后发送消息
            if (view.invokeOperation("save", operateOption).isSuccess()) {
                IQuitStaffService.getInstance().sendQuitActivityMsg(((DynamicObject)model.getValue("quitapply")).getLong("id"),
                        ((DynamicObject)model.getValue("activity")).getString("number"));
            }
        } else {
            // The task is not finished, so a later save keeps the status it had.
            model.setValue("coopstatus", status);
            model.setValue("finishdate", finishDate);
            view.showErrorNotification(result.item2);
        }
    }

    private void setActivityName() {
        DynamicObject billDy = this.getModel().getDataEntity();
        String activityName = billDy.getString("activity.name");
        Container coopTaskPanel = (Container) this.getControl("cooptaskap");
        Map<String, Object> prop = new HashMap<>();
        // With an empty activity name, neither the panel caption nor the label is changed.
        if (!ObjectUtils.isEmpty(activityName)) {
            // 协作任务 - {0}
            String taskName = MessageFormat.format(ResManager.loadKDString("协作任务 - {0}", "CoopCommonPlugin_2", "hr-htm-formplugin", new Object[0]), activityName);
            prop.put("text", new LocaleString(taskName));
            // The panel's text is changed through control metadata, keyed by the container's key.
            this.getView().updateControlMetadata(coopTaskPanel.getKey(), prop);
            setLblText("lbl_activityname", activityName);
        }
    }

    private void handleTimeChange(String propertyName, IDataModel dataModel) {
        if (!"startdate".equals(propertyName) && !"enddate".equals(propertyName)) {
            return;
        }
        Object endDate = dataModel.getValue("enddate");
        Object startDate = dataModel.getValue("startdate");
        // Both dates must be present. When the end date falls before the start date, the field
        // just edited is cleared. For example, with a start date of the 10th, changing the end
        // date to the 5th empties the end date.
        if (endDate != null && startDate != null && HRDateTimeUtils.dayBefore((Date) endDate, (Date) startDate)) {
            this.getView().showErrorNotification(ResManager.loadKDString("竞业限制协议的开始日期应早于或等于结束日期。", "CoopCommonPlugin_3", "hr-htm-formplugin", new Object[0]));
            dataModel.setValue(propertyName, null);
        }
    }

}
