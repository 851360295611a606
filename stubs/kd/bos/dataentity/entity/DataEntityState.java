// Stand-in for the form platform's change state of a data object: fields set by code that are not
// a business change.
package kd.bos.dataentity.entity;

import java.util.BitSet;

public class DataEntityState {
    private final BitSet notBizChanged = new BitSet();

    public void setBizChanged(int ordinal, boolean changed) {
        notBizChanged.set(ordinal, !changed);
    }

    public boolean isBizChanged(int ordinal) {
        return !notBizChanged.get(ordinal);
    }
}
