// Stand-in for the portal's grid of cards: a new layout shows its cards, each card form in the cell of
// its id, as portal_cardconfig rows say.
package kd.bos.ext.form.container;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class GridContainer extends Container {
    public void setLayout(String layout) {
        boolean changed = !layout.equals(stateOf("layout"));
        state("layout", layout);
        if (changed) {
            showCards();
        }
    }

    /** Shows each card of the layout in its cell. */
    public void showCards() {
        Object layout = stateOf("layout");
        if (layout == null) {
            return;
        }
        for (Object cell : JSON.parseArray((String) layout)) {
            String cardId = ((JSONObject) cell).getString("i");
            List<DynamicObject> cards = Store.find("portal_cardconfig", new QFilter("cardid", "=", cardId));
            if (!cards.isEmpty()) {
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId(cards.get(0).getString("cardformnum"));
                parameter.getOpenStyle().setShowType(ShowType.InContainer);
                parameter.getOpenStyle().setTargetKey(cardId);
                getView().showForm(parameter);
            }
        }
    }
}
