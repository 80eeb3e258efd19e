// Stand-in for the maker's commons library (com.drararix.commons), which no registry serves.
package com.drararix.commons.core.sql.annotation;

import com.drararix.commons.core.sql.QueryTypeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a query class as a WHERE condition. An empty name takes the column from the
 * field name.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Condition {

    String name() default "";

    QueryTypeEnum type() default QueryTypeEnum.EQ;
}
