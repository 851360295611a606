// Stand-in for the form platform's entry grid: its selected rows.
package kd.bos.form.control;

public class EntryGrid extends Control {
    public int[] getSelectRows() {
        Object rows = stateOf("selectRows");
        return rows == null ? new int[0] : (int[]) rows;
    }

    /** Selects rows; the last one is the current row. */
    public void selectRows(int... rows) {
        state("selectRows", rows);
    }
}
