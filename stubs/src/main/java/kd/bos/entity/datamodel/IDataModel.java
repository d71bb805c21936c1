// Stand-in of the platform (kd.bos) for running the plugins here: a form's data.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    void setValue(String key, Object value, int row, int parentRow);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObjectCollection getEntryEntity(String entry);

    DynamicObject getEntryRowEntity(String entry, int row);

    int getEntryCurrentRowIndex(String entry);

    void setEntryCurrentRowIndex(String entry, int row);

    int getEntryRowCount(String entry);

    int createNewEntryRow(String entry);

    int createNewEntryRow(String entry, DynamicObject row);

    int createNewEntryRow(String entry, int index, DynamicObject row);

    String getChangeDesc();

    int[] batchCreateNewEntryRow(String entry, int count);

    int[] batchCreateNewEntryRow(String entry, TableValueSetter setter);

    int insertEntryRow(String entry, int row);

    void deleteEntryData(String entry);

    void clearNoDataRow();

    void deleteEntryRow(String entry, int row);

    void deleteEntryRows(String entry, int[] rows);

    void setDataChanged(boolean changed);

    boolean getDataChanged();

    void beginInit();

    void endInit();

    kd.bos.entity.MainEntityType getDataEntityType();
}
