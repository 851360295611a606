/*
 * Drives the mobile form where an employee files, views, withdraws or deletes a resignation
 * application. preOpenForm checks permissions and loads the bill, and afterBindData fills defaults
 * and the header. It also builds one activity panel per task and the labels for expected tasks.
 * The page cache keeps the task counts and a collapse flag, which tabSelected, setAllHandleControl
 * and handleHandleFlexOpen read later, so showHandlePanel must run before them. After each
 * operation, afterDoOperation passes the operation key to every handler in turn, and each handler
 * acts only on its own key and a successful result.
 */
package kd.hr.htm.formplugin.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.servicehelper.HPFSTemplatePropertyHandler;
import kd.hr.htm.business.util.HtmPermissionUtil;
import kd.hr.htm.common.bean.dto.ActivityBean;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.PageStatusEnum;
import kd.hr.htm.common.enums.YesNo;
import kd.hr.htm.formplugin.apply.helper.QuitApplyEmpServiceHelper;
import kd.hr.htm.formplugin.apply.helper.QuitApplyServicehelper;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * @Description 移动端员工离职申请单插件
 */
public class QuitApplyEmpMobileBillPlugin extends AbstractMobBillPlugIn implements UploadListener, TabSelectListener {

  private static final Log LOGGER = LogFactory.getLog(QuitApplyEmpMobileBillPlugin.class);

  /**
   * Panel holding the expand and collapse buttons; it is shown only when some tasks sit in the
   * collapsed panels.
   */
  private static final String PANEL_HANDLE_CONTROL = "panel_handle_control";

  private static final String PANEL_HANDLE_UP = "panel_handleup";
  private static final String PANEL_HANDLE_DOWN = "panel_handledown";

  /**
   * Each task group has a _show panel holding the first item and an _other panel holding the rest,
   * which collapses.
   */
  private static final String PANEL_ALL_SHOW = "panel_all_show";
  private static final String PANEL_ALL_OTHER = "panel_all_other";
  private static final String PANEL_PENDING_SHOW = "panel_pending_show";
  private static final String PANEL_PENDING_OTHER = "panel_pending_other";
  private static final String PANEL_FINISH_SHOW = "panel_finish_show";
  private static final String PANEL_FINISH_OTHER = "panel_finish_other";

  private static final String PANEL_GAP = "panel_gap";

  /**
   * Section for expected tasks; it is hidden when collapsed unless the all-tasks count is "0", and
   * hidden outright when the expected count is "0".
   */
  private static final String TASK_ESTIMATE = "task_estimate";
  private static final String PANEL_ESTIMATE_OTHER = "panel_estimate_other";
  private static final String PANEL_ESTIMATE_SHOW = "panel_estimate_show";

  /**
   * Prefix for the generated expected-task labels, with the index added to it, e.g. lbl_estimate0.
   */
  private static final String LBL_ESTIMATE = "lbl_estimate";

  private static final String TABAP = "tabap";

  private static final String TAB_ALL = "tab_all";
  private static final String TAB_PENDING = "tab_pending";
  private static final String TAB_FINISH = "tab_finish";

  private static final String LBL_ALL = "lbl_all";

  /**
   * Operation keys handled in afterDoOperation; the up and down keys both toggle the task panels
   * through handleHandleFlexOpen.
   */
  private static final String OP_UNSUBMIT = "donothing_unsubmit";
  private static final String OP_HANDLE_DOWN = "donothing_handledown";
  private static final String OP_HANDLE_UP = "donothing_handleup";

  /**
   * Page-cache keys. The sizes are stored as decimal strings, and the open flag holds a YesNo
   * value.
   */
  private static final String CACHE_HANDLE_OPEN = "cache_handle_open";
  private static final String CACHE_ESTIMATE_SIZE = "cache_estimate_size";
  private static final String CACHE_ALL_SIZE = "cache_all_size";
  private static final String CACHE_PENDING_SIZE = "cache_pending_size";
  private static final String CACHE_FINISH_SIZE = "cache_finish_size";

  private static final String VECTOR_BAR_CODE = "vector_barcode";

  private static final String APPLY_FLEX = "applyflex";
  private static final String APPLY_VEC = "applyvec";

  /**
   * Fields read back after a withdrawal to build the quit-termination message.
   */
  private static final String SELECT_FIELD = "id,applytype,auditstatus,billstatus,"
      + "quitstatus,terminator,"
      + "terminationtime,terminationreason,terminationdetail,activitystatus,interviewstatus,"
      + "person,personnumber,name,headsculpture,certissuestatus,isviewflow,"
      + "billno,employee,managescope.id,depemp.id,contractenddate,"
      + "cmpemp,isconfirmed";

  @Override
  public void registerListener(EventObject evt) {
    // The tab listener lets tabSelected recompute the expand button's visibility, and the two
    // click targets route to click.
    super.registerListener(evt);
    IFormView view = this.getView();
    Tab tab = view.getControl(TABAP);
    tab.addTabSelectListener(this);
    addClickListeners(APPLY_VEC);
    addClickListeners(APPLY_FLEX);
  }

  @Override
  public void click(EventObject evt) {
    // Every click is passed on to QuitPageUtils.clickApplyFlex, which gets the event, the model
    // and the view.
    super.click(evt);
    QuitPageUtils.clickApplyFlex(evt, this.getModel(), getView());
  }

  @Override
  public void preOpenForm(PreOpenFormEventArgs evt) {
    super.preOpenForm(evt);
    /**
     * 非审批流打开时，需有离职申请单的查询、新增权限才可以查询申请单信息
     */
    final BillShowParameter billShowParameter = (BillShowParameter) evt.getSource();
    // The app id for the permission check goes on the show parameter before the checks below run.
    billShowParameter.setCustomParam("checkRightAppId", "hssc");
    String query = "47150e89000000ac";
    String entityId = evt.getFormShowParameter().getFormId();
    String parentFormId = evt.getFormShowParameter().getParentFormId();
    // The query and add permissions are checked only when there is no parent form or its id lacks
    // "wf_approval". A null parent therefore still goes through both checks.
    if (parentFormId == null || !parentFormId.contains("wf_approval")) {
      if (!HtmPermissionUtil.checkPermission(entityId, query)) {
        // Cancelling with a message stops the form from opening, and the return skips the add
        // check and the data load.
        evt.setCancel(true);
        String noPermTips = ResManager.loadKDString("无“员工离职申请”的“查询”权限，请联系管理员。",
            "QuitApplyEmpPlugin_2", "hr-htm-formplugin");
        evt.setCancelMessage(noPermTips);
        return;
      }
      String add = "47156aff000000ac";
      if (!HtmPermissionUtil.checkPermission(entityId, add)) {
        evt.setCancel(true);
        String noPermTips = ResManager.loadKDString("无“员工离职申请”的“新增”权限，请联系管理员。",
            "QuitApplyEmpPlugin_3", "hr-htm-formplugin");
        evt.setCancelMessage(noPermTips);
        return;
      }
    }
    LOGGER.info("wfformid=={}", parentFormId);

    // For any parent whose id contains "wf_", handleEmpApplyLoad is skipped, and the form opens
    // with the bill the framework supplies.
    if (parentFormId != null && parentFormId.contains("wf_")) {
      return;
    }
    QuitApplyServicehelper.handleEmpApplyLoad(evt);
  }

  @Override
  public void afterBindData(EventObject evt) {
    super.afterBindData(evt);
    IFormView formView = this.getView();
    IDataModel dataModel = this.getModel();
    formView.setVisible(Boolean.TRUE, new String[]{"flex_apply"});
    // The dirty flag is read before defaults are written so that it can be put back at the end.
    boolean isChanged = dataModel.getDataChanged();
    QuitApplyServicehelper.setAddNewDefault(dataModel, formView.getFormShowParameter());
    QuitApplyServicehelper.setDefaultAffaction("htm_quitapplyemp", this.getModel(),
        HPFSTemplatePropertyHandler.isNewTemplate() ? "1" : "0");
    // 设置表头
    QuitApplyEmpServiceHelper.setBillHeader(this.getModel(), this.getView());
    // 处理申请流程展现
    QuitApplyEmpServiceHelper.handleApplyFlexOpen(formView);
    // 处理面板
    this.showHandlePanel(dataModel);
    // 处理流程默认收起
    this.handleHandleFlexOpen();

    QuitPageUtils.setNameAndNumber(this.getView());

    // The status comes from the show parameter, which updateOperationStatus sets to VIEW after a
    // save, so the refresh that follows goes down the view branch.
    OperationStatus status = this.getView().getFormShowParameter().getStatus();
    LOGGER.info("mobbillstatus1=={}", status.toString());
    if (HRStringUtils.equals(status.toString(), OperationStatus.VIEW.toString())) {
      QuitPageUtils.setAttachmentDefaultImage(getView());
    } else {
      getView().setVisible(false, "defaultflex");
      getView().setVisible(true, "attachmentpanel");
    }

    // Defaults and header values written above mark the model as changed. Resetting the flag keeps
    // an untouched bill from showing as modified, while real earlier edits stay flagged.
    if (!isChanged) {
      dataModel.setDataChanged(false);
    }
  }

  @Override
  public void propertyChanged(PropertyChangedArgs evt) {
    super.propertyChanged(evt);
    String propertyName = evt.getProperty().getName();
    // Only the first entry of the change set is read, so batch changes of several rows are handled
    // through row 0 alone.
    Object newValue = evt.getChangeSet()[0].getNewValue();
    Object oldValue = evt.getChangeSet()[0].getOldValue();
    // 处理员工离职申请人变化后的逻辑
    QuitApplyServicehelper.handlePersonChange(this.getModel(), this.getView(), propertyName, newValue,
                                    "mobile");
    // 预计离职日期变化后的逻辑
    QuitApplyServicehelper.handleExpectQuitDateChange(this.getModel(), propertyName, newValue);
    // 处理邮箱字段
    QuitApplyServicehelper.emailCheck(this.getView(), propertyName, newValue, oldValue, true);
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    // The three validators run in order on the same args. Each one can cancel the operation, and
    // the later ones still run after that.
    super.beforeDoOperation(args);
    // 保存前校验
    QuitApplyServicehelper.empSaveValidate(args, this.getView());
    // 编辑方式检查
    QuitApplyServicehelper.empEditValidate(args, this.getView());
    // 撤销方式检查
    QuitApplyServicehelper.empUnsubmitValidate(args, this.getView());
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    super.afterDoOperation(args);
    String key = args.getOperateKey();
    // Every handler below receives every key and checks for itself whether it applies.
    QuitApplyEmpServiceHelper.clickApplyFlex(this.getView(), key);
    this.clickHandleFlex(key);
    this.updateOperationStatus(args, key);
    this.afterUnsubmit(key, args);
    this.afterDelete(key, args);
    this.afterSubmit(key, args);

    // updateOperationStatus has already set the status to VIEW, so the refresh rebinds the saved
    // bill in view mode.
    if ("save".equals(key) && args.getOperationResult().isSuccess()) {
      this.getView().invokeOperation("refresh");
    }

    // 编辑
    if ("modify".equals(key) && args.getOperationResult().isSuccess()) {
      this.getView().setStatus(OperationStatus.EDIT);
    }

  }

  @Override
  public void tabSelected(TabSelectEvent tabSelectEvent) {
    String key = tabSelectEvent.getTabKey();
    IPageCache cache = this.getPageCache();
    IFormView view = this.getView();
    // 待处理、已完成页签下活动超过1个时展示【收起/查看更多】按钮，全部页签另行判断
    if (TAB_PENDING.equals(key)) {
      String pendingSize = cache.get(CACHE_PENDING_SIZE);
      // A missing cache entry, as when showHandlePanel returned early, counts as 0 and hides the
      // button.
      int size = HRStringUtils.isEmpty(pendingSize) ? 0 : Integer.parseInt(pendingSize);
      view.setVisible(size > 1 ? Boolean.TRUE : Boolean.FALSE, new String[]{PANEL_HANDLE_CONTROL});
    } else if (TAB_FINISH.equals(key)) {
      String finishSize = cache.get(CACHE_FINISH_SIZE);
      int size = HRStringUtils.isEmpty(finishSize) ? 0 : Integer.parseInt(finishSize);
      view.setVisible(size > 1 ? Boolean.TRUE : Boolean.FALSE, new String[]{PANEL_HANDLE_CONTROL});
    } else if (TAB_ALL.equals(key)) {
      this.setAllHandleControl(cache, view);
    }
  }

  /**
   * For the all tab, the button is hidden only when there is at most one activity and at most two
   * expected tasks, since those fit in the _show panels. For example, all=1 with estimate=3 shows
   * it, because the third label sits in panel_estimate_other.
   */
  private void setAllHandleControl(IPageCache cache, IFormView view) {
    String allSize = cache.get(CACHE_ALL_SIZE);
    int size = HRStringUtils.isEmpty(allSize) ? 0 : Integer.parseInt(allSize);
    String estimateSize = cache.get(CACHE_ESTIMATE_SIZE);
    int otherSize = HRStringUtils.isEmpty(estimateSize) ? 0 : Integer.parseInt(estimateSize);
    view.setVisible(size <= 1 && otherSize <= 2 ? Boolean.FALSE : Boolean.TRUE,
        new String[]{PANEL_HANDLE_CONTROL});
  }

  private void afterSubmit(String key, AfterDoOperationEventArgs args) {
    // 提交后弹出成功窗
    if ("submit".equals(key) && args.getOperationResult().isSuccess()) {
      Map<String, Object> params = new HashMap<>(16);
      params.put("type", PageStatusEnum.VIEW.getValue());
      params.put("id", this.getModel().getValue("id"));
      params.put("url", "images/mobile/emotion/gyl_success_3336_192.png");
      params.put("content",
          ResManager.loadKDString("您的离职申请已成功提交。", "QuitApplyEmpMobileBillPlugin_1", "hr-htm-formplugin"));
      // The view's mutex is released before the success page replaces the current form, which may
      // matter for a lock held by the view.
      MutexHelper.release(this.getView());
      // The success page gets type VIEW and the bill id, so it can go back to the submitted bill.
      QuitPageUtils.showMobileForm(this.getView(), "htm_operatesuccess", "htm_quitapplyemp_mob",
          ShowType.InCurrentForm, params);
    }
  }

  private void afterUnsubmit(String key, AfterDoOperationEventArgs args) {
    if (OP_UNSUBMIT.equals(key) && args.getOperationResult().isSuccess()) {
      // 处理终止
      Tuple<Boolean, String> termResult = IQuitApplyService.getInstance()
          .handleTerminationWithDataModel(
              this.getModel().getDataEntity().getLong("id"),
              this.getModel());
      if (!termResult.item1) {
        this.getView().showErrorNotification(termResult.item2);
        return;
      }
      // The bill is read again with SELECT_FIELD after termination, so the message is built from
      // the values stored after it.
      Long id = this.getModel().getDataEntity().getLong("id");
      DynamicObject quitApplyDy = QuitApplyHelper.getInstance()
          .queryOne(SELECT_FIELD, id);
      IQuitStaffService.getInstance().sendQuitTermMsg(quitApplyDy);
      // 撤销成功提示
      Map<String, Object> params = new HashMap<>(16);
      params.put("content",
          ResManager.loadKDString("您的离职申请已成功撤销。", "QuitApplyEmpMobileBillPlugin_2", "hr-htm-formplugin"));
      params.put("url", "images/mobile/emotion/cgcx_168_96.png");
      // 撤销之后把状态改为新增，创建一张新单
      params.put("type", PageStatusEnum.NEW.getValue());
      QuitPageUtils.showMobileForm(this.getView(), "htm_operatesuccess", "htm_quitapplyemp_mob",
          ShowType.InCurrentForm, params);
    }
  }

  private void afterDelete(String key, AfterDoOperationEventArgs args) {
    if ("delete".equals(key) && args.getOperationResult().isSuccess()) {
      Map<String, Object> params = new HashMap<>(16);
      // As with withdrawal, the deleted bill's id is not passed, and type NEW leads to a blank
      // application.
      params.put("type", PageStatusEnum.NEW.getValue());
      params.put("content",
          ResManager.loadKDString("您的离职申请已成功删除。", "QuitApplyEmpMobileBillPlugin_3", "hr-htm-formplugin"));
      params.put("url", "images/mobile/emotion/cgsc_168_96.png");
      QuitPageUtils.showMobileForm(this.getView(), "htm_operatesuccess", "htm_quitapplyemp_mob",
          ShowType.InCurrentForm, params);
    }
  }

  private void showHandlePanel(IDataModel dataModel) {
    String billStatus = dataModel.getDataEntity().getString("billstatus");
    // 单据状态为G或A时不展示处理信息
    if (HRStringUtils.equals("G", billStatus)
        || HRStringUtils.equals("A", billStatus)) {
      return;
    }
    IPageCache cache = this.getPageCache();
    // 初始化全部任务，缓存全部任务数量
    int allSize = this.initActivity(null, PANEL_ALL_SHOW, PANEL_ALL_OTHER);
    cache.put(CACHE_ALL_SIZE, String.valueOf(allSize));
    // 初始化待处理任务，缓存待处理任务数量
    int pendingSize = this
        .initActivity(ActivityStatusEnum.PENDING.getStatus(), PANEL_PENDING_SHOW,
            PANEL_PENDING_OTHER);
    cache.put(CACHE_PENDING_SIZE, String.valueOf(pendingSize));
    // 初始化已完成任务，缓存已完成任务数量
    int finishSize = this
        .initActivity(ActivityStatusEnum.FINISHED.getStatus(), PANEL_FINISH_SHOW,
            PANEL_FINISH_OTHER);
    cache.put(CACHE_FINISH_SIZE, String.valueOf(finishSize));
    // 初始化预计处理任务，缓存预计处理任务数量
    int estimateSize = this.initEstimateActivity();
    cache.put(CACHE_ESTIMATE_SIZE, String.valueOf(estimateSize));
  }

  /**
   * Returns the activity count and builds the panels for it. The containers are created first,
   * because showForm targets child keys that must already exist.
   */
  private int initActivity(String status, String showKey, String otherKey) {
    Tuple<List<ActivityBean>, Map<String, String>> activityInfo = IActivityHandleService
        .getInstance().getActivitiesByStatus(this.getModel().getDataEntity().getLong("id"),
            status);
    int size = activityInfo.item1.size();
    // With no activities, no containers are built and the caller caches "0".
    if (size == 0) {
      // 无任务
      return 0;
    }
    // 1、创建默认展示第一条活动的flex
    this.createDefaultShowPanel(showKey);
    // 2、创建其余活动的flex，默认收起
    this.createOtherShowPanel(otherKey, size);

    // 3、在各flex中打开活动面板
    for (int index = 0; index < size; index++) {
      FormShowParameter showParameter = new FormShowParameter();
      showParameter.setFormId("htm_activitypanelmob");
      showParameter.getOpenStyle().setShowType(ShowType.InContainer);
      Map<String, Object> params = new HashMap<>(16);
      // Each embedded panel receives the shared handler map together with its own ActivityBean.
      params.put("handler", activityInfo.item2);
      params.put("activityInfo", activityInfo.item1.get(index));
      showParameter.setCustomParams(params);
      // Index 0 goes into the show panel and the others into the other panel. For example, with
      // size 3 and showKey panel_all_show the targets are panel_all_show0, panel_all_other1 and
      // panel_all_other2, which match the children built above.
      String targetKey = index == 0 ? showKey : otherKey;
      showParameter.getOpenStyle().setTargetKey(targetKey + index);
      this.getView().showForm(showParameter);
    }
    return size;
  }

  private void createDefaultShowPanel(String key) {
    HRFlexPanelAp.Builder flexPanelBuilder;
    FlexPanelAp headPanelAp = QuitPageUtils.createColumnFlexPanel(key).build();
    // The single child key is the panel key with "0" added, the same key initActivity targets for
    // index 0.
    flexPanelBuilder = QuitPageUtils.createColumnFlexPanel(key + 0);
    headPanelAp.getItems().add(flexPanelBuilder.build());
    this.getView().updateControlMetadata(key, headPanelAp.createControl());
  }

  private void createOtherShowPanel(String key, int size) {
    HRFlexPanelAp.Builder flexPanelBuilder;
    FlexPanelAp headPanelAp = QuitPageUtils.createColumnFlexPanel(key).build();
    // Children start at index 1 because index 0 lives in the show panel. A size of 1 leaves this
    // panel empty.
    for (int index = 1; index < size; index++) {
      flexPanelBuilder = QuitPageUtils.createColumnFlexPanel(key + index);
      // The 8px top margin separates the stacked activity panels; the first child in the show
      // panel has none.
      flexPanelBuilder.setMarginTop("8px");
      headPanelAp.getItems().add(flexPanelBuilder.build());
    }
    this.getView().updateControlMetadata(key, headPanelAp.createControl());
  }

  private int initEstimateActivity() {
    Tuple<List<ActivityBean>, Map<String, String>> activityInfo = IActivityHandleService
        .getInstance().getActivitiesByStatus(this.getModel().getDataEntity().getLong("id"),
            " ");
    int size = activityInfo.item1.size();
    // With no tasks, neither estimate panel is rebuilt and the caller caches "0".
    if (size == 0) {
      return size;
    }
    HRLabelAp.Builder lblBuilder;
    FlexPanelAp headPanelAp = QuitPageUtils.createColumnFlexPanel(PANEL_ESTIMATE_SHOW)
        .setPaddingLeft("16px").build();
    FlexPanelAp otherPanelAp = QuitPageUtils.createColumnFlexPanel(PANEL_ESTIMATE_OTHER)
        .setPaddingLeft("16px").build();
    for (int index = 0; index < size; index++) {
      lblBuilder = new HRLabelAp.Builder(LBL_ESTIMATE + index);
      lblBuilder.setForeColor("#666666").setFontSize(14)
          .setName(activityInfo.item1.get(index).getName()).setMarginTop("4px");
      LabelAp label = lblBuilder.build();
      // The first two labels always go in the visible panel and the rest in the collapsible one,
      // matching the "more than 2" threshold in setAllHandleControl. For example, 3 tasks put
      // lbl_estimate0 and lbl_estimate1 in the show panel and lbl_estimate2 in the other panel.
      if (index < 2) {
        headPanelAp.getItems().add(label);
      } else {
        otherPanelAp.getItems().add(label);
      }
    }
    // Both panels are replaced even when the other panel stays empty, so stale labels from an
    // earlier build are cleared.
    this.getView().updateControlMetadata(PANEL_ESTIMATE_SHOW, headPanelAp.createControl());
    this.getView().updateControlMetadata(PANEL_ESTIMATE_OTHER, otherPanelAp.createControl());
    return size;
  }

  private void updateOperationStatus(AfterDoOperationEventArgs args, String key) {
    if ("save".equals(key) && args.getOperationResult().isSuccess()) {
      // Only the show parameter's status changes here. The refresh in afterDoOperation turns it
      // into the view state.
      this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
  }

  private void clickHandleFlex(String key) {
    // Either key toggles the panels; the key does not set the direction.
    if (!OP_HANDLE_DOWN.equals(key) && !OP_HANDLE_UP.equals(key)) {
      return;
    }
    this.handleHandleFlexOpen();
  }

  /**
   * Each call toggles the panels and stores the opposite flag, so the flag names the action the
   * next call will take. An empty flag counts as NO, which gives a collapsed view on first load
   * and stores YES, so the next click expands.
   */
  private void handleHandleFlexOpen() {
    IPageCache cache = this.getPageCache();
    String isOpen = cache.get(CACHE_HANDLE_OPEN);
    IFormView view = this.getView();
    // 首次加载时标志为空，按收起处理
    if (HRStringUtils.isEmpty(isOpen)) {
      isOpen = YesNo.NO.getValue();
      // On first load the expand button's visibility is computed from the cached sizes, and later
      // calls reuse it.
      this.setAllHandleControl(cache, view);
    }

    String allSize = cache.get(CACHE_ALL_SIZE);

    if (YesNo.NO.getValue().equals(isOpen)) {
      view.setVisible(Boolean.FALSE,
          new String[]{
              PANEL_GAP,
              PANEL_ALL_OTHER,
              PANEL_FINISH_OTHER,
              PANEL_PENDING_OTHER,
              PANEL_HANDLE_UP
          });
      // When the all-tasks count is "0", only the extra estimate labels collapse. Otherwise the
      // whole expected-task section hides while collapsed.
      if ("0".equals(allSize)) {
        view.setVisible(Boolean.FALSE, new String[]{PANEL_ESTIMATE_OTHER});
      } else {
        view.setVisible(Boolean.FALSE, new String[]{TASK_ESTIMATE});
      }
      view.setVisible(Boolean.TRUE, new String[]{PANEL_HANDLE_DOWN});
      cache.put(CACHE_HANDLE_OPEN, YesNo.YES.getValue());
    } else {
      view.setVisible(Boolean.TRUE,
          new String[]{
              TASK_ESTIMATE,
              PANEL_ALL_OTHER,
              PANEL_FINISH_OTHER,
              PANEL_PENDING_OTHER,
              PANEL_HANDLE_UP
          });
      // With no activities the gap is hidden even when expanded, because no activity panels sit
      // above the expected tasks.
      if ("0".equals(allSize)) {
        view.setVisible(Boolean.TRUE, new String[]{PANEL_ESTIMATE_OTHER});
        view.setVisible(Boolean.FALSE, new String[]{PANEL_GAP});
      } else {
        view.setVisible(Boolean.TRUE, new String[]{PANEL_GAP});
      }
      view.setVisible(Boolean.FALSE, new String[]{PANEL_HANDLE_DOWN});
      cache.put(CACHE_HANDLE_OPEN, YesNo.NO.getValue());
    }

    // This runs after either branch so an empty estimate group always ends hidden. If the estimate
    // count is nonzero and the all count is "0", the empty all panel is hidden instead. A missing
    // cache entry matches neither case.
    String estimateSize = cache.get(CACHE_ESTIMATE_SIZE);
    if ("0".equals(estimateSize)) {
      view.setVisible(Boolean.FALSE, new String[]{PANEL_GAP, TASK_ESTIMATE});
    } else if ("0".equals(allSize)) {
      view.setVisible(Boolean.FALSE, new String[]{"panel_all"});
    }

  }

}
