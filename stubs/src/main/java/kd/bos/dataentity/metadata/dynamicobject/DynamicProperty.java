package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Stand-in for the platform's property metadata. Its type is one of the schema's words: text,
 * long, int, decimal, bool and date hold a value; ref holds a base-data object of refEntity; entry
 * and mulref hold a collection of rows of itemType. Its column is "f" and its name.
 */
public class DynamicProperty {

    private final String name;
    private final String type;
    private final String refEntity;
    private final DynamicObjectType itemType;

    public DynamicProperty(String name, String type, String refEntity, DynamicObjectType itemType) {
        this.name = name;
        this.type = type;
        this.refEntity = refEntity;
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public String getColumn() {
        return "f" + name;
    }

    public boolean isCollection() {
        return itemType != null;
    }

    public Object getValue(DynamicObject obj) {
        return obj.get(name);
    }

    public Object defaultValue() {
        switch (type) {
            case "long":
                return 0L;
            case "int":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "bool":
                return false;
            case "entry":
            case "mulref":
                return new DynamicObjectCollection(itemType);
            default:
                return null;
        }
    }
}
