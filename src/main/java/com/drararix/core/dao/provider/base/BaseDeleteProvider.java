/*
 * Builds the SQL text that deletes one row addressed by cid and bid, either by rewriting its
 * status or by a real DELETE; the WHERE clause and the status bind are shared with
 * BaseSelectProvider.
 */
package com.drararix.core.dao.provider.base;

import static com.drararix.core.dao.provider.base.BaseSelectProvider.BIND_DELETED_STATUS;
import static com.drararix.core.dao.provider.base.BaseSelectProvider.WHERE_CID_BID;

import org.apache.ibatis.mapping.MappedStatement;

import tk.mybatis.mapper.mapperhelper.MapperHelper;
import tk.mybatis.mapper.mapperhelper.MapperTemplate;
import tk.mybatis.mapper.mapperhelper.SqlHelper;

public class BaseDeleteProvider extends MapperTemplate {

    public BaseDeleteProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }

    /**
     * Logical delete: the row's status becomes StatusEnum's deleted value.
     */
    public String delete(MappedStatement ms) {
        // The bind element has to come before the UPDATE so that #{deletedStatus} resolves; status
        // is the one column set, and the row stays in the table.
        return BIND_DELETED_STATUS + SqlHelper.updateTable(getEntityClass(ms), tableName(getEntityClass(ms)))
                + " SET status = #{deletedStatus}" + WHERE_CID_BID;
    }

    public String doRealDelete(MappedStatement ms) {
        return SqlHelper.deleteFromTable(getEntityClass(ms), tableName(getEntityClass(ms))) + WHERE_CID_BID;
    }
}
