/*
 * Helpers for tests. They read and write t_example straight through JDBC on a local MySQL server,
 * bypassing the routing data source. The caller picks the schema by data source name.
 */
package com.drararix.example;

import java.util.List;
import java.util.UUID;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Reads and writes the example's table in one database with plain JDBC, past the library.
 */
public class Databases {

    /**
     * One unpooled connection source with no default schema, so each query qualifies its table
     * with the schema.
     */
    private static final JdbcTemplate JDBC =
            new JdbcTemplate(new DriverManagerDataSource("jdbc:mysql://127.0.0.1:3306/", "root", ""));

    public static List<String> names(String db, String bid) {
        // Data source name x maps to schema drararix_x, for example master to drararix_master.
        return JDBC.queryForList("SELECT name FROM drararix_" + db + ".t_example WHERE bid = ?", String.class, bid);
    }

    public static void insert(String db, long cid, String bid, String name) {
        JDBC.update("INSERT INTO drararix_" + db + ".t_example (cid, bid, status, name) VALUES (?, ?, 1, ?)",
                cid, bid, name);
    }

    /**
     * A random UUID keeps each test's rows apart from rows left by earlier runs.
     */
    public static String newBid() {
        return UUID.randomUUID().toString();
    }
}
