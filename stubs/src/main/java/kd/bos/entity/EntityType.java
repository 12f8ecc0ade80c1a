package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the platform's entity type: a main entity, or an entry whose parent holds it.
 */
public class EntityType extends DynamicObjectType {

    private final EntityType parent;

    public EntityType(String name, String alias, EntityType parent) {
        super(name, alias);
        this.parent = parent;
    }

    public EntityType getParent() {
        return parent;
    }
}
