// Stand-in for the form platform's logger factory: java.util.logging underneath, at its fine level
// (the platform writes its logs to files, not to the page).
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String format, Object... args) {
                logger.fine(format);
            }

            @Override
            public void error(String format, Object... args) {
                Throwable cause = args.length > 0 && args[args.length - 1] instanceof Throwable
                    ? (Throwable) args[args.length - 1] : null;
                logger.log(Level.FINE, format, cause);
            }

            @Override
            public void error(Throwable e) {
                logger.log(Level.FINE, e.getMessage(), e);
            }
        };
    }
}
