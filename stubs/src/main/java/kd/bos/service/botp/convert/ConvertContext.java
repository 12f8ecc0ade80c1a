package kd.bos.service.botp.convert;

import kd.bos.entity.BillEntityType;

/**
 * Stand-in for the platform's conversion context; here it only carries the source entity type.
 */
public class ConvertContext {

    private BillEntityType sourceMainType;

    public BillEntityType getSourceMainType() {
        return sourceMainType;
    }

    public void setSourceMainType(BillEntityType sourceMainType) {
        this.sourceMainType = sourceMainType;
    }
}
