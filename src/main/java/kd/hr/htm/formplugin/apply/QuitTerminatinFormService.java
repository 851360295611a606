/*
 * Handles the validation outcome of a batch termination on a list view. Whether some, all or no
 * rows fail, it opens the same modal confirmation form htm_termquitapplybatch and returns true.
 * The page receives the count labels, an export file name, Excel column heads and one row per
 * selected bill saying whether it may be terminated and why not. Closing the page calls back the
 * list plugin with the operation key as the action id.
 */
package kd.hr.htm.formplugin.apply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.application.impl.BatchOpBaseFormService;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.common.utils.ObjectUtils;

/**
 * 离职申请批量终止服务端弹窗页面
 */
public class QuitTerminatinFormService extends BatchOpBaseFormService {

    private static final Log LOGGER = LogFactory.getLog(QuitTerminatinFormService.class);

    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        // failSize comes from the base class, and the confirm page shows allRowsSize minus it as
        // the fitting count.
        this.showConfirmPage(operationResult, operate, formPlugin, allRowsSize, failSize);
        return true;// 某部分成功，终止操作
    }

    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        int allRowsSize = operationResult.getBillCount();
        // With every row passing, the fail count is 0, so the page shows all rows as fitting.
        this.showConfirmPage(operationResult, operate, formPlugin, allRowsSize, 0);
        return true;// 全部成功，终止操作
    }

    @Override
    protected boolean handleValidateResultForAllFail(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        int allRowsSize = operationResult.getBillCount();
        // With every row failing, the fail count equals the bill count, which leaves 0 fitting.
        this.showConfirmPage(operationResult, operate, formPlugin, allRowsSize, allRowsSize);
        return true; // 全部失败，终止操作
    }

    /**
     * 展示批量确认页面
     *
     * @param operationResult 操作结果
     * @param operate         操作
     * @param formPlugin      当前插件
     * @param allRowsSize     选中数据总数
     * @param failSize        不符合条件的数据数
     */
    private void showConfirmPage(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin, int allRowsSize, int failSize) {
        String opName = operate.getOperateName().getLocaleValue();
        // 共选择{0}条数据，其中：
        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "QuitTerminatinFormService_0", "hr-htm-formplugin",
                new Object[] { allRowsSize });
        // Fitting count as text, e.g. 10 selected with 3 failing gives "7"; the popup parses it
        // back to an int, so it must stay a plain number.
        String fitNumLbl = allRowsSize - failSize + "";
        // 条符合条件，可操作{0}，
        String fitLbl = ResManager.loadKDString("条符合条件，可操作{0}，", "QuitTerminatinFormService_1", "hr-htm-formplugin",
                new Object[] { opName });
        String noFitNumLbl = failSize + "";
        // 条不符合条件，将为你跳过
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "QuitTerminatinFormService_2", "hr-htm-formplugin",
                new Object[] {});
        // 自动生成Excel的名字
        // {0}操作确认数据
        String excelName = ResManager.loadKDString("{0}操作确认数据", "QuitTerminatinFormService_3", "hr-htm-formplugin",
                new Object[] { opName });
        // Heads and rows share the keys billno, name, ifallowdelete and failreason, which tie each
        // row value to its column.
        List<HRExportHeadObject> headDataList = this.createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, operate, formPlugin);
        FormShowParameter confirmPage = new FormShowParameter();
        confirmPage.getOpenStyle().setShowType(ShowType.Modal);
        confirmPage.setCustomParam("lbl_allnum", allNumLbl);
        confirmPage.setCustomParam("lbl_fitnum", fitNumLbl);
        confirmPage.setCustomParam("lbl_fit", fitLbl);
        confirmPage.setCustomParam("lbl_nofitnum", noFitNumLbl);
        confirmPage.setCustomParam("lbl_nofit", noFitLbl);
        confirmPage.setCustomParam("excelname", excelName);
        confirmPage.setCustomParam("exportdatalist", exportDataList);
        confirmPage.setCustomParam("headdatalist", headDataList);
        confirmPage.setFormId("htm_termquitapplybatch");
        // The close callback carries the operation key as its action id, so formPlugin can tell
        // which operation's confirm page was closed.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, operate.getOperateKey()));
        confirmPage.setCaption(ResManager.loadKDString("终止离职流程", "QuitTerminatinFormService_4", "hr-htm-formplugin"));
        formPlugin.getView().showForm(confirmPage);
    }

    /**
     * 创建excel列头数据
     *
     * @param operate 操作
     * @return 列头数据
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);
        // The operation name fills the caption of the allow column.
        String opName = operate.getOperateName().getLocaleValue();
        headDatalist.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编号", "QuitTerminatinFormService_10", "hr-htm-formplugin",
                new Object[] {})));
        // 姓名
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "QuitTerminatinFormService_5", "hr-htm-formplugin",
                new Object[] {})));
        // 是否允许{0}
        headDatalist.add(new HRExportHeadObject("ifallowdelete", ResManager.loadKDString("是否允许{0}", "QuitTerminatinFormService_6",
                "hr-htm-formplugin", new Object[] { opName })));
        // 失败原因
        headDatalist.add(new HRExportHeadObject("failreason", ResManager.loadKDString("失败原因", "QuitTerminatinFormService_7", "hr-htm-formplugin",
                new Object[] {})));
        return headDatalist;
    }

    /**
     * 创建excel导出的数据
     *
     * @param operationResult 操作结果
     * @param operate         操作
     * @param formPlugin      当前插件
     * @return 导出数据
     */
    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
                                                              AbstractFormPlugin formPlugin) {
        // The cast requires formPlugin to be a list plugin; the rows exported come from the list's
        // current selection, not from the ids in operationResult.
        IListView listView = (IListView) formPlugin.getView();
        List<Long> pkIds = listView.getSelectedRows().stream()
                .map(selectedRow -> ObjectUtils.getLongValOfObject(selectedRow.getPrimaryKeyValue()))
                .collect(Collectors.toList());
        // Only bills found by this query get a row, in the order the query returns them.
        DynamicObject[] quitapplyDys = QuitApplyHelper.getInstance().query("id,name,billno", pkIds);
        List<IOperateInfo> allErrorOrValidateInfo = null;
        // A null result or a null info list leaves the error map empty, so every row is marked
        // allowed.
        if (operationResult == null) {
            LOGGER.info("operationResult == null");
        } else {
            allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        }
        Map<Long, String> errorInfoMap = null;
        if (allErrorOrValidateInfo == null) {
            errorInfoMap = new HashMap<>();
            LOGGER.info("allErrorOrValidateInfo == null");
        } else {
            // Messages are keyed by bill id, and several messages for the same bill are joined
            // with a line separator, e.g. bill 7 with "A" and "B" gives "A", a newline, then "B".
            errorInfoMap = allErrorOrValidateInfo.stream().collect(Collectors.toMap(
                    opInfo -> ObjectUtils.getLongValOfObject(opInfo.getPkValue()),
                    IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));
        }
        List<Map<String, Object>> exportDatas = new ArrayList<>(pkIds.size());
        for (DynamicObject quitapplyDy : quitapplyDys) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            excelRowData.put("billno", quitapplyDy.getString("billno"));
            excelRowData.put("name", quitapplyDy.getString("name"));
            long billId = quitapplyDy.getLong("id");
            String errorMessage = errorInfoMap.get(billId);
            // A bill with no message, or an empty one, is marked allowed (是); otherwise it is
            // marked not allowed (否) with the messages as the failure reason.
            excelRowData.put("ifallowdelete",
                    HRStringUtils.isEmpty(errorMessage) ? ResManager.loadKDString("是", "QuitTerminatinFormService_8", "hr-htm-formplugin",
                            new Object[] {}) : ResManager.loadKDString("否", "QuitTerminatinFormService_9", "hr-htm-formplugin", new Object[] {}));
            excelRowData.put("failreason", errorMessage);
            exportDatas.add(excelRowData);
        }
        return exportDatas;
    }
}
