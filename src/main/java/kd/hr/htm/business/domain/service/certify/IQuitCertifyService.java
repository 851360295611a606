/*
 * Declares the list and detail page steps for quit certificates. openCertifyValidate and
 * dealCertifyDialog check a selected row. They then either ask for confirmation under the callback
 * id htm_certifydialog_callbackid or show why no certificate can be issued; isQuitApplyId says
 * whether the id is a quit bill or a certificate. Detail and list previews cache print info, and
 * confirmFinishValidate counts an unexpired printed mark from detail preview as one issue.
 */
package kd.hr.htm.business.domain.service.certify;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.htm.business.domain.service.impl.certify.QuitCertifyServiceImpl;

/**
 * 离职证明
 */
public interface IQuitCertifyService {

    static IQuitCertifyService getInstance() {
        return new QuitCertifyServiceImpl();
    }

    /** 开具前校验选中的一行（离职单据或离职证明），可以开具时询问，回调给插件 */
    void openCertifyValidate(AfterDoOperationEventArgs args, ListSelectedRowCollection rows, AbstractFormPlugin plugin,
        boolean isQuitApplyId);

    /** 离职证明可以开具时询问（回调标识 htm_certifydialog_callbackid），不能时提示原因 */
    void dealCertifyDialog(AfterDoOperationEventArgs args, AbstractFormPlugin plugin, IFormView view, Object id,
        boolean isQuitApplyId);

    /** 确认办结：须已开具（详情页打印预览过、标记未失效的算开具一次） */
    void confirmFinishValidate(AfterDoOperationEventArgs args, ListSelectedRowCollection rows, AbstractFormPlugin plugin);

    /** 打开离职证明开具页（详情预览），缓存打印信息 */
    void showCertifyDeatilPage(IFormView view, Object certifyId);

    /** 预览离职证明：记下预览来源，缓存打印信息 */
    void updateCertifyByListPreview(Long certifyId, String previewType);

    /** 离职证明编号：证明类型编码加人员编号 */
    String getCertifyNumber(Long personId, Long certificateTypeId);
}
