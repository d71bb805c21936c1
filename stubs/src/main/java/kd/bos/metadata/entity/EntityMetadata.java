// Stand-in of the platform's entity metadata (kd.bos.metadata.entity) for running the plugins here: one item per field of entities.json ("basedata ENTITY", "combo V=Caption,...", "checkbox", "date", "picture", "admindivision", "integer", "decimal", else text).
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.AdminDivisionField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.PictureField;

public class EntityMetadata {
    private final List<EntityItem<?>> items = new ArrayList<>();

    public EntityMetadata(JSONObject fields) {
        for (String key : fields == null ? new ArrayList<String>() : fields.keySet()) {
            String[] type = fields.getString(key).split(" ", 2);
            EntityItem<?> item;
            switch (type[0]) {
                case "basedata":
                    item = new BasedataField(type[1]);
                    break;
                case "combo":
                    ComboField combo = new ComboField();
                    for (String option : type[1].split(",")) {
                        String[] pair = option.split("=", 2);
                        combo.getItems().add(new ComboItem(new LocaleString(pair[1]), pair[0]));
                    }
                    item = combo;
                    break;
                case "checkbox":
                    item = new CheckBoxField();
                    break;
                case "date":
                    item = new DateField();
                    break;
                case "picture":
                    item = new PictureField();
                    break;
                case "admindivision":
                    item = new AdminDivisionField();
                    break;
                case "integer":
                    item = new IntegerField();
                    break;
                case "decimal":
                    item = new DecimalField();
                    break;
                default:
                    item = new EntityItem<>();
            }
            item.setKey(key);
            items.add(item);
        }
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
