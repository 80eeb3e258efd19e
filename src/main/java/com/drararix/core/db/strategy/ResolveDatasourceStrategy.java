/*
 * Contract for an intercepted call: which datasource key to use, and whether a transaction is
 * required.
 */
package com.drararix.core.db.strategy;

import org.aopalliance.intercept.MethodInvocation;

public interface ResolveDatasourceStrategy {

    String resolveDatasource(MethodInvocation invocation) throws Throwable;

    boolean needTrx(MethodInvocation invocation);

}
