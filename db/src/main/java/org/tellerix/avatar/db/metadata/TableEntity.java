/*
 * Table record of name, remarks and catalog; Lombok @Data generates its accessors, equals,
 * hashCode and toString.
 */
package org.tellerix.avatar.db.metadata;

import lombok.Data;

/**
 * 表信息
 */
@Data
public class TableEntity {
    private String name;
    private String remarks;
    private String catalog;
}
