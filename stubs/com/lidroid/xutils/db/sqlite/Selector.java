/* Stand-in for the xUtils 2 library (not served by any registry): a small working replacement written from the app's calls. */
package com.lidroid.xutils.db.sqlite;

import java.util.List;

/** A query on the table of one entity class: SELECT * FROM <table> [WHERE ...]. */
public class Selector {
    private final Class<?> entityType;
    final WhereBuilder condition = WhereBuilder.empty();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        condition.append(null, columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        condition.append("AND", columnName, op, value);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        condition.append("OR", columnName, op, value);
        return this;
    }

    public DbModelSelector select(String... columnNames) {
        return new DbModelSelector(this, columnNames);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SQL with '?' placeholders; the values to bind are added to outArgs. */
    public String toSql(List<String> outArgs) {
        return "SELECT * FROM " + tableName(entityType) + whereSql(condition, outArgs);
    }

    static String tableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }

    static String whereSql(WhereBuilder where, List<String> outArgs) {
        String sql = where.toSql(outArgs);
        return sql.length() == 0 ? "" : " WHERE " + sql;
    }
}
