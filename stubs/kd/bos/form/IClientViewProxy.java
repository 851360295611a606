// Stand-in for the form platform's client proxy: actions sent to the browser are recorded.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String name, Object param);
}
