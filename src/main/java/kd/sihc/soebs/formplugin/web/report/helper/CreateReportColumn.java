/*
 * Builds report grid columns from a metadata field item and a column-settings row.
 * createColumnByType picks a factory method from the field item's class, and each factory first
 * applies the shared key, caption, freeze and alignment through setReportColumnValue, then sets
 * its own field type and properties. Field classes the dispatch does not match produce null, and
 * text columns are built separately through createTextColumn with an entity id.
 */
package kd.sihc.soebs.formplugin.web.report.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.report.ColumnStyle;
import kd.bos.entity.report.ComboReportColumn;
import kd.bos.entity.report.DateTimeReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.AdminDivisionField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.report.enums.AlignTypeEnum;

public class CreateReportColumn {

    /**
     * 根据类型创建列对象
     *
     * @return ReportColumn 报表列对象
     */
    public static ReportColumn createColumnByType(EntityItem<?> item, String mapKey, DynamicObject mapValue) {
        // A null item (for example, a field key that getFieldItem could not find) and an unmatched
        // field class both yield null, so callers must skip null columns.
        if (item == null) {
            return null;
        }
        ReportColumn column = null;
        if (item instanceof ComboField) {
            ComboField comboField = (ComboField)item;
            List<ComboItem> comboItemList = comboField.getItems();
            column = createComboColumn(mapValue, mapKey, comboItemList);
        } else if (item instanceof CheckBoxField) {
            column = createCheckBoxColumn(mapValue, mapKey);
        } else if (item instanceof BasedataField) {
            // The base entity id from the metadata is turned into the entity number that the
            // basedata column factory expects.
            String basePage = MetadataDao.getNumberById(((BasedataField)item).getBaseEntityId());
            column = createBasedataColumn(mapValue, mapKey, basePage);
        } else if (item instanceof DateField) {
            column = createDateColumn(mapValue, mapKey);
        } else if (item instanceof PictureField) {
            column = createPictureColumn(mapValue, mapKey);
        } else if (item instanceof AdminDivisionField) {
            column = createAdminDivisionColumn(mapValue, mapKey);
        } else if (item instanceof DecimalField) {
            // Integer fields reach this DecimalField branch, so the nested check gives them an
            // integer column and every other decimal field a decimal column.
            if (item instanceof IntegerField) {
                column = createIntegerColumn(mapValue, mapKey);
            } else {
                column = createDecimalColumn(mapValue, mapKey);
            }
        }
        return column;
    }

    /**
     * Applies the settings shared by all columns. A null settings row gives only the field key and
     * the literal caption "id", with no freeze or alignment. Otherwise the caption is displayalias
     * when non-empty, else systemalias.
     */
    public static void setReportColumnValue(ReportColumn column, DynamicObject columnDy, String fieldKey) {
        column.setFieldKey(fieldKey);
        if (columnDy == null) {
            column.setCaption(new LocaleString("id"));
            return;
        }

        String disName = columnDy.getString("displayalias");
        if (!HRStringUtils.isEmpty(disName)) {
            column.setCaption(new LocaleString(disName));
        } else {
            column.setCaption(new LocaleString(columnDy.getString("systemalias")));
        }
        // 设置冻结
        boolean freeze = columnDy.getBoolean("freeze");
        // Only a true value is applied, so an unfrozen row leaves the column's default freeze
        // setting.
        if (freeze) {
            column.setFreeze(freeze);
        }
        // 设置字体对齐方式
        AlignTypeEnum alignType = AlignTypeEnum.TYPE_CACHE.get(columnDy.getString("aligntype"));
        if (alignType != null) {
            ColumnStyle style = new ColumnStyle();
            style.setTextAlign(alignType.getStyle());
            column.setStyle(style);
        }
    }

    public static ReportColumn createTextColumn(DynamicObject columnDy, String fieldKey, String id) {
        ReportColumn column = new ReportColumn();
        setReportColumnValue(column, columnDy, fieldKey);
        column.setFieldType("text");
        column.setEntityId(id);
        return column;
    }

    public static ReportColumn createCheckBoxColumn(DynamicObject columnDy, String fieldKey) {
        ReportColumn column = new ReportColumn();
        setReportColumnValue(column, columnDy, fieldKey);
        column.setFieldType("checkbox");
        column.setCheckBoxReportShowStyle(1);
        return column;
    }

    public static ReportColumn createDateColumn(DynamicObject columnDy, String fieldKey) {
        ReportColumn column = new DateTimeReportColumn();
        setReportColumnValue(column, columnDy, fieldKey);
        column.setFieldType("date");
        return column;
    }

    public static ReportColumn createAdminDivisionColumn(DynamicObject columnDy, String fieldKey) {
        ReportColumn column = new ReportColumn();
        setReportColumnValue(column, columnDy, fieldKey);
        column.setFieldType("text");
        AdminDivisionProp adminDivisionProp = new AdminDivisionProp();
        column.setFieldProperty(adminDivisionProp);
        return column;
    }

    public static ReportColumn createPictureColumn(DynamicObject columnDy, String fieldKey) {
        ReportColumn column = new ReportColumn();
        setReportColumnValue(column, columnDy, fieldKey);
        column.setPicture(true);
        column.setFieldType("picture");
        PictureProp pictureProp = new PictureProp();
        column.setFieldProperty(pictureProp);
        return column;
    }

    public static ReportColumn createDecimalColumn(DynamicObject columnDy, String fieldKey) {
        ReportColumn column = new ReportColumn();
        setReportColumnValue(column, columnDy, fieldKey);
        column.setFieldType("decimal");
        // Decimal columns always show one digit after the point, whatever precision the field
        // itself declares.
        column.setScale(1);
        return column;
    }

    public static ReportColumn createIntegerColumn(DynamicObject columnDy, String fieldKey) {
        ReportColumn column = new ReportColumn();
        setReportColumnValue(column, columnDy, fieldKey);
        column.setFieldType("integer");
        return column;
    }

    public static ComboReportColumn createComboColumn(DynamicObject columnDy, String fieldKey,
        List<ComboItem> comboItemList) {
        ComboReportColumn column = new ComboReportColumn();
        setReportColumnValue(column, columnDy, fieldKey);
        column.setComboShowStyle(0);
        column.setFieldType("combofield");
        // Each combo item becomes a name/value pair, with the caption as name and the stored value
        // as value, in the metadata's order.
        List<ValueMapItem> comboItems = new ArrayList<>(comboItemList.size());
        for (ComboItem item : comboItemList) {
            ValueMapItem valueItem = new ValueMapItem();
            valueItem.setName(item.getCaption());
            valueItem.setValue(item.getValue());
            comboItems.add(valueItem);
        }
        column.setComboItems(comboItems);
        return column;
    }

    public static ReportColumn createBasedataColumn(DynamicObject columnDy, String fieldKey, String entity) {
        // The factory already receives the key and entity; the shared setup then adds caption,
        // freeze and alignment, setting the same key again.
        ReportColumn column = ReportColumn.createBaseDataColumn(fieldKey, entity);
        setReportColumnValue(column, columnDy, fieldKey);
        column.setFieldType("basedata");
        return column;
    }

}
