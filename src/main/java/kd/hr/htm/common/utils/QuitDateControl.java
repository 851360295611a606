/*
 * Writes a start date and an end date into the two model fields that a date range control reports
 * as its keys.
 */
package kd.hr.htm.common.utils;

import java.util.Date;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.DateRangeEdit;

/**
 * 日期范围控件
 */
public final class QuitDateControl {
    private QuitDateControl() {
    }

    /** 日期范围控件的起止日期 */
    public static void setDateRange(DateRangeEdit rangeEdit, IDataModel model, Date start, Date end) {
        model.setValue(rangeEdit.getStartDateFieldKey(), start);
        model.setValue(rangeEdit.getEndDateFieldKey(), end);
    }
}
