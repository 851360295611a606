/*
 * Drives the departure-certificate list. setFilter narrows rows to effective records that have a
 * deadline and a certificate-issue status of 0 or 1, and, unless the user has all-org permission,
 * to permitted organizations. packageData fills the preview link and remaining-time columns.
 * Successful opencertify and confirmfinish operations are passed to the certificate service, and
 * clicking the detail link records a list preview and then invokes print preview.
 */
package kd.hr.htm.formplugin.certify;

import java.util.Arrays;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyService;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.PrintPriviewTypeEnum;
import kd.hr.htm.common.enums.YesNo;
import kd.hr.htm.common.utils.QuitDateUtils;

/**
 * 离职证明列表实体
 * 
 *
 */
public class CertifyListPlugin extends HRDataBaseList {
    private static final long DAY_MILLIS = 1000 * 60 * 60 * 24;
    private static final Log LOG = LogFactory.getLog(CertifyListPlugin.class);

    private IQuitCertifyService quitCertifyService = IQuitCertifyService.getInstance();
    private String PRINTPREVIEW = "printpreview";// 实体的预览打印key
    private String OPTKEY_CONFIRMFINISH = "confirmfinish";// 确认办结

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new MyListDataProvider());
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        setFilterEvent.getQFilters().add(QFilter.isNotNull("deadline"));
        // 有效数据
        setFilterEvent.getQFilters().add(new QFilter("iseffective", "=", YesNo.YES.getValue()));
        // 离职手续状态为待开展、进行中
        setFilterEvent.getQFilters()
            .add(new QFilter("quitapply.certissuestatus", "in", Arrays.asList("0,1".split(","))));
        // Looks up the organizations where the current user holds the given permission on form
        // htm_certifymange of app htm.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "htm",
            "htm_certifymange", "47150e89000000ac");
        // With no result, no organization filter is added, so only the earlier filters apply.
        if (result == null) {
            return;
        }
        // With all-org permission the list is not limited by organization; otherwise quitapply.org
        // must be one of the permitted organizations.
        if (!result.hasAllOrgPerm()) {
            setFilterEvent.getQFilters().add(new QFilter("quitapply.org", "in", result.getHasPermOrgs()));
        }
    }

    static class MyListDataProvider extends ListDataProvider {

        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            DynamicObjectCollection data = super.getData(start, limit);
            if (data.isEmpty()) {
                return data;
            }
            return data;
        }

    }

    @Override
    public void packageData(PackageDataEvent evt) {
        AbstractColumnDesc source = (AbstractColumnDesc)evt.getSource();
        String key = source.getFieldKey();
        if (HRStringUtils.equals(key, "detail")) {
            DynamicObject row = evt.getRowData();
            Integer count = row.getInt("issuancetimes");
            // Example: issuancetimes 2 shows the localized preview text, while 0 sets a null
            // display value so the cell stays empty.
            if (count != 0) {
                evt.setFormatValue(ResManager.loadKDString("预览", "CertifyListPlugin_0", "hr-htm-formplugin", new Object[0]));
            } else {
                evt.setFormatValue(null);
            }
        }
        if (HRStringUtils.equals(key, "lefthour")) {// 待办单确认办结剩余：
            DynamicObject row = evt.getRowData();
            Date endDate = row.getDate("deadline");// 截止日期
            String status = row.getString("quitapply.certissuestatus");// 开展状态
            // Remaining time is shown only for pending rows that have a deadline and is computed
            // from now to the deadline; other rows keep the column's default value.
            if (endDate != null && HRStringUtils.equals(status, ActivityStatusEnum.PENDING.getStatus())) {// 截止日期非空、开展状态为待开展状态
                evt.setFormatValue(QuitDateUtils.getDateDiff(new Date(), endDate));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();// 获得操作结果对象
        // Failed or missing results stop here, so the service validations run only after a
        // successful operation.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        FormOperate formOperate = (FormOperate)args.getSource();
        ListSelectedRowCollection selectRows = getSelectedRows();
        String operatekey = formOperate.getOperateKey();
        // 启用离职证明
        if ("opencertify".equals(operatekey)) {
            quitCertifyService.openCertifyValidate(args, selectRows, this, false);
        }
        // 确认办理完成
        if (OPTKEY_CONFIRMFINISH.equals(operatekey)) {
            quitCertifyService.confirmFinishValidate(args, selectRows, this);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Opens the certificate detail page for the focused row only when the user answered yes to
        // the dialog raised with this callback id.
        if ("htm_certifydialog_callbackid".equals(messageBoxClosedEvent.getCallBackId())
            && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            quitCertifyService.showCertifyDeatilPage(this.getView(), getFocusRowPkId());
        }

    }

    public void billListHyperLinkClick(HyperLinkClickArgs e) {
        if ("detail".equals(e.getFieldName())) {
            // Cancelling stops the default hyperlink action, so only the preview below runs.
            e.setCancel(true);
            ListSelectedRowCollection selectRows = getSelectedRows();
            // Zero or several selected rows are rejected with a message.
            if (selectRows.size() != 1) {// 每次只能预览一条数据
                getView().showMessage(ResManager.loadKDString("每次只能预览一条数据。", "CertifyListPlugin_1", "hr-htm-formplugin", new Object[0]));
                return;
            }
            // Records a list-type preview for the focused row through the service before invoking
            // printpreview; the focused row is assumed to be the one selected row.
            IQuitCertifyService.getInstance()
                .updateCertifyByListPreview(Long.valueOf(this.getFocusRowPkId().toString()),
                    PrintPriviewTypeEnum.LIST.getValue());
            this.getView().invokeOperation(PRINTPREVIEW);
        }
    }
}
