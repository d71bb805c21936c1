// Stand-in of the platform's report batch info (kd.bos.entity.report) for running the plugins here: the batch size, the cached total, the current batch.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.Row;

public class ReportBatchQueryInfo implements IReportBatchQueryInfo {
    private Integer countPerBatch;
    private int maxRowCountCached;
    private List<Row> currentBatchRows;

    @Override
    public List<Row> getCurrentBatchRows() {
        return currentBatchRows;
    }

    public void setCurrentBatchRows(List<Row> rows) {
        this.currentBatchRows = rows;
    }

    public Integer getCountPerBatch() {
        return countPerBatch;
    }

    @Override
    public void setCountPerBatch(Integer count) {
        this.countPerBatch = count;
    }

    public int getMaxRowCountCached() {
        return maxRowCountCached;
    }

    @Override
    public void setMaxRowCountCached(int count) {
        this.maxRowCountCached = count;
    }
}
