// Stand-in for the form platform's logger.
package kd.bos.logging;

public interface Log {
    void info(String format, Object... args);

    void error(String format, Object... args);

    void error(Throwable e);
}
