/*
 * Form plugin for the cadre sort-rule settings, held in the "entryentity" grid whose first row
 * stays fixed in place. Before a move up or down it cancels any move that would shift row 0 or put
 * another row into row 0. After the move it renumbers every row's "sortnum" from its position.
 * Save, modify and cancel switch the form between view and edit status and toggle the close and
 * cancel buttons, and a successful save also re-sorts cadres through CadreFileApplicationService.
 */
package kd.sihc.soebs.formplugin.web.sort;

import java.util.Arrays;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 【干部档案排序】干部排序参数配置
 */
public class CadreSortParamConfigPlugin extends AbstractFormPlugin {

    private static final CadreFileApplicationService cadreFileAppService = ServiceFactory.getService(CadreFileApplicationService.class);

    public final static long CADRE_FILE_SORT_CNF_PK = 1832740956953137152l;
    public static final String OP_MOVEENTRYUP = "moveentryup";
    public static final String OP_MOVEENTRYDOWN = "moveentrydown";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The selection is read before the move runs, so the indexes are the rows' positions
        // before the move.
        int[] selectRows = getSelectRows();
        //第一行位置固定，禁止移动第一行或上移到第一行
        boolean isUpOrDown = OP_MOVEENTRYUP.equals(operateKey) || OP_MOVEENTRYDOWN.equals(operateKey);
        if (ArrayUtils.isNotEmpty(selectRows) && isUpOrDown) {
            //选择第一条上移或下移撤销操作
            if (selectRows[0] == 0) {
                cancelMove(args);
            }
            //选择第二条移动到第一位撤销操作
            if (OP_MOVEENTRYUP.equals(operateKey)) {
                // Moving up a selection that holds row 1 would swap it into row 0, so [1, 3] is
                // cancelled, while moving row 1 down is allowed.
                boolean containsOneLine = Arrays.stream(selectRows).anyMatch(rowNum -> rowNum == 1);
                if (containsOneLine) {
                    cancelMove(args);
                }
            }
        }
    }

    private void cancelMove(BeforeDoOperationEventArgs args) {
        args.setCancel(true);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        BaseShowParameter formShowParameter = (BaseShowParameter) getView().getFormShowParameter();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("save".equals(operateKey)) {
            // A failed save returns here, so the status change, the re-sort and the caching of the
            // show parameter are all skipped.
            if (!afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                return;
            }
            //保存成功后，页面切换为查看
            formShowParameter.setStatus(OperationStatus.VIEW);
            getView().setVisible(true, "bar_close");
            // 保存时，自动根据排序设置对干部排序
            cadreFileAppService.sortByRuleConfig();
        } else if ("modify".equals(operateKey)) {
            //修改后，页面切换为编辑
            formShowParameter.setStatus(OperationStatus.EDIT);
            getView().setVisible(false, "bar_close");
            getView().setVisible(true, "btncancel");
        } else if ("cancel".equals(operateKey)) {
            //撤销后，页面切换为查看
            getView().setStatus(OperationStatus.VIEW);
            // Besides setting the status, it runs the refresh operation so the shown entries
            // reload.
            getView().invokeOperation("refresh");
            getView().setVisible(true, "bar_close");
        }
        // Stores the show parameter with the status set above so the change is kept on later
        // requests.
        getView().cacheFormShowParameter();

        if (OP_MOVEENTRYUP.equals(operateKey) || OP_MOVEENTRYDOWN.equals(operateKey)) {
            refreshSortNum();
        }
    }

    /**
     * Rewrites "sortnum" to each row's 1-based position, so three rows become 1, 2 and 3 whatever
     * their old numbers were. It then reselects the grid's current selection and makes its first
     * index the focus row, because updateView redraws the grid.
     */
    private void refreshSortNum() {
        int[] selectRows = getSelectRows();
        DynamicObjectCollection objColl = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (int i = 0; i < objColl.size(); i++) {
            objColl.get(i).set("sortnum", i + 1);
        }
        getView().updateView("entryentity");
        if (ArrayUtils.isNotEmpty(selectRows)) {
            EntryGrid entryGrid = getView().getControl("entryentity");
            entryGrid.selectRows(selectRows, selectRows[0]);
        }
    }

    private int[] getSelectRows() {
        EntryGrid entryGrid = (EntryGrid) getView().getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        return selectRows;
    }

}
