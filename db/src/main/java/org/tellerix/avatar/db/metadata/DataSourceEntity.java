/*
 * Describes a data source: its user, URL, database product and driver names and versions,
 * supported function lists and table types. Lombok generates the accessors.
 */
package org.tellerix.avatar.db.metadata;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 数据源信息
 */
@Data
public class DataSourceEntity {

    private String userName;
    private String uRL;
    private String databaseProductName;
    private String databaseProductVersion;
    private String driverName;
    private String driverVersion;
    private String stringFunctions;
    private String numericFunctions;
    private String timeDateFunctions;
    private String systemFunctions;
    private List<String> tableTypes = new ArrayList<>();

    /**
     * Appends to the list created at declaration and keeps duplicates.
     */
    public void addTableType(String tableType) {
        this.tableTypes.add(tableType);
    }
}
