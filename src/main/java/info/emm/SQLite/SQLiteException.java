/*
 * A checked exception that carries the platform's runtime database failure as its cause.
 */
package info.emm.SQLite;

public class SQLiteException extends Exception {

    public SQLiteException(Throwable cause) {
        super(cause);
    }
}
