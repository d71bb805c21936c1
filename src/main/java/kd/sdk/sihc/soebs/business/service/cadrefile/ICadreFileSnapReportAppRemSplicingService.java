package kd.sdk.sihc.soebs.business.service.cadrefile;

import java.util.List;

import kd.bos.algo.Row;

/**
 * 干部快照报表任职信息拼接扩展
 */
public interface ICadreFileSnapReportAppRemSplicingService extends ICommonCadreFileReportAppRemSplicingService {

    /**
     * 一组（一名干部快照）任免行拼接出的任职信息
     */
    String getAppRemSplicingRes(List<Row> rows);
}
