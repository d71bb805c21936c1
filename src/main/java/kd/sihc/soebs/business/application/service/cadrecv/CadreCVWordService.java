/*
 * Builds a cadre résumé Word file from a template. It finds the enabled template for the cadre
 * résumé scenario and reads that template's keyword-to-field rows and its first attachment. It
 * then replaces the keywords in each paragraph with values from the résumé object and stores the
 * resulting .docx in the temporary file cache. getCadreCVWordUrl drives this flow: it calls fill
 * for each paragraph, and fill calls text for each keyword. saveAndGetAttachmentUrl stands apart;
 * it copies an already stored file into the temporary cache and returns an address prefixed with
 * the domain context URL.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.template.KeywordMappingServiceHelper;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

/**
 * 干部履历 Word：用启用的干部履历场景 Word 模板（soebs_wordfiletemplate 的附件）填入履历字段，生成 .docx
 */
public class CadreCVWordService {

    private static final HRBaseServiceHelper WORD_TEMPLATE_HELPER = new HRBaseServiceHelper("soebs_wordfiletemplate");

    /**
     * 生成履历 Word，返回 (文件地址, 文件名)；没有模板或模板没有文件时地址为空
     */
    public Pair<String, String> getCadreCVWordUrl(DynamicObject cadreCV) {
        // If several templates match, only the first is used. Its entry rows map Word keywords
        // (wordvar) to résumé fields (templatevar).
        DynamicObject[] templates = WORD_TEMPLATE_HELPER.query("id,varmap_entryentity", new QFilter[]{
                new QFilter("bizscenario", "=", BizScenarioEnum.CADRE_RESUME_99.getType()), new QFilter("enable", "=", "1")});
        if (templates.length == 0) {
            return Pair.of("", "");
        }
        // Only the first attachment on the template's attachment panel is read as the .docx
        // source.
        List<Map<String, Object>> files = AttachmentServiceHelper.getAttachments("soebs_wordfiletemplate",
                templates[0].getPkValue(), "attachmentpanelap");
        if (files.isEmpty()) {
            return Pair.of("", "");
        }
        Map<String, String> wordToField = new HashMap<>();
        // If two rows share the same wordvar, the later row's field wins.
        for (DynamicObject row : templates[0].getDynamicObjectCollection("varmap_entryentity")) {
            wordToField.put(row.getString("wordvar"), row.getString("templatevar"));
        }
        String name = getAttachmentName(cadreCV);
        // Both the input stream and the document are closed by try-with-resources. An IOException
        // from reading, parsing or writing is rethrown unchecked at the catch.
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream((String) files.get(0).get("relativeUrl"));
                XWPFDocument document = new XWPFDocument(in)) {
            for (XWPFParagraph paragraph : KeywordMappingServiceHelper.paragraphs(document)) {
                fill(paragraph, cadreCV, wordToField);
            }
            // The whole filled document is serialized in memory before it goes to the cache. 7200
            // is passed as the cache timeout argument, and the returned pair holds the cache URL
            // and the file name.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.write(out);
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                    .saveAsUrl(name, new ByteArrayInputStream(out.toByteArray()), 7200);
            return Pair.of(url, name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 生成的文件另存为附件，返回下载地址
     */
    public String saveAndGetAttachmentUrl(String fileUrl, String name) {
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(fileUrl)) {
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(name, in, 7200);
            // Unlike getCadreCVWordUrl, this address is prefixed with the domain context URL and a
            // slash.
            return UrlService.getDomainContextUrl() + "/" + url;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getAttachmentName(DynamicObject cadreCV) {
        // For example, a fullname of "A" gives "A-干部履历表.docx"; a null fullname would give
        // "null-干部履历表.docx".
        return cadreCV.getString("fullname") + "-干部履历表.docx";
    }

    /**
     * 段落中的 ${关键字} 换成履历字段的值（映射行的模板变量，未映射时关键字即字段），整段文本写入第一个文本块
     */
    private void fill(XWPFParagraph paragraph, DynamicObject cadreCV, Map<String, String> wordToField) {
        String text = paragraph.getText();
        Matcher matcher = KeywordMappingServiceHelper.KEY_WORD.matcher(text);
        // Paragraphs with no keyword, or with no runs to write into, are left untouched and keep
        // their formatting.
        if (!matcher.find() || paragraph.getRuns().isEmpty()) {
            return;
        }
        StringBuffer filled = new StringBuffer();
        do {
            // A keyword with no mapping row is used directly as the résumé field name.
            String field = wordToField.getOrDefault(matcher.group(1), matcher.group(1));
            // quoteReplacement makes any $ or \ in a field value go in literally instead of being
            // read as a group reference.
            matcher.appendReplacement(filled, Matcher.quoteReplacement(text(cadreCV, field)));
        } while (matcher.find());
        matcher.appendTail(filled);
        List<XWPFRun> runs = paragraph.getRuns();
        // The filled paragraph text replaces the first run's text at position 0. The later runs
        // are then removed, so the whole paragraph takes the first run's formatting.
        runs.get(0).setText(filled.toString(), 0);
        // Removal runs from the last index down to 1 so that the indices still to be removed do
        // not shift.
        for (int i = runs.size() - 1; i > 0; i--) {
            paragraph.removeRun(i);
        }
    }

    private String text(DynamicObject cadreCV, String field) {
        // A field the résumé object does not have yields null, which becomes an empty string.
        Object value = cadreCV.containsProperty(field) ? cadreCV.get(field) : null;
        if (value instanceof Date) {
            // A resumeviewconf of "1" gives dotted dates with month and day zero-padded to two
            // digits. Any other value gives 年/月/日 form with no padding.
            String pattern = "1".equals(cadreCV.getString("resumeviewconf")) ? "yyyy.MM.dd" : "yyyy年M月d日";
            return new SimpleDateFormat(pattern).format((Date) value);
        }
        if (value instanceof DynamicObject) {
            // Referenced objects are shown by their name property.
            return ((DynamicObject) value).getString("name");
        }
        return value == null ? "" : value.toString();
    }
}
