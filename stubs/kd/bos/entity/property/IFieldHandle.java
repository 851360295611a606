// Stand-in for the form platform's field with a default value.
package kd.bos.entity.property;

public interface IFieldHandle {
    FieldDefValue getDefValue2();
}
