package kd.bos.service.botp.convert.getvaluemode;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.service.botp.convert.var.IVariableMode;

/**
 * Stand-in for the platform's compiled value: the variables it reads, and its value on a row whose
 * properties are given by variable name.
 */
public interface IGetValueMode {

    List<IVariableMode> getVars();

    Object getValue(Map<String, DynamicProperty> properties, DynamicObject row);
}
