/*
 * Tests of the sharding profile. End-to-end tests create rows by cid and check through plain JDBC
 * which database holds them. Unit tests call the ShardingSphere algorithms directly with precise,
 * range and complex values built by the static helpers. The dates are relative to TODAY, so RECENT
 * always falls inside the five-month span and OLD always falls past it. The table algorithm reads
 * the cid from CidContext, which clear() removes after each test.
 */
package com.drararix.core.db.sharding;

import static com.drararix.example.Databases.names;
import static org.assertj.core.api.Assertions.assertThat;

import com.drararix.core.db.AbstractRoutingDataSource;
import com.drararix.core.db.DynamicDataSourceContextHolder;
import com.drararix.core.utils.CidContext;
import com.drararix.example.ExampleApplication;
import com.drararix.example.dal.model.ExampleDO;
import com.drararix.example.service.ShardingExampleService;
import com.google.common.collect.Range;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.shardingsphere.api.sharding.complex.ComplexKeysShardingValue;
import org.apache.shardingsphere.api.sharding.standard.PreciseShardingValue;
import org.apache.shardingsphere.api.sharding.standard.RangeShardingValue;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * Rules in application-sharding.yml; span-time is the default five months.
 */
@SpringBootTest(classes = ExampleApplication.class)
@ActiveProfiles("sharding")
class ShardingTest {

    /**
     * TODAY is fixed once per class load, so every derived value agrees even if a run crosses
     * midnight.
     */
    static final LocalDate TODAY = LocalDate.now();

    static final java.sql.Date RECENT = date(TODAY.minusMonths(1));

    static final java.sql.Date OLD = date(TODAY.minusMonths(7));

    /**
     * OLD_YEAR is the year of OLD. When the current month comes before August, that is the
     * previous calendar year.
     */
    static final String OLD_YEAR = String.valueOf(TODAY.minusMonths(7).getYear());

    /**
     * The order matters: containsExactly expects current before history.
     */
    static final List<String> DBS = List.of("current", "history");

    @Autowired
    ShardingExampleService service;

    @Autowired
    DataSource dataSource;

    @AfterEach
    void clear() {
        CidContext.removeCID();
    }

    static java.sql.Date date(LocalDate date) {
        return java.sql.Date.valueOf(date);
    }

    /**
     * Each helper builds a value for logic table t_order and column belong_date. complex takes a
     * column-to-values map and a column-to-range map.
     */
    static <T extends Comparable<?>> PreciseShardingValue<T> precise(T value) {
        return new PreciseShardingValue<>("t_order", "belong_date", value);
    }

    static <T extends Comparable<?>> RangeShardingValue<T> range(Range<T> range) {
        return new RangeShardingValue<>("t_order", "belong_date", range);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static ComplexKeysShardingValue complex(Map values, Map ranges) {
        return new ComplexKeysShardingValue("t_order", values, ranges);
    }

    @Test
    void dsShardingWritesAndReadsWhereTheRulesRoute() {
        // Per the profile's rules, cid 10 goes to ds_0, 11 to ds_1 and 7 to slave_2. Each row must
        // be readable through the service and present in exactly one of the four databases.
        Map<Long, String> expected = Map.of(10L, "ds_0", 11L, "ds_1", 7L, "slave_2");
        expected.forEach((cid, db) -> {
            ExampleDO row = new ExampleDO();
            row.setCid(cid);
            row.setName("sharded " + cid);
            String bid = service.create(row).getBid();
            assertThat(service.findByBid(cid, bid).getName()).isEqualTo("sharded " + cid);
            for (String each : List.of("master", "slave_2", "ds_0", "ds_1")) {
                assertThat(names(each, bid)).as(each).hasSize(each.equals(db) ? 1 : 0);
            }
        });
    }

    @Test
    void shardingOnTheStackOverridesTheCidRoute() throws Exception {
        // Unlike the cid-over-stack order in RoutingTest, a pushed "sharding" wins even over a
        // routed cid such as 1001.
        CidContext.putCID(1001L);
        DynamicDataSourceContextHolder.push("sharding");
        try {
            assertThat(((AbstractRoutingDataSource) dataSource).getConnectionByThreadLocal()).isEqualTo("sharding");
        } finally {
            DynamicDataSourceContextHolder.poll();
        }
    }

    @Test
    void defaultDbFallsBackToTheDefaultDataSourceWithoutACid() {
        // A null cid yields master whatever the targets are.
        assertThat(new DefaultDbPreciseShardingAlgorithm().doSharding(List.of("ds_0", "ds_1"),
                new PreciseShardingValue<>("t_example", "cid", (Long) null))).isEqualTo("master");
    }

    @Test
    void databaseAlgorithmSendsDatesPastTheSpanToHistory() {
        DatabaseShardingAlgorithm algorithm = new DatabaseShardingAlgorithm();
        assertThat(algorithm.doSharding(DBS, precise(RECENT))).isEqualTo("current");
        assertThat(algorithm.doSharding(DBS, precise(OLD))).isEqualTo("history");
        // With one target, that target is returned even for an old date.
        assertThat(algorithm.doSharding(List.of("only"), precise(OLD))).isEqualTo("only");
        // A range yields history when its lower end reaches past the span, and current when its
        // upper end is inside it. For example, atMost(RECENT) has no lower bound, so it gets both.
        assertThat(algorithm.doSharding(DBS, range(Range.closed(OLD, RECENT)))).containsExactly("current", "history");
        assertThat(algorithm.doSharding(DBS, range(Range.atLeast(RECENT)))).containsExactly("current");
        assertThat(algorithm.doSharding(DBS, range(Range.atLeast(OLD)))).containsExactly("current", "history");
        assertThat(algorithm.doSharding(DBS, range(Range.atMost(OLD)))).containsExactly("history");
        assertThat(algorithm.doSharding(DBS, range(Range.atMost(RECENT)))).containsExactly("current", "history");
    }

    @Test
    void tableAlgorithmSendsDatesPastTheSpanToYearTablesOfTheCid() {
        // The cid 5 from CidContext becomes the table suffix: t_order_5 for recent dates, and
        // t_order_5_<year> for dates past the span.
        CidContext.putCID(5L);
        TableShardingAlgorithm algorithm = new TableShardingAlgorithm();
        List<String> tables = List.of("t_order", "t_order_" + OLD_YEAR);
        assertThat(algorithm.doSharding(tables, precise(RECENT))).isEqualTo("t_order_5");
        assertThat(algorithm.doSharding(tables, precise(OLD))).isEqualTo("t_order_5_" + OLD_YEAR);
        assertThat(algorithm.doSharding(tables, range(Range.closed(OLD, RECENT))))
                .containsExactly("t_order_5_" + OLD_YEAR, "t_order_5");
        assertThat(algorithm.doSharding(tables, range(Range.atLeast(RECENT)))).containsExactly("t_order_5");
        // Without t_order_<year> among the targets, a range into old dates yields only the
        // current-cid table.
        assertThat(algorithm.doSharding(List.of("t_order"), range(Range.atLeast(OLD)))).containsExactly("t_order_5");
        // routeTable takes the logic table, the suffix and the targets directly. A range from
        // RECENT to today stays within the span.
        assertThat(algorithm.routeTable("t_order", "_5", tables, Range.<Date>closed(RECENT, date(TODAY))))
                .containsExactly("t_order_5");
    }

    @Test
    void yearMonthAlgorithmsRouteToMonthTables() {
        // The table name comes from the value's yyyyMM, not from the listed targets. A closed
        // range covers every month, both ends included: two months back up to today gives three
        // tables.
        DateTimeFormatter month = DateTimeFormatter.ofPattern("yyyyMM");
        List<String> tables = List.of("t_log_202001");
        assertThat(new YearMonthPreciseShardingAlgorithm().doSharding(tables, precise(OLD)))
                .isEqualTo("t_log_" + TODAY.minusMonths(7).format(month));
        assertThat(new YearMonthRangeShardingAlgorithm().doSharding(tables,
                range(Range.closed(date(TODAY.minusMonths(2)), date(TODAY))))).containsExactly(
                "t_log_" + TODAY.minusMonths(2).format(month), "t_log_" + TODAY.minusMonths(1).format(month),
                "t_log_" + TODAY.format(month));
    }

    @Test
    void complexAlgorithmsRouteByCidAndBelongDate() {
        ComplexDBShardingAlgorithm db = new ComplexDBShardingAlgorithm();
        // Expected: cid 99 with an old date stays on current, cid 5 with an old date goes to
        // history, and cid 5 with no date goes to current.
        List<Long> excluded = List.of(99L);
        List<Long> cid = List.of(5L);
        List<Date> old = List.of(new Timestamp(OLD.getTime()));
        assertThat(db.doSharding(DBS, complex(Map.of("cid", excluded, "belong_date", old), Map.of())))
                .containsExactly("current");
        assertThat(db.doSharding(DBS, complex(Map.of("cid", cid, "belong_date", old), Map.of())))
                .containsExactly("history");
        assertThat(db.doSharding(DBS, complex(Map.of("cid", cid), Map.of("belong_date", Range.closed(OLD, RECENT)))))
                .containsExactly("current", "history");
        assertThat(db.doSharding(DBS, complex(Map.of("cid", cid), Map.of()))).containsExactly("current");

        ComplexTableShardingAlgorithm table = new ComplexTableShardingAlgorithm();
        List<String> tables = Collections.singletonList("t_order");
        // With no date, the table is t_order plus the cid. Cid 5 with an old date keeps the bare
        // t_order.
        assertThat(table.doSharding(tables, complex(Map.of("cid", List.of(8L)), Map.of()))).containsExactly("t_order_8");
        assertThat(table.doSharding(tables, complex(Map.of("cid", cid, "belong_date", old), Map.of())))
                .containsExactly("t_order");
    }
}
