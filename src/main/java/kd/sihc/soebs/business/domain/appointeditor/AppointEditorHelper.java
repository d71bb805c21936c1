/*
 * Builds Person objects from raw maps and writes approval-form files for a list of people. Each
 * file method looks up every person's number and name in hrpi_person, writes one entry per person
 * to a new temporary file, and returns that file's URI. The .lrmx variant writes XML and throws on
 * failure, while the .docx variant writes one paragraph per person and returns an empty string on
 * failure.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * 任免审批表：人员参数构建与审批表文件生成
 */
public final class AppointEditorHelper {

    private static final HRBaseServiceHelper PERSON_HELPER = new HRBaseServiceHelper("hrpi_person");

    private AppointEditorHelper() {
    }

    public static List<Person> getPersonObject(List<Map<String, Object>> personList) {
        // The maps are serialized to JSON and parsed back so that their keys bind to Person fields
        // by name.
        return JSON.parseArray(JSON.toJSONString(personList), Person.class);
    }

    /**
     * 生成任免审批表（.lrmx）文件，返回下载地址
     */
    public static String appointEditorUrl(List<Person> personList) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Persons>\n");
        for (Person person : personList) {
            // One query per person. A person with no hrpi_person row still gets an entry, with
            // empty number and name.
            DynamicObject personDy = PERSON_HELPER.queryOne("number,name", person.getPersonid());
            // Values are XML-escaped so characters such as & or < in a name cannot break the
            // document.
            xml.append("  <Person><Number>").append(personDy == null ? "" : StringEscapeUtils.escapeXml10(personDy.getString("number")))
                    .append("</Number><Name>").append(personDy == null ? "" : StringEscapeUtils.escapeXml10(personDy.getString("name")))
                    .append("</Name></Person>\n");
        }
        xml.append("</Persons>\n");
        try {
            // The file goes to the default temporary directory. The returned value is its file:
            // URI, not a service URL.
            Path file = Files.createTempFile("appointeditor", ".lrmx");
            Files.write(file, xml.toString().getBytes(StandardCharsets.UTF_8));
            return file.toUri().toString();
        } catch (IOException e) {
            // Write failures surface as IllegalStateException carrying the IOException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 生成任免审批表（.docx）文件，返回下载地址；生成失败返回空串
     */
    public static String appointEditorWordUrl(List<Person> personList) {
        try (XWPFDocument doc = new XWPFDocument()) {
            for (Person person : personList) {
                DynamicObject personDy = PERSON_HELPER.queryOne("number,name", person.getPersonid());
                // When the person row exists, the text is number, a space, then name.
                doc.createParagraph().createRun().setText(personDy == null ? "" : personDy.getString("number") + " " + personDy.getString("name"));
            }
            Path file = Files.createTempFile("appointeditor", ".docx");
            try (OutputStream out = Files.newOutputStream(file)) {
                doc.write(out);
            }
            return file.toUri().toString();
        } catch (IOException e) {
            // Any IOException, including one from creating or writing the temporary file, yields
            // an empty string instead of an exception.
            return "";
        }
    }
}
