/*
 * Drives a dialog that hands activity instances of the cooperation, interview or
 * file-transfer-letter types to new handlers. A regular user picks one handler (transfer) and a
 * manager picks several (assign), and beforeBindData shows only the matching field. Both pickers
 * hide the leaving employee, and for non-managers also the current handlers. beforeDoOperation
 * stops a non-manager from choosing someone who already handles an instance. After a successful
 * "donothing_transfer" operation, afterDoOperation reloads the instances, refuses batches
 * containing switch state "3", runs transfer or assign, folds in a task-status check, and reports
 * the result in a list or to the parent view.
 */
package kd.hr.htm.formplugin.activity;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.htm.business.application.IHtmToHrcsAppService;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.business.domain.repository.FileTransLetterRepository;
import kd.hr.htm.business.domain.repository.InterviewRepository;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.common.enums.ActivityTypeEnum;

/**
 * 活动转交窗口插件
 */
public class ActivityTransferDialogPlugin extends ActivityCommonDialogPlugin
    implements BeforeF7SelectListener {

  private static final Log LOG = LogFactory.getLog(ActivityTransferDialogPlugin.class);

  /**
   * Fields loaded by getActivityInfos for the picker filter and the handler check: the leaving
   * employee's person number and the instance's current handler collection.
   */
  private static final String QUERY_FIELDS = "id,quitapply.personnumber,activityins.handlers";

  /**
   * activityins.taskswitch is read in afterDoOperation so that instances with value "3" can be
   * refused with the shared-center message; activityins.taskstatus feeds the status check.
   */
  private static final String TRANSFER_SELECT_FIELDS = "id,activityins,activityins"
      + ".taskswitch,activityins.taskstatus,activity,quitapply.personnumber,quitapply.name";

  private static final String FIELD_HANDLER = "handler";

  private static final String FIELD_HANDLERS = "handlers";

  /**
   * Both handler controls send their F7 selection to beforeF7Select, so the same exclusion filter
   * applies whichever field is visible.
   */
  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    BasedataEdit handler = (BasedataEdit) this.getControl(FIELD_HANDLER);
    handler.addBeforeF7SelectListener(this);
    MulBasedataEdit handlers = (MulBasedataEdit) this.getControl(FIELD_HANDLERS);
    handlers.addBeforeF7SelectListener(this);
  }

  @Override
  public void beforeBindData(EventObject e) {
    super.beforeBindData(e);
    IFormView view = this.getView();
    // In manager mode the multi-handler field is required and the single one hidden; otherwise the
    // reverse, so exactly one handler field is visible and required.
    if (this.isManager()) {
      MulBasedataEdit handlers = (MulBasedataEdit) getControl(FIELD_HANDLERS);
      handlers.setMustInput(true);
      // 管理员转交时隐藏转交人字段
      view.setVisible(Boolean.FALSE, FIELD_HANDLER);
    } else {
      BasedataEdit fieldEdit = (BasedataEdit) getControl(FIELD_HANDLER);
      fieldEdit.setMustInput(true);
      view.setVisible(Boolean.FALSE, FIELD_HANDLERS);
    }
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    // Skips the check if an earlier step already cancelled, or for managers, because checkHandler
    // reads the single handler field that manager mode hides.
    if (args.isCancel() || this.isManager()) {
      return;
    }
    // 校验转交人是否已是当前处理人
    this.checkHandler(args);
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs evt) {
    super.afterDoOperation(evt);
    if (evt.getOperationResult() == null || !evt.getOperationResult().isSuccess()) {
      return;
    }
    String key = evt.getOperateKey();
    // Only the transfer operation continues; other successful operations in this dialog end here.
    if (!"donothing_transfer".equals(key)) {
      return;
    }

    List<Long> ids = this.getIds();
    String activityType = this.getActivityType();
    boolean isFromDetail = this.isFromDetail();
    boolean isManager = this.isManager();
    // Reloads the instances with TRANSFER_SELECT_FIELDS. If the service returns null, result stays
    // null, and the detail branch below reports the unknown-activity-type message.
    Tuple<DynamicObject[], List<Long>> handles =
        IActivityHandleService.getInstance().getActivityIns(activityType, TRANSFER_SELECT_FIELDS,
            ids);
    Tuple<Boolean, Map<Long, String>> result = null;
    if (handles != null) {
      DynamicObject[] dys = handles.item1;
      // 共享中心
      if (dys.length == 1 && "3".equals(dys[0].getString("activityins.taskswitch"))) {
        this.getView().showErrorNotification(ResManager.loadKDString(
            "该任务已进入HR共享中心处理，不支持该操作，如有需要请联系HR共享中心管理员。",
            "ActivityListPlugin_3", "hr-htm-formplugin"));
        return;
      }

      // Covers batches: a single instance in state "3" blocks the whole batch, and the return
      // comes before transfer, so nothing is handed over.
      if (Arrays.stream(dys).filter(dy -> "3".equals(dy.getString("activityins.taskswitch")))
          .findAny().isPresent()) {
        this.getView().showErrorNotification(ResManager.loadKDString(
            "该任务已进入HR共享中心处理，不支持该操作，如有需要请联系HR共享中心管理员。",
            "ActivityListPlugin_3", "hr-htm-formplugin"));
        return;
      }
      // Transfer runs before the status check, so a status failure does not stop the service call;
      // it only changes what is reported.
      result = this.transfer(isManager, activityType, handles,
          this.getModel().getDataEntity().getString("description"));

      // 校验完成状态数据是否可转交
      Tuple<Boolean, Map<Long, String>> canSubmitStatusResult = this.transferCanSubmitStatus(handles);
      // On a status failure, a successful transfer result is replaced entirely, while a failed one
      // gets the status messages added to its map; an entry with the same instance id is
      // overwritten.
      if (Boolean.FALSE.equals(canSubmitStatusResult.item1)) {
        if (Boolean.TRUE.equals(result.item1)) {
          result = canSubmitStatusResult;
        } else {
          result.item2.putAll(canSubmitStatusResult.item2);
        }
      }
    }

    // List callers get a per-record summary. Detail callers close the parent on success for
    // non-managers, or refresh it for managers.
    if (!isFromDetail) {
      this.showOperateResult(result, handles, ids);
    } else if (result != null && result.item1) {
      if (!isManager) {
        this.invokeParentView("close",
            ResManager.loadKDString("操作成功", "ActivityTransferDialogPlugin_1", "hr-htm-formplugin"));
      } else {
        this.invokeParentView("refresh",
            ResManager.loadKDString("操作成功", "ActivityTransferDialogPlugin_1", "hr-htm-formplugin"));
      }
    } else {
      // The detail view holds one instance, so the failure message is looked up by the first
      // instance's id, and the operation is then marked failed with that message.
      String msg = result == null
          ? ResManager.loadKDString("操作失败：未知的活动类型", "ActivityTransferDialogPlugin_2",
          "hr-htm-formplugin")
          : result.item2.get(handles.item1[0].getLong("activityins.id"));
      evt.getOperationResult().setMessage(msg);
      evt.getOperationResult().setSuccess(false);
    }
  }

  /**
   * 转交
   *
   * @param isManager isManager
   * @param activityType activityType
   * @param handles handles
   * @param description description
   * @return 转交结果及失败信息
   */
  private Tuple<Boolean, Map<Long, String>> transfer(boolean isManager, String activityType,
      Tuple<DynamicObject[], List<Long>> handles, String description) {
    DynamicObject activityDy = this.getModel().getDataEntity();

    Tuple<Boolean, Map<Long, String>> result;
    // 管理员转交
    if (isManager) {
      // Managers assign to the whole handler collection; everyone else transfers to the single
      // chosen handler. Both options pass the dialog's description text.
      result = IActivityHandleService.getInstance().dealAssign(activityType, handles,
          activityDy.getDynamicObjectCollection(FIELD_HANDLERS), description);
    } else {
      result = IActivityHandleService.getInstance().dealTransfer(activityType, handles,
          activityDy.getDynamicObject(FIELD_HANDLER), description);
    }

    return result;
  }

  /**
   * 转交完成状态数据是否可转交
   *
   * @param handles handles
   * @return 是否可转交及不可转交信息
   */
  private Tuple<Boolean, Map<Long, String>> transferCanSubmitStatus(
      Tuple<DynamicObject[], List<Long>> handles) {

    // Maps each instance id whose task status canSubmitStatus rejects to a refusal message.
    Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(handles.item1.length);

    // 遍历活动实例，校验任务状态
    for (DynamicObject dynamicObject : handles.item1) {

      String taskStatus = dynamicObject.getString("activityins.taskstatus");
      Long taskId = dynamicObject.getLong("activityins.id");
      if (!(IHtmToHrcsAppService.getInstance().canSubmitStatus(taskStatus))) {
        resultMap.put(taskId,
            ResManager.loadKDString("完成的活动被驳回后不允许转交。", "ActivityHandleListServiceImpl_15",
                "hr-htm-business"));
      }
    }

    // 返回无不可转交数据
    if (CollectionUtils.isEmpty(resultMap)) {
      // With no refusals the map is null, so callers read item2 only when item1 is false. Example:
      // of three instances one is rejected, giving (false, {thatId: message}).
      return Tuple.create(true, null);
    }

    return Tuple.create(false, resultMap);
  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent evt) {
    DynamicObject[] dys = this.getActivityInfos();
    // Null when the activity type matches none of the three repositories; the picker is then left
    // unfiltered.
    if (dys == null) {
      return;
    }
    // 排除离职员工本人，非管理员转交时还排除当前处理人
    List<String> personNumbers = new ArrayList<>();
    Stream.of(dys).forEach(dy -> {
      personNumbers.add(dy.getString("quitapply.personnumber"));
      if (!this.isManager()) {
        DynamicObjectCollection handlers = dy.getDynamicObjectCollection("activityins.handlers");
        personNumbers.addAll(handlers.stream()
            .map(item -> item.getString("fbasedataid.number"))
            .collect(Collectors.toList()));
      }
    });
    ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter()
        .setFilter(new QFilter("number", "not in", personNumbers));
  }

  private void checkHandler(BeforeDoOperationEventArgs args) {
    // 是否存在转交单据是当前转交人处理的
    DynamicObject[] dys = this.getActivityInfos();
    if (dys == null) {
      return;
    }
    // Reads the handler the user chose in the single-handler field, which is the required field in
    // non-manager mode.
    DynamicObject handler = this.getModel().getDataEntity().getDynamicObject(FIELD_HANDLER);
    String number = handler.getString("number");
    for (DynamicObject dy : dys) {
      if (this.isManager()) {
        continue;
      }
      DynamicObjectCollection handlers = dy.getDynamicObjectCollection("activityins.handlers");
      // At the first instance whose handlers include the chosen number, it logs that instance id,
      // shows the refresh message and cancels the operation.
      if (handlers.stream().anyMatch(
          item -> number.equals(item.getString("fbasedataid.number")))) {
        LOG.info("ActivityTransferDialogPlugin.checkHandler-handle-change-id={}",
            dy.getString("id"));
        this.getView().showErrorNotification(ResManager.loadKDString("操作失败：当前处理人已发生变更，请刷新页面。",
            "ActivityTransferDialogPlugin_0", "hr-htm-formplugin"));
        args.setCancel(true);
        return;
      }
    }
  }

  /**
   * 获取活动任务
   *
   * @return DynamicObject[]
   */
  private DynamicObject[] getActivityInfos() {
    // 离职任务明细Id
    List<Long> ids = new ArrayList<>();
    // Detail mode reads one id from the "id" parameter; list mode round-trips the "ids" parameter
    // through JSON to get a List of Long.
    Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
    if (this.isFromDetail()) {
      ids.add(HRJSONUtils.getLongValOfCustomParam(customParams.get("id")));
    } else {
      ids.addAll(JSON.parseArray(JSON.toJSONString(customParams.get("ids")), Long.class));
    }
    String activityType = this.getActivityType();
    // Stays null for an activity type outside the three branches.
    DynamicObject[] dys = null;
    if (ActivityTypeEnum.COOP.getType().equals(activityType)) {
      dys = CoopHandleRepository.getInstance().query(QUERY_FIELDS, ids);
    } else if (ActivityTypeEnum.INTERVIEW.getType().equals(activityType)) {
      dys = InterviewRepository.getInstance().query(QUERY_FIELDS, ids);
    } else if (ActivityTypeEnum.FILETRANSLETTER.getType().equals(activityType)) {
      dys = FileTransLetterRepository.getInstance().query(QUERY_FIELDS, ids);
    }
    return dys;
  }
}
