// Stand-in for the form platform's parameters of a mobile bill to show.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}
