// Stand-in for the HR platform's image addresses: a stored image path under the image service's
// address, set by the system property standin.imageUrl (this machine by default).
package kd.hr.hbp.common.util;

public final class HRImageUrlUtil {
    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        String base = System.getProperty("standin.imageUrl", "http://localhost/image/");
        return base.endsWith("/") && path.startsWith("/") ? base + path.substring(1) : base + path;
    }
}
