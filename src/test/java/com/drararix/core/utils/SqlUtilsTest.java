/*
 * Tests the MyBatis XML fragments that SqlUtils builds. getQueryClass finds the query class from
 * the mapped statement's id. whereAllIfColumns and orderBy turn that class's @Condition fields
 * into a WHERE block and an ORDER BY clause, and updateSetColumns builds a selective SET block
 * from an entity.
 */
package com.drararix.core.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.drararix.commons.core.sql.QueryTypeEnum;
import com.drararix.commons.core.sql.annotation.Condition;
import com.drararix.example.dal.model.ExampleDO;

import org.apache.ibatis.builder.StaticSqlSource;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.session.Configuration;
import org.junit.jupiter.api.Test;

import tk.mybatis.mapper.entity.Config;
import tk.mybatis.mapper.mapperhelper.EntityHelper;

class SqlUtilsTest {

    static class ExampleQuery {

        @Condition(type = QueryTypeEnum.LIKE)
        String userName;

        @Condition(name = "cid")
        Long tenant;

        @Condition
        String desc;

        String ignored;
    }

    interface QueryMapper<T, Q> {
    }

    /**
     * The query class is the second type argument of the mapper interface named in the statement
     * id.
     */
    interface ExampleQueryDao extends QueryMapper<ExampleDO, ExampleQuery> {
    }

    @Test
    void whereComesFromTheConditionFieldsOfTheMappersQueryClass() {
        Configuration configuration = new Configuration();
        // The id is the mapper's interface name plus a method name, which is what getQueryClass
        // splits.
        MappedStatement ms = new MappedStatement.Builder(configuration, ExampleQueryDao.class.getName() + ".find",
                new StaticSqlSource(configuration, ""), SqlCommandType.SELECT).build();
        Config config = new Config();
        // {0} is replaced by the column name, which gives `desc`.
        config.setWrapKeyword("`{0}`");

        Class<?> queryClass = SqlUtils.getQueryClass(config, ms);
        assertThat(queryClass).isEqualTo(ExampleQuery.class);
        // String fields also skip the empty string, while the Long field checks only for null.
        assertThat(SqlUtils.whereAllIfColumns(queryClass, true)).isEqualTo("<where>"
                + "<if test=\"userName != null and userName != ''\"> and user_name like #{userName}</if>"
                + "<if test=\"tenant != null\"> and cid = #{tenant}</if>"
                + "<if test=\"desc != null and desc != ''\"> and `desc` = #{desc}</if>"
                + "</where>");
        assertThat(SqlUtils.orderBy(queryClass)).contains("ORDER BY ${orderByClause}");
    }

    @Test
    void selectiveSetTouchesGmtModifiedAndSkipsNullOrEmptyColumns() {
        // The entity's column map must be initialised before updateSetColumns can read it.
        EntityHelper.initEntityNameMap(ExampleDO.class, new Config());
        // "record" is the parameter prefix used in every test expression and placeholder.
        String set = SqlUtils.updateSetColumns(ExampleDO.class, "record", true);
        assertThat(set).startsWith("<set>gmt_modified = now(),").endsWith("</set>")
                .contains("<if test=\"record.remark != null and record.remark != '' \">remark = #{record.remark},</if>")
                .contains("<if test=\"record.version != null\">version = #{record.version},</if>");
    }
}
