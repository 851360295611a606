/*
 * Drives the quit-certificate issuing actions from list and detail forms. openCertifyValidate
 * narrows the selection to one row and hands off to dealCertifyDialog, which finds the
 * certificate, runs the issue check and asks for confirmation; the answer returns to the plugin
 * through the confirm callback id. showCertifyDeatilPage and updateCertifyByListPreview record the
 * last operation and put the print info into the application cache. confirmFinishValidate turns a
 * printed flag left in the cache into one more issuance before finishing the activity.
 */
package kd.hr.htm.business.domain.service.impl.certify;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.business.domain.repository.CertifyRepository;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyCacheService;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyService;
import kd.hr.htm.business.domain.service.impl.activity.IssueActivityHelper;
import kd.hr.htm.common.enums.PrintPriviewTypeEnum;

public class QuitCertifyServiceImpl implements IQuitCertifyService {
    /**
     * The plugin passed to dealCertifyDialog must handle confirm results under this callback id.
     */
    private static final String CALLBACK = "htm_certifydialog_callbackid";
    /**
     * updateCertifyByListPreview reads only these fields, so any new print field must be added
     * here.
     */
    private static final String FIELDS = "id,quitapply,certissuestatus,certificatetype,poshis,cmphis,starttime,endtime";

    @Override
    public void openCertifyValidate(AfterDoOperationEventArgs args, ListSelectedRowCollection rows, AbstractFormPlugin plugin,
        boolean isQuitApplyId) {
        // Zero or several selected rows are refused with a notification, and nothing else happens.
        if (rows.size() != 1) {
            plugin.getView().showErrorNotification(ResManager.loadKDString("每次只能处理一条数据。", "QuitCertifyServiceImpl_0",
                "hr-htm-business"));
            return;
        }
        dealCertifyDialog(args, plugin, plugin.getView(), rows.get(0).getPrimaryKeyValue(), isQuitApplyId);
    }

    @Override
    public void dealCertifyDialog(AfterDoOperationEventArgs args, AbstractFormPlugin plugin, IFormView view, Object id,
        boolean isQuitApplyId) {
        // With a quit application id, the effective certificate of that application is looked up;
        // otherwise the id is the certificate's own primary key.
        DynamicObject certify = isQuitApplyId ? CertifyRepository.getInstance().queryOne(FIELDS,
            new QFilter[] {new QFilter("quitapply", "=", id), new QFilter("iseffective", "=", true)})
            : CertifyRepository.getInstance().queryOne(FIELDS, id);
        // A missing certificate gives its own message; otherwise issueCheck on the certificate's
        // quit application decides, and any non-null result stops the flow.
        String error = certify == null ? ResManager.loadKDString("该离职申请没有需要开具的离职证明。", "QuitCertifyServiceImpl_1",
            "hr-htm-business") : IssueActivityHelper.issueCheck(certify.getDynamicObject("quitapply"));
        if (error != null) {
            view.showErrorNotification(error);
            return;
        }
        // The actual issuing is left to the plugin's confirm callback.
        view.showConfirm(ResManager.loadKDString("确认开具离职证明？", "QuitCertifyServiceImpl_2", "hr-htm-business"),
            MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACK, plugin));
    }

    @Override
    public void confirmFinishValidate(AfterDoOperationEventArgs args, ListSelectedRowCollection rows, AbstractFormPlugin plugin) {
        // 详情页打印预览过（已打印标记未失效）的算已开具：开具次数加一，去掉标记
        for (ListSelectedRow row : rows) {
            // The key is converted through its string form, so it may arrive as a Long or as a
            // numeric String.
            Long certifyId = Long.valueOf(String.valueOf(row.getPrimaryKeyValue()));
            // Only certificates still flagged as printed are counted. Removing the flag after
            // saving means a second confirmation does not count the same print again.
            if (IQuitCertifyCacheService.getInstance().getIsPrintedCache(certifyId)) {
                DynamicObject certify = CertifyRepository.getInstance().queryOne("id,issuancetimes", certifyId);
                // e.g. a stored issuance count of 2 is saved as 3.
                certify.set("issuancetimes", certify.getInt("issuancetimes") + 1);
                CertifyRepository.getInstance().saveOne(certify);
                IQuitCertifyCacheService.getInstance().removePrintedCache(certifyId);
            }
        }
        // Finishing is delegated for all selected rows, flagged or not, after the counts are
        // saved. It is given the certificate entity, its issue status field and a prompt to issue
        // first.
        IssueActivityHelper.finish(plugin.getView(), rows, "htm_certifymange", "certissuestatus",
            ResManager.loadKDString("请先开具离职证明，再确认办结。", "QuitCertifyServiceImpl_3", "hr-htm-business"));
    }

    @Override
    public void showCertifyDeatilPage(IFormView view, Object certifyId) {
        // Records the detail preview type and refreshes the cached print info before the modal
        // edit form opens.
        updateCertifyByListPreview(Long.valueOf(String.valueOf(certifyId)), PrintPriviewTypeEnum.DETAIL.getValue());
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("htm_certifymange");
        parameter.setPkId(certifyId);
        parameter.setStatus(OperationStatus.EDIT);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }

    @Override
    public void updateCertifyByListPreview(Long certifyId, String previewType) {
        // The last-operation marker is saved first; the print info is then built from the same
        // loaded object.
        HRBaseServiceHelper helper = CertifyRepository.getInstance();
        DynamicObject certify = helper.queryOne(FIELDS, certifyId);
        certify.set("lastoperate", previewType);
        helper.saveOne(certify);
        Map<String, Object> printInfo = new HashMap<>(8);
        printInfo.put("certificatetype.id", certify.getLong("certificatetype.id"));
        printInfo.put("certificatetype.name", certify.getString("certificatetype.name"));
        printInfo.put("poshis.name", certify.getString("poshis.name"));
        printInfo.put("cmphis.name", certify.getString("cmphis.name"));
        // Dates are formatted as yyyy-MM-dd, without a time part.
        printInfo.put("starttime", HRDateTimeUtils.format(certify.getDate("starttime"), "yyyy-MM-dd"));
        printInfo.put("endtime", HRDateTimeUtils.format(certify.getDate("endtime"), "yyyy-MM-dd"));
        IQuitCertifyCacheService.getInstance().setPrintInfo(certifyId, JSON.toJSONString(printInfo));
    }

    /**
     * Concatenates the certificate type number and the person number with no separator, e.g. LZ
     * and 1001 give LZ1001. A type or person that is not found contributes an empty string.
     */
    @Override
    public String getCertifyNumber(Long personId, Long certificateTypeId) {
        DynamicObject type = new HRBaseServiceHelper("htm_certificatetype").queryOne("number", certificateTypeId);
        DynamicObject person = new HRBaseServiceHelper("hrpi_person").queryOne("number", personId);
        return (type == null ? "" : type.getString("number")) + (person == null ? "" : person.getString("number"));
    }
}
