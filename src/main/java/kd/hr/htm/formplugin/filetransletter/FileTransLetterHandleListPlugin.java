/*
 * Configures the letter list for handlers. Rows are limited to the activity instances that the
 * handle service returns. A remaining-days value is filled in for pending rows. Each opened letter
 * gets a source marker and a caption that carries the applicant's name. The type, status field and
 * selection query feed the shared activity list base, and the manage list subclass swaps in its
 * own filter and source.
 */
package kd.hr.htm.formplugin.filetransletter;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.FileTransLetterRepository;
import kd.hr.htm.business.domain.service.filetransletter.IFileTransLetterHandleService;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.ActivityTypeEnum;
import kd.hr.htm.common.utils.QuitDateUtils;
import kd.hr.htm.formplugin.activity.ActivityListPlugin;

public class FileTransLetterHandleListPlugin extends ActivityListPlugin {

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        BillShowParameter parameter = evt.getParameter();

        // The source comes from getSource(), so the manage subclass's "manager" value reaches the
        // opened form through the same code.
        HashMap<String, Object> customs = new HashMap<>(16);
        customs.put("source", getSource());
        parameter.setCustomParams(customs);

        // Only the focused row's quit application name is loaded; it fills the {0} placeholder of
        // the localized caption.
        DynamicObject dy = FileTransLetterRepository.getInstance().queryOne("id,quitapply.name", getFocusRowPkId());
        parameter.setCaption(MessageFormat.format(ResManager.loadKDString("调档函 - {0}", "FileTransLetterHandleListPlugin_0", "hr-htm-formplugin", new Object[0]), dy.getString("quitapply.name")));
    }

    @Override
    protected void addFilter(List<QFilter> qFilters) {
        // Rows are kept only when their activityins is among the instances the handle service
        // returns.
        qFilters.add(new QFilter("activityins", "in", IFileTransLetterHandleService.getInstance().getActivityInsOfUser(null)));
    }

    @Override
    public void packageData(PackageDataEvent event) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String fieldKey = columnDesc.getFieldKey();
        DynamicObject rowDy = event.getRowData();
        // Only the daysremaining column is reformatted; every other column keeps its default
        // display.
        if (HRStringUtils.equals(fieldKey, "daysremaining")) {
            Date deadLine = rowDy.getDate("deadline");
            String status = rowDy.getString(this.getStatusField());
            // Rows with no deadline, or that are not pending, keep the column's default value.
            if (deadLine != null && HRStringUtils.equals(status, ActivityStatusEnum.PENDING.getStatus())) {
                // The value comes from QuitDateUtils.getDateDiff, measured from the current time
                // to the deadline.
                event.setFormatValue(QuitDateUtils.getDateDiff(new Date(), deadLine));
            }
        }
    }

    @Override
    protected String getSource() {
        return "handle";
    }

    @Override
    protected String getActivityType() {
        return ActivityTypeEnum.FILETRANSLETTER.getType();
    }

    @Override
    protected String getStatusName() {
        return ResManager.loadKDString("处理状态", "InterviewHandleListPlugin_1", "hr-htm-formplugin", new Object[0]);
    }

    @Override
    protected String getStatusField() {
        // packageData reads the row status through this method, so the pending check uses the same
        // field.
        return "filetranstatus";
    }

    @Override
    protected DynamicObject[] getSelectedData(Object[] ids) {
        // Loads every letter for the given ids in one query, with the quit application fields,
        // person, activity, status and activity instance.
        return FileTransLetterRepository.getInstance().query("id,quitapply.contractenddate,person,quitapply.personnumber,quitapply.name,quitapply.quitstatus,activity,filetranstatus,activityins", new QFilter[]{new QFilter("id", "in", ids)});
    }
}
