/*
 * Reads JDBC DatabaseMetaData into plain lists and entity objects: registered drivers, a
 * data-source summary, catalogs, the tables of a catalog and the columns of one table. Every
 * method is static and keeps no state between calls. Each ResultSet a method opens is closed by
 * try-with-resources before the method returns. getColumns joins three metadata queries (imported
 * keys, primary keys and columns), matching them by column name, so that each ColumnEntity carries
 * its foreign-key reference and its primary-key position.
 */
package org.tellerix.avatar.db.metadata;

import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.handlers.MapListHandler;

public class MetaDataUtils {
    private static final MapListHandler HANDLER = new MapListHandler();
    /**
     * Returns the toString form of each driver that DriverManager reports as available to the
     * caller, in enumeration order; the list is empty when no driver is registered.
     */
    public static List<String> getDrivers() {
        List<String> entityList = new ArrayList<>();
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver driver = drivers.nextElement();
            entityList.add(driver.toString());
        }
        return entityList;
    }

    /**
     * Copies identity fields, the comma-separated function lists the driver reports, and every row
     * of getTableTypes into one entity; any SQLException from the driver propagates to the caller.
     */
    public static DataSourceEntity getDataSource(DatabaseMetaData metaData) throws SQLException {
        DataSourceEntity entity = new DataSourceEntity();
        entity.setUserName(metaData.getUserName());
        entity.setURL(metaData.getURL());
        entity.setDatabaseProductName(metaData.getDatabaseProductName());
        entity.setDatabaseProductVersion(metaData.getDatabaseProductVersion());
        entity.setDriverName(metaData.getDriverName());
        entity.setDriverVersion(metaData.getDriverVersion());

        entity.setStringFunctions(metaData.getStringFunctions());
        entity.setNumericFunctions(metaData.getNumericFunctions());
        entity.setTimeDateFunctions(metaData.getTimeDateFunctions());
        entity.setSystemFunctions(metaData.getSystemFunctions());

        try (ResultSet rs = metaData.getTableTypes()) {
            while (rs.next()) {
                entity.addTableType(rs.getString("TABLE_TYPE"));
            }
        }

        return entity;
    }

    /**
     * Collects the TABLE_CAT value of each catalog row; a database that reports no catalogs gives
     * an empty list.
     */
    public static List<String> getCatalogs(DatabaseMetaData metaData) throws SQLException {
        List<String> entityList = new ArrayList<>();
        try (ResultSet rs = metaData.getCatalogs()) {
            while (rs.next()) {
                entityList.add(rs.getString("TABLE_CAT"));
            }
        }
        return entityList;
    }

    public static List<TableEntity> getTables(DatabaseMetaData metaData, String catalog) throws SQLException {
        List<TableEntity> entityList = new ArrayList<>();
        // A null schema means the schema is not used to narrow the search, % matches every table
        // name, and only the TABLE type is requested, so views and other table types are not
        // returned.
        try (ResultSet rs = metaData.getTables(catalog, null, "%", new String[]{"TABLE"})) {
            while (rs.next()) {
                TableEntity entity = new TableEntity();
                entity.setCatalog(rs.getString("TABLE_CAT"));
                entity.setName(rs.getString("TABLE_NAME"));
                entity.setRemarks(rs.getString("REMARKS"));
                entityList.add(entity);
            }
        }
        return entityList;
    }

    public static List<ColumnEntity> getColumns(DatabaseMetaData metaData, String catalog, String tableName) throws SQLException {
        // Maps each local foreign-key column to catalog.table.column of the column it references;
        // a null part prints as the text null, and a column that appears on several rows keeps the
        // last one.
        Map<String, String> fk = new HashMap<>();
        try (ResultSet foreignKeys = metaData.getImportedKeys(catalog, null, tableName)) {
            while (foreignKeys.next()) {
                String key = foreignKeys.getString("FKCOLUMN_NAME");
                String value = String.format("%s.%s.%s", foreignKeys.getString("PKTABLE_CAT"),
                        foreignKeys.getString("PKTABLE_NAME"), foreignKeys.getString("PKCOLUMN_NAME"));
                fk.put(key, value);
            }
        }

        // Maps each primary-key column to its 1-based KEY_SEQ, so for a key (a, b) a gets 1 and b
        // gets 2; columns outside the key are absent and are later read as 0.
        Map<String, Integer> pk = new HashMap<>();
        try (ResultSet primaryKeys = metaData.getPrimaryKeys(catalog, null, tableName)) {
            while (primaryKeys.next()) {
                String key = primaryKeys.getString("COLUMN_NAME");
                int value = primaryKeys.getInt("KEY_SEQ");
                pk.put(key, value);
            }
        }

        List<ColumnEntity> entityList = new ArrayList<>();
        // Numbers rows in the order the driver returns them, so the first column gets 1.
        int seq = 0;
        try (ResultSet rs = metaData.getColumns(catalog, null, tableName, "%")) {
            while (rs.next()) {
                ColumnEntity entity = new ColumnEntity();
                entity.setCatalog(rs.getString("TABLE_CAT"));
                entity.setTableName(rs.getString("TABLE_NAME"));
                entity.setName(rs.getString("COLUMN_NAME"));
                entity.setRemarks(rs.getString("REMARKS"));
                entity.setTypeName(rs.getString("TYPE_NAME"));
                entity.setColumnSize(rs.getInt("COLUMN_SIZE"));

                // not every driver reports IS_AUTOINCREMENT
                if (isExistColumn(rs, "IS_AUTOINCREMENT")) {
                    entity.setIsAutoIncrement("YES".equals(rs.getString("IS_AUTOINCREMENT")));
                } else {
                    entity.setIsAutoIncrement(false);
                }

                // Only the exact text YES counts; NO and the empty string (nullability unknown)
                // both become false.
                entity.setIsNullable("YES".equals(rs.getString("IS_NULLABLE")));
                entity.setDefaultValue(rs.getString("COLUMN_DEF"));
                // Null when the column is not a foreign key in this table.
                entity.setReferColumn(fk.get(entity.getName()));
                entity.setPrimaryKeySeq(pk.getOrDefault(entity.getName(), 0));
                entity.setColumnSeq(++seq);

                entityList.add(entity);
            }
        }
        return entityList;
    }

    /**
     * findColumn throws SQLException for a label the result set lacks, and that is turned into
     * false; otherwise it returns a 1-based index, so any column it finds passes the > 0 test.
     */
    private static boolean isExistColumn(ResultSet rs, String columnLabel){
        try {
            if(rs.findColumn(columnLabel) > 0 ){
                return true;
            }
        }catch(SQLException e){
            return false;
        }
        return false;
    }


}
