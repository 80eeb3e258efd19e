/*
 * Builds MyBatis XML script fragments for tk.mybatis mapper statements. getQueryClass takes the
 * second generic argument of the statement's mapper interface as the query type, caches it per
 * statement id, and on first sight reflects that type's @Condition fields into a cached list of
 * QueryConditionItem. whereAllIfColumns reads that per-class list, so getQueryClass or
 * initQueryNameMap must have run for the class first. updateSetColumns works from tk.mybatis
 * entity column metadata instead. Neither static cache is ever cleared.
 */
package com.drararix.core.utils;

import com.drararix.commons.core.sql.QueryConditionItem;
import com.drararix.commons.core.sql.QueryTypeEnum;
import com.drararix.commons.core.sql.annotation.Condition;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.mapping.MappedStatement;

import tk.mybatis.mapper.MapperException;
import tk.mybatis.mapper.entity.Config;
import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.mapperhelper.EntityHelper;
import tk.mybatis.mapper.mapperhelper.SqlHelper;
import tk.mybatis.mapper.util.MsUtil;
import tk.mybatis.mapper.util.SqlReservedWords;
import tk.mybatis.mapper.util.StringUtil;

public class SqlUtils {

    private static Map<String, Class<?>> queryClassMap = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<QueryConditionItem>> queryConditionItemMap = new ConcurrentHashMap<>();

    public static Class<?> getQueryClass(Config config, MappedStatement ms) {
        String msId = ms.getId();
        // Two threads may both miss and compute the same class; the second put just overwrites
        // with an equal value.
        if (queryClassMap.containsKey(msId)) {
            return queryClassMap.get(msId);
        }
        Class<?> mapperClass = MsUtil.getMapperClass(msId);
        // Only the mapper's directly declared interfaces are searched; the first parameterized one
        // with at least two type arguments wins, e.g. a mapper extending SomeMapper<User,
        // UserQuery> yields UserQuery.
        Type[] types = mapperClass.getGenericInterfaces();
        for (Type type : types) {
            if (type instanceof ParameterizedType) {
                ParameterizedType t = (ParameterizedType) type;
                Type[] actualTypeArguments = t.getActualTypeArguments();
                if (actualTypeArguments != null && actualTypeArguments.length > 1) {
                    Class<?> queryType = (Class) actualTypeArguments[1];
                    initQueryNameMap(config, queryType);
                    queryClassMap.put(msId, queryType);
                    return queryType;
                }
            }
        }

        // Reached when no direct interface carries two or more type arguments.
        throw new MapperException("无法获取 " + msId + " 方法的泛型信息!");
    }


    public static String whereAllIfColumns(Class<?> queryClass, boolean empty) {
        StringBuilder sql = new StringBuilder();
        sql.append("<where>");
        // The list exists only after initQueryNameMap has run for this class; otherwise items is
        // null and the loop throws.
        List<QueryConditionItem> items = queryConditionItemMap.get(queryClass);
        for (QueryConditionItem item : items) {
            // Every condition is prefixed with " and "; MyBatis's where element drops the leading
            // AND from whichever condition is emitted first, and emits no WHERE when none is
            // emitted.
            sql.append(getIfNotNull(item, " and " + item.getConditionHolder(), empty));
        }
        sql.append("</where>");
        return sql.toString();
    }

    public static String orderBy(Class<?> queryClass){
        // queryClass is not used; orderByClause is inserted as text via ${} rather than bound as a
        // parameter, and only when it is non-null and non-empty.
        return "<if test=\"orderByClause != null and orderByClause != ''\"> ORDER BY ${orderByClause} </if>";

    }

    public static String updateSetColumns(Class<?> entityClass, String entityName, boolean notEmpty) {
        StringBuilder sql = new StringBuilder();
        sql.append("<set>");
        // This fixed assignment keeps the set element non-empty even when every other column is
        // skipped; set strips the trailing comma.
        sql.append("gmt_modified = now(),");
        Set<EntityColumn> columnSet = EntityHelper.getColumns(entityClass);
        for (EntityColumn column : columnSet) {
            // Id columns and columns marked not updatable never appear in the SET list.
            if (!column.isId() && column.isUpdatable()) {
                sql.append(SqlHelper.getIfNotNull(entityName, column, column.getColumnEqualsHolder(entityName) + ",", notEmpty));
            }
        }
        sql.append("</set>");
        return sql.toString();
    }

    /**
     * 初始化注解查询参数
     *
     * @param config
     * @param queryClass
     */
    static void initQueryNameMap(Config config, Class<?> queryClass) {
        // Check-then-put is not atomic, but concurrent callers compute equal lists, so the last
        // put is harmless.
        if (queryConditionItemMap.get(queryClass) != null) {
            return;
        }
        queryConditionItemMap.put(queryClass, resolveQuery(config, queryClass));

    }

    private static List<QueryConditionItem> resolveQuery(Config config, Class<?> queryClass) {
        // Recursion base case; getSuperclass also returns null for interfaces, which the next
        // check handles.
        if (queryClass == Object.class) {
            return Collections.emptyList();
        }
        TypeVariable<? extends Class<?>>[] typeParameters = queryClass.getTypeParameters();
        for (TypeVariable<? extends Class<?>> typeVariable : typeParameters) {
            typeVariable.getName();
        }
        List<QueryConditionItem> items = new ArrayList<>();
        // Inherited conditions are added first, so they precede the class's own fields in the
        // generated WHERE.
        Class<?> superclass = queryClass.getSuperclass();
        if (superclass != null) {
            items.addAll(resolveQuery(config, superclass));
        }
        Field[] declaredFields = queryClass.getDeclaredFields();
        for (Field field : declaredFields) {
            Annotation[] annotations = field.getAnnotations();
            if (annotations == null || annotations.length == 0) {
                continue;
            }
            String column = null;
            QueryTypeEnum queryTypeEnum = null;
            boolean flag = false;
            for (Annotation annotation : annotations) {
                // Only the first @Condition found on a field is used; fields without one are
                // skipped.
                if (annotation instanceof Condition) {
                    Condition condition = (Condition) annotation;
                    queryTypeEnum = condition.type();
                    column = condition.name();
                    flag = true;
                    break;
                }
            }
            if (flag) {
                QueryConditionItem item = new QueryConditionItem();
                item.setJavaType(field.getType());
                String name = field.getName();
                item.setProperty(name);
                // An empty condition name falls back to the field name converted by the configured
                // style, e.g. camelhump turns userName into user_name.
                if (StringUtils.isEmpty(column)) {
                    column = StringUtil.convertByStyle(field.getName(), config.getStyle());
                }
                item.setType(queryTypeEnum);
                // Reserved words are wrapped with the configured MessageFormat pattern, whose {0}
                // receives the column name.
                if (StringUtils.isNotBlank(config.getWrapKeyword()) && SqlReservedWords.containsWord(column)) {
                    column = MessageFormat.format(config.getWrapKeyword(), column);
                }
                item.setColumn(column);
                items.add(item);
            }
        }
        return items;
    }


    private static String getIfNotNull(QueryConditionItem item, String contents, boolean empty) {
        StringBuilder sql = new StringBuilder();
        sql.append("<if test=\"");
        String property = item.getProperty();
        sql.append(property).append(" != null");
        // The extra empty-string test applies only to String fields and only when empty is true,
        // e.g. <if test="name != null and name != ''">.
        if (empty && item.getJavaType().equals(String.class)) {
            sql.append(" and ");
            sql.append(property).append(" != ''");
        }
        sql.append("\">");
        sql.append(contents);
        sql.append("</if>");
        return sql.toString();
    }

}
