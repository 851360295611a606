/*
 * Drives the employee-side quit application form from opening to withdrawal. On open, it checks
 * two permissions unless the form is launched from a workflow approval page, then installs a
 * custom data loader unless any workflow form is the parent. After binding, it fills add-new
 * defaults, embeds one activity panel per activity returned for the bill, and sets which panels
 * are visible. Field changes and operations are handed to static helper validators. A successful
 * unsubmit terminates the application, sends the termination message and closes the form.
 */
package kd.hr.htm.formplugin.apply;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.util.HtmPermissionUtil;
import kd.hr.htm.common.bean.dto.ActivityBean;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.hr.htm.formplugin.apply.helper.QuitApplyServicehelper;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * 离职申请-员工操作
 */
public class QuitApplyEmpPlugin extends HRDataBaseEdit {

    /**
     * afterUnsubmit reacts only to this key, and only when the operation succeeded.
     */
    private static final String OP_UNSUBMIT = "donothing_unsubmit";
    /**
     * 处理面板
     */
    private static final String FLEX_HANDLE = "handle_panel";
    /**
     * Columns loaded by queryOne in afterUnsubmit, so the termination message gets the freshly
     * stored application, including the dotted references managescope.id and depemp.id.
     */
    private static final String SELECT_FIELD = "id,applytype,auditstatus,billstatus,quitstatus," +
            "terminator,terminationtime,terminationreason,terminationdetail," +
            "activitystatus,interviewstatus,person,personnumber,name,headsculpture," +
            "certissuestatus,isviewflow,billno," +
            "employee,managescope.id,depemp.id,contractenddate,cmpemp,isconfirmed";
    // 离职申请页签
    private static final String PANEL_QUITINFO = "panel_quitinfo";
    // 离职员工信息页签
    private static final String PANEL_PERSON = "panel_person";

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // The cast requires the form to be opened as a bill; checkRightAppId is set on every open,
        // including opens that are cancelled below.
        BillShowParameter billShowParameter = (BillShowParameter) evt.getSource();
        billShowParameter.setCustomParam("checkRightAppId", "hssc");

        String entityId = evt.getFormShowParameter().getFormId();
        String permItemId = "47150e89000000ac";

        // A null parent (opened on its own) or a parent without wf_approval gets both permission
        // checks. The loader test below uses the broader wf_, so a parent such as wf_xyz is
        // permission-checked but skips the custom loader.
        String parentFormId = evt.getFormShowParameter().getParentFormId();
        // 校验查询权限
        if (parentFormId == null || !parentFormId.contains("wf_approval") ) {
            // The first failed check cancels the open with its message and returns, so the second
            // check and the loader never run.
            if (!HtmPermissionUtil.checkPermission(entityId, permItemId)) {
                evt.setCancel(true);
                evt.setCancelMessage(ResManager.loadKDString("无“员工离职申请”的“查询”权限，请联系管理员。", "QuitApplyEmpPlugin_2", "hr-htm-formplugin", new Object[0]));
                return;
            }
            // 校验新增权限
            permItemId = "47156aff000000ac";
            if (!HtmPermissionUtil.checkPermission(entityId, permItemId)) {
                evt.setCancel(true);
                evt.setCancelMessage(ResManager.loadKDString("无“员工离职申请”的“新增”权限，请联系管理员。", "QuitApplyEmpPlugin_3", "hr-htm-formplugin", new Object[0]));
                return;
            }
        }

        // 审批界面不走自定义加载器
        if (parentFormId == null || !parentFormId.contains("wf_")) {
            // 自定义 dataLoader
            QuitApplyServicehelper.handleEmpApplyLoad(evt);
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        IDataModel dataModel = this.getModel();
        IFormView formView = this.getView();
        // Read before defaults and panels are applied, so those programmatic writes can be undone
        // below and do not count as user edits.
        boolean isChanged = dataModel.getDataChanged();
        // 新增时设置默认值
        QuitApplyServicehelper.setAddNewDefault(dataModel, formView.getFormShowParameter());
        /**
         * 处理面板
         */
        showHandlePanel();

        // Only a form that was clean is reset; if it already had pending changes the flag is left
        // true.
        if (!isChanged) {
            dataModel.setDataChanged(false);
        }

        // Both tab panels are expanded on every bind, whatever state they were left in.
        Container person = getView().getControl(PANEL_PERSON);
        Container quitinfo = getView().getControl(PANEL_QUITINFO);
        person.setCollapse(false);
        quitinfo.setCollapse(false);

        DynamicObject data = getModel().getDataEntity();
        // Quick applications hide the flow-chart button.
        if (HRStringUtils.equals(data.getString("applytype"), QuitApplyTypeEnum.QUICK.getName())){
            getView().setVisible(Boolean.FALSE, "bar_viewflowchart");
        }

        // Hidden first, then shown only when the status is not ADDNEW, billstatus is neither A nor
        // G, and the view is not an audit view. For example, VIEW status with billstatus B and no
        // SCENE parameter shows it.
        getView().setVisible(Boolean.FALSE, "rightpanel");

        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        String billStatus = getModel().getDataEntity().getString("billstatus");
        if (!OperationStatus.ADDNEW.equals(status) && !"A".equals(billStatus) && !"G".equals(billStatus) && !isAuditView(this.getView())){
            getView().setVisible(Boolean.TRUE, "rightpanel");
        }
    }

    /**
     * Any non-null SCENE custom parameter counts as an audit view; its value is never examined.
     */
    public static boolean isAuditView(IFormView formView) {
        Object scene = formView.getFormShowParameter().getCustomParam("SCENE");
        if (scene != null) {
            return true;
        }
        return false;
    }


    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        // Only the first entry of the change set is read.
        Object newValue = evt.getChangeSet()[0].getNewValue();

        /**
         *
         预计离职日期填写过去，把离职日期自动反射出来，作为即时生效
         */
        QuitApplyServicehelper.handleExpectQuitDateChange(this.getModel(), propertyName, newValue);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        /**
         * 保存,提交时校验时间范围
         */
        QuitApplyServicehelper.empSaveValidate(args, this.getView());

        // 编辑时，已生效或已完成的单据不允许编辑
        QuitApplyServicehelper.empEditValidate(args, this.getView());

        //待生效状态下撤销的校验
        QuitApplyServicehelper.empUnsubmitValidate(args, this.getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The same key drives both the unsubmit handling and the modify check.
        String key = args.getOperateKey();

        // 处理待生效状态下的撤销
        afterUnsubmit(key, args);

        // 修改成功后切换为编辑状态
        if("modify".equals(key) && args.getOperationResult().isSuccess()) {
            getView().setStatus(OperationStatus.EDIT);
        }
    }

    /**
     * 离职面板及事项面板加载
     */
    private void showHandlePanel() {
        // Both queries use the bill id. The first passes a null status and the second a single
        // space, and the second's results are handled as the estimated items.
        Tuple<List<ActivityBean>, Map<String, String>> activityInfo = IActivityHandleService.getInstance().getActivitiesByStatus(this.getModel().getDataEntity().getLong("id"), null );
        Tuple<List<ActivityBean>, Map<String, String>> estimateInfo = IActivityHandleService.getInstance().getActivitiesByStatus(this.getModel().getDataEntity().getLong("id"), " " );

        int activityCount = activityInfo.item1.size();
        // For example, 2 activities plus 3 estimates give count 5, which sizes both the container
        // and the loop.
        int count =  activityCount + estimateInfo.item1.size();
        // 创建容器面板结构
        buildHandlePanel(count);
        // 逐个加载所有的离职事项单据列表
        for(int i = 0; i < count; i++){
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("htm_activitypanel");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            Map<String, Object> params = new HashMap<>(16);
            // 组装参数
            ActivityBean activityBean = i + 1 > activityCount ? estimateInfo.item1.get(i - activityCount) : activityInfo.item1.get(i);
            params.put("activityInfo", activityBean);
            showParameter.setCustomParams(params);
            // Targets the child panel created by buildHandlePanel, which must run first so the key
            // exists.
            showParameter.getOpenStyle().setTargetKey(FLEX_HANDLE + i);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 构建离职和事项面板
     */
    private void buildHandlePanel(int count) {
        // 真正构建伸缩面板
        if (count == 0) { return; }
        // The parent is built with the same key as the existing control, filled with count column
        // children, and then swapped in through updateControlMetadata.
        FlexPanelAp headPanelAp = QuitPageUtils.createColumnFlexPanel(FLEX_HANDLE).build();
        for (int i = 0; i < count; i++) {
            HRFlexPanelAp.Builder flexPanelBuilder = QuitPageUtils.createColumnFlexPanel(FLEX_HANDLE + i);
            headPanelAp.getItems().add(flexPanelBuilder.build());
        }
        // 更新目标容器控件
        getView().updateControlMetadata(FLEX_HANDLE, headPanelAp.createControl());
    }

    private void afterUnsubmit(String key, AfterDoOperationEventArgs args) {
        if(OP_UNSUBMIT.equals(key) && args.getOperationResult().isSuccess()){
            // item1 is the success flag and item2 the error text shown on failure.
            Tuple<Boolean, String> termResult = IQuitApplyService.getInstance().handleTerminationWithDataModel(getModel().getDataEntity().getLong("id"), getModel());
            IFormView view = getView();
            if(!termResult.item1){
                view.showErrorNotification(termResult.item2);
            } else {
                // 查询离职申请并发送撤销消息
                Long id = getModel().getDataEntity().getLong("id");
                // The application is re-read from storage after termination rather than taken from
                // the model.
                DynamicObject quitApplyDy = QuitApplyHelper.getInstance().queryOne(SELECT_FIELD, id);
                IQuitStaffService.getInstance().sendQuitTermMsg(quitApplyDy);
                view.showSuccessNotification(ResManager.loadKDString("撤销成功", "QuitApplyEmpPlugin_0", "hr-htm-formplugin", new Object[0]));
                // The form closes only on success; on failure it stays open showing the error.
                view.close();
            }

        }
    }

}
