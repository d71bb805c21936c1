// Stand-in of the HR import library (kd.hr.impt) for running the plugins here: one imported row, {entry: {column: value}}, with where it stands in the file.
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private final JSONObject data;
    private final String sheetName;
    private final int startIndex;
    private final int endIndex;
    private final int billIndex;

    public ImportBillData(JSONObject data, String sheetName, int startIndex, int endIndex, int billIndex) {
        this.data = data;
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.billIndex = billIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public Integer getBillIndex() {
        return billIndex;
    }
}
