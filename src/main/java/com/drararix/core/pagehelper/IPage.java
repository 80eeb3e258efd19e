/*
 * Read access to a paged query's page number, page size and ordering clause.
 */
package com.drararix.core.pagehelper;

/**
 * [参数接口]
 *
 */
public interface IPage {

    Integer getPageNum();

    Integer getPageSize();

    String getOrderBy();

}
