/* Stand-in for the xUtils 2 library (not served by any registry): a small working replacement written from the app's calls. */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small object store over SQLite. An entity class maps to the table named after the class
 * ('.' replaced by '_'), with one column per non-static, non-transient String field; the field
 * "id" is the primary key. Tables are created on first use. Values are always bound as parameters.
 */
public class DbUtils {
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase db;
    private final Set<String> checkedTables = new HashSet<String>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * A new DbUtils is made on every call, whereas xUtils keeps one instance per database name and
     * returns it again.
     */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /** Inserts the entity. */
    public void save(Object entity) throws DbException {
        insert(entity, SQLiteDatabase.CONFLICT_ABORT);
    }

    /** Inserts the entity, replacing the row with the same id if there is one. */
    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A table not created yet is created here and the result is an empty list; xUtils returns null
     * when the entity's table does not exist.
     */
    public <T> List<T> findAll(Selector selector) throws DbException {
        Table table = ensureTable(selector.getEntityType());
        List<String> args = new ArrayList<String>();
        String sql = selector.toSql(args);
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T entity = (T) table.newInstance();
                for (Field field : table.columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        field.set(entity, cursor.getString(index));
                    }
                }
                result.add(entity);
            }
            return result;
        } catch (Exception e) {
            throw new DbException("findAll failed: " + sql, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
        ensureTable(selector.getEntityType());
        List<String> args = new ArrayList<String>();
        String sql = selector.toSql(args);
        List<DbModel> result = new ArrayList<DbModel>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
            while (cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String value;
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            value = null;
                            break;
                        default:
                            value = cursor.getString(i);
                    }
                    model.add(cursor.getColumnName(i), value);
                }
                result.add(model);
            }
            return result;
        } catch (Exception e) {
            throw new DbException("findDbModelAll failed: " + sql, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public long count(Selector selector) throws DbException {
        ensureTable(selector.getEntityType());
        List<String> args = new ArrayList<String>();
        String sql = "SELECT COUNT(*) FROM (" + selector.toSql(args) + ")";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (Exception e) {
            throw new DbException("count failed: " + sql, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Deletes the rows matching the condition (all rows when it is null). */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        Table table = ensureTable(entityType);
        List<String> args = new ArrayList<String>();
        String where = whereBuilder == null ? "" : whereBuilder.toSql(args);
        String sql = "DELETE FROM " + table.name + (where.length() == 0 ? "" : " WHERE " + where);
        try {
            db.execSQL(sql, args.toArray());
        } catch (Exception e) {
            throw new DbException("delete failed: " + sql, e);
        }
    }

    private void insert(Object entity, int conflict) throws DbException {
        if (entity == null) {
            throw new DbException("entity is null", null);
        }
        Table table = ensureTable(entity.getClass());
        try {
            ContentValues values = new ContentValues();
            for (Field field : table.columns) {
                values.put(field.getName(), (String) field.get(entity));
            }
            String nullColumnHack = table.id != null ? table.id.getName() : table.columns.get(0).getName();
            long rowId = db.insertWithOnConflict(table.name, nullColumnHack, values, conflict);
            if (rowId == -1) {
                throw new DbException("insert into " + table.name + " failed", null);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException("insert into " + table.name + " failed", e);
        }
    }

    /** Creates the entity's table, once per DbUtils. */
    private Table ensureTable(Class<?> entityType) throws DbException {
        Table table = Table.of(entityType);
        synchronized (checkedTables) {
            if (checkedTables.contains(table.name)) {
                return table;
            }
            try {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name).append(" (");
                for (int i = 0; i < table.columns.size(); i++) {
                    Field field = table.columns.get(i);
                    sql.append(i == 0 ? "" : ", ").append('"').append(field.getName()).append("\" ")
                            .append(sqlType(field.getType()));
                    if (field == table.id) {
                        sql.append(" PRIMARY KEY");
                    }
                }
                db.execSQL(sql.append(')').toString());
                checkedTables.add(table.name);
                return table;
            } catch (Exception e) {
                throw new DbException("cannot create table " + table.name, e);
            }
        }
    }

    /** The column type of a field type, or null when the type is not stored. */
    private static String sqlType(Class<?> type) {
        // Only String fields get a column, so fields of other types, such as int, long, boolean or
        // Date, are silently not stored. xUtils maps those types to columns as well.
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    /** The stored fields of an entity class, found once by reflection. */
    private static class Table {
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        Field id;
        private final Constructor<?> constructor;

        private Table(Class<?> type) throws NoSuchMethodException {
            name = type.getName().replace('.', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    columns.add(field);
                    // Only a String field named exactly "id" becomes the primary key, and it is
                    // never auto-incremented. xUtils also accepts "_id" or an @Id field, and it
                    // auto-increments int and long ids.
                    if ("id".equals(field.getName())) {
                        id = field;
                    }
                }
            }
            constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
        }

        static Table of(Class<?> type) throws DbException {
            synchronized (TABLES) {
                Table table = TABLES.get(type);
                if (table == null) {
                    try {
                        table = new Table(type);
                    } catch (Exception e) {
                        throw new DbException("cannot map " + type.getName() + ": it needs a no-arg constructor", e);
                    }
                    if (table.columns.isEmpty()) {
                        throw new DbException(type.getName() + " has no field to store", null);
                    }
                    TABLES.put(type, table);
                }
                return table;
            }
        }

        Object newInstance() throws Exception {
            return constructor.newInstance();
        }
    }
}
