/*
 * Adds custom fonts to a rich text editor once the form's data is bound. It loads every
 * "bos_attachment" record whose "fbilltype" is "bos_prt_font" and reads each file as a TrueType
 * font. Each usable font becomes a "family=family" entry under its simplified-Chinese family name.
 * The entries and a fixed list of sizes are then sent to the client as action "u" for the editor
 * control mapped to the current form.
 */
package kd.sihc.soebs.formplugin.web.richtext;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

public class RichTextPlugin extends AbstractFormPlugin {

    public static final Log log = LogFactory.getLog(RichTextPlugin.class);

    /**
     * Maps a form's entity id to the key of its rich text control; for any other form the "k"
     * value sent to the client is null.
     */
    private static final Map<String, String> FORM_MAP = new HashMap<>();

    static {
        FORM_MAP.put("soebs_tempreview", "emailrichtext");
        FORM_MAP.put("soebs_temmanage", "initformatrichtext");
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("bos_attachment");
        QFilter qFilter = new QFilter("fbilltype", "=", "bos_prt_font");
        DynamicObject[] attachments = hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray());

        List<String> urlList = Arrays.stream(attachments).map(attach -> attach.getString("ffileid")).collect(Collectors.toList());
        List<String> fontList = urlList.stream().map(url -> {
            InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url);
            String fontFamily = null;
            try {
                final Font font = Font.createFont(Font.TRUETYPE_FONT, inputStream);
                // Checks the English family name but writes the simplified-Chinese one, so a
                // Microsoft YaHei file is left out even if its Chinese name differs.
                if (!"Microsoft YaHei".equals(font.getFamily(Locale.ENGLISH).trim())) {
                    fontFamily = font.getFamily(Locale.SIMPLIFIED_CHINESE).trim() + "=" + font.getFamily(Locale.SIMPLIFIED_CHINESE).trim();
                }
            } catch (Exception exp) {
                // 无法解析的字体直接跳过
            } finally {
                // Runs whether parsing worked or not, so each attachment stream is closed; a close
                // failure is logged without losing the parsed font.
                if (Objects.nonNull(inputStream)) {
                    try {
                        inputStream.close();
                    } catch (IOException exp) {
                        log.error("RichTextPlugin.afterBindData.close.error -> ", exp);
                    }
                }
            }
            // Stays null for skipped or unreadable fonts, and the filter below drops those
            // entries.
            return fontFamily;
        }).filter(Objects::nonNull).collect(Collectors.toList());

        // If no usable fonts were found, no client action is sent and the editor keeps its own
        // font list.
        if (CollectionUtils.isEmpty(fontList)) {
            return;
        }

        Map<String, Object> dataMap = new HashMap<>();
        Map<String, Object> fontMap = new HashMap<>();
        fontMap.put("font", fontList);
        // These sizes are always sent together with the font list.
        fontMap.put("fontSize", new String[]{"22px", "35px", "42px", "48px"});
        dataMap.put("k", FORM_MAP.get(this.getView().getEntityId()));
        dataMap.put("configExt", fontMap);

        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.addAction("u", dataMap);
    }
}
