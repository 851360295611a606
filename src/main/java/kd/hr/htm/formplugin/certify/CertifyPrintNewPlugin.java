/*
 * Fills the print template's custom data source for a departure certificate. The data source
 * primary key is turned into a certificate id and the certificate record is loaded. Cached print
 * values for that id are then copied into one text row, covering each requested field that has a
 * non-empty value. When the record's last operation is a detail preview, the print cache is kept
 * for 8 hours; an error while loading removes the cached print data instead.
 */
package kd.hr.htm.formplugin.certify;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.CertifyRepository;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyCacheService;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyService;
import kd.hr.htm.common.enums.PrintPriviewTypeEnum;

/**
 * @Description: 离职证明打印数据填充插件
 * 
 */
public class CertifyPrintNewPlugin extends AbstractPrintPlugin {
    private static final Log LOGGER = LogFactory.getLog(CertifyPrintNewPlugin.class);

    @Override
    public void loadCustomData(CustomDataLoadEvent evt) {
        super.loadCustomData(evt);
        handleData(evt);
    }

    private void handleData(CustomDataLoadEvent evt) {
        LOGGER.info("CertifyPrintNewPlugin.handleData");
        // 获取离职证明数据,填充到打印模板
        CustomDataSource source = evt.getDataSource();
        // Zero stays only if id conversion fails, and the method returns in that case before using
        // it.
        Long certifyId = 0L;
        try {
            Object pk = source.getPkId();
            // 防止打开模版页面时，获取不到，造成空指针
            if (pk == null || (pk instanceof String && HRStringUtils.isEmpty((String)pk))) {
                return;
            }
            certifyId = HRJSONUtils.getLongValOfCustomParam(pk);
        } catch (Exception e) {
            LOGGER.error("CertifyPrintNewPlugin.getcertifyId error:", e);
            return;
        }
        // Any exception from here on, including from the repository or cache services, is logged
        // and clears the print cache for this id.
        try {
            IQuitCertifyService certifyService = IQuitCertifyService.getInstance();
            CertifyRepository certifyRepo = CertifyRepository.getInstance();
            DynamicObject certifyDy = certifyRepo.queryOne(
                "id,lastoperate,person,certificatetype,starttime,endtime,quitapply.enterdate,poshis,cmphis", certifyId);
            String lastOperate = certifyDy.getString("lastoperate");
            List<String> queryFields = source.getQueryField();
            DataRowSet row = new DataRowSet();
            String paramStr = IQuitCertifyCacheService.getInstance().getPrintInfo(certifyId);
            JSONObject paramObject = paramStr != null ? JSONObject.parseObject(paramStr) : null;
            // Without cached print info the row is still added but stays empty; with it, the
            // certificate number is computed from the record's person id and the cached
            // certificate type id.
            if (paramObject != null) {
                // 证明类型名称：
                setText(row, "certificatetype", queryFields, paramObject.getString("certificatetype.name"));
                // 证明编号：
                setText(row, "certifynumber", queryFields, certifyService.getCertifyNumber(certifyDy.getLong("person.id"),
                    HRJSONUtils.getLongValOfCustomParam(paramObject.get("certificatetype.id"))));
                // 任职岗位：
                setText(row, "poshis", queryFields, paramObject.getString("poshis.name"));
                // 任职机构：
                setText(row, "cmphis", queryFields, paramObject.getString("cmphis.name"));
                // 开始时间：
                setText(row, "starttime", queryFields, paramObject.getString("starttime"));
                // 结束时间：
                setText(row, "endtime", queryFields, paramObject.getString("endtime"));
            }

            evt.getCustomDataRows().add(row);
            LOGGER.info("CertifyPrintNewPlugin.setCachePrintWithTime");

            if (PrintPriviewTypeEnum.DETAIL.getValue().equals(lastOperate)) {
                // 设置缓存，如果打印成功，缓存8个小时，如果打印失败，则删除缓存
                IQuitCertifyCacheService.getInstance().setCachePrintWithTime(certifyId, 8, TimeUnit.HOURS);
            }

        } catch (Exception ex) {
            LOGGER.error("CertifyPrintNewPlugin.handleData occur error:", ex);
            IQuitCertifyCacheService.getInstance().removePrintedCache(certifyId);// 打印异常时删除缓存
        }
    }

    private void setText(DataRowSet row, String key, List<String> queryFields, String value) {
        // A field is set only when the template requests it and the value is non-empty, so other
        // fields stay absent from the row.
        if (queryFields.contains(key) && HRStringUtils.isNotEmpty(value)) {
            row.put(key, new TextField(value));
        }
    }
}
