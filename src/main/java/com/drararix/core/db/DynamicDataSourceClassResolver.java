package com.drararix.core.db;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.AopProxyUtils;

public class DynamicDataSourceClassResolver {

    /**
     * The user class behind the invocation's target, past any proxy or CGLIB subclass.
     */
    public Class<?> targetClass(MethodInvocation invocation) {
        return AopProxyUtils.ultimateTargetClass(invocation.getThis());
    }
}
