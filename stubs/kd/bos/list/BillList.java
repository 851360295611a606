// Stand-in for the form platform's list grid control.
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {
}
