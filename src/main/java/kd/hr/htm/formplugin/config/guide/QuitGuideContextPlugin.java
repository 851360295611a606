/*
 * Shows a saved guide's text on the details tab: after data binding it reads the content_tag
 * string from the bound entity and puts it into the htmlap HTML control, so stored rich-text
 * markup renders as HTML.
 */
package kd.hr.htm.formplugin.config.guide;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Html;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 离职指引详情页签插件
 */
public class QuitGuideContextPlugin extends HRDataBaseEdit {

    private static final String RICH_CONTENT_KEY = "richtexteditorap";

    private static final String BIGTEXT_KEY = "content_tag";

    @Override
    public void afterBindData(EventObject eve) {
        super.afterBindData(eve);

        DynamicObject dataEntity = this.getModel().getDataEntity();
        String richText = dataEntity.getString(BIGTEXT_KEY);

        Html htmlAp = this.getControl("htmlap");
        htmlAp.setConent(richText);
    }

}
