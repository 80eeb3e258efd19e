/*
 * String constants for the page helper: two name suffixes, the second extending the first with
 * "_Count", plus two page-parameter names.
 */
package com.drararix.core.pagehelper;

/**
 * [常量]
 *
 */
public interface Constant {

    String SUFFIX_PAGE = "_PageHelper";

    String SUFFIX_COUNT = "_PageHelper_Count";

    /**
     * first页面传递参数
     */
    String PAGEPARAMETER_FIRST = "First_PageHelper";

    /**
     * second页面传递参数
     */
    String PAGEPARAMETER_SECOND = "Second_PageHelper";
}
