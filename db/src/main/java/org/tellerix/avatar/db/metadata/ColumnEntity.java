/*
 * Holds one table column's metadata, including type, size, nullability, default value and key and
 * column positions. Lombok generates its accessors, equals, hashCode and toString.
 */
package org.tellerix.avatar.db.metadata;

import lombok.Data;

@Data
public class ColumnEntity {
    private String name;
    private String remarks;
    private String catalog;
    private String tableName;
    private String typeName;
    private Integer columnSize;
    private Boolean isAutoIncrement;
    private Boolean isNullable;
    private String defaultValue;
    private String referColumn;
    private Integer primaryKeySeq;
    private Integer columnSeq;
}
