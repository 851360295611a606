// Stand-in for the form platform's default value calculator: "$user" is the current user, "$now" the time.
package kd.bos.entity.datamodel;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldDefValue;

public class DefaultValueCalculator {
    public DefaultValueCalculator(IDataModel model, DynamicObject dataEntity, int row) {
        // the defaults here depend on nothing but the metadata, the user and the time
    }

    public Object getValue2(IDataModel model, DynamicObject dataEntity, IDataEntityProperty prop, FieldDefValue defValue) {
        return value(defValue);
    }

    public static Object value(FieldDefValue defValue) {
        if (defValue == null) {
            return null;
        }
        Object value = defValue.getValue();
        if ("$user".equals(value)) {
            return RequestContext.get().getCurrUserId();
        }
        if ("$now".equals(value)) {
            return new Date();
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }
}
