// Stand-in of the HR library's query list plugin base for running the plugins here.
package kd.hr.hbp.formplugin.web.query;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class QueryListPlugin extends AbstractListPlugin {
}
