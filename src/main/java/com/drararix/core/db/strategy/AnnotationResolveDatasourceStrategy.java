/*
 * Picks a datasource key and decides whether a transaction is needed for an intercepted method
 * call. A @DS annotation on the method, or else one found on the resolved target class, names the
 * datasource directly. Without @DS, a method name containing any write-like fragment routes to the
 * master key and any other name to the configured primary. needTrx tests the same fragments as
 * prefixes, then falls back to a method-level @Transactional check.
 */
package com.drararix.core.db.strategy;

import com.drararix.core.db.DataSourceKey;
import com.drararix.core.db.DynamicDataSourceClassResolver;
import com.drararix.core.db.annotation.DS;
import com.drararix.core.db.config.DynamicDataSourceProperties;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.transaction.annotation.Transactional;

public class AnnotationResolveDatasourceStrategy implements ResolveDatasourceStrategy, Ordered {

    /**
     * Pipe-separated name fragments, split on every call; the split pattern escapes the pipe
     * because a bare | is regex alternation.
     */
    private String methodNames = "insert|save|create|update|modify|delete|undo|do";

    private DynamicDataSourceProperties properties;

    private DynamicDataSourceClassResolver dynamicDataSourceClassResolver = new DynamicDataSourceClassResolver();

    @Override
    public boolean needTrx(MethodInvocation invocation) {
        Method method = invocation.getMethod();
        String methodName = method.getName();
        String[] methodNameArray = methodNames.split("\\|");
        for (String s : methodNameArray) {
            // Case-sensitive prefix test, so "saveUser" matches but "batchSave" does not.
            if (methodName.startsWith(s)) {
                return true;
            }
        }
        return hasTrans(invocation);
    }

    private boolean hasTrans(MethodInvocation invocation) {
        Method method = invocation.getMethod();
        // Only the method's own annotation counts here; a @Transactional placed on the class is
        // not consulted.
        Transactional trans = method.isAnnotationPresent(Transactional.class) ? method.getAnnotation(Transactional.class) : null;
        if (null != trans) {
            return true;
        }
        return false;
    }

    @Override
    public String resolveDatasource(MethodInvocation invocation) throws Throwable {
        Method method = invocation.getMethod();
        Class<?> declaringClass = dynamicDataSourceClassResolver.targetClass(invocation);
        // 方法上的注解
        DS ds = method.isAnnotationPresent(DS.class) ? method.getAnnotation(DS.class)
                // 类上面的注解
                : AnnotationUtils.findAnnotation(declaringClass, DS.class);
        String methodName = method.getName();
        //获取方法和类上的 注解
        if (ds == null) {
            String[] methodNameArray = methodNames.split("\\|");
            for (String s : methodNameArray) {
                // Substring match anywhere in the name, unlike needTrx's prefix test: "resaveUser"
                // contains "save" and goes to master, yet needTrx returns false for it unless it
                // has @Transactional.
                if (methodName.indexOf(s) != -1) {
                    return DataSourceKey.master.name();
                }
            }
            // Relies on setProperties having been called before any unannotated, non-matching
            // method is resolved.
            return properties.getPrimary();
        } else {
            return ds.value();
        }
    }

    @Override
    public int getOrder() {
        // Under Spring's Ordered, lower values sort earlier; this strategy reports 10.
        return 10;
    }

    public void setProperties(DynamicDataSourceProperties properties) {
        this.properties = properties;
    }
}
