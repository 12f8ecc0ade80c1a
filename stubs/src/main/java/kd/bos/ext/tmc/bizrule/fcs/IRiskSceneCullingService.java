package kd.bos.ext.tmc.bizrule.fcs;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the platform's extension point of scene culling: a service, named by class in the
 * caller's configuration, that takes the bills left to screen by id and gives back those to keep.
 */
public interface IRiskSceneCullingService {

    Map<Long, DynamicObject> execute(Map<Long, DynamicObject> billMap);
}
