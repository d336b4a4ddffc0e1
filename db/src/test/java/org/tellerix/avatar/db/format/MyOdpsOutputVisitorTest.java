/*
 * Checks MyOdpsOutputVisitor's layout of ODPS SQL. Statements are parsed with their comments kept,
 * and each one is printed into one shared buffer.
 */
package org.tellerix.avatar.db.format;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.parser.SQLParserFeature;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MyOdpsOutputVisitorTest {

    private static String format(String sql) {
        StringBuilder sb = new StringBuilder();
        for (SQLStatement stmt : SQLUtils.parseStatements(sql, DbType.odps, SQLParserFeature.KeepComments)) {
            // Statements are appended with no separator between them.
            stmt.accept(new MyOdpsOutputVisitor(sb));
        }
        return sb.toString();
    }

    @Test
    void shortSelectListStaysOnOneLine() {
        assertEquals("SELECT a, b\nFROM t", format("select a,b from t"));
    }

    @Test
    void longSelectListPutsOneItemALineIndentedByLevel() {
        // Past some width, each later select item goes on its own line after four spaces and a
        // leading comma, and the IN subquery sits on its own lines inside the parentheses.
        assertEquals("SELECT aaaaaaaaaa\n    , bbbbbbbbbbbbb\n    , cccccccccccccc\n    , dddddddddddddd\nFROM t\n"
                        + "WHERE x IN (\n    SELECT y\n    FROM z\n)",
                format("select aaaaaaaaaa, bbbbbbbbbbbbb, cccccccccccccc, dddddddddddddd from t where x in (select y from z)"));
    }

    @Test
    void commentsAreKeptSpacedAndCommaOrAndCommentsMoveToTheirOwnLine() {
        // A space is added after --, and comments that start with a comma or with and move to
        // their own line before the next item.
        assertEquals("SELECT a -- x\n    , b \n    -- , moved\n    , c \n    -- and q\nFROM t",
                format("select a --x\n, b -- , moved\n, c --and q\nfrom t"));
    }
}
