package com.drararix.core.pagehelper;

/**
 * [Select接口]
 *
 */
public interface ISelect {

    /**
     * 执行查询
     */
    void doSelect();

}
