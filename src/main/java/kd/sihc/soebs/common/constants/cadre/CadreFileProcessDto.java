/*
 * Serializable holder for one processing record, filled by CadreFileProcessUtil with the date,
 * type name, result name, handling opinion and impact period in months.
 */
package kd.sihc.soebs.common.constants.cadre;

import java.io.Serializable;
import java.util.Date;

/**
 * 干部档案处理信息（组织处理、提醒谈话函询诫勉）
 */
public class CadreFileProcessDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Must be set before the display text is built, because formatting a null date fails.
     */
    private Date processingDate;
    private String processingType;
    /**
     * Left null for reminder talk, inquiry and admonishment records; the text builder then omits
     * the result.
     */
    private String processingResult;
    private String handleOpi;
    /**
     * Primitive int, so a period that was never set reads as 0 and is still printed.
     */
    private int impactPeriod;

    public Date getProcessingDate() {
        return processingDate;
    }

    public void setProcessingDate(Date processingDate) {
        this.processingDate = processingDate;
    }

    public String getProcessingType() {
        return processingType;
    }

    public void setProcessingType(String processingType) {
        this.processingType = processingType;
    }

    public String getProcessingResult() {
        return processingResult;
    }

    public void setProcessingResult(String processingResult) {
        this.processingResult = processingResult;
    }

    public String getHandleOpi() {
        return handleOpi;
    }

    public void setHandleOpi(String handleOpi) {
        this.handleOpi = handleOpi;
    }

    public int getImpactPeriod() {
        return impactPeriod;
    }

    public void setImpactPeriod(int impactPeriod) {
        this.impactPeriod = impactPeriod;
    }
}
