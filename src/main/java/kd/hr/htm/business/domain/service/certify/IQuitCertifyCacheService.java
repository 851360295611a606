/*
 * Declares a print cache keyed by record id. It holds the print info JSON written by setPrintInfo
 * and read by getPrintInfo, plus a printed flag that is set with or without expiry, queried and
 * removed. getInstance returns a new QuitCertifyCacheServiceImpl on every call.
 */
package kd.hr.htm.business.domain.service.certify;

import java.util.concurrent.TimeUnit;

import kd.hr.htm.business.domain.service.impl.certify.QuitCertifyCacheServiceImpl;

/**
 * 打印缓存：每条记录的打印信息和已打印标记
 */
public interface IQuitCertifyCacheService {

    static IQuitCertifyCacheService getInstance() {
        return new QuitCertifyCacheServiceImpl();
    }

    /** 记录的打印信息（JSON），没有时为 null */
    String getPrintInfo(Long id);

    /** 缓存记录的打印信息 */
    void setPrintInfo(Long id, String printInfo);

    /** 已打印标记，到时失效 */
    void setCachePrintWithTime(Long id, long time, TimeUnit unit);

    /** 已打印标记，不失效 */
    void setCacheByPrint(Long id);

    /** 是否有已打印标记 */
    boolean getIsPrintedCache(Long id);

    /** 去掉已打印标记 */
    void removePrintedCache(Long id);
}
