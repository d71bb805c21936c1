/*
 * Turns processing records (organisational processing, or reminder talks, inquiries and
 * admonishments) into DTOs, then each DTO into one line of display text. Labelled values are
 * joined with a full-width semicolon, and empty text items are left out.
 */
package kd.sihc.soebs.business.util;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.cadre.CadreFileProcessDto;

/**
 * 干部档案处理期提醒
 */
public final class CadreFileProcessUtil {

    private CadreFileProcessUtil() {
    }

    /**
     * 组织处理数据带处理结果，提醒谈话函询诫勉数据不带
     */
    public static List<CadreFileProcessDto> getProcessDtoByDynamicObject(List<DynamicObject> processList, boolean isOrgProcessing) {
        return processList.stream().map(dy -> {
            CadreFileProcessDto dto = new CadreFileProcessDto();
            dto.setProcessingDate(dy.getDate("processingdate"));
            dto.setProcessingType(dy.getString("processingtype.name"));
            // The result is read only for organisational processing; otherwise it stays null and
            // its label is dropped from the text.
            if (isOrgProcessing) {
                dto.setProcessingResult(dy.getString("processingresult.name"));
            }
            dto.setHandleOpi(dy.getString("handleopi"));
            dto.setImpactPeriod(dy.getInt("impactperiod"));
            return dto;
        }).collect(Collectors.toList());
    }

    /**
     * 每条处理信息一段文字：处理日期、处理类型、处理结果、影响期、处理意见，空项不显示
     */
    public static List<String> getProcessingInfo(List<CadreFileProcessDto> processDtoList) {
        return processDtoList.stream().map(dto -> {
            StringJoiner info = new StringJoiner("；");
            // Each line always starts with the date, so processingDate must be set, because
            // SimpleDateFormat.format throws on null; a new formatter per record keeps the
            // non-thread-safe class unshared.
            info.add(ResManager.loadKDString("处理日期：%s", "CadreFileProcessUtil_0", "sihc-soebs-business",
                    new SimpleDateFormat("yyyy-MM-dd").format(dto.getProcessingDate())));
            add(info, ResManager.loadKDString("处理类型：", "CadreFileProcessUtil_1", "sihc-soebs-business"), dto.getProcessingType());
            add(info, ResManager.loadKDString("处理结果：", "CadreFileProcessUtil_2", "sihc-soebs-business"), dto.getProcessingResult());
            // The impact period is an int and is always printed, so a period of 0 still appears as
            // a segment.
            info.add(ResManager.loadKDString("影响期：%s个月", "CadreFileProcessUtil_3", "sihc-soebs-business", dto.getImpactPeriod()));
            add(info, ResManager.loadKDString("处理意见：", "CadreFileProcessUtil_4", "sihc-soebs-business"), dto.getHandleOpi());
            return info.toString();
        }).collect(Collectors.toList());
    }

    /**
     * Appends label plus value only when the value is non-empty. For example, a record with a type
     * and a period of 6 but no result or opinion gives three segments: date, type and period.
     */
    private static void add(StringJoiner info, String label, String value) {
        if (HRStringUtils.isNotEmpty(value)) {
            info.add(label + value);
        }
    }
}
