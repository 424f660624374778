/* Stand-in for the xUtils 2 library (not served by any registry): a small working replacement written from the app's calls. */
package com.lidroid.xutils.db.table;

import java.util.HashMap;
import java.util.Map;

/** One row of a DbModelSelector query, column name to value as text. */
public class DbModel {
    private final Map<String, String> values = new HashMap<String, String>();

    /** Filled by DbUtils (not part of the app's API). */
    public void add(String columnName, String value) {
        values.put(columnName, value);
    }

    /** The column's value, or null when it is NULL or was not selected. */
    public String getString(String columnName) {
        return values.get(columnName);
    }
}
