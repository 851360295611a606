/*
 * Drives a batch-confirmation dialog whose label texts, button visibility and export data all come
 * from custom parameters set by the form that opens it. Before binding, updatePage rebuilds each
 * label listed for the current form id in pageLblMap with the passed text and renames any fields
 * listed in pageFieldMap. The confirm button is hidden when the fit count is "0", and the export
 * button is hidden when no export rows were passed. Clicking export turns the passed rows and
 * header into an Excel file and starts a client download. A successful "donothing" operation
 * returns an isconfirm flag plus field values to the parent and closes the view.
 */
package kd.hr.htm.formplugin.common;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class BatchConfirmPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOGGER = LogFactory.getLog(BatchConfirmPlugin.class);

    private static final String CONFIRM = "confirm";
    private static final String EXPORTEXCEL = "exportexcel";

    /**
     * Keyed by form id; each label key is also the name of the custom parameter that holds that
     * label's text.
     */
    private static final Map<String, String[]> pageLblMap = ImmutableMap.<String, String[]> builder()
            .put("htm_batchconfirm",
                    new String[] {"lbl_allnum","lbl_fitnum","lbl_fit","lbl_nofitnum","lbl_nofit","lbl_final"})
            .build();

    /**
     * For htm_batchconfirm the array is empty, so field renaming in updatePage and the field loop
     * in afterDoOperation do nothing for that form.
     */
    private static final Map<String, String[]> pageFieldMap = ImmutableMap.<String, String[]> builder()
            .put("htm_batchconfirm", new String[] {})
            .build();

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        updatePage();

        // The count arrives as a string, and only the exact text "0" hides confirm; null or any
        // other text leaves it visible.
        String fitNum = (String) getView().getFormShowParameter().getCustomParam("lbl_fitnum");
        if ("0".equals(fitNum)) {
            getView().setVisible(Boolean.FALSE, CONFIRM);
        }
        Object exportdatalist = getView().getFormShowParameter().getCustomParam("exportdatalist");
        if (exportdatalist == null) {
            getView().setVisible(Boolean.FALSE, EXPORTEXCEL);
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(CONFIRM,EXPORTEXCEL);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        if (HRStringUtils.equals(control.getKey(), EXPORTEXCEL)) {
            exportExcel();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();

        // Data goes back to the parent only when the "donothing" operation succeeds; any other
        // operation or a failed result leaves the dialog open.
        if (HRStringUtils.equals(opKey, "donothing") && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            Map<String, Object> result = new HashMap<>(8);
            result.put("isconfirm", true);
            String[] fieldList = this.getPageFields();
            for (String fieldKey : fieldList) {
                Object object = getModel().getValue(fieldKey);
                // A reference value is sent twice: for a field "org", the key "org.id" carries its
                // primary key and "org" carries the object itself.
                if (object instanceof DynamicObject) {
                    result.put(fieldKey + ".id", ((DynamicObject) object).getPkValue());
                }
                result.put(fieldKey, object);
            }
            getView().returnDataToParent(result);
            getView().close();
        }
    }

    /**
     * 获取当前页面的字段
     */
    public String[] getPageFields() {
        // Looks up the field keys for the current form id and returns null for an id not in the
        // map.
        String formId = getView().getFormShowParameter().getFormId();
        return BatchConfirmPlugin.pageFieldMap.get(formId);
    }

    public String[] getPageLabels() {
        String formId = getView().getFormShowParameter().getFormId();
        return BatchConfirmPlugin.pageLblMap.get(formId);
    }

    private void exportExcel() {
        String excelName = (String) getView().getFormShowParameter().getCustomParam("excelname");
        // 导出数据
        List<Map<String, Object>> exportDataList = (List<Map<String, Object>>) getView().getFormShowParameter()
                .getCustomParam("exportdatalist");

        // 表头数据，转成List<HRExportHeadObject>
        List<HRExportHeadObject> headDataList = new ArrayList<>();
        // If the header JSON cannot be parsed, the error is logged and the empty list is kept, so
        // the export still runs with no header objects.
        try {
            headDataList = HRJSONUtils.cast(getView().getFormShowParameter().getCustomParam("headdatalist").toString(),List.class,HRExportHeadObject.class);
        } catch (IOException e) {
            LOGGER.error(e);
        }

        //导出excel
        String exportUrl = null;
        try {
            // A failed export is logged and shown, and the URL stays null.
            exportUrl = HRExportDataHelper.getExportExcelUrl(excelName,exportDataList,headDataList);
        } catch (IOException e) {
            LOGGER.error(e);
            getView().showErrorNotification("getExportExcelUrl exception");
        }
        // The download starts only when a non-empty URL came back, which also covers the null left
        // by a failed export.
        if (!HRStringUtils.isEmpty(exportUrl)) {
            IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
            // Sends a "download" action with the URL to the client, which fetches the generated
            // file.
            clientViewProxy.addAction("download", exportUrl);
        }
    }

    /**
     * 更新当前页面的文本
     */
    private void updatePage() {
        String[] lblList = this.getPageLabels();
        if (lblList != null) {
            for (String lblKey : lblList) {
                // A label is replaced only when its parameter was passed; otherwise the text set
                // at design time stays.
                Object lblContent = getView().getFormShowParameter().getCustomParam(lblKey);
                if (lblContent != null) {
                    LabelAp labelAp = this.createLabel(lblKey,lblContent.toString());
                    // Swaps the label's metadata on the client for a new one built from the same
                    // key and the passed text.
                    this.getView().updateControlMetadata(lblKey,labelAp.createControl());
                }
            }
        }

        String[] fieldList = this.getPageFields();
        if (fieldList != null) {
            for (String field : fieldList) {
                // A non-empty name is applied both to the control caption and to the property's
                // display name in the model's entity type.
                String fieldName = (String) getView().getFormShowParameter().getCustomParam(field);
                if (!HRStringUtils.isEmpty(fieldName)) {
                    FieldEdit fieldEdit = getControl(field);
                    fieldEdit.setCaption(new LocaleString(fieldName));
                    DynamicProperty dynamicProperty = this.getModel().getDataEntityType().getProperty(field);
                    dynamicProperty.getDisplayName().setLocaleValue(fieldName);
                }
            }
        }
    }

    /**
     * Builds label metadata with only the key and name set, which is all updateControlMetadata
     * needs here.
     */
    private LabelAp createLabel(String key, String name) {
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(name));
        return labelAp;
    }

}
