/*
 * Feeds a custom control with a JSON list of Person objects once data is bound. The list is parsed
 * straight from a non-empty "personList" JSON string parameter. Otherwise AppointEditorHelper
 * builds it from a single map of the personid, employeeid and resource parameters with customview
 * "1". The result is stored under "cusParam_personObj" on "customcontrolap".
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;

public class CardFileViewPlugin extends AbstractFormPlugin {

	@Override
	public void afterBindData(EventObject evt) {
		super.afterBindData(evt);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		List<Person> personObject;
		// 传入人员列表时直接使用，否则按单个人员参数构造
		if (HRStringUtils.isNotEmpty((String)formShowParameter.getCustomParam("personList"))) {
			String personStr = (String) formShowParameter.getCustomParam("personList");
			// JSON转集合对象
			personObject = JSON.parseArray(personStr, Person.class);
		} else {
			// The list always holds exactly one map here, so the helper builds the person objects
			// from that single set of parameters.
			List<Map<String, Object>> personList = Lists.newArrayListWithExpectedSize(16);
			Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
			map.put("personid",formShowParameter.getCustomParam("personid"));
			map.put("employeeid",formShowParameter.getCustomParam("employeeid"));
			map.put("resource",formShowParameter.getCustomParam("resource"));
			map.put("customview",  "1");
			personList.add(map);
			personObject = AppointEditorHelper.getPersonObject(personList);
		}
		Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(3);
		// 参数赋给自定义控件
		customParam.put("cusParam_personObj", JSON.toJSONString(personObject));
		// The control key must match the form's custom control, otherwise setData has no target.
		CustomControl customcontrol = this.getView().getControl("customcontrolap");
		customcontrol.setData(customParam);
	}
}
