/*
 * Static helpers for the resignation application form plugins: they decide how the bill opens,
 * fill the data model with defaults, react to field changes and veto operations before they run.
 * On opening, handleEmpApplyLoad asks the validation service for a page state and turns the show
 * parameter into a new bill, a read-only bill or a cancelled open; setAddNewDefault then reads
 * org, file and person from the custom params that the validation merged in. When the person
 * changes, handlePersonChange checks for an existing bill and then runs setPersonInfo,
 * setDefaultInfo and handleExpectQuitDate in that order, because each step reads values the one
 * before it wrote. Each field-change handler returns at once unless the changed property is its
 * own, so one change event can be offered to all of them.
 */
package kd.hr.htm.formplugin.apply.helper;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.application.IDevParamConfigExternalService;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.common.constants.HpfsChgConstants;
import kd.hr.htm.common.enums.PageStatusEnum;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.hr.htm.common.utils.QuitDateUtils;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * @description 离职申请单据辅助类
 */
public class QuitApplyServicehelper {

    /**
     * Shared by the static methods to log validation results and admin org lookups.
     */
    private static final Log LOGGER = LogFactory.getLog(QuitApplyServicehelper.class);
    private static final String DATAID = "_id";
    /**
     * Container key for the embedded personal card while the bill is new; the next key is used in
     * every other status, as chosen in initPersonalCard.
     */
    private static final String PANEL_PERSON_CARD = "personcardap";
    private static final String PANEL_PERSON_CARD_ADD = "personcardapadd";
    /**
     * Labor relation type ids compared in setPersonInfo with the type read from the employment
     * relation, to pick the after-change labor relation status.
     */
    private static final Long LABORRELTYPE_1010 = 1010L;
    private static final Long LABORRELTYPE_1020 = 1020L;
    /**
     * Status ids written to alaborrelstatus: 1080 pairs with type 1010 and 1090 pairs with type
     * 1020.
     */
    private static final Long LABORRELSTATUS_1080 = 1080L;
    private static final Long LABORRELSTATUS_1090 = 1090L;
    /**
     * Operate key that empUnsubmitValidate intercepts.
     */
    private static final String OP_UNSUBMIT = "donothing_unsubmit";
    //加载校验离职申请信息
    public static void handleEmpApplyLoad(PreOpenFormEventArgs evt){
        // The event source is cast to BillShowParameter, so this handler only suits bill forms.
        BillShowParameter showParameter = (BillShowParameter) evt.getSource();
        String type = (String) showParameter.getCustomParam("type");
        // item1 is a page state code and item2 a map whose keys depend on that state: content for
        // PROHIBIT, title and other custom params for NEW, title and id for VIEW.
        Tuple<String,Map<String,Object>> checkInfo = IQuitApplyValidateService.getInstance().empApplyValidate();
        LOGGER.info("checkInfoItem=={}=={}",checkInfo.item1,checkInfo.item2);
        //退出并提示
        if(PageStatusEnum.PROHIBIT.getValue().equals(checkInfo.item1)){
            // The prohibit check runs before the type=id check, so a blocked user is turned away
            // even when the form is opened by id.
            cancelForm(evt,showParameter,String.valueOf(checkInfo.item2.get("content")));
            return;
        }
        LOGGER.info("checkInfoType=={}",type);
        //如果参数配置为type=id 则不处理
        if("id".equals(type)){
            return;
        }
        // item2 is merged wholesale into the custom params so setAddNewDefault can later read org,
        // ermanfile and person from them; any other state leaves the parameter untouched.
        if (PageStatusEnum.NEW.getValue().equals(checkInfo.item1)) {
            //设为新增
            showParameter.setStatus(OperationStatus.ADDNEW);
            showParameter.setCaption(String.valueOf(checkInfo.item2.get("title")));
            showParameter.getCustomParams().putAll(checkInfo.item2);
        } else if (PageStatusEnum.VIEW.getValue().equals(checkInfo.item1)) {
            //设为查看
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setCaption(String.valueOf(checkInfo.item2.get("title")));
            // Opens the bill found by validation instead of a blank one.
            showParameter.setPkId(checkInfo.item2.get("id"));
        }
    }

    /**
     * Cancels the open and shows the validation text as the cancel message; the formName param
     * carries a localized failure caption.
     */
    private static void cancelForm(final PreOpenFormEventArgs evt,BillShowParameter showParameter,
                                   final String content) {
        evt.setCancel(true);
        showParameter.setCustomParam("formName",
                ResManager.loadKDString("操作失败","QuitApplyServicehelper_1",
                        "hr-htm-formplugin",new Object[0]));
        evt.setCancelMessage(String.valueOf(content));
    }

    //加载校验离职审批单信息
    public static void handleEmpApplyAuditLoad(PreOpenFormEventArgs evt){
        // An explicit pk id from the caller takes priority; only an empty one is filled from the
        // validation map, and that value may be null when the map has no id.
        BillShowParameter showParameter = (BillShowParameter) evt.getSource();
        //已经有单据id的情况，不进行处理
        if(!ObjectUtils.isEmpty(showParameter.getPkId())){
            return;
        }
        Tuple<String,Map<String,Object>> checkInfo = IQuitApplyValidateService.getInstance().empApplyValidate();
        //使用校验结果中的单据id
        showParameter.setPkId(checkInfo.item2.get("id"));
    }

    /**
     * Acts only on ADDNEW with non-empty custom params; it also turns on isviewflow and fills the
     * barcode from billno.
     */
    public static void setAddNewDefault(IDataModel dataModel, FormShowParameter parameter) {
        //初始化新增默认值
       Map<String,Object> map = parameter.getCustomParams();
       if(map == null || map.isEmpty()){
            return;
        }
       OperationStatus operationStatus = parameter.getStatus();
       if(OperationStatus.ADDNEW.equals(operationStatus)){
           long orgId = HRJSONUtils.getLongValOfCustomParam(map.get("org"));
           dataModel.setValue("org", orgId);
           long emfileId = HRJSONUtils.getLongValOfCustomParam(map.get("ermanfile"));
           dataModel.setValue("ermanfile", emfileId);
           long personId = HRJSONUtils.getLongValOfCustomParam(map.get("person"));
           dataModel.setValue("person", personId);
           dataModel.setValue("isviewflow", Boolean.TRUE);
           setBarCode(dataModel, dataModel.getDataEntity());
       }
    }

    //设置单据编号
    public static void setBarCode(IDataModel model, DynamicObject billDy){
        // The barcode is filled only when it is empty, so a code that is already set survives
        // repeated calls from the add and person-change paths.
        String barCode = String.valueOf(model.getValue("barcode"));
        if(HRStringUtils.isEmpty(barCode)){
            model.setValue("barcode", billDy.getString("billno"));
        }
    }

    //人员变更事件
    public static void handlePersonChange(IDataModel dataModel,IFormView view,
                                          String propertyName,Object newValue,String type) {
       //人员字段产生变化
        if (!HRStringUtils.equals("person", propertyName)) {
            return;
        }
        //人员清空后
        if (newValue == null) {
            // The change reason is read before the refresh and written back after it, because the
            // refresh reloads the page and would drop it.
            long affactionId =  dataModel.getDataEntity().getLong("affaction.id");
            //刷新页面后恢复变动事由
            view.invokeOperation("refresh");
            dataModel.setValue("affaction",affactionId);
            return;
        }
        //清空 实际工作最后一日+劳动关系结束日
        dataModel.setValue("lastworkdate",null);
        dataModel.setValue("contractenddate",null);
        //判断选中人员是否已存在离职申请
        Long personId = dataModel.getDataEntity().getLong("person.id");
        // Looks up another bill for this person; the second argument is 0 here, while
        // empSaveValidate passes the current bill id to getEmpBill.
        DynamicObject existDy = QuitApplyHelper.getInstance().getExistBill(personId,0L);
        if(existDy != null){
            //已存在，回显提示
            dataModel.setValue("person",null);
            view.showErrorNotification(MessageFormat.format(ResManager.loadKDString("所选人员“{0}”已经存在于离职单据“{1}”中。",
                    "QuitApplyServicehelper_0","hr-htm-formplugin",new Object[0]),existDy.getString("name"),
                    existDy.getString("billno")));
        }else{
            //不存在，设置默认值
            DynamicObject dy = dataModel.getDataEntity();
            // Order matters: setPersonInfo fills the before-change fields, setDefaultInfo copies
            // them into the after-change fields, and the card is then built from the filled
            // entity.
            DynamicObject person = dy.getDynamicObject("person");
            dataModel.setValue("name", person.get("name"));
            dataModel.setValue("personnumber", person.get("number"));
            dataModel.setValue("headsculpture", person.get("headsculpture"));
            setBarCode(dataModel, dy);
            // newValue is cast to DynamicObject; its id is the person id sent to the HR services.
            setPersonInfo(dataModel, (DynamicObject) newValue);
            setDefaultInfo(dataModel);
            initPersonalCard(view,dy,type);
        }
    }

    //变更后行政组织变动
    public static void handleAaffiliateadminorgChange(IDataModel dataModel, String propertyName, Object newValue){
        // The HR business unit ahrbu is derived from the chosen admin org through the apply
        // service, so both stay consistent.
        if (HRStringUtils.equals("aaffiliateadminorg", propertyName)&&newValue!=null){
            Long orgId =  IQuitApplyService.getInstance().getOrgByAdminOrg(((DynamicObject) newValue).getLong("id"));
            dataModel.setValue("ahrbu",orgId);
            return;
        }
    }

    /**
     * Two checks run: the end date against enterdate, and, when isValidateLastDate is set, against
     * lastworkdate. Both compare newValue, so after the first clears the field the second can
     * still fire and show a second notification.
     */
    public static void handleContractenddateChange(IFormView view, IDataModel dataModel, String propertyName,
                                                   Object newValue, boolean isValidateLastDate){
        if (HRStringUtils.equals("contractenddate", propertyName)&&newValue!=null){

            IDataEntityProperty enterDateProperty = dataModel.getProperty("enterdate");
            IDataEntityProperty contractEndDateProperty = dataModel.getProperty("contractenddate");
            IDataEntityProperty lastWorkDateProperty = dataModel.getProperty("lastworkdate");

            Date enterDate = (Date) dataModel.getValue("enterdate");
            if (enterDate != null && HRDateTimeUtils.dayBefore((Date) newValue, enterDate)) {
                view.showErrorNotification(String.format(
                        ResManager.loadKDString("%1$s应晚于或等于%2$s",
                                "QuitApplyServicehelper_7",
                                "hr-htm-formplugin", new Object[0]),
                        contractEndDateProperty.getDisplayName().getLocaleValue(),
                        enterDateProperty.getDisplayName().getLocaleValue()));
                // 清空劳动关系结束日
                dataModel.setValue(propertyName, null);
            }
            if(isValidateLastDate) {
                Date lastWorkDate = dataModel.getDataEntity().getDate("lastworkdate");
                // lastworkdate goes through setDateZero before the comparison with the new end
                // date.
                if (lastWorkDate != null && HRDateTimeUtils.dayAfter(QuitDateUtils.setDateZero(lastWorkDate), (Date) newValue)) {
                    // 最后工作日不能大于劳动关系结束日
                    view.showErrorNotification(String.format(ResManager.loadKDString("%1$s应早于或等于%2$s。",
                            "QuitApplyServicehelper_5", "hr-htm-formplugin", new Object[0]),
                            lastWorkDateProperty.getDisplayName().getLocaleValue(),
                            contractEndDateProperty.getDisplayName().getLocaleValue()));
                    // 清空劳动关系结束日
                    dataModel.setValue(propertyName, null);
                }
            }
        }
    }


    /**
     * Mirrors the contract end date handler from the other side: the last working day must not be
     * before enterdate and must not be after contractenddate, and it is cleared on either failure.
     */
    public static void handleLastworkdayChange(IFormView view, IDataModel dataModel,
                                                   String propertyName, Object newValue){
        if (HRStringUtils.equals("lastworkdate", propertyName)&&newValue!=null){


            Date enterDate = (Date) dataModel.getValue("enterdate");
            if (enterDate != null && HRDateTimeUtils.dayBefore((Date) newValue, enterDate)) {
                view.showErrorNotification(ResManager.loadKDString("最后工作日应晚于或等于入职日期。","QuitApplyServicehelper_8",
                        "hr-htm-formplugin",new Object[0]));
                // 清空最后工作日
                dataModel.setValue(propertyName, null);
            }
            //解除劳动关系日期不能小于最后工作日
            Date contractDate = (Date) dataModel.getValue("contractenddate");
            // newValue is formatted to yyyy-MM-dd before it is compared with the stored end date.
            Date lastWorkDay = QuitDateUtils.formateDate((Date)newValue,"yyyy-MM-dd");
            if (contractDate != null && HRDateTimeUtils.dayAfter(lastWorkDay,contractDate)) {
                // 解除劳动关系日期不能小于最后工作日
                view.showErrorNotification(ResManager.loadKDString("最后工作日应早于或等于劳动关系结束日。",
                        "QuitApplyServicehelper_9", "hr-htm-formplugin", new Object[0]));
                // 清空最后工作日
                dataModel.setValue(propertyName, null);
            }
        }
    }



    /**
     * A new apply date changes two things: whether the delay reason is shown and the expected quit
     * date derived from it.
     */
    public static void handleApplyDateChange(IFormView view, IDataModel dataModel, String propertyName,Object newValue){
        if (HRStringUtils.equals("quitapplydate", propertyName)&&newValue!=null){
            //延迟申请原因字段显示
            handleDelayReasonVisible(view,dataModel);
            //预期离职日期=系统参数+提交离职申请单的日期
            handleExpectQuitDate(dataModel);
        }
    }

    /**
     * Both dates are reduced to the day before the comparison. For example, an apply date of
     * yesterday shows the field, while today or a later day hides it, and a null apply date hides
     * it too.
     */
    public static void handleDelayReasonVisible(IFormView view, IDataModel dataModel){
        boolean isShowDelay = false;
        Date applyDate = (Date) dataModel.getValue("quitapplydate");
        if (applyDate != null) {
            applyDate = QuitDateUtils.formateDate(applyDate,"yyyy-MM-dd");
            Date now = QuitDateUtils.formateDate(new Date(),"yyyy-MM-dd");
            // 申请日期在当前日期之前（不含当前日期），展示
            if (applyDate.before(now)) {
                isShowDelay = true;
            }
        }
        // When the field is hidden it is also cleared, so a stale delay reason is not saved.
        if(!isShowDelay){
            dataModel.setValue("delayreason",null);
        }
        view.setVisible(isShowDelay,"delayreason");
    }

    //邮箱校验
    public static void emailCheck(IFormView view, final String propertyName, final Object newValue,
      final Object oldValue, boolean isCheckFormat){
        if(!"aemail".equals(propertyName)){
            return;
        }
        IDataModel dataModel = view.getModel();
        if(ObjectUtils.isEmpty(newValue)){
            return;
        }
        if (newValue.toString().length() > 50){
            view.showErrorNotification(ResManager.loadKDString("输入内容过长，请重新输入。",
                    "QuitApplyServicehelper_2","hr-htm-formplugin",new Object[0]));
            dataModel.setValue(propertyName, oldValue);
        } else if(isCheckFormat) {
            if (!StringUtils.isEmail(String.valueOf(newValue))) {
                //邮箱格式不正确
                view.showErrorNotification(ResManager.loadKDString("邮箱格式不正确。",
                        "QuitApplyServicehelper_3", "hr-htm-formplugin", new Object[0]));
                dataModel.setValue(propertyName, oldValue);
            }
        }
    }


    /*预期离职日=劳动关系结束日*/
    public static void handleExpectQuitDateChange(IDataModel dataModel, String propertyName,Object newValue){
        if(!HRStringUtils.equals("expectquitdate", propertyName)){
            return;
        }
        dataModel.setValue("contractenddate",newValue);
    }


    /**
     * Does nothing without a person and only renders for type "pc"; personInfo is built from the
     * bill entity, so the person fields must already be set.
     */
    public static void initPersonalCard(IFormView view,DynamicObject billDy,String type){
        Long personId = billDy.getLong("person.id");
        if(personId == null || 0L == personId){
            return;
        }
        Map<String,Object> personInfo = IQuitApplyService.getInstance().buildPersonCardParams(billDy);
        if("pc".equals(type)){
            //新增
            String panel = PANEL_PERSON_CARD_ADD;
            // 编辑
            if(!OperationStatus.ADDNEW.equals(view.getFormShowParameter().getStatus())){
                panel = PANEL_PERSON_CARD;
            }
            QuitPageUtils.showPageInContainer(view,"htm_personalcard",panel,personInfo);
        }
    }

    /**
     * A missing control is ignored. Empty text hides the label instead of showing a blank, and
     * setting text later does not make it visible again.
     */
    public static void setLabelValue(final IFormView formView, final String labelName, Object labelText) {
        Label label = (Label) formView.getControl(labelName);
        if (label == null) {
            return;
        }
        if (HRObjectUtils.isEmpty(labelText)) {
            formView.setVisible(Boolean.FALSE, new String[]{labelName});
        } else {
            label.setText(labelText.toString());
        }
    }

    // 设置人员在职信息
    private static void setPersonInfo(final IDataModel model, final DynamicObject newValue) {
        // Seven service calls gather personal, contact, location, job relation, employment
        // relation, file and statistical scope data. The employee id and file id come from
        // ermanfile on the model, so that field must be set before this runs.
        Map<String, Object> personInfoMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIPersonService", "getPersonInfo",
                new Object[]{newValue.getLong("id")});
        Long employeeId = ((DynamicObject) model.getValue("ermanfile")).
                getLong("employee.id");
        // 主要联系人相关信息
        List<Map<String, Object>> percontactList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIPersonService", "listPersonAttachs",
                new Object[]{newValue.getLong("id"), "hrpi_percontact"});
        // 流动信息
        List<Map<String, Object>> baselocationList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIEmployeeService", "listEmployeeAttachs",
                new Object[]{employeeId, "hrpi_baselocation"});
        // 调配信息
        List<Map<String, Object>> empjobrelList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIEmployeeService", "listEmployeeAttachs",
                new Object[]{employeeId, "hrpi_empjobrel"});
        // 雇佣关系
        Map<String, Object> empentrelMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIEmployeeService", "getEmpentrel",
                new Object[]{employeeId});
        // 档案信息
        Map<String, Object> ermanFile = (Map<String, Object>) HRMServiceHelper.invokeHRService(
                "hspm", "IHSPMService", "getErmanfile",
                new Object[]{((DynamicObject) model.getValue("ermanfile")).getLong("id")});
        //统计范围
        List<Map<String, Object>> cmpempList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIPersonSyncService", "listFieldsInfo",
                new Object[]{"managingscope", "hrpi_cmpemp", personInfoMap.get("cmpemp_id"), null, null});

        // From each list service only the first entry is used, and only when the list is not
        // empty.
        model.setValue("employee", employeeId);

        if (!cmpempList.isEmpty()){
            model.setValue("managescope", cmpempList.get(0).get("managingscope_id"));
        }
        model.setValue("cmpemp",personInfoMap.get("cmpemp_id"));
        model.setValue("depemp",personInfoMap.get("depemp"));

        // These values are cast to Long, so a non-Long value from the service would fail here.
        model.setValue("cmphis", (Long) personInfoMap.get("company_id"));
        model.setValue("dephis", (Long) personInfoMap.get("adminorg_id"));
        model.setValue("poshis",
                HRJSONUtils.getLongValOfCustomParam(personInfoMap.get("position_id")));
        //职位类型
        if (model.getDataEntityType().getAllFields().containsKey("positiontype")) {
            model.setValue("positiontype",model.getDataEntity().get("poshis.positiontype.id"));
        }

        model.setValue("jobhis", personInfoMap.get("job_id"));
        model.setValue("nationality", personInfoMap.get("nationality_id"));
        model.setValue("gender", personInfoMap.get("gender_id"));
        if (!empjobrelList.isEmpty()){
            model.setValue("joblevel", empjobrelList.get(0).get("joblevel_id"));
        }

        if (!baselocationList.isEmpty()) {
            model.setValue("baselocation", baselocationList.get(0).get("location_id"));
        }
        // When there is no employment relation, status and type fall back to 0L and enterdate to
        // null.
        model.setValue("laborrelstatus", Optional.ofNullable(empentrelMap)
                .map(empentrel -> empentrel.get("laborrelstatus_id")).
                orElseGet(()->0L));
        Long laborreltypeId = (Long) Optional.ofNullable(empentrelMap)
                .map(empentrel -> empentrel.get("laborreltype_id")).orElseGet(() -> 0L);
        model.setValue("laborreltype",laborreltypeId);

        // 变动事由不是新变动事由时此处赋值
        DynamicObject affaction = model.getDataEntity().getDynamicObject("affaction");

        // alaborrelstatus is derived only when affaction is set and is not a new change action;
        // types other than the two constants leave it as it was.
        if (!HRObjectUtils.isEmpty(affaction)
                && !Boolean.TRUE.equals(affaction.getBoolean("isnewchgaction"))) {
            if (LABORRELTYPE_1010.equals(laborreltypeId)) {
                // 劳动关系为全日制，变更后赋值为确定劳动关系
                model.setValue("alaborrelstatus", LABORRELSTATUS_1080);
            }
            if (LABORRELTYPE_1020.equals(laborreltypeId)) {
                // 劳动关系为非全日制，变更后赋值为非全日制劳动关系
                model.setValue("alaborrelstatus", LABORRELSTATUS_1090);
            }
        }
        model.setValue("baffiliateadminorg", ermanFile.get("affiliateadminorg_id"));
        model.setValue("bhrbu", ermanFile.get("org_id"));
        model.setValue("bempgroup", ermanFile.get("empgroup_id"));
        model.setValue("bdependencytype", ermanFile.get("dependencytype_id"));
        model.setValue("bdependency", ermanFile.get("dependency_id"));
        model.setValue("enterdate", Optional.ofNullable(empentrelMap)
                .map(empentrel -> empentrel.get("startdate")).orElseGet(() -> null));
        // Service length is turned into a BigDecimal through its string and rounded half up to one
        // decimal, with null giving 0; for example 3.46 and 3.45 both become 3.5.
        model.setValue("companylen",
                new BigDecimal(personInfoMap.get("entservicelen") == null ? "0"
                        : personInfoMap.get("entservicelen") + "").setScale(1, BigDecimal.ROUND_HALF_UP));
        //主要联系人电话和邮箱
        if (!percontactList.isEmpty()) {
            model.setValue("bphone",
                    percontactList.get(0).get("phone"));
            model.setValue("bemail",
                    percontactList.get(0).get("peremail"));
        }
    }

    //保存和提交前校验是否已存在申请
    public static void empSaveValidate(BeforeDoOperationEventArgs args, final IFormView view){
        // Only save and submit on a new bill are checked. If getEmpBill finds another bill for
        // this person, the page is stale, so the operation is cancelled.
        AbstractOperate source = (AbstractOperate) args.getSource();
        String key = source.getOperateKey();
        if("save".equals(key) || "submit".equals(key)){
            OperationStatus operationStatus = view.getFormShowParameter().getStatus();
            if(!OperationStatus.ADDNEW.equals(operationStatus)){
                //保存和提交的操作时，仅有新增才需要校验
                return;
            }
            IDataModel dataModel = view.getModel();
            DynamicObject applyDy = dataModel.getDataEntity();
            DynamicObject existDy = QuitApplyHelper.getInstance().getEmpBill(applyDy.getLong("person.id"),
                    applyDy.getLong("id"));
            if(existDy != null){
                view.showErrorNotification(ResManager.loadKDString("申请信息已变更，请退出后重新操作。","QuitApplyServicehelper_4",
                        "hr-htm-formplugin",new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * The bill status is read again from storage, and the unsubmit goes ahead only when it is "G";
     * a missing bill or any other status cancels it.
     */
    public static void empUnsubmitValidate(BeforeDoOperationEventArgs args, final IFormView view) {
        AbstractOperate source = (AbstractOperate) args.getSource();
        String key = source.getOperateKey();
        if(OP_UNSUBMIT.equals(key)){
            DynamicObject existDy = QuitApplyHelper.getInstance().queryOne("id,billstatus",
                    HRJSONUtils.getLongValOfCustomParam(view.getModel().getValue("id")));
            if(existDy == null || !"G".equals(existDy.getString("billstatus"))){
                view.showErrorNotification(ResManager.loadKDString("申请信息已变更，请退出后重新操作。",
                        "QuitApplyServicehelper_4", "hr-htm-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * Editing is cancelled when the stored bill is missing or its quit status is TERMINATED, and
     * the refresh then reloads what is stored.
     */
    public static void empEditValidate(BeforeDoOperationEventArgs args, IFormView view) {
        AbstractOperate source = (AbstractOperate) args.getSource();
        String key = source.getOperateKey();
        if("edit".equals(key)){
            DynamicObject existDy = QuitApplyHelper.getInstance().queryOne("id,quitstatus",
                    HRJSONUtils.getLongValOfCustomParam(view.getModel().getValue("id")));
            if(existDy == null || QuitStatusEnum.TERMINATED.getStatus().equals(existDy.getString("quitstatus"))){
                //不存在或离职状态为已终止时不能编辑
                args.setCancel(true);
                view.invokeOperation("refresh");
            }
        }
    }

    //设置变动事由默认值
    public static void setDefaultAffaction(String page, IDataModel dataModel, String isNewTemplate) {
        //计算默认值
        try {
            // Works out the configured default of the affaction field for the given page entity.
            // It switches to the new formal id only when both that default and the current value
            // equal the formal constant and isNewTemplate is "1".
            MainEntityType type = EntityMetadataCache.getDataEntityType(page);
            IDataEntityProperty prop = type.getAllFields().get("affaction");
            FieldDefValue defValue2 = ((IFieldHandle) prop).getDefValue2();
            DynamicObject dy = dataModel.getDataEntity();
            DefaultValueCalculator calculator = new DefaultValueCalculator(dataModel, dy,0);
            Object defaultAffaction = calculator.getValue2(dataModel, dy, prop, defValue2);
            // 转正的变动事由更新
            if (HpfsChgConstants.CHANGE_ACTION_ID_FORMAL.equals(defaultAffaction) &&
                    HpfsChgConstants.CHANGE_ACTION_ID_FORMAL.equals(dy.get("affaction.id")) &&
                    "1".equals(isNewTemplate)) {
                // 新转正变动事由id
                defaultAffaction = HpfsChgConstants.CHANGE_ACTION_ID_FORMAL_NEW;
                dataModel.setValue("affaction", defaultAffaction);
            }
        }catch (KDException exception){
            // A KDException is only logged, so failing to compute the default leaves affaction
            // unchanged and the form keeps working.
            LOGGER.error("QuitApplyServicehelper#setDefaultAffaction ERROR",exception);
        }
    }

    /**
     * quitapplier is set to the person for every apply type.
     */
    private static void setDefaultInfo(final IDataModel model){
        DynamicObject billDy = model.getDataEntity();
        model.setValue("quitapplier",billDy.get("person.id"));
        // 如果不是员工提交
        if(!QuitApplyTypeEnum.EMP.getName().equals(billDy.getString("applytype"))){
            model.setValue("quitapplydate",billDy.get("createtime"));
            model.setValue("aaffiliateadminorg",model.getValue("baffiliateadminorg"));
            model.setValue("ahrbu",model.getValue("bhrbu"));
            model.setValue("aempgroup",model.getValue("bempgroup"));
            model.setValue("adependency",model.getValue("bdependency"));
            model.setValue("adependencytype",model.getValue("bdependencytype"));
            model.setValue("expectquitdate",new Date());
            model.setValue("aphone",model.getValue("bphone"));
        }
        model.setValue("aemail",model.getValue("bemail"));
        // handleExpectQuitDate then overwrites expectquitdate for every type except QUICK, so the
        // current-date value set above only survives for QUICK bills.
        handleExpectQuitDate(model);
    }

    /**
     * Queries the batch admin org service with this single id and the current date, then reads the
     * "vid" of the entry keyed by the id string; the result is 0 when the map or the entry is
     * missing.
     */
    private static Long getAdminOrgHis(Long adminOrgId){
        Long adminOrgHisId = 0L;
        List<Long> adminOrgIdList = new ArrayList<>();
        adminOrgIdList.add(adminOrgId);
        Map<String, Map<String, Object>> adminOrgHisMap = (Map) HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "adminOrgInfoQuery", new Object[]{adminOrgIdList, new Date()});
        if (adminOrgHisMap!=null && adminOrgHisMap.get(String.valueOf(adminOrgId))!=null){
            adminOrgHisId = HRJSONUtils.getLongValOfCustomParam(adminOrgHisMap.get(String.valueOf(adminOrgId)).get("vid"));
        }
        LOGGER.info(String.format("QuitApplyServiceHelper========getAdminOrgHis======adminorgId:%s===adminorgHisId:%s",
                String.valueOf(adminOrgId),String.valueOf(adminOrgHisId)));
        return adminOrgHisId;
    }

    /**
     * QUICK bills keep their expected date. For other types the date is the apply date, or now if
     * there is none, plus htm_expectquitdays days with a default of "30", so day D becomes D plus
     * 30. A non-numeric setting makes Long.parseLong throw.
     */
    private static void handleExpectQuitDate(final IDataModel dataModel){
        DynamicObject dataEntity = dataModel.getDataEntity();
        if(!HRStringUtils.equals(QuitApplyTypeEnum.QUICK.getName(), dataEntity.getString("applytype"))){
            String expectQuitDays = IDevParamConfigExternalService.getInstance().
                    getValueByKey("htm_expectquitdays","30");
            Date quitApplyDate = dataEntity.getDate("quitapplydate");
            dataModel.setValue("expectquitdate",HRDateTimeUtils.addDay(quitApplyDate != null
                    ? quitApplyDate : new Date(),Long.parseLong(expectQuitDays)));
        }
    }
}
