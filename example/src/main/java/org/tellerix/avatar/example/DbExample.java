/*
 * Runs three independent db demos in sequence: table lineage for one INSERT…SELECT, ODPS
 * formatting of a query that carries a line comment, and JDBC metadata queries against a throwaway
 * table. The last part needs a reachable MariaDB and creates and drops its own table. The first
 * two work on SQL text only.
 */
package org.tellerix.avatar.example;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.parser.SQLParserFeature;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.Statement;

import org.tellerix.avatar.db.format.MyOdpsOutputVisitor;
import org.tellerix.avatar.db.metadata.MetaDataUtils;
import org.tellerix.avatar.db.metadata.TableLineage;

/**
 * db 示例：表血缘、ODPS SQL 格式化、JDBC 元数据（需要本机 MariaDB，URL 取自 -Djdbc.url）
 */
public class DbExample {

    public static void main(String[] args) throws Exception {
        // Lineage of an INSERT…SELECT that writes report from a join of ods_a and ods_b, parsed
        // with the ODPS dialect.
        System.out.println(TableLineage.lineage(
                "insert into report select a.id, b.name from ods_a a join ods_b b on a.id = b.id", DbType.odps));

        // The --用户 comment runs to the newline, so the newline must stay or the rest of the column
        // list would be commented out.
        String sql = "select id, user_name --用户\n, create_time from ods_user where dt = '20240101'";
        // KeepComments keeps the line comment in the AST so the visitor can print it; without the
        // feature it is dropped during parsing.
        for (SQLStatement stmt : SQLUtils.parseStatements(sql, DbType.odps, SQLParserFeature.KeepComments)) {
            StringBuilder sb = new StringBuilder();
            stmt.accept(new MyOdpsOutputVisitor(sb));
            System.out.println(sb);
        }

        // Default applies only when -Djdbc.url is absent, and points at the test database that the
        // later getTables and getColumns calls name.
        String url = System.getProperty("jdbc.url", "jdbc:mariadb://127.0.0.1:3306/test");
        try (Connection conn = DriverManager.getConnection(url, "root", "");
             Statement st = conn.createStatement()) {
            // IF NOT EXISTS lets the demo rerun after an earlier run stopped before the DROP.
            st.execute("CREATE TABLE IF NOT EXISTS example_db (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(32)) COMMENT '示例'");
            DatabaseMetaData metaData = conn.getMetaData();
            System.out.println(MetaDataUtils.getDrivers());
            System.out.println(MetaDataUtils.getDataSource(metaData).getDatabaseProductName());
            System.out.println(MetaDataUtils.getTables(metaData, "test"));
            MetaDataUtils.getColumns(metaData, "test", "example_db").forEach(System.out::println);
            // Dropped last, after every metadata read; an exception above skips this and leaves
            // the table in place.
            st.execute("DROP TABLE example_db");
        }
    }
}
