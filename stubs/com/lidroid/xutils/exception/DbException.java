/* Stand-in for the xUtils 2 library (not served by any registry): a small working replacement written from the app's calls. */
package com.lidroid.xutils.exception;

/** Reports a failed database operation; the cause is the SQLite or reflection error. */
public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
