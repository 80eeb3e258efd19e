/*
 * Integration tests of the routing data source: rows are created through ExampleService and then
 * looked up with plain JDBC to see which physical database holds them. Other tests read the
 * statement text back through StatementTextDao, ask DynamicRoutingDataSource directly which data
 * source it picks, and run transactions that touch two data sources. Routing state lives in
 * per-thread holders (CidContext, the cid in ConnectionFactory, MDC and the
 * DynamicDataSourceContextHolder stack). Each test therefore pops what it pushes, and clear()
 * empties the rest after every test.
 */
package com.drararix.core.db;

import static com.drararix.example.Databases.names;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatIllegalStateException;

import com.drararix.core.db.dal.dao.StatementTextDao;
import com.drararix.core.db.tx.ConnectionFactory;
import com.drararix.core.utils.CidContext;
import com.drararix.example.ExampleApplication;
import com.drararix.example.dal.model.ExampleDO;
import com.drararix.example.service.ExampleService;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest(classes = ExampleApplication.class)
class RoutingTest {

    @Autowired
    ExampleService service;

    @Autowired
    DataSource dataSource;

    @Autowired
    TransactionTemplate transactionTemplate;

    @Autowired
    StatementTextDao statementTextDao;

    /**
     * The holders are per thread, so a cid left behind would route the statements of whichever
     * test runs next on the same thread.
     */
    @AfterEach
    void clear() {
        CidContext.removeCID();
        ConnectionFactory.removeCID();
        MDC.clear();
    }

    /**
     * service.create fills in the bid, which the assertions use to find the row in each database.
     */
    ExampleDO create(long cid, String name) {
        ExampleDO row = new ExampleDO();
        row.setCid(cid);
        row.setName(name);
        return service.create(row);
    }

    @Test
    void rowsLandInTheDataSourceTheirCidRoutesTo() {
        // Cid 1001 is expected on tenant only, and cid 5 on master only.
        ExampleDO byField = create(1001, "by field");
        assertThat(names("tenant", byField.getBid())).containsExactly("by field");
        assertThat(names("master", byField.getBid())).isEmpty();

        ExampleDO other = create(5, "other cid");
        assertThat(names("master", other.getBid())).containsExactly("other cid");
        assertThat(names("tenant", other.getBid())).isEmpty();

        // The context cid outweighs the row's own field: a row with cid 6 still lands on tenant
        // while CidContext holds 1001.
        CidContext.putCID(1001L);
        ExampleDO byContext = create(6, "by context");
        assertThat(names("tenant", byContext.getBid())).containsExactly("by context");
        assertThat(names("master", byContext.getBid())).isEmpty();
    }

    @Test
    void sqlCarriesTheDataSourceAndTraceId() {
        // The PROCESSLIST query sees its own text, so the prefix shows that the comment holding
        // the chosen data source and the MDC traceId is part of the statement sent.
        MDC.put("traceId", "trace-1");
        assertThat(statementTextDao.statementText()).startsWith("/**master**trace-1**/");
        CidContext.putCID(1001L);
        assertThat(statementTextDao.statementText()).startsWith("/**tenant**trace-1**/");
    }

    @Test
    void firstCidsEntryHoldingTheCidWins() {
        DynamicRoutingDataSource routing = (DynamicRoutingDataSource) dataSource;
        // determineDataSource maps a cid to a data source name, and returns null when no entry
        // holds the cid or the cid is null.
        assertThat(routing.determineDataSource(1002L)).isEqualTo("tenant");
        assertThat(routing.determineDataSource(2001L)).isEqualTo("slave_1");
        assertThat(routing.determineDataSource(100L)).isNull();
        assertThat(routing.determineDataSource((Long) null)).isNull();
    }

    @Test
    void userCidThenStatementCidThenStackThenPrimary() throws Exception {
        DynamicRoutingDataSource routing = (DynamicRoutingDataSource) dataSource;
        // Precedence traced step by step: master with nothing set, slave_2 from the stack, tenant
        // once the statement cid 1001 is set, and slave_1 once the user cid 2001 is set.
        assertThat(routing.getConnectionByThreadLocal()).isEqualTo("master");
        DynamicDataSourceContextHolder.push("slave_2");
        try {
            assertThat(routing.getConnectionByThreadLocal()).isEqualTo("slave_2");
            ConnectionFactory.putCID(1001L);
            assertThat(routing.getConnectionByThreadLocal()).isEqualTo("tenant");
            CidContext.putCID(100L);
            // An unrouted user cid (100) does not override, so the statement cid still decides.
            assertThat(routing.getConnectionByThreadLocal()).as("unrouted user cid").isEqualTo("tenant");
            CidContext.putCID(2001L);
            assertThat(routing.getConnectionByThreadLocal()).isEqualTo("slave_1");
        } finally {
            // Popping in finally empties the stack even when an assertion fails.
            DynamicDataSourceContextHolder.poll();
        }
    }

    @Test
    void transactionCommitsAndRollsBackEveryDataSourceItTouched() {
        // One transaction writes to master (cid 5) and tenant (cid 1001), and both rows are
        // expected to commit.
        String[] bids = transactionTemplate.execute(status ->
                new String[]{create(5, "committed").getBid(), create(1001, "committed").getBid()});
        assertThat(names("master", bids[0])).containsExactly("committed");
        assertThat(names("tenant", bids[1])).containsExactly("committed");

        String[] rolledBack = new String[2];
        assertThatIllegalStateException().isThrownBy(() -> transactionTemplate.executeWithoutResult(status -> {
            rolledBack[0] = create(5, "rolled back").getBid();
            rolledBack[1] = create(1001, "rolled back").getBid();
            // Inside the transaction the uncommitted tenant row is visible. Throwing then rolls
            // back both data sources.
            assertThat(service.findByBid(1001L, rolledBack[1])).isNotNull();
            throw new IllegalStateException();
        }));
        assertThat(names("master", rolledBack[0])).isEmpty();
        assertThat(names("tenant", rolledBack[1])).isEmpty();
    }
}
