package oracle.iam.reconciliation.utils;

/**
 * Turns the result set of a query that {@link DBAccessTemplate} ran into a value; the same
 * contract as the application part's processor, under the name reconciliation uses.
 *
 * @param <T> the type of the value
 */
public interface QueryProcessor<T> extends oracle.iam.application.util.QueryProcessor<T> {
}
