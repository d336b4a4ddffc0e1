/*
 * Runs MetaDataUtils against a live MariaDB database. Two tables linked by a foreign key are
 * created once on a single shared connection before all tests and dropped afterwards. Drivers,
 * data-source details, catalogs, tables and columns are then read back, and a proxy checks that
 * reading columns closes the result sets it opens.
 */
package org.tellerix.avatar.db.metadata;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MetaDataUtilsTest {

    /**
     * The URL, user and password come from the jdbc.url, jdbc.user and jdbc.password system
     * properties, with local defaults.
     */
    private static final String URL = System.getProperty("jdbc.url", "jdbc:mariadb://127.0.0.1:3306/test");

    /**
     * Opened in createTables and closed in dropTables; every test shares it.
     */
    private static Connection conn;

    @BeforeAll
    static void createTables() throws SQLException {
        conn = DriverManager.getConnection(URL, System.getProperty("jdbc.user", "root"), System.getProperty("jdbc.password", ""));
        try (Statement st = conn.createStatement()) {
            // md_order references md_user, so md_order is named first when dropping, and the user
            // table is created first.
            st.execute("DROP TABLE IF EXISTS md_order, md_user");
            st.execute("CREATE TABLE md_user (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(32) NOT NULL) COMMENT '用户'");
            st.execute("CREATE TABLE md_order (id BIGINT AUTO_INCREMENT PRIMARY KEY, user_id BIGINT COMMENT '下单人', "
                    + "status INT DEFAULT 3, FOREIGN KEY (user_id) REFERENCES md_user (id)) COMMENT '订单'");
        }
    }

    @AfterAll
    static void dropTables() throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS md_order, md_user");
        }
        conn.close();
    }

    @Test
    void driversAndDataSource() throws SQLException {
        assertTrue(MetaDataUtils.getDrivers().stream().anyMatch(d -> d.contains("mariadb")));
        DataSourceEntity ds = MetaDataUtils.getDataSource(conn.getMetaData());
        assertEquals("MariaDB", ds.getDatabaseProductName());
        assertTrue(ds.getUserName().startsWith("root"));
        assertTrue(ds.getURL().contains("/test"));
        assertTrue(ds.getTableTypes().contains("TABLE"));
    }

    @Test
    void catalogsAndTables() throws SQLException {
        DatabaseMetaData metaData = conn.getMetaData();
        assertTrue(MetaDataUtils.getCatalogs(metaData).contains("test"));
        // Tables are keyed by name so the checks do not depend on listing order.
        Map<String, TableEntity> tables = MetaDataUtils.getTables(metaData, "test").stream()
                .collect(Collectors.toMap(TableEntity::getName, Function.identity()));
        assertEquals("用户", tables.get("md_user").getRemarks());
        assertEquals("订单", tables.get("md_order").getRemarks());
        // A table's catalog is the database it was read from.
        assertEquals("test", tables.get("md_order").getCatalog());
    }

    @Test
    void columnsCarryKeysDefaultsAndReferences() throws SQLException {
        List<ColumnEntity> columns = MetaDataUtils.getColumns(conn.getMetaData(), "test", "md_order");
        assertEquals(List.of("id", "user_id", "status"), columns.stream().map(ColumnEntity::getName).collect(Collectors.toList()));

        ColumnEntity id = columns.get(0);
        assertEquals("BIGINT", id.getTypeName());
        assertTrue(id.getIsAutoIncrement());
        assertFalse(id.getIsNullable());
        assertEquals(1, id.getPrimaryKeySeq());
        assertNull(id.getReferColumn());

        ColumnEntity userId = columns.get(1);
        assertEquals("下单人", userId.getRemarks());
        assertTrue(userId.getIsNullable());
        assertFalse(userId.getIsAutoIncrement());
        // 0 marks a column outside the primary key, whose positions count from 1.
        assertEquals(0, userId.getPrimaryKeySeq());
        // A foreign key is written as catalog.table.column of the referenced column.
        assertEquals("test.md_user.id", userId.getReferColumn());
        // Column positions count from 1, so user_id is 2.
        assertEquals(2, userId.getColumnSeq());

        ColumnEntity status = columns.get(2);
        // The default comes back as text, and 10 is the size the driver reports for INT.
        assertEquals("3", status.getDefaultValue());
        assertEquals(10, status.getColumnSize());
    }

    @Test
    void columnsCloseEveryResultSetTheyRead() throws SQLException {
        DatabaseMetaData real = conn.getMetaData();
        List<ResultSet> opened = new ArrayList<>();
        // Every metadata call goes to the real object, and each ResultSet it returns is recorded
        // so the test can later check that it was closed.
        DatabaseMetaData metaData = (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DatabaseMetaData.class}, (proxy, method, args) -> {
                    Object result = method.invoke(real, args);
                    if (result instanceof ResultSet) {
                        opened.add((ResultSet) result);
                    }
                    return result;
                });
        assertEquals(3, MetaDataUtils.getColumns(metaData, "test", "md_order").size());
        // Reading one table's columns is expected to open exactly three result sets.
        assertEquals(3, opened.size());
        for (ResultSet rs : opened) {
            assertTrue(rs.isClosed());
        }
    }
}
