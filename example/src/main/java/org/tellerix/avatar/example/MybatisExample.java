/*
 * Wires MyBatis by hand and then runs the generic mapper against a real table. Registering the
 * mapper interface comes first, then MapperHelper replaces the provider statements' SQL, and only
 * then is the session factory built. The session then creates example_article, inserts three rows,
 * reads min, max and counts, streams a page, deletes one row and drops the table.
 */
package org.tellerix.avatar.example;

import java.util.Date;

import lombok.Data;
import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.tellerix.avatar.mybatis.annotation.Transient;
import org.tellerix.avatar.mybatis.helper.MapperHelper;
import org.tellerix.avatar.mybatis.mapper.base.delete.DeleteByPrimaryKeyMapper;
import org.tellerix.avatar.mybatis.mapper.base.insert.InsertMapper;
import org.tellerix.avatar.mybatis.mapper.base.select.SelectByPrimaryKeyMapper;
import org.tellerix.avatar.mybatis.mapper.base.select.SelectCountMapper;
import org.tellerix.avatar.mybatis.utils.DbUtil;

/**
 * mybatis 示例：通用 Mapper 在本机 MariaDB 上增删查（URL 取自 -Djdbc.url）
 */
public class MybatisExample {

    /**
     * Entity for the generated SQL: its table name is derived from the class name, and its
     * non-static fields other than draft become the column list.
     */
    @Data
    public static class ExampleArticle {
        private Long id;
        private String title;
        private Date createTime;
        /**
         * Excluded from generated columns, which is why the CREATE TABLE below needs no draft
         * column.
         */
        @Transient
        private String draft;
    }

    /**
     * Every extended interface has ExampleArticle as its first type argument, and
     * MapperTemplate.getEntityClass reads the entity type from there.
     */
    public interface ExampleArticleMapper extends InsertMapper<ExampleArticle, Long>, SelectByPrimaryKeyMapper<ExampleArticle, Long>,
            DeleteByPrimaryKeyMapper<ExampleArticle, Long>, SelectCountMapper<ExampleArticle, Long> {
    }

    public static void main(String[] args) throws Exception {
        Configuration configuration = DbUtil.getMyBatisConfig();
        configuration.setEnvironment(new Environment("example", new JdbcTransactionFactory(), new UnpooledDataSource(
                "org.mariadb.jdbc.Driver", System.getProperty("jdbc.url", "jdbc:mariadb://127.0.0.1:3306/test"), "root", "")));
        // processConfiguration only sees statements already registered, so this call must precede
        // it.
        configuration.addMapper(ExampleArticleMapper.class);
        new MapperHelper().processConfiguration(configuration);
        // Built after processing so the factory uses the replaced SqlSources.
        SqlSessionFactory factory = new SqlSessionFactoryBuilder().build(configuration);

        // Auto-commit session: inserts, delete and DDL take effect without an explicit commit.
        try (SqlSession session = factory.openSession(true)) {
            // Table name matches what tableName derives from ExampleArticle, and the columns cover
            // id, title and create_time.
            session.getConnection().createStatement().execute("CREATE TABLE IF NOT EXISTS example_article "
                    + "(id BIGINT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(64), create_time DATETIME)");
            ExampleArticleMapper mapper = session.getMapper(ExampleArticleMapper.class);
            for (String title : new String[]{"first", "second", "third"}) {
                ExampleArticle article = new ExampleArticle();
                article.setTitle(title);
                article.setCreateTime(new Date());
                mapper.insert(article);
                System.out.println("inserted id " + article.getId());
            }
            // The column name is passed as an argument, here id for both bounds.
            long min = mapper.selectMinId("id");
            long max = mapper.selectMaxId("id");
            System.out.println(mapper.selectByPrimaryKey(max));
            System.out.println("rows between ids: " + mapper.selectCountBetweenId(min, max, "id"));
            mapper.selectPageByStream(context -> System.out.println("streamed " + context.getResultObject()), 1, 2);
            // Deletes the smallest id, so rows with the other two ids remain until the DROP.
            System.out.println("deleted " + mapper.deleteByPrimaryKey(min));
            session.getConnection().createStatement().execute("DROP TABLE example_article");
        }
    }
}
