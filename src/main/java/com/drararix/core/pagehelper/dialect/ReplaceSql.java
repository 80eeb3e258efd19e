package com.drararix.core.pagehelper.dialect;

/**
 *  转义
 *
 */
public interface ReplaceSql {

    /**
     * 替换 ? 规则
     *
     * @param sql
     * @return
     */
    String replace(String sql);

    /**
     * 恢复 ? 规则
     *
     * @param sql
     * @return
     */
    String restore(String sql);

}
