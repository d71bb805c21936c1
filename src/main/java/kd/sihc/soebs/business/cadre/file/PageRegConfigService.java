/*
 * Turns a multi-view configuration's info-group entry rows into the tabentry list used by the
 * dynamic file page. Rows are sorted by seq and filtered by client, and each kept row becomes an
 * ordered map. The erfiletype of the configuration with the same number is then looked up and
 * stored next to tabentry.
 */
package kd.sihc.soebs.business.cadre.file;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 多视图配置页签整理：把配置的信息组分录转成动态档案页的页签列表 tabentry，并带出档案类型 erfiletype
 */
public class PageRegConfigService {

    private static final PageRegConfigService INSTANCE = new PageRegConfigService();

    public static PageRegConfigService getInstance() {
        return INSTANCE;
    }

    /**
     * @param infoGroupConfig 多视图配置（已含 number）
     * @param groupEntity 信息组分录：groupid、groupname、pagenumber、dialogpagenumber、mappingformid、seq、client（适用端，逗号分隔，空为全部）
     * @param client 当前端，如 pc
     */
    public void parsePageRegConfigMainMap(Map<String, Object> infoGroupConfig, DynamicObjectCollection groupEntity, String client) {
        // Sorting works on a copy so the caller's entry collection keeps its order.
        List<DynamicObject> groups = new ArrayList<>(groupEntity);
        groups.sort(Comparator.comparingInt(group -> group.getInt("seq")));
        List<Map<String, Object>> tabEntry = new ArrayList<>(groups.size());
        for (DynamicObject group : groups) {
            String clients = group.getString("client");
            // Both sides are wrapped in commas so only whole entries match. For example, clients
            // "pc,mob" with client "pc" checks ",pc,mob," for ",pc," and keeps the row, while
            // client "p" finds no ",p," and skips it. An empty clients value keeps the row for
            // every client.
            if (HRStringUtils.isNotEmpty(clients) && !("," + clients + ",").contains("," + client + ",")) {
                continue;
            }
            Map<String, Object> tab = new LinkedHashMap<>(8);
            tab.put("dialogpagenumber", group.getString("dialogpagenumber"));
            tab.put("groupname", group.getString("groupname"));
            // 页签容器标识：信息组id加侧边栏后缀，与固定页签（1000_S、1006_S）一致
            tab.put("targetkey", group.getString("groupid") + "_S");
            tab.put("pagenumber", group.getString("pagenumber"));
            tab.put("mappingFormid", group.getString("mappingformid"));
            // seq is renumbered from 1 by position among the kept tabs, not copied from the row's
            // stored seq.
            tab.put("seq", String.valueOf(tabEntry.size() + 1));
            tabEntry.add(tab);
        }
        infoGroupConfig.put("tabentry", tabEntry);
        DynamicObject config = new HRBaseServiceHelper("soebs_multiviewconfig")
                .queryOne("erfiletype", new QFilter("number", "=", infoGroupConfig.get("number")));
        // erfiletype is null when no soebs_multiviewconfig row has this number.
        infoGroupConfig.put("erfiletype", config == null ? null : config.getLong("erfiletype.id"));
    }
}
