// Stand-in of the HR library's list plugin base for running the plugins here.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class HRDynamicListBasePlugin extends AbstractListPlugin {
}
