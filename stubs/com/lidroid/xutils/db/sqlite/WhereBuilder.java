/* Stand-in for the xUtils 2 library (not served by any registry): a small working replacement written from the app's calls. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE condition such as "receiver = ?" with its values kept apart, to be bound as SQL
 * parameters. A null value becomes IS NULL (for "=", "==") or IS NOT NULL (for "!=", "<>").
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(null, columnName, op, value);
        return builder;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        append("OR", columnName, op, value);
        return this;
    }

    /** Starts the condition again when joiner is null, else joins it with "AND" or "OR". */
    void append(String joiner, String columnName, String op, Object value) {
        if (joiner == null) {
            sql.setLength(0);
            args.clear();
        } else if (sql.length() > 0) {
            sql.append(' ').append(joiner).append(' ');
        }
        sql.append(columnName).append(' ');
        if (value == null && ("=".equals(op) || "==".equals(op))) {
            sql.append("IS NULL");
        } else if (value == null && ("!=".equals(op) || "<>".equals(op))) {
            sql.append("IS NOT NULL");
        } else {
            sql.append(op).append(" ?");
            args.add(String.valueOf(value));
        }
    }

    /** Adds another builder's condition as a parenthesised group. */
    void appendGroup(String joiner, WhereBuilder group) {
        if (group == null || group.sql.length() == 0) {
            return;
        }
        if (sql.length() > 0) {
            sql.append(' ').append(joiner).append(' ');
        }
        sql.append('(').append(group.sql).append(')');
        args.addAll(group.args);
    }

    /** The condition with '?' placeholders ("" when empty); its values are added to outArgs. */
    public String toSql(List<String> outArgs) {
        outArgs.addAll(args);
        return sql.toString();
    }

    static WhereBuilder empty() {
        return new WhereBuilder();
    }
}
