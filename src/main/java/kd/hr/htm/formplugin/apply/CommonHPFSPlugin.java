/*
 * Limits the "affaction" basedata picker to actions that match the current template generation.
 * After data binding, the page cache stores "1" for a new template or "0" for an old one, and the
 * same flag picks the default affaction. When the picker opens, it is filtered on isnewchgaction
 * equal to the cached flag.
 */
package kd.hr.htm.formplugin.apply;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.htm.business.servicehelper.HPFSTemplatePropertyHandler;
import kd.hr.htm.formplugin.apply.helper.QuitApplyServicehelper;

public class CommonHPFSPlugin extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

	private static final Log LOGGER = LogFactory.getLog(HPFSTemplatePropertyHandler.class);
	private static final String BUSINESS_VALUE = "businessvalue";

	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		// The F7 listener is added only when the form actually has an affaction control.
		BasedataEdit affaction = (BasedataEdit) this.getView().getControl("affaction");
		if (affaction != null) {
			affaction.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String fieldKey = evt.getProperty().getName();
		if ("affaction".equals(fieldKey)) {
			List<QFilter> customQFilters = evt.getCustomQFilters();
			// This relies on afterBindData having already stored the flag in the page cache; the
			// filter compares isnewchgaction with that "1"/"0" string.
			customQFilters.add(new QFilter("isnewchgaction", "=", this.getPageCache().get(BUSINESS_VALUE)));
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		//缓存业务标识:1为新模板，0为老模板
		this.getPageCache().put(BUSINESS_VALUE,
				HPFSTemplatePropertyHandler.isNewTemplate() ? "1" : "0");
		// The default action is chosen from the form id, the model and the same cached flag, so
		// the default agrees with what the picker offers.
		QuitApplyServicehelper.setDefaultAffaction(this.getView().getFormShowParameter().getFormId(), this.getModel(),
				this.getPageCache().get(BUSINESS_VALUE));
	}
}
