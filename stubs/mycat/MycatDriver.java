// Stand-in for a Mycat server, which can't be had here: a JDBC driver that forwards to MySQL and
// answers the drararix Mycat hints itself.
package mycat;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * URL: jdbc:mycat:[node,node,...@]&lt;MySQL URL&gt;. Every statement goes to that MySQL, except a
 * prepared statement holding a hint /*+mycat:drararix{"cmd":...,"data":...}*&#47; anywhere in it,
 * which is answered from the data nodes named in the URL: "ds" gives a row per node, "cidgroupByDs"
 * one row with a column per node holding the cids of data (comma-separated) that fall to it by cid
 * modulo the node count. With no nodes, both give no rows.
 */
public class MycatDriver implements Driver {

    private static final String PREFIX = "jdbc:mycat:";

    private static final Pattern HINT = Pattern.compile("/\\*\\+mycat:drararix(\\{.*?})\\*/", Pattern.DOTALL);

    static {
        try {
            DriverManager.registerDriver(new MycatDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String rest = url.substring(PREFIX.length());
        int at = rest.startsWith("jdbc:") ? -1 : rest.indexOf('@');
        List<String> nodes = at < 0 ? Collections.emptyList() : Arrays.stream(rest.substring(0, at).split(","))
                .map(String::trim).filter(node -> !node.isEmpty()).collect(Collectors.toList());
        Connection mysql = DriverManager.getConnection(rest.substring(at + 1), info);
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, method, args) -> {
                    if ("prepareStatement".equals(method.getName())) {
                        Matcher hint = HINT.matcher((String) args[0]);
                        if (hint.find()) {
                            return answer(mysql, nodes, hint.group(1));
                        }
                    }
                    try {
                        return method.invoke(mysql, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    /**
     * The hint's answer as a statement for the MySQL connection, with its values bound.
     */
    private PreparedStatement answer(Connection mysql, List<String> nodes, String json) throws Exception {
        Map<?, ?> hint = new ObjectMapper().readValue(json, Map.class);
        List<String> values = new ArrayList<>();
        String sql;
        if (nodes.isEmpty()) {
            sql = "SELECT NULL FROM DUAL WHERE 1 = 0";
        } else if ("ds".equals(hint.get("cmd"))) {
            values.addAll(nodes);
            sql = String.join(" UNION ALL ", Collections.nCopies(nodes.size(), "SELECT ? AS ds"));
        } else if ("cidgroupByDs".equals(hint.get("cmd"))) {
            List<StringJoiner> cids = new ArrayList<>();
            nodes.forEach(node -> cids.add(new StringJoiner(",")));
            for (String cid : String.valueOf(hint.get("data")).split(",")) {
                cids.get((int) Math.floorMod(Long.parseLong(cid.trim()), (long) nodes.size())).add(cid.trim());
            }
            cids.forEach(joiner -> values.add(joiner.length() == 0 ? null : joiner.toString()));
            sql = "SELECT " + nodes.stream().map(node -> "? AS `" + node + "`").collect(Collectors.joining(", "));
        } else {
            throw new SQLException("unknown mycat command: " + json);
        }
        PreparedStatement statement = mysql.prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            statement.setString(i + 1, values.get(i));
        }
        return statement;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
