/*
 * Opens a .docx file from the attachment file service and collects the distinct ${...}
 * placeholders in it. Body paragraphs are scanned first, then the paragraphs of each table cell,
 * so a keyword found only in a table ranks after every keyword found in body text.
 */
package kd.sihc.soebs.business.template;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import kd.bos.fileservice.FileServiceFactory;

/**
 * Word 模板的关键字：文档中 ${关键字} 形式的占位符（.docx）
 */
public class KeywordMappingServiceHelper {

    /**
     * Group 1 is the text between ${ and the first }, at least one character long, so "${}" does
     * not match and "${a}b}" yields "a".
     */
    public static final Pattern KEY_WORD = Pattern.compile("\\$\\{([^}]+)}");

    private KeywordMappingServiceHelper() {
    }

    /**
     * 上传文件中的关键字，按出现顺序、不重复
     */
    public static List<String> getKeyWordList(String url) {
        // Try-with-resources closes both the stream and the document; an I/O failure while reading
        // surfaces as UncheckedIOException.
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(url);
                XWPFDocument document = new XWPFDocument(in)) {
            List<String> keyWords = new ArrayList<>();
            for (XWPFParagraph paragraph : paragraphs(document)) {
                // Matching runs on the paragraph's whole text, so a placeholder split across
                // formatting runs still matches, but one spanning two paragraphs does not.
                Matcher matcher = KEY_WORD.matcher(paragraph.getText());
                while (matcher.find()) {
                    // The contains check keeps first-seen order while dropping repeats; for
                    // example, keywords A, B, A in the text give [A, B].
                    if (!keyWords.contains(matcher.group(1))) {
                        keyWords.add(matcher.group(1));
                    }
                }
            }
            return keyWords;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 正文与表格中的全部段落
     */
    public static List<XWPFParagraph> paragraphs(XWPFDocument document) {
        List<XWPFParagraph> paragraphs = new ArrayList<>(document.getParagraphs());
        for (XWPFTable table : document.getTables()) {
            for (XWPFTableRow row : table.getRows()) {
                for (XWPFTableCell cell : row.getTableCells()) {
                    paragraphs.addAll(cell.getParagraphs());
                }
            }
        }
        return paragraphs;
    }
}
