/*
 * Builds the list forms of the select and delete statements, whose WHERE clause holds one cid and
 * a foreach over bidList. findByBidCollection returns the same text as findByBidList.
 */
package com.drararix.core.dao.provider.base;

import org.apache.ibatis.mapping.MappedStatement;

import tk.mybatis.mapper.mapperhelper.MapperHelper;
import tk.mybatis.mapper.mapperhelper.SqlHelper;

/**
 * Statements over the bids of one cid, bound as bidList; the select part is BaseSelectProvider's.
 */
public class IdListProvider extends BaseSelectProvider {

    /**
     * The foreach item reuses the name bid, so each #{bid} inside it binds the current element;
     * for an empty bidList MyBatis writes nothing for the foreach, not even the parentheses,
     * leaving "bid IN" with no list.
     */
    private static final String WHERE_CID_BID_LIST = " WHERE cid = #{cid} AND bid IN "
            + "<foreach collection=\"bidList\" item=\"bid\" open=\"(\" separator=\",\" close=\")\">#{bid}</foreach>";

    public IdListProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }

    public String findByBidList(MappedStatement ms) {
        return BIND_DELETED_STATUS + selectFrom(ms) + WHERE_CID_BID_LIST + NOT_DELETED;
    }

    public String findByBidCollection(MappedStatement ms) {
        return findByBidList(ms);
    }

    /**
     * Logical delete: the rows' status becomes StatusEnum's deleted value.
     */
    public String deleteByBidList(MappedStatement ms) {
        return BIND_DELETED_STATUS + SqlHelper.updateTable(getEntityClass(ms), tableName(getEntityClass(ms)))
                + " SET status = #{deletedStatus}" + WHERE_CID_BID_LIST;
    }

    public String doRealBatchDelete(MappedStatement ms) {
        return SqlHelper.deleteFromTable(getEntityClass(ms), tableName(getEntityClass(ms))) + WHERE_CID_BID_LIST;
    }
}
