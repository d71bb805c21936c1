package kd.sihc.soebs.formplugin.web.bakcadre;

import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractCardDrawEdit;

/**
 * 只读卡片绘制基类：与 AbstractCardDrawEdit 同一套绘制，编辑前缀的标签以查看状态打开弹窗，不新增。
 * Subclasses may hide a field's display name per record through controlNameDisplay.
 */
public abstract class AbstractCardDrawView extends AbstractCardDrawEdit {

    @Override
    protected boolean isViewOnly() {
        return true;
    }
}
