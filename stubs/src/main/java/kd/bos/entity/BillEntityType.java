package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Stand-in for the platform's bill entity type; here every main entity is one. Its primary key is
 * "id".
 */
public class BillEntityType extends MainEntityType {

    public BillEntityType(String name, String alias) {
        super(name, alias);
    }

    public DynamicProperty getPrimaryKey() {
        return getProperties().get("id");
    }
}
