/*
 * Drives the administrative introduction letter form in one of two modes, chosen by the
 * "isEditPage" custom parameter. With the parameter, the letter fields are shown and prefilled
 * from the file-transfer handling record of the linked quit application. Without it, a read-only
 * status pane is filled from the caller's custom parameters. A "printpreview" operation is checked
 * against an operate permission before it runs, and after it succeeds the preview is recorded
 * through the letter service. On close, a printed flag in the cache service, which the print
 * plugin sets, makes the form ask whether issuing is finished. On Yes the form adds the current
 * user as task handler, consents the task, updates the quit application and letter, then refreshes
 * the parent.
 */
package kd.hr.htm.formplugin.troletter;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageCallBackType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.business.application.IHtmToHrcsAppService;
import kd.hr.htm.business.domain.repository.PermissionRepository;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyCacheService;
import kd.hr.htm.business.domain.service.troletter.IAdminTroLetterService;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.PrintPriviewTypeEnum;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * 行政介绍信编辑插件
 */
public class AdminTroLetterEditPlugin extends HRDataBaseEdit {

  private static final IAdminTroLetterService adminTroLetterService = IAdminTroLetterService.getInstance();
  private static final IQuitCertifyCacheService cacheService = IQuitCertifyCacheService.getInstance();

  private static final String OPTKEY_PRINTPREVIEW = "printpreview";
  private static final String HTM_PRINT = "htm_print";

  private static final String LABEL_ADMINTROSTATUS = "labeladmintrostatus";
  private static final String LABEL_HANDLETIME = "labelhandletime";
  private static final String LABEL_HANDLER = "labelhandler";
  private static final String LABEL_PERSON_NUMBER = "labelpersonnumber";
  private static final String CONNECTLINE = "connectline";
  private static final String ISLASTRECORD = "islastrecord";
  private static final String HANDLERPANE = "handlerpane";
  private static final String NOCONTENT = "nocontent";
  private static final String LABEL_PREVIEW = "labelpreview";

  @Override
  public void beforeBindData(EventObject e) {
    FormShowParameter formShowParameter = getView().getFormShowParameter();
    // A null or empty value selects the read-only pane; any non-empty value selects the editable
    // letter.
    String isEditPage = (String) formShowParameter.getCustomParam("isEditPage");

    if (HRStringUtils.isEmpty(isEditPage)) {
      //只读展示
      getView().setVisible(false, "letter_flex"); //隐藏信件
      getView().setVisible(true, "letterpane_flex"); //显示信件 pane
      initAdminTroLetterPane();
    } else {
      getView().setVisible(true, "letter_flex");  //显示信件
      getView().setVisible(false, "letterpane_flex"); //隐藏信件 pane
      setValueHandle();
    }
    // Clears the changed flag after the defaults are written, so opening the form does not start
    // out marked as modified.
    getModel().setDataChanged(false);

  }

  /**
   * 给信件设默认
   */
  private void setValueHandle() {
    DynamicObject dataEntity = getModel().getDataEntity(true);
    // The service result is used without a null check, so the quit application is expected to have
    // a file-transfer handling record.
    long quitApplyId = dataEntity.getLong("quitapply.id");
    DynamicObject fileTransLetter = adminTroLetterService.getFileTransLetterHandleByQuitApplyId(quitApplyId);
    getModel().setValue("filerecdep", fileTransLetter.get("filerecdep"));
    getModel().setValue("filerecaddr", fileTransLetter.get("filerecaddr"));
    getModel().setValue("postcode", fileTransLetter.get("postcode"));
    getModel().setValue("contact", fileTransLetter.get("contact"));
    getModel().setValue("phone", fileTransLetter.get("phone"));
    // The change reason is always set to the localized resignation text and the agent to the
    // current user, overwriting whatever the model loaded.
    getModel().setValue("changereason", ResManager.loadKDString("离职", "AdminTroLetterEditPlugin_0", "hr-htm-formplugin", new Object[0]));
    getModel().setValue("agent", UserServiceHelper.getCurrentUserId());
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    FormOperate operate = (FormOperate) args.getSource();
    String operateKey = operate.getOperateKey();
    //打印预览-操作权限校验
    if (OPTKEY_PRINTPREVIEW.equals(operateKey) && !quitHandlePageValPermission()) {
      getView().showErrorNotification(ResManager.loadKDString("您没有开具行政介绍信的功能权限。", "AdminTroLetterEditPlugin_1", "hr-htm-formplugin", new Object[0]));
      args.setCancel(true);
    }
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    super.afterDoOperation(args);
    // A missing or failed result skips recording, so a preview is only written back after the
    // operation succeeded.
    if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
      return;
    }
    FormOperate operate = (FormOperate) args.getSource();
    String operateKey = operate.getOperateKey();
    if (OPTKEY_PRINTPREVIEW.equals(operateKey)) {
      FormShowParameter formShowParameter = getView().getFormShowParameter();
      DynamicObject adminTroLetter = getModel().getDataEntity(true);
      String isEditPage = (String) formShowParameter.getCustomParam("isEditPage");
      //打印预览
      if (!HRStringUtils.isEmpty(isEditPage)) {
        adminTroLetterService.updateAdminTroLetterByPreview(adminTroLetter);
      } else {
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        adminTroLetterService.updateAdminTroLetterByHandLogPreview(HRJSONUtils.getLongValOfCustomParam(customParams.get("troletterid")),
                HRJSONUtils.getLongValOfCustomParam(customParams.get("id")), PrintPriviewTypeEnum.LOG.getValue());
      }
    }
  }


  @Override
  public void beforeClosed(BeforeClosedEvent e) {
    super.beforeClosed(e);
    //是否已点击“打印预览”
    if (cacheService.getIsPrintedCache(getModel().getDataEntity().getLong("id"))) {
      getView().showConfirm(String.format(ResManager.loadKDString("已操作“打印预览”，是否完成行政介绍信开具？", "QuitCertifyEditPlugin_2", "hr-htm-formplugin", new Object[]{})), MessageBoxOptions.OKCancel,
              new ConfirmCallBackListener(HTM_PRINT, this.getPluginName(), MessageCallBackType.Plugin));
      e.setCancel(true);
    }
  }

  @Override
  public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    super.confirmCallBack(messageBoxClosedEvent);
    if (HTM_PRINT.equals(messageBoxClosedEvent.getCallBackId())) {
      // The changed flag and the printed flag are both cleared before any close, so the later
      // close passes beforeClosed without prompting again or warning about unsaved changes.
      getModel().setDataChanged(false);
      cacheService.removePrintedCache(getModel().getDataEntity().getLong("id"));
      if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
        // This re-check uses the fixed form "htm_certifymange", not the parent form used for the
        // preview check. On failure the form stays open, but the printed flag is already gone, so
        // the next close is not intercepted.
        if (!PermissionRepository.getInstance().checkOperatePermission("htm_certifymange", "HRQXX1655", getView().getFormShowParameter().getAppId())) {
          getView().showErrorNotification(ResManager.loadKDString("您没有开具行政介绍信的功能权限。", "AdminTroLetterEditPlugin_1", "hr-htm-formplugin", new Object[0]));
          return;
        }
        //同意
        DynamicObject activityinsObj = getModel().getDataEntity().getDynamicObject("activityins");
        Long currUserId = RequestContext.get().getCurrUserId();
        // When the task status does not allow submission, the handler and consent steps are
        // skipped, but the letter and quit application are still updated below.
        boolean canUseTaskStatus = IHtmToHrcsAppService.getInstance().canSubmitStatus(activityinsObj.getString("taskstatus"));
        if (canUseTaskStatus) {
          //首先添加执行人
          OperationResult activityAddHandlerResult = IHtmToHrcsAppService.getInstance().activityAddHandler(activityinsObj, currUserId);
          if (!activityAddHandlerResult.isSuccess()) {
            getView().showOperationResult(activityAddHandlerResult);
            return;
          }
          //然后同意流程
          OperationResult consentTaskResult = IHtmToHrcsAppService.getInstance().consentTask(activityinsObj.getLong("id"), currUserId, "");
          if (!consentTaskResult.isSuccess()) {
            getView().showOperationResult(consentTaskResult);
            return;
          }
        }
        //更新离职申请及行政介绍信状态
        adminTroLetterService.updateQuitApplyAndAdminTroLetterByPrint(getModel().getDataEntity(true));
        // The parent is refreshed and its actions pushed to the client only on the Yes path. No or
        // Cancel reaches only the close below.
        getView().close();
        getView().getParentView().invokeOperation("refresh");
        getView().sendFormAction(getView().getParentView());
      }
      getView().close();
    }
  }

  /**
   * 初始化行政介绍信信息pane
   */
  private void initAdminTroLetterPane() {
    FormShowParameter formShowParameter = getView().getFormShowParameter();
    Map<String, Object> customParams = formShowParameter.getCustomParams();
    // A pending status hides the handler pane and preview label and relabels the time as creation
    // time. Any other status hides the no-content placeholder instead.
    String adminTroStatus = (String) customParams.get("admintrostatus");
    //待办
    if (ActivityStatusEnum.PENDING.getStatus().equals(adminTroStatus)) {
      getView().setVisible(false, HANDLERPANE);
      getView().setVisible(false, LABEL_PREVIEW);//预览按钮
      QuitPageUtils.setLblText(getView(), "timetypelabel", ResManager.loadKDString("创建时间：", "QuitCertifyViewPlugin_0", "hr-htm-formplugin", new Object[0]));
    } else {
      getView().setVisible(false, NOCONTENT);
    }
    //设置状态
    QuitPageUtils.createLabelAp(getView(), LABEL_ADMINTROSTATUS,
            ActivityStatusEnum.STATUS_CACHE.get(adminTroStatus).getStyle(),
            ActivityStatusEnum.STATUS_CACHE.get(adminTroStatus).getValue(), "pc");

    //设置操作回显信息
    QuitPageUtils.setLblText(getView(), LABEL_HANDLETIME, (String) customParams.get("handletime"));
    QuitPageUtils.setLblText(getView(), LABEL_HANDLER, (String) customParams.get("name"));
    QuitPageUtils.setLblText(getView(), LABEL_PERSON_NUMBER, (String) customParams.get("personnumber"));
    //最后一条记录连接线不显示
    if (customParams.get(ISLASTRECORD) != null && (Boolean) customParams.get(ISLASTRECORD)) {
      // Only an explicit Boolean true hides the connecting line; a missing or false value leaves
      // it shown.
      getView().setVisible(false, CONNECTLINE);
    }
  }

  private boolean quitHandlePageValPermission() {
    IFormView parentView = getView().getParentView();
    String formId;
    // The exact-class comparison means only a plain ListView parent supplies its bill form id. Any
    // other parent, including a ListView subclass, supplies its entity id. The result is checked
    // for permission item "HRQXX1655" in this form's app.
    if (ListView.class.equals(parentView.getClass())) {
      formId = ((ListView) parentView).getBillFormId();
    } else {
      formId = parentView.getEntityId();
    }
    return PermissionRepository.getInstance().checkOperatePermission(formId, "HRQXX1655", getView().getFormShowParameter().getAppId());
  }
}
