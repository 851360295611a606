/*
 * Fills a read-only view of one certificate-issue record from the custom parameters passed in when
 * the form is shown. Before data binding, it hides either the handler pane, for a pending status,
 * or the empty-content placeholder otherwise. It then builds a styled status label from the status
 * enum cache and copies handle time, handler name and person number into labels. The connecting
 * line is hidden when the record is flagged as the last one.
 */
package kd.hr.htm.formplugin.certify;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.formplugin.common.QuitPageUtils;

public class QuitCertifyViewPlugin extends HRDataBaseEdit {

    //证明开具状态label
    private static final String LABEL_CERTISSUESTATUS = "labelcertissuestatus";
    //栏位：处理时间
    private static final String LABEL_HANDLETIME = "labelhandletime";
    //栏位：处理人
    private static final String LABEL_HANDLER = "labelhandler";
    //人员编码
    private static final String LABEL_PERSON_NUMBER = "labelpersonnumber";
    //连接线
    private static final String CONNECTLINE = "connectline";
    //最后节点
    private static final String ISLASTRECORD = "islastrecord";
    //处理人相关栏位
    private static final String HANDLERPANE = "handlerpane";
    //待处理时显示的无内容栏位
    private static final String NOCONTENT = "nocontent";
    //log表单上面时间栏位的显示
    private static final String TIME_TYPE_LABEL = "timetypelabel";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs after the base class setup so the visibility and label changes are in place before
        // data is bound.
        initCertifyPane();
    }

    private void initCertifyPane(){
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        String certIssueStatus = (String) customParams.get("certissuestatus");
        // Comparing from the enum side means a missing status falls through to the else branch
        // instead of throwing.
        if (ActivityStatusEnum.PENDING.getStatus().equals(certIssueStatus)) {
            getView().setVisible(Boolean.FALSE, new String[]{HANDLERPANE});
            // Pending records hide the handler pane and relabel the time caption as creation time.
            QuitPageUtils.setLblText(getView(),TIME_TYPE_LABEL, ResManager.loadKDString("创建时间："
                    ,"QuitCertifyViewPlugin_0","hr-htm-formplugin",
                            new Object[0]));
        } else {
            getView().setVisible(Boolean.FALSE,new String[]{NOCONTENT});
        }

        // The same cache entry supplies both the style and the displayed text, rendered for the pc
        // client.
        QuitPageUtils.createLabelAp(this.getView(), LABEL_CERTISSUESTATUS,
                ActivityStatusEnum.STATUS_CACHE.get(certIssueStatus).getStyle(),
                ActivityStatusEnum.STATUS_CACHE.get(certIssueStatus).getValue(),"pc");
        QuitPageUtils.setLblText(getView(), LABEL_HANDLETIME, (String) customParams.get("handletime"));
        QuitPageUtils.setLblText(getView(), LABEL_HANDLER, (String) customParams.get("name"));
        QuitPageUtils.setLblText(getView(),LABEL_PERSON_NUMBER, (String) customParams.get("personnumber"));
        // The null check comes first because casting a missing value to the primitive boolean
        // would throw.
        if (customParams.get(ISLASTRECORD) != null
                && (boolean) customParams.get(ISLASTRECORD)) {
            this.getView().setVisible(Boolean.FALSE,new String[]{CONNECTLINE});
        }
    }
}
