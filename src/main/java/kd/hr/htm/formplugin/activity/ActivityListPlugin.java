/*
 * Backs an activity list page whose activity type, source, status field, status label and row
 * loading come from overridable hooks that return defaults here. A hyperlink click goes ahead only
 * while the current user is still one of the row's handlers; otherwise the list shows a notice and
 * refreshes. Each fetched data page gets a runtime daysremaining column, and rows with task switch
 * "3" and a positive SSC task id take their trigger time, deadline and remaining days from SSC SLA
 * data instead. The transfer and reject list operations validate the selected rows in one call and
 * then open the operation page, cancel with the first error, or open a confirmation dialog for
 * mixed results.
 */
package kd.hr.htm.formplugin.activity;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.business.domain.repository.FileTransLetterRepository;
import kd.hr.htm.business.domain.repository.InterviewRepository;
import kd.hr.htm.business.domain.service.activity.IActivityHandleListService;
import kd.hr.htm.common.enums.ActivityOperateEnum;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.ActivityTypeEnum;
import kd.hr.htm.common.enums.MultSelectValidateResultEnum;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.hr.htm.common.utils.QuitDateUtils;
import kd.hr.htm.formplugin.common.QuitPageUtils;
import kd.sdk.hr.ssc.business.mservice.helper.SSCSLAServiceHelper;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

public class ActivityListPlugin extends HRDataBaseList {
    private static final Log LOGGER = LogFactory.getLog(ActivityListPlugin.class);
    /**
     * Operation keys intercepted in beforeDoOperation; every other key passes through untouched.
     */
    private static final String OP_LISTTRANSFER = "donothing_listtransfer";
    private static final String OP_LISTREJECT = "donothing_listreject";

    /**
     * The check runs only when getSource() returns "handle", which is the default here. The
     * focused row is loaded from the repository that matches getActivityType(), reading the
     * activity name, the applicant name and the handler list.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String source = this.getSource();
        if (!HRStringUtils.equals(source, "handle")) {
            return;
        }

        DynamicObject activity;
        String activityType = this.getActivityType();
        String selectProperties =
            String.join(",", "activity.name", "quitapply.name",
                "activityins.handlers");
        if (HRStringUtils.equals(activityType, ActivityTypeEnum.INTERVIEW.getType())) {
            activity =
                InterviewRepository.getInstance().queryOne(selectProperties, this.getFocusRowPkId());
        } else if (HRStringUtils.equals(activityType, ActivityTypeEnum.COOP.getType())) {
            activity =
                CoopHandleRepository.getInstance().queryOne(selectProperties, this.getFocusRowPkId());
        } else {
            // Any activity type other than interview, coop or file transfer letter stops the click
            // with a KDBizException.
            if (!HRStringUtils.equals(activityType, ActivityTypeEnum.FILETRANSLETTER.getType())) {
                throw new KDBizException("activity type not support");
            }

            activity = FileTransLetterRepository.getInstance().queryOne(selectProperties, this.getFocusRowPkId());
        }

        // A record deleted meanwhile has no handlers, so it gets the notice and refresh below.
        DynamicObjectCollection handlers = activity == null ? new DynamicObjectCollection()
            : activity.getDynamicObjectCollection("activityins.handlers");
        // Handler ids are compared as strings with the current user id, so a handler whose
        // fbasedataid.id equals the user id lets the default link navigation continue.
        Optional<DynamicObject> optional = handlers.stream().filter((item) -> {
            return HRStringUtils.equals(String.valueOf(RequestContext.get().getCurrUserId()), item
                .getString("fbasedataid.id"));
        }).findAny();
        // With no matching handler, the click is cancelled and the list refreshed so it shows the
        // row's current state instead of opening it.
        if (!optional.isPresent()) {
            IFormView formView = this.getView();
            formView.showErrorNotification(
            ResManager.loadKDString("任务已经处理完成。", "ActivityListPlugin_2", "hr-htm-formplugin", new Object[0]));

            formView.invokeOperation("refresh");
            args.setCancel(true);
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        if (qFilters == null) {
            qFilters = new ArrayList<>();
        }

        String statusNumber = ActivityTypeEnum.getStatusNumber(getActivityType());
        if (HRStringUtils.isNotEmpty(statusNumber)) {
            qFilters.add(new QFilter(statusNumber, "!=", " ").and(QFilter.isNotNull("deadline")));
        }
        addFilter(qFilters);
    }


    /**
     * Wraps the default provider so each fetched page is enriched by setSSCSla before display.
     * Empty pages skip the call. Any exception is logged and the rows are returned as they stand.
     */
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                if (!rows.isEmpty()) {
                    try {
                        setSSCSla(rows);
                    } catch (Exception e) {
                        LOGGER.error("ActivityListPlugin.setSSCSla.error", e);
                    }
                }
                return rows;
            }
        });
    }


    private void setSSCSla(DynamicObjectCollection rows) {
        // daysremaining is added as a runtime string property on the row type so the list can read
        // it from every row.
        DynamicSimpleProperty daysRemaining = new DynamicSimpleProperty("daysremaining", String.class, null);
        rows.getDynamicObjectType().addProperty(daysRemaining);

        DataEntityPropertyCollection properties = rows.getDynamicObjectType().getProperties();
        // Rows with no activityins property can carry no SSC task, so only the local rule applies:
        // a pending row with a deadline gets QuitDateUtils.getDateDiff(now, deadline), and all
        // other rows keep daysremaining empty.
        if(!properties.containsKey("activityins")){
            rows.forEach(rowDy -> {
                Date deadLine = rowDy.getDate("deadline");
                String status = rowDy.getString(getStatusField());
                if (deadLine != null && HRStringUtils.equals(status, ActivityStatusEnum.PENDING.getStatus())) {
                    rowDy.set("daysremaining", QuitDateUtils.getDateDiff(new Date(), deadLine));
                }
            });
            return;
        }
        // Maps row id to SSC task id for rows whose task switch is "3" and whose SSC task id is
        // positive, so one batch call fetches all SLA data keyed by task id. Example: row 10
        // (switch "3", task 501) and row 11 (switch "1") give {10→501} and a single lookup for
        // [501].
        Map<Long,Long> sscTaskIdByRowId = rows.stream().filter(dy -> "3".equals(dy.getString("activityins.taskswitch")) && dy.getLong("activityins.ssctaskid") > 0).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("activityins.ssctaskid")));
        Map<Long, SLATimeInfoDTO> slaInfosMap = SSCSLAServiceHelper.getSLAInfoByIds(new ArrayList<>(sscTaskIdByRowId.values()));
        rows.forEach(row -> {
            long id = row.getLong("id");
            String status = row.getString(getStatusField());
            // For mapped rows, the SLA create time and latest finish time overwrite triggertime
            // and deadline whatever the row's status.
            if(sscTaskIdByRowId.containsKey(id)){
                SLATimeInfoDTO slaTimeInfoDTO = slaInfosMap.get(sscTaskIdByRowId.get(id));
                row.set("triggertime", slaTimeInfoDTO.getCreateTime());
                row.set("deadline", slaTimeInfoDTO.getLatestdFinishTime());
                if(HRStringUtils.equals(status,ActivityStatusEnum.PENDING.getStatus())){//已完成状态不设置剩余天数
                    row.set("daysremaining", slaTimeInfoDTO.getRemainingDays());
                }
            } else {
                // Unmapped rows use the same local deadline computation as the branch for rows
                // without activityins.
                Date deadLine = row.getDate("deadline");
                if (deadLine != null && HRStringUtils.equals(status, ActivityStatusEnum.PENDING.getStatus())) {
                    row.set("daysremaining", QuitDateUtils.getDateDiff(new Date(), deadLine));
                }
            }
        });
    }


    /**
     * Sends the two list operation keys to handleOperate with the matching ActivityOperateEnum
     * value.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        switch (operate.getOperateKey()) {
        case OP_LISTTRANSFER:
            handleOperate(args, ActivityOperateEnum.TRANSFER.getOperate());
            break;
        case OP_LISTREJECT:
            handleOperate(args, ActivityOperateEnum.REJECT.getOperate());
            break;
        default:
        }

    }

    /**
     * Subclass hook that receives the filter list from setFilter after the status/deadline
     * condition has been added.
     */
    protected void addFilter(List<QFilter> qFilters) {
    }

    /**
     * "handle" turns on the handler check in billListHyperLinkClick; "manager" is forwarded as a
     * source parameter to the pages opened from this list.
     */
    protected String getSource() {
        return "handle";
    }

    /**
     * Type key compared with ActivityTypeEnum values to choose a repository, the status field name
     * and the page parameters.
     */
    protected String getActivityType() {
        return null;
    }

    /**
     * Label passed to the export header of the confirmation dialog.
     */
    protected String getStatusName() {
        return null;
    }

    /**
     * Field read on each row to decide whether it is pending before daysremaining is set.
     */
    protected String getStatusField() {
        return null;
    }

    /**
     * Loads the rows for the selected primary keys; a null or empty result makes handleOperate
     * stop without validating.
     */
    protected DynamicObject[] getSelectedData(Object[] ids) {
        return null;
    }

    /**
     * Bulk validation returns a result code in item1 and error messages keyed by integer in item2.
     */
    private Tuple<String, Map<Integer, String>> checkSelectedData(DynamicObject[] dys, String operate) {
        return IActivityHandleListService.getInstance().multValidate(dys, operate,
            ActivityTypeEnum.getStatusNumber(this.getActivityType()));
    }

    /**
     * Opens the reject page when the service classifies the operation as reject, otherwise the
     * transfer page, passing the selected ids, the list page type, the activity type and, for
     * manager lists, the source.
     */
    private void openPage(String operate, Object[] pkIds) {
        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(16);
        customParam.put("ids", pkIds);
        customParam.put("page_type", "list");
        customParam.put("activity_type", this.getActivityType());
        if ("manager".equals(this.getSource())) {
            customParam.put("source", "manager");
        }
        String pageNumber;
        if (IActivityHandleListService.getInstance().isReject(operate)) {
            pageNumber = "htm_activityreject";
        } else {
            pageNumber = "htm_activitytransfer";
        }
        QuitPageUtils.showFormPage(this.getView(), pageNumber, null, customParam);
    }

    /**
     * SUCCESS opens the operation page for all selected ids. ALLSAMEFAIL shows the first error
     * message and cancels. Any other result opens the mixed-result confirmation dialog. The
     * operation is cancelled only in the ALLSAMEFAIL branch.
     */
    private void handleOperate(BeforeDoOperationEventArgs args, String operate) {
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        Object[] ids = listSelectedData.getPrimaryKeyValues();
        DynamicObject[] dys = this.getSelectedData(ids);
        if (ObjectUtils.isEmpty(dys)) {
            return;
        }

        Tuple<String, Map<Integer, String>> checkResult = this.checkSelectedData(dys, operate);
        if (ObjectUtils.isEmpty(checkResult)) {
            return;
        }

        if (MultSelectValidateResultEnum.SUCCESS.getResult().equals(checkResult.item1)) {
            this.openPage(operate, ids);
        } else if (MultSelectValidateResultEnum.ALLSAMEFAIL.getResult().equals(checkResult.item1)) {
            // "info exception" is shown only when the error map is empty.
            String message = checkResult.item2.values().stream().findFirst().orElseGet(() -> "info exception");
            this.getView().showErrorNotification(message);
            args.setCancel(true);
        } else {
            this.showMulCommitConfirmPage(dys, checkResult.item2, operate);
        }

    }

    /**
     * Opens the reject or transfer variant of the modal confirmation form, with counts, export
     * rows and header definitions as custom parameters.
     */
    private void showMulCommitConfirmPage(DynamicObject[] dys, Map<Integer, String> errorlog, String operate) {
        FormShowParameter parameter = new FormShowParameter();
        String formId;
        String fileName = "";
        if (IActivityHandleListService.getInstance().isReject(operate)) { // 驳回
            formId = "htm_activitymultreject";
            fileName = ResManager.loadKDString("驳回确认数据", "ActivityListPlugin_0", "hr-htm-formplugin");
        } else {
            formId = "htm_activitymulttransfer";
            fileName = ResManager.loadKDString("转交确认数据", "ActivityListPlugin_1", "hr-htm-formplugin");
        }
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("filename", fileName);
        // Example: 5 selected rows with 2 error entries give sumlabel 5, incongruentlabel 2 and
        // coincidentlabel 3.
        int size = dys.length;
        int errorSize = errorlog.size();
        parameter.setCustomParam("source", this.getSource());
        parameter.setCustomParam("activity_type", this.getActivityType());
        parameter.setCustomParam("sumlabel", size);
        parameter.setCustomParam("incongruentlabel", errorSize);
        parameter.setCustomParam("coincidentlabel", size - errorSize);
        // ActivityMultTransferConfirmPlugin later reads these export rows back, using their id and
        // islegal values, when the user confirms.
        parameter.setCustomParam("exportDataList",
            IActivityHandleListService.getInstance().initExportData(dys, errorlog,
                ActivityTypeEnum.getStatusNumber(this.getActivityType())));
        parameter.setCustomParam("headDataList", IActivityHandleListService.getInstance()
            .initCommitConfirmExcelHead(operate, ActivityTypeEnum.getStatusNumber(this.getActivityType()),
                this.getStatusName()));
        this.getView().showForm(parameter);
    }
}
