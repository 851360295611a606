// Stand-in for the form platform's ways of showing a form.
package kd.bos.form;

public enum ShowType {
    Default, MainNewTabPage, Modal, NonModal, InContainer, InCurrentForm, Floating, NewWindow
}
