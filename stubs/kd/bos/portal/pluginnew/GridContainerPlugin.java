// Stand-in for the portal's home page plug-in: its grid "gridcontainerap" shows the cards configured
// as portal_cardconfig rows (cardid, cardformnum, cardType).
package kd.bos.portal.pluginnew;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.container.GridContainer;
import kd.bos.form.plugin.AbstractFormPlugin;
import standin.Store;

public class GridContainerPlugin extends AbstractFormPlugin {

    /** Shows the cards of the grid again. */
    public void refreshGridContainer() {
        ((GridContainer) getControl("gridcontainerap")).showCards();
    }

    /** Card id -> the card's configuration as JSON. */
    protected Map<String, String> getAllCardConfigMap() {
        Map<String, String> configs = new LinkedHashMap<>();
        for (DynamicObject card : Store.rows("portal_cardconfig")) {
            JSONObject config = new JSONObject();
            config.put("cardformnum", card.getString("cardformnum"));
            config.put("cardType", card.getString("cardType"));
            configs.put(card.getString("cardid"), config.toJSONString());
        }
        return configs;
    }
}
