package com.drararix.core.config;

import com.drararix.core.db.CidInterceptor;

import javax.sql.DataSource;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.boot.autoconfigure.SpringBootVFS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

import tk.mybatis.spring.annotation.MapperScan;

/**
 * Mappers in any dal.dao package under com.drararix get the generic methods. safeDelete and
 * safeUpdate make the mapper library refuse deletes and updates that have no condition. notEmpty
 * makes selective SQL skip empty strings. wrapKeyword wraps keyword column names in backticks.
 */
@MapperScan(basePackages = "com.drararix.**.dal.dao", properties = {
        "wrapKeyword=`{0}`", "notEmpty=true", "safeDelete=true", "safeUpdate=true", "IDENTITY=MySQL"})
public class MybatisConfig {
    private Logger logger = LoggerFactory.getLogger(MybatisConfig.class);
    // Defaults to true, so only an explicit false turns the MyBatis second-level cache off.
    @Value("${spring.mybatis.cache.enabled:true}")
    private boolean cacheEnable;

    // Skipped when the application defines its own SqlSessionFactory.
    @Bean
    @ConditionalOnMissingBean
    public SqlSessionFactory sqlSessionFactory(DataSource dataSource) throws Exception {
        SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
        factory.setDataSource(dataSource);
        factory.setVfs(SpringBootVFS.class);
        factory.setConfigLocation(new ClassPathResource("mybatis/mybatis-config.xml"));
        factory.setTypeAliasesPackage("com.drararix..*.dal.model");
        try {
            // classpath* loads mapper XML from every jar. If the lookup throws, the stack trace is
            // logged and start-up fails rather than building the factory without XML mappers.
            factory.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath*:mapper/**/*.xml"));
        } catch (Exception e) {
            logger.error(ExceptionUtils.getStackTrace(e));
            throw e;
        }
        factory.setDataSource(dataSource);
        // getObject builds the factory. The cache switch has to come after this call because it
        // changes the built Configuration.
        SqlSessionFactory sqlSessionFactory = factory.getObject();
        if (!cacheEnable) {
            sqlSessionFactory.getConfiguration().setCacheEnabled(false);
        }
        return sqlSessionFactory;
    }

    @Bean
    public CidInterceptor CidInterceptor() {
        return new CidInterceptor();
    }

    // The interceptor is added to the factory's shared Configuration, so it applies to every
    // session from that factory. If another SqlSessionTemplate bean exists, this method is skipped
    // and the interceptor is never registered.
    @Bean
    @ConditionalOnMissingBean
    public SqlSessionTemplate sqlSessionTemplate(SqlSessionFactory sqlSessionFactory, CidInterceptor CidInterceptor) {
        sqlSessionFactory.getConfiguration().addInterceptor(CidInterceptor);
        return new SqlSessionTemplate(sqlSessionFactory);
    }

}
