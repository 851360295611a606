/*
 * Keeps certificate print state in the application cache under two key families, each suffixed
 * with the certificate id. One holds the print info string; the other is a printed flag whose
 * value is always "1" and whose presence alone is read.
 */
package kd.hr.htm.business.domain.service.impl.certify;

import java.util.concurrent.TimeUnit;

import kd.bos.cache.AppCache;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyCacheService;

public class QuitCertifyCacheServiceImpl implements IQuitCertifyCacheService {
    private static final String PRINT_INFO = "htm_print_info_";
    private static final String PRINTED = "htm_printed_";

    @Override
    public String getPrintInfo(Long id) {
        return AppCache.get(PRINT_INFO + id);
    }

    @Override
    public void setPrintInfo(Long id, String printInfo) {
        AppCache.put(PRINT_INFO + id, printInfo);
    }

    /**
     * Sets the same flag as setCacheByPrint, but it expires after the given time, while
     * setCacheByPrint sets it without an expiry.
     */
    @Override
    public void setCachePrintWithTime(Long id, long time, TimeUnit unit) {
        AppCache.put(PRINTED + id, "1", time, unit);
    }

    @Override
    public void setCacheByPrint(Long id) {
        AppCache.put(PRINTED + id, "1");
    }

    @Override
    public boolean getIsPrintedCache(Long id) {
        return AppCache.get(PRINTED + id) != null;
    }

    @Override
    public void removePrintedCache(Long id) {
        AppCache.remove(PRINTED + id);
    }
}
