/*
 * Lists administrative introduction letters and narrows them with four filters: a deadline is set,
 * the letter is effective, the quit application's status is "0" or "1", and the quit application's
 * org is one the user may see. The remaining-days column is computed per row from the current time
 * to the deadline. After an issue or confirm-finish operation succeeds, the selected rows are
 * handed to the letter service. A Yes answer on the letter-log confirm opens the detail page for
 * the focused row.
 */
package kd.hr.htm.formplugin.troletter;

import java.util.Arrays;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.htm.business.domain.service.troletter.IAdminTroLetterService;
import kd.hr.htm.common.enums.YesNo;
import kd.hr.htm.common.utils.QuitDateUtils;

/**
 * 行政介绍信列表插件
 */
public class AdminTroLetterListPlugin extends HRDataBaseList {

  /**
   * Held per plugin instance, unlike the static service fields in the edit and print plugins.
   */
  private IAdminTroLetterService adminTroLetterService = IAdminTroLetterService.getInstance();

  @Override
  public void setFilter(SetFilterEvent setFilterEvent) {
    super.setFilter(setFilterEvent);
    setFilterEvent.getQFilters().add(QFilter.isNotNull("deadline"));
    setFilterEvent.getQFilters().add(new QFilter("iseffective", "=", YesNo.YES.getValue()));
    // Splitting "0,1" gives the two status values "0" and "1" for the "in" filter.
    setFilterEvent.getQFilters().add(new QFilter("quitapply.admintrostatus", "in", Arrays.asList("0,1".split(","))));
    //机构权限过滤
    HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId()
            , "htm"
            , "htm_admintroletter"
            , "47150e89000000ac");
    // With no permission result no org filter is added, so rows are limited only by the three
    // filters above.
    if (result == null) {
      return;
    }
    // Users with all-org permission see every org; everyone else is limited to the orgs returned
    // for them.
    if (!result.hasAllOrgPerm()) {
      setFilterEvent.getQFilters().add(new QFilter("quitapply.org", "in", result.getHasPermOrgs()));
    }
  }

  @Override
  public void packageData(PackageDataEvent event) {
    AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
    String fieldKey = columnDesc.getFieldKey();
    // Only the "daysremaining" column is formatted; a row with no deadline keeps an empty cell.
    if (HRStringUtils.equals(fieldKey, "daysremaining")) {
      DynamicObject row = event.getRowData();
      Date deadLine = row.getDate("deadline");
      if (deadLine != null) {
        event.setFormatValue(QuitDateUtils.getDateDiff(new Date(), deadLine));
      }
    }
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    super.afterDoOperation(args);
    if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
      return;
    }
    FormOperate operate = (FormOperate) args.getSource();
    ListSelectedRowCollection selectedRows = this.getSelectedRows();
    String operateKey = operate.getOperateKey();
    //下发
    if ("tbl_isu".equals(operateKey)) {
      adminTroLetterService.isuAdminTroLetterValidate(args, selectedRows, this, false);
    }
    //确认完成
    if ("tbl_cfm".equals(operateKey)) {
      adminTroLetterService.confirmFinishValidate(args, selectedRows, this);
    }
  }

  @Override
  public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    super.confirmCallBack(messageBoxClosedEvent);
    if ("htm_admintroletterlog_callbackid".equals(messageBoxClosedEvent.getCallBackId())) {
      // No or Cancel does nothing; Yes opens the detail page for the focused row's primary key.
      if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
        adminTroLetterService.showAdminTroLetterDetailPage(getView(), getFocusRowPkId());
      }
    }
  }
}
