// Stand-in for the maker's commons library (com.drararix.commons), which no registry serves.
package com.drararix.commons.core.sql;

import lombok.Data;

/**
 * One condition of a query class: the field's property and type, its column and operator.
 */
@Data
public class QueryConditionItem {

    private Class<?> javaType;

    private String property;

    private QueryTypeEnum type;

    private String column;

    /**
     * The condition with the value bound, for example "name = #{name}".
     */
    public String getConditionHolder() {
        return column + " " + type.getOperator() + " #{" + property + "}";
    }
}
