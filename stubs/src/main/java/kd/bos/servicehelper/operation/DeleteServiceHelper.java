package kd.bos.servicehelper.operation;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's delete service: the matching objects go, with their entries.
 */
public class DeleteServiceHelper {

    public static void delete(String entity, QFilter[] filters) {
        ORM.delete(entity, filters);
    }
}
