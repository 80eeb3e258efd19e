// Stand-in for the maker's commons library (com.drararix.commons), which no registry serves.
package com.drararix.commons.cons;

/**
 * Record status: ENABLE for a live record, DELETED for a logically deleted one.
 */
public enum StatusEnum {

    ENABLE(1), DELETED(-1);

    private final Integer value;

    StatusEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
