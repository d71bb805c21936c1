/*
 * Reduces each group of snapshot rows to one output row. The column named job.information receives
 * one string spliced from the whole group by the snapshot splicing service, called through an HR
 * plugin proxy. All other columns take the first row's value at the same index. The caller passes
 * in the result row meta, and it must list its columns in the order the input rows use.
 */
package kd.sihc.soebs.formplugin.web.cadre.report.fun;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.Collector;
import kd.bos.algo.ReduceGroupFunctionWithCollector;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.sihc.soebs.business.service.cadrefile.ICadreFileSnapReportAppRemSplicingService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileSnapReportAppRemSplicingServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 按分组拼接任免信息，结果写入job.information字段，其余字段取分组第一行的值.
 */
public class SnapAppRemReduceGroupFunctionWithCollector extends ReduceGroupFunctionWithCollector {

    private final RowMeta rowMeta;

    public SnapAppRemReduceGroupFunctionWithCollector(RowMeta rowMeta) {

        this.rowMeta = rowMeta;
    }

    @Override
    public void reduce(Iterator<Row> rows, Collector collector) {
        // The whole group is buffered because splicing needs every row while the remaining columns
        // need only the first.
        List<Row> rowList = new ArrayList<>();
        while (rows.hasNext()) {
            rowList.add(rows.next());
        }
        // No output row is collected for an empty group.
        if (CollectionUtils.isEmpty(rowList)) {return;}
        String appRemSplicingRes = getAppRemGroupFields(rowList);
        Object[] arr = new Object[getResultRowMeta().getFields().length];
        for (int i = 0; i < getResultRowMeta().getFields().length; i++) {
           String name = getResultRowMeta().getFields()[i].getName() ;
           // Compared against the field name rather than the alias. Several fields sharing that
           // name would all get the spliced string.
           if(name.equals("job.information")){
               arr[i] = appRemSplicingRes;
           }else{
               // Index-based copy: result column i takes input column i, which is only correct
               // when both metas list the columns in the same order.
               arr[i] = rowList.get(0).get(i);
           }
        }
        collector.collect(arr);
    }

    @Override
    public RowMeta getResultRowMeta() {
        return this.rowMeta;
    }

    private static String getAppRemGroupFields(List<Row> rowList) {
    	// Looked up by the implementation class but cast to the service interface. It serves as
    	// the default target of the proxy.
    	ICadreFileSnapReportAppRemSplicingService appRemSplicingService = (ICadreFileSnapReportAppRemSplicingService) ServiceFactory.getService(CadreFileSnapReportAppRemSplicingServiceImpl.class);
    	HRPluginProxy<ICadreFileSnapReportAppRemSplicingService> pluginProxy = HRPlugInProxyFactory.create(
        		appRemSplicingService, ICadreFileSnapReportAppRemSplicingService.class, "kd.sdk.sihc.soebs.business.service.cadrefile.ICadreFileSnapReportAppRemSplicingService",null);
        // Only element 0 of the list returned by callReplaceIfPresent is kept, cast to String.
        return (String) pluginProxy.callReplaceIfPresent(
        		service -> service.getAppRemSplicingRes(rowList)).get(0);
    }
}
