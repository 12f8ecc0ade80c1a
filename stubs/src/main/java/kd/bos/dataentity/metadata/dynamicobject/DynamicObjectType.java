package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's object type: a name and its properties by name. An entity's type
 * also has an alias, the table that holds its rows.
 */
public class DynamicObjectType {

    private final String name;
    private final String alias;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }
}
