// Stand-in for the HR platform's date formatting by field: a date field as its day, a datetime with its time.
package kd.hr.hbp.common.util;

import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import standin.Meta;

public final class HRInteDateTimeUtil {
    private HRInteDateTimeUtil() {
    }

    public static String formatDate(String formId, String field, Date date) {
        DynamicProperty prop = (DynamicProperty) Meta.typeOf(formId).getProperty(field);
        boolean withTime = prop != null && "datetime".equals(prop.getKind());
        return HRDateTimeUtils.format(date, withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
    }
}
