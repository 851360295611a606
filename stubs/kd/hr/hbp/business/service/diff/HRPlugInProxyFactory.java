// Stand-in for the HR platform's extension-point proxy factory: no extension is registered here.
package kd.hr.hbp.business.service.diff;

public final class HRPlugInProxyFactory {
    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extensionPoint, Object filter) {
        return new HRPluginProxy<>(defaultImpl);
    }
}
