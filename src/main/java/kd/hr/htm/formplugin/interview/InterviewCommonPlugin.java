/*
 * Form logic for an interview activity record, centred on multi-choice answers. These are stored
 * as one comma-separated field and shown as numbered checkbox fields. At bind time, if the
 * record's question source is the quit source, the saved answer record is loaded by handle id,
 * copied into the model, and its checkboxes are ticked. The changed flag stays as it was before.
 * Ticking a box rebuilds the answer string. Submitting marks the record finished and asks the
 * interview service to validate. On success it saves and sends the quit activity message; on
 * failure the status and finish date are put back.
 */
package kd.hr.htm.formplugin.interview;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.InterviewAnswerRepository;
import kd.hr.htm.business.domain.service.interview.IInterviewHandleService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.ActivityTypeEnum;
import kd.hr.htm.common.enums.InterviewSourceEnum;
import kd.hr.htm.formplugin.activity.ActivityCommonPlugin;

/**
 * 离职访谈插件
 * <p>NOTE:本类不允许定义全局变量
 */
public class InterviewCommonPlugin extends ActivityCommonPlugin {

    private static final Log LOGGER = LogFactory.getLog(InterviewCommonPlugin.class);
    /**多选项的答案与选项个数映射**/
    private static final Map<String,Integer> ANSWER_MAP;

    static {
        Map<String,Integer> map = Maps.newHashMap();
        map.put("answerone",5);
        map.put("answertwo",5);
        ANSWER_MAP = Collections.unmodifiableMap(map);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        initAnswer();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String key = evt.getProperty().getName();
        // 多选选项变化处理
        if(key.length() > 9 && ANSWER_MAP.containsKey(key.substring(0,9)) ){
            String answerKey = key.substring(0,9);
            IDataModel model = this.getModel();
            StringBuilder answerSb = new StringBuilder();
            Integer size = ANSWER_MAP.get(answerKey);
            for (int index = 1; index <= size; index ++) {
                //取选项字段名
                String indexKey = answerKey + index ;
                // Each checkbox value is unboxed, so all N checkbox fields must hold a Boolean.
                boolean isCheck = (boolean)model.getValue(indexKey) ;
                if(isCheck){
                    answerSb.append(MessageFormat.format("{0},", index));
                }
            }
            String answer = answerSb.toString();
            //勾选的选项序号以逗号拼接后存入答案字段
            model.setValue(answerKey, answer.length() > 0 ? answer.substring(0, answer.length() - 1) : null);
        }
    }

    @Override
    protected String getActivityStatus() {
        DynamicObject billDy = this.getModel().getDataEntity();
        return billDy.getString("interviewstatus");
    }

    @Override
    protected String getActivityType() {
        return ActivityTypeEnum.INTERVIEW.getType();
    }

    @Override
    protected String getTaskName() {
        return ResManager.loadKDString("访谈", "InterviewCommonPlugin_0", "hr-htm-formplugin", new Object[0]);
    }

    @Override
    protected void handleSubmit(String key) {
        // Only the donothing_submit key is handled; every other key returns at once.
        if(!"donothing_submit".equals(key)){
            return;
        }
        IDataModel model = this.getModel();
        // The old status and finish date are kept so they can be written back if the service
        // rejects the submit.
        Object status = model.getValue("interviewstatus");
        Object finishDate = model.getValue("finishdate");
        model.setValue("interviewstatus", ActivityStatusEnum.FINISHED.getStatus());
        model.setValue("questionsource",InterviewSourceEnum.QUIT.getSource());
        model.setValue("finishdate", new Date());
        DynamicObject billDy = model.getDataEntity();

        IFormView view = this.getView();
        Tuple<Boolean,String> result = IInterviewHandleService.getInstance().dealSubmit(billDy);
        // Save happens only on success, and the activity message only once the save succeeds. On
        // failure item2 is shown and the status and finish date are put back.
        if(result.item1){
            OperateOption operateOption = OperateOption.create();
            // The form's app id travels with the save as the currbizappid variable.
            operateOption.setVariableValue("currbizappid", getView().getFormShowParameter().getAppId());
            if (view.invokeOperation("save", operateOption).isSuccess()) {
                IQuitStaffService.getInstance().sendQuitActivityMsg(((DynamicObject) model.getValue("quitapply")).getLong("id"),((DynamicObject) model.getValue("activity")).getString("number") );//提交后发送离职活动消息
            }
        }else{
            model.setValue("interviewstatus", status);
            model.setValue("finishdate", finishDate);
            view.showErrorNotification(result.item2);
        }
    }

    /**
     * Loads saved answers only for records whose question source is the quit source and for which
     * an answer record exists for this id.
     */
    private void initAnswer(){
        IDataModel model = this.getModel();
        //访谈记录对象
        DynamicObject dy = model.getDataEntity();
        String source = dy.getString("questionsource");
        if(!InterviewSourceEnum.QUIT.getSource().equals(source)){
            return;
        }
        Long id = dy.getLong("id");
        String selectProperty = "id,answerone,answeronedetail,answertwo,answertwodetail,answerthree,answerfour,answerfive,answerfivedetail";
        //访谈答案对象
        DynamicObject answerDy = InterviewAnswerRepository.getInstance().queryByHandleId(selectProperty,id);
        if(answerDy == null){
            return;
        }
        // The setValue calls below mark the model changed, so the flag is reset afterwards only if
        // the model was unchanged before loading.
        boolean isChanged = model.getDataChanged();
        //模型赋值
        model.setValue("answerone",answerDy.get("answerone"));
        model.setValue("answeronedetail",answerDy.get("answeronedetail"));
        model.setValue("answertwo",answerDy.get("answertwo"));
        model.setValue("answertwodetail",answerDy.get("answertwodetail"));
        model.setValue("answerthree",answerDy.get("answerthree"));
        model.setValue("answerfour",answerDy.get("answerfour"));
        model.setValue("answerfive",answerDy.get("answerfive"));
        model.setValue("answerfivedetail",answerDy.get("answerfivedetail"));
        //多选答案初始化
        setMulAnswer(answerDy);
        if(!isChanged){
            model.setDataChanged(false);
        }
    }

    /**
     * Splits each stored answer on commas and ticks the matching checkbox, e.g. answerone "2,4"
     * sets answerone2 and answerone4 to true; empty answers tick nothing.
     */
    private void setMulAnswer(DynamicObject answerDy){
        for(String answerKey : ANSWER_MAP.keySet()){
            String answerInfo = answerDy.getString(answerKey);
            if(HRStringUtils.isNotEmpty(answerInfo)){
                String[] indexArr = answerInfo.split(",");
                IDataModel model = this.getModel();
                for(String index : indexArr){
                    //根据保存的答案勾选多选 checkbox
                    model.setValue(answerKey + index , Boolean.TRUE);
                }
            }
        }
    }

}
