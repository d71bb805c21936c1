/*
 * Lists the business apps whose bizcloud is sihc, each as a JSON object with its id and number.
 */
package kd.sihc.soebs.business.common.utils;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部云（sihc）的应用：bos_devportal_bizapp 中 bizcloud 为 sihc 的应用，含 id、number
 */
public class SihcMetaDataHelper {

    private SihcMetaDataHelper() {
    }

    public static List<JSONObject> getSihcAppList() {
        List<JSONObject> apps = new ArrayList<>();
        // Each call runs a fresh query. An empty result gives an empty list, not null.
        for (DynamicObject app : new HRBaseServiceHelper("bos_devportal_bizapp").query("id,number",
                new QFilter[]{new QFilter("bizcloud", "=", "sihc")})) {
            JSONObject json = new JSONObject();
            // The id is stored as a string, not a number.
            json.put("id", app.getString("id"));
            json.put("number", app.getString("number"));
            apps.add(json);
        }
        return apps;
    }
}
