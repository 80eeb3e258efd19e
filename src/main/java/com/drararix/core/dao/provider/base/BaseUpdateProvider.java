/*
 * Builds the UPDATE statements that address a row by cid and bid. updateByBid writes gmt_modified
 * and each non-id updatable column, nulls included. updateByBidSelective leaves the SET clause to
 * SqlUtils with the isNotEmpty() setting. updateWithLockByBidSelective rewrites that selective
 * text so the @Version column is raised and checked.
 */
package com.drararix.core.dao.provider.base;

import static com.drararix.core.dao.provider.base.BaseSelectProvider.WHERE_CID_BID;

import com.drararix.core.utils.SqlUtils;

import org.apache.ibatis.mapping.MappedStatement;

import tk.mybatis.mapper.annotation.Version;
import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.mapperhelper.EntityHelper;
import tk.mybatis.mapper.mapperhelper.MapperHelper;
import tk.mybatis.mapper.mapperhelper.MapperTemplate;
import tk.mybatis.mapper.mapperhelper.SqlHelper;

public class BaseUpdateProvider extends MapperTemplate {

    public BaseUpdateProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }

    /**
     * Writes every updatable column, nulls included.
     */
    public String updateByBid(MappedStatement ms) {
        Class<?> entityClass = getEntityClass(ms);
        StringBuilder sql = new StringBuilder(SqlHelper.updateTable(entityClass, tableName(entityClass)));
        // gmt_modified comes first so the set element always holds at least one assignment; the
        // trailing comma after the last column is stripped by MyBatis's set element.
        sql.append("<set>gmt_modified = now(),");
        for (EntityColumn column : EntityHelper.getColumns(entityClass)) {
            if (!column.isId() && column.isUpdatable()) {
                sql.append(column.getColumnEqualsHolder(null)).append(",");
            }
        }
        return sql.append("</set>").append(WHERE_CID_BID).toString();
    }

    public String updateByBidSelective(MappedStatement ms) {
        Class<?> entityClass = getEntityClass(ms);
        return SqlHelper.updateTable(entityClass, tableName(entityClass))
                + SqlUtils.updateSetColumns(entityClass, null, isNotEmpty()) + WHERE_CID_BID;
    }

    /**
     * As updateByBidSelective, but only while the @Version column still holds the record's value,
     * and that column is raised by one instead of written. Without a @Version field it is
     * updateByBidSelective.
     */
    public String updateWithLockByBidSelective(MappedStatement ms) {
        String sql = updateByBidSelective(ms);
        EntityColumn version = EntityHelper.getColumns(getEntityClass(ms)).stream()
                .filter(column -> column.getEntityField().isAnnotationPresent(Version.class)).findFirst()
                .orElse(null);
        if (version == null) {
            return sql;
        }
        String versionColumn = version.getColumn();
        // The searched text must equal, character for character, the if element that the selective
        // SET clause holds for the version column; if it does not, replace changes nothing and
        // only the version condition is appended. For a column named version, the SET gains
        // "version = version + 1," and the statement ends with "AND bid = #{bid} AND version =
        // #{version}", which works only because WHERE_CID_BID is the last part of the selective
        // text.
        return sql.replace(
                SqlHelper.getIfNotNull(null, version, version.getColumnEqualsHolder(null) + ",", isNotEmpty()),
                versionColumn + " = " + versionColumn + " + 1,") + " AND " + version.getColumnEqualsHolder(null);
    }
}
