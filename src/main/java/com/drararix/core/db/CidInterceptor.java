/*
 * MyBatis plugin that stores the cid of each statement in ConnectionFactory for data source
 * routing, and prefixes outgoing SQL with the chosen data source name and trace id. plugin runs as
 * MyBatis wraps each Executor, ParameterHandler, ResultSetHandler and StatementHandler: a cid set
 * through CidContext wins, otherwise the ParameterHandler's parameters are searched, and a
 * StatementHandler gets its SQL prefixed. MyBatis builds the ParameterHandler while constructing
 * the StatementHandler, so the cid is stored before the prefix asks the routing data source for
 * its name. intercept wraps Executor update and query calls and clears the stored cid around them.
 * setDs must be called first or the prefix step fails and is skipped.
 */
package com.drararix.core.db;

import cn.hutool.core.util.ReflectUtil;

import com.drararix.core.db.tx.ConnectionFactory;
import com.drararix.core.utils.CidContext;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ParameterMode;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.defaults.DefaultSqlSession;
import org.apache.ibatis.type.TypeHandlerRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Value;

/**
 * <pre>
 * 此为插件拦截器
 * 提取出来cid进行连接切换
 * </pre>
 */

@Intercepts({

        @Signature(type = Executor.class, method = "update", args = {MappedStatement.class, Object.class}),

        @Signature(type = Executor.class, method = "query",
                args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class, CacheKey.class, BoundSql.class}),

        @Signature(type = Executor.class, method = "query",
                args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class})
})

public class CidInterceptor implements Interceptor {

    private static final Logger log = LoggerFactory.getLogger(CidInterceptor.class);
    // Bound from spring.datasource.dynamic.transid.enabled, defaulting to true; false turns off
    // the SQL prefix.
    @Value("${spring.datasource.dynamic.transid.enabled:true}")
    private boolean enableTransid;

    // Static, so one value is shared by all instances; setTransId reads it to name the data source
    // in the prefix.
    private static DynamicRoutingDataSource dynamicRoutingDataSource;

    public static void setDs(DynamicRoutingDataSource dynamicRoutingDataSource) {
        CidInterceptor.dynamicRoutingDataSource = dynamicRoutingDataSource;
    }

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        try {
            // Clearing before proceed drops any cid left on this thread; handlers built during
            // proceed then store a fresh one for this statement.
            ConnectionFactory.removeCID();
            return invocation.proceed();
        } finally {
            // Clearing in finally also runs when the statement throws, so one call's cid does not
            // carry into the next on the same thread.
            ConnectionFactory.removeCID();
        }
    }

    @Override
    public void setProperties(Properties properties) {
    }

    /**
     * 从ParameterHandler中提取cid，并为StatementHandler的sql加上数据源和traceId注释
     *
     * @param target 目标类
     */
    @Override
    public Object plugin(Object target) {

        // CidContext takes precedence over anything in the parameters, and it is stored for every
        // target type, not only ParameterHandler.
        Long userCid = CidContext.getCID();
        
        if (null != userCid) {
            log.debug("use cid from user set:" + userCid);
            ConnectionFactory.putCID(userCid);
        } else if (target instanceof ParameterHandler) {
            try {
                // Extraction failures are only logged at debug and never stop the handler from
                // being wrapped.
                setCid(target); // 设置cid
            } catch (Exception ex) {

                log.debug(ex.getMessage(), ex);
            }
        }
        if (target instanceof StatementHandler) {

            log.debug("start set trans id ");
            setTransId(target);
        }
        // Every target is wrapped, so Executor calls matching the @Signature list reach intercept.
        return Plugin.wrap(target, this);
    }

    private void setTransId(Object target) {
        try {
            if (enableTransid) {
                MetaObject metaObject = SystemMetaObject.forObject(target);
                // MetaObject reads boundSql through the handler's getBoundSql getter.
                BoundSql boundSql = (BoundSql) metaObject.getValue("boundSql");
                //源sql
                String originalSql = boundSql.getSql();
                boundSql.getParameterObject();
                originalSql = "/**" + dynamicRoutingDataSource.getConnectionByThreadLocal() + "**" + (MDC.get("traceId") == null ? "" : MDC.get(
                        "traceId")) + "**/" + originalSql;

                // BoundSql has no setter for its SQL, so its private sql field is overwritten by
                // reflection.
                ReflectUtil.setFieldValue(boundSql, "sql",
                        originalSql
                );
                log.debug("start set trans id " + originalSql);
            }
        } catch (Exception ex) {
            // Any failure, including an unset static data source, leaves the SQL unchanged and is
            // only logged at debug.
            log.debug(ex.getMessage(), ex);
        }
    }

    // Tries two strategies in order and stores the first non-null cid in ConnectionFactory; if
    // both fail nothing is stored.
    private void setCid(Object target) {
        Long cid = null;
        // First strategy: resolve parameter values the way DefaultParameterHandler binds them,
        // through the statement's parameter mappings.
        if (target instanceof org.apache.ibatis.scripting.defaults.DefaultParameterHandler) {
            try {
                org.apache.ibatis.scripting.defaults.DefaultParameterHandler defaultParameterHandler =
                        (org.apache.ibatis.scripting.defaults.DefaultParameterHandler) target;

                MetaObject metaObject = SystemMetaObject.forObject(defaultParameterHandler);
                BoundSql boundSql = (BoundSql) metaObject.getValue("boundSql");
                MappedStatement mappedStatement = (MappedStatement) metaObject.getValue("mappedStatement");
                cid = getCid(boundSql, mappedStatement.getConfiguration(), mappedStatement.getConfiguration().getTypeHandlerRegistry(),
                        defaultParameterHandler.getParameterObject());
            } catch (Exception ex) {

                log.debug("error get cid from data", ex);
            }
        }

        // Second strategy, used when the mappings yield nothing: inspect the raw parameter object
        // by its shape.
        if (null == cid) {
            ParameterHandler ph = (ParameterHandler) target;
            //得到参数对象(可能是一个list结果集)
            Object obj = ph.getParameterObject();
            if (null == obj)
                return;
            try {
                // For a non-empty list only the first element is inspected; an empty list falls to
                // the last branch, where the list object itself is scanned.
                if (obj instanceof java.util.List && ((List) obj).size() > 0) {

                    cid = getCidByReflect(((List) obj).get(0));
                } else if (obj instanceof DefaultSqlSession.StrictMap) {

                    // StrictMap is tested before the general Map branch because it is itself a
                    // Map; its "list" entry is treated like a list parameter.
                    DefaultSqlSession.StrictMap strictMap = (DefaultSqlSession.StrictMap) obj;
                    List list = (List) strictMap.get("list");
                    if (null != list && list.size() > 0) {
                        cid = getCidByReflect(list.get(0));
                    }
                } else if (obj instanceof java.util.Map) {
                    AtomicReference<Long> t_cid = new AtomicReference<>();
                    Map m = (java.util.Map) obj;

                    // All keys are scanned, so if several match "cid" ignoring case, the last one
                    // in iteration order wins.
                    m.keySet().stream().forEach((key) -> {
                        if (null != key && key.toString().toLowerCase().equals("cid")) {
                            // A null or non-numeric value throws here; the catch below logs it and
                            // cid stays null.
                            t_cid.set(Long.parseLong(m.get(key).toString()));
                        }
                    });

                    if (null != t_cid.get()) {
                        cid = t_cid.get();
                    }
                } else {

                    cid = getCidByReflect(obj);
                }
            } catch (Exception ex) {
                log.debug("error get cid from data:, obj:" + obj.getClass(), ex);
            }
        }

        if (null != cid) {

            log.debug("set cid :" + cid);
            ConnectionFactory.putCID(cid);
        }

    }

    // Walks mappings in order and returns the first non-null value whose property is cid or ends
    // in .cid, ignoring case; e.g. a mapping record.cid with value 12 returns 12L.
    private Long getCid(BoundSql boundSql, Configuration configuration, TypeHandlerRegistry typeHandlerRegistry, Object parameterObject) {

        List<ParameterMapping> parameterMappings = boundSql.getParameterMappings();
        if (parameterMappings != null) {

            for (int i = 0; i < parameterMappings.size(); i++) {
                ParameterMapping parameterMapping = parameterMappings.get(i);
                // OUT parameters carry no input value, so they are skipped.
                if (parameterMapping.getMode() == ParameterMode.OUT) {
                    continue;
                }
                Object value;
                String propertyName = parameterMapping.getProperty();
                // Value lookup follows MyBatis binding order: additional parameters such as
                // foreach items, then a null object, then a type with its own handler, then a
                // property read.
                if (boundSql.hasAdditionalParameter(propertyName)) {
                    value = boundSql.getAdditionalParameter(propertyName);
                } else if (parameterObject == null) {
                    value = null;
                } else if (typeHandlerRegistry.hasTypeHandler(parameterObject.getClass())) {
                    // A scalar parameter such as a Long has a type handler and is itself the
                    // value, so a single #{cid} argument resolves.
                    value = parameterObject;
                } else {
                    MetaObject metaObject = configuration.newMetaObject(parameterObject);
                    value = metaObject.getValue(propertyName);
                }
                if ("cid".equalsIgnoreCase(propertyName) && null != value) {
                    return Long.parseLong(String.valueOf(value));
                }

                if (null != propertyName && propertyName.toLowerCase().endsWith(".cid") && null != value) {
                    return Long.parseLong(String.valueOf(value));
                }
            }
        }
        return null;

    }

    // Scans declared fields class by class up the hierarchy and returns the first non-null field
    // named cid, ignoring case, parsed as a long.
    private Long getCidByReflect(Object obj) {
        Class cls = obj.getClass();
        Field field;
        Field[] fields;

        // At most 10 classes are checked, starting with the object's own class; a cid declared
        // further up is not found.
        int maxLoopSize = 10;
        while (null != cls && maxLoopSize-- > 0) {

            fields = cls.getDeclaredFields();
            for (int i = 0; i < fields.length; ++i) {

                try {
                    field = fields[i];
                    // setAccessible lets private fields be read; an IllegalAccessException just
                    // skips that field.
                    field.setAccessible(true);
                    String name = field.getName();
                    Object value = field.get(obj);
                    if (null != name && name.toLowerCase().equals("cid") && null != value) {

                        // Parsing toString accepts Integer or String values; a non-numeric one
                        // throws out to the catch in setCid.
                        return Long.parseLong(value.toString());
                    }
                } catch (IllegalAccessException ignored) {

                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

}
