/*
 * Narrows the list to records whose filetype.erfiletypeassign equals 1030, appended to the event's
 * existing filters.
 */
package kd.hr.htm.formplugin.quitfile;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class QuitFileInfoListPlugin extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        setFilterEvent.getQFilters().add(new QFilter("filetype.erfiletypeassign", "=", 1030L));
    }
}
