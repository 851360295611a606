/*
 * Fills a panel for one exit interview activity, taking its status, handle time, handler name and
 * id from the form's custom parameters. beforeBindData chooses which panes and buttons are visible
 * from the status and the taskswitch value, then writes the status, time and handler labels.
 * afterDoOperation maps three operation keys to actions: transfer and reject open a form through
 * openPage, and preview opens the interview management page, each passing the activity id.
 */
package kd.hr.htm.formplugin.handle;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.ActivityTypeEnum;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * 描述： 离职访谈面板插件
 */
public class InterviewPanePlugin extends HRDataBaseEdit {

    private static final String LABEL_INTERVIEWSTATUS = "labelinterviewtatus";

    private static final String LABEL_HANDLETIME = "labelhandletime";

    private static final String LABEL_HANDLER = "labelhandler";

    private static final String HANDLERPANE = "handlerpane";

    private static final String NOCONTENT = "nocontent";

    private static final String BUTTON_TRANSFER = "transfer";

    private static final String BUTTON_REJECT = "reject";

    private static final String BUTTON_SPLIT_PANE = "buttonsplitpane";

    private static final String OP_DONOTHING_TRANSFER = "donothing_transfer";

    private static final String OP_DONOTHING_REJECT = "donothing_reject";

    private static final String OP_DONOTHING_PREVIEW = "donothing_preview";


    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The interview status code drives both the visibility rules and the status label, which
        // is looked up in ActivityStatusEnum.STATUS_CACHE below.
        String interviewStatus = (String) customParams.get("interviewstatus");
        String taskswitch = (String) customParams.get("taskswitch");
        // Pending hides the handler pane and the reject button and relabels the time as creation
        // time. Finished hides the empty-content pane and the transfer button. Any other status
        // hides both buttons, their split pane and the empty-content pane.
        if (ActivityStatusEnum.PENDING.getStatus().equals(interviewStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{HANDLERPANE});
            this.getView().setVisible(Boolean.FALSE, new String[]{BUTTON_REJECT});
            //待办
            QuitPageUtils.setLblText(this.getView(), "timetypelabel"
                    , ResManager.loadKDString("创建时间：", "InterviewPanePlugin_3", "hr-htm-formplugin"));
        } else if (ActivityStatusEnum.FINISHED.getStatus().equals(interviewStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{NOCONTENT});
            this.getView().setVisible(Boolean.FALSE, new String[]{BUTTON_TRANSFER});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{BUTTON_TRANSFER});
            this.getView().setVisible(Boolean.FALSE, new String[]{BUTTON_REJECT});
            this.getView().setVisible(Boolean.FALSE, new String[]{BUTTON_SPLIT_PANE});
            this.getView().setVisible(Boolean.FALSE, new String[]{NOCONTENT});
        }
        // A taskswitch of "2" or "3" hides both buttons and labelap3 whatever the status, applied
        // after the branches above.
        if ("2".equals(taskswitch) || "3".equals(taskswitch)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{BUTTON_TRANSFER, BUTTON_REJECT, "labelap3"});
        }
        QuitPageUtils.createLabelAp(this.getView(), LABEL_INTERVIEWSTATUS,
                ActivityStatusEnum.STATUS_CACHE.get(interviewStatus).getStyle(),
                ActivityStatusEnum.STATUS_CACHE.get(interviewStatus).getValue(),
                "pc");
        QuitPageUtils.setLblText(this.getView(), LABEL_HANDLETIME, (String) customParams.get("handletime"));
        QuitPageUtils.setLblText(this.getView(), LABEL_HANDLER, (String) customParams.get("name"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Each key is tested on its own; keys other than these three leave the view unchanged.
        if (OP_DONOTHING_TRANSFER.equals(operateKey)) {
            handleTransfer();
        }
        if (OP_DONOTHING_REJECT.equals(operateKey)) {
            handleReject();
        }
        if (OP_DONOTHING_PREVIEW.equals(operateKey)) {
            interviewPreview();
        }
    }

    private void interviewPreview() {

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customs = new HashMap<>(1);
        customs.put("source", "manager");
        // The management page opens for the current activity id with source set to manager.
        Long activityId = (Long) formShowParameter.getCustomParams().get("id");
        QuitPageUtils.showPage(this.getView(), "htm_interviewmanage", activityId
                , ResManager.loadKDString("离职访谈", "InterviewPanePlugin_4", "hr-htm-formplugin"), customs);
    }

    /**
     * 转交处理
     */
    private void handleTransfer() {
        openPage("htm_activitytransfer", ResManager.loadKDString("转交-", "InterviewPanePlugin_0", "hr-htm-formplugin"));
    }

    /**
     * 驳回处理
     */
    private void handleReject() {
        openPage("htm_activityreject", ResManager.loadKDString("驳回-", "InterviewPanePlugin_1", "hr-htm-formplugin"));
    }

    /**
     * 打开转交或驳回的form
     *
     * @param pageNumber  要打开的表单编号
     * @param optionTitle 弹窗标题前缀
     */
    protected void openPage(String pageNumber, String optionTitle) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long activityId = (Long) formShowParameter.getCustomParams().get("id");
        // optionTitle fills the %s, so the transfer and reject captions differ only in their
        // prefix.
        String caption = String.format(ResManager.loadKDString("%s离职访谈",
                "InterviewPanePlugin_2", "hr-htm-formplugin"), optionTitle);
        // The opened form receives the activity id, the interview activity type, the
        // htm_quithandle page permission and source set to manager.
        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(16);
        customParam.put("id", activityId);
        customParam.put("activity_type", ActivityTypeEnum.INTERVIEW.getType());
        customParam.put("pageperm", "htm_quithandle");
        customParam.put("source", "manager");
        QuitPageUtils.showFormPage(this.getView(), pageNumber, caption, customParam);
    }
}
