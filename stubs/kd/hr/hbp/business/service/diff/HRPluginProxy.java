// Stand-in for the HR platform's extension-point proxy: with no extension registered, the default
// implementation is called; with none, nothing is.
package kd.hr.hbp.business.service.diff;

import java.util.function.Function;

public class HRPluginProxy<T> {
    private final T defaultImpl;

    public HRPluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    public <R> R callReplace(Function<T, R> call) {
        return defaultImpl == null ? null : call.apply(defaultImpl);
    }
}
