/*
 * Builds the confirmation sheets for submitting and revoking quit applications, and the result
 * sheet after a batch operation. The confirm builders read their error maps by array index, so the
 * maps must be keyed by positions in the same bills array. The header keys from confirmHead match
 * the row keys set by confirmRow, which is what lets the sheet line columns up with data.
 */
package kd.hr.htm.business.domain.service.impl.apply;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyListService;

public class QuitApplyListServiceImpl implements IQuitApplyListService {

    @Override
    public List<HRExportHeadObject> initCommitConfirmExcelHead() {
        return confirmHead(ResManager.loadKDString("是否允许提交", "QuitApplyListServiceImpl_0", "hr-htm-business"));
    }

    /**
     * A row is illegal only when errorLog holds a tuple whose item1 is Boolean.FALSE. A tuple with
     * true or null item1 stays legal but still shows item2 as the reason. Without an errorLog
     * entry, a perChgLog entry supplies the reason "已有{0}" filled with its text. For example,
     * errorLog {0: (false, "x")} and perChgLog {1: "y"} give row 0 illegal with reason x, row 1
     * legal with the y-based reason, and row 2 legal with a null reason.
     */
    @Override
    public List<Map<String, Object>> initCommitConfirmExportData(DynamicObject[] bills,
        Map<Integer, Tuple<Boolean, String>> errorLog, Map<Integer, String> perChgLog) {
        List<Map<String, Object>> rows = new ArrayList<>(bills.length);
        for (int i = 0; i < bills.length; i++) {
            Tuple<Boolean, String> error = errorLog.get(i);
            boolean legal = error == null || !Boolean.FALSE.equals(error.item1);
            String reason = error != null ? error.item2 : perChgLog.containsKey(i) ? MessageFormat.format(
                ResManager.loadKDString("已有{0}", "QuitApplyListServiceImpl_1", "hr-htm-business"), perChgLog.get(i)) : null;
            rows.add(confirmRow(bills[i], legal, reason));
        }
        return rows;
    }

    @Override
    public List<HRExportHeadObject> inituncommitConfirmExcelHead() {
        return confirmHead(ResManager.loadKDString("是否允许撤销", "QuitApplyListServiceImpl_2", "hr-htm-business"));
    }

    /**
     * Revoke rows are illegal exactly when errorLog has their index, and that message becomes the
     * reason.
     */
    @Override
    public List<Map<String, Object>> inituncommitConfirmExportData(DynamicObject[] bills, Map<Integer, String> errorLog) {
        List<Map<String, Object>> rows = new ArrayList<>(bills.length);
        for (int i = 0; i < bills.length; i++) {
            rows.add(confirmRow(bills[i], !errorLog.containsKey(i), errorLog.get(i)));
        }
        return rows;
    }

    /**
     * The counts come straight from the two list sizes, while the rows come from one query over
     * both lists. An id with no bill is therefore counted but gets no row, and a bill whose pk is
     * in errorPkIds is marked failed even if it is also among the successes.
     */
    @Override
    public Map<String, Object> buildOperateResultMap(List<Object> successPkIds, List<Object> errorPkIds) {
        Map<String, Object> params = new HashMap<>(8);
        params.put("successperson", successPkIds.size());
        params.put("failperson", errorPkIds.size());
        params.put("filename", ResManager.loadKDString("操作结果明细", "QuitApplyListServiceImpl_3", "hr-htm-business"));
        params.put("headDataList", Arrays.asList(
            new HRExportHeadObject("billno", ResManager.loadKDString("单据编号", "QuitApplyListServiceImpl_4", "hr-htm-business")),
            new HRExportHeadObject("name", ResManager.loadKDString("姓名", "QuitApplyListServiceImpl_5", "hr-htm-business")),
            new HRExportHeadObject("result", ResManager.loadKDString("操作结果", "QuitApplyListServiceImpl_6", "hr-htm-business"))));
        // The two lists are combined so that one in-filter loads every bill.
        List<Object> ids = new ArrayList<>(successPkIds);
        ids.addAll(errorPkIds);
        List<Map<String, Object>> rows = new ArrayList<>(ids.size());
        // Rows follow the order the query returns, not the order of the id lists.
        for (DynamicObject bill : QuitApplyHelper.getInstance().query("id,billno,name", new QFilter[] {new QFilter("id", "in", ids)})) {
            Map<String, Object> row = new HashMap<>(4);
            row.put("billno", bill.getString("billno"));
            row.put("name", bill.getString("name"));
            row.put("result", errorPkIds.contains(bill.getPkValue())
                ? ResManager.loadKDString("失败", "QuitApplyListServiceImpl_7", "hr-htm-business")
                : ResManager.loadKDString("成功", "QuitApplyListServiceImpl_8", "hr-htm-business"));
            rows.add(row);
        }
        params.put("exportDataList", rows);
        return params;
    }

    /**
     * legalCaption names the operation being confirmed, such as submit or revoke, and is the only
     * thing that differs between the two headers.
     */
    private static List<HRExportHeadObject> confirmHead(String legalCaption) {
        return Arrays.asList(
            new HRExportHeadObject("billno", ResManager.loadKDString("单据编号", "QuitApplyListServiceImpl_4", "hr-htm-business")),
            new HRExportHeadObject("name", ResManager.loadKDString("姓名", "QuitApplyListServiceImpl_5", "hr-htm-business")),
            new HRExportHeadObject("islegal", legalCaption),
            new HRExportHeadObject("reason", ResManager.loadKDString("原因", "QuitApplyListServiceImpl_9", "hr-htm-business")));
    }

    /**
     * islegal is shown as the localized yes or no text, and reason may be null.
     */
    private static Map<String, Object> confirmRow(DynamicObject bill, boolean legal, String reason) {
        Map<String, Object> row = new HashMap<>(8);
        row.put("id", bill.getPkValue());
        row.put("billno", bill.getString("billno"));
        row.put("name", bill.getString("name"));
        row.put("islegal", legal ? ResManager.loadKDString("是", "QuitApplyListServiceImpl_10", "hr-htm-business")
            : ResManager.loadKDString("否", "QuitApplyListServiceImpl_11", "hr-htm-business"));
        row.put("reason", reason);
        return row;
    }
}
