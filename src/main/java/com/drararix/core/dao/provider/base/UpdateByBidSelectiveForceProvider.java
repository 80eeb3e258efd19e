package com.drararix.core.dao.provider.base;

import org.apache.ibatis.mapping.MappedStatement;

import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.mapperhelper.EntityHelper;
import tk.mybatis.mapper.mapperhelper.MapperHelper;
import tk.mybatis.mapper.mapperhelper.MapperTemplate;
import tk.mybatis.mapper.mapperhelper.SqlHelper;

/**
 * The entity is bound as record: a column is written when its value is not null or its property
 * is named in forceUpdateProperties, so those properties are written even when null.
 */
public class UpdateByBidSelectiveForceProvider extends MapperTemplate {

    public UpdateByBidSelectiveForceProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }

    public String updateByBidSelectiveForce(MappedStatement ms) {
        Class<?> entityClass = getEntityClass(ms);
        StringBuilder sql = new StringBuilder(SqlHelper.updateTable(entityClass, tableName(entityClass)));
        sql.append("<set>gmt_modified = now(),");
        for (EntityColumn column : EntityHelper.getColumns(entityClass)) {
            if (!column.isId() && column.isUpdatable()) {
                sql.append("<if test=\"record.").append(column.getProperty()).append(" != null")
                        .append(" or (forceUpdateProperties != null and forceUpdateProperties.contains('")
                        .append(column.getProperty()).append("'))\">")
                        .append(column.getColumnEqualsHolder("record")).append(",</if>");
            }
        }
        return sql.append("</set> WHERE cid = #{record.cid} AND bid = #{record.bid}").toString();
    }
}
