// Stand-in for the form platform's event when a bill opened from a list closes.
package kd.bos.list.events;

import java.util.EventObject;

public class BillClosedCallBackEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Object returnData;

    public BillClosedCallBackEvent(Object source, Object returnData) {
        super(source);
        this.returnData = returnData;
    }

    public Object getReturnData() {
        return returnData;
    }
}
