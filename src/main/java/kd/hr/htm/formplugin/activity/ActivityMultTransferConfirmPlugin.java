/*
 * Handles the confirm button of the mixed-result dialog opened from the activity list. After a
 * successful donothing_confirm it collects the ids of export rows marked legal and opens the
 * transfer or reject page on the parent view for them. The parent list is then refreshed, the
 * parent's actions sent, and the dialog closed, even when no row was legal. Subclasses choose the
 * operation through getOperate.
 */
package kd.hr.htm.formplugin.activity;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.business.domain.service.activity.IActivityHandleListService;
import kd.hr.htm.common.enums.ActivityOperateEnum;
import kd.hr.htm.formplugin.common.QuitPageUtils;

public class ActivityMultTransferConfirmPlugin extends HRDataBaseEdit {


    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("donothing_confirm".equals(afterDoOperationEventArgs.getOperateKey()) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            List<JSONObject> exportDataObjectList = formShowParameter.getCustomParam("exportDataList");
            List<Long> ids = new ArrayList<>();
            // A row counts as legal only when islegal equals the localized "是" string loaded here,
            // so the export data must hold that same text.
            for (JSONObject exportData : exportDataObjectList) {
                if (ResManager.loadKDString("是", "ActivityMultTransferConfirmPlugin_0", "hr-htm-formplugin").equals(exportData.get("islegal"))) {
                    ids.add(exportData.getLong("id"));
                }
            }
            // When every row failed validation, no operation page opens and the dialog only
            // refreshes the parent and closes.
            if (ids.size() != 0) {
                this.openPage(this.getOperate(), ids);
            }

            this.getView().getParentView().invokeOperation("refresh");
            // The parent's queued refresh and page-open actions are sent through sendFormAction
            // before this dialog closes.
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
        }
    }


    protected String getOperate() {
        return ActivityOperateEnum.TRANSFER.getOperate();
    }

    /**
     * Builds the same parameters as the list's openPage, but the activity type and source come
     * from this dialog's own custom parameters. The page opens on the parent view because this
     * dialog closes right after.
     */
    private void openPage(String operate, List<Long> pkIds) {
        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(16);
        customParam.put("ids", pkIds);
        customParam.put("page_type", "list");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        customParam.put("activity_type", formShowParameter.getCustomParam("activity_type"));
        if ("manager".equals(formShowParameter.getCustomParam("source"))) {
            customParam.put("source", "manager");
        }
        String pageNumber;
        if (IActivityHandleListService.getInstance().isReject(operate)) {
            pageNumber = "htm_activityreject";
        } else {
            pageNumber = "htm_activitytransfer";
        }
        QuitPageUtils.showFormPage(this.getView().getParentView(), pageNumber, null, customParam);
    }
}
