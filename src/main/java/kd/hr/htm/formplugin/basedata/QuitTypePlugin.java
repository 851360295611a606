/*
 * Limits the group lookup on the quit-type edit form to groups numbered quitTypeGroup and gives
 * the lookup dialog a localized title; the listener is attached to the group field when listeners
 * are registered.
 */
package kd.hr.htm.formplugin.basedata;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 离职类型编辑插件
 * 
 */
public class QuitTypePlugin extends HRDataBaseEdit implements BeforeF7SelectListener {
    private static final String FIELD_GROUP = "group";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit group = getView().getControl(FIELD_GROUP);
        group.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Only the group field gets this listener, but its property name is still checked before
        // the filter and caption are applied.
        if (FIELD_GROUP.equals(beforeF7SelectEvent.getProperty().getName())) {
            QFilter qFilter = new QFilter("group.number", "=", "quitTypeGroup");
            beforeF7SelectEvent.addCustomQFilter(qFilter);
            beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("离职类型分组", "QuitTypePlugin_0", "hr-htm-formplugin", new Object[0]));
        }
    }
}
