// Stand-in for the maker's commons library (com.drararix.commons), which no registry serves.
package com.drararix.commons.core.sql;

/**
 * The operator a query condition compares its column with.
 */
public enum QueryTypeEnum {

    EQ("="), LIKE("like");

    private final String operator;

    QueryTypeEnum(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }
}
