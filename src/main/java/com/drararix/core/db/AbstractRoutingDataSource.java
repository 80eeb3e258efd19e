/*
 * Spring DataSource whose getConnection returns a RouteConnection tied to this object, while
 * getConnectionByThreadLocal resolves which named data source the current thread should use.
 * Resolution runs in a fixed order: a cid set through CidContext, then the cid stored by
 * ConnectionFactory, then a sharding override, then the name on top of
 * DynamicDataSourceContextHolder, and finally primary. Subclasses supply the three
 * determineDataSource lookups.
 */
package com.drararix.core.db;

import com.drararix.core.db.config.DynamicDataSourceProperties;
import com.drararix.core.db.tx.ConnectionFactory;
import com.drararix.core.utils.CidContext;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.AbstractDataSource;

public abstract class AbstractRoutingDataSource extends AbstractDataSource {

    private static final Logger log = LoggerFactory.getLogger(AbstractRoutingDataSource.class);
    /**
     * 数据源配置，用于判断是否开启分片
     */

    @Autowired
    private DynamicDataSourceProperties properties;

    /**
     * Default target used by unwrap and isWrapperFor when this object itself does not match the
     * requested interface.
     */
    protected abstract DataSource determineDataSource();

    protected abstract DataSource determineDataSource(String dataSourceName);

    /**
     * Maps a cid to a data source name; a null return lets resolution fall through to the next
     * source.
     */
    protected abstract String determineDataSource(Long cid);

    protected String primary;

    public String getConnectionByThreadLocal() throws SQLException {
        Long cid = ConnectionFactory.getCID();
        String ds = null;

        // 优先使用用户设置的cid
        if (null != CidContext.getCID()) {
            ds = determineDataSource(CidContext.getCID());
            log.debug("get cid by user set cid:" + CidContext.getCID() + ", ds:" + ds);
        }

        if (null == ds) {
            ds = determineDataSource(cid);
            log.debug("get cid by sql intercepted cid:" + cid + ", ds:" + ds);
        }

        // When sharding is enabled and the top of the holder is "sharding" in any case, that name
        // replaces whatever the cid lookups found.
        if (null != properties && properties.getSharding() && "sharding".equalsIgnoreCase(DynamicDataSourceContextHolder.peek())) {
            ds = DynamicDataSourceContextHolder.peek();
            log.debug("sharding ds :" + cid + " ; ds:" + ds);
        }

        if (null == ds) {
            ds = DynamicDataSourceContextHolder.peek();
            log.debug("get peek ds:" + ds);
        }
        // primary is the last resort; if it was never set the method returns null.
        if (null == ds) {
            ds = primary;
            log.debug("get cid by primary");
        }

        log.debug("found ds from cid:" + cid + " ; ds:" + ds);
        return ds;
    }

    /**
     * 返回按cid路由的连接
     */
    @Override
    public Connection getConnection() throws SQLException {

        return new RouteConnection(this);
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {

        throw new RuntimeException("暂不支持通过用户名密码的方式获取连接,需要请与架构组联系");
    }

    /**
     * 有多个数据源，需要自己定位
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {

        if (iface.isInstance(this)) {

            return (T) this;
        }

        return determineDataSource().unwrap(iface);
    }

    /**
     * 有多个数据源，需要自己定位
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {

        return iface.isInstance(this) || determineDataSource().isWrapperFor(iface);
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }
}
