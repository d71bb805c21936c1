// Stand-in of the platform (kd.bos) for running the plugins here.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, InContainer, NewWindow, NonModal, Floating, PageDrawer
}
