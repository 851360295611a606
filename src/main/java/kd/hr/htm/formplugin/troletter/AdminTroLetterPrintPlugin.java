/*
 * Supplies the print template's custom data source with one row describing an administrative
 * introduction letter. The row comes from the letter's log entry that matches the letter's last
 * operation. The template's primary key gives the letter id, the letter gives its last operation,
 * and that pair selects the log whose fields fill the row. A field is filled only if the template
 * queries it and the value is non-empty. A detail-type preview sets the printed flag the edit
 * plugin checks on close, and any failure while loading clears that flag.
 */
package kd.hr.htm.formplugin.troletter;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.AdminTroLetterRepository;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyCacheService;
import kd.hr.htm.business.domain.service.troletter.IAdminTroLetterService;
import kd.hr.htm.common.enums.PrintPriviewTypeEnum;

/**
 * 行政介绍信打印插件
 */
public class AdminTroLetterPrintPlugin extends AbstractPrintPlugin {

    private static final Log LOGGER = LogFactory.getLog(AdminTroLetterPrintPlugin.class);
    private static final IAdminTroLetterService adminTroLetterService = IAdminTroLetterService.getInstance();
    private static final AdminTroLetterRepository adminTroRepository = AdminTroLetterRepository.getInstance();

    @Override
    public void beforeLoadData(BeforeLoadDataEvent evt) {
        super.beforeLoadData(evt);
    }

    @Override
    public void loadCustomData(CustomDataLoadEvent evt) {
        super.loadCustomData(evt);
        this.handleData(evt);
    }

    /**
     * 处理数据
     */
    private void handleData(CustomDataLoadEvent evt) {
        CustomDataSource source = evt.getDataSource();
        Long troLetterId;
        try {
            Object pkId = source.getPkId();
            // A null key or an empty string key produces no row and leaves the cache untouched.
            if (pkId == null || pkId instanceof String && HRStringUtils.isEmpty((String) pkId)) {
                return;
            }
            // If conversion throws, the error is logged and no row is produced, before any cache
            // change.
            troLetterId = HRJSONUtils.getLongValOfCustomParam(pkId);
        } catch (Exception e) {
            LOGGER.error("AdminTroLetterPrintPlugin.getcertifyId error:", e);
            return;
        }
        try {
            // Only id, lastoperate and person are loaded, which is enough to pick the matching log
            // entry.
            DynamicObject adminTroLetter = adminTroRepository.queryOne("id,lastoperate,person", troLetterId);
            String lastOperate = adminTroLetter.getString("lastoperate");
            // The log is looked up by both letter id and last operation, so the printed text
            // reflects the latest recorded operation.
            DynamicObject adminTroLetterLog = adminTroLetterService.getAdminTroLetterLogByLastOpt(troLetterId, lastOperate);
            List<String> queryFields = source.getQueryField();
            DataRowSet row = new DataRowSet();
            // Fields the template does not query, or whose value is empty, are left out of the row
            // and print blank.
            this.setText(row, "number", queryFields, adminTroLetterLog.getString("number"));//编号
            this.setText(row, "filetransdep", queryFields, adminTroLetterLog.getString("filetransdep"));//业务部门（转移单位）
            this.setText(row, "filerecdep", queryFields, adminTroLetterLog.getString("filerecdep"));//业务部门（调转单位）
            this.setText(row, "filerecaddr", queryFields, adminTroLetterLog.getString("filerecaddr"));//调转单位地址
            this.setText(row, "changereason", queryFields, adminTroLetterLog.getString("changereason"));//调转的原因
            this.setText(row, "contact", queryFields, adminTroLetterLog.getString("contact"));//联系人
            this.setText(row, "phone", queryFields, adminTroLetterLog.getString("phone"));//电话
            this.setText(row, "postcode", queryFields, adminTroLetterLog.getString("postcode"));//邮编
            this.setText(row, "agent", queryFields, adminTroLetterLog.getString("agent.name"));//经办人
            //打印字段
            evt.getCustomDataRows().add(row);
            // Only the detail preview type sets the flag, so other preview types never trigger the
            // edit form's close prompt.
            if (PrintPriviewTypeEnum.DETAIL.getValue().equals(lastOperate)) {
                //缓存打印预览标记,以判断用户是否已点击“打印预览”
                IQuitCertifyCacheService.getInstance().setCacheByPrint(troLetterId);
            }
        } catch (Exception ex) {
            LOGGER.error("AdminTroLetterPrintPlugin.handleData error:", ex);
            // Any failure after the id was read clears the flag for that letter, so the edit form
            // will not prompt on close.
            IQuitCertifyCacheService.getInstance().removePrintedCache(troLetterId);
        }
    }

    /**
     * 设置时间
     */
    private void setTime(DataRowSet row, String key, List<String> queryFields, DynamicObject adminTroLetterLog) {
        // A date is written as yyyy-MM-dd text, and only when the template queries the key and the
        // log holds a date.
        if (queryFields.contains(key) && adminTroLetterLog.getDate(key) != null) {
            row.put(key, new TextField(HRDateTimeUtils.format(adminTroLetterLog.getDate(key), "yyyy-MM-dd")));
        }
    }

    /**
     * 设置文本
     */
    private void setText(DataRowSet row, String key, List<String> queryFields, String value) {
        // Empty or null values are skipped rather than written, so the template cell stays blank.
        if (queryFields.contains(key) && HRStringUtils.isNotEmpty(value)) {
            row.put(key, new TextField(value));
        }
    }
}
