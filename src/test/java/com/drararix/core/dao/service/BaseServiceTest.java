/*
 * Runs the service and DAO inside a Spring Boot context and checks inserts, updates, optimistic
 * locking, logical and real deletes, and the Mycat data source helpers. Each test instance draws
 * its own cid and scopes every query to it, so rows from other tests and earlier runs stay out of
 * the results.
 */
package com.drararix.core.dao.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatIllegalArgumentException;

import com.drararix.commons.cons.StatusEnum;
import com.drararix.example.ExampleApplication;
import com.drararix.example.dal.dao.ExampleDao;
import com.drararix.example.dal.model.ExampleDO;
import com.drararix.example.dal.model.PlainDO;
import com.drararix.example.service.ExampleService;
import com.drararix.example.service.PlainService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = ExampleApplication.class)
class BaseServiceTest {

    @Autowired
    ExampleService service;

    @Autowired
    ExampleDao dao;

    /**
     * Drawn from 10,000 up to but not including Integer.MAX_VALUE; JUnit makes one instance per
     * test method, so each test gets its own cid and findAll(cid) sees only that test's rows.
     */
    final long cid = ThreadLocalRandom.current().nextLong(10_000, Integer.MAX_VALUE);

    ExampleDO row(String name) {
        ExampleDO row = new ExampleDO();
        row.setCid(cid);
        row.setName(name);
        return row;
    }

    ExampleDO created(String name) {
        ExampleDO row = row(name);
        // Version 0 gives the locked update a value to compare; row() leaves version null.
        row.setVersion(0);
        return service.create(row);
    }

    @Test
    void createGivesABidAndEnableStatusOrKeepsTheCallersBid() {
        ExampleDO created = service.create(row("a"));
        assertThat(created.getBid()).isNotBlank();
        assertThat(created.getStatus()).isEqualTo(StatusEnum.ENABLE.getValue());
        assertThat(created.getName()).isEqualTo("a");
        // create writes every column, so a null remark is stored as null instead of the column
        // default checked below.
        assertThat(created.getRemark()).isNull();

        ExampleDO own = row("b");
        own.setBid("own-" + cid);
        ExampleDO selective = service.createSelective(own);
        assertThat(selective.getBid()).isEqualTo("own-" + cid);
        // insertSelective skips the null remark, so the table's own default is kept, which the
        // test expects to be none.
        assertThat(selective.getRemark()).as("column default kept by insertSelective").isEqualTo("none");

        ExampleDO saved = service.save(row("c"));
        saved.setName("c2");
        // A second save of a row that already has a bid updates it instead of inserting it, which
        // the four names in findAll confirm.
        assertThat(service.save(saved).getName()).isEqualTo("c2");
        assertThat(service.doSave(row("d"))).isTrue();
        assertThat(service.findAll(cid)).extracting(ExampleDO::getName).containsExactlyInAnyOrder("a", "b", "c2", "d");
    }

    @Test
    void insertListWritesEveryRowAndFillsBlankBids() {
        List<ExampleDO> rows = Arrays.asList(row("x"), row("y"), row("z"));
        // Only the third row has a bid; the other two must get one from insertList, and the given
        // one must come back unchanged.
        rows.get(2).setBid("given-" + cid);
        assertThat(service.insertList(rows)).isEqualTo(3);
        assertThat(rows.get(2).getBid()).isEqualTo("given-" + cid);
        String[] bids = rows.stream().map(ExampleDO::getBid).toArray(String[]::new);
        assertThat(service.findBids(cid, bids)).extracting(ExampleDO::getName).containsExactlyInAnyOrder("x", "y", "z");
    }

    @Test
    void updateWritesEveryColumnAndSelectiveSkipsNullAndEmpty() {
        ExampleDO row = created("before");
        row.setRemark("kept");
        row = service.updateSelective(row);
        assertThat(row.getRemark()).isEqualTo("kept");

        row.setName(null);
        row.setRemark("");
        // Both the null name and the empty remark are skipped, so the isNotEmpty() setting treats
        // an empty string like null here.
        assertThat(service.doUpdateSelective(row)).isTrue();
        ExampleDO found = service.findByBid(cid, row.getBid());
        assertThat(found.getName()).isEqualTo("before");
        assertThat(found.getRemark()).isEqualTo("kept");

        found.setRemark(null);
        found.setName("after");
        // update writes every column, so the null remark clears the stored value kept.
        ExampleDO updated = service.update(found);
        assertThat(updated.getName()).isEqualTo("after");
        assertThat(updated.getRemark()).isNull();

        ExampleDO unknown = row("x");
        unknown.setBid("no-such-bid");
        // No row matches the bid, so update returns null instead of the record.
        assertThat(service.update(unknown)).isNull();
    }

    @Test
    void forceUpdateWritesTheNamedPropertiesEvenWhenNull() {
        ExampleDO row = created("named");
        row.setName(null);
        row.setRemark(null);
        // An empty force list behaves like a selective update, and the null name is skipped.
        assertThat(service.update(row, Collections.emptyList()).getName()).isEqualTo("named");
        ExampleDO updated = service.update(row, Collections.singletonList("name"));
        assertThat(updated.getName()).isNull();
        assertThat(updated.getStatus()).isEqualTo(StatusEnum.ENABLE.getValue());
    }

    @Test
    void lockedUpdateSucceedsOnlyWithTheCurrentVersion() {
        ExampleDO row = created("v0");
        row.setName("v1");
        assertThat(service.updateWithLockByBid(row)).isTrue();
        ExampleDO found = service.findByBid(cid, row.getBid());
        // Version starts at 0 and the successful locked update raises it to 1.
        assertThat(found.getVersion()).isEqualTo(1);
        assertThat(found.getName()).isEqualTo("v1");

        row.setName("stale");
        // The record's version no longer matches the table's, so the version condition matches no
        // row and false comes back.
        assertThat(service.updateWithLockByBid(row)).isFalse();
        assertThat(service.findByBid(cid, row.getBid()).getName()).isEqualTo("v1");
    }

    @Test
    void anEntityWithoutVersionRoundTripsAndItsLockedUpdateIsSelective(@Autowired PlainService plain) {
        PlainDO row = new PlainDO();
        row.setCid(cid);
        row.setName("plain");
        row = plain.create(row);
        assertThat(plain.findByBid(cid, row.getBid()).getName()).isEqualTo("plain");
        row.setName("locked");
        // PlainDO has no @Version field, so the locked update is just the selective update and
        // succeeds.
        assertThat(plain.updateWithLockByBid(row)).isTrue();
        assertThat(plain.findByBid(cid, row.getBid()).getName()).isEqualTo("locked");
    }

    @Test
    void findsByBidsOfTheirCidOnly() {
        ExampleDO a = created("a");
        ExampleDO b = created("b");
        ExampleDO other = row("other");
        // A row under the next cid, which the lookups below must not return even though its bid is
        // in the list.
        other.setCid(cid + 1);
        other = service.create(other);
        List<String> bids = Arrays.asList(a.getBid(), b.getBid(), other.getBid());
        assertThat(service.findBids(cid, bids)).extracting(ExampleDO::getName).containsExactlyInAnyOrder("a", "b");
        // The collection form uses the same statement as the list form, so it must find the same
        // two rows.
        assertThat(service.findBidsCollection(cid, Set.copyOf(bids))).hasSize(2);
        assertThat(service.findByBid(cid, other.getBid())).isNull();
        assertThat(service.findAll(cid)).hasSize(2);
    }

    @Test
    void logicalDeletesHideRowsAndPhysicalDeletesRemoveThem() {
        ExampleDO a = created("a");
        ExampleDO b = created("b");
        ExampleDO c = created("c");
        assertThat(service.delete(cid, a.getBid())).isTrue();
        assertThat(service.deleteByBidList(cid, Arrays.asList(b.getBid(), c.getBid()))).isTrue();
        assertThat(service.findByBid(cid, a.getBid())).isNull();
        assertThat(service.findAll(cid)).isEmpty();
        assertThat(service.findBids(cid, Arrays.asList(b.getBid(), c.getBid()))).isEmpty();
        // findByBidExt ignores status, so it still finds the logically deleted row and shows the
        // deleted value.
        assertThat(service.findByBidExt(cid, b.getBid()).getStatus()).isEqualTo(StatusEnum.DELETED.getValue());

        assertThat(service.doRealDelete(cid, a.getBid())).isTrue();
        // The DAO is called directly and returns the count of rows removed, both b and c, even
        // though they were already logically deleted.
        assertThat(dao.doRealBatchDelete(cid, Arrays.asList(b.getBid(), c.getBid()))).isEqualTo(2);
        assertThat(service.findByBidExt(cid, a.getBid())).isNull();
        assertThat(service.findByBidExt(cid, c.getBid())).isNull();
        // After the real delete no row matches, so the logical delete reports false.
        assertThat(service.delete(cid, a.getBid())).isFalse();
    }

    @Test
    void rejectsAMissingRecordOrBid() {
        assertThatIllegalArgumentException().isThrownBy(() -> service.create(null));
        assertThatIllegalArgumentException().isThrownBy(() -> service.update(null));
        // A record with no bid is rejected the same way as a null record.
        assertThatIllegalArgumentException().isThrownBy(() -> service.updateSelective(row("no bid")));
    }

    @Test
    void listsAndGroupsDataSourcesThroughMycat() {
        // Expects exactly the three data nodes dn1, dn2 and dn3 of the test setup, in that order.
        assertThat(service.fetchAllDs()).containsExactly("dn1", "dn2", "dn3");
        // Cids 1 to 4 are grouped by the data node each one routes to and kept as comma-joined
        // strings, so 1 and 4 share dn2.
        assertThat(service.groupCidsByDs("1,2,3,4"))
                .containsExactly(Map.of("dn1", "3", "dn2", "1,4", "dn3", "2"));
        // A blank cid list is not split and comes back whole under the key default.
        assertThat(service.groupCidsByDs(" ")).containsExactly(Map.of("default", " "));
    }
}
