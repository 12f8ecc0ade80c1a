package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's data model: it keeps the values set on it.
 */
public class PlainDataModel implements IDataModel {

    private final Map<String, Object> values = new HashMap<>();

    @Override
    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }
}
