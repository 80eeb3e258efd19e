/*
 * Builds select statements for entity tables keyed by cid and bid, and supplies the WHERE and
 * status fragments that the update, delete and list providers in this package reuse. findByBid and
 * findAll put the deletedStatus bind in front and NOT_DELETED at the end, while findByBidExt
 * leaves both out. Every select goes through selectFrom, which also sets the mapped statement's
 * result type to the entity class.
 */
package com.drararix.core.dao.provider.base;

import org.apache.ibatis.mapping.MappedStatement;

import tk.mybatis.mapper.mapperhelper.MapperHelper;
import tk.mybatis.mapper.mapperhelper.MapperTemplate;
import tk.mybatis.mapper.mapperhelper.SqlHelper;

public class BaseSelectProvider extends MapperTemplate {

    /**
     * Binds StatusEnum's deleted value as deletedStatus, so statements compare with #{deletedStatus}.
     */
    static final String BIND_DELETED_STATUS =
            "<bind name=\"deletedStatus\" value=\"@com.drararix.commons.cons.StatusEnum@DELETED.getValue()\"/>";

    static final String WHERE_CID_BID = " WHERE cid = #{cid} AND bid = #{bid}";

    /**
     * Starts with AND, so it must follow a WHERE clause; a null status counts as not deleted,
     * because without the IS NULL branch such rows would drop out, a comparison with NULL never
     * being true.
     */
    static final String NOT_DELETED = " AND (status IS NULL OR status != #{deletedStatus})";

    public BaseSelectProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }

    public String findByBid(MappedStatement ms) {
        return BIND_DELETED_STATUS + findByBidExt(ms) + NOT_DELETED;
    }

    /**
     * Unlike findByBid, also finds a logically deleted row.
     */
    public String findByBidExt(MappedStatement ms) {
        return selectFrom(ms) + WHERE_CID_BID;
    }

    public String findAll(MappedStatement ms) {
        return BIND_DELETED_STATUS + selectFrom(ms) + " WHERE cid = #{cid}" + NOT_DELETED;
    }

    /**
     * The Mycat hint that lists the data sources holding the entity's table.
     */
    public String ds(MappedStatement ms) {
        return "/*+mycat:drararix{\"cmd\":\"ds\",\"data\":\"" + tableName(getEntityClass(ms)) + "\"}*/";
    }

    String selectFrom(MappedStatement ms) {
        Class<?> entityClass = getEntityClass(ms);
        setResultType(ms, entityClass);
        return SqlHelper.selectAllColumns(entityClass) + SqlHelper.fromTable(entityClass, tableName(entityClass));
    }
}
