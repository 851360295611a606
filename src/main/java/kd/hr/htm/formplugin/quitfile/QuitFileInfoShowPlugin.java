/*
 * Shows one employee's quit record in read-only form, with a field layout supplied at runtime by
 * the draw service. Each hook that needs the layout recomputes it from the form show parameter and
 * takes only the first group's field list. getEntityType registers those fields as dynamic
 * properties on a cloned entity type, and loadCustomControlMetas adds a fieldset panel
 * description. beforeBindData puts the built controls into the panel and fills the model from the
 * quit record. onGetControl supplies the bill-number controls, and a click on the bill-number
 * value opens the matching resigned quit-handling bill.
 */
package kd.hr.htm.formplugin.quitfile;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FieldsetPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.quitfileinfo.IQuitFileInfoDrawService;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.formplugin.common.QuitPageUtils;
import kd.sdk.hr.htm.common.dto.DrawFormFieldDto;
import kd.sdk.hr.htm.service.IExtendsBaseDataMapService;

public class QuitFileInfoShowPlugin extends HRDataBaseEdit {

    private IQuitFileInfoDrawService fileInfoDrawService = IQuitFileInfoDrawService.getInstance();

    private static final Log LOGGER = LogFactory.getLog(QuitFileInfoShowPlugin.class);//日志

    private static final String FIELD_SETPANELAP = "fieldsetpanelap";//分组面板

    /**
     * Container hidden in beforeBindData when the quit record has no bill number.
     */
    private static final String BILLNO_FLEX = "billnoflex";

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only the control keyed billnoval reacts; onGetControl registers this plugin as its click
        // listener.
        Control control = (Control) evt.getSource();
        //打开离职办理单
        if (HRStringUtils.equals("billnoval", control.getKey())) {
            // Looks up the quit-handling bill whose number matches the model's billno and whose
            // status is resigned, fetching only its name and id.
            QFilter billnoFilter = new QFilter("billno", "=", getModel().getValue("billno"));//单据号
            QFilter quitstatusFilter = new QFilter("quitstatus", "=", QuitStatusEnum.RESIGNED.getStatus());//离职状态
            QFilter[] qFilters = new QFilter[]{billnoFilter, quitstatusFilter};
            DynamicObject[] quitApplies = QuitApplyHelper.getInstance().query("name,id", qFilters);

            // With no match nothing opens; else the first one opens. The page title is the bill
            // caption followed by the applicant's name.
            if (quitApplies.length == 0) {
                return;
            }
            QuitPageUtils.showPage(this.getView(),"htm_quithandle",quitApplies[0].get("id"),
                    String.format(ResManager.loadKDString("离职办理单-%s", "QuitHandleListPlugin_3",
                            "hr-htm-formplugin", new Object[]{}),quitApplies[0].getString("name")),new HashMap<>());
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // The event source is the show parameter, from which the service derives the same layout
        // content that beforeBindData and getEntityType also read.
        FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
        Map<String, Object> content = fileInfoDrawService.getContentByFormParameter(formShowParameter);
        LOGGER.info(MessageFormat.format("loadCustomParams is ->: {0}", content));
        List<Map<String, Object>> groups = (List<Map<String, Object>>) content.get("groups");
        // Only the first group's fields are drawn; get(0) throws if the content holds no groups.
        List<Map<String, Object>> fields = (List<Map<String, Object>>) groups.get(0).get("fields");
        generateAp(fields, e);
    }

    private void generateAp(List<Map<String, Object>> fields, LoadCustomControlMetasArgs e) {
        // The panel description is keyed fieldsetpanelap, the same key addFieldItems uses to find
        // the runtime container it fills.
        Map<String, Object> mapHead = fileInfoDrawService.getFiledSetPaneAp(fields, FIELD_SETPANELAP);
        e.getItems().add(mapHead);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object customParam = formShowParameter.getCustomParam("employee");
        LOGGER.info(MessageFormat.format("employeeId is ->: {0}", customParam));
        Long employeeId = HRJSONUtils.getLongValOfCustomParam(customParam);

        Map<String, Object> content = fileInfoDrawService.getContentByFormParameter(formShowParameter);
        List<Map<String, Object>> groups = (List<Map<String, Object>>) content.get("groups");
        List<Map<String, Object>> fields = (List<Map<String, Object>>) groups.get(0).get("fields");
        // The dynamic field controls are placed into the panel before any model values are written
        // below.
        generateContent(fields);

        StringBuilder propStr = new StringBuilder(
                "contractenddate,lastworkdate,quittype,quitreason,whereabouts,quitreasondetail,aphone,aemail,employee,quitapply.billno");
        // Any extension implementing IExtendsBaseDataMapService can append its own comma-separated
        // property names; an empty string adds nothing, so no stray comma appears.
        HRPluginProxy<IExtendsBaseDataMapService> hrPluginProxy = HRPlugInProxyFactory.create(null,
                IExtendsBaseDataMapService.class, "kd.sdk.hr.htm.service.IExtendsBaseDataMapService", null);
        hrPluginProxy.callReplace(iExtendsBaseDataMapService -> {
            if (HRStringUtils.isNotEmpty(iExtendsBaseDataMapService.getExtPropStr())) {
                propStr.append(",").append(iExtendsBaseDataMapService.getExtPropStr());
            }
            return null;
        });


        String[] quitFileProperties = propStr.toString().split(",");
        DynamicObject quitFileInfo = fileInfoDrawService.getQuitFileInfoValue(employeeId);
        LOGGER.info(MessageFormat.format("quitFileInfo billno is ->: {0}", quitFileInfo.getString("quitapply.billno")));
        // For "quitapply.billno" the dot is at index 9, so substring(10) yields the model key
        // "billno".
        Arrays.stream(quitFileProperties).forEach(row -> {
            // The employee entry is not written to the model; its control is hidden instead.
            if ("employee".equals(row)) {
                this.getView().setVisible(false, row);
            } else if ("quitapply.billno".indexOf(row) != -1) {
                // "quitapply.billno" is written to the model field "billno".
                this.getModel().setValue(row.substring(row.indexOf('.') + 1), quitFileInfo.get(row));
            } else if (!("quitreasondetail").equals(row) || !("whereabouts").equals(row)) {
                this.getModel().setValue(row, quitFileInfo.get(row));
            }
        });
        // These three values are set once more after the loop, so they end up holding the record's
        // values whatever the loop wrote for them.
        this.getModel().setValue("whereabouts", quitFileInfo.get("whereabouts"));
        this.getModel().setValue("quitreasondetail", quitFileInfo.get("quitreasondetail"));
        this.getModel().setValue("billno", quitFileInfo.get("quitapply.billno"));
        this.getView().setStatus(OperationStatus.VIEW);

        String billno = quitFileInfo.getString("quitapply.billno");
        // With a bill number, the caption label and the clickable value label are filled; without
        // one, the whole bill-number container is hidden.
        if (HRStringUtils.isNotEmpty(billno)) {
            Label label = this.getView().getControl("billnoid");
            label.setView(getView());
            label.setText(ResManager.loadKDString("离职办理单", "QuitFileInfoShowPlugin_0",
                    "hr-htm-formplugin", new Object[]{}));
            Label billnoValLabel = this.getView().getControl("billnoval");
            billnoValLabel.setView(getView());
            billnoValLabel.setText(billno);
        } else {
            this.getView().setVisible(false, BILLNO_FLEX);
        }


    }

    private void generateContent(List<Map<String, Object>> fields) {
        addFieldItems(fields, FIELD_SETPANELAP);
    }

    /**
     * Builds a fieldset panel from the field list, turns it into a runtime container and moves its
     * child controls into the existing panel named containerName; createControlIndex then
     * registers those items with the view so they can be found by key.
     */
    void addFieldItems(final List<Map<String, Object>> fields, final String containerName) {
        FieldsetPanelAp headAp = fileInfoDrawService.getGroupFiledSetPaneAp(fields);
        final Container myFldPanel = (Container) this.getView().getControl(containerName);
        myFldPanel.getItems().addAll(((Container) headAp.buildRuntimeControl()).getItems());
        this.getView().createControlIndex(myFldPanel.getItems());
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        // Each of the three keys gets a fresh control bound to this view; only billnoval also gets
        // this plugin as its click listener, which routes its clicks to click.
        if ("billno".equals(e.getKey())) {
            TextEdit textEdit = new TextEdit();
            textEdit.setKey("billno");
            textEdit.setView(getView());
            e.setControl(textEdit);
        }
        if ("billnoid".equals(e.getKey())) {
            Label label = new Label();
            label.setKey("billnoid");
            label.setView(getView());
            e.setControl(label);
        }
        if ("billnoval".equals(e.getKey())) {
            Label label = new Label();
            label.setKey("billnoval");
            label.setView(getView());
            label.addClickListener(this);
            e.setControl(label);
        }
    }

    /**
     * Clones the original entity type so the dynamic properties are added to a copy, not to the
     * original.
     */
    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException ex) {
            // A failed clone is rethrown as KDException with an error code named
            // QuitFileInfoShowPlugin and the original message.
            throw new KDException(ex, new ErrorCode("QuitFileInfoShowPlugin", ex.getMessage()), new Object[0]);
        }
        Map<String, Object> content = fileInfoDrawService.getContentByFormParameter(this.getView().getFormShowParameter());
        List<Map<String, Object>> groups = (List<Map<String, Object>>) content.get("groups");
        List<Map<String, Object>> fields = (List<Map<String, Object>>) groups.get(0).get("fields");
        // Converts the first group's field maps into DTOs and registers each as a property on the
        // copy, which then replaces the form's entity type.
        List<DrawFormFieldDto> drawFormFields = fileInfoDrawService.getAllFieldList(fields);
        fileInfoDrawService.registDynamicProps(newMainType, drawFormFields);
        e.setNewEntityType(newMainType);
    }
}
