// Stand-in of the platform's query entity (kd.bos.entity) for running the plugins here: a main entity, its joined entities and the select fields, from entities.json.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;

public class QueryEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;
    private final String mainEntity;
    private final List<JoinEntity> joinEntitys = new ArrayList<>();
    private final List<QuerySelectField> selectFields = new ArrayList<>();

    public QueryEntityType(String name, JSONObject schema) {
        super(name);
        mainEntity = schema.getString("main");
        JSONObject joins = schema.getJSONObject("joins");
        for (String alias : joins.keySet()) {
            JSONObject join = joins.getJSONObject(alias);
            joinEntitys.add(new JoinEntity(alias, join.getString("entity"), join.getString("on"), join.getString("to")));
        }
        JSONObject select = schema.getJSONObject("select");
        for (String alias : select.keySet()) {
            selectFields.add(new QuerySelectField(alias, select.getString(alias)));
        }
    }

    public String getMainEntity() {
        return mainEntity;
    }

    public List<JoinEntity> getJoinEntitys() {
        return joinEntitys;
    }

    public List<QuerySelectField> getSelectFields() {
        return selectFields;
    }
}
