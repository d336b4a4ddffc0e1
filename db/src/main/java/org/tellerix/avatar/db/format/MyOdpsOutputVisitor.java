/*
 * Extends the Druid ODPS SQL printer to lay out select lists, keep trailing comments on select
 * items, tidy line comments and indent with spaces. printSelectList measures the list and sends it
 * to singleLine or multiLine. multiLine raises indentCount while it runs, so each println inside
 * it is followed by the deeper indent that printIndent writes. Trailing comments go through
 * printlnComment, which decides line breaks, and then printComment, which normalises each
 * comment's text.
 */
package org.tellerix.avatar.db.format;

import com.alibaba.druid.sql.ast.SQLObjectImpl;
import com.alibaba.druid.sql.ast.statement.SQLSelectItem;
import com.alibaba.druid.sql.dialect.odps.visitor.OdpsOutputVisitor;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;

public class MyOdpsOutputVisitor extends OdpsOutputVisitor {

    /**
     * Matches a comment that starts with two or more dashes, then optional whitespace, then a
     * comma or AND in any case.
     */
    private static final Pattern NEW_LINE_COMMENT = Pattern.compile("^-{2,}\\s*(,|AND)", Pattern.CASE_INSENSITIVE);

    public MyOdpsOutputVisitor(Appendable appender) {
        super(appender);
    }

    /**
     * Only the items' own text is summed, not separators. For example, items "a" and "b" total 2
     * characters and have no comments, so they print as "a, b".
     */
    protected void printSelectList(List<SQLSelectItem> selectList) {
        int totalLength = selectList.stream()
                .map(f -> f.toString())
                .mapToInt(f -> f.length())
                .sum();
        boolean noComment = selectList.stream().noneMatch(SQLObjectImpl::hasAfterComment);
        if (totalLength < 50 && noComment) {
            singleLine(selectList);
        } else {
            multiLine(selectList);
        }
    }

    private void singleLine(List<SQLSelectItem> selectList) {
        int size = selectList.size();
        for (int i = 0; i < size; ++i) {
            SQLSelectItem selectItem = selectList.get(i);
            // A plain SQLSelectItem is printed through this visitor's visit overload, while
            // subclasses use accept so their own dispatch runs.
            if (selectItem.getClass() == SQLSelectItem.class) {
                visit(selectItem);
            } else {
                selectItem.accept(this);
            }
            // The separator goes only between items, never after the last one.
            if (i < size - 1) {
                print(',');
                print(' ');
            }
        }
    }

    private void multiLine(List<SQLSelectItem> selectList) {
        // Restored at the end so that output after the list returns to the previous indent level.
        this.indentCount++;
        int size = selectList.size();
        for (int i = 0; i < size; ++i) {
            SQLSelectItem selectItem = selectList.get(i);
            // Uses a leading-comma layout: every item after the first starts a new line with ", ".
            if (i != 0) {
                println();
                print(", ");
            }
            if (selectItem.getClass() == SQLSelectItem.class) {
                visit(selectItem);
            } else {
                selectItem.accept(this);
            }
            // 保留注释
            if (selectItem.hasAfterComment()) {
                print(' ');
                printlnComment(selectItem.getAfterCommentsDirect());
            }
        }
        this.indentCount--;
    }

    protected void printlnComment(List<String> comments) {

        // A null or empty list prints nothing.
        if (CollectionUtils.isEmpty(comments)) {
            return;
        }

        for (int i = 0; i < comments.size(); i++) {
            String comment = comments.get(i);
            // a first comment starting with ',' or AND goes on a new line, as do later line comments
            if (i == 0 && NEW_LINE_COMMENT.matcher(comment).find()) {
                println();
            } else if (i > 0 && comment.startsWith("--")) {
                println();
            }
            printComment(comment);
        }
    }

    @Override
    public void printComment(String comment) {
        if (Objects.isNull(comment)) return;
        // "--foo " prints as "-- foo". Text starting with "---", or exactly "--", is printed
        // unchanged.
        if (comment.startsWith("--") && comment.length() > 2 && comment.charAt(2) != '-') {
            print("-- ");
            print(comment.substring(2).trim());
        } else {
            print(comment);
        }
    }

    /**
     * Writes four spaces per level, so indentCount 2 gives eight spaces.
     */
    protected void printIndent() {

        for (int i = 0; i < indentCount; ++i) {
            print(' ');
            print(' ');
            print(' ');
            print(' ');
        }
    }
}
