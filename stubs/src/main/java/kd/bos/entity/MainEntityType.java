package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's main entity type: it knows itself and all its entries, at any depth,
 * by name.
 */
public class MainEntityType extends EntityType {

    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    public MainEntityType(String name, String alias) {
        super(name, alias, null);
        allEntities.put(name, this);
    }

    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }
}
