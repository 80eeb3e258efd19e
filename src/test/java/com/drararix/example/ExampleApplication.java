/*
 * A Spring Boot application that imports DbAutoConfiguration, creates the example table on each
 * data source at startup, and in main runs through the service's create, read, update, delete and
 * routing calls, printing each result as JSON.
 */
package com.drararix.example;

import com.drararix.commons.util.JsonUtil;
import com.drararix.core.autoconfiguration.DbAutoConfiguration;
import com.drararix.core.db.DynamicDataSourceContextHolder;
import com.drararix.core.db.config.DynamicDataSourceProperties;
import com.drararix.example.dal.model.ExampleDO;
import com.drararix.example.service.ExampleService;

import javax.sql.DataSource;

import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * A service that uses the library: creates, reads, updates and deletes a few rows, one of them for
 * cid 1001, which commons.dbroute.cids routes to the tenant data source.
 */
@SpringBootApplication
@Import(DbAutoConfiguration.class)
public class ExampleApplication {

    /**
     * Creates the example's table on every configured data source, through the routing data source.
     */
    @Bean
    public ApplicationRunner createTables(DataSource dataSource, DynamicDataSourceProperties properties) {
        // Pushing the name makes the routing data source hand out that data source's connection
        // for the schema script. Polling in finally keeps a failure from leaving the name on the
        // stack.
        return args -> properties.getDatasource().keySet().forEach(name -> {
            DynamicDataSourceContextHolder.push(name);
            try {
                new ResourceDatabasePopulator(new ClassPathResource("example-schema.sql")).execute(dataSource);
            } finally {
                DynamicDataSourceContextHolder.poll();
            }
        });
    }

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        ExampleService service = context.getBean(ExampleService.class);
        ExampleDO row = new ExampleDO();
        row.setCid(1L);
        row.setName("first");
        row.setVersion(0);
        // create returns the row with its bid, which the later calls use to find it again.
        row = service.create(row);
        System.out.println("created:  " + JsonUtil.toJson(row));
        ExampleDO routed = new ExampleDO();
        routed.setCid(1001L);
        routed.setName("routed to tenant");
        System.out.println("routed:   " + JsonUtil.toJson(service.create(routed)));
        row.setName("renamed");
        System.out.println("updated:  " + JsonUtil.toJson(service.updateSelective(row)));
        System.out.println("locked:   " + service.updateWithLockByBid(row));
        System.out.println("all of 1: " + JsonUtil.toJson(service.findAll(1L)));
        System.out.println("deleted:  " + service.delete(1L, row.getBid()));
        System.out.println("found:    " + JsonUtil.toJson(service.findByBid(1L, row.getBid())));
        System.out.println("ext:      " + JsonUtil.toJson(service.findByBidExt(1L, row.getBid())));
        System.out.println("ds:       " + service.fetchAllDs());
        // The cids are passed as one comma-separated string. 1001 is among them to show a cid that
        // routes elsewhere.
        System.out.println("cids:     " + service.groupCidsByDs("1,2,3,1001"));
        context.close();
    }
}
