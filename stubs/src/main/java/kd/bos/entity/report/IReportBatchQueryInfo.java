// Stand-in of the platform's report batch info (kd.bos.entity.report) for running the plugins here.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.Row;

public interface IReportBatchQueryInfo {
    List<Row> getCurrentBatchRows();

    void setCountPerBatch(Integer count);

    void setMaxRowCountCached(int count);
}
