/*
 * Checks TableLineage.lineage, which reads SQL in a given dialect and returns the set of tables
 * read and the set of tables written.
 */
package org.tellerix.avatar.db.metadata;

import com.alibaba.druid.DbType;

import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TableLineageTest {

    @Test
    void lineageOfMainSql() {
        LineageModel model = TableLineage.lineage(
                "insert into dd select * from (select * from abc) a, (select * from bbb) b", DbType.odps);
        // The subquery aliases a and b are not tables; only abc and bbb count.
        assertEquals(Set.of("abc", "bbb"), model.getSourceList());
        assertEquals(Set.of("dd"), model.getTargetList());
    }

    @Test
    void unionJoinAndSchemaAreAllRead() {
        LineageModel model = TableLineage.lineage("insert into ods.t select x from a join b on a.id = b.id "
                + "union all select x from s.c lateral view explode(arr) v as y", DbType.odps);
        // Joined, unioned and schema-qualified tables all count, each name kept as written; the
        // lateral view alias v is not a table.
        assertEquals(Set.of("a", "b", "s.c"), model.getSourceList());
        assertEquals(Set.of("ods.t"), model.getTargetList());
    }

    @Test
    void writtenThenReadTableBelongsToNeitherSide() {
        LineageModel model = TableLineage.lineage(
                "insert into t select * from s; insert into u select * from t", DbType.odps);
        // t is written by the first statement and read by the second, so it is in neither set.
        assertEquals(Set.of("s"), model.getSourceList());
        assertEquals(Set.of("u"), model.getTargetList());
    }

    @Test
    void insertValuesKeepsTheStatementsAfterIt() {
        LineageModel model = TableLineage.lineage(
                "insert into t values (1); insert into u select * from s", DbType.odps);
        // The insert with values adds nothing, not even its target t, and the statement after it
        // is still read.
        assertEquals(Set.of("s"), model.getSourceList());
        assertEquals(Set.of("u"), model.getTargetList());
    }

    @Test
    void plainSelectHasSourcesOnly() {
        LineageModel model = TableLineage.lineage("select * from a where x = 1", DbType.mysql);
        assertEquals(Set.of("a"), model.getSourceList());
        assertTrue(model.getTargetList().isEmpty());
    }

    @Test
    void unparsableSqlGivesEmptySets() {
        // Unparsable SQL gives two empty sets rather than an exception.
        LineageModel model = TableLineage.lineage("insert into from where", DbType.odps);
        assertTrue(model.getSourceList().isEmpty());
        assertTrue(model.getTargetList().isEmpty());
    }
}
