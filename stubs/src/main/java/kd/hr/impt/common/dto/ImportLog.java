// Stand-in of the HR import library (kd.hr.impt) for running the plugins here: the messages written against rows of the file.
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

public class ImportLog {
    private final List<String> lines = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();

    public void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        String row = sheetName + " row " + startIndex + (endIndex == startIndex ? "" : "-" + endIndex);
        rows.add(row);
        lines.add(row + ": " + message);
    }

    public boolean hasRow(ImportBillData data) {
        return rows.contains(data.getSheetName() + " row " + data.getStartIndex()
                + (data.getEndIndex() == data.getStartIndex() ? "" : "-" + data.getEndIndex()));
    }

    public List<String> getLines() {
        return lines;
    }
}
