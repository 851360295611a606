/*
 * Validation rules for quit applications. It checks whether a person has other change records that
 * are not yet effective, and whether the current user may start a self-service quit application.
 * It also checks whether bills may be submitted, withdrawn or terminated. Batch checks write their
 * messages into caller-supplied maps keyed by each bill's index in the input array, so callers
 * match results back by position. batchSubmitValidate calls perchgValidate first and reuses its
 * per-person result. Bill statuses are compared as literal codes: A or G for submit, B for
 * withdrawal, and B, C, D or G for termination.
 */
package kd.hr.htm.business.domain.service.impl.apply;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.common.enums.PageStatusEnum;
import kd.hr.htm.common.enums.PerChgStatusEnum;
import kd.hr.htm.common.enums.QuitApplySubmitTypeEnum;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;

public class QuitApplyValidateServiceImpl implements IQuitApplyValidateService {
    /** 已提交、审批通过、审批中 */
    private static final List<String> PROCESSING_STATUS = Arrays.asList("B", "C", "D");
    /** 人员变动记录的生效状态：未生效即在途 */
    private static final String CHG_NOT_EFFECTIVE = "0";

    /**
     * Runs one change-record query per bill for the bill's person. It keeps only records whose
     * effect status is not effective and whose business bill differs from this bill, so the bill's
     * own change record is never reported. The result is keyed by person id, so two bills for one
     * person share one entry and the later bill's result replaces the earlier one.
     */
    @Override
    public Map<Long, Tuple<String, String>> perchgValidate(DynamicObject[] bills) {
        HRBaseServiceHelper chgRecords = new HRBaseServiceHelper("hpfs_chgrecord");
        Map<Long, Tuple<String, String>> result = new HashMap<>(bills.length);
        for (DynamicObject bill : bills) {
            long personId = bill.getLong("person.id");
            DynamicObject[] inFlight = chgRecords.query("id,name", new QFilter[] {
                new QFilter("person", "=", personId), new QFilter("effectstatus", "=", CHG_NOT_EFFECTIVE),
                new QFilter("bizbillid", "!=", bill.getPkValue())});
            if (inFlight.length == 0) {
                result.put(personId, new Tuple<>(PerChgStatusEnum.PASS.getStatus(), null));
            } else {
                // The in-flight record names are joined with 、, e.g. records named X and Y give
                // X、Y, and become the warning text in the tuple's second item.
                String names = Arrays.stream(inFlight).map(r -> r.getString("name")).collect(Collectors.joining("、"));
                result.put(personId, new Tuple<>(PerChgStatusEnum.WARNING.getStatus(), names));
            }
        }
        return result;
    }

    /**
     * True only for B, C or D; any other code, null included, gives false.
     */
    @Override
    public boolean isProcessing(String billStatus) {
        return PROCESSING_STATUS.contains(billStatus);
    }

    /**
     * Decides how the self-service quit page opens for the current user. It returns PROHIBIT with
     * a content message, VIEW with the id of the bill found by getEmpBill, or NEW with the org,
     * file and person ids used to fill a new bill.
     */
    @Override
    public Tuple<String, Map<String, Object>> empApplyValidate() {
        Map<String, Object> info = new HashMap<>(4);
        DynamicObject user = new HRBaseServiceHelper("bos_user").queryOne("id,person", RequestContext.get().getCurrUserId());
        // A missing user yields 0, which skips the personnel file lookup and ends in the no-file
        // message.
        long personId = user == null ? 0L : user.getLong("person.id");
        DynamicObject ermanFile = personId == 0L ? null : new HRBaseServiceHelper("hspm_ermanfile")
            .queryOne("id,org,person", new QFilter[] {new QFilter("person", "=", personId)});
        if (ermanFile == null) {
            info.put("content", ResManager.loadKDString("未找到您的人事档案，无法发起离职申请。",
                "QuitApplyValidateServiceImpl_0", "hr-htm-business"));
            return new Tuple<>(PageStatusEnum.PROHIBIT.getValue(), info);
        }
        // The title is set only once a file exists, so the PROHIBIT result for a missing file
        // carries content alone.
        info.put("title", QuitApplyTypeEnum.EMP.getDescription());
        // This check runs before getExistBill, so a bill it finds opens in VIEW instead of
        // producing the duplicate message.
        DynamicObject empBill = QuitApplyHelper.getInstance().getEmpBill(personId, 0L);
        if (empBill != null) {
            info.put("id", empBill.getPkValue());
            return new Tuple<>(PageStatusEnum.VIEW.getValue(), info);
        }
        DynamicObject otherBill = QuitApplyHelper.getInstance().getExistBill(personId, 0L);
        if (otherBill != null) {
            info.put("content", MessageFormat.format(ResManager.loadKDString("您已存在离职单据“{0}”，无需重复申请。",
                "QuitApplyValidateServiceImpl_1", "hr-htm-business"), otherBill.getString("billno")));
            return new Tuple<>(PageStatusEnum.PROHIBIT.getValue(), info);
        }
        // The org comes from the personnel file, not from the user record.
        info.put("org", ermanFile.getLong("org.id"));
        info.put("ermanfile", ermanFile.getPkValue());
        info.put("person", personId);
        return new Tuple<>(PageStatusEnum.NEW.getValue(), info);
    }

    /**
     * Each bill gets at most one status error, with bill status checked before quit status. The
     * change-record warning is recorded independently, so one index can appear in both maps.
     */
    @Override
    public void batchSubmitValidate(DynamicObject[] bills, Map<Integer, Tuple<Boolean, String>> errorLog,
        Map<Integer, String> perChgLog, QuitApplySubmitTypeEnum submitType) {
        Map<Long, Tuple<String, String>> perChgResult = perchgValidate(bills);
        for (int i = 0; i < bills.length; i++) {
            DynamicObject bill = bills[i];
            String billStatus = bill.getString("billstatus");
            if (!"A".equals(billStatus) && !"G".equals(billStatus)) {
                errorLog.put(i, new Tuple<>(Boolean.FALSE, MessageFormat.format(ResManager.loadKDString(
                    "单据“{0}”的状态不是暂存或待重新提交，不能提交。", "QuitApplyValidateServiceImpl_2", "hr-htm-business"),
                    bill.getString("billno"))));
            } else if (!QuitStatusEnum.PENDING.getStatus().equals(bill.getString("quitstatus"))) {
                errorLog.put(i, new Tuple<>(Boolean.FALSE, MessageFormat.format(ResManager.loadKDString(
                    "单据“{0}”的离职状态不是待离职，不能提交。", "QuitApplyValidateServiceImpl_3", "hr-htm-business"),
                    bill.getString("billno"))));
            }
            // perchgValidate keyed its map by the same person ids read from the same bills, so
            // this lookup always finds an entry.
            Tuple<String, String> perChg = perChgResult.get(bill.getLong("person.id"));
            if (PerChgStatusEnum.WARNING.getStatus().equals(perChg.item1)) {
                perChgLog.put(i, perChg.item2);
            }
        }
    }

    /**
     * Only a bill with status B and a pending quit status passes; each failure is stored by array
     * index with the bill number in its message.
     */
    @Override
    public void batchUnSubmitValidate(DynamicObject[] bills, Map<Integer, String> errorLog, String appId) {
        for (int i = 0; i < bills.length; i++) {
            DynamicObject bill = bills[i];
            if (!"B".equals(bill.getString("billstatus"))) {
                errorLog.put(i, MessageFormat.format(ResManager.loadKDString("单据“{0}”的状态不是已提交，不能撤销。",
                    "QuitApplyValidateServiceImpl_4", "hr-htm-business"), bill.getString("billno")));
            } else if (!QuitStatusEnum.PENDING.getStatus().equals(bill.getString("quitstatus"))) {
                errorLog.put(i, MessageFormat.format(ResManager.loadKDString("单据“{0}”的离职状态不是待离职，不能撤销。",
                    "QuitApplyValidateServiceImpl_5", "hr-htm-business"), bill.getString("billno")));
            }
        }
    }

    /**
     * Returns the reason termination is refused, or null when it is allowed. Quit status is
     * checked first, so a non-pending bill gets the first message whatever its bill status.
     */
    @Override
    public String terminationValidate(DynamicObject bill) {
        String billStatus = bill.getString("billstatus");
        if (!QuitStatusEnum.PENDING.getStatus().equals(bill.getString("quitstatus"))) {
            return ResManager.loadKDString("只可终止单据状态为“待离职”的单据。", "QuitApplyValidateServiceImpl_6", "hr-htm-business");
        }
        // The allowed bill statuses are those accepted by isProcessing plus G.
        if (!isProcessing(billStatus) && !"G".equals(billStatus)) {
            return ResManager.loadKDString("只可终止单据状态为“已提交/审批中/审批通过（待离职）/待重新提交”的单据。",
                "QuitApplyValidateServiceImpl_7", "hr-htm-business");
        }
        return null;
    }
}
