/*
 * Returns the value it was built with on every row, whatever properties and row are passed.
 */
package kd.bos.service.botp.convert.getvaluemode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.service.botp.convert.var.IVariableMode;

/**
 * Stand-in for the platform's constant value, which reads no variable.
 */
public class GetConstValue implements IGetValueMode {

    private final Object constValue;

    public GetConstValue(Object constValue) {
        this.constValue = constValue;
    }

    public Object getConstValue() {
        return constValue;
    }

    @Override
    public List<IVariableMode> getVars() {
        return Collections.emptyList();
    }

    @Override
    public Object getValue(Map<String, DynamicProperty> properties, DynamicObject row) {
        return constValue;
    }
}
