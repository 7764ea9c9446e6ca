package oracle.iam.application.util;

import java.sql.ResultSet;

/**
 * Turns the result set of a query that {@link DBAccessTemplate} ran into a value.
 *
 * @param <T> the type of the value
 */
public interface QueryProcessor<T> {

    /** Reads the rows of the result set; the cursor is before the first row. */
    T process(ResultSet rs) throws Exception;
}
