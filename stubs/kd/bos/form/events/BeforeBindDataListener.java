// Stand-in for the form platform's listener before a control binds its data.
package kd.bos.form.events;

public interface BeforeBindDataListener {
    void beforeBindData(BeforeBindDataEvent event);
}
