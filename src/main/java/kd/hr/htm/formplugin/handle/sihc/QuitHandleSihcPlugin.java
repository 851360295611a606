/*
 * Drives the quit-handling page's letter sections. When the system config service reports the
 * feature off, the issue button and both letter areas are hidden. Otherwise, at bind time, two
 * column panels are built: one for file-transfer letters and one for organisation introduction
 * letters. Each record gets its own child pane with an embedded page. The issue operation is
 * blocked while the quit apply's bill status is "G". After a successful issue, the letter service
 * is handed the view, and a Yes answer to its callback opens the current effective letter's detail
 * page.
 */
package kd.hr.htm.formplugin.handle.sihc;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.htm.business.domain.repository.AdminTroLetterRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.handle.IQuitHandleSihcService;
import kd.hr.htm.business.domain.service.sihc.ISystemConfigService;
import kd.hr.htm.business.domain.service.troletter.IAdminTroLetterService;
import kd.hr.htm.formplugin.common.QuitPageUtils;

public class QuitHandleSihcPlugin extends AbstractFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(QuitHandleSihcPlugin.class);
    /**
     * Used both as the button key hidden when the feature is off and as the operation key checked
     * after an operation succeeds.
     */
    private static final String BTN_ISSUEADMINTRO = "issueadmintro";
    /**
     * Base key for the file-letter child panes, which get the record index appended, e.g.
     * "filetransletterpane0". When the feature is off, the bare key is hidden.
     */
    private static final String FILETRANSLETTERPANE_PANE = "filetransletterpane";
    /** 档案移交函容器 */
    private static final String ALL_FILETRANSLETTER_PANE = "allfiletransletterpane";
    /**
     * Map entry put only on the last introduction-letter record before that record is passed as
     * page parameters.
     */
    private static final String ISLASTRECORD = "islastrecord";
    private static final String NOFILETRANSLETTERPANE_PANE = "nofiletransletterpane";
    private static final String ADMINTROLETTER_PANE = "admintroletterpane";
    /** 组织介绍函容器 */
    private static final String ALL_ADMINTROLETTER_PANE = "alladmintroletterpane";
    private static final String NOADMINTROLETTER_PANE = "noadmintroletterpane";
    private static final String OP_ISSUEADMINTRO = "issueadmintro";
    /** 离职申请驳回待提交禁止操作的操作集合 */
    private static final Set<String> REJECTTOSUBMIT_VALID_OP= new HashSet<>(16);
    static {
        REJECTTOSUBMIT_VALID_OP.add(BTN_ISSUEADMINTRO);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // 离职申请驳回待提交禁止操作
        rejectToSubmitVal(args, (Long) this.getModel().getValue("id"));
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        // The flag is unboxed, so the service must return a non-null value; when it is off,
        // nothing is built and the changed flag is left as it is.
        Boolean enableSihc = ISystemConfigService.getInstance().enableSihc();
        if(!enableSihc){
            this.getView().setVisible(false, BTN_ISSUEADMINTRO, FILETRANSLETTERPANE_PANE, ADMINTROLETTER_PANE);
            return;
        }

        // 档案移交函
        setFileTransLetterPane();

        // 组织介绍函
        setAdmIntroLetterPane();

        // Resets the model's changed flag after the panes are built, so opening the page is not
        // counted as an unsaved edit.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        super.afterDoOperation(afterDoOperationEventArgs);

        // A null operation result is treated like a failure, so no dialog is raised.
        if(afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess()){
            String operateKey = afterDoOperationEventArgs.getOperateKey();
            if(BTN_ISSUEADMINTRO.equals(operateKey)){
                IAdminTroLetterService.getInstance().dealTroLetterDialog(afterDoOperationEventArgs, this, this.getView(), this.getModel().getValue("id"), true);
            }
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {

        super.confirmCallBack(messageBoxClosedEvent);

        //组织介绍函编辑界面
        if("htm_admintroletterlog_callbackid".equals(messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
            // Loads the one introduction letter that belongs to this quit apply and is marked
            // effective; only its id is selected.
            DynamicObject adminTroLetter = AdminTroLetterRepository.getInstance().queryOne("id",
                    new QFilter[] {new QFilter("quitapply.id", "=", this.getModel().getValue("id")), new QFilter("iseffective", "=", Boolean.TRUE)});
            IAdminTroLetterService.getInstance().showAdminTroLetterDetailPage(this.getView(), adminTroLetter.get("id"));
        }

    }

    private void setAdmIntroLetterPane() {

        // Each map describes one introduction letter and is handed unchanged, apart from the
        // last-record flag, to its embedded page.
        List<Map<String, Object>> allAdmIntroLetterMapList = IQuitHandleSihcService.getInstance().getAdmIntroLetterMap(this.getModelId());
        FlexPanelAp allAdmIntroLetterPane = new FlexPanelAp();

        allAdmIntroLetterPane.setDirection("column");
        allAdmIntroLetterPane.setAlignItems("stretch");
        allAdmIntroLetterPane.setWrap(false);

        int index = 0;
        // With no letters, the placeholder pane is shown and the method returns before any
        // container metadata is replaced.
        if(allAdmIntroLetterMapList == null || allAdmIntroLetterMapList.isEmpty()){
            getView().setVisible(Boolean.FALSE, ALL_ADMINTROLETTER_PANE);
            getView().setVisible(Boolean.TRUE, NOADMINTROLETTER_PANE);
            return;
        }else{
            getView().setVisible(Boolean.TRUE, ALL_ADMINTROLETTER_PANE);
            getView().setVisible(Boolean.FALSE, NOADMINTROLETTER_PANE);
        }
        for (Map<String, Object> admIntroLetterMap : allAdmIntroLetterMapList) {
            
            // Marks only the final record, e.g. with three letters the map at index 2 gets
            // islastrecord set to true.
            if(index == allAdmIntroLetterMapList.size() - 1){
                admIntroLetterMap.put(ISLASTRECORD, Boolean.TRUE);
            }
            //组织介绍函
            addSingleActivityPane(allAdmIntroLetterPane, ADMINTROLETTER_PANE + index,
                    "htm_admintroletter_info", admIntroLetterMap,
                    (Long)admIntroLetterMap.get("troletterid"));
            index ++;
        }
        
        allAdmIntroLetterPane.setKey(ALL_ADMINTROLETTER_PANE);
        // The container's metadata is replaced with the newly built column panel, whose items are
        // the per-record child panes keyed as above.
        this.getView().updateControlMetadata(ALL_ADMINTROLETTER_PANE, allAdmIntroLetterPane.createControl());
    }

    /**
     * 设置档案移交面板
     */
    private void setFileTransLetterPane() {

        List<Map<String, Object>> fileTransLetterMapList = IQuitHandleSihcService.getInstance().getFileTransLetterMap(this.getModelId());
        FlexPanelAp allFileTransLetterPane = new FlexPanelAp();

        allFileTransLetterPane.setDirection("column");
        allFileTransLetterPane.setAlignItems("stretch");
        allFileTransLetterPane.setWrap(false);

        // Same empty-list rule as the introduction letters: the placeholder is shown and the
        // container is left as it is.
        if(fileTransLetterMapList == null || fileTransLetterMapList.isEmpty()){
            getView().setVisible(Boolean.FALSE, ALL_FILETRANSLETTER_PANE);
            getView().setVisible(Boolean.TRUE, NOFILETRANSLETTERPANE_PANE);
            return;
        }else{
            getView().setVisible(Boolean.TRUE, ALL_FILETRANSLETTER_PANE);
            getView().setVisible(Boolean.FALSE, NOFILETRANSLETTERPANE_PANE);
        }

        int index = 0;
        for (Map<String, Object> fileTransLetterMap : fileTransLetterMapList) {
            //档案移交函
            addSingleActivityPane(allFileTransLetterPane, FILETRANSLETTERPANE_PANE + index,
                    "htm_filetransletter_pane", fileTransLetterMap, null);
            index ++;
        }

        allFileTransLetterPane.setKey(ALL_FILETRANSLETTER_PANE);
        this.getView().updateControlMetadata(ALL_FILETRANSLETTER_PANE, allFileTransLetterPane.createControl());
    }

    /**
     * Builds a growing row pane under the given key, opens formId into the container of that key,
     * and appends the pane to the parent's items. A null pkid opens the form without a record id.
     */
    private void addSingleActivityPane(FlexPanelAp parentPane, String key, String formId, Map<String, Object> params, Long pkid){

        FlexPanelAp detailPane = new FlexPanelAp();
        detailPane.setGrow(1);
        detailPane.setKey(key);
        detailPane.setDirection("row");
        detailPane.setWrap(false);

        if(pkid == null){
            QuitPageUtils.showPageInContainer(this.getView(), formId, key, params);
        }else{
            QuitPageUtils.showPageInContainer(this.getView(), formId, key, pkid, params);
        }

        parentPane.getItems().add(detailPane);

    }

    /**
     * Reads the bill's primary key from the show parameter and converts it to Long through its
     * string form; a missing key is only logged before the conversion.
     */
    private Long getModelId(){
        BillShowParameter showParameter = (BillShowParameter) this.getView().getFormShowParameter();

        String pkId = null;
        if (showParameter.getPkId() != null) {
            pkId = showParameter.getPkId().toString();
        } else {
            LOGGER.info("QuitHandlePlugin===============carrerId is null");
        }
        return Long.valueOf(pkId);
    }

    /**
     * 离职申请驳回到待提交状态，进行一些数据校验
     * @param args beforeDoOperation事件参数
     */
    private boolean rejectToSubmitVal(BeforeDoOperationEventArgs args, Long billId) {
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // 非驳回待提交禁止的操作集合内都允许操作
        if (!REJECTTOSUBMIT_VALID_OP.contains(operateKey)) {
            return true;
        }
        DynamicObject quitapply = QuitApplyHelper.getInstance().queryOne("billstatus", billId);
        // 状态驳回待提交，不允许做如下操作
        if ("G".equals(quitapply.getString("billstatus"))) {
            this.getView().showErrorNotification(ResManager.loadKDString("离职申请已被驳回至“待重新提交”阶段，不允许操作。", "QuitHandleListPlugin_4",
                "hr-htm-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }
        return true;
    }

}
