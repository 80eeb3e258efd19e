package com.drararix.core.dao.provider.base;

import static com.drararix.core.dao.provider.base.BaseSelectProvider.BIND_DELETED_STATUS;
import static com.drararix.core.dao.provider.base.BaseSelectProvider.NOT_DELETED;

import org.apache.ibatis.mapping.MappedStatement;

import tk.mybatis.mapper.mapperhelper.MapperHelper;
import tk.mybatis.mapper.mapperhelper.MapperTemplate;
import tk.mybatis.mapper.mapperhelper.SqlHelper;

/**
 * Statements over the bids of one cid, bound as bidList.
 */
public class IdListProvider extends MapperTemplate {

    private static final String WHERE_CID_BID_LIST = " WHERE cid = #{cid} AND bid IN "
            + "<foreach collection=\"bidList\" item=\"bid\" open=\"(\" separator=\",\" close=\")\">#{bid}</foreach>";

    public IdListProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }

    public String findByBidList(MappedStatement ms) {
        Class<?> entityClass = getEntityClass(ms);
        setResultType(ms, entityClass);
        return BIND_DELETED_STATUS + SqlHelper.selectAllColumns(entityClass)
                + SqlHelper.fromTable(entityClass, tableName(entityClass)) + WHERE_CID_BID_LIST + NOT_DELETED;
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
