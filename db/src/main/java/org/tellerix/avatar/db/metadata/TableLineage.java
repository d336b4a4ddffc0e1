/*
 * Works out table-level lineage from SQL text with the Druid parser: which tables feed a statement
 * and which table it writes. parse walks the FROM clauses of each statement, descending through
 * joins, unions, subqueries and lateral views. It records one (source table, target table) pair
 * per table reference, and SELECT statements give a null target. lineage then folds the pairs into
 * a source set and a target set and drops tables that appear on both sides.
 */
package org.tellerix.avatar.db.metadata;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.ast.statement.SQLInsertStatement;
import com.alibaba.druid.sql.ast.statement.SQLJoinTableSource;
import com.alibaba.druid.sql.ast.statement.SQLLateralViewTableSource;
import com.alibaba.druid.sql.ast.statement.SQLSelectQuery;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.ast.statement.SQLSubqueryTableSource;
import com.alibaba.druid.sql.ast.statement.SQLTableSource;
import com.alibaba.druid.sql.ast.statement.SQLUnionQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableLineage {
    private static final Logger log = LoggerFactory.getLogger(TableLineage.class);

    /**
     * Example: for insert into t2 select * from t1; insert into t3 select * from t2 the pairs give
     * sources {t1, t2} and targets {t2, t3}; t2 is in both, so the model holds sources {t1} and
     * targets {t3}.
     */
    public static LineageModel lineage(String sql, DbType dbType) {
        List<Pair<String, String>> pairList = parse(sql, dbType);
        Set<String> fromSet = pairList.stream().map(Pair::getLeft).collect(Collectors.toSet());
        // SELECT statements contribute only sources, so their null targets are filtered out here.
        Set<String> toSet = pairList.stream().map(Pair::getRight).filter(Objects::nonNull).collect(Collectors.toSet());

        // tables both read and written are intermediate and belong to neither side
        Set<String> midSet = new HashSet<>(fromSet);
        midSet.retainAll(toSet);
        fromSet.removeAll(midSet);
        toSet.removeAll(midSet);

        LineageModel model = new LineageModel();
        model.setSourceList(fromSet);
        model.setTargetList(toSet);
        return model;
    }

    /**
     * A failure while parsing or walking is logged and not rethrown, and the pairs collected up to
     * that point are returned; if parseStatements itself fails, the list is empty.
     */
    public static List<Pair<String, String>> parse(String sql, DbType dbType) {
        List<Pair<String, String>> rs = new ArrayList<>();
        try {
            List<SQLStatement> statements = SQLUtils.parseStatements(sql, dbType);
            statements.forEach(stmt -> parseSQLStatement(rs, stmt));
        }catch (Exception e) {
            log.error("Parse {} sql error:\n{}", dbType, sql);
        }
        return rs;
    }

    private static void parseSQLStatement(List<Pair<String, String>> rs, SQLStatement stmt) {
        log.debug("stmt class: {}, stmt:\n{}", stmt.getClass(), stmt);

        if (stmt instanceof SQLInsertStatement) {
            SQLInsertStatement insertStmt = (SQLInsertStatement) stmt;
            // The target is the insert's table source as Druid prints it back to SQL text.
            String target = insertStmt.getTableSource().toString();
            // Both getQuery and getQueryBlock are walked, so one query may be recorded twice; the
            // duplicate pairs collapse later in lineage's sets. An INSERT ... VALUES has no query and
            // adds nothing.
            if (Objects.nonNull(insertStmt.getQuery())) {
                parseSelectQuery(rs, insertStmt.getQuery().getQuery(), target);
                parseSelectQuery(rs, insertStmt.getQuery().getQueryBlock(), target);
            }
        }

        if (stmt instanceof SQLSelectStatement) {
            SQLSelectStatement selectStmt = (SQLSelectStatement) stmt;
            parseSelectQuery(rs, selectStmt.getSelect().getQuery(), null);
            parseSelectQuery(rs, selectStmt.getSelect().getQueryBlock(), null);
        }
    }

    /**
     * Only query blocks and unions are walked, and for a block only the FROM clause is read, so
     * tables named elsewhere in the query, such as in WHERE subqueries, add no pairs; other query
     * types and null add nothing.
     */
    private static void parseSelectQuery(List<Pair<String, String>> rs, SQLSelectQuery query, String target) {
        if (query instanceof SQLSelectQueryBlock) {
            SQLSelectQueryBlock queryBlock = (SQLSelectQueryBlock) query;
            parseTableSource(rs, queryBlock.getFrom(), target);
        }

        if (query instanceof SQLUnionQuery) {
            SQLUnionQuery unionQuery = (SQLUnionQuery) query;
            parseSelectQuery(rs, unionQuery.getLeft(), target);
            parseSelectQuery(rs, unionQuery.getRight(), target);
        }
    }

    private static void parseTableSource(List<Pair<String, String>> rs, SQLTableSource from, String target) {
        if (from == null) {
            return;
        }
        log.debug("SQLTableSource: {}, sql:\n{}", from.getClass(), from);

        if (from instanceof SQLExprTableSource) {
            SQLExprTableSource exprTableSource = (SQLExprTableSource) from;
            // A qualified reference keeps its schema, so db.t is recorded as db.t, while a bare t
            // stays t.
            String schema = exprTableSource.getSchema();
            String tableName = exprTableSource.getTableName();
            if (Objects.isNull(schema)) {
                rs.add(Pair.of(tableName, target));
            } else {
                rs.add(Pair.of(String.format("%s.%s", schema, tableName), target));
            }
        }

        // Both sides of a join are walked, so a comma list like a, b records both tables, and
        // nested joins recurse.
        if (from instanceof SQLJoinTableSource) {
            SQLJoinTableSource joinTableSource = (SQLJoinTableSource) from;
            parseTableSource(rs, joinTableSource.getLeft(), target);
            parseTableSource(rs, joinTableSource.getRight(), target);
        }

        if (from instanceof SQLSubqueryTableSource) {
            SQLSubqueryTableSource subQuery = (SQLSubqueryTableSource) from;
            parseSelectQuery(rs, subQuery.getSelect().getQuery(), target);
            parseSelectQuery(rs, subQuery.getSelect().getQueryBlock(), target);
        }

        // Only the table source beneath the lateral view is walked.
        if (from instanceof SQLLateralViewTableSource) {
            SQLLateralViewTableSource lateralView = (SQLLateralViewTableSource) from;
            parseTableSource(rs, lateralView.getTableSource(), target);
        }
    }

    /**
     * Each subquery in the FROM list is descended, giving pairs (abc, dd) and (bbb, dd), so the
     * printed model has sources abc and bbb and target dd.
     */
    public static void main(String[] args) {
        String sql = "insert into dd select * from (select * from abc) a, (select * from bbb) b";
        System.out.println(lineage(sql, DbType.odps));
    }
}
