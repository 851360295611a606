/*
 * Declares the confirmation data for batch submit and batch revoke on the quit application list.
 * Each pair of methods gives the columns and the per-bill rows. The error maps are keyed by row
 * index into bills, matching the logs filled by the validate service. buildOperateResultMap turns
 * the success and error primary keys into parameters for the result page, and getInstance returns
 * a new QuitApplyListServiceImpl each time.
 */
package kd.hr.htm.business.domain.service.apply;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.htm.business.domain.service.impl.apply.QuitApplyListServiceImpl;

/**
 * 离职申请列表的批量确认数据
 */
public interface IQuitApplyListService {

    static IQuitApplyListService getInstance() {
        return new QuitApplyListServiceImpl();
    }

    /** 批量提交确认的列 */
    List<HRExportHeadObject> initCommitConfirmExcelHead();

    /** 批量提交确认的行：id、单据编号、姓名、是否符合（是/否）、原因 */
    List<Map<String, Object>> initCommitConfirmExportData(DynamicObject[] bills, Map<Integer, Tuple<Boolean, String>> errorLog,
        Map<Integer, String> perChgLog);

    /** 批量撤销确认的列 */
    List<HRExportHeadObject> inituncommitConfirmExcelHead();

    /** 批量撤销确认的行：id、单据编号、姓名、是否符合（是/否）、原因 */
    List<Map<String, Object>> inituncommitConfirmExportData(DynamicObject[] bills, Map<Integer, String> errorLog);

    /** 操作结果页（htm_operateresult）的参数：成功数、失败数和明细 */
    Map<String, Object> buildOperateResultMap(List<Object> successPkIds, List<Object> errorPkIds);
}
