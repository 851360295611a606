// Stand-in for the form platform's kinds of message callback targets.
package kd.bos.form;

public enum MessageCallBackType {
    Plugin, Form
}
