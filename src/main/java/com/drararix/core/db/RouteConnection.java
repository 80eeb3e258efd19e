/*
 * Implements Connection as a front over several real connections, one per data source name, which
 * current() opens lazily. Settings made before a real connection exists are kept in the
 * autoCommit, readOnly and transactionIsolation fields and applied when current() opens one;
 * settings made later go to every connection already open. Statement, metadata, savepoint and LOB
 * calls go to the connection of the thread's route at that moment, so objects from different calls
 * can belong to different databases.
 */
package com.drararix.core.db;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The connection that AbstractRoutingDataSource hands out. The real connection is chosen each time
 * a statement is made, from the data source name that getConnectionByThreadLocal gives at that
 * moment, when CidInterceptor has already captured the statement's cid. One real connection is
 * kept per name; auto-commit, read-only, isolation, commit, rollback and close reach every one
 * that was opened, so a transaction spans all the data sources it touched.
 */
public class RouteConnection implements Connection {

    /**
     * Supplies both the route name and the DataSource behind it; this class never chooses a data
     * source on its own.
     */
    private final AbstractRoutingDataSource dataSource;

    /**
     * Keyed by route name; the LinkedHashMap keeps opening order, so commit, rollback and close
     * visit connections in the order they were first used.
     */
    private final Map<String, Connection> connections = new LinkedHashMap<>();

    /**
     * Starts true, the JDBC default for a new connection, and is applied to each real connection
     * as it is opened.
     */
    private boolean autoCommit = true;

    private boolean readOnly;

    /**
     * While null, newly opened connections keep their own default level.
     */
    private Integer transactionIsolation;

    /**
     * Set only by close and never reset; isValid reads it instead of asking a real connection.
     */
    private boolean closed;

    public RouteConnection(AbstractRoutingDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The real connection for the data source the thread routes to now, opened on first use.
     */
    private Connection current() throws SQLException {
        // Read on every call, so two statements made through the same RouteConnection can go to
        // different databases if the thread's route changes between them.
        String name = dataSource.getConnectionByThreadLocal();
        Connection connection = connections.get(name);
        if (null == connection) {
            // The connection is configured before it is cached, so the stored settings already
            // hold for its first statement.
            connection = dataSource.determineDataSource(name).getConnection();
            connection.setAutoCommit(autoCommit);
            // Only true is pushed here; with false the connection stays as the data source handed
            // it over.
            if (readOnly) {
                connection.setReadOnly(true);
            }
            if (null != transactionIsolation) {
                connection.setTransactionIsolation(transactionIsolation);
            }
            connections.put(name, connection);
        }
        return connection;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // The field is set first so connections opened later get the same mode; if one connection
        // throws, the loop stops and the later ones keep their old mode.
        this.autoCommit = autoCommit;
        for (Connection connection : connections.values()) {
            connection.setAutoCommit(autoCommit);
        }
    }

    @Override
    public boolean getAutoCommit() {
        return autoCommit;
    }

    @Override
    public void commit() throws SQLException {
        // Each connection commits on its own, in map order; if one throws, the connections after
        // it are not committed, while those before it stay committed.
        for (Connection connection : connections.values()) {
            connection.commit();
        }
    }

    @Override
    public void rollback() throws SQLException {
        // Same order and failure behaviour as commit: an exception stops the loop at that
        // connection.
        for (Connection connection : connections.values()) {
            connection.rollback();
        }
    }

    @Override
    public void close() throws SQLException {
        // The finally block clears the map and sets closed even when a close throws, but
        // connections after the failing one are not closed by this loop.
        try {
            for (Connection connection : connections.values()) {
                connection.close();
            }
        } finally {
            connections.clear();
            closed = true;
        }
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        // Unlike current(), which only pushes true, this also sends false to the connections
        // already open.
        this.readOnly = readOnly;
        for (Connection connection : connections.values()) {
            connection.setReadOnly(readOnly);
        }
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        this.transactionIsolation = level;
        for (Connection connection : connections.values()) {
            connection.setTransactionIsolation(level);
        }
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        // With no level set, the answer comes from the current route's connection, which is opened
        // first if it does not exist yet.
        return null != transactionIsolation ? transactionIsolation : current().getTransactionIsolation();
    }

    @Override
    public boolean isValid(int timeout) {
        // Reports only whether this wrapper was closed; the timeout is not used and no real
        // connection is checked.
        return !closed;
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        // The executor is not used; aborting is an ordinary close on the caller's thread.
        close();
    }

    @Override
    public SQLWarning getWarnings() {
        // Warnings of the real connections are not gathered here, though clearWarnings reaches all
        // of them.
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
        for (Connection connection : connections.values()) {
            connection.clearWarnings();
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The wrapper itself is returned when it fits the interface; otherwise the request goes to
        // the current route's connection, which is opened if needed.
        return iface.isInstance(this) ? iface.cast(this) : current().unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || current().isWrapperFor(iface);
    }

    @Override
    public Statement createStatement() throws SQLException {
        // Each create, prepare and call method routes by the name that current() reads at this
        // moment, and the statement stays on that real connection even if the route changes later.
        return current().createStatement();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return current().createStatement(resultSetType, resultSetConcurrency);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        return current().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return current().prepareStatement(sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return current().prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        return current().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return current().prepareStatement(sql, autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return current().prepareStatement(sql, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return current().prepareStatement(sql, columnNames);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return current().prepareCall(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return current().prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        return current().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return current().nativeSQL(sql);
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return current().getMetaData();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        // Catalog, schema, type map, holdability and network timeout reach only the current
        // route's connection and are not kept for connections opened later.
        current().setCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException {
        return current().getCatalog();
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        current().setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException {
        return current().getSchema();
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return current().getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        current().setTypeMap(map);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        current().setHoldability(holdability);
    }

    @Override
    public int getHoldability() throws SQLException {
        return current().getHoldability();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        // rollback(Savepoint) and releaseSavepoint hand the savepoint to whatever connection
        // current() returns at that time, so the thread must still route to the data source that
        // made it.
        return current().setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        return current().setSavepoint(name);
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        current().rollback(savepoint);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        current().releaseSavepoint(savepoint);
    }

    @Override
    public Clob createClob() throws SQLException {
        return current().createClob();
    }

    @Override
    public Blob createBlob() throws SQLException {
        return current().createBlob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        return current().createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return current().createSQLXML();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return current().createArrayOf(typeName, elements);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return current().createStruct(typeName, attributes);
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // Client info goes only to connections already open and is not stored, so connections
        // opened later do not get it; with none open the call does nothing.
        for (Connection connection : connections.values()) {
            connection.setClientInfo(name, value);
        }
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        for (Connection connection : connections.values()) {
            connection.setClientInfo(properties);
        }
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return current().getClientInfo(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return current().getClientInfo();
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        current().setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return current().getNetworkTimeout();
    }
}
