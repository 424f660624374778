/* Stand-in for the xUtils 2 library (not served by any registry): a small working replacement written from the app's calls. */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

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
 * ('.' replaced by '_'), with one column per non-static, non-transient field of a supported
 * type (String, numbers, boolean, byte[]); the field "id" (or "_id") is the primary key. Tables
 * are created, and missing columns added, on first use. Values are always bound as parameters.
 */
public class DbUtils {
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase db;
    private final Set<String> checkedTables = new HashSet<String>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /** Inserts the entity; a numeric id of 0 is assigned by SQLite and written back. */
    public void save(Object entity) throws DbException {
        insert(entity, SQLiteDatabase.CONFLICT_ABORT);
    }

    /** Inserts the entity, replacing the row with the same id if there is one. */
    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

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
                        readField(cursor, index, field, entity);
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
                        case Cursor.FIELD_TYPE_BLOB:
                            value = Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP);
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
            boolean autoId = false;
            for (Field field : table.columns) {
                Object value = field.get(entity);
                if (field == table.id && isNumeric(field.getType()) && value != null
                        && ((Number) value).longValue() == 0) {
                    autoId = true;
                    continue;
                }
                putValue(values, field.getName(), value);
            }
            String nullColumnHack = table.id != null ? table.id.getName() : table.columns.get(0).getName();
            long rowId = db.insertWithOnConflict(table.name, nullColumnHack, values, conflict);
            if (rowId == -1) {
                throw new DbException("insert into " + table.name + " failed", null);
            }
            if (autoId) {
                Class<?> type = table.id.getType();
                if (type == int.class || type == Integer.class) {
                    table.id.set(entity, (int) rowId);
                } else if (type == long.class || type == Long.class) {
                    table.id.set(entity, rowId);
                }
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException("insert into " + table.name + " failed", e);
        }
    }

    /** Creates the entity's table, or adds the columns it lacks, once per DbUtils. */
    private Table ensureTable(Class<?> entityType) throws DbException {
        Table table = Table.of(entityType);
        synchronized (checkedTables) {
            if (checkedTables.contains(table.name)) {
                return table;
            }
            Cursor cursor = null;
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
                Set<String> existing = new HashSet<String>();
                cursor = db.rawQuery("PRAGMA table_info(" + table.name + ")", null);
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(nameIndex));
                }
                for (Field field : table.columns) {
                    if (!existing.contains(field.getName())) {
                        db.execSQL("ALTER TABLE " + table.name + " ADD COLUMN \"" + field.getName() + "\" "
                                + sqlType(field.getType()));
                    }
                }
                checkedTables.add(table.name);
                return table;
            } catch (Exception e) {
                throw new DbException("cannot create table " + table.name, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private static boolean isNumeric(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class;
    }

    /** The column type of a field type, or null when the type is not stored. */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (isNumeric(type) || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, (byte[]) value);
        }
    }

    private static void readField(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(entity, null);
            }
        } else if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(entity, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(entity, (byte) cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (type == byte[].class) {
            field.set(entity, cursor.getBlob(index));
        }
    }

    /** The stored fields of an entity class, found once by reflection. */
    private static class Table {
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        Field id;
        private final Constructor<?> constructor;

        private Table(Class<?> type) throws NoSuchMethodException {
            name = type.getName().replace('.', '_');
            Field underscoreId = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    columns.add(field);
                    if ("id".equals(field.getName())) {
                        id = field;
                    } else if ("_id".equals(field.getName())) {
                        underscoreId = field;
                    }
                }
            }
            if (id == null) {
                id = underscoreId;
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
