/*
 * Checks how data sources are chosen for service calls. Two nested Spring contexts run end to end:
 * one for a DS annotation on a service method, and one where the primary is the slave group. The
 * outer test drives AnnotationResolveDatasourceStrategy without Spring, using mocked invocations
 * over the Annotated and Plain stub classes.
 */
package com.drararix.core.db.strategy;

import static com.drararix.example.Databases.insert;
import static com.drararix.example.Databases.names;
import static com.drararix.example.Databases.newBid;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.drararix.core.db.annotation.DS;
import com.drararix.core.db.config.DynamicDataSourceProperties;
import com.drararix.example.ExampleApplication;
import com.drararix.example.dal.model.ExampleDO;
import com.drararix.example.service.ExampleService;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.annotation.Transactional;

class DsRoutingTest {

    @Nested
    @SpringBootTest(classes = ExampleApplication.class)
    class DsAnnotation {

        @Autowired
        ExampleService service;

        @Test
        void dsOnAMethodReadsThatDataSource() {
            String bid = newBid();
            // The row exists only on slave_1, so only the DS-annotated read can find it, and the
            // default route returns null.
            insert("slave_1", 7, bid, "only on slave_1");
            assertThat(service.findOnSlave1(7L, bid).getName()).isEqualTo("only on slave_1");
            assertThat(service.findByBid(7L, bid)).isNull();
        }
    }

    @Nested
    @SpringBootTest(classes = ExampleApplication.class, properties = "spring.datasource.dynamic.primary=slave")
    class SlaveGroupAsPrimary {

        @Autowired
        ExampleService service;

        @Test
        void readsAlternateOverTheGroupAndWritesGoToMaster() {
            String bid = newBid();
            insert("slave_1", 7, bid, "one");
            insert("slave_2", 7, bid, "two");
            // Each member holds a different name for the same bid. Two reads must differ and a
            // third must repeat the first, so reads cycle over the two members.
            String first = service.findByBid(7L, bid).getName();
            String second = service.findByBid(7L, bid).getName();
            assertThat(first).isIn("one", "two").isNotEqualTo(second);
            assertThat(service.findByBid(7L, bid).getName()).isEqualTo(first);

            ExampleDO row = new ExampleDO();
            row.setCid(7L);
            row.setName("written");
            // Writes go to master even though the primary is the slave group.
            String created = service.create(row).getBid();
            assertThat(names("master", created)).containsExactly("written");
            assertThat(names("slave_1", created)).isEmpty();
            assertThat(names("slave_2", created)).isEmpty();
        }
    }

    @DS("on-class")
    static class Annotated {

        @DS("on-method")
        public void find() {
        }

        public void create() {
        }
    }

    static class Plain {

        public void modifyName() {
        }

        public void find() {
        }

        @Transactional
        public void read() {
        }
    }

    /**
     * Only getMethod and getThis are stubbed, which is all the strategy reads here. The Method is
     * looked up on the target's class.
     */
    static MethodInvocation invocation(Object target, String method) throws Exception {
        MethodInvocation invocation = mock(MethodInvocation.class);
        when(invocation.getMethod()).thenReturn(target.getClass().getMethod(method));
        when(invocation.getThis()).thenReturn(target);
        return invocation;
    }

    /**
     * Resolution order: a DS on the method, then a DS on the class, then master for a write-like
     * name such as modifyName, then the primary ("slave") for a find.
     */
    @Test
    void methodAnnotationThenClassAnnotationThenWriteNameThenPrimary() throws Throwable {
        AnnotationResolveDatasourceStrategy strategy = new AnnotationResolveDatasourceStrategy();
        DynamicDataSourceProperties properties = new DynamicDataSourceProperties();
        properties.setPrimary("slave");
        strategy.setProperties(properties);
        assertThat(strategy.resolveDatasource(invocation(new Annotated(), "find"))).isEqualTo("on-method");
        assertThat(strategy.resolveDatasource(invocation(new Annotated(), "create"))).isEqualTo("on-class");
        assertThat(strategy.resolveDatasource(invocation(new Plain(), "modifyName"))).isEqualTo("master");
        assertThat(strategy.resolveDatasource(invocation(new Plain(), "find"))).isEqualTo("slave");

        // A transaction is needed for a write-like name or for @Transactional, and not for a plain
        // find.
        assertThat(strategy.needTrx(invocation(new Annotated(), "create"))).isTrue();
        assertThat(strategy.needTrx(invocation(new Plain(), "read"))).isTrue();
        assertThat(strategy.needTrx(invocation(new Plain(), "find"))).isFalse();
    }
}
