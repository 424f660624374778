/* Stand-in for the xUtils 2 library (not served by any registry): a small working replacement written from the app's calls. */
package com.lidroid.xutils.db.sqlite;

import java.util.List;

/** A query for some columns of an entity's table, read back as DbModel rows. */
public class DbModelSelector {
    private final Selector selector;
    private final String[] columnNames;
    private String groupByColumnName;

    DbModelSelector(Selector selector, String[] columnNames) {
        this.selector = selector;
        this.columnNames = columnNames;
    }

    public DbModelSelector where(String columnName, String op, Object value) {
        selector.where(columnName, op, value);
        return this;
    }

    public DbModelSelector and(String columnName, String op, Object value) {
        selector.and(columnName, op, value);
        return this;
    }

    /** Adds the builder's condition as a parenthesised group: ... AND (condition). */
    public DbModelSelector and(WhereBuilder where) {
        selector.condition.appendGroup("AND", where);
        return this;
    }

    public DbModelSelector or(String columnName, String op, Object value) {
        selector.or(columnName, op, value);
        return this;
    }

    public DbModelSelector groupBy(String columnName) {
        this.groupByColumnName = columnName;
        return this;
    }

    public Class<?> getEntityType() {
        return selector.getEntityType();
    }

    /** The SQL with '?' placeholders; the values to bind are added to outArgs. */
    public String toSql(List<String> outArgs) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (columnNames == null || columnNames.length == 0) {
            sql.append('*');
        } else {
            for (int i = 0; i < columnNames.length; i++) {
                sql.append(i == 0 ? "" : ",").append(columnNames[i]);
            }
        }
        sql.append(" FROM ").append(Selector.tableName(selector.getEntityType()));
        sql.append(Selector.whereSql(selector.condition, outArgs));
        if (groupByColumnName != null) {
            sql.append(" GROUP BY ").append(groupByColumnName);
        }
        return sql.toString();
    }
}
