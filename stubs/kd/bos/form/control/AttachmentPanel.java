// Stand-in for the form platform's attachment panel: the attachments are rows of bos_attachment
// whose interid is the bill's id.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class AttachmentPanel extends Control {
    public void setCollapse(boolean collapse) {
        state("collapse", collapse);
    }

    public List<Map<String, Object>> getAttachmentData() {
        List<Map<String, Object>> data = new ArrayList<>();
        Object pk = getView().getModel().getDataEntity().getPkValue();
        for (DynamicObject row : Store.find("bos_attachment", new QFilter("interid", "=", pk))) {
            data.add(row.raw());
        }
        return data;
    }
}
